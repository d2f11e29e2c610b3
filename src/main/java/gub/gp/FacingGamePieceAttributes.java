/*
 * Stores a piece's facing and movement flags as named attributes. It also extends the
 * saved-position mechanism so that a move records and restores the facing along with the location.
 * positionSaved keeps SAVED_FACING current, getBoardLocationInfo packs the location and the saved
 * facing together, and restoreBoardLocationInfo puts both back.
 */
package gub.gp;

import java.awt.Color;

import pd.pfranz.map.BoardLocation;

/**
 * Attributes of a piece that faces one of the six hex sides: facing 0 ("A") is up, the others
 * follow clockwise.
 */
public class FacingGamePieceAttributes extends GamePieceAttributes {
    static final long serialVersionUID = 2790318417950167622L;
    public static final String FACING = "facing";
    /** the facing at the end of the last move */
    public static final String SAVED_FACING = "saved_facing";
    public static final String SITTING_STILL = "sitting_still";
    public static final String MOVING_IN_REVERSE = "moving_in_reverse";
    /** the location and facing in one, as "1504A" */
    public static final String FULL_LOCATION = "full_location";

    public FacingGamePieceAttributes() { super(); }

    public FacingGamePieceAttributes(GamePiece gp) {
        super(gp);
    }

    public int getFacing() {
        // An unset facing reads as 0, which is facing "A".
        return getIntAttribute(FACING, 0);
    }

    public void setFacing(int facing) {
        setAttribute(FACING, new Integer(facing));
    }

    /** The facing at the end of the last move: a move made at another facing is a turn. */
    public int getSavedFacing() {
        // With nothing saved it falls back to the current facing, so a piece that was never saved
        // counts as not turned.
        return getIntAttribute(SAVED_FACING, getFacing());
    }

    protected void positionSaved() {
        // The null test is needed because, with nothing saved, getSavedFacing already equals
        // getFacing, so the first test alone would never store a value; an unchanged facing is not
        // written again.
        if (getFacing() != getSavedFacing() || getAttribute(SAVED_FACING) == null) {
            setAttribute(SAVED_FACING, new Integer(getFacing()));
        }
    }

    public GamePieceAttributes.SavePositionInfo getBoardLocationInfo() {
        return new FacingSavePositionInfo(getBoardLocation(), getSavedFacing());
    }

    /** The facing goes back first, then the location. */
    protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo info) {
        if (info instanceof FacingSavePositionInfo) {
            // Only a facing info restores the facing; a plain SavePositionInfo leaves it as it is.
            undoAttribute(FACING, new Integer(((FacingSavePositionInfo)info).getFacing()));
        }
        super.restoreBoardLocationInfo(info);
    }

    /** Degrees clockwise from up of a facing. */
    public double getAngleBasedOnFacing(int facing) {
        // Facing 2 gives 120 degrees and facing 5 gives 300.
        return 60.0 * facing;
    }

    public boolean isSittingStill() {
        return getBooleanAttribute(SITTING_STILL, false);
    }

    public void setSittingStill(boolean still) {
        setAttribute(SITTING_STILL, Boolean.valueOf(still));
    }

    public void setMovingInReverse(boolean reverse) {
        setAttribute(MOVING_IN_REVERSE, Boolean.valueOf(reverse));
    }

    /** The letter of a facing: 0 is "A". */
    public static String getFacingString(int facing) {
        // Facing 3 gives "D".
        return String.valueOf((char)('A' + facing));
    }

    public String getFormattedAttribute(String name) {
        // An unset facing is left to the superclass formatting.
        if (FACING.equals(name) && getAttribute(FACING) != null) {
            return getFacingString(getFacing());
        }
        if (FULL_LOCATION.equals(name) && getBoardLocation() != null) {
            // The location as this class formats BOARD_LOCATION, followed by the facing letter;
            // with no location, the superclass handles the name.
            return getFormattedAttribute(BOARD_LOCATION) + getFormattedAttribute(FACING);
        }
        return super.getFormattedAttribute(name);
    }

    /** Colour filled behind the turned image, or null for none. */
    public Color getRotateBackground() {
        return null;
    }

    /**
     * Where a piece was, and which way it faced, before a move.
     */
    public static class FacingSavePositionInfo extends GamePieceAttributes.SavePositionInfo {
        static final long serialVersionUID = 1L;
        protected int facing;

        public FacingSavePositionInfo(BoardLocation loc, int facing) {
            super(loc);
            this.facing = facing;
        }

        public int getFacing() {
            return facing;
        }
    }
}
