package gub.net.server;

import gub.net.ServerConfiguration;
import gub.net.server.event.ServerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * a server holds user info and attributes for the user such as
 * a list of rooms a user is associated with.
 * When a user logs on, login() is called with username and password.
 * When the user logs off, logout() should be called.
 * If a user wants to create a room, they can use startRoom(). This 
 * room name is stored in the rooms list of this class, this object
 * reference is stored.
 */
public abstract class Server
{
    /**
     * if enabled, when objects are transmitted to the server, they
     * will be compressed.  You might want to turn this off for
     * debugging so you can read the messages if they get to the
     * server.
     */
    public static boolean compressObjects = true;
    
    private ServerConfiguration configuration;
    private String username;
    private List listeners = new LinkedList();
    /**
     * Lookups are linear scans using Room.equals, so at most one room per name is kept by addRoom.
     */
    private List rooms = new ArrayList();
    
    public Server(ServerConfiguration conf)
    {
        this.configuration = conf;
    }

    public ServerConfiguration getConfiguration()
    {
        return this.configuration;
    }

    public abstract void login(String username, String password, String realName, Callback loginCallback, Callback logoutCallback);
    public abstract void logout();
    public abstract void startRoom(String name, boolean privateRoom);
    public abstract void getListOfRooms(Callback callback);    
    public abstract void getListOfUsers(String name, Callback callback);
    public abstract boolean isValidRoom(String name);
    public abstract String getRoomPrefix();
    
    public abstract void setAway(String message);
    public abstract void clearAway();
    protected abstract Room createRoom(String name);
    
    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }
    
    public void addListener(ServerListener listener)
    {
        this.listeners.add(listener);
    }
    
    public void removeListener(ServerListener listener)
    {
        this.listeners.remove(listener);
    }
    
    /**
     * Builds a throwaway room only to compare names. What comes back is the stored instance, never
     * the throwaway, which has no server. Null when no room has that name.
     */
    public Room findRoom(String name)
    {
        Room rm = createRoom(name);
        int index = rooms.indexOf(rm);
        if(index >=0)
        {
            return (Room)rooms.get(index);
        }
        return null;
    }
    
    /**
     * Same name returns the stored room, so repeated calls do not add duplicates. The server is
     * set before storing so close() and getListOfUsers work.
     */
    public Room addRoom(String name)
    {
        Room rm = findRoom(name);
        if(rm != null)
        {
            return rm;
        }
        rm = createRoom(name);
        rm.setServer(this);
        rooms.add(rm);
        return rm;
    }
    
    /**
     * Matches by name through equals; removes only the first match and does nothing when none
     * matches.
     */
    public void removeRoom(Room room)
    {
        int index = rooms.indexOf(room);
        if(index >=0)
        {
            rooms.remove(index);
        }
    }
    
    public void notifyStatusMsgReceived(String username, String msg,
        int type)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            ServerListener l = (ServerListener)iter.next();
            l.statusMsgReceived(username, msg, type);
        }
    }
    
    public void notifyOpenRoom(Room room, boolean privRoom)
    {
        Iterator iter = listeners.iterator();
        while(iter.hasNext())
        {
            ServerListener l = (ServerListener)iter.next();
            l.openRoom(room, privRoom);
        }
    }
    
    /**
     * A null callback is ignored here.
     */
    public static void notifyCallback(Callback callback, Result result)
    {
        if(callback == null)
        {
            return;
        }
        LinkedList list = new LinkedList();
        list.add(callback);
        notifyCallback(list, result);
    }
    
    /**
     * Entries must be non-null. Every callback gets the same Result, so one that calls
     * setException changes what later ones see.
     */
    public static void notifyCallback(List callbacks, Result result)
    {
        Iterator iter = callbacks.iterator();
        while(iter.hasNext())
        {
            Callback cb = (Callback)iter.next();
            cb.call(result);
        }
    }
}
