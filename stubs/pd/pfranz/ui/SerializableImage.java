// Stand-in for the outside library class pd.pfranz.ui.SerializableImage, written from its callers:
// an image that can be kept in serialized piece attributes; it travels as PNG data.
package pd.pfranz.ui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class SerializableImage implements Serializable
{
    static final long serialVersionUID = 1L;

    private transient Image image;

    /**
     * The observer is used while the image is copied when it is one.
     */
    public SerializableImage(Image image, Object observer)
    {
        ImageIcon icon = new ImageIcon(image);
        BufferedImage copy = new BufferedImage(Math.max(1, icon.getIconWidth()),
            Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(icon.getImage(), 0, 0, observer instanceof ImageObserver ? (ImageObserver)observer : null);
        g.dispose();
        this.image = copy;
    }

    public Image getImage()
    {
        return image;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write((BufferedImage)image, "png", bytes);
        out.writeObject(bytes.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        image = ImageIO.read(new ByteArrayInputStream((byte[])in.readObject()));
    }
}
