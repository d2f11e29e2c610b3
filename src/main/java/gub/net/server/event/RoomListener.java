/*
 * Events a Room delivers to each registered listener: styled chat text, game messages, users
 * joining, leaving or renaming, mode and topic changes, and closing.
 */
package gub.net.server.event;

import gub.net.GUBNetMessage;

public interface RoomListener
{
    public void textRecieved(String fromUser, String text, int textType);
    public void objectRecieved(GUBNetMessage msg);
    public void addUser(String username, int mode);
    public void removeUser(String username);
    public void changeUsername(String fromUser, String toUser);
    public void changeMode(String user, char mode, boolean addState);
    public void changeTopic(String topic);
    public void closeRoom();
}
