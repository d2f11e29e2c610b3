package gub.plugins.game.fne.battle;

import gub.plugins.game.fne.BattleHex;

import javax.swing.JDialog;

/**
 * Dialog meant for adding the fleets at one battle hex to the battle board. The hex is passed in
 * at construction.
 */
public class AddFleetToBattleBoard extends JDialog {

	public AddFleetToBattleBoard(BattleHex bh) {
		// need something to select the fleets at a hex to add to the battle board
	}

}
