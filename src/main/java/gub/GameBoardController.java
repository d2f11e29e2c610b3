package gub;

import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.event.BoardEvent;
import gub.event.GenericMessageListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;

import java.util.Properties;
import java.util.Vector;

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

    /**
     * Makes the saved board this game's: the attributes may rewrite their piles (loaded), then each
     * pile entry becomes a piece of the game. With uploadAll every piece goes to the others as added.
     */
    public void loadGame(GameBoardAttributes attrs, boolean uploadAll)
    {
        if(attrs == null)
            return;
        pieces.clear();
        board.setBoardAttributeObject(attrs);
        attrs.loaded(this);
        int[] piles = { ON_BOARD_PILE, OFF_BOARD_PILE, DISCARD_PILE };
        for(int i = 0; i < piles.length; i++)
        {
            Vector pile = new Vector(getPile(piles[i]));
            for(int j = 0; j < pile.size(); j++)
            {
                GamePieceAttributes pa = (GamePieceAttributes) pile.elementAt(j);
                pa.setAttribute(GamePieceAttributes.BOARD_PILE, Integer.valueOf(piles[i]), false);
                GamePiece gp = pa.getGamePiece();
                if(gp == null)
                {
                    // saved attributes: a piece of their kind takes them
                    getPile(piles[i]).removeElement(pa);
                    addRemotePiece(pa);
                    continue;
                }
                gp.setGameController(this);
                pieces.put(gp.getID(), gp);
                if(uploadAll)
                    fireBoardEvent(new BoardEvent(this, "MsgBoardPcAdded", null, pa));
            }
        }
        fireBoardEvent(new BoardEvent(this, "MsgBoardLoaded", null, attrs));
    }
}
