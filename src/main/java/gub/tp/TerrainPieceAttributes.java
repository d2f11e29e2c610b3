/*
 * Keeps a terrain piece's state as a Hashtable of named values that is serialized for saving and
 * sending, with the owning piece held only in a transient field. Setting a value to null removes
 * its key, so a getter on a missing key returns null. A location is either a single BOARD_LOCATION
 * or a BOARD_LOCATION_GROUP vector, and isAt and getChatLineLocation check both. A piece counts as
 * a stack piece only when a STACK_PIECE_IDS vector is present.
 */
package gub.tp;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;

/**
 * The named attributes of a terrain piece, as saved and sent to the other players.
 */
public class TerrainPieceAttributes implements Serializable {
    static final long serialVersionUID = -6624407355284918710L;
    public static final String ID = "id";
    public static final String TYPE = "type";
    /** the hex of a one-hex piece */
    public static final String BOARD_LOCATION = "boardLocation";
    /** Vector of the hexes of a piece covering several */
    public static final String BOARD_LOCATION_GROUP = "boardLocationGroup";
    /** Vector of the ids of the game pieces stacked on the terrain */
    public static final String STACK_PIECE_IDS = "stackPieceIds";

    /**
     * Hashtable rejects null values, which is why setAttribute turns null into a removal.
     */
    protected Hashtable attributes = new Hashtable();
    /**
     * Transient, so a deserialized table has a null tp until a TerrainPiece is built around it.
     */
    transient TerrainPiece tp;

    public TerrainPieceAttributes(TerrainPiece tp) {
        this.tp = tp;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Stores the value (null removes it). Terrain has no listeners in the core, so fire only
     * matters to subclasses that tell someone of the change.
     */
    public void setAttribute(String name, Object value, boolean fire) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public String getId() {
        Object id = attributes.get(ID);
        return id == null ? null : id.toString();
    }

    public BoardLocation getBoardLocation() {
        return (BoardLocation) attributes.get(BOARD_LOCATION);
    }

    public void setBoardLocation(BoardLocation loc) {
        setAttribute(BOARD_LOCATION, loc, true);
    }

    /** True when the piece covers the hex. */
    public boolean isAt(BoardLocation loc) {
        if (loc == null) {
            return false;
        }
        Object group = attributes.get(BOARD_LOCATION_GROUP);
        // A hex matches either as the single location or as a member of the group vector;
        // BoardLocation.equals decides both.
        return loc.equals(getBoardLocation()) || (group instanceof Vector && ((Vector) group).contains(loc));
    }

    /** True for terrain game pieces can be stacked on. */
    public boolean isStackPiece() {
        return attributes.get(STACK_PIECE_IDS) instanceof Vector;
    }

    public void addPieceToStack(String id) {
        // When the piece already stacks, the stored vector itself is changed. Otherwise a new
        // vector is made, and storing it turns the piece into a stack piece. Duplicate ids are
        // ignored.
        Vector ids = isStackPiece() ? (Vector) attributes.get(STACK_PIECE_IDS) : new Vector();
        if (!ids.contains(id)) {
            ids.addElement(id);
        }
        setAttribute(STACK_PIECE_IDS, ids, true);
    }

    /** The piece as named in chat lines: its type. */
    public String getChatLineID() {
        Object type = attributes.get(TYPE);
        return type == null ? "terrain" : type.toString();
    }

    /** The hexes of the piece as named in chat lines. */
    public String getChatLineLocation() {
        Object group = attributes.get(BOARD_LOCATION_GROUP);
        if (group instanceof Vector && !((Vector) group).isEmpty()) {
            StringBuffer buf = new StringBuffer();
            // Hexes are joined with "," and no space, each by its toString. Without a group, the
            // single location's toString is used, or "" when there is none.
            for (int i = 0; i < ((Vector) group).size(); i++) {
                buf.append(i > 0 ? "," : "").append(((Vector) group).elementAt(i));
            }
            return buf.toString();
        }
        return getBoardLocation() == null ? "" : getBoardLocation().toString();
    }

    /** The live attribute table. */
    public Map getAttributes() {
        return attributes;
    }
}
