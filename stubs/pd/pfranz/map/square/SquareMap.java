// Stand-in for the outside library class pd.pfranz.map.square.SquareMap, written from its callers.
package pd.pfranz.map.square;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * Square cells of cellSize pixels, cell (1,1) at the top left. Diagonal steps count as one;
 * facings 0-7 are up, then clockwise in steps of 45 degrees.
 */
public class SquareMap extends Map {

    static final int[] DX = {0, 1, 1, 1, 0, -1, -1, -1};
    static final int[] DY = {-1, -1, 0, 1, 1, 1, 0, -1};

    protected boolean drawLines = true;

    /** False leaves out the grid lines. */
    public void setDrawLines(boolean drawLines) {
        this.drawLines = drawLines;
    }

    public Dimension getDimension() {
        if (mapSize == null) {
            return new Dimension(0, 0);
        }
        return new Dimension(mapSize.x * cellSize, mapSize.y * cellSize);
    }

    public Point getImagePosition(BoardLocation loc) {
        return new Point((loc.x - 1) * cellSize, (loc.y - 1) * cellSize);
    }

    public Point getCenter(BoardLocation loc) {
        return new Point((loc.x - 1) * cellSize + cellSize / 2, (loc.y - 1) * cellSize + cellSize / 2);
    }

    public BoardLocation getLocation(Point pt) {
        int x = Math.floorDiv(pt.x, cellSize) + 1;
        int y = Math.floorDiv(pt.y, cellSize) + 1;
        return isOnMap(x, y) ? new BoardLocation(x, y) : null;
    }

    public int range(BoardLocation from, BoardLocation to) {
        return Math.max(Math.abs(to.x - from.x), Math.abs(to.y - from.y));
    }

    public BoardLocation moveOne(BoardLocation loc, int facing) {
        int f = ((facing % 8) + 8) % 8;
        return new BoardLocation(loc.x + DX[f], loc.y + DY[f]);
    }

    /**
     * Grid lines of the whole map; the Graphics clip keeps the drawing within rect.
     */
    public void draw(Graphics g, Rectangle rect, ImageObserver obs) {
        if (mapSize == null || !drawLines) {
            return;
        }
        Dimension size = getDimension();
        for (int x = 0; x <= mapSize.x; x++) {
            g.drawLine(x * cellSize, 0, x * cellSize, size.height);
        }
        for (int y = 0; y <= mapSize.y; y++) {
            g.drawLine(0, y * cellSize, size.width, y * cellSize);
        }
    }
}
