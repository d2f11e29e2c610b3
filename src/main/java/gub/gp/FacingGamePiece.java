/*
 * Gives a game piece a facing toward one of six hex sides, kept in FacingGamePieceAttributes. All
 * turning goes through turn, which wraps the facing modulo the number of facings. All stepping
 * goes through moveOne, which asks the board's map for the neighbouring hex and the piece's
 * isLegalMove before changing location. The image name is built by putting the facing letter in
 * place of '#' in the pattern. The nested popup menu maps its commands onto these methods and adds
 * editors for size and colours; its SetState listener disables the move items for players who do
 * not own the piece.
 */
package gub.gp;

import gub.board.GameBoard;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import pd.pfranz.map.BoardLocation;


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
        // Stored with the flag false, the same path setFullLocationString takes for a change it
        // does not fire.
        attribs.setAttribute(FacingGamePieceAttributes.FACING, new Integer(facing), false);
    }

    public FacingGamePiece(String pieceName, String label) {
        super(pieceName, label);
    }

    public FacingGamePiece(GamePieceAttributes attribs) {
        super(attribs);
    }

    /**
     * Called from the GamePiece constructor, so every piece built without given attributes gets
     * facing attributes.
     */
    protected GamePieceAttributes createAttributes() {
        return new FacingGamePieceAttributes(this);
    }

    public int getFacing() {
        // Works only while attribs is a FacingGamePieceAttributes; the constructor that takes
        // attributes accepts any kind, and a plain one makes this cast throw ClassCastException.
        return ((FacingGamePieceAttributes)attribs).getFacing();
    }

    public void setFacing(int facing) {
        ((FacingGamePieceAttributes)attribs).setFacing(facing);
    }

    /**
     * Places the piece at a location as the map writes it followed by a facing letter, e.g.
     * "0810A" (A is facing 0, B the next clockwise). With fire the change is a move the other
     * players hear of; without, only the attributes change.
     */
    public void setFullLocationString(pd.pfranz.map.Map map, String str, boolean fire)
            throws pd.pfranz.map.IllegalLocationException {
        String loc = str == null ? "" : str.trim();
        int facing = getFacing();
        // A trailing letter is always taken as the facing: "0810c" gives 'C' - 'A' = 2 and the
        // location "0810"; with no letter the current facing is kept.
        if (loc.length() > 0 && Character.isLetter(loc.charAt(loc.length() - 1))) {
            facing = Character.toUpperCase(loc.charAt(loc.length() - 1)) - 'A';
            loc = loc.substring(0, loc.length() - 1);
        }
        BoardLocation bl = map.convertStringToBoardLocation(loc);
        // The facing must fall in 0..5: "0810G" gives 6 and throws, as does a location the map
        // cannot convert.
        if (bl == null || facing < 0 || facing >= getNumberOfFacings()) {
            throw new pd.pfranz.map.IllegalLocationException();
        }
        if (fire) {
            setBoardLocation(bl);
            setFacing(facing);
        } else {
            attribs.setAttribute(GamePieceAttributes.BOARD_LOCATION, bl, false);
            attribs.setAttribute(FacingGamePieceAttributes.FACING, new Integer(facing), false);
        }
    }

    public int getNumberOfFacings() {
        // Six hex sides; turn, slip and the range check in setFullLocationString all work against
        // this value.
        return 6;
    }

    /** Turns the piece counter-clockwise by the number of hex sides. */
    public void turnLeft(int sides) {
        turn(-sides);
    }

    /** Turns the piece clockwise by the number of hex sides. */
    public void turnRight(int sides) {
        turn(sides);
    }

    protected void turn(int sides) {
        int nf = getNumberOfFacings();
        // Adding nf before the second modulo keeps negative sums in range: facing 0 turned by -1
        // gives (-1 % 6 + 6) % 6 = 5, and facing 5 turned by +1 gives 0.
        setFacing(((getFacing() + sides) % nf + nf) % nf);
        // The step comes after the new facing is set, so moveForward goes in the new direction; by
        // default goStraightOnTurn is false and a turn never moves the piece.
        if (goStraightOnTurn(Math.abs(sides))) {
            moveForward();
        }
    }

    /** True when a turn by that many hex sides also moves the piece one hex ahead. */
    protected boolean goStraightOnTurn(int numOfFacings) {
        return false;
    }

    /** Moves the piece one hex ahead. */
    public void moveForward() {
        moveOne(getFacing());
    }

    /** Moves the piece one hex ahead and to the left, keeping its facing. */
    public void slipLeft(int numOfFacings) {
        int nf = getNumberOfFacings();
        // Uses the same wrap as turn: facing 0 slipping left by 1 moves toward direction 5, and
        // the facing itself stays 0.
        moveOne(((getFacing() - numOfFacings) % nf + nf) % nf);
    }

    /** Moves the piece one hex ahead and to the right, keeping its facing. */
    public void slipRight(int numOfFacings) {
        // Facing 5 slipping right by 1 moves toward direction 0.
        moveOne((getFacing() + numOfFacings) % getNumberOfFacings());
    }

    protected void moveOne(int direction) {
        GameBoard board = getGameBoard();
        BoardLocation loc = getBoardLocation();
        // Without a board or a location there is nowhere to step from, so the call does nothing.
        if (board == null || loc == null) {
            return;
        }
        BoardLocation next = board.getMap().moveOne(loc, direction);
        // A null or unchanged neighbour leaves the piece where it is, as does a move that
        // isLegalMove refuses.
        if (next != null && !next.equals(loc) && isLegalMove(loc, next)) {
            setBoardLocation(next);
        }
    }

    public int getSavedFacing() {
        return ((FacingGamePieceAttributes)attribs).getSavedFacing();
    }

    public String getCurrentFacingString() {
        return FacingGamePieceAttributes.getFacingString(getFacing());
    }

    public boolean isSittingStill() {
        return ((FacingGamePieceAttributes)attribs).isSittingStill();
    }

    /** The path of the image for the current facing: the pattern's '#' as the facing letter. */
    public String getImageFilename() {
        String pattern = getImagePatternName();
        if (pattern == null) {
            return null;
        }
        // Facing 2 turns a pattern "tank#.gif" into "tankc.gif", so each facing needs its own
        // lower-case image file; a missing pattern gives null.
        return getImageFilename(pattern.replace('#', (char)('a' + getFacing())));
    }

    protected GamePiecePopupMenu createPopupMenu() {
        // Gives facing pieces the menu with the move items; GamePiece.getPopupMenu creates it once
        // and rebinds it to the piece on each request.
        return new FacingGamePieceMenu();
    }

    /**
     * The standard piece menu with the moves (Turn Left and Right, Move Forward, Slip Left and
     * Right, Take Back Move) and the counter's looks (size, background and border colour).
     */
    public static class FacingGamePieceMenu extends StandardGamePiecePopupMenu {
        /**
         * The action commands double as the keys SetState matches on: by the prefixes ACTION_TURN_
         * and ACTION_SLIP_, and by exact value for the others. Renaming one changes which items
         * get enabled.
         */
        static final String ACTION_TURN_LEFT = "ACTION_TURN_LEFT";
        static final String ACTION_TURN_RIGHT = "ACTION_TURN_RIGHT";
        static final String ACTION_MOVE_FORWARD = "ACTION_MOVE_FORWARD";
        static final String ACTION_SLIP_LEFT = "ACTION_SLIP_LEFT";
        static final String ACTION_SLIP_RIGHT = "ACTION_SLIP_RIGHT";
        static final String ACTION_UNDO_MOVE = "ACTION_UNDO_MOVE";
        static final String ACTION_SIZE = "ACTION_SIZE";
        static final String ACTION_BG_COLOR = "ACTION_BG_COLOR";
        static final String ACTION_BORDER_COLOR = "ACTION_BORDER_COLOR";
        protected JMenuItem menuSize, menuBGColor, menuBorderColor;
        /** the submenu of the items about the piece's own state, shown when it has any */
        protected JMenu infoMenu = new JMenu("Status");

        public FacingGamePieceMenu() {
            super();
            // The status submenu is appended after the standard items. The move items are then
            // inserted above everything, and the look items follow the status submenu.
            add(infoMenu);
            addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    // Checked each time the menu opens, so items added to the status submenu later
                    // still make it show, and an empty submenu stays hidden.
                    infoMenu.setVisible(infoMenu.getMenuComponentCount() > 0);
                }
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }
                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
            // Counts insert positions from the top, so the move items keep the listed order ahead
            // of the standard items.
            int i = 0;
            insert(createItem("Turn Left", 'L', ACTION_TURN_LEFT), i++);
            insert(createItem("Turn Right", 'R', ACTION_TURN_RIGHT), i++);
            insert(createItem("Move Forward", 'O', ACTION_MOVE_FORWARD), i++);
            insert(createItem("Slip Left", 'E', ACTION_SLIP_LEFT), i++);
            insert(createItem("Slip Right", 'G', ACTION_SLIP_RIGHT), i++);
            insert(createItem("Take Back Move", 'T', ACTION_UNDO_MOVE), i++);
            insert(new JPopupMenu.Separator(), i++);
            menuSize = createItem("Size...", 'S', ACTION_SIZE);
            menuBGColor = createItem("Background Color...", 'B', ACTION_BG_COLOR);
            menuBorderColor = createItem("Border Color...", 'D', ACTION_BORDER_COLOR);
            add(menuSize);
            add(menuBGColor);
            add(menuBorderColor);
        }

        public FacingGamePieceMenu(GamePieceAttributes attribs) {
            this();
            // The attributes must already be linked to a piece, because getGamePiece supplies the
            // piece the actions work on.
            setGamePiece(attribs.getGamePiece());
        }

        /** The items of the status submenu. */
        public JMenuItem[] getInfoMenuItems() {
            JMenuItem[] items = new JMenuItem[infoMenu.getItemCount()];
            for (int i = 0; i < items.length; i++) {
                // JMenu.getItem returns null for a component that is not an item, such as a
                // separator, so the array can hold nulls.
                items[i] = infoMenu.getItem(i);
            }
            return items;
        }

        /** A listener that sets the items of a menu holding this menu's items. */
        public MenuListener createMenuListener(JMenu menu) {
            // The listener keeps the piece bound at this moment; a later setGamePiece does not
            // reach it.
            return new SetState(menu, getGamePiece());
        }

        public void actionPerformed(ActionEvent e) {
            // The menu must be bound to a FacingGamePiece; any other piece makes this cast throw.
            FacingGamePiece fgp = (FacingGamePiece)getGamePiece();
            String action = e.getActionCommand();
            if (ACTION_TURN_LEFT.equals(action)) {
                fgp.turnLeft(1);
            } else if (ACTION_TURN_RIGHT.equals(action)) {
                fgp.turnRight(1);
            } else if (ACTION_MOVE_FORWARD.equals(action)) {
                fgp.moveForward();
            } else if (ACTION_SLIP_LEFT.equals(action)) {
                fgp.slipLeft(1);
            } else if (ACTION_SLIP_RIGHT.equals(action)) {
                fgp.slipRight(1);
            } else if (ACTION_UNDO_MOVE.equals(action)) {
                // undoMove returns false when no move is saved, and the user is told so instead of
                // nothing happening.
                if (!fgp.undoMove()) {
                    JOptionPane.showMessageDialog(getInvoker(), "There is no move to take back.");
                }
            } else if (ACTION_SIZE.equals(action)) {
                // The prompt starts from the current size, or 100 when none is set.
                String value = JOptionPane.showInputDialog(getInvoker(), "Size of the counter in percent:",
                    "" + fgp.getAttributeObject().getIntAttribute(GamePieceAttributes.COUNTER_SIZE, 100));
                // A null value means the dialog was cancelled, and the size is left alone.
                if (value != null) {
                    try {
                        fgp.getAttributeObject().setIntAttribute(GamePieceAttributes.COUNTER_SIZE,
                            Math.max(10, Integer.parseInt(value.trim())));
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(getInvoker(), "Not a number: " + value);
                    }
                }
            } else if (ACTION_BG_COLOR.equals(action) || ACTION_BORDER_COLOR.equals(action)) {
                String name = ACTION_BG_COLOR.equals(action) ? GamePieceAttributes.BG_COLOR
                    : GamePieceAttributes.BORDER_COLOR;
                Object old = fgp.getAttributeObject().getAttribute(name);
                // The chooser starts at the stored colour, or at white when none is stored or the
                // stored value is not a Color.
                Color clr = JColorChooser.showDialog(getInvoker(), "Color", old instanceof Color ? (Color)old : Color.white);
                // Cancelling the chooser returns null and keeps the old colour.
                if (clr != null) {
                    fgp.getAttributeObject().setAttribute(name, clr);
                }
            } else {
                // Every other command falls through to the standard menu.
                super.actionPerformed(e);
            }
        }

        /**
         * Enables the items that change the piece only for its owner when the menu opens.
         */
        public static class SetState implements MenuListener {
            protected JMenu menu;
            protected GamePiece gp;

            public SetState(JMenu menu, GamePiece gp) {
                this.menu = menu;
                this.gp = gp;
            }

            public void menuSelected(MenuEvent e) {
                // With no piece every move item is enabled; otherwise only the local owner may use
                // them.
                boolean isOwner = gp == null || gp.isLocalOwner();
                Component[] items = menu.getMenuComponents();
                for (int i = 0; i < items.length; i++) {
                    if (items[i] instanceof JMenuItem) {
                        String action = ((JMenuItem)items[i]).getActionCommand();
                        // Only Turn, Slip, Move Forward and Take Back Move are toggled; Size and
                        // the colour items stay enabled for everyone.
                        if (action != null && (action.startsWith("ACTION_TURN_") || action.startsWith("ACTION_SLIP_")
                                || ACTION_MOVE_FORWARD.equals(action) || ACTION_UNDO_MOVE.equals(action))) {
                            items[i].setEnabled(isOwner);
                        }
                    }
                }
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        }
    }
}
