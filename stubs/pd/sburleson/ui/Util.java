// Stand-in for the outside library class pd.sburleson.ui.Util, written from its callers: fits
// windows into the usable screen area (the screen less task bars).
package pd.sburleson.ui;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

public class Util
{
    /**
     * Shrinks the window so it is no larger than the usable screen area.
     */
    public static void boundSizeMaxWindow(Window w)
    {
        Rectangle max = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        w.setSize(Math.min(w.getWidth(), max.width), Math.min(w.getHeight(), max.height));
    }

    /**
     * Centres the window in the usable screen area.
     */
    public static void centerMaxWindow(Window w)
    {
        Rectangle max = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        w.setLocation(max.x + Math.max(0, (max.width - w.getWidth()) / 2),
            max.y + Math.max(0, (max.height - w.getHeight()) / 2));
    }
}
