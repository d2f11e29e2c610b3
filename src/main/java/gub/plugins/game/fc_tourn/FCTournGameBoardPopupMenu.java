/*
 * Popup menu for the tournament board that takes the parent's toolbar items and strips the
 * board-size and both centering actions from them.
 */
package gub.plugins.game.fc_tourn;

import gub.board.GameBoard;
import gub.plugins.game.fc.FCGameBoardPopupMenu;

import java.util.Vector;

public class FCTournGameBoardPopupMenu extends FCGameBoardPopupMenu
{
	public FCTournGameBoardPopupMenu(GameBoard gb)
	{
		super(gb);
	}

	protected Vector getToolbarItems()
	{
		Vector vec;
		vec = super.getToolbarItems();

		// A failure during removal is printed, and the partly trimmed list is still returned.
		try
		{
			removeToolbarItem(vec, "ACTION_CHANGE_BOARD_SIZE");
			removeToolbarItemSeparator(vec, 1);

			removeToolbarItem(vec, "ACTION_CENTER_BOARD");
			removeToolbarItem(vec, "ACTION_CENTER_BOARD_ON_DOT");
		} catch (Throwable e) { e.printStackTrace(); }

		return vec;
	}

}
