package gub.net.server;

import gub.net.GUBNetMessage;
import gub.net.server.event.RoomListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Base room: holds the name, the owning server and the listeners. Its identity is its name alone,
 * which Server's room list relies on.
 */
public abstract class Room
{
    private Server server;
    private String name;
    /**
     * Listeners are notified in the order they were added; a listener added twice is called twice.
     * Adding or removing one during a notify loop makes the iterator throw
     * ConcurrentModificationException.
     */
    private List listeners = new LinkedList();

    public Room(String name)
    {
        setName(name);
    }

    /**
     * sends a text message (from a user) to the room
     * @param textItem the text message to send to the room
     */
    public abstract void sendTextMessage(String textItem);
    
    /**
     * sends an object message (a game event) to the room
     * @param msg the game message to send to the room
     */
    public abstract void sendObjectMessage(GUBNetMessage msg);
    
    /**
     * Creates a room using the room name
     */
    public abstract void createRoom();

    /**
     * sets the room description
     * @param description the description to set for the room
     */
    public abstract void setRoomDescription(String description);
    
    /**
     * changes ownership of the room to the specified user
     * @param username the user to change ownership too
     */
    public abstract void changeRoomOwnership(String username);

    /**
     * add a room operator to this room
     * @param username the username of the operator to add
     */
    public abstract void addRoomOperator(String username);
    
    /**
     * shhh - don't tell anybody we made this room :-)
     * this means hide it from public site
     */
    public abstract void makePrivate();
    
    /**
     * show this room on the public list
     * this means anyone and everyone can see it
     */
    public abstract void makePublic();
    
    /**
     * invites a user to join this room
     * @param username the username to invite to this room
     */
    public abstract void inviteUser(String username);
    
    /**
     * kicks a user from this room
     * @param username the user to kick out
     */
    public abstract void kickUser(String username);
    
    /**
     * returns the name of this room
     * @return the name of this room
     */
    public String getName()
    {
        return name;
    }

    /**
     * sets the name of this room
     * @param name the name of the room
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public Server getServer()
    {
        return server;
    }

    public void setServer(Server server)
    {
        this.server = server;
    }


    /**
     * closes this room
     */
    public void close()
    {
        // Needs setServer first (Server.addRoom does this), else this throws NullPointerException.
        // Removal goes by name, and listeners are not told.
        getServer().removeRoom(this);
    }

    /**
     * Two rooms are equal when their names are equal, whatever their subclass or server.
     * Server.findRoom and removeRoom find rooms through this.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        }
        if(obj instanceof Room)
        {
            Room rm = (Room)obj;
            // Reference comparison covers the same string and both names null; two unnamed rooms
            // are equal.
            if(getName() == rm.getName())
            {
                return true;
            }
            // Only one side is null here, so equals below would throw; treat as different.
            if((getName() == null) || (rm.getName() == null))
            {
                return false;
            }

            return getName().equals(rm.getName());
        }
        return false;
    }

    /**
     * Needs the server set; the result arrives through the callback.
     */
    public void getListOfUsers(Callback callback)
    {
        getServer().getListOfUsers(getName(), callback);
    }

    /**
     * add a listener for room state changes
     * @param listener the listener for the room to add
     */
    public void addListener(RoomListener listener)
    {
        this.listeners.add(listener);
    }

    /**
     * remove a listener from the room
     * @param listener the listener to remove
     */
    public void removeListener(RoomListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * Listeners run on the calling thread; if one throws, the rest are not called.
     */
    public void notifyTextRecieved(String username, String text, int type)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            RoomListener l = (RoomListener) iter.next();
            l.textRecieved(username, text, type);
        }
    }

    public void notifyObjectRecieved(GUBNetMessage msg)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            RoomListener l = (RoomListener) iter.next();
            l.objectRecieved(msg);
        }
    }

    public void notifyAddUser(String username, int mode)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            RoomListener l = (RoomListener) iter.next();
            l.addUser(username, mode);
        }
    }

    public void notifyRemoveUser(String username)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            RoomListener l = (RoomListener) iter.next();
            l.removeUser(username);
        }
    }

    public void notifyChangeUsername(String fromUser, String toUser)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            RoomListener l = (RoomListener) iter.next();
            l.changeUsername(fromUser, toUser);
        }
    }

    public void notifyChangeMode(String username, char mode, boolean addState)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            RoomListener l = (RoomListener) iter.next();
            l.changeMode(username, mode, addState);
        }
    }

    public void notifyChangeTopic(String topic)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            RoomListener l = (RoomListener) iter.next();
            l.changeTopic(topic);
        }
    }
    
    public void notifyCloseRoom()
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            RoomListener l = (RoomListener) iter.next();
            l.closeRoom();
        }
    }
}
