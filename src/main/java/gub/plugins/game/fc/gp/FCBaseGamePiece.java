/*
 * Adds race, BPV, unit type, EW status and loaned EW status to a facing game piece. All of these
 * values live in the piece's attributes object, which is built by createAttributes.
 * createRelatedCounter turns a counter name into a new piece: it looks the name up under the
 * piece's race first, and then under "General". Its popup menu drops the size and colour items of
 * the facing menu. Two listeners let only the local owner type a new EW status or loaned EW status
 * into a dialog.
 */
package gub.plugins.game.fc.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.FCPlugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class FCBaseGamePiece extends CalcFacingGamePiece {

    public FCBaseGamePiece(String name, String lbl) {
        super(name, lbl, 0);
    }

    public FCBaseGamePiece(GamePieceAttributes attribs) {
        super(attribs);
    }

    public FCBaseGamePiece() {
        super(0);
    }

    protected GamePiecePopupMenu createPopupMenu() {
        return new FCBaseGamePieceMenu(attribs);
    }

    protected GamePieceAttributes createAttributes() {
        // Every cast of attribs to FCBaseGamePieceAttributes in this class relies on this, so an
        // override must return that class or a subclass of it.
        return new FCBaseGamePieceAttributes(this);
    }

    /**
     * Get the race, or an empty string if none is set.
     */
    public String getRace() {
        // Gives an empty string when no race attribute exists, so callers never get null from this
        // getter.
        if (attribs.getAttribute("race") == null) return "";
        return (String) attribs.getAttribute("race");
    }

    /**
     * Set the race.
     */
    public void setRace(String race) {
        attribs.setAttribute("race", race);
    }

    /**
     * Set the base piece unit type
     */
    public void setUnitType(String type) {
        ((FCBaseGamePieceAttributes) attribs).setUnitType(type);
    }

    /**
     * Get the base piece unit type
     */
    public String getUnitType() {
        return ((FCBaseGamePieceAttributes) attribs).getUnitType();
    }

    /**
     * Get the base piece's bp value
     */
    public int getBPV() {
        if (attribs.getAttribute("bpv") == null) return 0;
        // BPV is held as an Integer. An unset value reads as 0, and a value of any other type
        // would throw ClassCastException.
        return ((Integer) attribs.getAttribute("bpv")).intValue();
    }

    /**
     * Set the base piece's bp value.
     */
    public void setBPV(int bpv) {
        // Boxed as Integer to match the cast in getBPV and the Integer.valueOf in the attributes'
        // decode.
        attribs.setAttribute("bpv", new Integer(bpv));
    }

    public String getEWStatus() {
        return ((FCBaseGamePieceAttributes) attribs).getEWStatus();
    }

    public void setEWStatus(String status) {
        ((FCBaseGamePieceAttributes) attribs).setEWStatus(status);
    }
    
    public void hideEWStatus() {
        ((FCBaseGamePieceAttributes)attribs).hideEWStatus();
    }
    
    public void showEWStatus() {
        ((FCBaseGamePieceAttributes)attribs).showEWStatus();
    }

    public String getLoanedEWStatus() {
        return ((FCBaseGamePieceAttributes) attribs).getLoanedEWStatus();
    }

    public void setLoanedEWStatus(String status) {
        ((FCBaseGamePieceAttributes) attribs).setLoanedEWStatus(status);
    }

    /**
     * Tries the race as prefix first and then "General". For example, race "X" and name "Drone"
     * look up "XDrone" and then "GeneralDrone".
     */
    public GamePiece createRelatedCounter(String name) {
        FCBaseGamePieceAttributes baseAttribs = (FCBaseGamePieceAttributes) attribs;
        String prefix = baseAttribs.getRace();
        GamePiece gp = createRelatedCounter(prefix, name);
        if (gp == null) return createRelatedCounter("General", name);
        return gp;
    }
    
    public GamePiece createRelatedCounter(String prefix, String name) {
        FCBaseGamePieceAttributes baseAttribs = (FCBaseGamePieceAttributes) attribs;

        System.out.println("FCBaseGamePiece.createRelatedCounter: Game Piece Def : "+prefix+name);
        // The definition key is prefix and name joined with no separator.
        GamePlugin.GamePieceDefinition def = getGamePlugin().getGamePieceDef(prefix + name);
        if (def == null) {
          // Falls back to a library piece with the name trimmed. The cast requires the piece's
          // plugin to be an FCPlugin.
          FCPlugin.LibraryGamePiece lgp = ((FCPlugin) getGamePlugin()).findLibraryGamePiece(prefix, name.trim());
          System.out.println("FCBaseGamePiece.createRelatedCounter: def == null");
          // Returns null when neither the definition nor the library has the piece, which lets the
          // one-argument overload move on to "General".
          if (lgp == null) return null;
          return lgp.createGamePiece();
        }  else return def.createGamePiece();        
        
    }


    public class FCBaseGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu {
        JMenuItem changeEW, changeLoanedEW;

        public FCBaseGamePieceMenu(GamePieceAttributes attribs) {
            super(attribs);

            /* hide menu items that don't apply */
            remove(menuSize);
            remove(menuBGColor);
            remove(menuBorderColor);
            // Besides taking the items off the menu, the inherited menu fields are also set to
            // null.
            menuBGColor = null;
            menuBorderColor = null;
            menuSize = null;
        }

        public void show(Component invoker, int x, int y) {
            super.show(invoker, x, y);
        }
    } // end of FCBaseGamePieceMenu

    class ChangeEWStatus implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // A player who is not the local owner only sees a message, and the status is left
            // unchanged.
            if (!isLocalOwner()) {
                JOptionPane.showMessageDialog(notifyParentComponent(),
                    "Sorry but only the owner can change the EW Status of this piece");
                return;
            }
            getGameFrame();
            // The dialog starts with the current status. Because of the "" + concatenation, a null
            // status would show as the text "null".
            String value = (String) JOptionPane.showInputDialog(notifyParentComponent(),
                "Enter new ECM/ECCM status:",
                "EW Status",
                JOptionPane.WARNING_MESSAGE,
                null,
                null,
                "" + getEWStatus());

            // Cancel returns null and keeps the old status, while an empty entry is stored as an
            // empty status.
            if (value != null) {
                setEWStatus(value);
            }
        }
    } // end of ChangeEWStatus

    class ChangeLoanedEWStatus implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Same owner check as ChangeEWStatus, applied to the loaned status.
            if (!isLocalOwner()) {
                JOptionPane.showMessageDialog(notifyParentComponent(),
                    "Sorry but only the owner can change the loaned EW Status of this piece");
                return;
            }
            getGameFrame();
            String value = (String) JOptionPane.showInputDialog(notifyParentComponent(),
                "Enter new Loaned ECM/ECCM status:",
                "Loaned EW Status",
                JOptionPane.WARNING_MESSAGE,
                null,
                null,
                "" + getLoanedEWStatus());

            // Cancel leaves the loaned status as it was.
            if (value != null) {
                setLoanedEWStatus(value);
            }
        }
    } // end of ChangeLoanedEWStatus
}
