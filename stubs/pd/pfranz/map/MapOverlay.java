// Stand-in for the outside library class pd.pfranz.map.MapOverlay, written from its callers.
package pd.pfranz.map;

import java.awt.Image;
import java.util.Vector;

/**
 * Images drawn over a map; legend entries refer to them by index.
 */
public class MapOverlay {

    Vector images = new Vector();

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
