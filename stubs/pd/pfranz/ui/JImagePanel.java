// Stand-in for the outside library class pd.pfranz.ui.JImagePanel, written from its callers:
// a component that paints an image.
package pd.pfranz.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

public class JImagePanel extends JComponent
{
    private Image image;
    private int style;

    /**
     * Style 3 paints the image at its own size from the top left corner (and asks for that
     * size); any other style stretches it over the component.
     */
    public void setStyle(int style)
    {
        this.style = style;
        repaint();
    }

    public void setImage(Image image)
    {
        this.image = image;
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize()
    {
        if (image == null || style != 3)
            return super.getPreferredSize();
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    protected void paintComponent(Graphics g)
    {
        if (image == null)
            return;
        if (style == 3)
            g.drawImage(image, 0, 0, this);
        else
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    }
}
