// Stand-in for the outside library class pd.pfranz.map.hex.HexMap, written from its callers.
package pd.pfranz.map.hex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * Flat-topped hexes in columns; odd columns sit half a hex higher than even ones. The cell size
 * is the hex side in pixels. Facings 0-5 (A-F) are up, up-right, down-right, down, down-left,
 * up-left.
 */
public class HexMap extends Map {

    static final double ROOT3 = Math.sqrt(3.0);
    static final int[] DX = {0, 1, 1, 0, -1, -1};
    static final int[] DY_ODD = {-1, -1, 0, 1, 0, -1};
    static final int[] DY_EVEN = {-1, 0, 1, 1, 1, 0};

    public HexMap(int cellSize) {
        setCellSize(cellSize);
    }

    double centerX(int x) {
        return cellSize + (x - 1) * 1.5 * cellSize;
    }

    double centerY(int x, int y) {
        double h = cellSize * ROOT3;
        return h / 2 + (y - 1) * h + (x % 2 == 0 ? h / 2 : 0);
    }

    public boolean getOddTop() {
        return true;
    }

    public Dimension getDimension() {
        if (mapSize == null) {
            return new Dimension(0, 0);
        }
        return new Dimension((int) Math.ceil(cellSize * (1.5 * mapSize.x + 0.5)),
                (int) Math.ceil(cellSize * ROOT3 * (mapSize.y + 0.5)));
    }

    public Point getImagePosition(BoardLocation loc) {
        return new Point((int) Math.round(centerX(loc.x) - cellSize),
                (int) Math.round(centerY(loc.x, loc.y) - cellSize * ROOT3 / 2));
    }

    public Point getCenter(BoardLocation loc) {
        return new Point((int) Math.round(centerX(loc.x)), (int) Math.round(centerY(loc.x, loc.y)));
    }

    /**
     * The nearest hex centre wins; only the nearest row of the three nearest columns can be it.
     */
    public BoardLocation getLocation(Point pt) {
        double h = cellSize * ROOT3;
        int col = (int) Math.round((pt.x - cellSize) / (1.5 * cellSize)) + 1;
        BoardLocation best = null;
        double bestDist = 0;
        for (int x = col - 1; x <= col + 1; x++) {
            int y = (int) Math.round((pt.y - centerY(x, 1)) / h) + 1;
            double dx = pt.x - centerX(x);
            double dy = pt.y - centerY(x, y);
            double dist = dx * dx + dy * dy;
            if (best == null || dist < bestDist) {
                best = new BoardLocation(x, y);
                bestDist = dist;
            }
        }
        return isOnMap(best.x, best.y) ? best : null;
    }

    /**
     * Through cube coordinates: the row is shifted by half the column, counted from column 1.
     */
    public int range(BoardLocation from, BoardLocation to) {
        int q1 = from.x - 1;
        int q2 = to.x - 1;
        int dq = q2 - q1;
        int dr = (to.y - 1 - (q2 - (q2 & 1)) / 2) - (from.y - 1 - (q1 - (q1 & 1)) / 2);
        return Math.max(Math.abs(dq), Math.max(Math.abs(dr), Math.abs(dq + dr)));
    }

    public BoardLocation moveOne(BoardLocation loc, int facing) {
        int f = ((facing % 6) + 6) % 6;
        int dy = loc.x % 2 == 0 ? DY_EVEN[f] : DY_ODD[f];
        return new BoardLocation(loc.x + DX[f], loc.y + dy);
    }

    /**
     * Outlines each hex and writes its number at the top.
     */
    public void draw(Graphics g, Rectangle rect, ImageObserver obs) {
        if (mapSize == null) {
            return;
        }
        double h = cellSize * ROOT3;
        g.setFont(g.getFont().deriveFont(Math.max(6f, cellSize * 0.4f)));
        FontMetrics fm = g.getFontMetrics();
        for (int x = 1; x <= mapSize.x; x++) {
            for (int y = 1; y <= mapSize.y; y++) {
                double cx = centerX(x);
                double cy = centerY(x, y);
                Polygon hex = new Polygon();
                for (int i = 0; i < 6; i++) {
                    double a = Math.PI / 3 * i;
                    hex.addPoint((int) Math.round(cx + cellSize * Math.cos(a)),
                            (int) Math.round(cy + cellSize * Math.sin(a)));
                }
                if (!hex.getBounds().intersects(rect)) {
                    continue;
                }
                g.drawPolygon(hex);
                String label = formatBoardLocation(new BoardLocation(x, y));
                g.drawString(label, (int) Math.round(cx) - fm.stringWidth(label) / 2,
                        (int) Math.round(cy - h / 2) + fm.getAscent());
            }
        }
    }
}
