package gub.board.eventlog;

import gub.GameController;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The log of game events.
 */
public class EventLog implements Serializable
{
    protected Vector entries = new Vector();

    public void addEntry(Entry entry)
    {
        entries.addElement(entry);
    }

    public Vector getEntries()
    {
        return entries;
    }

    /**
     * One logged event; its fields are attributes so it travels like a piece.
     */
    public static class Entry implements Serializable
    {
        protected String id;
        protected Hashtable attributes = new Hashtable();

        public Entry()
        {
            id = GameController.createUniqueId();
        }

        public String getUniqueId()
        {
            return id;
        }

        /**
         * A null value removes the attribute.
         */
        public void setAttribute(String name, Object value)
        {
            if(value == null)
                attributes.remove(name);
            else
                attributes.put(name, value);
        }

        public Object getAttribute(String name)
        {
            return attributes.get(name);
        }

        public Map getAttributes()
        {
            return attributes;
        }
    }
}
