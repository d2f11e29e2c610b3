/*
 * Cadet version of the seeking weapon settings dialog. After the base setup runs, it removes the
 * special orders control from its container and sizes the window with pack.
 */
package gub.plugins.game.sfb_cadet.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponPromptDlg;

import java.awt.Frame;

public class SFBCadetSeekingWeaponPromptDlg extends SFBSeekingWeaponPromptDlg
{
    public SFBCadetSeekingWeaponPromptDlg(Frame frame, String title, GameController game, GamePiece gp)
    {
        super(frame, title, game, gp);
    }
    
    /**
     * Overrides postInit to remove the Special Orders control.
     */
    protected void postInit()
    {
        super.postInit();
        // Runs after super.postInit, so the control already exists and has a parent.
        special_orders.getParent().remove( special_orders);
    }
    
    public void initSize()
    {
        pack();
    }
}
