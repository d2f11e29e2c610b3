package gub.gp;

import java.awt.Color;

/**
 * Attributes of a piece that faces one of the six hex sides: facing 0 ("A") is up, the others
 * follow clockwise.
 */
public class FacingGamePieceAttributes extends GamePieceAttributes {
    static final long serialVersionUID = 2790318417950167622L;
    public static final String FACING = "facing";

    public FacingGamePieceAttributes() { super(); }

    public FacingGamePieceAttributes(GamePiece gp) {
        super(gp);
    }

    public int getFacing() {
        return getIntAttribute(FACING, 0);
    }

    public void setFacing(int facing) {
        setAttribute(FACING, new Integer(facing));
    }

    /** The letter of a facing: 0 is "A". */
    public static String getFacingString(int facing) {
        return String.valueOf((char)('A' + facing));
    }

    public String getFormattedAttribute(String name) {
        if (FACING.equals(name) && getAttribute(FACING) != null) {
            return getFacingString(getFacing());
        }
        return super.getFormattedAttribute(name);
    }

    /** Colour filled behind the turned image, or null for none. */
    public Color getRotateBackground() {
        return null;
    }
}
