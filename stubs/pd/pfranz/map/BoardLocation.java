// Stand-in for the outside library class pd.pfranz.map.BoardLocation, written from its callers.
package pd.pfranz.map;

import java.io.Serializable;

/**
 * Column (x) and row (y) of a cell on a map, both 1-based. The text form is "xxyy", e.g. "1701".
 */
public class BoardLocation implements Serializable {

    static final long serialVersionUID = 1L;

    public int x;
    public int y;

    public BoardLocation() {
    }

    public BoardLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Reads the "xxyy" text form: the first half of the digits is the column, the second the row.
     * Null for any other text.
     */
    public static BoardLocation decode(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        int len = str.length();
        if (len < 2 || len % 2 != 0 || !str.matches("[0-9]+")) {
            return null;
        }
        return new BoardLocation(Integer.parseInt(str.substring(0, len / 2)), Integer.parseInt(str.substring(len / 2)));
    }

    public Object clone() {
        return new BoardLocation(x, y);
    }

    public boolean equals(Object o) {
        if (!(o instanceof BoardLocation)) {
            return false;
        }
        BoardLocation loc = (BoardLocation) o;
        return loc.x == x && loc.y == y;
    }

    public int hashCode() {
        return x * 31 + y;
    }

    public String toString() {
        return String.format("%02d%02d", x, y);
    }
}
