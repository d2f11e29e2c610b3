/*
 * images maps each path to its image, and the shared placeholder stands in where loading failed.
 * missing records names known to have no image. getImage loads on first use and stores the
 * placeholder on failure, so a bad path is not tried again. isImageAvailable tells placeholder
 * entries apart by identity and records failures in missing without storing anything in images.
 */
package gub.gp;

import gub.GUB;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Keeps the images of the pieces by path, loading each once: from the class path when
 * GUB.loadFilesAsResource() is true, else from a file. A path with no image gives a blank
 * placeholder image.
 */
public class ImageHolder {
    static final int PLACEHOLDER_SIZE = 48;
    Hashtable images = new Hashtable();
    /**
     * Names mapped to themselves, used as a set of names that have no image.
     */
    Hashtable missing = new Hashtable();
    Image placeholder;

    /** Loads the image at the path, or puts the placeholder under it. */
    public void addImage(String path) {
        Image image = loadImage(path);
        // On failure the placeholder is stored, so later lookups return it without loading again.
        addImage(image == null ? getPlaceholder() : image, path);
    }

    public void addImage(Image image, String name) {
        // A null name or image is ignored, because a Hashtable takes no nulls.
        if (name != null && image != null) {
            images.put(name, image);
        }
    }

    /** Keeps the image under the name; a null image marks the name as having none. */
    public Object put(Object name, Object image) {
        if (image == null) {
            // A Hashtable takes no null values, so a missing image is kept as a mark in missing
            // and any image under the name is dropped.
            missing.put(name, name);
            return images.remove(name);
        }
        // Giving an image clears an earlier missing mark.
        missing.remove(name);
        return images.put(name, image);
    }

    /** The image kept under the name, without loading; null when none. */
    public Object get(Object name) {
        return images.get(name);
    }

    /** The names kept, with or without an image. */
    public java.util.Set keySet() {
        java.util.Set names = new java.util.HashSet(images.keySet());
        names.addAll(missing.keySet());
        return names;
    }

    /** The image of the path, loaded if needed; never null. */
    public Image getImage(String name) {
        if (name == null) {
            return getPlaceholder();
        }
        // A name marked in missing but absent from images is loaded again here.
        if (!images.containsKey(name)) {
            addImage(name);
        }
        // Never null, because addImage has stored either the image or the placeholder.
        return (Image)images.get(name);
    }

    /** True when the holder has, or can load, a real image for the path. */
    public boolean isImageAvailable(String name) {
        if (name == null || missing.containsKey(name)) {
            return false;
        }
        if (images.containsKey(name)) {
            // An entry identical to the shared placeholder marks a failed load.
            return images.get(name) != placeholder;
        }
        Image image = loadImage(name);
        if (image == null) {
            missing.put(name, name);
            return false;
        }
        images.put(name, image);
        return true;
    }

    protected Image loadImage(String path) {
        if (path == null) {
            return null;
        }
        ImageIcon icon = null;
        if (GUB.loadFilesAsResource()) {
            URL url = GUB.getPluginClassLoader().getLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
            if (url != null) {
                icon = new ImageIcon(url);
            }
        } else if (new File(path).exists()) {
            icon = new ImageIcon(path);
        }
        // An ImageIcon whose image did not load reports width -1, so a width of zero or less means
        // there is no usable image.
        if (icon == null || icon.getIconWidth() <= 0) {
            return null;
        }
        return icon.getImage();
    }

    protected Image getPlaceholder() {
        if (placeholder == null) {
            // Built once and shared by every path that failed.
            BufferedImage image = new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
            g.setColor(Color.gray);
            // The size minus one keeps the right and bottom edges of the border inside the
            // 48-pixel image.
            g.drawRect(0, 0, PLACEHOLDER_SIZE - 1, PLACEHOLDER_SIZE - 1);
            g.dispose();
            placeholder = image;
        }
        return placeholder;
    }
}
