/*
 * Lists only shuttle pieces, with columns for label, location and speed, and a shuttle image as
 * the top title.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;

import javax.swing.ImageIcon;

public class ShuttleListPanel extends UnitTypePanel{
	public static String[] columns = { "Label", "full_location", "current_speed"};


	public ShuttleListPanel(GameController gc) {
		super(gc);
	}

	protected String[] getAttributesList() {
		return columns;
	}

	protected boolean matchesListFilter(GamePiece gp) {
		if ( !(gp instanceof FCShuttleGamePiece)) {
			return false;
		}
		return true;
	}

	/**
	 * Any failure while loading the image is printed and turned into null, so a missing file only
	 * leaves out the image.
	 */
	protected ImageIcon getTopImage() {
		try {
			return Util.loadImage("data/fc/shuttle.gif", true);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
}
