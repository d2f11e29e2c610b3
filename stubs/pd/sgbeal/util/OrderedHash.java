// Stand-in for the outside library class pd.sgbeal.util.OrderedHash, written from its callers:
// a hash table that keeps its keys in insertion order and can be read by position.
package pd.sgbeal.util;

import java.util.Hashtable;
import java.util.Vector;

public class OrderedHash
{
    private Hashtable hash = new Hashtable();
    private Vector keys = new Vector();

    public Object put(Object key, Object value)
    {
        if(!hash.containsKey(key))
            keys.addElement(key);
        return hash.put(key, value);
    }

    public Object get(Object key)
    {
        return hash.get(key);
    }

    public Object get(int index)
    {
        return hash.get(keys.elementAt(index));
    }

    public Object getKey(int index)
    {
        return keys.elementAt(index);
    }

    public int indexOf(Object key)
    {
        return keys.indexOf(key);
    }

    public Object remove(Object key)
    {
        keys.removeElement(key);
        return hash.remove(key);
    }

    public void clear()
    {
        keys.removeAllElements();
        hash.clear();
    }

    public int size()
    {
        return keys.size();
    }

    public Vector getKeys()
    {
        return keys;
    }

    public void trimToSize()
    {
        keys.trimToSize();
    }
}
