package gub;

import gub.board.GameBoard;
import gub.board.GameBoardPieceFrame;
import gub.board.GameControlUI;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The panel of a game window: the main tabs with the board, the chat area under them, and the
 * pieces window. Plug-in panels build their controller in initGameBoardController.
 */
public abstract class GamePanel extends ChatPanel implements PieceListener, BoardListener
{
    public static final String ANNOUNCE_STYLE = "Game Piece Announcements";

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

        public boolean isNewGame()
        {
            return newGame;
        }
    }

    protected GameBoardController controller;
    protected GamePlugin plugin;
    protected String gameName;
    protected JTabbedPane tabsMain = new JTabbedPane();
    protected GameControlUI pieceDlg;
    protected Vector floatingWindows = new Vector();

    public GamePanel(ChatFrame container, Configuration conf)
    {
        super(container, conf);
        plugin = conf.getGamePlugin();
        gameName = conf.getGameName();
        // the frame knows its panel before the controller and board ask for it
        if(container instanceof GameFrame)
            ((GameFrame) container).setGamePanel(this);
        initGameBoardController(plugin);
        tabsMain.addTab("Board", getGameBoard().getUserInterface());
        remove(messagePanel);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabsMain, messagePanel);
        split.setResizeWeight(0.8);
        add(split, BorderLayout.CENTER);
        initFloatingWindows();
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
        if(pieceDlg != null)
            return;
        GameBoardPieceFrame frame = new GameBoardPieceFrame(controller, "Pieces - " + gameName);
        pieceDlg = frame;
        if(frame.getChatPanel() instanceof GameChatPanel)
            ((GameChatPanel) frame.getChatPanel()).setGameController(controller);
        frame.pack();
        Util.restoreWindowBounds(frame, "PiecesWindow");
        addFloatingWindow(frame);
        frame.setVisible(true);
    }

    public void addFloatingWindow(Window window)
    {
        floatingWindows.addElement(window);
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
        return Util.getFirstFrame(this);
    }

    /**
     * Lines also go to the chat of the pieces window.
     */
    protected void append(String str, String styleName)
    {
        super.append(str, styleName);
        ChatPanel chat = pieceDlg == null ? null : pieceDlg.getChatPanel();
        if(chat != null && chat != this)
            chat.append(str, styleName);
    }

    /**
     * Closes the pieces window and the other floating windows, and leaves the room.
     */
    public void close()
    {
        leaveRoom();
        if(pieceDlg instanceof Window)
            Util.saveWindowBounds((Window) pieceDlg, "PiecesWindow");
        for(int i = 0; i < floatingWindows.size(); i++)
            ((Window) floatingWindows.elementAt(i)).dispose();
        floatingWindows.removeAllElements();
    }

    public void pieceEvent(PieceEvent pe)
    {
        if(PieceEvent.PIECE_CHANGE.equals(pe.getType()) && "boardLocation".equals(pe.getAttribute()))
        {
            GamePiece gp = controller.getGamePiece((String) pe.getId());
            if(gp != null && gp.isShown())
                message(1, gp.getLabel() + " has moved to "
                    + gp.getAttributeObject().getFormattedAttribute("boardLocation"), ANNOUNCE_STYLE);
        }
    }

    public void boardEvent(BoardEvent e)
    {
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
