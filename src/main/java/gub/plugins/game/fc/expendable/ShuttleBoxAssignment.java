/*
 * Records a shuttle's assignment: its bay and box type, its kind and mission, an optional unit id,
 * and a dead flag.
 */
package gub.plugins.game.fc.expendable;

import java.io.Serializable;

public class ShuttleBoxAssignment implements Serializable {
	static final long serialVersionUID = 4184934217769221775L;
	int bay;
	String boxType;
	
	String kind = "Admin";
	String mission = "Manned";
	String unitId;
	boolean dead;
	
	/**
	 * Box type "Fighter" makes the kind Fighter. Every other box type, including null, keeps the
	 * Admin default; the mission starts as Manned.
	 */
	public ShuttleBoxAssignment(int bay, String boxType) {
		this.bay = bay;
		this.boxType = boxType;
		if ("Fighter".equals(boxType))
			kind = "Fighter";
	}

	/**
	 * The bay stays 0 and the box type null.
	 */
	public ShuttleBoxAssignment(String kind, String mission) {
		this.kind = kind;
		this.mission = mission;
	}
	
	/**
	 * Clears the mission, unit and dead flag, but keeps the kind, bay and box type.
	 */
	public void reset() {
		mission = "Manned"; unitId = null; dead = false;
	}
	
	public int getBay() { return bay; }
	public String getBoxType() { return boxType; }
	
	public String getKind() { return kind; }
	public void setKind(String kind) { this.kind = kind; }
	
	public String getMission() { return mission; }
	public void setMission(String m) { mission = m; }
	
	public boolean isDead() { return dead; }
	public void setDeadFlag(boolean flag) { dead = flag; }
	
	public String getUnitId() { return unitId; }
	public void setUnitId(String id) { unitId = id; }
}
