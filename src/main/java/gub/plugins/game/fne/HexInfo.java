/*
 * Records one board hex for serialization: its location, original and current owner race, the
 * planets in it and the names of systems that overlap it. Planets and systems live in plain arrays
 * that are rebuilt one element longer or shorter on each change, and both stay null until
 * something is added. The location alone is the hex's identity, used by both equals and hashCode.
 */
package gub.plugins.game.fne;

import gub.plugins.game.fne.server.FNEServer;

import java.io.Serializable;

import pd.pfranz.map.BoardLocation;

public class HexInfo implements Serializable {

	private static final long	serialVersionUID	= 6704108671076783673L;
	
	BoardLocation location;
	String originalOwnerRace;
	String ownerRace;
	PlanetInfo[] planets;
	String[] systems = null;
	
	public HexInfo() {
	}
	
	public HexInfo(BoardLocation loc) {
		this.location = loc;
	}
	
	public HexInfo(BoardLocation loc, String original, String current) {
		this.location = loc;
		this.originalOwnerRace = original;
		this.ownerRace = current;
	}
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof HexInfo)) return false;
		HexInfo in = (HexInfo) obj;
		// Covers the same location object and the case where both locations are null; past this
		// point a null location here never equals a non-null one.
		if (in.getLocation() == this.location) return true;
		if (location == null) return false;
		return location.equals(in.getLocation());
	}
	
	/**
	 * Hashes only the location, with 0 for null, which keeps it consistent with equals.
	 */
	public int hashCode() {
		return location == null ? 0 : location.hashCode();
	}
	
	
	public BoardLocation getLocation() {
		return location;
	}

	public void setLocation(BoardLocation value) {
		this.location = value;
	}
	
	/**
	 * Unpacks a hex number of the form x*100+y: for 1207, x = 1207/100 = 12 and y = 1207%100 = 7,
	 * so a y of 100 or more cannot be expressed this way.
	 */
	public void setLocation(int value) {
		int x = value / 100;
		int y = value % 100;
		this.location = new BoardLocation(x, y);
	}
	
	
	public String getOriginalOwnerRace() {
		return originalOwnerRace;
	}
	public void setOriginalOwnerRace(String value) {
		// Stored as returned by FNEServer.capitalize, not as passed in; setOwnerRace does the
		// same.
		this.originalOwnerRace = FNEServer.capitalize(value); 
	}
	public String getOwnerRace() {
		return ownerRace;
	}
	public void setOwnerRace(String value) {
		this.ownerRace = FNEServer.capitalize(value);
	}

	//Grows the planet array by one for each added planet
	public void addPlanet(PlanetInfo planet) {
		if (planets == null) {
			planets = new PlanetInfo[1];
		} else {
			PlanetInfo[] tmp = new PlanetInfo[planets.length + 1];
			System.arraycopy(planets, 0, tmp, 0, planets.length);
			planets = tmp;
		}
		// Both branches leave the last slot empty for the new planet, so adding n planets copies
		// the array n-1 times; a null planet is stored like any other.
		planets[planets.length - 1] = planet;
	}
	
	/**
	 * Find a planet - NOTE: this is the server's planetId NOT the game's own planet ID.
	 */
	public PlanetInfo findPlanet(int planetId) {
		if (planets == null) { 
			return null;
		}
		for (int i = 0; i < planets.length; i ++) {
			// Returns the first planet with this server id, or null when there are no planets or
			// none matches.
			if (planets[i].getServerPlanetId() == planetId) { 
				return planets[i];
			}
		}
		return null;
	}
	/**
	 * Find a planet by the name
	 */
	public PlanetInfo findPlanet(String planetId) {
		if (planets == null) { 
			return null;
		}
		for (int i = 0; i < planets.length; i ++) {
			// Each stored planet needs a non-null game planet id here, or this comparison throws
			// NullPointerException.
			if (planets[i].getPlanetId().equals(planetId)) { 
				return planets[i];
			}
		}
		return null;
	}
	/**
	 * Replaces the first planet whose game planet id matches the update, keeping its slot, and
	 * appends the update when none matches or the array is still null.
	 */
	public void updatePlanet(PlanetInfo update) {
		if (planets == null) {
			addPlanet(update);
			return;
		}
		//Use existing planetId
		for (int i = 0; i < planets.length; i ++) {
			if (planets[i].getPlanetId().equals(update.getPlanetId())) { 
				planets[i] = update; 
				return;
			}
		}
		addPlanet(update);
	}

	public PlanetInfo[] getPlanets() {
		// Returns the internal array itself, null before any planet is added, so replacing its
		// elements changes this hex.
		return planets;
	}

	public void setPlanets(PlanetInfo[] p) {
		this.planets = p;
	}
	
	//System locatios that overlap this hex
	public void addSystem(String s) {
		// Starting from an empty array rather than null lets the duplicate check and growth below
		// run without a special case.
		if (systems == null) {
			systems = new String[0];
		}
		//See if it exists already
		for (int i = 0; i < systems.length; i ++) {
			// A name already present is ignored, so each system appears at most once.
			if (systems[i].equals(s)) {
				return;
			}
		}
		String[] tmp = new String[systems.length + 1];
		System.arraycopy(systems, 0, tmp, 0, systems.length);
		systems = tmp;
		systems[systems.length - 1] = s;
	}
	//Removes a system from this hex
	public void removeSystem(String s) {
		if (systems == null) {
			return;
		}
		// Ends up holding the index of the last match; since addSystem keeps names unique there is
		// normally only one.
		int foundsystem = -1;
		//See if it exists already
		for (int i = 0; i < systems.length; i ++) {
			if (systems[i].equals(s)) {
				foundsystem = i;
			}
		}
		
		if (foundsystem < 0) {
			return;
		}

		// Removing the only entry returns systems to null, as before any add, rather than leaving
		// an empty array.
		if (foundsystem == 0 && systems.length == 1) {
			systems = null;
			return;
		}
		
		// Copies the entries on either side of the removed one: for [A, B, C] removing B at index
		// 1, A goes to tmp[0] and the one element from index 2, C, goes to tmp[1].
		String[] tmp = new String[systems.length - 1];
		if (foundsystem != 0) {
			System.arraycopy(systems, 0, tmp, 0, foundsystem);
		}
		if (foundsystem != systems.length) {
			System.arraycopy(systems, foundsystem + 1, tmp, foundsystem, systems.length - foundsystem - 1);
		}
		systems = tmp;
	}
	/**
	 * Null both before any add and after the last system is removed.
	 */
	public String[] getSystems() {
		return systems;
	}
}
