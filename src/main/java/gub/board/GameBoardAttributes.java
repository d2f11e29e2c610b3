/*
 * Keeps a board's serializable state: three piles of pieces in Vectors, and name-keyed Hashtables
 * for shared attributes, board lists, range trackers, window positions and properties, plus an
 * alarm list. The setters remove an entry when given null, so a null from a getter always means
 * the name is absent. Only cellSize goes to and from the player's settings, under a key made from
 * the plug-in id.
 */
package gub.board;

import gub.GUB;
import gub.GameController;
import gub.board.list.BoardList;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The saved state of a board: the pieces of its piles (their attributes),
 * the attributes shared by the players, and this player's board lists,
 * alarms, range trackers, window positions and properties.
 */
public class GameBoardAttributes implements Serializable
{
    /**
     * Prefixes the settings keys; for plug-in id "abc", readDefaults and saveDefaults use
     * "abc.cellSize".
     */
    public String pluginId;
    /** the map's cell size; 0 keeps the size the map was made with */
    public int cellSize;
    /**
     * The three piles are raw Vectors, so nothing here checks the type of their elements.
     */
    public Vector onBoardPieces = new Vector();
    public Vector offBoardPieces = new Vector();
    public Vector discardedPieces = new Vector();

    /**
     * Hashtable throws on null keys and values, which is why every setter below removes the entry
     * instead of storing null.
     */
    protected Hashtable sharedAttributes = new Hashtable();
    protected Hashtable boardLists = new Hashtable();
    protected ArrayList alarms = new ArrayList();
    protected Hashtable rangeTrackers = new Hashtable();
    protected Hashtable windowPositions = new Hashtable();
    protected Hashtable properties = new Hashtable();

    public GameBoardAttributes(String pluginId)
    {
        this.pluginId = pluginId;
    }

    /**
     * Reads this player's settings for the plug-in.
     */
    public void readDefaults()
    {
        // The current cellSize is passed along with the key, so it must be set before this call.
        cellSize = GUB.getUserInfoPropInt(pluginId + ".cellSize", cellSize);
    }

    public void saveDefaults()
    {
        // Written as a decimal string under the same key readDefaults reads.
        GUB.setUserInfoProp(pluginId + ".cellSize", Integer.toString(cellSize));
    }

    /**
     * Called when the board is loaded, before its pieces are made from the piles; subclasses may
     * rewrite the piles.
     */
    public void loaded(GameController gc)
    {
    }

    /** The game master, kept as a shared attribute; null when nobody has claimed it. */
    public String getGameOwner()
    {
        // Throws ClassCastException if something other than a String was stored under GAME_OWNER.
        return (String) sharedAttributes.get(GameBoard.GAME_OWNER);
    }

    public boolean isGameOwner(String user)
    {
        // A null user is never the owner, and with no owner claimed the equals gives false for
        // everyone.
        return user != null && user.equals(getGameOwner());
    }

    public Object getSharedAttribute(String name)
    {
        return sharedAttributes.get(name);
    }

    public Object getSharedAttribute(String name, Object defaultValue)
    {
        Object value = sharedAttributes.get(name);
        // A stored value is never null, so the default is returned only when the name is absent.
        return value == null ? defaultValue : value;
    }

    /**
     * A null value removes the attribute.
     */
    public void setSharedAttribute(String name, Object value)
    {
        if(value == null)
            sharedAttributes.remove(name);
        else
            sharedAttributes.put(name, value);
    }

    public BoardList addBoardList(String name)
    {
        // A list already under the name is replaced and dropped.
        BoardList list = new BoardList(name);
        boardLists.put(name, list);
        return list;
    }

    public BoardList getBoardList(String name)
    {
        return (BoardList) boardLists.get(name);
    }

    public ArrayList getAlarms()
    {
        // Returns the live list, so a caller's changes alter the saved state.
        return alarms;
    }

    public void setAlarms(ArrayList alarms)
    {
        // Null is replaced by an empty list, so getAlarms never returns null.
        this.alarms = alarms == null ? new ArrayList() : alarms;
    }

    public Vector getRangeTrackers(String name)
    {
        return (Vector) rangeTrackers.get(name);
    }

    public void setRangeTrackers(String name, Vector trackers)
    {
        if(trackers == null)
            rangeTrackers.remove(name);
        else
            rangeTrackers.put(name, trackers);
    }

    public Rectangle getWindowPosition(String name)
    {
        return (Rectangle) windowPositions.get(name);
    }

    public void setWindowPosition(String name, Rectangle bounds)
    {
        if(bounds == null)
            windowPositions.remove(name);
        else
            windowPositions.put(name, bounds);
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        if(value == null)
            properties.remove(name);
        else
            properties.put(name, value);
    }
}
