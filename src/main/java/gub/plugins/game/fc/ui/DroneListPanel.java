/*
 * Seeking-weapons list limited to pieces whose seeking weapon type is "Drone", headed by a drone
 * image.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece;

import javax.swing.ImageIcon;

public class DroneListPanel extends SeekingWeaponsPanel {
    public DroneListPanel(GameController gc) {
        super(gc);
    }

    protected boolean matchesListFilter(GamePiece gp) {
        // Other piece types and other seeking types are excluded; the type test is an exact,
        // case-sensitive match.
        if(!(gp instanceof FCSeekingWeaponGamePiece)) { return false; }
        if("Drone".equals(((FCSeekingWeaponGamePiece) gp).getSeekingWeaponType())) {
            return true;
        }
        return false;
    }
    
    protected ImageIcon getTopImage() {
    // Any failure while loading is printed, and null is returned instead of the error propagating.
    try {
            return Util.loadImage("data/fc/drone.gif",true);
        } catch(Throwable t) {
            t.printStackTrace();
        }
        return null;
    }


}
