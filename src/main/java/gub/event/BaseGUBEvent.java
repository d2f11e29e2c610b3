/*
 * Holds one change as a serializable value: the id of what changed, the kind of change (type), the
 * attribute's name and its old and new values, plus whether it was made here and who sent it.
 * Subclasses add their own type constants and narrow the id to text. Listeners read everything
 * through the getters. Only the attribute, the local flag and the sender can change after
 * construction.
 */
package gub.event;

import java.io.Serializable;

/**
 * Base of the events passed between the controller, the board, the windows and the other
 * players: what changed (id, type, attribute) and its old and new values.
 */
public class BaseGUBEvent implements Serializable {
    /**
     * Fixed version of the serialized form; a stream written under another value fails to
     * deserialize.
     */
    static final long serialVersionUID = 4113387202785935117L;
    protected Object id;
    protected String type;
    protected String attribute;
    protected Object oldValue;
    protected Object newValue;
    protected boolean local;
    /**
     * No constructor sets it, so it stays null until setSentBy is called.
     */
    protected String sentBy;

    public BaseGUBEvent(Object id, String type) {
        // The short form has no attribute or values and is always local.
        this(id, type, null, null, null, true);
    }

    public BaseGUBEvent(Object id, String type, String attribute, Object oldValue, Object newValue,
            boolean local) {
        this.id = id;
        this.type = type;
        this.attribute = attribute;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.local = local;
    }

    public Object getId() { return id; }
    public String getType() { return type; }
    public String getAttribute() { return attribute; }
    public void setAttribute(String attribute) { this.attribute = attribute; }
    public Object getOldValue() { return oldValue; }
    public Object getNewValue() { return newValue; }
    /** The object carried by the event, which is its new value. */
    public Object getObject() { return newValue; }
    /** True when the change was made on this machine, false when it came from another player. */
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }
    public String getSentBy() { return sentBy; }
    public void setSentBy(String sentBy) { this.sentBy = sentBy; }

    public String toString() {
        // Example: type PIECE_CHANGE, id 7 and attribute facing going from 0 to 2 print as
        // ...[PIECE_CHANGE,7,facing,0->2].
        return getClass().getName() + "[" + type + "," + id + "," + attribute + "," + oldValue + "->"
            + newValue + "]";
    }
}
