/*
 * Receives status text and opened-room notices from Server's notify methods.
 */
package gub.net.server.event;

import gub.net.server.Room;

public interface ServerListener
{
    public void statusMsgReceived(String fromWhere, String text, int type);
    public void openRoom(Room room, boolean privRoom);
}
