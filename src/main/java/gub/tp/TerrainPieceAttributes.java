package gub.tp;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * The named attributes of a terrain piece, as saved and sent to the other players.
 */
public class TerrainPieceAttributes implements Serializable {
    static final long serialVersionUID = -6624407355284918710L;
    public static final String ID = "id";

    protected Hashtable attributes = new Hashtable();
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

    /** The live attribute table. */
    public Map getAttributes() {
        return attributes;
    }
}
