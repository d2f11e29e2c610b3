package gub.plugins.game.fc.ui;

import gub.plugins.game.fc.SSDModify;
import gub.plugins.game.fc.SSDPanel;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ShipPanel extends JPanel {
    SSDPanel panel;

    public ShipPanel(FCShipGamePiece gp) {
        init(gp);
    }

    /**
     * The status panel goes on top and the SSD fills the centre. updatePiece relies on panel being
     * set here.
     */
    protected void init(FCShipGamePiece gp) {
        // Create Panel to show the SSD for the piece.
        panel = new SSDPanel (gp);
        setLayout (new BorderLayout());
        add(new StatusPanel (gp), BorderLayout.NORTH);
        add(panel, BorderLayout.CENTER);
    }

    public void updatePiece(FCShipGamePieceAttributes attribs) {
        // The SSD component must implement SSDModify, or this cast throws ClassCastException.
        SSDModify comp = (SSDModify) panel.getSSDComponent();
        // Set the new SSD and then refresh the component.
        comp.setSSD(attribs.getSSD());
        comp.update();
    }
    public SSDPanel getSSDPanel() {
        return panel;
    }
}
