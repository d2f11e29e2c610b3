/*
 * Wraps pieces for Swing lists and combo boxes. The list shows each item's toString, which is the
 * piece's label, while code gets the piece or its id back from the selected item.
 */
package gub.gp;

import java.util.Vector;

/**
 * A piece as an item of a list: it shows the piece's label.
 */
public class GamePieceListInfo {
    public GamePiece gp;

    public GamePieceListInfo(GamePiece gp) {
        this.gp = gp;
    }

    public GamePiece getGamePiece() {
        return gp;
    }

    public String getID() {
        return gp.getID();
    }

    /** Wraps each GamePiece of the Vector. */
    public static Vector createGamePieceListInfo(Vector pieces) {
        // Keeps the order of the input. Every element must be a GamePiece, or the cast throws
        // ClassCastException.
        Vector vec = new Vector();
        for (int i = 0; i < pieces.size(); i++) {
            vec.addElement(new GamePieceListInfo((GamePiece)pieces.elementAt(i)));
        }
        return vec;
    }

    public String toString() {
        return gp.getLabel();
    }
}
