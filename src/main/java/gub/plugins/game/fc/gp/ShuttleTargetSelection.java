/*
 * Shuttle-bay target choice built from a bay number and a ShuttleBoxAssignment, whose mission, box
 * type and kind are read through the stored box on each call. It keeps its own launch flag,
 * designator, speed and sort index, and a shared comparator orders selections by ascending index
 * with nulls first.
 */
package gub.plugins.game.fc.gp;

import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.expendable.ShuttleBoxAssignment;

import pd.pfranz.util.SortUtil;

public class ShuttleTargetSelection extends ScatterPackTargetSelection {

	// Sort compare
	static final SortUtil.Compare compare = new CompareTargets();

	public static SortUtil.Compare getSortCompare() {
		return compare;
	}

	static class CompareTargets implements SortUtil.Compare {
		public int compare(Object a, Object b) {
			if (a == null && b == null)
				return 0;
			if (a == null)
				return -1;
			if (b == null)
				return 1;

			if (((ShuttleTargetSelection) a).index < ((ShuttleTargetSelection) b).index)
				return -1;
			if (((ShuttleTargetSelection) a).index > ((ShuttleTargetSelection) b).index)
				return 1;
			return 0;
		}
	}

	// fields
	public static final String DEFAULT_FACING = "D";
    
	/**
	 * These fields hide the superclass fields of the same names, and the accessors below override
	 * the inherited ones so they use these copies; facing starts at "D", which getNumFacing
	 * reports as 3.
	 */
	String name = "";
	ShuttleBoxAssignment box;
	String facing = DEFAULT_FACING;
	GamePieceListInfo target;

	static final String facings = "ABCDEF";
	boolean launch;
	String designator;
	int index = -1; // position used for sorting
	int bayNum;
	int speed;

	public ShuttleTargetSelection(int bayNum, ShuttleBoxAssignment box) {
		super(null);
		this.box = box;
		this.bayNum = bayNum;
		
		// box must be non-null. Fighter boxes start at speed 15 and every other box type at 6;
		// setSpeed can change it later.
		if ("Fighter".equals(box.getBoxType()))
			this.speed = 15;
		else 
			this.speed = 6;
		
		// The designator starts as the box's bay value converted to text.
		designator = ""+box.getBay();
	}

	public int getBayNum() {
		return bayNum;
	}
	
	public String getMission() {
		return box.getMission();
	}

    public String getBoxType() {
        return box.getBoxType();
    }

	public String getType() {
		return box.getKind();
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int s) {
		speed = s;
	}

	public boolean isLaunch() {
		return launch;
	}

	public void setLaunch(boolean value) {
		launch = value;
	}

	public String getDesignator() {
		return designator;
	}

	public void setDesignator(String value) {
		designator = value;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int value) {
		index = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public int getNumFacing() {
		return facings.indexOf(facing);
	}

	public String getFacing() {
		return facing;
	}

	public void setFacing(String value) {
		facing = value;
	}

	public GamePieceListInfo getTarget() {
		return target;
	}

	public void setTarget(GamePieceListInfo value) {
		target = value;
	}
}
