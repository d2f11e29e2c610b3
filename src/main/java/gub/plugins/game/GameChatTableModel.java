/*
 * Table model with one row per room (or game) and two columns, the name and a comma-joined list of
 * users. Each room maps to a Vector of user names in an ordered hash, so row numbers follow the
 * order in which rooms were added. The add and remove methods fire row or cell events so that an
 * attached JTable repaints.
 */
package gub.plugins.game;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import pd.sgbeal.util.OrderedHash;

/**
 * A tablemodel for game and chat rooms.
 */
public class GameChatTableModel extends AbstractTableModel {
	/**
	 * Keyed by room name in insertion order and read by position, both by key (getKey) and by
	 * value (get).
	 */
	OrderedHash rooms = new OrderedHash();
	/**
	 * When true, column 0 shows trimmed game names and is headed "Game"; otherwise it shows raw
	 * room names.
	 */
	boolean gameRoomNames;

	public GameChatTableModel(boolean gameNames) {
		gameRoomNames = gameNames;
	}

	public void clear() {
		rooms.clear();
		fireTableDataChanged();
	}

	public String getRoom(int row) {
		return (String)rooms.getKey(row);
	}

	public void addRoom(String room) {
		// A duplicate room is ignored, so no second row appears.
		if (rooms.get(room)!=null) return;
		rooms.put(room, new Vector());
		// The new room is the last entry, so the inserted row is size-1.
		fireTableRowsInserted(rooms.size()-1, rooms.size()-1);
	}

	public void addUserToRoom(String user, String room) {
		// Creates the room on demand; that fires its own row-insert event before the users cell is
		// updated.
		if (rooms.get(room)==null) addRoom(room);
		Vector users = (Vector) rooms.get(room);
		if (users.contains(user)) return;
		users.addElement(user);
		// Only column 1 changes, so a single cell update is enough.
		int i = rooms.indexOf(room);
		fireTableCellUpdated(i, 1);
	}

	public void removeRoom(String room) {
		// Takes the index before removal because the delete event must name the row the room held.
		int i = rooms.indexOf(room);
		if (i<0) return;
		rooms.remove(room);
		fireTableRowsDeleted(i, i);
	}

	public void removeUserFromRoom(String user, String room) {
		if (rooms.get(room)==null) return;
		int i = rooms.indexOf(room);
		Vector users = (Vector) rooms.get(room);
		// A user who is not in the room causes no change and no event.
		if (! users.contains(user)) return;
		users.removeElement(user);
		fireTableCellUpdated(i, 1);
	}

	public String getColumnName(int col) {
		if (col==0) return gameRoomNames ? "Game" : "Room";
		return "User(s)";
	}

	public int getRowCount() {
		return rooms.size();
	}

	public int getColumnCount() {
		return 2;
	}

	static String trimGameName(String game) {	// drop the prefix up to the first underscore
		// With no underscore i is -1 and the whole name is kept; for example, "x_my-game_2" gives
		// "my game 2", and "solo" stays "solo".
		int i = game.indexOf('_');
		return game.substring(i+1).replace('_',' ').replace('-',' ').trim();
	}

	public Object getValueAt(int row, int col) {
		if (col==0) {
			if (gameRoomNames) return trimGameName((String)rooms.getKey(row));
			return rooms.getKey(row);
		}

		// a string with comma-separated user names
		Vector users = (Vector)rooms.get(row);
		// Users are joined with commas and no spaces; for example, [ann, bob] gives "ann,bob" and
		// an empty room gives "".
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<users.size(); i++) {
			buf.append((String)users.elementAt(i));
			if (i+1<users.size()) buf.append(',');
		}
		return buf.toString();
	}
}
