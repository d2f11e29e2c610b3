/*
 * Tournament version of the seeking-weapon prompt dialog: it builds the parent dialog, removes the
 * special orders control once the parent's postInit has run, and sizes the window with pack.
 */
package gub.plugins.game.sfb_tourn.gp;

import gub.GameController;
import gub.gp.GamePiece;

import java.awt.Frame;

public class SFBSeekingWeaponPromptDlg extends gub.plugins.game.sfb.gp.SFBSeekingWeaponPromptDlg
{
    public SFBSeekingWeaponPromptDlg(Frame parent, String title, GameController controller, GamePiece gp)
    {
        super(parent, title, controller, gp);
    }

    @Override
    protected void postInit()
    {
        // The parent setup runs first, so special_orders is built and attached to a container
        // before it is detached below.
        super.postInit();

        // Special orders are not offered in tournament games.  Remove the UI.
        special_orders.getParent().remove(special_orders);
    }

    public void initSize()
    {
        pack();
    }
}
