// Stand-in for the outside library class pd.pfranz.util.ValueUtil, written from its callers:
// reads numbers from text.
package pd.pfranz.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueUtil
{
    /** Throws NumberFormatException when the text is not a number. */
    public static double getDoubleValue(String str)
    {
        return Double.parseDouble(str.trim());
    }

    /** Throws NumberFormatException when the text is not a whole number. */
    public static int getIntValue(String str)
    {
        return Integer.parseInt(str.trim());
    }

    /**
     * The first whole number in the text, with its minus sign, e.g. 8 for "8*"; 0 if none.
     */
    public static int getDirtyIntValue(String str)
    {
        Matcher m = Pattern.compile("-?\\d+").matcher(str);
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    /** "1", or "true" in any case, is true. */
    public static boolean getBooleanValue(String str)
    {
        str = str.trim();
        return str.equals("1") || str.equalsIgnoreCase("true");
    }

    /** Whether the text is a number, e.g. "12" or "-1.5". */
    public static boolean isNumber(String str)
    {
        try
        {
            Double.parseDouble(str.trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
