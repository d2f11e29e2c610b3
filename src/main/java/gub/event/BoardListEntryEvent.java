/*
 * Board-list entry event typed ITEM_ADD, ITEM_REMOVE or ITEM_UPDATE; the five-argument form is
 * always local.
 */
package gub.event;

/**
 * An entry of a board list was added, changed or removed.
 */
public class BoardListEntryEvent extends BaseGUBEvent {
    static final long serialVersionUID = -1523620919458032406L;
    public static final String ITEM_ADD = "ITEM_ADD";
    public static final String ITEM_REMOVE = "ITEM_REMOVE";
    public static final String ITEM_UPDATE = "ITEM_UPDATE";

    public BoardListEntryEvent(Object id, String type) {
        super(id, type);
    }

    public BoardListEntryEvent(Object id, String type, String attribute, Object oldValue, Object newValue) {
        super(id, type, attribute, oldValue, newValue, true);
    }

    /**
     * Narrows the id to its string form so that ids of any type compare as text; a null id stays
     * null.
     */
    public String getId() {
        return id == null ? null : id.toString();
    }
}
