/*
 * Collects rooms and their users as a server reports them, keyed by room name. addUser goes
 * through addRoom, so a user named for an unseen room also creates that room. The room and user
 * lists are built fresh from the map on each call.
 */
package gub.net.server.result;

import gub.net.server.Result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The rooms on a server with the users in each.
 */
public class RoomListResult extends Result
{
    /**
     * Insertion order is kept, so getListOfRooms returns rooms in the order addRoom first saw
     * them.
     */
    private LinkedHashMap rooms = new LinkedHashMap();

    public RoomListResult()
    {
        super(null);
    }

    public RoomInfo addRoom(String name)
    {
        RoomInfo room = (RoomInfo) rooms.get(name);
        if(room == null)
        {
            room = new RoomInfo();
            rooms.put(name, room);
        }
        return room;
    }

    /**
     * A user already in this room is not added twice, though the same user may be listed in
     * several rooms.
     */
    public void addUser(String room, String user, int mode)
    {
        RoomInfo info = addRoom(room);
        if(!info.users.contains(user))
            info.users.add(user);
    }

    /**
     * Unlike addRoom this never creates a room; an unknown name gives null.
     */
    public RoomInfo getRoom(String name)
    {
        return (RoomInfo) rooms.get(name);
    }

    public List getListOfRooms()
    {
        return new ArrayList(rooms.keySet());
    }

    /**
     * Every user of every room, each once.
     */
    public List getListOfUsers()
    {
        // Users keep the order first met, room by room; someone in two rooms appears once, where
        // the first room lists them.
        List all = new ArrayList();
        for(Object room : rooms.values())
        {
            for(Object user : ((RoomInfo) room).users)
            {
                if(!all.contains(user))
                    all.add(user);
            }
        }
        return all;
    }

    public static class RoomInfo
    {
        List users = new ArrayList();

        public List getListOfUsers()
        {
            return users;
        }
    }
}
