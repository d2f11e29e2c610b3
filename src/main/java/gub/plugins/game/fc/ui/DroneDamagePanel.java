/*
 * Shows the hits left on the SSD box of one drone rack. The rack's box type is read once at
 * construction. Each refresh looks up the SSD boxes of that type and designation and shows the
 * first box's hits left against its kind's maximum. The panel refreshes on "SSD" updates and on
 * whole-piece updates or changes.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.Vector;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class DroneDamagePanel extends ProgressPanel implements PieceListener {
    FCShipGamePiece gp;
    String desig;
    /**
     * Box type of the rack, or -1 when no rack with the designator existed at construction; update
     * then does nothing for the panel's whole lifetime.
     */
    int kind = -1;
    public DroneDamagePanel(FCShipGamePiece gp, String desig) {
        super("Damage (" + desig + ") :",' ');
        gp.addPieceListener(this);
        this.gp = gp;
        this.desig = desig;
        init();
    }
    
    protected void init() {
        ExpendableBox box = getDroneRack();
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        if(box != null) {
            kind = box.getBoxType();
            update();
        }
    }
    
    protected void update() {
        if(kind < 0) { return; }
        // Only the first matching box is shown; a null or empty result leaves the bar unchanged.
        SSD.Box[] boxes = gp.getSSD().findBoxByDesignation(kind,desig);
        if(boxes != null && boxes.length > 0) {
            setMaximum(SSD.getMaxNumOfHits(boxes[0].getKind()));
            setValue(boxes[0].getNumOfHitsLeft());
        }
    }
    
    /**
     * Returns the first rack whose designator equals desig, or null when none does.
     */
    protected ExpendableBox getDroneRack() {
        Vector drones = gp.getDroneRacks();
        for(int i = 0; i < drones.size(); i++) {
            ExpendableBox box = (ExpendableBox) drones.get(i);
            if(desig.equals(box.getDesignator())) {
                return box;
            }
        }
        return null;
    }
    
    public void pieceEvent(PieceEvent pe) {
        if(PieceEvent.PIECE_UPDATE.equals(pe.getType())) {
            if("SSD".equals(pe.getAttribute())) {
                update();
            }
        } else if (PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType())
                   || PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
            update();
        }
    }
}
