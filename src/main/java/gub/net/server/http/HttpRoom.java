/*
 * Room backed by a remote GameServer reached through the owning HttpServer. Chat goes out as
 * "normal" messages and is echoed to local listeners. Game events given to sendObjectMessage
 * become object operations keyed by a type prefix plus id. Each operation is applied to the local
 * ObjectStore and then forwarded to the game server. Events with no object mapping are serialized
 * whole and sent as "event_msg". Every send casts getServer() to HttpServer, so setServer must
 * first receive an HttpServer, as Server.addRoom does.
 */
package gub.net.server.http;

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
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.TextType;
import gub.net.server.http.receiver.HttpRoomListener;
import gub.net.server.object.ObjectStore;
import gub.net.server.object.RoomObject;
import gub.tp.TerrainPieceAttributes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.franzgames.game.GameRoom;
import org.franzgames.game.RoomListener;

import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;

public class HttpRoom extends Room {
	RoomListener listener;
	/**
	 * Local mirror of the objects this room has sent, keyed by id; the add, set and remove helpers
	 * keep it in step, and board handling checks it to decide whether the board object exists yet.
	 */
	ObjectStore objects = new ObjectStore();

	public HttpRoom(String name) {
		super(name);
		listener = new HttpRoomListener(this);
	}

	public ObjectStore getObjectStore() {
		return objects;
	}

	/**
	 * Looks up the game-server room by this room's name and uses the result directly, so the room
	 * must already exist; both callers run this only after the game server reports the room
	 * created.
	 */
	public void registerListener() {
		GameRoom room = ((HttpServer) getServer()).getGameServer().getRoom(getName());
		room.addListener(listener);
	}

	@Override
	public void sendTextMessage(String text) {
		((HttpServer) getServer()).getGameServer().message(getName(), text, "normal");
		// Local listeners also get the text with a trailing newline, attributed to the game
		// server's logged-in username.
		notifyTextRecieved(((HttpServer) getServer()).getGameServer().getUsername(), text.concat("\n"),
				TextType.DEFAULT_STYLE);
	}

