package gub;

import gub.board.GameBoard;
import gub.event.BoardEvent;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

/**
 * The controller of a game played on a board; each plug-in makes its own
 * board in createGameBoard().
 */
public abstract class GameBoardController extends GameController
{
    protected GenericMessageListener messageListener;
    protected Properties properties;

    public GameBoardController(GenericMessageListener listener, Properties props, GamePlugin plugin)
    {
        super(plugin);
        messageListener = listener;
        properties = props;
        board = createGameBoard();
    }

    public abstract GameBoard createGameBoard();

    /**
     * A board event from another player: the board and the other listeners hear of it; a wipe
     * clears the board first.
     */
    public void syncBoard(BoardEvent e)
    {
        e.setLocal(false);
        if("MsgBoardPcWipe".equals(e.getType()))
            wipeBoard();
        fireBoardEvent(e);
    }
}
