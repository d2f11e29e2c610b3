/*
 * Seeking weapon piece for the Cadet rules: it supplies the Cadet settings dialog and a popup menu
 * whose only added item applies damage. The item is enabled only for the local owner, both when
 * the popup is shown and, through SetState, when the menu is used as a JMenu. ApplyDamage adds
 * each entered amount to the piece's running damage total and removes the piece once that total
 * reaches four.
 */
package gub.plugins.game.sfb_cadet.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import pd.pfranz.ui.UIUtil;

public class SFBCadetSeekingWeaponGamePiece extends SFBSeekingWeaponGamePiece
{

    public SFBCadetSeekingWeaponGamePiece(String name, String lbl)
    {
        super(name, lbl);
    }

    public SFBCadetSeekingWeaponGamePiece(GamePieceAttributes attribs)
    {
        super(attribs);
    }

    public SFBCadetSeekingWeaponGamePiece()
    {
    }

    protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc)
    {
        return new SFBCadetSeekingWeaponPromptDlg(frame, "Seeking Weapon Settings", gc, this);
    }
    
    protected GamePiecePopupMenu createPopupMenu()
    {
        return new SFBCadetSeekingWeaponPieceMenu(attribs);
    }
    
    public class SFBCadetSeekingWeaponPieceMenu extends GamePiecePopupMenu
    {        
        /**
         * Kept so that show can toggle the item each time the popup opens.
         */
        JMenuItem applyDamage;

        public SFBCadetSeekingWeaponPieceMenu(GamePieceAttributes attribs)
        {
            super();
            JMenuItem menuItem = new JMenuItem("Apply Damage...");
            menuItem.addActionListener(new ApplyDamage());
            // SetState finds its copy of the item by this action command, so the two strings must
            // match.
            menuItem.setActionCommand("APPLY_DAMAGE");
            applyDamage = menuItem;
            add(menuItem);
        }

        /**
         * Returns a listener bound to the given JMenu, which looks up that menu's own APPLY_DAMAGE
         * item.
         */
        public MenuListener createMenuListener(JMenu menu)
        {
            return new SetState(menu, getGamePiece());
        }
        
        public void show(Component invoker, int x, int y)
        {
            super.show(invoker, x, y);
            // Ownership is rechecked on every show, so the item's state follows the current owner
            // rather than the owner at construction time.
            boolean isOwner = getGamePiece().isLocalOwner();
            applyDamage.setEnabled(isOwner);
        }

        public class SetState implements MenuListener
        {
            GamePiece gpSelected;
            /**
             * This field refers to the item inside the JMenu passed in, not to the popup's own
             * applyDamage field.
             */
            JMenuItem applyDamage;

            public SetState(JMenu menu, GamePiece gp)
            {
                gpSelected = gp;
                applyDamage = (JMenuItem) UIUtil.findActionItem(menu.getMenuComponents(), "APPLY_DAMAGE");
            }

            public void menuSelected(MenuEvent e)
            {
                // With no piece given, the item's enabled state is left as it was; otherwise the
                // owner test reads the enclosing menu's piece.
                if(gpSelected == null)
                    return;
                boolean isOwner = SFBCadetSeekingWeaponPieceMenu.this.getGamePiece().isLocalOwner();
                applyDamage.setEnabled(isOwner);
            }

            public void menuDeselected(MenuEvent menuevent)
            {
            }

            public void menuCanceled(MenuEvent menuevent)
            {
            }
        }

        class ApplyDamage
            implements ActionListener
        {
            public ApplyDamage()
            {
            }
            
            public void actionPerformed(ActionEvent e)
            {       
                // Rechecked here because the action can fire even if the item's enabled state is
                // stale.
                if(!SFBCadetSeekingWeaponGamePiece.this.isLocalOwner())
                {
                    JOptionPane.showMessageDialog(SFBCadetSeekingWeaponGamePiece.this.notifyParentComponent(), "Sorry only the owner can change the damage to this piece");
                    return;
                }
                // Message type -1 is JOptionPane.PLAIN_MESSAGE, and the field starts at "0";
                // cancelling the dialog returns null.
                String str = (String) JOptionPane.showInputDialog(SFBCadetSeekingWeaponGamePiece.this.notifyParentComponent(), "Enter damage taken: ", "Damage Taken", -1, null, null, "0");
                if(str == null)
                    return;
                int damage;
                try
                {
                    // Any entry that does not parse, such as "abc", ends the action silently
                    // without changing the damage.
                    damage = Integer.valueOf(str).intValue();
                } 
                catch(Throwable t)
                {
                    return;
                }
                int currentDamage = SFBCadetSeekingWeaponGamePiece.this.getDamageTaken();
                // Negative entries are accepted and lower the total. For example, a stored 2 plus
                // an entered 3 gives 5, which passes the removal test below.
                currentDamage += damage;
                SFBCadetSeekingWeaponGamePiece.this.setDamageTaken(currentDamage);
                
                // After four points of damage the piece is removed from the board.
                if(currentDamage >= 4)
                {
                    SFBCadetSeekingWeaponGamePiece.this.removePiece(false);
                }
            }
        }
    }
}
