/*
 * Resolves an image file against the directory of the plug-in registered under pluginId and loads
 * it either through the plug-in class loader or from disk. A definition with no plug-in uses the
 * caller's base directory and loading mode instead.
 */
package gub.gp;

import gub.GUB;
import gub.Util;
import gub.plugins.game.GamePluginDefinition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An image file, named relative to a base directory or to the directory of a plug-in.
 */
public class ImageFileDefinition implements Serializable {
    static final long serialVersionUID = 5521683027791634473L;
    private String pluginId;
    protected String filename;

    public ImageFileDefinition(String pluginId, String filename) {
        this.pluginId = pluginId;
        this.filename = filename;
    }

    public ImageFileDefinition(String filename) {
        this(null, filename);
    }

    public String getPluginId() {
        return pluginId;
    }

    /** The given directory, or the plug-in's when none is given. */
    protected String getBaseDir(String baseDir) {
        // A given base directory always wins. A plug-in id that is not registered leaves the null
        // base directory as it is.
        if (baseDir == null && pluginId != null) {
            GamePluginDefinition def = (GamePluginDefinition)GUB.getGamePlugins().get(pluginId);
            if (def != null) {
                return def.getDir();
            }
        }
        return baseDir;
    }

    /** A plug-in's files load as the client loads its data; otherwise as asked. */
    protected boolean getLoadAsResource(boolean loadAsResource) {
        // Example: with a plug-in id and GUB.loadFilesAsResource() false, a caller that asks for
        // resource loading still reads from disk.
        return pluginId != null ? GUB.loadFilesAsResource() : loadAsResource;
    }

    public String getFullPath(String baseDir, boolean loadAsResource) {
        return Util.getFullPath(getBaseDir(baseDir), filename, getLoadAsResource(loadAsResource));
    }

    public ImageIcon getImage(String baseDir, boolean loadAsResource) throws FileNotFoundException {
        // Resolved once, so the path and the way it is loaded agree.
        loadAsResource = getLoadAsResource(loadAsResource);
        String path = getFullPath(baseDir, loadAsResource);
        if (loadAsResource) {
            // Class loader resource names take no leading slash, so "/a/b.gif" is asked for as
            // "a/b.gif".
            URL url = GUB.getPluginClassLoader().getLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
            if (url != null) {
                return new ImageIcon(url);
            }
        } else if (new File(path).exists()) {
            return new ImageIcon(path);
        }
        // Reached when no resource or file exists; the message is the full path that was tried.
        throw new FileNotFoundException(path);
    }
}
