/*
 * Lays out a game window's panel and links the local board to the network room. The constructor
 * registers with its GameFrame and lets the subclass create the controller. It then puts the board
 * in the first main tab above the chat in a split pane and opens the pieces window. Once a room
 * channel is set online, a RoomForwarder listening on the controller sends this player's local
 * changes out. objectRecieved applies incoming events to the controller marked not local.
 * Component holders can switch between tab and popup form, and every popup in floatingWindows is
 * disposed by close().
 */
package gub;

import gub.board.GameBoard;
import gub.board.GameBoardPieceFrame;
import gub.board.GameControlUI;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.BoardListener;
import gub.event.GamePluginEvent;
import gub.event.LogEntryEvent;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.TerrainEvent;
import gub.event.TerrainListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.net.GUBNetMessage;
import gub.plugins.game.GamePlugin;

import gub.board.NamedTabFrame;
import gub.gpanel.MultiPiecePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;

/**
 * The panel of a game window: the main tabs with the board, the chat area under them, and the
 * pieces window. Plug-in panels build their controller in initGameBoardController.
 */
public abstract class GamePanel extends ChatPanel implements PieceListener, BoardListener
{
    /**
     * Style name of the move, add and remove announcements that pieceEvent and boardEvent write to
     * the chat.
     */
    public static final String ANNOUNCE_STYLE = "Game Piece Announcements";
    /** the board events that go to the other players: the ones the game room shares as objects */
    static final java.util.List SHARED_BOARD_EVENTS = Arrays.asList(new String[] {"MsgBoardSetAttribute",
        "MsgBoardPcAdded", "MsgBoardPcReAdded", "MsgBoardPcRemoved", "MsgBoardPcWipe"});

    /**
     * The game the panel shows.
     */
    public static class Configuration extends ChatPanel.Configuration
    {
        protected GamePlugin plugin;
        protected String gameName;
        protected boolean newGame;

        public Configuration(GamePlugin plugin, String gameName, boolean newGame)
        {
            super(true, true, true);
            this.plugin = plugin;
            this.gameName = gameName;
            this.newGame = newGame;
        }

        public GamePlugin getGamePlugin()
        {
            return plugin;
        }

        public String getGameName()
        {
            return gameName;
        }
    }

    /**
     * Set by the subclass in initGameBoardController. getGameBoard returns null while it is unset,
     * and the constructor needs it set before adding the board tab.
     */
    protected GameBoardController controller;
    protected GamePlugin plugin;
    protected String gameName;
    protected JTabbedPane tabsMain = new JTabbedPane();
    /**
     * The pieces window, set by initFloatingWindows. processText and append reach its chat panel
     * through it.
     */
    protected GameControlUI pieceDlg;
    /**
     * Windows this panel opened or turned into popups. close() disposes each one and then empties
     * the list.
     */
    protected Vector floatingWindows = new Vector();
    /** sends this player's changes to the room; set once the panel is in a room online */
    protected RoomForwarder forwarder;