	@Override
	public void sendObjectMessage(GUBNetMessage msg) {
		// Dispatch is on the payload's runtime type, and each id is a fixed prefix plus the item's
		// id: a PieceEvent with id 12 maps to "gp*12". PieceEvent types other than change and
		// update send nothing.
		if (msg.getObject() instanceof PieceEvent) {
			PieceEvent pe = (PieceEvent) msg.getObject();
			String objId = "gp*" + pe.getId();
			if (pe.getType().equals(PieceEvent.PIECE_CHANGE) || pe.getType().equals(PieceEvent.PIECE_UPDATE)) {
				sendSetAttribute(objId, pe.getAttribute(), pe.getNewValue());
			}
		} else if (msg.getObject() instanceof BoardEvent) {
			BoardEvent be = (BoardEvent) msg.getObject();
			if (be.getType().equals("MsgBoardSetAttribute")) {
				String objId = "board*";
				// The board object is created lazily: the first attribute adds "board*" holding
				// only that attribute, and later ones update it; existence is judged only from the
				// local store.
				if (!getObjectStore().objectExists(objId)) {
					Map<String, Object> attrs = new HashMap<>();
					attrs.put(be.getAttribute(), be.getNewValue());
					sendAddObject(objId, attrs);
					sendActivateObject(objId);
				} else {
					sendSetAttribute(objId, be.getAttribute(), be.getNewValue());
				}
			} else if (be.getType().equals("MsgBoardPcRemoved")) {
				// For removal the piece id comes from the attributes object the event carries, not
				// from the event.
				GamePieceAttributes gpa = (GamePieceAttributes) be.getObject();
				String objId = "gp*" + gpa.getID();
				sendRemoveObject(objId);
			} else if (be.getType().equals("MsgBoardPcAdded")
					|| be.getType().equals("MsgBoardPcReAdded")) {
				GamePieceAttributes gpa = (GamePieceAttributes) be.getObject();
				String objId = "gp*" + gpa.getID();
				// The class-name key goes into a copy so the map from getAttributes is not
				// modified; a re-added piece reuses its stored object inside sendAddObject.
				Map<String, Object> attrs = dupMap(gpa.getAttributes());
				attrs.put("obj*ClassName", gpa.getClass().getName());
				sendAddObject(objId, attrs);
				sendActivateObject(objId);
			} else if (be.getType().equals("MsgBoardPcResync")) {
				sendListObjects(null, null);
			} else if (be.getType().equals("MsgBoardPcWipe")) {
				sendRemoveAllObjects();
			} else {
				// Other board event types fall back to sending the whole serialized message.
				sendObjectEventMessage(msg);
			}
		} else if (msg.getObject() instanceof TerrainEvent) {
			TerrainEvent te = (TerrainEvent) msg.getObject();
			// Remove and change/update take the id from the event; add takes it from the
			// TerrainPieceAttributes payload.
			if (te.getType().equals(TerrainEvent.REMOVE)) {
				String objId = "terrain*" + te.getId();
				sendRemoveObject(objId);
			} else if (te.getType().equals(TerrainEvent.ADD)) {
				TerrainPieceAttributes tpa = (TerrainPieceAttributes) te.getObject();
				String objId = "terrain*" + tpa.getId();
				Map<String, Object> attrs = dupMap(tpa.getAttributes());
				attrs.put("obj*ClassName", tpa.getClass().getName());
				sendAddObject(objId, attrs);
				sendActivateObject(objId);
			} else if (te.getType().equals(TerrainEvent.CHANGE) || te.getType().equals(TerrainEvent.UPDATE)) {
				String objId = "terrain*" + te.getId();
				sendSetAttribute(objId, te.getAttribute(), te.getNewValue());
			}
		} else if (msg.getObject() instanceof LogEntryEvent) {
			LogEntryEvent le = (LogEntryEvent) msg.getObject();
			if (le.getType().equals(LogEntryEvent.LOG_REMOVE)) {
				String objId = "log*" + le.getId();
				sendRemoveObject(objId);
			} else if (le.getType().equals(LogEntryEvent.LOG_ADD)) {
				EventLog.Entry entry = (EventLog.Entry) le.getObject();
				String objId = "log*" + entry.getUniqueId();
				Map<String, Object> attrs = dupMap(entry.getAttributes());
				attrs.put("obj*ClassName", entry.getClass().getName());
				sendAddObject(objId, attrs);
				sendActivateObject(objId);
			} else if (le.getType().equals(LogEntryEvent.LOG_UPDATE)) {
				String objId = "log*" + le.getId();
				sendSetAttribute(objId, le.getAttribute(), le.getNewValue());
			}
		} else if (msg.getObject() instanceof BoardListEntryEvent) {
			BoardListEntryEvent le = (BoardListEntryEvent) msg.getObject();
			if (le.getType().equals(BoardListEntryEvent.ITEM_REMOVE)) {
				String objId = "board_list*" + le.getId();
				sendRemoveObject(objId);
			} else if (le.getType().equals(BoardListEntryEvent.ITEM_ADD)) {
				BoardListEntry entry = (BoardListEntry) le.getObject();
				String objId = "board_list*" + entry.getUniqueId();
				// Board-list entries send only their class name and value, not a copied attribute
				// map.
				Map<String, Object> attrs = new HashMap<>();
				attrs.put("obj*ClassName", entry.getClass().getName());
				attrs.put("value", entry.getValue());
				sendAddObject(objId, attrs);
				sendActivateObject(objId);
			} else if (le.getType().equals(BoardListEntryEvent.ITEM_UPDATE)) {
				String objId = "board_list*" + le.getId();
				sendSetAttribute(objId, le.getAttribute(), le.getNewValue());
			}
		} else {
			sendObjectEventMessage(msg);
		}
	}

	public void sendObjectEventMessage(GUBNetMessage msg) {
		// A null serialization result drops the message without any error to the caller.
		String str = StreamUtil.streamObjectToString(msg, true);
		if (str == null) {
			return;
		}

		((HttpServer) getServer()).getGameServer().message(getName(), str, "event_msg");
	}

