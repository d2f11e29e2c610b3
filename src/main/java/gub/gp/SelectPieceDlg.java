package gub.gp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

/**
 * Creates a dialog to select one or more game pieces from a list of game
 * pieces
 */
public class SelectPieceDlg extends JDialog implements ActionListener {
    Vector gps;
    GamePiece[] selected;
    JList pieceList;

    /**
     * Standard constructor
     * @param frame Parent frame
     * @param title Title of dialog
     * @param gamePieces Vector containing list of pieces (specifically,
     *                   GamePiece objects)
     */
    public SelectPieceDlg(Frame frame, String title, Vector gamePieces) {
        this(frame, title, gamePieces, true);
    }

    /**
     * @param frame Parent frame
     * @param title Title of dialog
     * @param gamePieces Vector containing list of pieces (specifically,
     *                   GamePiece objects)
     * @param multipleSelect If true allows for multiple selections
     */
    public SelectPieceDlg(Frame frame, String title, Vector gamePieces,
                            boolean multipleSelect) {
        // Modal, and init ends with show(), so the selection can be read as soon as the
        // constructor returns.
        super(frame, title, true);
        gps = gamePieces;
        init(multipleSelect);
    }

    protected void init(boolean multipleSelect) {
        // Each list item wraps one piece. actionPerformed unwraps it with getGamePiece.
        pieceList = new JList(GamePieceListInfo.createGamePieceListInfo(gps));
        pieceList.setSelectionMode(
            multipleSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION :
                    ListSelectionModel.SINGLE_SELECTION);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(pieceList), BorderLayout.CENTER);
        getContentPane().add(UIUtil.getOkCancelButtons(this, this),
             BorderLayout.SOUTH);
        pack();
        UIUtils.centerDialog(this);
        show();
    }

    /**
     * get the selected game piece.
     * @return null if nothing was selected
     */
    public GamePiece getSelectedPiece() {
        if (selected == null) return null;
        return selected[0];
    }

    /**
     * Null if cancelled or nothing was chosen. Otherwise the array is never empty.
     */
    public GamePiece[] getSelectedPieces() {
        return selected;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Any command other than "OK" closes the dialog without setting selected, so it stays
        // null.
        if (e.getActionCommand().equals("OK")) {
            Object[] objs = pieceList.getSelectedValues();
            if (objs.length == 0) {
                selected = null;
            } else {
                selected = new GamePiece[objs.length];
                for (int i=0;i<objs.length;i++) {
                    selected[i] = ((GamePieceListInfo)objs[i]).getGamePiece();
                }
            }
            dispose();
        } else {
            dispose();
        }
    }


}
