/*
 * Turns room traffic into game events for an HttpRoom: object add, update and remove callbacks,
 * plus plain or serialized chat messages, all become FIRE_EVENT GUBNetMessages or text passed to
 * the room. Each object's kind comes from the prefix of its id before the first '*': "gp*" for
 * pieces, "terrain*", "log*", "board_list*" and "board*". Object state lives in the room's
 * ObjectStore; every handler reads or writes that store before building an event. A matching
 * factory method builds the event from the stored attributes. Adds must come before changes:
 * changeObject ignores ids the store does not hold.
 */
package gub.net.server.http.receiver;

import gub.Util;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.LogEntryEvent;
import gub.event.PieceEvent;
import gub.event.TerrainEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.net.GUBNetMessage;
import gub.net.server.http.HttpRoom;
import gub.net.server.ircgame.receiver.IrcGameRoomReceiver;
import gub.net.server.object.ObjectStore;
import gub.net.server.object.RoomObject;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.franzgames.game.RoomListener;

/**
 * Bridges the room's listener callbacks to the room's own notification methods, keeping no state
 * besides the room.
 */
public class HttpRoomListener implements RoomListener
{
    /**
     * Set once in the constructor; every store lookup and every notification goes through this
     * room.
     */
    HttpRoom room;

    public HttpRoomListener(HttpRoom room)
    {
        this.room = room;
    }

    public HttpRoom getRoom()
    {
        return room;
    }

    public ObjectStore getObjectStore()
    {
        return getRoom().getObjectStore();
    }

    /**
     * Only the type "event_msg" means the text is a serialized GUBNetMessage; any other type, null
     * included, is shown as chat text with a newline added.
     */
    public void message(String from, String message, String type)
    {
        if ((type != null) && type.equals("event_msg") == true)
        {
            Object obj = GUBNetMessage.readObject(message, true);
            if (obj == null)
            {
System.out.println("Problem from <" + from + "> with buffer = <" + message + ">");
            }
            // Any Throwable thrown while casting or dispatching is printed and swallowed, so one
            // bad message never reaches the caller.
            try
            {
                getRoom().notifyObjectRecieved((GUBNetMessage) obj);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        else
        {
            getRoom().notifyTextRecieved(from, message + "\n", 0);
        }
    }

    /**
     * Stores and activates the object before building the event, because the createAdd*Event
     * methods look the object up in the store and changeObject only notifies for active or board
     * objects.
     */
    public void addObject(String from, String objId, Map<String, String> attributes)
    {
        RoomObject obj = new RoomObject();
        obj.setId(objId);

        getObjectStore().addObject(obj);

        // Activation makes later changeObject calls on this id fire change events.
        obj.setActivated(true);

        System.err.println("createAddPiece: objId = " + objId);
        // An id with no known prefix, such as "foo*1", is still stored but fires nothing, since
        // addEvent stays null.
        BaseGUBEvent addEvent = null;
        if (objId.startsWith("gp*") == true)
        {
            addEvent = createAddPieceEvent(objId, attributes);
        }
        else if (objId.startsWith("terrain*") == true)
        {
            addEvent = createAddTerrainEvent(objId, attributes);
        }
        else if (objId.startsWith("log*") == true)
        {
            addEvent = createAddLogEvent(objId, attributes);
        }
        else if (objId.startsWith("board_list*") == true)
        {
            addEvent = createAddBoardListEvent(objId, attributes);
        }
        else if (objId.startsWith("board*") == true)
        {
            // Board objects get no add event; instead each attribute goes through changeObject,
            // which fires one board change event per key because the object is already active.
            attributes.keySet().forEach(key -> changeObject(objId, key, attributes.get(key)));
        }
        // Null here covers board ids and unknown prefixes, and also a factory that failed, for
        // example from a missing class name; the stored object stays in the store either way.
        if (addEvent == null)
        {
            return;
        }

        GUBNetMessage msg = new GUBNetMessage("system", "FIRE_EVENT", addEvent);
        getRoom().notifyObjectRecieved(msg);
    }

    /**
     * Unknown ids are logged and dropped. Each attribute is applied on its own through
     * changeObject, so one update with three keys fires up to three separate events, in the map's
     * iteration order.
     */
    public void updateObject(String from, String objId, Map<String, String> attributes)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        if (obj == null)
        {
System.err.println("updateObject: Object Not Found, objId = " + objId);
            return;
        }

        attributes.keySet().forEach(key -> changeObject(objId, key, attributes.get(key)));
    }

    /**
     * Applies one attribute and, when the object is active or is a board object, fires a change
     * event carrying both the old and the new value.
     */
    public void changeObject(String objId, String attr, String value)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        boolean sendNotification = false;
        if (obj == null)
        {
System.err.println("changeObject: Object Not Found, objId = " + objId + " attr = " + attr);
            return;
        }

        //
        // Since this is an update - we have to know the previous value in order to fire
        // the event.
        //
        Object prevValue = obj.getObjectAttribute(attr);
        // The previous value must be read before this write, or the event could not report what
        // changed.
        obj.setAttribute(attr, value);

        if (obj.isActivated() == true)
        {
            sendNotification = true;
        }
        else if (objId.startsWith("board*"))
        {
            //
            // Board attributes send notifications even when inactive
            //
            sendNotification = true;
        }
        if (sendNotification == true)
        {
            // The new value is read back through getObjectAttribute rather than taken from the raw
            // string, so the event carries the same form as prevValue.
            Object newValue = obj.getObjectAttribute(attr);
            GUBNetMessage msg = null;
            if (objId.startsWith("gp*") == true)
            {
                msg = new GUBNetMessage("system", "FIRE_EVENT",
                    createChangePieceEvent(objId, attr, prevValue, newValue));
            }
            else if (objId.startsWith("terrain*") == true)
            {
                msg = new GUBNetMessage("system", "FIRE_EVENT",
                    createChangeTerrainEvent(objId, attr, prevValue, newValue));
            }
            else if (objId.startsWith("board*") == true)
            {
                msg = new GUBNetMessage("system", "FIRE_EVENT",
                    createChangeBoardEvent(objId, attr, prevValue, newValue));
            }
            else if (objId.startsWith("log*") == true)
            {
                msg = new GUBNetMessage("system", "FIRE_EVENT",
                        createChangeLogEvent(objId, attr, prevValue, newValue));
            }
            else if (objId.startsWith("board_list*") == true)
            {
                msg = new GUBNetMessage("system", "FIRE_EVENT",
                    createChangeBoardListEvent(objId, attr, prevValue, newValue));
            }
            // Msg stays null for an id with no known prefix, and then nothing is sent, though the
            // attribute was still stored.
            if (msg != null)
            {
                getRoom().notifyObjectRecieved(msg);
            }
        }
    }

