package gub.gp;

import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;


/**
 * A piece facing one of the hex sides; its image pattern's '#' stands for the facing letter, and
 * its menu turns it.
 */
public class FacingGamePiece extends GamePiece {

    public FacingGamePiece() {
        super();
    }

    public FacingGamePiece(int facing) {
        super();
        attribs.setAttribute(FacingGamePieceAttributes.FACING, new Integer(facing), false);
    }

    public FacingGamePiece(String pieceName, String label) {
        super(pieceName, label);
    }

    public FacingGamePiece(GamePieceAttributes attribs) {
        super(attribs);
    }

    protected GamePieceAttributes createAttributes() {
        return new FacingGamePieceAttributes(this);
    }

    public int getFacing() {
        return ((FacingGamePieceAttributes)attribs).getFacing();
    }

    public void setFacing(int facing) {
        ((FacingGamePieceAttributes)attribs).setFacing(facing);
    }

    public int getNumberOfFacings() {
        return 6;
    }

    /** Turns the piece counter-clockwise by the number of hex sides. */
    public void turnLeft(int sides) {
        turnRight(-sides);
    }

    /** Turns the piece clockwise by the number of hex sides. */
    public void turnRight(int sides) {
        int nf = getNumberOfFacings();
        setFacing(((getFacing() + sides) % nf + nf) % nf);
    }

    /** The path of the image for the current facing: the pattern's '#' as the facing letter. */
    public String getImageFilename() {
        String pattern = getImagePatternName();
        if (pattern == null) {
            return null;
        }
        return getImageFilename(pattern.replace('#', (char)('a' + getFacing())));
    }

    protected GamePiecePopupMenu createPopupMenu() {
        return new FacingGamePieceMenu();
    }

    /**
     * The standard piece menu with Turn Left and Turn Right.
     */
    public static class FacingGamePieceMenu extends StandardGamePiecePopupMenu {
        static final String ACTION_TURN_LEFT = "ACTION_TURN_LEFT";
        static final String ACTION_TURN_RIGHT = "ACTION_TURN_RIGHT";

        public FacingGamePieceMenu() {
            super();
            insert(createItem("Turn Left", 'L', ACTION_TURN_LEFT), 0);
            insert(createItem("Turn Right", 'R', ACTION_TURN_RIGHT), 1);
            insert(new JPopupMenu.Separator(), 2);
        }

        public void actionPerformed(ActionEvent e) {
            FacingGamePiece fgp = (FacingGamePiece)getGamePiece();
            if (ACTION_TURN_LEFT.equals(e.getActionCommand())) {
                fgp.turnLeft(1);
            } else if (ACTION_TURN_RIGHT.equals(e.getActionCommand())) {
                fgp.turnRight(1);
            } else {
                super.actionPerformed(e);
            }
        }
    }
}