    public GamePanel(ChatFrame container, Configuration conf)
    {
        super(container, conf);
        plugin = conf.getGamePlugin();
        gameName = conf.getGameName();
        // the frame knows its panel before the controller and board ask for it
        if(container instanceof GameFrame)
            ((GameFrame) container).setGamePanel(this);
        // The subclass must set controller here, because the next line dereferences getGameBoard()
        // and fails if controller is still null.
        initGameBoardController(plugin);
        tabsMain.addTab("Board", getGameBoard().getUserInterface());
        // The chat area is taken out of this panel and put back as the lower half of a vertical
        // split under the main tabs.
        remove(messagePanel);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabsMain, messagePanel);
        // The tabs get 80% of any extra height. For example, growing the window by 100 pixels adds
        // 80 to the tabs and 20 to the chat.
        split.setResizeWeight(0.8);
        add(split, BorderLayout.CENTER);
        initFloatingWindows();
        // Hot keys are bound on this panel and also on the pieces window's root pane when that
        // window is a JFrame, so they work in either window.
        plugin.assignHotKeys(this);
        if(pieceDlg instanceof JFrame)
            plugin.assignHotKeys(((JFrame) pieceDlg).getRootPane());
    }

    /**
     * Sets controller to the plug-in's board controller and listens to it.
     */
    public abstract void initGameBoardController(GamePlugin plugin);

    /**
     * Opens the pieces window.
     */
    protected void initFloatingWindows()
    {
        // Stops a second call, or a subclass that already made pieceDlg, from opening another
        // pieces window.
        if(pieceDlg != null)
            return;
        GameBoardPieceFrame frame = new GameBoardPieceFrame(controller, "Pieces - " + gameName);
        pieceDlg = frame;
        // The pieces window's chat gets the controller only when it is a GameChatPanel, the same
        // type processText checks before running commands.
        if(frame.getChatPanel() instanceof GameChatPanel)
            ((GameChatPanel) frame.getChatPanel()).setGameController(controller);
        frame.pack();
        // Called after pack(), so the restored bounds are not replaced by the packed size. The key
        // matches the one close() saves under.
        Util.restoreWindowBounds(frame, "PiecesWindow");
        // Registered so close() disposes it together with the other popups.
        addFloatingWindow(frame);
        frame.setVisible(true);
    }

    /**
     * Online, the panel's own changes then go to the room, and the pieces the others put
     * there before come back (a resync).
     */
    public void setChannelName(String name)
    {
        super.setChannelName(name);
        // Without a room, or when working offline, nothing is forwarded and no resync is asked
        // for.
        if(room == null || GUB.getGUB().isWorkOffline())
            return;
        // The forwarder is made and attached only once. Later channel changes send a new resync
        // without adding listeners that would send each change twice.
        if(forwarder == null)
        {
            forwarder = new RoomForwarder();
            controller.addPieceListener(forwarder);
            controller.addBoardListener(forwarder);
            controller.addTerrainListener(forwarder);
        }
        // The resync request carries only its type, with no piece or object.
        sendToRoom(new BoardEvent(null, "MsgBoardPcResync", null, null));
    }

    protected void sendToRoom(BaseGUBEvent e)
    {
        // The room and offline state are checked on every send, since either can change after the
        // forwarder is attached. Each event goes out as a FIRE_EVENT message under this user's
        // name.
        if(room != null && !GUB.getGUB().isWorkOffline())
            room.sendObjectMessage(new GUBNetMessage(GUB.getGUB().getUserName(), GUBNetMessage.FIRE_EVENT, e));
    }

    /**
     * Passes the local piece changes, shared board events and terrain events to the room.
     */
    protected class RoomForwarder implements PieceListener, BoardListener, TerrainListener
    {
        public void pieceEvent(PieceEvent pe)
        {
            // Only local PIECE_CHANGE events go out. Incoming ones are marked not local by
            // objectRecieved and so fail this test.
            if(pe.isLocal() && PieceEvent.PIECE_CHANGE.equals(pe.getType()))
                sendToRoom(pe);
        }

        public void boardEvent(BoardEvent be)
        {
            // Local board events whose type is not in SHARED_BOARD_EVENTS stay on this machine.
            if(be.isLocal() && SHARED_BOARD_EVENTS.contains(be.getType()))
                sendToRoom(be);
        }

        public void terrainEvent(TerrainEvent te)
        {
            // Terrain events are sent whenever they are local, with no filter on their type.
            if(te.isLocal())
                sendToRoom(te);
        }
    }

    /**
     * A game event from another player, applied on the Swing thread as not local, so it is
     * not sent back.
     */
    public void objectRecieved(GUBNetMessage msg)
    {
        // Messages carrying anything other than a BaseGUBEvent are ignored.
        if(!(msg.getObject() instanceof BaseGUBEvent))
            return;
        final BaseGUBEvent e = (BaseGUBEvent) msg.getObject();
        e.setLocal(false);
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Each event kind goes to its own handler: board events are synced, plug-in events
                // go to the plug-in, and any other BaseGUBEvent subclass is dropped without
                // notice.
                if(e instanceof PieceEvent)
                    controller.processEvent((PieceEvent) e);
                else if(e instanceof BoardEvent)
                    controller.syncBoard((BoardEvent) e);
                else if(e instanceof GamePluginEvent)
                    plugin.pluginEvent((GamePluginEvent) e);
                else if(e instanceof TerrainEvent)
                    controller.processTerrainEvent((TerrainEvent) e);
                else if(e instanceof LogEntryEvent)
                    controller.processLogEntryEvent((LogEntryEvent) e);
                else if(e instanceof BoardListEntryEvent)
                    controller.processBoardListEntryEvent((BoardListEntryEvent) e);
            }
        });
    }

    /**
     * Called by the game window once the panel is built: the board enters its starting mode.
     */
    protected void postInit()
    {
        // Sets the board's mode to the one it already has, so whatever setting a mode does is
        // applied now that the panel is built.
        getGameBoard().setCurrentMode(getGameBoard().getCurrentMode());
    }

    public void addFloatingWindow(Window window)
    {
        floatingWindows.addElement(window);
    }

    public void removeFloatingWindow(Window window)
    {
        floatingWindows.removeElement(window);
    }

    /**
     * True when the board is shown in the window of this panel.
     */
    public boolean sameFrame(GameBoard board)
    {
        // Compares top-level windows, so a board in a separate popup of this panel gives false, as
        // does a null board.
        return board != null && SwingUtilities.getWindowAncestor(board) == SwingUtilities.getWindowAncestor(this);
    }

    /**
     * Moves the component of a tab to a window of its own (toPopup) or back to a tab of the
     * main tabs; returns the new holder, or the old one when it already has that form.
     */
    public TabWindow convertPopup(boolean toPopup, TabWindow container, ConvertPanel conv, String windowName)
    {
        // A null holder, or one already in the wanted form (a Window when toPopup is true, a tab
        // otherwise), comes back unchanged.
        if(container == null || toPopup == (container instanceof Window))
            return container;
        Component comp = container.getComponent();
        String title = conv.convertTitle(container.getTitle(), toPopup);
        // The old holder gives up the component before a new holder takes it, since a Swing
        // component has only one parent at a time.
        container.remove();
        TabWindow converted;
        if(toPopup)
        {
            NamedTabFrame frame = new NamedTabFrame(title, comp, windowName);
            if(conv.getIconImage() != null)
                frame.setIconImage(conv.getIconImage());
            converted = frame;
        }
        else
            converted = new WindowTab(getTabsMain(), title, comp);
        converted.makeVisible();
        return converted;
    }

    /**
     * Shows the component in a tab of the main tabs, or in a window of its own when floating.
     */
    public TabWindow createTabWindow(String title, JComponent comp, boolean floating)
    {
        // Always starts as a tab. convertTabWindow then moves it into a window when floating is
        // true.
        TabWindow container = new WindowTab(getTabsMain(), title, comp);
        container.makeVisible();
        return convertTabWindow(container, floating);
    }

    /**
     * Moves the component of the holder to a window (floating) or a tab; returns the new holder.
     */
    public TabWindow convertTabWindow(TabWindow container, boolean floating)
    {
        // The tab's current title also becomes the popup's window name.
        TabWindow converted = convertPopup(floating, container, new ConvertPanel(this), container.getTitle());
        // converted differs from container only when a new holder was made. Only such new popups
        // are recorded for disposal in close().
        if(floating && converted != container)
            addFloatingWindow((Window) converted);
        return converted;
    }

    /**
     * A holder shown as a window keeps its tab's title as the window title.
     */
    public void updateTitle(TabWindow container)
    {
        // Tab holders are left alone; only a holder that is a Frame gets its window title reset
        // from getTitle().
        if(container instanceof Frame)
            ((Frame) container).setTitle(container.getTitle());
    }

    /**
     * convertPopup for each per-owner holder of the table (owner -> holder); the window of an
     * owner is named by the resolver.
     */
    public void convertPopup(boolean toPopup, HashMap hash, ConvertMultiPiecePanel conv, WindowNameResolver resolver)
    {
        // Walks a copy of the owners, so the put at the end of each step changes only the table,
        // not the collection being walked.
        Iterator it = new Vector(hash.keySet()).iterator();
        while(it.hasNext())
        {
            Object owner = it.next();
            TabWindow container = (TabWindow) hash.get(owner);
            if(container == null || toPopup == (container instanceof Window))
                continue;
            Component comp = container.getComponent();
            String title = conv.convertTitle(container.getTitle(), toPopup);
            // A popup turned back into a tab leaves floatingWindows, so close() no longer disposes
            // it.
            if(container instanceof Window)
                removeFloatingWindow((Window) container);
            container.remove();
            TabWindow converted;
            if(toPopup)
            {
                // Owners are turned into strings with toString() before the resolver names their
                // window.
                MultiPiecePanelFrame frame = new MultiPiecePanelFrame(this, title, comp,
                    resolver.getName(owner.toString()));
                if(conv.getIconImage() != null)
                    frame.setIconImage(conv.getIconImage());
                addFloatingWindow(frame);
                converted = frame;
            }
            else
                converted = new MultiPieceJPanel(this, getTabsMain(), title, comp);
            converted.makeVisible();
            // Afterwards the table maps each converted owner to its new holder. Owners already in
            // the wanted form keep their old holder.
            hash.put(owner, converted);
        }
    }

    public GameControlUI getPieceDlg()
    {
        return pieceDlg;
    }

    public GameBoardController getGameController()
    {
        return controller;
    }

    public GameBoard getGameBoard()
    {
        return controller == null ? null : controller.getGameBoard();
    }

    public GamePlugin getGamePlugin()
    {
        return plugin;
    }

    public JTabbedPane getTabsMain()
    {
        return tabsMain;
    }

    public Frame getFrame()
    {
        if(container instanceof Frame)
            return (Frame) container;
        // When the container is not a Frame, the first frame found from this panel is used
        // instead.
        return Util.getFirstFrame(this);
    }

    /**
     * Shows the chat area of the game window.
     */
    public void addMessagePanel()
    {
        messagePanel.setVisible(true);
        // Revalidated so the split pane lays out again after the chat's visibility changes.
        revalidate();
    }

    /**
     * Hides the chat area of the game window; the pieces window keeps its chat.
     */
    public void removeMessagePanel()
    {
        messagePanel.setVisible(false);
        revalidate();
    }

    /**
     * A line typed here runs the game's chat commands as the pieces window's chat does.
     */
    public void processText(String str)
    {
        // The pieces window's chat gets the line first. Only when that chat is not a
        // GameChatPanel, or runCommand returns false, does the line take the normal chat path.
        ChatPanel chat = pieceDlg == null ? null : pieceDlg.getChatPanel();
        if(!(chat instanceof GameChatPanel) || !((GameChatPanel) chat).runCommand(str))
            super.processText(str);
    }

    /**
     * Lines also go to the chat of the pieces window, once they are on the Swing thread.
     */
    protected void append(String str, String styleName)
    {
        super.append(str, styleName);
        if(!SwingUtilities.isEventDispatchThread())
            return;
        ChatPanel chat = pieceDlg == null ? null : pieceDlg.getChatPanel();
        // The check against this stops a line being appended twice when the pieces window's chat
        // is this same panel.
        if(chat != null && chat != this)
            chat.append(str, styleName);
    }

    /**
     * Closes the pieces window and the other floating windows, and leaves the room.
     */
    public void close()
    {
        leaveRoom();
        // Saves the pieces window's bounds under the key initFloatingWindows restores from. This
        // happens before the loop below, which also disposes that window.
        if(pieceDlg instanceof Window)
            Util.saveWindowBounds((Window) pieceDlg, "PiecesWindow");
        for(int i = 0; i < floatingWindows.size(); i++)
            ((Window) floatingWindows.elementAt(i)).dispose();
        // Emptied, so a second close() disposes nothing again.
        floatingWindows.removeAllElements();
    }

    /**
     * What a per-owner panel is made of: its title, its component and its holder, and the table
     * of the holders by owner. name is the window name of a popup holder.
     */
    public abstract static class PanelAction
    {
        protected String name;

        /**
         * The panel argument is not kept; only the window name is stored.
         */
        public PanelAction(GamePanel panel, String windowName)
        {
            this(windowName);
        }

        public PanelAction(String windowName)
        {
            this.name = windowName;
        }

        public abstract String getTitle(String owner);

        public abstract JComponent createComponent(GamePlugin plugin, boolean local);

        public abstract TabWindow createContainer(String title, JComponent comp);

        public abstract HashMap getHash();
    }

    /**
     * Gives the window name of an owner's popup.
     */
    public interface WindowNameResolver
    {
        public String getName(String owner);
    }

    /**
     * The title and icon a holder gets when it changes form.
     */
    public static class ConvertPanel
    {
        /**
         * The panel argument is not kept. By default titles stay as they are and no icon is given,
         * and convertPopup sets an icon only when this returns non-null.
         */
        public ConvertPanel(GamePanel panel)
        {
        }

        public String convertTitle(String oldTitle, boolean toPopup)
        {
            return oldTitle;
        }

        public Image getIconImage()
        {
            return null;
        }
    }

    public static class ConvertMultiPiecePanel extends ConvertPanel
    {
        public ConvertMultiPiecePanel(GamePanel panel)
        {
            super(panel);
        }

        public ConvertMultiPiecePanel()
        {
            // Passes a null panel, which the base constructor ignores.
            this(null);
        }
    }

    /**
     * A tab of the main tabs holding a MultiPiecePanel; the piece calls go to it.
     */
    public static class MultiPieceJPanel extends WindowTab implements MultiPiecePanel
    {
        public MultiPieceJPanel(GamePanel panel, JTabbedPane tabs, String title, Component comp)
        {
            this(tabs, title, comp);
        }

        public MultiPieceJPanel(JTabbedPane tabs, String title, Component comp)
        {
            super(tabs, title, comp);
        }

        protected MultiPiecePanel getMultiPiecePanel()
        {
            // The held component must implement MultiPiecePanel, or every piece call below throws
            // ClassCastException.
            return (MultiPiecePanel) getComponent();
        }

        public void selectPiece(GamePieceAttributes attribs)
        {
            getMultiPiecePanel().selectPiece(attribs);
        }

        public boolean updatePiece(GamePieceAttributes attribs)
        {
            return getMultiPiecePanel().updatePiece(attribs);
        }

        public void removePiece(GamePieceAttributes attribs)
        {
            getMultiPiecePanel().removePiece(attribs);
        }

        public void renamePiece(String oldName, String newName)
        {
            getMultiPiecePanel().renamePiece(oldName, newName);
        }

        public int getNumOfPieces()
        {
            return getMultiPiecePanel().getNumOfPieces();
        }
    }

    /**
     * A window holding a MultiPiecePanel; the piece calls go to it.
     */
    public static class MultiPiecePanelFrame extends NamedTabFrame implements MultiPiecePanel
    {
        public MultiPiecePanelFrame(GamePanel panel, String title, Component comp, String windowName)
        {
            this(title, comp, windowName);
        }

        public MultiPiecePanelFrame(String title, Component comp, String windowName)
        {
            super(title, comp, windowName);
        }

        protected MultiPiecePanel getMultiPiecePanel()
        {
            // Same rule as the tab form: the window's component must implement MultiPiecePanel.
            return (MultiPiecePanel) getComponent();
        }

        public void selectPiece(GamePieceAttributes attribs)
        {
            getMultiPiecePanel().selectPiece(attribs);
        }

        public boolean updatePiece(GamePieceAttributes attribs)
        {
            return getMultiPiecePanel().updatePiece(attribs);
        }

        public void removePiece(GamePieceAttributes attribs)
        {
            getMultiPiecePanel().removePiece(attribs);
        }

        public void renamePiece(String oldName, String newName)
        {
            getMultiPiecePanel().renamePiece(oldName, newName);
        }

        public int getNumOfPieces()
        {
            return getMultiPiecePanel().getNumOfPieces();
        }
    }

    public void pieceEvent(PieceEvent pe)
    {
        // Only changes and updates of the boardLocation attribute are announced. For example, a
        // PIECE_CHANGE of "boardLocation" on a shown piece labelled "Tank 1" writes "Tank 1 has
        // moved to " followed by the formatted location.
        if((PieceEvent.PIECE_CHANGE.equals(pe.getType()) || PieceEvent.PIECE_UPDATE.equals(pe.getType()))
            && "boardLocation".equals(pe.getAttribute()))
        {
            GamePiece gp = controller.getGamePiece(pe.getId());
            // Unknown ids and pieces that are not shown produce no announcement.
            if(gp != null && gp.isShown())
                message(1, gp.getLabel() + " has moved to "
                    + gp.getAttributeObject().getFormattedAttribute("boardLocation"), ANNOUNCE_STYLE);
        }
    }

    public void boardEvent(BoardEvent e)
    {
        // Events without piece attributes, and pieces that are not shown, produce nothing. Of the
        // rest, only adds and removes are announced.
        if(!(e.getObject() instanceof GamePieceAttributes))
            return;
        GamePieceAttributes attribs = (GamePieceAttributes) e.getObject();
        if(!attribs.isShown())
            return;
        if("MsgBoardPcAdded".equals(e.getType()))
            message(1, attribs.getLabel() + " (Type:" + attribs.getPieceName() + ") has been added at "
                + attribs.getFormattedAttribute("boardLocation"), ANNOUNCE_STYLE);
        else if("MsgBoardPcRemoved".equals(e.getType()))
            message(1, attribs.getLabel() + " has been removed", ANNOUNCE_STYLE);
    }
}
