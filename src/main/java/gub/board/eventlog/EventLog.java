/*
 * Keeps an ordered, serializable list of event entries. Each entry carries a generated unique id
 * and a table of named attributes, so an entry can be looked up by its id. The log holds one lock
 * key; each Entry is built with its own lock and shown keys, which it stores as attributes.
 */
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
    /**
     * Entries are kept in the order they were added.
     */
    protected Vector entries = new Vector();
    /** the key new entries are locked with, so only their maker reads them */
    protected String lockKey;

    public void setLockKey(String lockKey)
    {
        this.lockKey = lockKey;
    }

    public void addEntry(Entry entry)
    {
        entries.addElement(entry);
    }

    public Vector getEntries()
    {
        // Returns the live vector, so any change made through it changes the log.
        return entries;
    }

    public Entry getEntry(String id)
    {
        for(int i = 0; i < entries.size(); i++)
        {
            // A linear scan that returns the first entry with the id, or null when none has it.
            if(((Entry) entries.elementAt(i)).getUniqueId().equals(id))
                return (Entry) entries.elementAt(i);
        }
        return null;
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
            // Every entry gets a fresh id when it is created; setId can replace it afterwards.
            id = GameController.createUniqueId();
        }

        /**
         * An event: the keys it is locked and shown with, its text, and whether it is shown.
         */
        public Entry(String lockKey, String shownKey, String event, boolean shown)
        {
            // Calling this() gives the entry its id before the attributes are set.
            this();
            setAttribute("lock_key", lockKey);
            setAttribute("shown_key", shownKey);
            setAttribute("event", event);
            // The shown flag is stored as a Boolean object.
            setAttribute("shown", Boolean.valueOf(shown));
        }

        public void setEventDetails(String details)
        {
            setAttribute("event_details", details);
        }

        public String getUniqueId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        /**
         * A null value removes the attribute.
         */
        public void setAttribute(String name, Object value)
        {
            // Hashtable refuses null values, so a null value removes the attribute instead.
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
            // The live table is returned, not a copy.
            return attributes;
        }
    }
}
