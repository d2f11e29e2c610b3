package gub.plugins.game.fc.ui;

import gub.GameController;

/**
 * A base class for the seeking weapons list panels.
 */
public abstract class SeekingWeaponsPanel extends UnitTypePanel {
	/**
	 * Attribute names used as list columns. The array is public and static, so changing it affects
	 * every subclass.
	 */
	public static String[] columns = { "Label", "full_location", "target", "impulse_launched", "damage_taken"};


	public SeekingWeaponsPanel(GameController gc) {
		super(gc);
	}


	protected String[] getAttributesList() {
		return columns;
	}
}
