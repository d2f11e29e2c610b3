/*
 * Extends the scatter-pack selection with a launch flag, a designator and a sort index, and is
 * built with no type definition. A shared comparator orders selections by that index.
 */
package gub.plugins.game.fc.gp;

import pd.pfranz.util.SortUtil;

public class ShipTargetSelection extends ScatterPackTargetSelection {

	// Sort compare
	static SortUtil.Compare compare = new CompareTargets();

	public static SortUtil.Compare getSortCompare() {
		return compare;
	}

	static class CompareTargets implements SortUtil.Compare {
		/**
		 * Nulls sort first; otherwise index ascends, so indices 2, -1, 0 order as -1, 0, 2.
		 * Non-null arguments must be ShipTargetSelection or the casts throw.
		 */
		public int compare(Object a, Object b) {
			if (a == null && b == null)
				return 0;
			if (a == null)
				return -1;
			if (b == null)
				return 1;

			if (((ShipTargetSelection) a).index < ((ShipTargetSelection) b).index)
				return -1;
			if (((ShipTargetSelection) a).index > ((ShipTargetSelection) b).index)
				return 1;
			return 0;
		}
	}

	// fields
	boolean launch;
	String designator;
	int index = -1; // position used for sorting

	public ShipTargetSelection(String d) {
		super(null);
		designator = d;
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
}
