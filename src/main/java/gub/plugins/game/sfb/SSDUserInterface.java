package gub.plugins.game.sfb;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * What an SSD component needs from the SSD it shows: painting the boxes over the image.
 */
public interface SSDUserInterface
{
    /**
     * Paints the boxes that fall in the clip rectangle, scaled by the given factors.
     */
    public void paintBoxes(Graphics g, Rectangle clip, double scaleX, double scaleY);
}
