// Stand-in for the outside library class pd.sgbeal.util.StringToker, written from its callers:
// enumerates the parts of a string between delimiters, keeping empty parts.
package pd.sgbeal.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class StringToker implements Enumeration
{
    private String str;
    private String delim;
    private int pos = 0;

    public StringToker(String str, String delim)
    {
        this.str = str;
        this.delim = delim;
    }

    public boolean hasMoreElements()
    {
        return pos <= str.length();
    }

    public Object nextElement()
    {
        if(!hasMoreElements())
            throw new NoSuchElementException();
        int index = str.indexOf(delim, pos);
        if(index < 0)
            index = str.length();
        String token = str.substring(pos, index);
        pos = index + delim.length();
        return token;
    }
}
