// Stand-in for the outside library class pd.pfranz.util.StringSplitter, written from its callers.
package pd.pfranz.util;

import java.util.Vector;

public class StringSplitter
{
    /**
     * Splits at each occurrence of the delimiter; empty parts are kept.
     */
    public static Vector splitString(String str, String delim)
    {
        Vector parts = new Vector();
        int start = 0;
        int index;
        while((index = str.indexOf(delim, start)) >= 0)
        {
            parts.addElement(str.substring(start, index));
            start = index + delim.length();
        }
        parts.addElement(str.substring(start));
        return parts;
    }

    public static Vector splitStringBuffer(StringBuffer buf, String delim)
    {
        return splitString(buf.toString(), delim);
    }
}
