// Stand-in for the outside library class pd.pfranz.util.VectorUtil, written from its callers:
// collection helpers.
package pd.pfranz.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

public class VectorUtil
{
    /** The strings of the iterator, sorted. */
    public static Vector getSortedStringValues(Iterator iter)
    {
        Vector vec = new Vector();
        while (iter.hasNext())
            vec.addElement(iter.next());
        Collections.sort(vec);
        return vec;
    }
}
