// Stand-in for the outside HTTP game-room client's listener interface org.franzgames.game.RoomListener,
// written from its implementer gub.net.server.http.receiver.HttpRoomListener: what the other users
// of a room send, handed over on the client's poll thread.
package org.franzgames.game;

import java.util.Map;

public interface RoomListener
{
    public void message(String from, String text, String type);

    public void addObject(String from, String objId, Map<String, String> attributes);

    public void updateObject(String from, String objId, Map<String, String> attributes);

    public void removeObject(String from, String objId);
}
