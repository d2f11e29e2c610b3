/*
 * Dialog that wraps a GamePieceSelector panel with "Add" and "Close" buttons. Construction builds
 * the layout and shows the dialog straight away, so callers don't call setVisible themselves.
 * "Add" hands the current choice to the selector, and "Close" only hides the dialog, so the same
 * instance and its selector can be shown again.
 */
package gub.plugins.game;

import gub.GameController;
import gub.GamePieceSelector;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import pd.pfranz.map.BoardLocation;

/**
 * Dialog box that hosts the game piece selector.
 */
public class GamePieceSelectorDlg extends SelectorDlg implements ActionListener {

    private GameController              gc;
    private GamePieceSelector           pieceSelector;
    /**
     * Action commands that tell the two buttons apart in actionPerformed.
     */
    static final String ACTION_CANCEL = "ACTION_CANCEL";
    static final String ACTION_OK = "ACTION_OK";

    public GamePieceSelectorDlg(Frame parent, GameController gc, boolean modal, boolean hideIcon) {
        super(parent, "Add Piece", modal);
        this.gc = gc;
        init(hideIcon);
    }

    public GamePieceSelectorDlg(Frame parent, GameController gc, boolean modal) {
        this(parent, gc, modal, false);
    }

    public GamePieceSelectorDlg(Frame parent, GameController gc) {
        this(parent, gc, true);
    }

    /**
     * Passes a null controller, so selectAddPosition can't be used on a dialog built this way.
     */
    public GamePieceSelectorDlg(Frame parent) {
        this(parent, null, true);
    }

    /**
     * Protected so that subclasses can change the content; it runs from the constructor, before
     * any subclass fields are set.
     */
    protected void init(boolean hideIcon) {
        pieceSelector = new GamePieceSelector(gc, hideIcon);
        JPanel panel = pieceSelector;

        // setup button panel
        JPanel buttonPanel = new JPanel();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        JButton jbtn;
        // Glue before, between and after the buttons spreads the free width evenly, which keeps
        // both buttons centred.
        buttonPanel.add(Box.createHorizontalGlue());
        jbtn = new JButton("Add");
            jbtn.setActionCommand(ACTION_OK);
            jbtn.addActionListener(this);
        buttonPanel.add(jbtn);
        buttonPanel.add(Box.createHorizontalGlue());
        jbtn = new JButton("Close");
            jbtn.setActionCommand(ACTION_CANCEL);
            jbtn.addActionListener(this);
        buttonPanel.add(jbtn);
        buttonPanel.add(Box.createHorizontalGlue());

        this.setSize(300,500);
        // Showing the dialog here means construction ends with the dialog on screen; the
        // controller must already be set by then, which is why the constructor assigns gc before
        // calling init.
        this.setVisible(true);
    }

    // show the selected board location in the selector's hex field
    public void selectAddPosition(BoardLocation hex) {
        // The controller's game board formats the location, so gc must be non-null.
        pieceSelector.getBoardHex().setText( gc.getGameBoard().formatBoardLocation(hex) );
    }

    protected void addAction() {
        pieceSelector.addSelectedPiece();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals(ACTION_OK)) {
            // The dialog stays open after an add, so several pieces can be added in a row.
            addAction();
        } else if (e.getActionCommand().equals(ACTION_CANCEL)) {
            setVisible(false);
        }
    }

}
