/*
 * Piece change event that carries, besides the base fields, an undo flag, a group-change flag and
 * an optional parameter. One constructor takes a raw id with an explicit local flag. The other
 * takes a piece's attributes, uses their id and always sets local to true.
 */
package gub.event;

/**
 * A game piece was added, changed or removed. The id is the piece id. PIECE_CHANGE is made by a
 * change on this machine, PIECE_UPDATE by a change received from another player.
 */
public class PieceEvent extends BaseGUBEvent {
    static final long serialVersionUID = -2990472218541387553L;
    public static final String PIECE_ADD = "PIECE_ADD";
    public static final String PIECE_CHANGE = "PIECE_CHANGE";
    public static final String PIECE_REMOVE = "PIECE_REMOVE";
    public static final String PIECE_UPDATE = "PIECE_UPDATE";
    public static final String PIECE_UPDATE_ALL = "PIECE_UPDATE_ALL";

    public PieceEvent(Object id, String type) {
        super(id, type);
    }

    public PieceEvent(Object id, String type, String attribute, Object oldValue, Object newValue,
            boolean local) {
        super(id, type, attribute, oldValue, newValue, local);
    }

    /**
     * A change of the piece's attribute; the id is the piece's.
     */
    public PieceEvent(gub.gp.GamePieceAttributes attribs, String type, String attribute, Object oldValue,
            Object newValue) {
        // attribs must not be null, because its getID() supplies the event's id.
        super(attribs.getID(), type, attribute, oldValue, newValue, true);
    }

    protected Object parameter;
    /**
     * Both flags start false and change only through their setters after construction.
     */
    protected boolean undo;
    protected boolean groupChange;

    /** True when the change takes back an earlier one. */
    public boolean isUndo() { return undo; }
    public void setUndo(boolean undo) { this.undo = undo; }
    /** True when the piece changed along with the others of its group. */
    public boolean isGroupChange() { return groupChange; }
    public void setGroupChange(boolean groupChange) { this.groupChange = groupChange; }

    /** More about the change, where its kind needs it; null for most. */
    public Object getParameter() { return parameter; }

    public String getId() {
        // Returns the id as text so that piece ids compare as strings; a null id stays null.
        return id == null ? null : id.toString();
    }
}
