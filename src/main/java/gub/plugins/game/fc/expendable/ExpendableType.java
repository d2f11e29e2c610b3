/*
 * Registry of named expendable categories with integer codes, filled once in a static block. Both
 * "Drone" and "AntiDrone" map to the DRONE code. MINE has a code but no registered name, and
 * getType returns null for any name not registered here.
 */
package gub.plugins.game.fc.expendable;

import java.util.Hashtable;

/**
 * The Expendable type holds the expendable type definition.
 */
public class ExpendableType {
   public static final int DRONE = 1;
   public static final int PLASMA = 2;
   public static final int SHUTTLE = 3;
   public static final int TBOMB = 4;
   public static final int MINE = 5;
   String name;
   int type;
   static Hashtable hash;

	static {
		hash = new Hashtable();
		hash.put("Drone", new ExpendableType("Drone", DRONE));
		hash.put("AntiDrone", new ExpendableType("AntiDrone", DRONE));
		hash.put("Plasma", new ExpendableType("Plasma", PLASMA));
      hash.put("Shuttle", new ExpendableType("Shuttle", SHUTTLE));
      hash.put("TBomb", new ExpendableType("TBomb", TBOMB));
	}

   public static ExpendableType getType(String name) { return (ExpendableType)hash.get(name); }
   public ExpendableType(String name, int type) {
		this.name = name;
		this.type = type;
	}
	public String getName() { return name; }
	public int getType() { return type; }
	public String toString() { return name; }
}
