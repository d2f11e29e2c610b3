/*
 * Orders game pieces for battle-board display through the SortUtil.Compare contract, using one
 * shared instance that holds no state. Two units sort by ascending status number, then by
 * descending command rating, then by descending attack, and last by designator text. Any other
 * pair falls back to ordering by class name.
 */
package gub.plugins.game.fne.battle;

import gub.plugins.game.fne.gp.UnitGamePiece;

import pd.pfranz.util.SortUtil;

public class BattleBoardSort implements SortUtil.Compare {

	/**
	 * Created once at class load; the constructor is private, so callers get this object through
	 * instance().
	 */
	private static BattleBoardSort sort = new BattleBoardSort();

	public static BattleBoardSort instance() {
		return sort;
	}

	private BattleBoardSort() {
		super();
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		// Example: status 1 against status 2 returns -1 before ratings are read. With equal status
		// and command ratings 3 and 5 it returns 1, so the rating-5 piece comes first.
		if (obj1 instanceof UnitGamePiece && obj2 instanceof UnitGamePiece) {
			UnitGamePiece gp1 = (UnitGamePiece) obj1;
			UnitGamePiece gp2 = (UnitGamePiece) obj2;

			// Sort by status
			if (gp1.getStatusNumber() < gp2.getStatusNumber())
				return -1;
			else if (gp1.getStatusNumber() > gp2.getStatusNumber())
				return 1;

			// Sort Command Rating
			if (gp1.getCommandRating() > gp2.getCommandRating())
				return -1;
			else if (gp1.getCommandRating() < gp2.getCommandRating())
				return 1;

			// Sort Attack
			if (gp1.getAttack() > gp2.getAttack())
				return -1;
			else if (gp1.getAttack() < gp2.getAttack())
				return 1;

			// Sort by designator

			return gp1.getDesignator().compareTo(((UnitGamePiece) obj2).getDesignator());
		}
		// default return
		return obj1.getClass().getName().compareTo(obj2.getClass().getName());
	}

}
