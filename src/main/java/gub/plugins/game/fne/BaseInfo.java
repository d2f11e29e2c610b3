/*
 * Records a base at a board location: its kind as one of the short codes below, the damage it has
 * taken, and a system id. getKind turns a kind code into a display name.
 */
package gub.plugins.game.fne;

import java.io.Serializable;

import pd.pfranz.map.BoardLocation;

public class BaseInfo implements Serializable {
	
    static final long serialVersionUID = -962010082600544152L;
	
	/**
	 * Kind codes stored in baseType and accepted by getKind.
	 */
	public static final short MOBILE_BASE 		= 0x01;
	public static final short BASE_STATION 		= 0x02;
	public static final short BATTLE_STATION 	= 0x03;
	public static final short STARBASE 			= 0x04;	
	
	/**
	 * Codes outside 1 to 4 give an empty string, and that includes 0, the type of a new BaseInfo
	 * before setBaseType is called.
	 */
	public static String getKind(short b) {
		switch(b) {
			case MOBILE_BASE:
				return "Mobile Base";
			case BASE_STATION:
				return "Base Station";
			case BATTLE_STATION:
				return "Battle Station";
			case STARBASE:
				return "Starbase";
			default:
		}
		return "";		
	}
	private String systemId;
	private BoardLocation location;
	private short baseType;
	private short damageTaken;

	public BaseInfo(BoardLocation loc) {
		this.location = loc;	
	}
	
	public BoardLocation getLocation() {
		return location;
	}
	
	public String getSystemId() {
		return systemId;
	}

	public short getBaseType() {
		return baseType;
	}
	

	public void setBaseType(short base) {
		baseType = base;
	}

	public short getDamageTaken() {
		return damageTaken;
	}
	public void setDamageTaken(short d) {
		damageTaken = d;
	}

}
