/*
 * Scroll-wrapped panel showing a system box status table built from either the controller's own
 * pieces or the opponent's. For the opponent view, fire information is hidden by passing !myPieces
 * as the table's hide flag. Piece add, remove, update and lookup calls are handed straight to the
 * table.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SystemBoxStatusPanel extends JPanel {
    
    SystemBoxStatusTable table;
    boolean myPieces;

    public SystemBoxStatusPanel(GameController gc) {
        this(gc, true);
    }
    
    public SystemBoxStatusPanel(GameController gc, boolean myPieces) {
        init(gc, myPieces);
    }

    protected void init(GameController gc, boolean myPieces) {
        // Without a controller the table starts with no pieces.
        if (gc == null)
            table = new SystemBoxStatusTable(null, null, !myPieces);
        else
            table = new SystemBoxStatusTable(gc, 
                                             (myPieces ? gc.getMyGamePieces(false) : gc.getOpponentGamePieces(false)),
                                             !myPieces);
        JScrollPane pane = new JScrollPane(table);
        setLayout(new BorderLayout());
        add(pane, BorderLayout.CENTER);
        // Sizes the viewport to the table's preferred size at build time, so the initial rows fit
        // without scrolling.
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
    }

    public void addPiece(SFBMovingGamePieceAttributes gp) {
        table.addPiece(gp);
    }

    public void removePiece(String id) {
        table.removePiece(id);
    }

    public void updatePiece(String id) {
        table.updatePiece(id);
    }

    public boolean isPieceListed(String id) {
        return table.isPieceListed(id);
    }

}
