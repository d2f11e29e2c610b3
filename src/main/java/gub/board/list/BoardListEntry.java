/*
 * Pairs a key and a value with a unique id that is generated when the entry is created.
 */
package gub.board.list;

import gub.GameController;

import java.io.Serializable;

/**
 * One keyed value of a board list.
 */
public class BoardListEntry implements Serializable
{
    protected String id;
    protected String key;
    protected Object value;

    public BoardListEntry()
    {
        id = GameController.createUniqueId();
    }

    public BoardListEntry(String key, Object value)
    {
        // The id is generated before the key and value are set.
        this();
        this.key = key;
        this.value = value;
    }

    public String getUniqueId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public String toString()
    {
        // Produces, for example, "hp=5" for key "hp" and value 5.
        return key + "=" + value;
    }
}
