/*
 * Makes the generic board controller build StarmadaGameBoard instances, handing each one this
 * controller.
 */
package gub.plugins.game.starmada_nova;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

public class StarmadaGameBoardController extends GameBoardController
{
    private String strImagePrefix;

    public StarmadaGameBoardController(GenericMessageListener l,
        Properties p, GamePlugin plugin)
    {
        super(l, p, plugin);
    }

    public GameBoard createGameBoard()
    {
        return new StarmadaGameBoard(this);
    }
}
