// Stand-in for the outside library class pd.eirc.Channel, written from its callers: a channel
// name and its members, each nick with its "@"/"+" prefix.
package pd.eirc;

import java.util.Vector;

public class Channel
{
    private String name;
    private Vector nicks = new Vector();

    Channel(String name)
    {
        this.name = name;
    }

    String getName()
    {
        return name;
    }

    public synchronized String[] getNicks()
    {
        String[] result = new String[nicks.size()];
        nicks.copyInto(result);
        return result;
    }

    /** The member as listed (with prefix), or null. */
    synchronized String findNick(String nick)
    {
        for(int i = 0; i < nicks.size(); i++)
        {
            String listed = (String) nicks.elementAt(i);
            if(NickList.canonicalize(listed).equalsIgnoreCase(nick))
                return listed;
        }
        return null;
    }

    /** Adds or replaces the member; returns false if it was already listed exactly so. */
    synchronized boolean setNick(String listed)
    {
        String old = findNick(NickList.canonicalize(listed));
        if(listed.equals(old))
            return false;
        if(old != null)
            nicks.removeElement(old);
        nicks.addElement(listed);
        return true;
    }

    synchronized boolean removeNick(String nick)
    {
        return nicks.removeElement(findNick(nick));
    }
}