    /**
     * Ids not in the store are ignored silently. The object is removed from the store before the
     * event is built; the remove events need only the id.
     */
    public void removeObject(String from, String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        if (obj == null)
        {
            return;
        }
        getObjectStore().removeObject(objId);

        // No branch handles "board*", so removing a board object updates the store but fires no
        // event.
        GUBNetMessage msg = null;
        if (objId.startsWith("gp*") == true)
        {
            System.err.println("createRemovePiece: objId = " + objId);
            msg = new GUBNetMessage("system", "FIRE_EVENT",
                createRemovePieceEvent(objId));
        }
        else if (objId.startsWith("terrain*") == true)
        {
            msg = new GUBNetMessage("system", "FIRE_EVENT",
                createRemoveTerrainEvent(objId));
        }
        else if (objId.startsWith("log*") == true)
        {
            msg = new GUBNetMessage("system", "FIRE_EVENT",
                    createRemoveLogEvent(objId));
        }
        else if (objId.startsWith("board_list*") == true)
        {
            msg = new GUBNetMessage("system", "FIRE_EVENT",
                    createRemoveBoardListEvent(objId));
        }
        if (msg != null)
        {
            getRoom().notifyObjectRecieved(msg);
        }
    }

    /**
     * Builds the attribute object through reflection from the class named by the stored object.
     * That class must have a public constructor taking a GamePiece, which is given null here.
     * Returns null if the object is missing, has no class name, or any reflective step fails.
     */
    protected GamePieceAttributes createGamePieceAttributesObject(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        if (obj == null)
        {
            return null;
        }
        if (obj.getObjectClassName() == null)
        {
            return null;
        }
        try
        {
            Class cls = Util.loadClass(obj.getObjectClassName());
            Constructor con = cls.getConstructor(new Class[]{GamePiece.class});
            GamePieceAttributes attribs = (GamePieceAttributes) con.newInstance(new Object[]{null});
            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext() == true)
            {
                String name = (String) iter.next();
                // Attributes listed in IrcGameRoomReceiver.excludeAttribs are skipped, so they
                // never reach the built attribute object.
                if (IrcGameRoomReceiver.excludeAttribs.contains(name))
                {
                    continue;
                }
                attribs.setAttribute(name, obj.getObjectAttribute(name), false);
            }
            return attribs;
        }
        catch (InstantiationException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
        catch (InvocationTargetException ex)
        {
            ex.printStackTrace();
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Works the same as createGamePieceAttributesObject, but the class must have a public
     * constructor taking a TerrainPiece.
     */
    protected TerrainPieceAttributes createTerrainAttributesObject(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        if (obj == null)
        {
            return null;
        }
        if (obj.getObjectClassName() == null)
        {
            return null;
        }
        try
        {
            Class cls = Util.loadClass(obj.getObjectClassName());
            Constructor con = cls.getConstructor(new Class[]{TerrainPiece.class});
            TerrainPieceAttributes attribs = (TerrainPieceAttributes) con.newInstance(new Object[]{null});
            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext() == true)
            {
                String name = (String) iter.next();
                if (IrcGameRoomReceiver.excludeAttribs.contains(name))
                {
                    continue;
                }
                attribs.setAttribute(name, obj.getObjectAttribute(name), false);
            }
            return attribs;
        }
        catch (InstantiationException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
        catch (InvocationTargetException ex)
        {
            ex.printStackTrace();
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Also needs the stored object to have a class name, but always builds a plain EventLog.Entry
     * rather than loading that class.
     */
    protected EventLog.Entry createLogEntryObject(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        if (obj == null)
        {
            return null;
        }
        if (obj.getObjectClassName() == null)
        {
            return null;
        }
        try
        {
            EventLog.Entry entry = new EventLog.Entry();
            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext() == true)
            {
                String name = (String) iter.next();
                if (IrcGameRoomReceiver.excludeAttribs.contains(name))
                {
                    continue;
                }
                entry.setAttribute(name, obj.getObjectAttribute(name));
            }
            return entry;
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the entry through the named class's no-argument constructor and gives it the short
     * id from getId. setValue is then called once for each attribute that is not excluded.
     */
    protected BoardListEntry createBoardListEntryObject(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        if (obj == null)
        {
            return null;
        }
        if (obj.getObjectClassName() == null)
        {
            return null;
        }
        try
        {
            Class cls = Util.loadClass(obj.getObjectClassName());
            BoardListEntry entry = (BoardListEntry) cls.newInstance();
            entry.setId(getId(objId));
            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext() == true)
            {
                String name = (String) iter.next();
                if (IrcGameRoomReceiver.excludeAttribs.contains(name))
                {
                    continue;
                }
                entry.setValue(obj.getObjectAttribute(name));
            }
            return entry;
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (InstantiationException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other builders, this one does not require a class name. It returns a new map of
     * all attributes that are not excluded, or null if the object is missing.
     */
    protected Map<String, Object> createGameBoardAttributeList(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        if (obj == null)
        {
            return null;
        }
        try
        {
            Map<String, Object> attribs = new HashMap<String, Object>();
            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext() == true)
            {
                String name = (String) iter.next();
                if (IrcGameRoomReceiver.excludeAttribs.contains(name))
                {
                    continue;
                }
                attribs.put(name, obj.getObjectAttribute(name));
            }
            return attribs;
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
        catch (SecurityException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    protected PieceEvent createRemovePieceEvent(String objId)
    {
        return new PieceEvent(getId(objId), PieceEvent.PIECE_REMOVE);
    }

    protected PieceEvent createChangePieceEvent(String objId, String attr, Object oldValue, Object newValue)
    {
        return new PieceEvent(getId(objId), PieceEvent.PIECE_UPDATE, attr, oldValue, newValue, false);
    }

    /**
     * The board event carries no object id: its source is null and only the attribute name
     * identifies what changed.
     */
    protected BoardEvent createChangeBoardEvent(String objId, String attr, Object oldValue, Object newValue)
    {
        BoardEvent event = new BoardEvent(null, "MsgBoardSetAttribute", oldValue, newValue);
        event.setAttribute(attr);
        return event;
    }

    /**
     * Carries the whole attribute map as the new value of a single list event; the map is null
     * when the object is not in the store.
     */
    protected BoardEvent createListChangeBoardEvent(String objId)
    {
        Map<String, Object> list = createGameBoardAttributeList(objId);
        BoardEvent event = new BoardEvent(null, "MsgBoardSetAttributeList", null, list);
        return event;
    }

    /**
     * Copies the incoming attributes into the stored object first, because
     * createGamePieceAttributesObject reads from the store and not from this map. The board pile
     * from the built attributes becomes the event's new-value argument.
     */
    protected PieceEvent createAddPieceEvent(String objId, Map<String, String> attributes)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        // Assumes addObject has already stored the object; called with an id the store lacks, obj
        // is null here.
        attributes.keySet().forEach(attr -> obj.setAttribute(attr, attributes.get(attr)));

        GamePieceAttributes attrs = createGamePieceAttributesObject(objId);
        if (attrs == null)
        {
            return null;
        }

        return new PieceEvent(getId(objId), PieceEvent.PIECE_ADD, null, attrs.getBoardPile(), attrs, false);
    }

    protected TerrainEvent createRemoveTerrainEvent(String objId)
    {
        return new TerrainEvent(getId(objId), TerrainEvent.REMOVE);
    }

    protected TerrainEvent createChangeTerrainEvent(String objId, String attr, Object oldValue, Object newValue)
    {
        return new TerrainEvent(getId(objId), TerrainEvent.UPDATE, attr, oldValue, newValue, false);
    }

    /**
     * Same two steps as createAddPieceEvent, but the event's new-value argument is left null.
     */
    protected TerrainEvent createAddTerrainEvent(String objId, Map<String, String> attributes)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        attributes.keySet().forEach(attr -> obj.setAttribute(attr, attributes.get(attr)));

        TerrainPieceAttributes attrs = createTerrainAttributesObject(objId);
        if (attrs == null)
        {
            return null;
        }

        return new TerrainEvent(getId(objId), TerrainEvent.ADD, null, null, attrs, false);
    }

    protected LogEntryEvent createRemoveLogEvent(String objId)
    {
        return new LogEntryEvent(getId(objId), LogEntryEvent.LOG_REMOVE);
    }

    protected LogEntryEvent createChangeLogEvent(String objId, String attr, Object oldValue, Object newValue)
    {
        return new LogEntryEvent(getId(objId), LogEntryEvent.LOG_UPDATE, attr, oldValue, newValue);
    }

    /**
     * Copies the attributes into the store and then builds a log entry from them. A null entry,
     * meaning the class name is missing, cancels the event.
     */
    protected LogEntryEvent createAddLogEvent(String objId, Map<String, String> attributes)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        attributes.keySet().forEach(attr -> obj.setAttribute(attr, attributes.get(attr)));

        EventLog.Entry logEntry = createLogEntryObject(objId);
        if (logEntry == null)
        {
            return null;
        }

        return new LogEntryEvent(getId(objId), LogEntryEvent.LOG_ADD, null, null, logEntry);
    }

    protected BoardListEntryEvent createRemoveBoardListEvent(String objId)
    {
        return new BoardListEntryEvent(getId(objId), BoardListEntryEvent.ITEM_REMOVE);
    }

    protected BoardListEntryEvent createChangeBoardListEvent(String objId, String attr, Object oldValue, Object newValue)
    {
        return new BoardListEntryEvent(getId(objId), BoardListEntryEvent.ITEM_UPDATE, attr, oldValue, newValue);
    }

    /**
     * Copies the attributes into the store and then builds a board list entry through reflection.
     * A null entry cancels the add event.
     */
    protected BoardListEntryEvent createAddBoardListEvent(String objId, Map<String, String> attributes)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        attributes.keySet().forEach(attr -> obj.setAttribute(attr, attributes.get(attr)));

        BoardListEntry logEntry = createBoardListEntryObject(objId);
        if (logEntry == null)
        {
            return null;
        }

        return new BoardListEntryEvent(getId(objId), BoardListEntryEvent.ITEM_ADD, null, null, logEntry);
    }

    /**
     * Strips the kind prefix: "gp*12" has '*' at index 2, so the result is "12". With no '*'
     * (index -1), or a '*' at index 0 as in "*x", the id is returned as it is.
     */
    protected String getId(String objId)
    {
        int index = objId.indexOf('*');
        if (index > 0)
        {
            return objId.substring(index + 1);
        }
        return objId;
    }
}
