/*
 * Builds the pieces window: a table of the game's pieces with buttons beside it, a chat tab, and
 * the board's action bar above both. It keeps the table's row selection and the board's selected
 * pieces in step in both directions. A table selection is pushed to the board through
 * setSelectedGamePiece. A "selectedPieces" change on the board calls selectRows, which rebuilds
 * the row selection under the syncing flag so the change is not echoed back. Every piece or board
 * event from the controller rebuilds the whole table through refresh, and the buttons are
 * dispatched by their action command in actionPerformed.
 */
package gub.board;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameChatPanel;
import gub.GameController;
import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.MultiGamePieceAttributeTableModel;
import gub.gp.SinglePieceAttributeDlg;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.map.Map;

/**
 * Content of the pieces window: the table of the pieces on the board with the side buttons, the
 * chat, and the board's action bar. Selecting rows selects the pieces on the board and back.
 */
public class GameControlPanel extends JPanel implements ActionListener, PieceListener, BoardListener {
    public static final String ACTION_ADD = "ACTION_ADD";
    public static final String ACTION_REMOVE = "ACTION_REMOVE";
    public static final String ACTION_INFO = "ACTION_INFO";
    public static final String ACTION_CENTER = "ACTION_CENTER";
    /**
     * Attribute names the table shows as its columns, left to right in this order.
     */
    static final String[] COLUMNS = {GamePieceAttributes.LABEL, GamePieceAttributes.PIECE_NAME,
        GamePieceAttributes.BOARD_LOCATION, GamePieceAttributes.OWNER};

    protected GameController gc;
    protected JTabbedPane tab;
    protected GameChatPanel chatPanel;
    protected JComponent actionBar;
    protected JTable table;
    protected GameControlUI window;
    MultiGamePieceAttributeTableModel model;
    Vector actionButtons = new Vector();
    /**
     * True while this panel changes the table selection itself, in selectRows and refresh. The
     * selection listener ignores changes while it is set, so programmatic updates are not sent
     * back to the board as a new user selection, which would fire "selectedPieces" again.
     */
    boolean syncing;

