/*
 * Builds the board through the subclass and keeps the game on disk. The constructor starts a
 * one-second save timer that every board or piece event restarts, so each burst of changes ends in
 * one serialized write of the board's attributes to the plug-in's last-game file. loadGameFile and
 * restoreGame read such a file back: they empty the saved piles and re-add each piece through the
 * inherited addReceivedPiece. loadGame takes attributes already in memory, and syncBoard replays
 * board events from the other players.
 */
package gub;

import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GenericMessageListener;
import gub.gp.GamePiece;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import pd.pfranz.util.StreamUtil;

import com.cedarsoftware.util.io.JsonWriter;

/**
 * The controller of a game played on a board; each plug-in makes its own
 * board in createGameBoard().
 */
public abstract class GameBoardController extends GameController
{
    protected GenericMessageListener messageListener;
    protected Properties properties;

    /**
     * createGameBoard runs inside this constructor, before a subclass's own field initializers
     * have run, so an override can rely only on the fields set here and in GameController. The
     * board must exist before saveAfterChanges, because the timer reads it.
     */
    public GameBoardController(GenericMessageListener listener, Properties props, GamePlugin plugin)
    {
        super(plugin);
        messageListener = listener;
        properties = props;
        board = createGameBoard();
        saveAfterChanges();
    }

    public abstract GameBoard createGameBoard();

    /**
     * A board event from another player: the board and the other listeners hear of it; a wipe
     * clears the board first.
     */
    public void syncBoard(BoardEvent e)
    {
        // The event is marked not local before it is fired, so listeners treat it as received from
        // another player rather than made here.
        e.setLocal(false);
        // The wipe's removal events are fired before this event, so listeners get the wipe event
        // after the board is already empty.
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
            // A copy is walked because pieces rebuilt below are taken out of the live pile and
            // appended again at its end. Walking the live pile would skip entries or visit rebuilt
            // pieces twice.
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
                    // The pile attribute set above sends the rebuilt piece back to this same pile.
                    // addRemotePiece announces it as not local, whatever uploadAll says.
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

    // ---------- saved games

    protected javax.swing.Timer saveTimer;

    /**
     * Each change of the game saves it (a moment later, once for a burst of changes) as the last
     * game of the plug-in: gub home/games/<plug-in id>.game.
     */
    protected void saveAfterChanges()
    {
        // Because of setRepeats(false) below, the timer fires once, one second after its last
        // restart, and then waits for the next change.
        saveTimer = new javax.swing.Timer(1000, new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Nothing is written without a plug-in id or while no piece is on the board, so an
                // empty board never replaces the last saved game.
                if(plugin == null || plugin.getPluginId() == null || board.getBoardAttributeObject().onBoardPieces.size() == 0)
                    return;
                try
                {
                    saveGameFile(getLastGameFile());
                } catch(IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        saveTimer.setRepeats(false);
        // Changes at 0.0 s, 0.4 s and 0.9 s give a single save at about 1.9 s. Loading fires board
        // events too, so a loaded game is saved again a second later.
        addBoardListener(new BoardListener()
        {
            public void boardEvent(BoardEvent be)
            {
                saveTimer.restart();
            }
        });
        addPieceListener(new PieceListener()
        {
            public void pieceEvent(PieceEvent pe)
            {
                saveTimer.restart();
            }
        });
    }

    public String getLastGameFile()
    {
        // The home directory is joined to "games" with no separator added here. For plug-in id
        // chess, the path ends in games/chess.game.
        return GUB.getHomeDir() + "games" + File.separator + plugin.getPluginId() + ".game";
    }

    /**
     * The board's attributes (pieces, shared attributes, properties), serialized.
     */
    public void saveGameFile(String file) throws IOException
    {
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try
        {
            // The whole attribute graph, piles included, goes through Java serialization, so every
            // object reachable from it must be Serializable.
            out.writeObject(board.getBoardAttributeObject());
        } finally
        {
            out.close();
        }
    }

    /**
     * Reads a saved game: its attributes become the board's and its pieces are put in their piles.
     * uploadAll sends the pieces to the other players.
     */
    public void loadGameFile(String file, boolean uploadAll) throws LoadFailedException
    {
        GameBoardAttributes saved;
        try
        {
            ObjectInputStream in = StreamUtil.createObjInpStream(new FileInputStream(file));
            try
            {
                saved = (GameBoardAttributes) in.readObject();
            } finally
            {
                in.close();
            }
        } catch(Exception e)
        {
            // Any failure becomes a LoadFailedException before the board is touched: I/O, an
            // unknown class, or a file holding something other than GameBoardAttributes.
            throw new LoadFailedException("Loading the game " + file + " failed.", e);
        }
        // Pieces are gathered in the order on, off, discard. The emptied piles are refilled by
        // addReceivedPiece, which puts each piece in the pile its boardPile attribute names, or on
        // the board when that is 0.
        Vector all = new Vector(saved.onBoardPieces);
        all.addAll(saved.offBoardPieces);
        all.addAll(saved.discardedPieces);
        saved.onBoardPieces = new Vector();
        saved.offBoardPieces = new Vector();
        saved.discardedPieces = new Vector();
        board.setBoardAttributeObject(saved);
        pieces.clear();
        // playingBack is reset in finally, so a piece that throws does not leave the controller
        // stuck in playback.
        playingBack = true;
        try
        {
            for(int i = 0; i < all.size(); i++)
                addReceivedPiece((GamePieceAttributes) all.elementAt(i), uploadAll);
        } finally
        {
            playingBack = false;
        }
        board.repaint();
    }

    /**
     * The game as JSON (json-io), the board's attributes with the pieces.
     */
    public void saveJsonGameFile(String file) throws IOException
    {
        // Unlike saveGameFile, this does not create the parent directory, and FileWriter uses the
        // platform's default encoding.
        FileWriter out = new FileWriter(file);
        try
        {
            out.write(JsonWriter.objectToJson(board.getBoardAttributeObject()));
        } finally
        {
            out.close();
        }
    }

    /**
     * Loads the last game the plug-in saved into this room, for every player.
     */
    public boolean restoreGame()
    {
        if(!new File(getLastGameFile()).exists())
        {
            JOptionPane.showMessageDialog(getGamePanel(), "There is no saved game to restore.", "Restore Game",
                JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        try
        {
            // With uploadAll set, every restored piece is announced as a local add.
            loadGameFile(getLastGameFile(), true);
            return true;
        } catch(LoadFailedException e)
        {
            JOptionPane.showMessageDialog(getGamePanel(), e.getMessage(), "Restore Game", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
