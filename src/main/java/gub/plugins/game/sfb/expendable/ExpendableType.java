/*
 * Fixed table, built in the static initializer, from expendable type name to its known containers
 * and their rack sizes. ExpendableBox.getTotalSizeUsed reads it to price each held container.
 */
package gub.plugins.game.sfb.expendable;

import java.util.Hashtable;

/**
 * An expendable type that racks hold (as named in the expendable box definitions) with the
 * container types it knows.
 */
public class ExpendableType
{
  static Hashtable types = new Hashtable();

  static
  {
    // Drone frames take 1 space, heavy frames 2, dogfight drones and ADD rounds half a space.
    String[] drones = {"Type-I", "Type-II", "Type-III", "Type-IV", "Type-V", "Type-VI", "ADD"};
    float[] droneSizes = {1, 1, 1, 2, 2, 0.5f, 0.5f};
    types.put("Drone", new ExpendableType(drones, droneSizes));
    // ADD is known to both Drone and AntiDrone, at the same half space.
    types.put("AntiDrone", new ExpendableType(new String[] {"ADD"}, new float[] {0.5f}));
    types.put("AlphaPlasmaRack", new ExpendableType(new String[] {"Plasma-D"}, new float[] {1}));
  }

  Hashtable containers = new Hashtable();

  ExpendableType(String[] names, float[] sizes)
  {
    // names and sizes are parallel arrays; a sizes array shorter than names throws here.
    for (int i=0; i<names.length; i++)
      containers.put(names[i], new ContainerType(sizes[i]));
  }

  /**
   * Unknown names return null.
   */
  public static ExpendableType getType(String name)
  {
    return (ExpendableType) types.get(name);
  }

  /**
   * Null when the type has no container of that name (or name is null).
   */
  public ContainerType getContainerType(String name)
  {
    if (name == null)
      return null;
    return (ContainerType) containers.get(name);
  }
}
