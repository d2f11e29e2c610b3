/*
 * Terrain event typed ADD, CHANGE, REMOVE or UPDATE, with its local flag given by the caller.
 */
package gub.event;

/**
 * A terrain piece was added, changed or removed; the id is the terrain piece id.
 */
public class TerrainEvent extends BaseGUBEvent {
    static final long serialVersionUID = -4302447617713409519L;
    public static final String ADD = "ADD";
    public static final String CHANGE = "CHANGE";
    public static final String REMOVE = "REMOVE";
    public static final String UPDATE = "UPDATE";

    public TerrainEvent(Object id, String type) {
        super(id, type);
    }

    public TerrainEvent(Object id, String type, String attribute, Object oldValue, Object newValue,
            boolean local) {
        super(id, type, attribute, oldValue, newValue, local);
    }

    public String getId() {
        // Returns the id's string form, or null when there is no id.
        return id == null ? null : id.toString();
    }
}
