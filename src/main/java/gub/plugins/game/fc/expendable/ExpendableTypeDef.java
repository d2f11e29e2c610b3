/*
 * Describes one kind of expendable as a serializable record and converts it to and from a string.
 * createLine streams the object into a string, createDefFromString reads one back through
 * GUBNetMessage, and equality compares those strings.
 */
package gub.plugins.game.fc.expendable;

import gub.net.GUBNetMessage;

import java.io.Serializable;

import pd.pfranz.util.StreamUtil;

public class ExpendableTypeDef implements Serializable {
	static final long serialVersionUID = 8055827101328537576L;

	/**
	 * Any failure while reading is printed and turned into a null return, so callers must check
	 * for null.
	 */
	public static ExpendableTypeDef createDefFromString(String line) {
		try {
			return (ExpendableTypeDef)GUBNetMessage.readObject(line, false);
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return null;
	}
	
	int expendableType;
	String type;
	int speed;
	int damageToDestroy;
	int doesDamage;
	float size;
	
	public final static ExpendableTypeDef emptyDef = new ExpendableTypeDef();
	
	public ExpendableTypeDef() {
	}
	
	/**
	 * The chance argument is stored as damageToDestroy and damage as doesDamage.
	 */
	public ExpendableTypeDef(int type, String name, int speed,
			int chance, int damage, float size) {
		this.expendableType = type;
		this.type = name;
		this.speed = speed;
		this.damageToDestroy = chance;
		this.doesDamage = damage;
		this.size = size;
	}

	public String getType() { return type; }
	public int getExpendableType() { return expendableType; }
	public int getSpeed() { return speed; }
	public int getDamageToDestroy() { return damageToDestroy; }
	public int getDoesDamage() { return doesDamage; }
	public float getSize() { return size; }
	
	/**
	 * True for a default-constructed instance such as emptyDef.
	 */
	public boolean isEmpty() { return type == null && size == 0f; }
	
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ExpendableTypeDef) {
			// Two definitions are equal only when their serialized strings match.
			return ((ExpendableTypeDef)obj).createLine().equals(
					createLine());
		}
		return false;
	}
	
	public String createLine() {
		return StreamUtil.streamObjectToString(this);
	}
}
