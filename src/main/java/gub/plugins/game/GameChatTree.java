/*
 * A JTree of game and chat rooms whose tooltip lists the users of the room under the mouse. The
 * caller fills the room-to-user lists with clearRoomUsers and addRoomUsers and sets a map of
 * predefined room names. setPrefinedChatRooms must be called before any tooltip is shown, because
 * every hovered string is looked up in that map.
 */
package gub.plugins.game;

import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree for displaying the list of game and chat rooms.
 */
public class GameChatTree extends JTree {
	/**
	 * hashPredefinedChatRooms maps a displayed name to a room name; roomUsers maps a room name to
	 * its List of users.
	 */
	Hashtable hashPredefinedChatRooms, roomUsers = new Hashtable();

	public GameChatTree(Hashtable model) {
		super(model);
		// Setting any tooltip text registers the tree with Swing's tooltip manager, which is what
		// makes it call getToolTipText(MouseEvent).
		setToolTipText("");
	}

	public void setPrefinedChatRooms(Hashtable roomRef) {
		hashPredefinedChatRooms = roomRef;

	}

	public void clearRoomUsers() {
		roomUsers.clear();
	}

	public void addRoomUsers(String room, List userList) {
		roomUsers.put(room, userList);
	}

	public String getToolTipText(MouseEvent evt) {
		if (getRowForLocation(evt.getX(), evt.getY()) == -1) return super.getToolTipText(evt);
		TreePath curPath = getPathForLocation(evt.getX(), evt.getY());
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)curPath.getPathComponent(curPath.getPathCount() - 1);
		if (node.getUserObject()==null) return super.getToolTipText(evt);
		if (! (node.getUserObject() instanceof String) ) return super.getToolTipText(evt);
		String room = (String)node.getUserObject();
		// A predefined display name is first turned into its room name, so the user lookup below
		// uses the room name.
		if (hashPredefinedChatRooms.containsKey(room)) room = (String)hashPredefinedChatRooms.get(room);
		// Only names starting with "#" count as chat rooms; other nodes get the default tooltip.
		if (! room.startsWith("#")) return super.getToolTipText(evt);
		List list = (List)roomUsers.get(room);
		// A room that is missing from roomUsers and a room with an empty list both show "none".
		if (list==null || list.size()==0) return "User(s): none";
		StringBuffer buf = new StringBuffer("User(s): ");
		for (int i=0; i<list.size(); i++) {
			if (i>0) buf.append(", ");
			buf.append(list.get(i));
		}
		return buf.toString();
	}
}
