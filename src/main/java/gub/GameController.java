/*
 * Holds the pieces of one game and announces what happens to them. Pieces are found by id in a
 * table, while their attribute objects sit in the on-board, off-board and discard piles inside the
 * board's attributes; a piece's position in its pile is its drawing order. addPiece, movePieceTo,
 * detachPiece and addReceivedPiece move attributes between the table and the piles and fire board
 * events. The process methods apply what other players send. Every listener call goes through
 * runOnSwingThread, and listener lists are copied before delivery.
 */
package gub;

import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.BoardListener;
import gub.event.LogEntryEvent;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.TerrainEvent;
import gub.event.TerrainListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePromptDlg;
import gub.gp.ImageHolder;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.awt.Component;
import java.awt.Frame;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;

import javax.swing.SwingUtilities;

/**
 * Keeps the pieces of a game and tells the listeners what happens to them.
 * The pieces are found by id; the piles (on board, off board, discarded)
 * hold their attributes, in the board's attributes, so they are saved
 * with the board.
 */
public abstract class GameController
{
    /** piles, as kept in a piece's boardPile attribute; combine them for the searches */
    public static final int OFF_BOARD_PILE = 1;
    /**
     * The piles are bit flags, so ON_BOARD_PILE | OFF_BOARD_PILE is 3, and ALL_PILES sets every
     * bit and so selects all three piles.
     */
    public static final int ON_BOARD_PILE = 2;
    public static final int DISCARD_PILE = 4;
    public static final int ALL_PILES = 0xFF;

    /**
     * The counter starts from the clock so a fresh run starts from a different value;
     * createUniqueId increments it under the class lock.
     */
    private static long idCounter = System.currentTimeMillis();

    protected GamePlugin plugin;
    protected GameBoard board;
    /**
     * Maps an id to its GamePiece. The piles hold only attribute objects, so a piece is always
     * reached through this table.
     */
    protected Hashtable pieces = new Hashtable();
    protected Vector pieceListeners = new Vector();
    protected Vector boardListeners = new Vector();
    /** the log of this player's own game events */
    protected EventLog personalLog = new EventLog();
    /**
     * The shared game log, which processLogEntryEvent keeps in step with the other players'
     * entries.
     */
    protected EventLog eventLog = new EventLog();
    /** true while a saved game is replayed, so nothing is announced twice */
    protected boolean playingBack;

    public GameController(GamePlugin plugin)
    {
        this.plugin = plugin;
        if(plugin != null)
            plugin.setGameController(this);
    }

    /**
     * An id no other object of any player has: the user name and a counter
     * started from the clock.
     */
    public static synchronized String createUniqueId()
    {
        String user = GUB.getGUB() == null ? null : GUB.getGUB().getUserName();
        // The counter is written in base 36: with user name player1 and counter 36 the id is
        // player1_10. Without GUB or a user name, the prefix is "local".
        return (user == null ? "local" : user) + "_" + Long.toString(idCounter++, 36);
    }

    public GamePlugin getGamePlugin()
    {
        return plugin;
    }

    public GameBoard getGameBoard()
    {
        return board;
    }

    /**
     * The panel of the game window showing this game.
     */
    public GamePanel getGamePanel()
    {
        // Returns null when the UI has no frame for this plug-in. GUB.getGUB() must be set here.
        GameFrame frame = GUB.getGUB().getUI().getGameFrame(plugin);
        return frame == null ? null : frame.getGamePanel();
    }

    // ---------- pieces and piles

    protected Vector getPile(int pile)
    {
        // Any value other than OFF_BOARD_PILE or DISCARD_PILE maps to the on-board pile, including
        // 0 and combined flags.
        GameBoardAttributes attrs = board.getBoardAttributeObject();
        if(pile == OFF_BOARD_PILE)
            return attrs.offBoardPieces;
        if(pile == DISCARD_PILE)
            return attrs.discardedPieces;
        return attrs.onBoardPieces;
    }

