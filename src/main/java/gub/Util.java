/*
 * Gathers static helpers used across the client: joining paths, loading classes and images through
 * the plug-in class loader, saving and restoring window bounds and column widths, string and
 * number formatting, dice rolls, screen and dialog checks, and reading a plug-in's library files.
 * Every saved value is a comma-separated string in GUB's user info, so each save helper pairs with
 * the restore helper that reads the same key. The library helpers first ask GUB's library cache
 * for the plug-in. When that call throws a RuntimeException, they use the plug-in's library
 * directory on disk instead.
 */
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
    /**
     * Read once, when the class loads, from the gub.debug system property; because the field is
     * public and not final, it can also be changed while the client runs.
     */
    public static boolean debug = Boolean.getBoolean("gub.debug");
    /**
     * One colour handler shared by every caller of getColorHandler.
     */
    private static ColorHandler colorHandler = new ColorHandler();

    /**
     * Joins a directory and a file name. Resources always use '/'.
     */
    public static String getFullPath(String dir, String file, boolean asResource)
    {
        // With no directory, the file name is returned unchanged: (null, "a.png") gives "a.png".
        if(dir == null || dir.length() == 0)
            return file;
        char sep = asResource ? '/' : java.io.File.separatorChar;
        // A directory that already ends in '/' or in the separator gets no second one: "img/" and
        // "a.png" give "img/a.png", and "img" with asResource true gives "img/a.png" as well.
        if(dir.charAt(dir.length() - 1) == '/' || dir.charAt(dir.length() - 1) == sep)
            return dir + file;
        return dir + sep + file;
    }

    public static Class loadClass(String className) throws ClassNotFoundException
    {
        // Resolves through the plug-in class loader so that plug-in classes are found, and
        // initializes the class as it loads.
        return Class.forName(className, true, GUB.getPluginClassLoader().getLoader());
    }

    /**
     * Loads an image from the class path or from a file.
     */
    public static ImageIcon loadImage(String path, boolean asResource) throws FileNotFoundException
    {
        if(asResource)
        {
            // ClassLoader.getResource takes names without a leading '/', so "/img/a.png" is looked
            // up as "img/a.png".
            URL url = GUB.getPluginClassLoader().getLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
            if(url != null)
                return new ImageIcon(url);
        } else if(new File(path).exists())
        {
            return new ImageIcon(path);
        }
        // Reached when neither the resource nor the file is found, so callers get an exception
        // rather than an empty icon.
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
        // Climbs the chain of window owners until it reaches a Frame, so a component inside a
        // dialog gives the dialog's frame; the result is null when no frame owns the chain.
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
        // Bounds of x 10, y 20, width 300 and height 200 are stored as "10,20,300,200".
        GUB.setUserInfoProp(key, r.x + "," + r.y + "," + r.width + "," + r.height);
    }

    public static void restoreWindowBounds(Window window, String key)
    {
        String str = GUB.getUserInfoProp(key, null);
        // With no saved value the window is left as it is, and a saved value without exactly four
        // parts is ignored as well.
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
            // If any part is not a number, the trace is printed and the window keeps its bounds.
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
            // Three columns 75, 120 and 40 pixels wide are stored as "75,120,40".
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
        // Applies only as many widths as both the saved string and the table have, so a table that
        // gained or lost columns still gets the widths that match; each width is set as the
        // preferred width.
        for(int i = 0; i < parts.length && i < model.getColumnCount(); i++)
        {
            try
            {
                model.getColumn(i).setPreferredWidth(Integer.parseInt(parts[i]));
            } catch(NumberFormatException e)
            {
                // A bad entry skips only its own column, and the remaining widths are still
                // applied.
                e.printStackTrace();
            }
        }
    }

    /**
     * One generator shared by every dice roll.
     */
    static java.util.Random random = new java.util.Random();

    /**
     * Rolls num dice of that many sides.
     */
    public static int[] rollDice(int num, int sides)
    {
        int[] rolls = new int[num];
        for(int i = 0; i < num; i++)
            rolls[i] = random.nextInt(sides) + 1;
        return rolls;
    }

    /**
     * The parts between the separators, empty parts kept: "a\n\nb" gives a, "", b.
     */
    public static java.util.List<String> splitString(String str, char sep)
    {
        // The separator is quoted so that characters special to regular expressions split
        // literally, and the limit -1 keeps trailing empty parts: "a,b," gives a, b, "". The
        // result is a modifiable ArrayList.
        return new java.util.ArrayList<String>(java.util.Arrays.asList(str.split(java.util.regex.Pattern.quote("" + sep), -1)));
    }

    /**
     * The text with each occurrence of from replaced by to.
     */
    public static String replaceString(String str, String from, String to)
    {
        // Replaces text literally, not as a regular expression; null text gives null.
        return str == null ? null : str.replace(from, to);
    }

    /**
     * The text without its trailing line ends.
     */
    public static String chomp(String str)
    {
        if(str == null)
            return null;
        int end = str.length();
        // Strips any mix of '\n' and '\r' from the end only: "ab\r\n\n" gives "ab".
        while(end > 0 && (str.charAt(end - 1) == '\n' || str.charAt(end - 1) == '\r'))
            end--;
        return str.substring(0, end);
    }

    public static String joinString(java.util.List<String> parts, char sep)
    {
        return String.join("" + sep, parts);
    }

    /**
     * The number with leading zeros to that many digits.
     */
    public static String formatInteger(int value, int digits)
    {
        String str = Integer.toString(value);
        // Pads with zeros on the left, so (7, 3) gives "007"; a number already that long or longer
        // is returned as it is.
        while(str.length() < digits)
            str = "0" + str;
        return str;
    }

    /**
     * The number rounded half up to that many decimal places.
     */
    public static double round(double value, int places)
    {
        // Starts from the double's shortest decimal string, so 2.675 rounds to 2.68; rounding the
        // exact binary value, which is slightly below 2.675, would give 2.67.
        return new java.math.BigDecimal(Double.toString(value)).setScale(places, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isRunningOnMac()
    {
        // An unset os.name reads as empty, so it counts as not Mac.
        return System.getProperty("os.name", "").startsWith("Mac");
    }

    public static Window getWindowAncestor(Component comp)
    {
        return SwingUtilities.getWindowAncestor(comp);
    }

    /**
     * True when a modal dialog of the frame is showing.
     */
    public static boolean isModalDlgUp(Frame frame)
    {
        if(frame == null)
            return false;
        Window[] owned = frame.getOwnedWindows();
        // Checks only the windows the frame owns directly, and only those that are modal dialogs
        // and are showing.
        for(int i = 0; i < owned.length; i++)
            if(owned[i] instanceof java.awt.Dialog && ((java.awt.Dialog) owned[i]).isModal() && owned[i].isShowing())
                return true;
        return false;
    }

    /**
     * Moves and shrinks the window so it lies on the screen.
     */
    public static void adjustWindow(Window window)
    {
        // Assumes a 1024 by 768 screen at the origin when the window has no graphics
        // configuration.
        Rectangle screen = window.getGraphicsConfiguration() == null ? new Rectangle(0, 0, 1024, 768)
            : window.getGraphicsConfiguration().getBounds();
        Rectangle r = window.getBounds();
        // Shrinking first guarantees that the clamps below can place the window. On a 1024-wide
        // screen, a 300-wide window at x 900 moves to x 724, so its right edge is on screen, and
        // the x is never less than the screen's left edge.
        r.width = Math.min(r.width, screen.width);
        r.height = Math.min(r.height, screen.height);
        r.x = Math.max(screen.x, Math.min(r.x, screen.x + screen.width - r.width));
        r.y = Math.max(screen.y, Math.min(r.y, screen.y + screen.height - r.height));
        window.setBounds(r);
    }

    /**
     * The file with the extension added when its name does not end with it.
     */
    public static File enforceExtension(File file, String ext)
    {
        // Compares the extension without regard to case, so "Ship.SSD" already ends with ".ssd"; a
        // null file is returned as null, and "ship" with ".ssd" gives "ship.ssd".
        if(file == null || file.getName().toLowerCase().endsWith(ext.toLowerCase()))
            return file;
        return new File(file.getPath() + ext);
    }

    /**
     * True when the path lies in the plug-in's library directory.
     */
    public static boolean inLibrary(String path, String pluginId)
    {
        // A plain prefix test of the path string against the library directory string.
        return path != null && path.startsWith(GUB.getLibraryDir(pluginId));
    }

    /**
     * True when the library file exists: a "~" name on this machine, others on the library
     * server.
     */
    public static boolean existsInLibrary(String pluginId, String file)
    {
        if(file == null)
            return false;
        try
        {
            // If asking the cache throws a RuntimeException, the check falls back to the directory
            // on disk, with any leading "~" stripped from the name.
            return GUB.getGameLibraryCache(pluginId).exists(file);
        } catch(RuntimeException e)
        {
            return new File(GUB.getLibraryDir(pluginId) + (file.startsWith("~") ? file.substring(1) : file)).isFile();
        }
    }

    /**
     * An image of the plug-in's library, from this machine or the library server.
     */
    public static ImageIcon loadLibraryImage(String pluginId, String file) throws java.io.IOException
    {
        byte[] bytes;
        try
        {
            // Uses the same fallback as existsInLibrary: if the cache throws a RuntimeException,
            // the file is loaded from the library directory, without its "~".
            bytes = GUB.getGameLibraryCache(pluginId).get(file);
        } catch(RuntimeException e)
        {
            File local = new File(GUB.getLibraryDir(pluginId) + (file.startsWith("~") ? file.substring(1) : file));
            if(!local.isFile())
                throw new FileNotFoundException(local.getPath());
            return new ImageIcon(local.getPath());
        }
        // A null from the cache means it does not have the file.
        if(bytes == null)
            throw new FileNotFoundException(file);
        return new ImageIcon(bytes);
    }

    /**
     * The SSD as the text of its SSD= records, for an .ssd export file.
     */
    public static String exportString(gub.plugins.game.fc.SSD ssd)
    {
        java.io.StringWriter writer = new java.io.StringWriter();
        java.io.PrintWriter output = new java.io.PrintWriter(writer);
        try
        {
            // An IOException from saveShip is printed, and whatever was written before it is still
            // returned.
            ssd.saveShip(output);
        } catch(java.io.IOException e)
        {
            e.printStackTrace();
        }
        output.flush();
        return writer.toString();
    }

    /**
     * Reads points written as "x,y|x,y|"; empty or bad entries are skipped.
     */
    public static java.awt.Point[] convertBufferToPtArray(StringBuffer buf)
    {
        java.util.Vector pts = new java.util.Vector();
        if(buf != null)
        {
            // The '|' is escaped for the regular expression, and split drops the trailing empty
            // entry: "1,2|3,4|" yields two entries.
            String[] entries = buf.toString().split("\\|");
            for(int i = 0; i < entries.length; i++)
            {
                String[] parts = entries[i].split(",");
                // Entries with fewer than two parts are skipped, and any parts after the second
                // are ignored.
                if(parts.length < 2)
                    continue;
                try
                {
                    pts.addElement(new java.awt.Point(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())));
                } catch(NumberFormatException e)
                {
                }
            }
        }
        // A null or empty buffer gives an empty array, never null.
        java.awt.Point[] result = new java.awt.Point[pts.size()];
        pts.copyInto(result);
        return result;
    }
}
