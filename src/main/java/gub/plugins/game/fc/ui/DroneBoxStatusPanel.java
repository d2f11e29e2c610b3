/*
 * Shows how full one drone rack is: the rack is found by designator among the ship's drone racks,
 * and the bar shows size used against rack size. The panel refreshes on "drone_racks" updates and
 * on whole-piece updates or changes.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.Vector;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

public class DroneBoxStatusPanel extends ProgressPanel implements PieceListener {
    FCShipGamePiece gp;
    /**
     * Designator of the rack to display.
     */
    String desig;
    
    public DroneBoxStatusPanel(FCShipGamePiece gp, String desig) {
        super("Load :",' ');
        gp.addPieceListener(this);
        this.gp = gp;
        this.desig = desig;
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        update();
    }
    
    protected void update() {
        ExpendableBox box = getDroneRack();
        // If no rack matches, the bar keeps its previous bounds.
        if(box != null) {
            // The rack size is truncated to an int for the maximum.
            setMaximum((int)box.getSize());
            setValue(box.getTotalSizeUsed());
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
            if("drone_racks".equals(pe.getAttribute())) {
                update();
            }
            
        } else if (PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType())
        || PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
            update();
        }
        
    }

}