    /**
     * The pile holding the piece, or 0.
     */
    public int getPileOf(String id)
    {
        // A linear search in the order on, off, discard; the first pile holding the id wins.
        int[] piles = { ON_BOARD_PILE, OFF_BOARD_PILE, DISCARD_PILE };
        for(int i = 0; i < piles.length; i++)
        {
            Vector pile = getPile(piles[i]);
            for(int j = 0; j < pile.size(); j++)
            {
                if(((GamePieceAttributes) pile.elementAt(j)).getID().equals(id))
                    return piles[i];
            }
        }
        return 0;
    }

    public boolean isOnBoard(String id)
    {
        return getPileOf(id) == ON_BOARD_PILE;
    }

    public boolean isOffBoard(String id)
    {
        return getPileOf(id) == OFF_BOARD_PILE;
    }

    public GamePiece getGamePiece(String id)
    {
        return id == null ? null : (GamePiece) pieces.get(id);
    }

    /**
     * The pieces of the piles, in their drawing order (the last is on top).
     * topsOnly leaves out the pieces inside a stack.
     */
    protected Vector getPiecesOf(int piles, boolean topsOnly)
    {
        Vector vec = new Vector();
        int[] all = { ON_BOARD_PILE, OFF_BOARD_PILE, DISCARD_PILE };
        for(int i = 0; i < all.length; i++)
        {
            // With piles = 3, the on-board and off-board piles are visited and the discard pile is
            // skipped.
            if((piles & all[i]) == 0)
                continue;
            Vector pile = getPile(all[i]);
            for(int j = 0; j < pile.size(); j++)
            {
                GamePieceAttributes attrs = (GamePieceAttributes) pile.elementAt(j);
                // Attributes whose id has no piece in the table are skipped. With topsOnly, a
                // stacked piece is left out only when the piece it is stacked in is itself in the
                // table.
                GamePiece gp = getGamePiece(attrs.getID());
                // a piece held by terrain (a planet) is drawn on its own
                if(gp != null && !(topsOnly && attrs.inStack() && getGamePiece(attrs.getStackPiece()) != null))
                    vec.addElement(gp);
            }
        }
        return vec;
    }

    public Vector getGamePieces(boolean topsOnly)
    {
        return getPiecesOf(ON_BOARD_PILE, topsOnly);
    }

    /** The on-board pieces the user of this client owns. */
    public Vector getMyGamePieces(boolean topsOnly)
    {
        Vector mine = new Vector();
        Vector all = getGamePieces(topsOnly);
        for(int i = 0; i < all.size(); i++)
        {
            GamePiece gp = (GamePiece) all.elementAt(i);
            if(gp.isLocalOwner())
                mine.addElement(gp);
        }
        return mine;
    }

    /** The on-board pieces owned by others than the user of this client. */
    public Vector getOpponentGamePieces(boolean topsOnly)
    {
        Vector theirs = new Vector();
        Vector all = getGamePieces(topsOnly);
        for(int i = 0; i < all.size(); i++)
        {
            GamePiece gp = (GamePiece) all.elementAt(i);
            if(!gp.isLocalOwner())
                theirs.addElement(gp);
        }
        return theirs;
    }

    /** The owners of the pieces of the game, each once. */
    public Vector getGamePieceOwners()
    {
        Vector owners = new Vector();
        // Discarded pieces don't count. Owners are listed in first-seen order, and null owners are
        // skipped.
        Vector all = getPiecesOf(ON_BOARD_PILE | OFF_BOARD_PILE, false);
        for(int i = 0; i < all.size(); i++)
        {
            String owner = ((GamePiece) all.elementAt(i)).getOwner();
            if(owner != null && !owners.contains(owner))
                owners.addElement(owner);
        }
        return owners;
    }

    public boolean doesUserHaveAnyGamePieces(String user)
    {
        return getGamePieceOwners().contains(user);
    }

    public GamePlugin.GamePieceDefinition[] getGamePieceDefs()
    {
        return plugin.getGamePieceDefs();
    }