    public GameControlPanel(GameController gc, ChatFrame frame) {
        this.gc = gc;
        chatPanel = createChatPanel(frame);
        actionBar = gc.getGameBoard().createActionBar(true);
        model = new MultiGamePieceAttributeTableModel(gc, new Vector(), COLUMNS, true);
        table = new JTable(model);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Changes made while syncing are skipped, and so are changes while a drag is still
                // adjusting, so the board gets one update per finished selection.
                if (!syncing && !e.getValueIsAdjusting()) {
                    GameControlPanel.this.gc.getGameBoard().setSelectedGamePiece(getTableSelection());
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click opens info for the whole selection, not only the clicked row,
                // because showInfo reads the board's selected pieces.
                if (e.getClickCount() == 2) {
                    showInfo();
                }
            }
        });
        // Keeps the table in step when pieces are selected on the board itself.
        gc.getGameBoard().addPropertyChangeListener("selectedPieces", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                selectRows();
            }
        });
        JPanel side = new JPanel(new BorderLayout());
        side.add(createSideButtonPanel(), BorderLayout.NORTH);
        JPanel pieces = new JPanel(new BorderLayout());
        pieces.add(new JScrollPane(table), BorderLayout.CENTER);
        pieces.add(side, BorderLayout.EAST);
        tab = new JTabbedPane();
        tab.addTab("Pieces", pieces);
        tab.addTab("Chat", chatPanel);
        setLayout(new BorderLayout());
        if (actionBar != null) {
            add(actionBar, BorderLayout.NORTH);
        }
        add(tab, BorderLayout.CENTER);
        // Registered only after the table and model exist, because every piece or board event
        // calls refresh.
        gc.addPieceListener(this);
        gc.addBoardListener(this);
        // Fills the table with the current pieces and marks the pieces already selected on the
        // board.
        refresh();
    }

    protected GameChatPanel createChatPanel(ChatFrame frame) {
        return new GameChatPanel(frame, new ChatPanel.Configuration(true, false, true));
    }

    protected JPanel createSideButtonPanel() {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        insertButton(panel, 0, "Add...", 'A', ACTION_ADD);
        insertButton(panel, 1, "Remove", 'R', ACTION_REMOVE);
        insertButton(panel, 2, "Info", 'I', ACTION_INFO);
        insertButton(panel, 3, "Center", 'N', ACTION_CENTER);
        return panel;
    }

    /**
     * A button at the index of the panel; a mnemonic of ' ' means none.
     */
    protected JButton insertButton(JPanel panel, int index, String text, char mnemonic, String action) {
        JButton btn = new JButton(text);
        if (mnemonic != ' ') {
            btn.setMnemonic(mnemonic);
        }
        btn.setActionCommand(action);
        btn.addActionListener(this);
        btn.setMargin(new Insets(0, 2, 0, 2));
        // A non-focusable button leaves keyboard focus where it was, for example in the table,
        // when clicked.
        btn.setFocusable(false);
        // The index is clamped to the current count, so an index past the end appends instead of
        // throwing. For example, index 5 in a panel holding 3 buttons puts the button at position
        // 3.
        panel.add(btn, Math.min(index, panel.getComponentCount()));
        // Every button made here, including buttons that subclasses insert, is recorded so
        // setEnabledActionButtons reaches all of them.
        actionButtons.addElement(btn);
        return btn;
    }

    public void setEnabledActionButtons(boolean enabled) {
        for (int i = 0; i < actionButtons.size(); i++) {
            ((JButton)actionButtons.elementAt(i)).setEnabled(enabled);
        }
    }

    public void actionPerformed(ActionEvent ae) {
        String cmd = ae.getActionCommand();
        if (ACTION_ADD.equals(cmd)) {
            // Picking a piece to add is handed to the game plugin, with the nearest enclosing
            // frame as owner.
            gc.getGamePlugin().selectPiece(Util.getFirstFrame(this));
        } else if (ACTION_REMOVE.equals(cmd)) {
            List pieces = getSelectedGamePieces();
            // Each selected piece is asked to remove itself, with this panel passed along.
            for (int i = 0; i < pieces.size(); i++) {
                ((GamePiece)pieces.get(i)).removePiece(this);
            }
        } else if (ACTION_INFO.equals(cmd)) {
            showInfo();
        } else if (ACTION_CENTER.equals(cmd)) {
            List pieces = getSelectedGamePieces();
            // Only the first selected piece is centred on. Nothing happens when no piece is
            // selected or when that piece has no board location.
            if (!pieces.isEmpty() && ((GamePiece)pieces.get(0)).getBoardLocation() != null) {
                GameBoard board = gc.getGameBoard();
                Point pt = board.getCenterOfBoardLocation(((GamePiece)pieces.get(0)).getBoardLocation());
                board.centerBoard(pt.x, pt.y);
            }
        }
    }

    void showInfo() {
        List pieces = getSelectedGamePieces();
        for (int i = 0; i < pieces.size(); i++) {
            GamePieceAttributes pa = ((GamePiece)pieces.get(i)).getAttributeObject();
            // Opens one SinglePieceAttributeDlg per selected piece, titled with the piece name
            // followed by " Info".
            new SinglePieceAttributeDlg(gc, pa, pa.getInfoColumnsArray(), pa.getPieceName() + " Info", false);
        }
    }

    public List getSelectedGamePieces() {
        return gc.getGameBoard().getSelectedGamePieces();
    }

    /** The attributes of the selected pieces. */
    public List getSelectedPieces() {
        List pieces = getSelectedGamePieces();
        List attribs = new Vector();
        for (int i = 0; i < pieces.size(); i++) {
            attribs.add(((GamePiece)pieces.get(i)).getAttributeObject());
        }
        return attribs;
    }

    Vector getTableSelection() {
        Vector vec = new Vector();
        int[] rows = table.getSelectedRows();
        // The selected rows are turned into pieces in row order through the model's attribute for
        // each row.
        for (int i = 0; i < rows.length; i++) {
            vec.addElement(model.getGamePieceAttribute(rows[i]).getGamePiece());
        }
        return vec;
    }

    /**
     * Shows the board's selection in the table.
     */
    void selectRows() {
        syncing = true;
        // Clears the selection and then adds one row at a time for each model row whose piece is
        // in the board's selection. The syncing flag stops each intermediate step from reaching
        // the board.
        table.clearSelection();
        Vector sel = gc.getGameBoard().getSelectedGamePieces();
        for (int i = 0; i < model.getRowCount(); i++) {
            if (sel.contains(model.getGamePieceAttribute(i).getGamePiece())) {
                table.addRowSelectionInterval(i, i);
            }
        }
        syncing = false;
    }

    protected void refresh() {
        Vector pieces = gc.getGamePieces(true);
        Vector attribs = new Vector();
        // getGamePieces may return null; the null check in the loop leaves an empty table in that
        // case.
        for (int i = 0; pieces != null && i < pieces.size(); i++) {
            attribs.addElement(((GamePiece)pieces.elementAt(i)).getAttributeObject());
        }
        // Replacing the model's list can clear the row selection. Without the flag, that cleared
        // selection would be pushed to the board as an empty selection before selectRows restores
        // it.
        syncing = true;
        model.setPieceList(attribs);
        syncing = false;
        selectRows();
    }

    /**
     * Any piece change, of any attribute, rebuilds the whole table.
     */
    public void pieceEvent(PieceEvent pe) {
        refresh();
    }

    public void boardEvent(BoardEvent be) {
        refresh();
    }

    public void connectToWindow(GameControlUI ui) {
        window = ui;
    }

    public ChatPanel getChatPanel() {
        return chatPanel;
    }

    public JComponent getActionBar() {
        return actionBar;
    }

    public Map getMap() {
        return gc.getGameBoard().getMap();
    }

    public void gameRestored() {
        refresh();
    }

    /**
     * The chat panel keeps its own text; nothing is buffered here.
     */
    public void initChatBuffer() {
    }

    public void updateChatStyles() {
    }

    public void prependChatLog(String log) {
        chatPanel.message(0, log, null);
    }

    public void hideNotification() {
    }

    public void setBoardAsImage(boolean b) {
    }
}
