/*
 * Maps string keys to BoardListEntry objects under a list name, in the order the keys were first
 * added.
 */
package gub.board.list;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A named list of keyed entries kept with the board.
 */
public class BoardList implements Serializable
{
    protected String name;
    protected LinkedHashMap entries = new LinkedHashMap();

    public BoardList(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Adds or replaces the entry of the key.
     */
    public BoardListEntry addEntry(String key, Object value)
    {
        BoardListEntry entry = new BoardListEntry(key, value);
        // Re-adding a key keeps that key's original position, because LinkedHashMap keeps
        // insertion order, but the key gets a new entry with a new id.
        entries.put(key, entry);
        return entry;
    }

    public Object get(String key)
    {
        // Returns the entry object itself, not its value.
        return entries.get(key);
    }

    public BoardListEntry remove(String key)
    {
        return (BoardListEntry) entries.remove(key);
    }

    public boolean containsKey(String key)
    {
        return entries.containsKey(key);
    }

    public List<String> getKeys()
    {
        // Both getters return copies, so changing the returned list does not change this list.
        return new ArrayList<String>(entries.keySet());
    }

    public List<BoardListEntry> getValues()
    {
        return new ArrayList<BoardListEntry>(entries.values());
    }
}
