// Stand-in for the outside library class pd.pfranz.util.ValueUtil, written from its callers:
// reads numbers from text.
package pd.pfranz.util;

public class ValueUtil
{
    /** Throws NumberFormatException when the text is not a number. */
    public static double getDoubleValue(String str)
    {
        return Double.parseDouble(str.trim());
    }
}
