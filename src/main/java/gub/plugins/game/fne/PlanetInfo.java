/*
 * Carries one planet's state as serializable fields (PDU count, fighters, damage, devastation
 * turn, owner race, type and two identifiers), each with its own setter. The type is one of three
 * short constants and can also be set from a lowercase word.
 */
package gub.plugins.game.fne;

import java.io.Serializable;

public class PlanetInfo implements Serializable {

	private static final long	serialVersionUID	= -8815164899777120340L;
	
	/**
	 * Matched by HexInfo.findPlanet(int), while planetId is what findPlanet(String) and
	 * updatePlanet compare.
	 */
	int serverPlanetId;
	String planetId;
	short numOfPdus; 
	short turnOfLastDevastation;
	short fighters;
	short damagePoints;
	
	int igce;
	short type;
	String ownerRace;
	

	public PlanetInfo() {
	}
	public PlanetInfo(short type) {
		this.type = type;
	}
	/**
	 * Only the type is compared, so any two major planets are equal whatever their ids, owner or
	 * damage.
	 */
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof PlanetInfo)) return false;
		PlanetInfo in = (PlanetInfo) obj;
		return (in.getType() == this.type);
	}
	
	public String getOwnerRace() {
		return ownerRace;
	}
	public void setOwnerRace(String value) {
		this.ownerRace = value; 
	}
	public int getServerPlanetId() {
		return serverPlanetId;
	}

	public void setServerPlanetId(int value) {
		this.serverPlanetId = value;
	}
	
	//The game's own planet ID, as opposed to the server's
	public String getPlanetId() {
		return planetId;
	}
	public void setPlanetId(String value) {
		this.planetId = value;
	}
	/**
	 * Held as a short but returned widened to int; the setter still takes a short.
	 */
	public int getNumOfPdus() {
		return numOfPdus;
	}
	public void setNumOfPdus(short value) {
		this.numOfPdus = value;
	}
	public short getTurnOfLastDevastation() {
		return turnOfLastDevastation;
	}
	public void setTurnOfLastDevastation(short value) {
		this.turnOfLastDevastation = value;
	}
	public short getFighters() {
		return fighters;
	}
	public void setFighters(short value) {
		this.fighters = value;
	}
	public short getDamagePoints() {
		return damagePoints;
	}
	public void setDamagePoints(short value) {
		this.damagePoints = value;
	}
	public int getIgce() {
		return igce;
	}
	public void setIgce(int value) {
		this.igce = value;
	}
	public short getType() {
		return type;
	}
	public void setType(short value) {
		this.type = value;
	}

	//0:Minor, 1:Major, 2:Capitol
	public static final short MINOR = 0;
	public static final short MAJOR = 1;
	public static final short CAPITOL = 2;
	
	/**
	 * Only the exact lowercase words match; any other string, including null or a capitalized word
	 * such as Major, leaves the type unchanged.
	 */
	public void setType(String str) {
		if ("minor".equals(str)) type =  MINOR;
		else if ("major".equals(str)) type =  MAJOR;
		else if ("capitol".equals(str)) type =  CAPITOL;
	}
	
}
