/*
 * Tournament variant of the board that swaps in its own popup menu and keeps the pieces list
 * hidden until it is marked initialized.
 */
package gub.plugins.game.fc_tourn;

import gub.GameController;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.fc.FCGameBoard;

public class FCTournGameBoard extends FCGameBoard
{
	boolean initialized = false;

	public FCTournGameBoard(GameController gc)
	{
		super(gc);
	}

	public GameBoardPopupMenu createPopupMenu()
	{
		return new FCTournGameBoardPopupMenu(this);
	}

	public void	markInitialized()
	{
		initialized = true;
	}

	public void showPiecesList()
	{
		if (!initialized) return;

		super.showPiecesList();
	}
}
