/*
 * Shows piece definitions or library pieces by name in a single-selection list, with an optional
 * scaled preview icon beside each entry. The renderer picks the text and the icon from the type of
 * the value. Both icon lookups cache their result in one static table shared by every list, so
 * each image is read and scaled only once.
 */
package gub;

import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;

import java.awt.Component;
import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A list of pieces to add (piece definitions or library pieces), by name,
 * with a small picture of each when the preview is on.
 */
public class GamePieceList extends JList
{
    /**
     * Keys are either a path plus "@" and the icon size, or a GamePieceInfo itself. Boolean.FALSE
     * marks an image that could not be loaded, so it is not tried again.
     */
    private static Hashtable icons = new Hashtable();

    protected int iconSize;
    protected boolean preview = true;
    protected JScrollPane scroller;

    public GamePieceList()
    {
        this(32);
    }

    public GamePieceList(int iconSize)
    {
        this.iconSize = iconSize;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellRenderer(new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean selected, boolean focus)
            {
                // A GamePieceInfo shows its piece name; any other value gets the default
                // renderer's text.
                super.getListCellRendererComponent(list, value instanceof GamePieceInfo
                    ? ((GamePieceInfo) value).getPieceName() : value, index, selected, focus);
                // One renderer serves every cell, so the icon is set each time, null included, to
                // clear the previous cell's icon.
                setIcon(!preview ? null : value instanceof GamePlugin.GamePieceDefinition
                    ? getPreviewIcon((GamePlugin.GamePieceDefinition) value)
                    : value instanceof GamePieceInfo ? getPreviewIcon((GamePieceInfo) value) : null);
                return this;
            }
        });
    }

    public void setPreview(boolean preview)
    {
        this.preview = preview;
        repaint();
    }

    public JScrollPane getUserInterface()
    {
        if(scroller == null)
            scroller = new JScrollPane(this);
        return scroller;
    }

    /**
     * The scaled image of the definition ('#' in its pattern taken as the
     * first facing), or null if there is none.
     */
    protected ImageIcon getPreviewIcon(GamePlugin.GamePieceDefinition def)
    {
        if(def.getImagePattern() == null || def.getGamePlugin().getPluginDir() == null)
            return null;
        boolean asRes = GUB.loadFilesAsResource();
        // For example, the pattern "tank#.gif" is looked up as "tanka.gif" under the plug-in
        // directory.
        String path = Util.getFullPath(def.getGamePlugin().getPluginDir(), def.getImagePattern().replace('#', 'a'), asRes);
        // The size is part of the key, so lists with different icon sizes cache separately, e.g.
        // the path followed by "@32".
        String key = path + "@" + iconSize;
        if(!icons.containsKey(key))
        {
            ImageIcon icon = null;
            if(asRes)
            {
                // Class loader resource names take no leading slash, so one is stripped first.
                URL url = GUB.getPluginClassLoader().getLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
                if(url != null)
                    icon = new ImageIcon(url);
            } else if(new java.io.File(path).exists())
                icon = new ImageIcon(path);
            // A missing file, a missing resource or an image with width 0 or less is cached as
            // FALSE.
            if(icon == null || icon.getIconWidth() <= 0)
                icons.put(key, Boolean.FALSE);
            else
                icons.put(key, new ImageIcon(icon.getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH)));
        }
        Object icon = icons.get(key);
        return icon instanceof ImageIcon ? (ImageIcon) icon : null;
    }

    /**
     * The piece's own image scaled, kept once read; null if there is none.
     */
    protected ImageIcon getPreviewIcon(GamePieceInfo info)
    {
        // Keyed by the info object itself, so the icon size is not part of this key.
        if(!icons.containsKey(info))
        {
            ImageIcon icon = info.getImageIcon();
            icons.put(info, icon == null || icon.getIconWidth() <= 0 ? Boolean.FALSE
                : new ImageIcon(icon.getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH)));
        }
        Object icon = icons.get(info);
        return icon instanceof ImageIcon ? (ImageIcon) icon : null;
    }
}
