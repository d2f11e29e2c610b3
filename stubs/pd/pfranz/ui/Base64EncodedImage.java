// Stand-in for the outside library class pd.pfranz.ui.Base64EncodedImage, written from its
// callers: image file data (PNG, GIF, JPEG...) held as Base64 text, gzipped first when compressed.
package pd.pfranz.ui;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

public class Base64EncodedImage
{
    private boolean compressed;
    private String encoded;
    private Image image;

    public Base64EncodedImage(boolean compressed, String encoded)
    {
        this.compressed = compressed;
        this.encoded = encoded;
    }

    /**
     * Decodes the image on first use; null if the data is not a readable image.
     */
    public Image getImage()
    {
        if (image == null) {
            try {
                InputStream in = new ByteArrayInputStream(Base64.getMimeDecoder().decode(encoded));
                if (compressed)
                    in = new GZIPInputStream(in);
                image = ImageIO.read(in);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return image;
    }
}
