package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.awt.Color;
import java.util.Vector;

public class FCBaseGamePieceAttributes extends CalcFacingGamePieceAttributes {
    final static long serialVersionUID = 4737124289659158200L;

    public FCBaseGamePieceAttributes(GamePiece gp) {
        super(gp);
    }

    /**
     * Every FC attribute starts as an empty string, and bpv starts at 0, so the getters return
     * non-null values until something else is stored.
     */
    protected void initAttributes() {
        super.initAttributes();

        setAttribute("ew_status", "");
        setAttribute("loaned_ew", "");
        setAttribute("race", "");
        setAttribute("unit_type", "");
        setAttribute("bpv", new Integer(0));
    }

    /**
     * Adds the race and unit type to the inherited info columns.
     */
    public Vector getInfoColumns()
    {
        // Race and unit type are appended after the inherited columns.
        Vector vec = super.getInfoColumns();
        vec.addElement("race");
        vec.addElement("unit_type");

        return vec;
    }

    /**
     * Returns the label of the piece with the given id, or the id itself
     * if there is no controller or no such piece.
     */
    public String getUnitLabel(String id)
    {
        // With no controller, or an unknown id, the id itself is returned. A known piece with a
        // null label gives "".
        GameController gc = getGameController();
        if (gc == null) return id;
        GamePiece gp = gc.getGamePiece(id);
        if (gp != null) {
            if (gp.getLabel() != null) return gp.getLabel();
            return "";
        }
        return id;
    }

    /**
     * Get the background color for a rotation.
     */
    public java.awt.Color getRotateBackground()
        { return new Color(252, 252, 252); }

    /**
     * Set the base piece unit type
     */
    public void setUnitType(String type)
    {
        setAttribute("unit_type", type);
    }

    /**
     * Get the base piece unit type
     */
    public String getUnitType()
    {
        return (String) getAttribute("unit_type");
    }

    public String getRace()
    {
        return (String) getAttribute("race");
    }


    public String getEWStatus()
    {
        return (String) getAttribute("ew_status");
    }


    public void setEWStatus(String status)
    {
        setAttribute("ew_status", status);
    }
    
    public void hideEWStatus()
    {
      addHiddenAttribute("ew_status");
    }
    
    public void showEWStatus()
    {
      removeHiddenAttribute("ew_status");
    }

    public String getLoanedEWStatus()
    {
        return (String) getAttribute("loaned_ew");
    }

    public void setLoanedEWStatus(String status)
    {
        setAttribute("loaned_ew", status);
    }

    /**
     * Decode the trailing race and bpv fields, passing the rest on to the superclass.
     */
    public boolean decode(String encoded, String pluginId)
    {
        // The encoding is expected to end in "...|race|bpv", so at least two '|' separators are
        // needed. For example, "A|B|Fed|120" gives bpv 120, race "Fed", and "A|B" is passed to the
        // superclass. A non-numeric bpv makes Integer.valueOf throw NumberFormatException.
        if (encoded.indexOf("|") < 0) return false;
        String bpv = encoded.substring(encoded.lastIndexOf("|") + 1);
        encoded = encoded.substring(0, encoded.lastIndexOf("|"));

        String race = encoded.substring(encoded.lastIndexOf("|") + 1);
        boolean ret = super.decode(encoded.substring(0, encoded.lastIndexOf("|")), pluginId);

        // Race and bpv are set after super.decode, so they override anything the superclass set.
        // They are stored even when super.decode returns false.
        setAttribute("race", race);
        setAttribute("bpv", Integer.valueOf(bpv));

        return ret;

    }

}
