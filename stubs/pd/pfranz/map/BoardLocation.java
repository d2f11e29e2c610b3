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
