// Stand-in for the outside library class pd.sgbeal.ui.SwingImagePanel, written from its callers:
// a panel that draws an image at its top left corner, sized to the image.
package pd.sgbeal.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class SwingImagePanel extends JPanel
{
    private Image image;

    public void setImage(Image image)
    {
        this.image = image;
        revalidate();
        repaint();
    }

    public Dimension getPreferredSize()
    {
        if (image == null || image.getWidth(this) < 0)
            return super.getPreferredSize();
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (image != null)
            g.drawImage(image, 0, 0, this);
    }
}
