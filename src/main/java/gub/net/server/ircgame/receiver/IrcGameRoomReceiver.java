/*
 * Applies object operations for one room: it updates the ObjectStore shared with the owning
 * IrcGameRoom and fires "FIRE_EVENT" messages into the room through notifyObjectRecieved. An
 * object is created bare by addObject and filled by changeObject. It becomes an add event only
 * when activateObject rebuilds a typed object, using reflection on the stored "obj*ClassName"
 * value. The id prefix selects the event kind, and getId strips it to give the id carried by the
 * event. Attribute changes fire events only for activated objects and for the board.
 */
package gub.net.server.ircgame.receiver;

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
import gub.net.server.irc.IrcRoom;
import gub.net.server.irc.receiver.IrcRoomReceiver;
import gub.net.server.ircgame.IrcGameRoom;
import gub.net.server.object.ObjectStore;
import gub.net.server.object.RoomObject;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the room's objects in the object store and turns incoming
 * object commands into game events for the room.
 */
public class IrcGameRoomReceiver extends IrcRoomReceiver
{
    /* List of attribute names we don't pass up to the GP object */
    static public final Set<String> excludeAttribs;
    static {
	// Names kept in each RoomObject but skipped when stored attributes are copied into rebuilt
	// objects or into the board attribute map; only the class-name attribute is listed.
	excludeAttribs = new HashSet<String>();
	excludeAttribs.add("obj*ClassName");
    }

    public IrcGameRoomReceiver(IrcRoom room)
    {
        super(room);
    }

    public ObjectStore getObjectStore()
    {
        // This cast holds only because IrcGameRoom.createReceiver constructs this receiver with
        // itself; a receiver for any other room type would throw here.
        return ((IrcGameRoom)getRoom()).getObjectStore();
    }

    public void addObject(String objId)
    {
        // The new object has no attributes yet, and no event is fired until it is activated.
        RoomObject obj = new RoomObject();
        System.err.println("AddObject: objId = " + objId); 
        obj.setId(objId);
        getObjectStore().addObject(obj);
    }

    public void removeObject(String objId)
    {
        // Fabricate a delete event
        RoomObject obj = getObjectStore().getObject(objId);

        // We didn't find the object, so assume its already deleted
        if (obj == null) {
            return;
        }
        // The stored object is no longer needed, because remove events carry only the id. An
        // object already missing returns early above, so a repeated delete fires no second event.
        getObjectStore().removeObject(objId);

        GUBNetMessage msg = null;
        // Ids with any other prefix, including "board*", are removed from the store without firing
        // an event.
        if (objId.startsWith("gp*")) {
            System.err.println("createRemovePiece: objId = " + objId); 
            msg = new GUBNetMessage("system", "FIRE_EVENT", createRemovePieceEvent(objId));
        }
        else if (objId.startsWith("terrain*")) {
            msg = new GUBNetMessage("system", "FIRE_EVENT", createRemoveTerrainEvent(objId));
        }
        else if (objId.startsWith("log*")) {
            msg = new GUBNetMessage("system", "FIRE_EVENT", createRemoveLogEvent(objId));
        }
        else if (objId.startsWith("board_list*")) {
            msg = new GUBNetMessage("system", "FIRE_EVENT", createRemoveBoardListEvent(objId));
        }

        if (msg != null) {
            getRoom().notifyObjectRecieved(msg);
        }
    }

    public void removeAllObjects()
    {
        System.err.println("removeAllObjects!!");
        // Unlike a single removal, the wipe event is fired even when the store is already empty;
        // it carries no object or values.
        GUBNetMessage msg = new GUBNetMessage("system", "FIRE_EVENT",
                                              new BoardEvent(null, "MsgBoardPcWipe", null, null));
        getObjectStore().removeAllObjects();
        getRoom().notifyObjectRecieved(msg);
    }

    public void changeObject(String objId, String attr, String value)
    {
        // Fabricate a change event
        RoomObject obj = getObjectStore().getObject(objId);
        boolean sendNotification = false;

	if (obj == null) {
            System.err.println("changeObject: Object Not Found, objId = " + objId + " attr = " + attr);
	    return;
	}

        // Remember the previous value
	Object prevValue = obj.getObjectAttribute(attr);

        // Set the attribute
	obj.setAttribute(attr, value);

        // Only activated ones get fired on
        if (obj.isActivated()) {
            sendNotification = true;
        }
        // The board itself isn't activated, but it still sends notifications
        else if (objId.startsWith("board*")) {
            sendNotification = true;
        }

        // If we're activated, then send the notification
        if (sendNotification) {
            Object newValue = obj.getObjectAttribute(attr);
            // Find out what sort of object this is for...
            GUBNetMessage msg = null;
            // An unknown prefix leaves msg null: the attribute stays stored but nothing is fired.
            if (objId.startsWith("gp*")) {
            msg = new GUBNetMessage("system", "FIRE_EVENT", createChangePieceEvent(objId, attr, prevValue, newValue));
            }
            else if (objId.startsWith("terrain*")) {
                msg = new GUBNetMessage("system", "FIRE_EVENT", createChangeTerrainEvent(objId, attr, prevValue, newValue));
            }
            else if (objId.startsWith("board*")) {
                msg = new GUBNetMessage("system", "FIRE_EVENT", createChangeBoardEvent(objId, attr, prevValue, newValue));
            }
            else if (objId.startsWith("log*")) {
                msg = new GUBNetMessage("system", "FIRE_EVENT", createChangeLogEvent(objId, attr, prevValue, newValue));
            }
            else if (objId.startsWith("board_list*")) {
                msg = new GUBNetMessage("system", "FIRE_EVENT", createChangeBoardListEvent(objId, attr, prevValue, newValue));
            }

            if (msg != null) {
                getRoom().notifyObjectRecieved(msg);
            }
        }
    }

