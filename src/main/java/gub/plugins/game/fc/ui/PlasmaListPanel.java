/*
 * Narrows the seeking weapons list to seeking-weapon pieces whose type is "Plasma", and supplies a
 * plasma image for the top of the panel. If the image fails to load, the error is printed and the
 * icon is null.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece;

import javax.swing.ImageIcon;

public class PlasmaListPanel extends SeekingWeaponsPanel {

	public PlasmaListPanel(GameController gc) {
		super(gc);
	}

	protected boolean matchesListFilter(GamePiece gp) {
 		if (! (gp instanceof FCSeekingWeaponGamePiece) )
		    return false;

		if ( "Plasma".equals(((FCSeekingWeaponGamePiece)gp).getSeekingWeaponType()) )
		    return true;

		return false;

	}

	protected ImageIcon getTopImage() {
		try {
			return Util.loadImage("data/fc/Plasma.gif", true);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return null;
	}

}
