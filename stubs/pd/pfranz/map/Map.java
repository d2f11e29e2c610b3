// Stand-in for the outside library class pd.pfranz.map.Map, written from its callers.
package pd.pfranz.map;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

/**
 * Geometry of a board of cells: cell size in pixels, size in cells, pixel positions, ranges and
 * the "xxyy" location text. Locations are 1-based.
 */
public abstract class Map {

    protected int cellSize;
    protected BoardLocation mapSize;

    public int getCellSize() {
        return cellSize;
    }

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
    }

    public BoardLocation getMapSize() {
        return mapSize;
    }

    public void setMapSize(BoardLocation mapSize) {
        this.mapSize = mapSize;
    }

    /**
     * Cells outside 1..mapSize are off the map; with no size set only the lower bound applies.
     */
    protected boolean isOnMap(int x, int y) {
        if (x < 1 || y < 1) {
            return false;
        }
        return mapSize == null || (x <= mapSize.x && y <= mapSize.y);
    }

    /** Size of the whole map in pixels. */
    public abstract Dimension getDimension();

    /** Top-left pixel of the box around the cell. */
    public abstract Point getImagePosition(BoardLocation loc);

    /** Centre pixel of the cell. */
    public abstract Point getCenter(BoardLocation loc);

    /** Cell under the pixel, or null when the pixel is off the map. */
    public abstract BoardLocation getLocation(Point pt);

    /** Number of cell steps between two cells. */
    public abstract int range(BoardLocation from, BoardLocation to);

    /** The adjacent cell in the direction of the facing (0 is up, then clockwise). */
    public abstract BoardLocation moveOne(BoardLocation loc, int facing);

    /** Draws the grid of the cells that meet rect. */
    public abstract void draw(Graphics g, Rectangle rect, ImageObserver obs);

    /** True when odd columns sit half a cell higher than even ones (hex maps). */
    public boolean getOddTop() {
        return false;
    }

    public String formatBoardLocation(BoardLocation loc) {
        return loc.toString();
    }

    /**
     * Reads "xxyy": digits only, the first half the column, the second half the row. Returns
     * null for any other text.
     */
    public BoardLocation convertStringToBoardLocation(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        int len = str.length();
        if (len < 4 || len % 2 != 0) {
            return null;
        }
        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return null;
            }
        }
        return new BoardLocation(Integer.parseInt(str.substring(0, len / 2)),
                Integer.parseInt(str.substring(len / 2)));
    }
}
