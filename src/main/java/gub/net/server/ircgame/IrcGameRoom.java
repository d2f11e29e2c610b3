/*
 * Turns outgoing game events (pieces, board, terrain, log entries and board list entries) into
 * text object commands for the room, and mirrors each change in the room's own ObjectStore. Each
 * object is keyed by a type prefix plus an id, such as "gp*" followed by the piece id. An addition
 * is sent in a fixed order: an add command, the class name, each attribute, and then an activate
 * command. Attribute values are written as JSON and then compressed or Base64-encoded, depending
 * on IrcGameServer.compressObjects. Every command goes through the inherited processText.
 * Unrecognised board event types and other object types go to the superclass, while unhandled
 * piece, terrain and log event types are dropped.
 */
package gub.net.server.ircgame;

import com.cedarsoftware.util.io.JsonWriter;

import gub.GUB;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.LogEntryEvent;
import gub.event.PieceEvent;
import gub.event.TerrainEvent;
import gub.gp.GamePieceAttributes;
import gub.net.GUBNetMessage;
import gub.net.server.irc.IrcRoom;
import gub.net.server.irc.receiver.IrcRoomReceiver;
import gub.net.server.ircgame.receiver.IrcGameRoomReceiver;
import gub.net.server.object.ObjectStore;
import gub.net.server.object.RoomObject;
import gub.tp.TerrainPieceAttributes;

import java.util.Iterator;
import java.util.Map;

import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;

public class IrcGameRoom extends IrcRoom
{
    /**
     * Local mirror of the room's objects, also read by IrcGameRoomReceiver through getObjectStore.
     * The send methods update it before the command goes out. Whether the board entry is present
     * here decides whether the board must be added before its first attribute is set.
     */
    ObjectStore objects = new ObjectStore();
    
    public IrcGameRoom(String name)
    {
        super(name);
    }

    /**
     * Hook called by the superclass so that this room's incoming commands are handled by an
     * IrcGameRoomReceiver bound to this room, which shares the same ObjectStore.
     */
    protected IrcRoomReceiver createReceiver()
    {
        return new IrcGameRoomReceiver(this);
    }

    public ObjectStore getObjectStore()
    {
        return objects; 
    }

