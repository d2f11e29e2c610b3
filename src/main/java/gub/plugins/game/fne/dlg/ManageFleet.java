/*
 * Wraps NewManageFleet behind the older constructor and setVisible calls.
 */
package gub.plugins.game.fne.dlg;

import gub.GameController;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.Frame;

/**
 * The older fleet dialog: it hands on to NewManageFleet for the hex of the pieces.
 */
public class ManageFleet {
	NewManageFleet dlg;

	public ManageFleet(Frame owner, UnitGamePiece[] pieces, GameController gc) {
		// Only the first piece's board location is used, so an empty array throws
		// ArrayIndexOutOfBoundsException.
		dlg = new NewManageFleet(owner, pieces[0].getBoardLocation(), gc);
	}

	public void setVisible(boolean b) {
		dlg.setVisible(b);
	}
}
