package gub.gp;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.event.PieceEvent;
import gub.plugins.game.GamePlugin;

import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;

/**
 * The state of a game piece: named attributes. This is what is saved and what is sent to the
 * other players; a change made through setAttribute is told to the piece's controller as a
 * PIECE_CHANGE event.
 */
public class GamePieceAttributes implements AttributeContainer, Serializable {
    static final long serialVersionUID = -3345102745129935651L;
    public static final String ID = "id";
    public static final String LABEL = "Label";
    public static final String OWNER = "owner";
    public static final String BOARD_LOCATION = "boardLocation";
    public static final String PIECE_NAME = "pieceName";
    public static final String IMAGE_PATTERN = "imagePattern";
    public static final String PLUGIN_ID = "pluginId";
    public static final String BOARD_PILE = "boardPile";
    public static final String NOTE = "note";
    public static final String FROZEN = "frozen";
    public static final String SHOWN = "shown";
    /** id of the stack piece holding this piece, "" when in none */
    public static final String STACK_PIECE = "stackPiece";
    /** Vector of the ids of the pieces a stack piece holds */
    public static final String STACK_PIECE_IDS = "stackPieceIds";

    protected Hashtable attributes = new Hashtable();
    transient GamePiece gp;

    public GamePieceAttributes() {
        this(null);
    }

    public GamePieceAttributes(GamePiece gp) {
        this.gp = gp;
        initAttributes();
    }

    /** Sets the starting attributes; subclasses add theirs. */
    protected void initAttributes() {
    }

    /**
     * Reads the starting attributes of a pieces file line: '|' separated "name=value" fields
     * (subclasses first take their own fields off the end); whole numbers become Integers and
     * true/false Booleans. False when there is no '|'.
     */
    public boolean decode(String encoded, String pluginId) {
        if (encoded.indexOf("|") < 0) {
            return false;
        }
        String[] fields = encoded.split("\\|");
        for (int i = 0; i < fields.length; i++) {
            int eq = fields[i].indexOf('=');
            if (eq > 0) {
                String value = fields[i].substring(eq + 1).trim();
                Object obj = value;
                if (value.matches("-?[0-9]+")) {
                    obj = Integer.valueOf(value);
                } else if (value.equals("true") || value.equals("false")) {
                    obj = Boolean.valueOf(value);
                }
                setAttribute(fields[i].substring(0, eq).trim(), obj, false);
            }
        }
        if (pluginId != null) {
            setAttribute(PLUGIN_ID, pluginId, false);
        }
        return true;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        setAttribute(name, value, true);
    }

    /**
     * Stores the value (null removes the attribute); when fire is true and the piece belongs to a
     * game, the change goes to the controller as a PIECE_CHANGE event.
     */
    public void setAttribute(String name, Object value, boolean fire) {
        Object old = attributes.get(name);
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
        if (fire) {
            firePieceChangeEvent(name, old, value);
        }
    }

    protected void firePieceChangeEvent(String name, Object oldValue, Object newValue) {
        GameController gc = getGameController();
        if (gc != null && getID() != null) {
            gc.processEvent(new PieceEvent(getID(), PieceEvent.PIECE_CHANGE, name, oldValue, newValue, true));
        }
    }

    /** Applies a change received from another player, without sending it on. */
    public void changePiece(PieceEvent pe) {
        if (pe.getAttribute() != null) {
            setAttribute(pe.getAttribute(), pe.getNewValue(), false);
        }
    }

    /** The live attribute table. */
    public Map getAttributes() {
        return attributes;
    }

    public String getFormattedAttribute(String name) {
        Object value = getAttribute(name);
        if (value == null) {
            return "";
        }
        if (value instanceof BoardLocation) {
            GameBoard board = getGameBoard();
            return board == null ? value.toString() : board.formatBoardLocation((BoardLocation)value);
        }
        return value.toString();
    }

    /**
     * Converts text to the type the attribute holds (Integer, Double, Boolean or BoardLocation);
     * anything else stays text. Throws NumberFormatException for a bad number.
     */
    public Object parseField(String name, String text) {
        Object current = getAttribute(name);
        if (current instanceof Integer) {
            return Integer.valueOf(text.trim());
        } else if (current instanceof Double) {
            return Double.valueOf(text.trim());
        } else if (current instanceof Boolean) {
            return Boolean.valueOf(text.trim());
        } else if (current instanceof BoardLocation || BOARD_LOCATION.equals(name)) {
            GameBoard board = getGameBoard();
            return board == null ? null : board.getMap().convertStringToBoardLocation(text);
        }
        return text;
    }

    public void setField(String name, String text) {
        setAttribute(name, parseField(name, text));
    }

    public boolean getBooleanAttribute(String name, boolean defaultValue) {
        Object value = getAttribute(name);
        if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        }
        return value == null ? defaultValue : Boolean.valueOf(value.toString()).booleanValue();
    }

    public int getIntAttribute(String name, int defaultValue) {
        Object value = getAttribute(name);
        if (value instanceof Number) {
            return ((Number)value).intValue();
        }
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = getAttribute(name);
        return value == null ? defaultValue : value.toString();
    }

    /** The value to sort by: the value itself when comparable, else its text. */
    public Comparable getSortAttribute(String name) {
        Object value = getAttribute(name);
        if (value == null || value instanceof Comparable) {
            return (Comparable)value;
        }
        return getFormattedAttribute(name);
    }

    public String getID() { return getStringAttribute(ID, null); }
    public void setID(String id) { setAttribute(ID, id, false); }
    public String getLabel() { return getStringAttribute(LABEL, ""); }
    public String getPieceName() { return getStringAttribute(PIECE_NAME, ""); }
    public String getOwner() { return getStringAttribute(OWNER, null); }
    public BoardLocation getBoardLocation() { return (BoardLocation)getAttribute(BOARD_LOCATION); }
    public int getBoardPile() { return getIntAttribute(BOARD_PILE, 0); }
    public boolean isShown() { return getBooleanAttribute(SHOWN, true); }

    /** True when the piece belongs to the user of this client. */
    public boolean isLocal() {
        String owner = getOwner();
        return owner == null || GUB.getGUB() == null || owner.equals(GUB.getGUB().getUserName());
    }

    /** True for a stack piece, one holding other pieces. */
    public boolean isStackPiece() {
        Vector ids = (Vector)getAttribute(STACK_PIECE_IDS);
        return ids != null && ids.size() > 0;
    }

    /** True when the piece is held by a stack piece. */
    public boolean inStack() {
        return getStringAttribute(STACK_PIECE, "").length() > 0;
    }

    /** The attributes shown in the piece's info dialog: all it has, sorted by name. */
    public Vector getInfoColumns() {
        Vector names = new Vector(attributes.keySet());
        Collections.sort(names);
        return names;
    }

    public String[] getInfoColumnsArray() {
        Vector names = getInfoColumns();
        return (String[])names.toArray(new String[names.size()]);
    }

    /** The attributes preselected for revealing. */
    public Vector getRevealColumns() {
        Vector names = new Vector();
        names.addElement(LABEL);
        names.addElement(PIECE_NAME);
        return names;
    }

    public GamePiece getGamePiece() { return gp; }

    public GameController getGameController() {
        return gp == null ? null : gp.getGameController();
    }

    public GameBoard getGameBoard() {
        GameController gc = getGameController();
        return gc == null ? null : gc.getGameBoard();
    }

    public GamePlugin getGamePlugin() {
        GameController gc = getGameController();
        return gc == null ? null : gc.getGamePlugin();
    }

    public String toString() {
        return getLabel();
    }
}
