package gub;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import pd.sgbeal.util.ColorHandler;

/**
 * Helpers shared by the client's classes.
 */
public class Util
{
    public static boolean debug = Boolean.getBoolean("gub.debug");
    private static ColorHandler colorHandler = new ColorHandler();

    /**
     * Joins a directory and a file name. Resources always use '/'.
     */
    public static String getFullPath(String dir, String file, boolean asResource)
    {
        if(dir == null || dir.length() == 0)
            return file;
        char sep = asResource ? '/' : java.io.File.separatorChar;
        if(dir.charAt(dir.length() - 1) == '/' || dir.charAt(dir.length() - 1) == sep)
            return dir + file;
        return dir + sep + file;
    }

    public static Class loadClass(String className) throws ClassNotFoundException
    {
        return Class.forName(className, true, GUB.getPluginClassLoader().getLoader());
    }

    /**
     * Loads an image from the class path or from a file.
     */
    public static ImageIcon loadImage(String path, boolean asResource) throws FileNotFoundException
    {
        if(asResource)
        {
            URL url = GUB.getPluginClassLoader().getLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
            if(url != null)
                return new ImageIcon(url);
        } else if(new File(path).exists())
        {
            return new ImageIcon(path);
        }
        throw new FileNotFoundException(path);
    }

    public static ColorHandler getColorHandler()
    {
        return colorHandler;
    }

    public static Frame getFirstFrame(Component comp)
    {
        if(comp == null)
            return null;
        if(comp instanceof Frame)
            return (Frame) comp;
        Window window = SwingUtilities.getWindowAncestor(comp);
        while(window != null && !(window instanceof Frame))
            window = window.getOwner();
        return (Frame) window;
    }

    public static void debug(String msg)
    {
        if(debug)
            System.out.println(msg);
    }

    public static void console(String msg)
    {
        System.out.println(msg);
    }

    /**
     * Saved as "x,y,width,height" in the user info.
     */
    public static void saveWindowBounds(Window window, String key)
    {
        Rectangle r = window.getBounds();
        GUB.setUserInfoProp(key, r.x + "," + r.y + "," + r.width + "," + r.height);
    }

    public static void restoreWindowBounds(Window window, String key)
    {
        String str = GUB.getUserInfoProp(key, null);
        if(str == null)
            return;
        String[] parts = str.split(",");
        if(parts.length != 4)
            return;
        try
        {
            window.setBounds(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch(NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saved as the column widths separated by commas.
     */
    public static void saveColumnWidths(JTable table, String key)
    {
        TableColumnModel model = table.getColumnModel();
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < model.getColumnCount(); i++)
        {
            if(i > 0)
                buf.append(',');
            buf.append(model.getColumn(i).getWidth());
        }
        GUB.setUserInfoProp(key, buf.toString());
    }

    public static void restoreColumnWidths(JTable table, String key)
    {
        String str = GUB.getUserInfoProp(key, null);
        if(str == null)
            return;
        String[] parts = str.split(",");
        TableColumnModel model = table.getColumnModel();
        for(int i = 0; i < parts.length && i < model.getColumnCount(); i++)
        {
            try
            {
                model.getColumn(i).setPreferredWidth(Integer.parseInt(parts[i]));
            } catch(NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
    }
}