    /**
     * Send an object to the all users in the room.
     */
    public void sendObjectMessage(GUBNetMessage msg)
    {
        // Dispatch is first by event class, then by the event's type string; the branches order is
        // what decides which handler an event reaches.
        if(msg.getObject() instanceof PieceEvent) {
            PieceEvent pe = (PieceEvent) msg.getObject();
            // The prefix lets the receiver pick the event type, and lets its getId strip
            // everything up to the first '*'; for example "gp*42" comes back as "42".
            String objId = "gp*" + pe.getId();
            if (pe.getType().equals(PieceEvent.PIECE_CHANGE) ||
                pe.getType().equals(PieceEvent.PIECE_UPDATE)) {
                // Only attribute changes to pieces are sent from here; piece additions and
                // removals reach this method as BoardEvents instead.
                sendSetAttribute(objId, pe.getAttribute(), pe.getNewValue());
            }

            // Other piece event types are not sent
        }
        else if(msg.getObject() instanceof BoardEvent) {
            BoardEvent be = (BoardEvent) msg.getObject();
            if (be.getType().equals("MsgBoardSetAttribute")) {
                // The board is a single object whose id is only the prefix. It is added and
                // activated on its first attribute set, and later sets only update it.
                String objId = "board*";

                // If we don't have the object in our store
                // then we need to add it to our objects
                if (!getObjectStore().objectExists(objId)) {
                    sendAddObject(objId);
                    sendActivateObject(objId);                    
                }
                sendSetAttribute(objId, be.getAttribute(), be.getNewValue());
            }
            else if (be.getType().equals("MsgBoardPcRemoved")) {
                // The event's object must be a GamePieceAttributes, otherwise this cast throws.
                GamePieceAttributes gpa = (GamePieceAttributes)be.getObject();
                String objId = "gp*" + gpa.getID();
                sendRemoveObject(objId);
            }
            else if (be.getType().equals("MsgBoardPcAdded") ||
                     be.getType().equals("MsgBoardPcReAdded")) {
                GamePieceAttributes gpa = (GamePieceAttributes)be.getObject();
                String objId = "gp*" + gpa.getID();
                // The order matters: add first, then the class name and attributes, and activate
                // last. The receiving side builds the piece from the stored attributes when
                // activation arrives, so attributes sent after activation would be missing from
                // the add event.
                sendAddObject(objId);
                // Set the classname to this attribute
                sendSetAttribute(objId, "obj*ClassName", gpa.getClass().getName());
                // Get the attributes and set them
                Map attrs = gpa.getAttributes();
                Iterator iter = attrs.keySet().iterator();
                while (iter.hasNext()) {
                    String name = (String) iter.next();
                    sendSetAttribute(objId, name, attrs.get(name));
                }
                // Activate it
                sendActivateObject(objId);
            }
            else if (be.getType().equals("MsgBoardPcResync")) {
                // A resync asks for the full object list, with no attribute filter.
                sendListObjects(null, null);
            }
            else if (be.getType().equals("MsgBoardPcWipe")) {
                // Clears the local store and tells the room to delete every object.
                sendRemoveAllObjects();
            }
            else {
                super.sendObjectMessage(msg);
            }
        }
        else if(msg.getObject() instanceof TerrainEvent) {
            TerrainEvent te = (TerrainEvent) msg.getObject();
            if (te.getType().equals(TerrainEvent.REMOVE)) {
                // Removal takes the id from the event, while addition takes it from the attributes
                // object; both must give the same value for a terrain piece to be removed.
                String objId = "terrain*" + te.getId();
                sendRemoveObject(objId);
            }
            else if (te.getType().equals(TerrainEvent.ADD)) {
                TerrainPieceAttributes tpa = (TerrainPieceAttributes)te.getObject();
                String objId = "terrain*" + tpa.getId();
                sendAddObject(objId);
                // Set the classname to this attribute
                sendSetAttribute(objId, "obj*ClassName", tpa.getClass().getName());
                // Get the attributes and set them
                Map attrs = tpa.getAttributes();
                Iterator iter = attrs.keySet().iterator();
                while (iter.hasNext()) {
                    String name = (String) iter.next();
                    sendSetAttribute(objId, name, attrs.get(name));
                }
                // Activate it
                sendActivateObject(objId);
            }
            else if (te.getType().equals(TerrainEvent.CHANGE) ||
                     te.getType().equals(TerrainEvent.UPDATE)) {
                String objId = "terrain*" + te.getId();
                sendSetAttribute(objId, te.getAttribute(), te.getNewValue());
            }
            // else ignored command
        }
        else if (msg.getObject() instanceof LogEntryEvent) {
            LogEntryEvent le = (LogEntryEvent) msg.getObject();
            if (le.getType().equals(LogEntryEvent.LOG_REMOVE)) {
                String objId = "log*" + le.getId();
                sendRemoveObject(objId);
            }
            else if (le.getType().equals(LogEntryEvent.LOG_ADD)) {
                // Log entries are keyed by the entry's unique id, and later updates and removals
                // use the event id under the same "log*" prefix.
                EventLog.Entry entry = (EventLog.Entry) le.getObject();
                String objId = "log*" + entry.getUniqueId();
                sendAddObject(objId);
                // Set the classname to this attribute
                sendSetAttribute(objId, "obj*ClassName", entry.getClass().getName());
                // Get the attributes and set them
                Map attrs = entry.getAttributes();
                Iterator iter = attrs.keySet().iterator();
                while (iter.hasNext()) {
                    String name = (String) iter.next();
                    sendSetAttribute(objId, name, attrs.get(name));
                }
                // Activate it
                sendActivateObject(objId);
            }
            else if (le.getType().equals(LogEntryEvent.LOG_UPDATE)) {
                String objId = "log*" + le.getId();
                sendSetAttribute(objId, le.getAttribute(), le.getNewValue());
            }
        }
        else if (msg.getObject() instanceof BoardListEntryEvent) {
            BoardListEntryEvent le = (BoardListEntryEvent) msg.getObject();
            if (le.getType().equals(BoardListEntryEvent.ITEM_REMOVE)) {
                String objId = "board_list*" + le.getId();
                sendRemoveObject(objId);
            }
            else if (le.getType().equals(BoardListEntryEvent.ITEM_ADD)) {
                BoardListEntry entry = (BoardListEntry) le.getObject();
                String objId = "board_list*" + entry.getUniqueId();
                sendAddObject(objId);
                // Set the classname to this attribute
                sendSetAttribute(objId, "obj*ClassName", entry.getClass().getName());
                // Get the attributes and set them
                sendSetAttribute(objId, "value", entry.getValue());
                // Activate it
                sendActivateObject(objId);
            }
            else if (le.getType().equals(BoardListEntryEvent.ITEM_UPDATE)) {
                String objId = "board_list*" + le.getId();
                sendSetAttribute(objId, le.getAttribute(), le.getNewValue());
            }
        }
        else {
            // Other message types are logged to standard error before the base room handles them.
            System.err.println("IrcGameRoom: send = " + msg);
            super.sendObjectMessage(msg);
        }
    }