    /**
     * Shows the piece's add dialog over the component; its OK adds the piece to the board, or
     * off the board when offBoard is set.
     */
    public void addPieceWithPrompt(Component comp, GamePiece gp, boolean offBoard)
    {
        GamePiecePromptDlg dlg = gp.createPromptDlg(Util.getFirstFrame(comp), this);
        dlg.setAddOffBoard(offBoard);
        dlg.setVisible(true);
    }

    public boolean isPlayingBack()
    {
        return playingBack;
    }

    public EventLog getPersonalLog()
    {
        return personalLog;
    }

    /**
     * Logs a game event in the personal log (personal) or the game's log; local marks an
     * entry made by this player.
     */
    public void addLogEntry(EventLog.Entry entry, boolean personal, boolean local)
    {
        // The local flag is stored in the entry itself, so the log can later tell this player's
        // entries from received ones.
        entry.setAttribute("local", Boolean.valueOf(local));
        if(personal)
            personalLog.addEntry(entry);
        else
            eventLog.addEntry(entry);
    }

    public Vector getOffBoardGamePieces(boolean topsOnly)
    {
        return getPiecesOf(OFF_BOARD_PILE, topsOnly);
    }

    public Vector getDiscardedGamePieces(boolean topsOnly)
    {
        return getPiecesOf(DISCARD_PILE, topsOnly);
    }

    /**
     * The pieces of the piles whose attribute equals the value.
     */
    public Vector findGamePieceExistsByAttribute(String attribute, Object value, int piles)
    {
        Vector found = new Vector();
        // topsOnly is false, so stacked pieces are matched too. A null value matches pieces whose
        // attribute is null.
        Vector vec = getPiecesOf(piles, false);
        for(int i = 0; i < vec.size(); i++)
        {
            GamePiece gp = (GamePiece) vec.elementAt(i);
            Object val = gp.getAttributeObject().getAttribute(attribute);
            if(value == null ? val == null : value.equals(val))
                found.addElement(gp);
        }
        return found;
    }

