// Stand-in for the outside HTTP game-room client's org.franzgames.game.GameRoom, written from its
// callers (gub.net.server.http): a room of the game server that this user is in, whose listeners
// hear what the other users send to it.
package org.franzgames.game;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class GameRoom
{
    private List<RoomListener> listeners = new ArrayList<RoomListener>();

    public synchronized void addListener(RoomListener listener)
    {
        listeners.add(listener);
    }

    synchronized void deliver(Consumer<RoomListener> event)
    {
        listeners.forEach(event);
    }
}
