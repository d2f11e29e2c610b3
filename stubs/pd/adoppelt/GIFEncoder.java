// Stand-in for the outside library class pd.adoppelt.GIFEncoder, written from its callers:
// encodes an AWT image as a GIF through the JDK's image I/O GIF writer.
package pd.adoppelt;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class GIFEncoder
{
    BufferedImage image;

    public GIFEncoder(Image img)
    {
        // Waits for the image to load so its size is known.
        img = new ImageIcon(img).getImage();
        image = new BufferedImage(Math.max(img.getWidth(null), 1), Math.max(img.getHeight(null), 1),
                                  BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
    }

    public void Write(OutputStream output) throws IOException
    {
        if (!ImageIO.write(image, "gif", output))
            throw new IOException("No GIF writer available");
    }
}
