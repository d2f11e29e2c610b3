/*
 * Targetting panel for drone launches; it narrows the parent's box check to drone boxes that still
 * hold drones.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCMovingGamePiece;

/**
 * Specialized targetting panel for launching drones
 */
public class DroneTargettingPanel extends SeekingWeaponTargettingPanel {


    public DroneTargettingPanel(GameController gc) {
        super(gc);
    }
    
    protected MultiTargetTable createTable() {
        return new MultiTargetTable(0);
    }


    protected boolean validBox(GamePiece gp, SSD.Box box) {
        boolean result = super.validBox(gp,box);
        if(!result) { return false; }
        // ADD boxes are rejected except kind 61. For a drone box on a known piece, the box is
        // accepted if no rack has its designation or if the rack holds anything, and rejected if
        // the rack is empty. Without a piece, any drone box passes.
        if(SSD.isADDBox(box.getKind()) && box.getKind() != 61) { return false; }
        if(SSD.isDroneBox(box.getKind()) && gp != null) {
            ExpendableBox expBox = ((FCMovingGamePiece) gp).getDroneRack(box.getDesignation());
            if(expBox == null) { return true; }
            if(expBox.getTotalSizeUsed() > 0) { return true; }
            return false;
        }
        return SSD.isDroneBox(box.getKind());
    }


}