    /**
     * The pieces the filter selects; a piece the filter fails on is left out.
     */
    public Vector filterGamePiecesByFilter(GamePiece[] gps, Filter filter)
    {
        Vector found = new Vector();
        for(int i = 0; i < gps.length; i++)
        {
            try
            {
                // A filter that throws on one piece drops only that piece; the others keep their
                // order.
                if(filter.isSelected(gps[i]))
                    found.addElement(gps[i]);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return found;
    }

    public boolean gamePieceExistsByAttribute(String attribute, String value)
    {
        return findGamePieceExistsByAttribute(attribute, value, ALL_PILES).size() > 0;
    }

    public void addPieceToBoard(GamePiece gp)
    {
        addPiece(gp, ON_BOARD_PILE);
    }

    public void addPieceOffBoard(GamePiece gp)
    {
        addPiece(gp, OFF_BOARD_PILE);
    }

    public void addPieceToDiscardPile(GamePiece gp)
    {
        addPiece(gp, DISCARD_PILE);
    }

    /**
     * Puts a new piece in the pile; a piece without an id, or with one in
     * use, gets a new id, and one without an owner belongs to this user.
     */
    protected void addPiece(GamePiece gp, int pile)
    {
        gp.setGameController(this);
        // The id is settled before the table entry is made. A colliding id gives the new piece a
        // fresh one and leaves the existing piece under the old id.
        if(gp.getID() == null || gp.getID().length() == 0 || pieces.containsKey(gp.getID()))
            gp.setID(createUniqueId());
        pieces.put(gp.getID(), gp);
        GamePieceAttributes attrs = gp.getAttributeObject();
        // The owner stays null when there is no GUB.
        if(attrs.getOwner() == null && GUB.getGUB() != null)
            attrs.setAttribute(GamePieceAttributes.OWNER, GUB.getGUB().getUserName(), false);
        attrs.setAttribute(GamePieceAttributes.BOARD_PILE, Integer.valueOf(pile), false);
        // a piece without a hex goes to the board's add location
        if(pile == ON_BOARD_PILE && gp.getBoardLocation() == null && board != null && board.getAddPieceLocation() != null)
            attrs.setAttribute(GamePieceAttributes.BOARD_LOCATION, board.getAddPieceLocation(), false);
        // The piece is appended, so it is drawn on top of its pile.
        getPile(pile).addElement(attrs);
        fireBoardEvent(new BoardEvent(this, "MsgBoardPcAdded", null, attrs));
    }

    /**
     * Moves the piece to another pile. Leaving the discard pile re-adds the
     * piece for the others; going to it removes it for them.
     */
    public void movePieceTo(GamePiece gp, int pile)
    {
        // Moving to the same pile returns without an event. A piece in no pile (0) is only added
        // to the new pile.
        int old = getPileOf(gp.getID());
        if(old == pile)
            return;
        GamePieceAttributes attrs = gp.getAttributeObject();
        if(old != 0)
            getPile(old).removeElement(attrs);
        getPile(pile).addElement(attrs);
        attrs.setAttribute(GamePieceAttributes.BOARD_PILE, Integer.valueOf(pile), false);
        // The old value tells listeners a discard (TRUE) from removePiece's removal (FALSE). A
        // discarded piece stays in the table, so movePieceTo can bring it back.
        if(pile == DISCARD_PILE)
            fireBoardEvent(new BoardEvent(this, "MsgBoardPcRemoved", Boolean.TRUE, attrs));
        else
            fireBoardEvent(new BoardEvent(this, "MsgBoardPcReAdded", null, attrs));
    }

    public void movePieceToDiscardPile(GamePiece gp)
    {
        movePieceTo(gp, DISCARD_PILE);
    }

    /**
     * Loads the last saved game of the room; true when it was loaded.
     */
    public abstract boolean restoreGame();

    /**
     * Takes the piece out of the game.
     */
    public void removePiece(GamePiece gp)
    {
        // detachPiece returns false for an unknown id, so removing a piece twice fires only one
        // event.
        if(!detachPiece(gp.getID()))
            return;
        fireBoardEvent(new BoardEvent(this, "MsgBoardPcRemoved", Boolean.FALSE, gp.getAttributeObject()));
    }

    /**
     * Moves the piece to the top of its pile, so it is drawn over the others.
     */
    public void moveToFront(GamePiece gp)
    {
        int pile = getPileOf(gp.getID());
        if(pile == 0)
            return;
        // Removing and re-appending puts the piece last, so it is drawn over the others. No event
        // is fired, so neither listeners nor a board controller's save timer hear of it; a piece
        // in no pile is left alone above.
        getPile(pile).removeElement(gp.getAttributeObject());
        getPile(pile).addElement(gp.getAttributeObject());
        if(board != null)
            board.repaint();
    }

    protected boolean detachPiece(String id)
    {
        // Both the table entry and the pile entry go; the caller decides which event to fire.
        GamePiece gp = (GamePiece) pieces.remove(id);
        if(gp == null)
            return false;
        int pile = getPileOf(id);
        if(pile != 0)
            getPile(pile).removeElement(gp.getAttributeObject());
        return true;
    }

    // ---------- events

    public void addPieceListener(PieceListener l)
    {
        // Each listener is kept once; adding it again does nothing.
        if(!pieceListeners.contains(l))
            pieceListeners.addElement(l);
    }

    public void removePieceListener(PieceListener l)
    {
        pieceListeners.removeElement(l);
    }

    public void addBoardListener(BoardListener l)
    {
        if(!boardListeners.contains(l))
            boardListeners.addElement(l);
    }

    public void removeBoardListener(BoardListener l)
    {
        boardListeners.removeElement(l);
    }

    /**
     * A piece event, from a piece of this game or from the other players:
     * the others' changes and removals are applied here; then every piece
     * listener hears of it, on the Swing thread.
     */
    public void processEvent(final PieceEvent pe)
    {
        // Only events from other players change pieces here; local events are just delivered to
        // the listeners.
        if(!pe.isLocal())
        {
            GamePiece gp = getGamePiece(pe.getId());
            // An update or removal for an unknown id is ignored. An add needs a
            // GamePieceAttributes object.
            if(PieceEvent.PIECE_UPDATE.equals(pe.getType()) && gp != null)
                gp.getAttributeObject().updatePiece(pe);
            else if(PieceEvent.PIECE_REMOVE.equals(pe.getType()) && gp != null && detachPiece(gp.getID()))
                fireRemoteBoardEvent("MsgBoardPcRemoved", Boolean.FALSE, gp.getAttributeObject());
            else if(PieceEvent.PIECE_ADD.equals(pe.getType()) && pe.getObject() instanceof GamePieceAttributes)
                addRemotePiece((GamePieceAttributes) pe.getObject());
        }
        runOnSwingThread(new Runnable()
        {
            public void run()
            {
                // The list is copied inside run, so a listener may add or remove listeners while
                // it is being called.
                Vector listeners = (Vector) pieceListeners.clone();
                for(int i = 0; i < listeners.size(); i++)
                    ((PieceListener) listeners.elementAt(i)).pieceEvent(pe);
            }
        });
    }

    /**
     * A piece another player put in the game: a piece of its kind (found by its piece name) takes
     * the received attributes and goes to their pile; the board listeners hear of it as not local.
     */
    protected void addRemotePiece(GamePieceAttributes received)
    {
        addReceivedPiece(received, false);
    }

    /**
     * As addRemotePiece; a local add (a piece of a loaded game) goes on to the other players.
     */
    protected void addReceivedPiece(GamePieceAttributes received, boolean local)
    {
        // The definition is looked up by piece name. Without a plug-in or a definition, a plain
        // GamePiece is built from the received attributes.
        GamePlugin.GamePieceDefinition def = plugin == null ? null : plugin.getGamePieceDef(received.getPieceName());
        GamePiece gp = def == null ? null : def.createGamePiece();
        if(gp == null)
            gp = new GamePiece(received);
        else
        {
            // Every received attribute is copied onto the new piece's attribute object, iterating
            // over a snapshot of the names.
            Iterator it = new Vector(received.getAttributes().keySet()).iterator();
            while(it.hasNext())
            {
                String name = (String) it.next();
                gp.getAttributeObject().setAttribute(name, received.getAttribute(name), false);
            }
        }
        // A piece already kept under this id is taken out first, so a re-sent piece replaces the
        // old one instead of leaving two in the piles.
        detachPiece(gp.getID());
        gp.setGameController(this);
        pieces.put(gp.getID(), gp);
        int pile = received.getBoardPile();
        // A pile of 0 means the attributes name no pile, and the piece goes on the board.
        getPile(pile == 0 ? ON_BOARD_PILE : pile).addElement(gp.getAttributeObject());
        // With local, the add is announced like one made here; otherwise it is marked as received
        // from another player.
        if(local)
            fireBoardEvent(new BoardEvent(this, "MsgBoardPcAdded", null, gp.getAttributeObject()));
        else
            fireRemoteBoardEvent("MsgBoardPcAdded", null, gp.getAttributeObject());
    }

    protected void fireRemoteBoardEvent(String type, Object oldValue, Object newValue)
    {
        // Same as fireBoardEvent, but the event is marked as coming from another player.
        BoardEvent be = new BoardEvent(this, type, oldValue, newValue);
        be.setLocal(false);
        fireBoardEvent(be);
    }

    /**
     * Tells every board listener, on the Swing thread.
     */
    public void fireBoardEvent(final BoardEvent be)
    {
        runOnSwingThread(new Runnable()
        {
            public void run()
            {
                Vector listeners = (Vector) boardListeners.clone();
                for(int i = 0; i < listeners.size(); i++)
                    ((BoardListener) listeners.elementAt(i)).boardEvent(be);
            }
        });
    }

    // ---------- terrain, and what the other players share besides pieces

    /** the terrain pieces of the game and the others' board-list entries, by id */
    protected Hashtable terrainPieces = new Hashtable();
    /**
     * Like terrainPieces, these are only put, replaced and removed by id; no pile or drawing order
     * is kept for them.
     */
    protected Hashtable boardListEntries = new Hashtable();
    protected Vector terrainListeners = new Vector();

    public TerrainPiece getTerrainPiece(String id)
    {
        return id == null ? null : (TerrainPiece) terrainPieces.get(id);
    }

    public BoardListEntry getBoardListEntry(String id)
    {
        return id == null ? null : (BoardListEntry) boardListEntries.get(id);
    }

    public EventLog getEventLog()
    {
        return eventLog;
    }

    /**
     * A terrain piece another player added, changed or removed.
     */
    public void processTerrainEvent(TerrainEvent te)
    {
        TerrainPiece tp = getTerrainPiece(te.getId());
        // tp is read before the table changes. An ADD with attributes builds a new piece,
        // replacing any with the same id, and REMOVE drops it. Any other event, including an ADD
        // without attributes, sets one attribute on a known piece. Listeners hear of every event,
        // even one that changed nothing.
        if(TerrainEvent.ADD.equals(te.getType()) && te.getObject() instanceof TerrainPieceAttributes)
            terrainPieces.put(te.getId(), new TerrainPiece((TerrainPieceAttributes) te.getObject()));
        else if(TerrainEvent.REMOVE.equals(te.getType()))
            terrainPieces.remove(te.getId());
        else if(tp != null)
            tp.getAttributes().setAttribute(te.getAttribute(), te.getNewValue(), false);
        fireTerrainEvent(te);
    }

    /**
     * An entry another player logged, changed or removed; it is kept in the game's log under the
     * id it has there.
     */
    public void processLogEntryEvent(LogEntryEvent le)
    {
        EventLog.Entry entry = eventLog.getEntry(le.getId());
        // Any event other than an update removes an existing entry. So a LOG_ADD for an id already
        // logged replaces the old entry rather than adding a second one.
        if(LogEntryEvent.LOG_UPDATE.equals(le.getType()) && entry != null)
            entry.setAttribute(le.getAttribute(), le.getNewValue());
        else if(entry != null)
            eventLog.getEntries().removeElement(entry);
        if(LogEntryEvent.LOG_ADD.equals(le.getType()) && le.getObject() instanceof EventLog.Entry)
        {
            entry = (EventLog.Entry) le.getObject();
            // The entry takes the sender's id, so later updates and removals find it. It is logged
            // as shared and not local.
            entry.setId(le.getId());
            addLogEntry(entry, false, false);
        }
    }

    /**
     * A board-list entry another player added, changed or removed.
     */
    public void processBoardListEntryEvent(BoardListEntryEvent e)
    {
        BoardListEntry entry = getBoardListEntry(e.getId());
        // An add replaces an entry with the same id. Updates for unknown ids and unknown event
        // types are ignored, and no listener is told.
        if(BoardListEntryEvent.ITEM_ADD.equals(e.getType()) && e.getObject() instanceof BoardListEntry)
            boardListEntries.put(e.getId(), e.getObject());
        else if(BoardListEntryEvent.ITEM_UPDATE.equals(e.getType()) && entry != null)
            entry.setValue(e.getNewValue());
        else if(BoardListEntryEvent.ITEM_REMOVE.equals(e.getType()))
            boardListEntries.remove(e.getId());
    }

    /**
     * Another player wiped the board: every piece, terrain piece and board-list entry goes.
     */
    public void wipeBoard()
    {
        // Walks a copy, because detachPiece removes from the table being walked. Each removal is
        // announced as received from another player.
        Iterator it = new Vector(pieces.values()).iterator();
        while(it.hasNext())
        {
            GamePiece gp = (GamePiece) it.next();
            if(detachPiece(gp.getID()))
                fireRemoteBoardEvent("MsgBoardPcRemoved", Boolean.FALSE, gp.getAttributeObject());
        }
        // Terrain pieces and board-list entries go without events, and both logs are kept.
        terrainPieces.clear();
        boardListEntries.clear();
    }

    public void addTerrainListener(TerrainListener l)
    {
        if(!terrainListeners.contains(l))
            terrainListeners.addElement(l);
    }

    /**
     * Puts the terrain piece in the game, with a new id when it has none, and tells the terrain
     * listeners.
     */
    public void addTerrainToBoard(TerrainPiece tp)
    {
        // Only a null id gets a new one.
        if(tp.getId() == null)
            tp.getAttributes().setAttribute(gub.tp.TerrainPieceAttributes.ID, createUniqueId(), false);
        terrainPieces.put(tp.getId(), tp);
        final TerrainEvent te = new TerrainEvent(tp.getId(), TerrainEvent.ADD, null, null, tp.getAttributes(), true);
        // sentBy is the user name, or null without GUB.
        te.setSentBy(GUB.getGUB() == null ? null : GUB.getGUB().getUserName());
        fireTerrainEvent(te);
    }

    /**
     * Tells the terrain listeners of the terrain event and repaints the board.
     */
    protected void fireTerrainEvent(final TerrainEvent te)
    {
        // Listeners are copied now, before scheduling, unlike in fireBoardEvent, so one added
        // after this call does not hear of the event. The board repaints after all listeners have
        // run.
        final Vector listeners = (Vector) terrainListeners.clone();
        runOnSwingThread(new Runnable()
        {
            public void run()
            {
                for(int i = 0; i < listeners.size(); i++)
                    ((TerrainListener) listeners.elementAt(i)).terrainEvent(te);
                if(board != null)
                    board.repaint();
            }
        });
    }

    /** The terrain pieces covering the location. */
    public TerrainPiece[] getTerrainPiecesAt(BoardLocation loc)
    {
        Vector found = new Vector();
        Iterator it = terrainPieces.values().iterator();
        while(it.hasNext())
        {
            TerrainPiece tp = (TerrainPiece) it.next();
            if(tp.getAttributes().isAt(loc))
                found.addElement(tp);
        }
        // Hashtable iteration order is unspecified, so the array's order is too.
        return (TerrainPiece[]) found.toArray(new TerrainPiece[found.size()]);
    }

    /**
     * The terrain pieces whose attribute equals the value; ignoreCase compares text without
     * regard to case.
     */
    public List findTerrainPieceExistsByAttribute(String attribute, Object value, boolean ignoreCase)
    {
        Vector found = new Vector();
        Iterator it = terrainPieces.values().iterator();
        while(it.hasNext())
        {
            TerrainPiece tp = (TerrainPiece) it.next();
            Object val = tp.getAttributes().getAttribute(attribute);
            // The conditional operator binds loosest, so this reads: value == null ? val == null :
            // (equals, or the case-blind match). The case-blind test therefore runs only for a
            // non-null value; with ignoreCase, Forest and forest match.
            if(value == null ? val == null : value.equals(val)
                || (ignoreCase && val != null && value.toString().equalsIgnoreCase(val.toString())))
                found.addElement(tp);
        }
        return found;
    }

    /** The frame the board is shown in, to put dialogs over. */
    public Frame getGameBoardFrame()
    {
        return board == null ? null : board.getGameBoardFrame();
    }

    /** The images of the pieces, shared by the pieces of the game. */
    public ImageHolder getImageHolder()
    {
        // The holder is static, so every controller returns the same one.
        return GamePiece.getStaticImageHolder();
    }

    protected static void runOnSwingThread(Runnable r)
    {
        // On the event thread the work runs at once, before this method returns. From any other
        // thread it is queued, so listeners get events in the order they were fired, but after the
        // caller has moved on.
        if(SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }
}
