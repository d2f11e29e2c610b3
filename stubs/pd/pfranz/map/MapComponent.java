// Stand-in for the outside library class pd.pfranz.map.MapComponent, written from its callers.
package pd.pfranz.map;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Shows a map at its full pixel size.
 */
public class MapComponent extends JComponent {

    Map map;

    public MapComponent(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize() {
        return map.getDimension();
    }

    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        g.setColor(Color.black);
        map.draw(g, clip, this);
    }
}