	/**
	 * Copies a raw map into a new String-keyed map, converting each key with toString, so callers
	 * can add entries without touching the source.
	 */
	protected Map<String, Object> dupMap(Map attribs) {
		Map<String, Object> dup = new HashMap<>();
		Iterator iter = attribs.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next().toString();
			dup.put(key, attribs.get(key));
		}
		return dup;
	}

	protected void sendActivateObject(String objId) {
	}

	/**
	 * Non-null values become JSON, then are compressed or Base64-encoded per the global
	 * Server.compressObjects flag. Null is encoded as compressed "" or Base64 of a single space.
	 * The stored object is updated only if one exists for objId, while the game server always
	 * receives a one-entry map.
	 */
	protected void sendSetAttribute(String objId, String attr, Object value) {
		RoomObject obj = getObjectStore().getObject(objId);
		String strValue;
		if (value != null) {
			// The plugin class loader stays set as this thread's context loader after the method
			// returns.
			Thread.currentThread().setContextClassLoader(GUB.getPluginClassLoader().getLoader());
			String json = JsonWriter.objectToJson(value);
			if (Server.compressObjects) {
				strValue = StreamUtil.compressString(json);
			} else {
				strValue = Base64.encode(json);
			}
		} else {
			if (Server.compressObjects) {
				strValue = StreamUtil.compressString("");
			} else {
				strValue = Base64.encode(" ");
			}
		}
		if (obj != null) {
			obj.setAttribute(attr, strValue);
		}
		Map<String, String> attribs = new HashMap<>();
		attribs.put(attr, strValue);
		((HttpServer) getServer()).getGameServer().updateObject(getName(), objId, attribs);
	}

	/**
	 * Each value is encoded as in sendSetAttribute. The object goes into the local store too.
	 */
	protected void sendAddObject(String objId, Map<String, Object> attrs) {
		// Reusing a stored object with this id means adding again overwrites the given attributes
		// instead of creating a second entry; attributes not in attrs keep their old values.
		RoomObject obj = getObjectStore().getObject(objId);
		if (obj == null) {
			obj = new RoomObject();
			obj.setId(objId);
			getObjectStore().addObject(obj);
		}
		Iterator<String> iter = attrs.keySet().iterator();
		Map<String, String> objAttrs = new HashMap<>();
		while (iter.hasNext()) {
			String key = iter.next();
			Object value = attrs.get(key);
			String strValue;
			if (value != null) {
				Thread.currentThread().setContextClassLoader(GUB.getPluginClassLoader().getLoader());
				String json = JsonWriter.objectToJson(value);
				if (Server.compressObjects) {
					strValue = StreamUtil.compressString(json);
				} else {
					strValue = Base64.encode(json);
				}
			} else {
				if (Server.compressObjects) {
					strValue = StreamUtil.compressString("");
				} else {
					strValue = Base64.encode(" ");
				}
			}
			if (obj != null) {
				obj.setAttribute(key, strValue);
			}
			// The encoded attributes are collected and sent to the game server in one addObject
			// call after the loop.
			objAttrs.put(key, strValue);
		}
		((HttpServer) getServer()).getGameServer().addObject(getName(), objId, objAttrs);
	}

	protected void sendRemoveObject(String objId) {
		getObjectStore().removeObject(objId);
		((HttpServer) getServer()).getGameServer().removeObject(getName(), objId);
	}

	protected void sendRemoveAllObjects() {
		getObjectStore().removeAllObjects();
		((HttpServer) getServer()).getGameServer().removeAllObjects(getName());
	}

	protected void sendListObjects(String attr, String value) {
	}

	@Override
	public void createRoom() {
		// Rooms created here are always public with null occupants; the listener is attached only
		// on success, and failure is not reported.
		boolean success = ((HttpServer) getServer()).getGameServer().createRoom(getName(), "public", null);
		if (success) {
			registerListener();
		}
	}

	@Override
	public void setRoomDescription(String name) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void changeRoomOwnership(String changeTo) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void addRoomOperator(String username) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void makePrivate() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void makePublic() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void inviteUser(String username) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void kickUser(String username) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
