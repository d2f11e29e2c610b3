/*
 * Holds a piece's id and display label; equality and hashing use the id alone, and toString
 * returns the label, so a list shows labels but matches entries by id.
 */
package gub.gp;

import java.io.Serializable;

/**
 * A piece picked from a list: its id and label; shows as its label.
 */
public class GamePieceSelectInfo implements Serializable {
    static final long serialVersionUID = 1L;
    protected String id;
    protected String label;

    public GamePieceSelectInfo(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A null id makes this throw NullPointerException.
     */
    public boolean equals(Object obj) {
        return obj instanceof GamePieceSelectInfo && id.equals(((GamePieceSelectInfo)obj).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return label;
    }
}
