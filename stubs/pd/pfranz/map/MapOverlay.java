// Stand-in for the outside library class pd.pfranz.map.MapOverlay, written from its callers.
package pd.pfranz.map;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Vector;

/**
 * Images drawn over a map; legend entries refer to them by index. Cells may also be given a
 * colour and a symbol (a dot whose size grows with the symbol number, 0 for none).
 */
public class MapOverlay {

    Vector images = new Vector();
    Vector cells = new Vector();
    Vector legend = new Vector();

    /** A named kind of cell (a terrain) and the cells that have it. */
    public static class LegendEntry {
        String name;
        Vector locations = new Vector();

        public String getName() {
            return name;
        }
    }

    public Vector getLegendEntries() {
        return legend;
    }

    /** The first legend entry that holds the cell, or null. */
    public LegendEntry findLegendEntry(BoardLocation loc) {
        for (int i = 0; i < legend.size(); i++) {
            LegendEntry entry = (LegendEntry) legend.elementAt(i);
            if (entry.locations.contains(loc)) {
                return entry;
            }
        }
        return null;
    }

    public CellOverlay addCellOverlay(BoardLocation loc, Color color, short symbol, Color symbolColor) {
        CellOverlay cell = new CellOverlay(loc, color, symbol, symbolColor);
        cells.addElement(cell);
        return cell;
    }

    public CellOverlay findCellOverlay(BoardLocation loc) {
        for (int i = 0; i < cells.size(); i++) {
            CellOverlay cell = (CellOverlay) cells.elementAt(i);
            if (cell.loc.equals(loc)) {
                return cell;
            }
        }
        return null;
    }

    /** Fills each coloured cell with its colour, half see-through, and draws its symbol. */
    public void draw(Graphics g, Map map) {
        int r = map.getCellSize() * 4 / 5;
        for (int i = 0; i < cells.size(); i++) {
            CellOverlay cell = (CellOverlay) cells.elementAt(i);
            Point c = map.getCenter(cell.loc);
            if (cell.color != null) {
                g.setColor(new Color(cell.color.getRed(), cell.color.getGreen(), cell.color.getBlue(), 128));
                g.fillOval(c.x - r, c.y - r, 2 * r, 2 * r);
            }
            if (cell.symbol > 0) {
                int s = 3 + cell.symbol * 2;
                g.setColor(cell.symbolColor == null ? Color.black : cell.symbolColor);
                g.fillOval(c.x + r / 2 - s / 2, c.y - r / 2 - s / 2, s, s);
            }
        }
    }

    /**
     * The colour and symbol of one cell.
     */
    public static class CellOverlay {
        BoardLocation loc;
        Color color;
        short symbol;
        Color symbolColor;

        CellOverlay(BoardLocation loc, Color color, short symbol, Color symbolColor) {
            this.loc = loc;
            this.color = color;
            this.symbol = symbol;
            this.symbolColor = symbolColor;
        }

        public void setColor(Color color) {
            this.color = color;
        }
    }

    public void addImage(Image image) {
        images.addElement(image);
    }

    public int getNumOfImages() {
        return images.size();
    }

    public Image getImage(int i) {
        return (Image) images.elementAt(i);
    }
}
