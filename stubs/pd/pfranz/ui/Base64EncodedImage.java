// Stand-in for the outside library class pd.pfranz.ui.Base64EncodedImage, written from its
// callers: image file data (PNG, GIF, JPEG...) held as Base64 text, gzipped first when compressed.
package pd.pfranz.ui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Base64EncodedImage implements Serializable
{
    static final long serialVersionUID = 1L;

    private boolean compressed;
    private String encoded;
    private transient Image image;

    public Base64EncodedImage(boolean compressed, String encoded)
    {
        this.compressed = compressed;
        this.encoded = encoded;
    }

    /**
     * Reads the image file at the path.
     */
    public Base64EncodedImage(String path, boolean compressed) throws IOException
    {
        this.compressed = compressed;
        setBytes(Files.readAllBytes(Paths.get(path)));
    }

    /**
     * Decodes the image on first use; null if the data is not a readable image.
     */
    public Image getImage()
    {
        if (image == null && encoded != null) {
            try {
                image = ImageIO.read(new ByteArrayInputStream(getBytes()));
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * The image file data.
     */
    public byte[] getBytes() throws IOException
    {
        InputStream in = new ByteArrayInputStream(Base64.getMimeDecoder().decode(encoded));
        if (compressed)
            in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    /**
     * The data as one line of Base64 text.
     */
    public String encode()
    {
        return encoded;
    }

    public void setCompressedEncoding(boolean compress)
    {
        if (compress == compressed)
            return;
        try {
            byte[] bytes = getBytes();
            compressed = compress;
            setBytes(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Replaces the image; it is stored as PNG data, drawn with the rendering hints of g2d if any.
     */
    public void setImage(Image img, Graphics2D g2d)
    {
        ImageIcon icon = new ImageIcon(img);
        BufferedImage copy = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
            BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        if (g2d != null)
            g.setRenderingHints(g2d.getRenderingHints());
        g.drawImage(icon.getImage(), 0, 0, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(copy, "png", out);
            setBytes(out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        nullifyImage();
        image = copy;
    }

    /**
     * Drops the data and the decoded image.
     */
    public void nullify()
    {
        nullifyImage();
        encoded = null;
    }

    private void nullifyImage()
    {
        if (image != null)
            image.flush();
        image = null;
    }

    private void setBytes(byte[] bytes) throws IOException
    {
        if (compressed) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream zip = new GZIPOutputStream(out);
            zip.write(bytes);
            zip.close();
            bytes = out.toByteArray();
        }
        encoded = Base64.getEncoder().encodeToString(bytes);
    }
}
