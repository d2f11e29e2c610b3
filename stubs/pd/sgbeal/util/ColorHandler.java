// Stand-in for the outside library class pd.sgbeal.util.ColorHandler, written from its callers.
package pd.sgbeal.util;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Names for colours: the names of the java.awt.Color constants (e.g. "green"), else "#rrggbb".
 */
public class ColorHandler {

    public String getNameForColor(Color c) {
        Field[] fields = Color.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            try {
                if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == Color.class
                        && fields[i].getName().equals(fields[i].getName().toLowerCase())
                        && c.equals(fields[i].get(null))) {
                    return fields[i].getName();
                }
            } catch (IllegalAccessException e) {
            }
        }
        return String.format("#%06x", c.getRGB() & 0xffffff);
    }

    /**
     * Null for a name that is neither a colour constant nor "#rrggbb".
     */
    public Color getColorForName(String name) {
        if (name == null) {
            return null;
        }
        if (name.startsWith("#")) {
            try {
                return new Color(Integer.parseInt(name.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            Field f = Color.class.getField(name);
            return f.getType() == Color.class ? (Color) f.get(null) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "rrggbb" in hex, with no '#', so it fits in comma separated records.
     */
    public static String getStringFromColor(Color c) {
        return String.format("%06x", c.getRGB() & 0xffffff);
    }

    /**
     * Reads "rrggbb", "#rrggbb" or a colour constant name; null otherwise.
     */
    public static Color getColorFromString(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim();
        if (str.matches("[0-9a-fA-F]{6}")) {
            str = "#" + str;
        }
        return new ColorHandler().getColorForName(str);
    }
}