    public void activateObject(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
        BaseGUBEvent addEvent = null;

	if (obj == null) {
            System.err.println("activateObject: Object Not Found, objId = " + objId);
	    return;
	}

        // If its already activated, then don't do anything
        if (obj.isActivated()) {
            return;
        }

        // Set is activated
        obj.setActivated(true);
        System.err.println("createAddPiece: objId = " + objId); 

        // Now figure out what type of object this is and fire off a creation event

        // First look for a GP
        if (objId.startsWith("gp*")) {
            addEvent = createAddPieceEvent(objId);
        }
        // Now look for a terrain object
        else if (objId.startsWith("terrain*")) {
            addEvent = createAddTerrainEvent(objId);
        }
        // A log entry
        else if (objId.startsWith("log*")) {
            addEvent = createAddLogEvent(objId);
        }
        // A Board List entry
        else if (objId.startsWith("board_list*")) {
            addEvent = createAddBoardListEvent(objId);
        }

        // If we created a valid add object then return it
        if (addEvent == null) return;

        // Send back the result
        GUBNetMessage msg = new GUBNetMessage("system", "FIRE_EVENT", addEvent);
        getRoom().notifyObjectRecieved(msg);
    }

    /**
     * Returns null when the object is absent, has no class name, names a class that is not a
     * GamePieceAttributes, or when any reflective step fails (the stack trace is printed). The
     * class needs a public constructor taking a GamePiece, which is called with null. For example,
     * stored "obj*ClassName"=X and "x"=5 give a new X with "x" set, and the class name is not
     * copied.
     */
    protected GamePieceAttributes createGamePieceAttributesObject(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
	if (obj == null) {
	    return null;
	}
        if (obj.getObjectClassName() == null) {
            return null;
        }

        try {
            Class cls = Util.loadClass(obj.getObjectClassName());
            if (!GamePieceAttributes.class.isAssignableFrom(cls)) {
                return null;
            }
            Constructor con = cls.getConstructor(new Class[] {GamePiece.class});
            GamePieceAttributes attribs =
                (GamePieceAttributes)con.newInstance(new Object[] {null});

            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                if (excludeAttribs.contains(name)) continue;
                attribs.setAttribute(name, obj.getObjectAttribute(name), false);
            }
            return attribs;
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch(InvocationTargetException ex) {
            ex.printStackTrace();
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch(SecurityException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same steps as the game-piece version, but checks against TerrainPieceAttributes
     * and uses a public constructor taking a TerrainPiece, called with null.
     */
    protected TerrainPieceAttributes createTerrainAttributesObject(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
	if (obj == null) {
	    return null;
	}
        if (obj.getObjectClassName() == null) {
            return null;
        }

        try {
            Class cls = Util.loadClass(obj.getObjectClassName());
            if (!TerrainPieceAttributes.class.isAssignableFrom(cls)) {
                return null;
            }
            Constructor con = cls.getConstructor(new Class[] {TerrainPiece.class});
            TerrainPieceAttributes attribs =
                (TerrainPieceAttributes)con.newInstance(new Object[] {null});

            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                if (excludeAttribs.contains(name)) continue;
                attribs.setAttribute(name, obj.getObjectAttribute(name), false);
            }
            return attribs;
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch(InvocationTargetException ex) {
            ex.printStackTrace();
        } catch(NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch(SecurityException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The class name must be present, but it is not used: a plain EventLog.Entry is always built
     * and given every non-excluded attribute.
     */
    protected EventLog.Entry createLogEntryObject(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
	if (obj == null) {
	    return null;
	}
        if (obj.getObjectClassName() == null) {
            return null;
        }

        try {
            EventLog.Entry entry = new EventLog.Entry();

            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                if (excludeAttribs.contains(name)) continue;
                entry.setAttribute(name, obj.getObjectAttribute(name));
            }
            return entry;
        }  catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        }  catch(SecurityException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a public no-argument constructor. The entry's id comes from getId, and each
     * non-excluded attribute is passed in turn to setValue, so when several are stored, each call
     * replaces the value set before it.
     */
    protected BoardListEntry createBoardListEntryObject(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
	if (obj == null) {
	    return null;
	}
        if (obj.getObjectClassName() == null) {
            return null;
        }

        try {
            Class cls = Util.loadClass(obj.getObjectClassName());
            if (!BoardListEntry.class.isAssignableFrom(cls)) {
                return null;
            }
            BoardListEntry entry = (BoardListEntry)cls.newInstance();
            entry.setId(getId(objId));

            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                if (excludeAttribs.contains(name)) continue;
                entry.setValue(obj.getObjectAttribute(name));
            }
            return entry;
        }  catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        }  catch(SecurityException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other builders, this does not require a class name; it returns a map of every
     * non-excluded decoded attribute, or null when the board object is absent.
     */
    protected Map<String, Object> createGameBoardAttributeList(String objId)
    {
        RoomObject obj = getObjectStore().getObject(objId);
	if (obj == null) {
	    return null;
	}

        try {
            Map<String, Object> attribs = new HashMap<String, Object>();

            // Get all the attributes
            Iterator iter = obj.getAttributes().keySet().iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                if (excludeAttribs.contains(name)) continue;
                attribs.put(name, obj.getObjectAttribute(name));
            }
            return attribs;
        }  catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        }  catch(SecurityException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    protected PieceEvent createRemovePieceEvent(String objId)
    {
        // A removal needs only the stripped id; no stored attributes are read.
        return new PieceEvent(getId(objId), PieceEvent.PIECE_REMOVE);
    }

    protected PieceEvent createChangePieceEvent(String objId, String attr, Object oldValue, Object newValue)
    {
        // The event type is always PIECE_UPDATE, whichever change type the sender started from.
        return new PieceEvent(getId(objId), PieceEvent.PIECE_UPDATE, attr, oldValue, newValue, false);
    }

    protected BoardEvent createChangeBoardEvent(String objId, String attr, Object oldValue, Object newValue)
    {
        // Board events carry no id; the attribute name is set after construction.
        BoardEvent event = new BoardEvent(null, "MsgBoardSetAttribute", oldValue, newValue);
        event.setAttribute(attr);
        return event;
    }

    protected BoardEvent createListChangeBoardEvent(String objId)
    {
        Map<String, Object> list = createGameBoardAttributeList(objId);
        // The whole attribute map becomes the new value. It is null when the board object is not
        // in the store.
        BoardEvent event = new BoardEvent(null, "MsgBoardSetAttributeList", null, list);
        return event;
    }

    protected PieceEvent createAddPieceEvent(String objId)
    {
        GamePieceAttributes attrs = createGamePieceAttributesObject(objId);
	if (attrs == null) {
	    return null;
	}
        // The rebuilt attributes are the new value, and the piece's board pile goes in the slot
        // that change events use for the old value. If rebuilding failed, null is returned and
        // activateObject fires nothing.
        return new PieceEvent(getId(objId), PieceEvent.PIECE_ADD, null,
                              new Integer(attrs.getBoardPile()), attrs, false);
    }

    protected TerrainEvent createRemoveTerrainEvent(String objId)
    {
        return new TerrainEvent(getId(objId), TerrainEvent.REMOVE);
    }

    protected TerrainEvent createChangeTerrainEvent(String objId, String attr, Object oldValue, Object newValue)
    {
        return new TerrainEvent(getId(objId), TerrainEvent.UPDATE, attr, oldValue, newValue, false);
    }

    protected TerrainEvent createAddTerrainEvent(String objId)
    {
        TerrainPieceAttributes attrs = createTerrainAttributesObject(objId);
	if (attrs == null) {
	    return null;
	}
        // A terrain add event has no attribute name or old value; it carries only the rebuilt
        // attributes.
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

    protected LogEntryEvent createAddLogEvent(String objId)
    {
        EventLog.Entry logEntry = createLogEntryObject(objId);
	if (logEntry == null) {
	    return null;
	}
        // The rebuilt entry is carried as the new value, under the id stripped from the object id.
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

    protected BoardListEntryEvent createAddBoardListEvent(String objId)
    {
        BoardListEntry listEntry = createBoardListEntryObject(objId);
	if (listEntry == null) {
	    return null;
	}
        // Null is returned when the entry cannot be rebuilt, for example when the stored class is
        // not a BoardListEntry.
        return new BoardListEntryEvent(getId(objId), BoardListEntryEvent.ITEM_ADD, null, null, listEntry);
    }

    /** Returns the part of the object id after the first '*'. */
    protected String getId(String objId)
    {
        // Only a '*' after position 0 is stripped: "board*" gives an empty string, while an id
        // with no '*' or starting with '*' (such as "*x") is returned unchanged.
        int index = objId.indexOf('*');
        if (index > 0) {
            return objId.substring(index + 1);
        }
        return objId;
    }
}
