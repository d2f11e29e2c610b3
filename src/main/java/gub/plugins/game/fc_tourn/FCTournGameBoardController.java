/*
 * Tournament controller that overrides createGameBoard so that the board it builds is an
 * FCTournGameBoard wired to this controller.
 */
package gub.plugins.game.fc_tourn;

import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.FCGameBoardController;

import java.util.Properties;

public class FCTournGameBoardController extends FCGameBoardController
{
	public FCTournGameBoardController(GenericMessageListener l, Properties p, GamePlugin plugin)
	{
		super(l, p, plugin);
	}

	public GameBoard createGameBoard()
	{
		return new FCTournGameBoard(this);
	}
}