    /**
     * The value is serialised to a string, written into the local object if one exists, and then
     * sent as "/setattr <objId> <attr> <value>". The command is sent even when the object is not
     * in the local store.
     */
    protected void sendSetAttribute(String objId, String attr, Object value)
    {
        String strValue;
        RoomObject obj = getObjectStore().getObject(objId);

        if (value != null) {
            // The plugin loader is installed as this thread's context class loader before
            // serialisation and is left in place afterwards.
            Thread.currentThread().setContextClassLoader(GUB.getPluginClassLoader().getLoader());
            String json = JsonWriter.objectToJson(value);
            if(IrcGameServer.compressObjects){
                strValue = StreamUtil.compressString(json);
            }
            else{
                strValue = Base64.encode(json);
            }
        }
        else {
            // A null value is still sent as an encoded placeholder: an empty string when
            // compressing, or a single space when Base64-encoding.
            if(IrcGameServer.compressObjects){
                strValue = StreamUtil.compressString("");
            }
            else{
                strValue = Base64.encode(" ");
            }
        }

        if (obj != null) {
            obj.setAttribute(attr, strValue);
        }
        processText("/setattr " + objId + " " + attr + " " + strValue);        
    }

    protected void sendRemoveObject(String objId)
    {
        // The local entry is dropped before the delete command is sent.
        getObjectStore().removeObject(objId);
        processText("/delobj " + objId);        
    }

    protected void sendRemoveAllObjects()
    {
        getObjectStore().removeAllObjects();
        processText("/delobjs ");        
    }

    protected void sendAddObject(String objId)
    {
        // A new RoomObject is registered under the id before the add command goes out, so the
        // attribute sets that follow can update it locally.
        getObjectStore().addObject(new RoomObject(objId));
        processText("/addobj " + objId);        
    }

    protected void sendActivateObject(String objId)
    {
        // The local activation flag is set only when the object is known here; the command is sent
        // either way.
        RoomObject obj = getObjectStore().getObject(objId);
        if (obj != null) {
            obj.setActivated(true);
        }
        processText("/activateobj " + objId);        
    }

    protected void sendListObjects(String attr, String value)
    {
        // With a filter, the attribute and value are appended separated by spaces; a null value
        // would be written as the text "null".
        if (attr != null) {
            processText("/listobjs " + attr + " " + value);                    
        }
        else {
            processText("/listobjs");        
        }
    }
}
