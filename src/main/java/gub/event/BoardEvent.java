/*
 * Board event that stores its source as the id, has no attribute name and is always marked local.
 */
package gub.event;

/**
 * A change of the board: a shared board attribute ("MsgBoardSetAttribute", its name in
 * getAttribute()) or a piece put on or taken off it ("MsgBoardPcAdded", "MsgBoardPcRemoved", the
 * piece's attributes as the object).
 */
public class BoardEvent extends BaseGUBEvent {
    static final long serialVersionUID = 2366419071549618208L;

    public BoardEvent(Object source, String type, Object oldValue, Object newValue) {
        super(source, type, null, oldValue, newValue, true);
    }
}
