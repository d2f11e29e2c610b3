/*
 * Logs into an IRC network through an IRCEngine and carries out the generic Server operations as
 * IRC commands sent as text to that engine. The constructor creates one IrcServerReceiver and
 * gives it to the engine, so engine events such as the login result, opened channels and name
 * lists come back through it. Room listings and channel joins are queued on the receiver instead
 * of being sent directly, so each reply is matched to the request that asked for it. Rooms made
 * here are IrcRooms, which reach the engine through getIrcEngine.
 */
package gub.net.server.irc;

import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.irc.receiver.IrcServerReceiver;
import gub.net.server.result.LoginResult;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import pd.eirc.IRCEngine;

public class IrcServer extends Server {

    private IRCEngine ircEngine = null;
    private IrcServerReceiver receiver = null;

    public IrcServer (ServerConfiguration conf) {
        super (conf);
        // The receiver must exist before the engine is built, because the engine takes it as its
        // listener.
        receiver = createReceiver();
        ircEngine = new IRCEngine(receiver);
    }

    protected IrcServerReceiver createReceiver () {
        return new IrcServerReceiver (this);
    }

    public IrcServerReceiver getReceiver() {
        return receiver;
    }

    public String getRoomPrefix() {
        return "#";
    }

    public void login (String username,
                       String password,
                       String realName,
                       Callback loginCallback,
                       Callback logoutCallback) {
        // connect the irc connection.
        try {
            System.out.println ("IrcServer.login: conn = " + getConfiguration().getConnectionString());
            getIrcEngine().connect (getConfiguration().getConnectionString());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            List list = new LinkedList();
            list.add (loginCallback);
            Server.notifyCallback (list, new LoginResult (ioe));
            return;
        }
        // add the callbacks.
        receiver.addLoginCallback (loginCallback);
        receiver.addLogoutCallback (logoutCallback);
        // log in...
        System.out.println ("username = " + username);
        setUsername (username);
        getIrcEngine().login (username, password, realName);
        // The credentials go out twice: once through the engine's login and once as a "/login"
        // command line.
        getIrcEngine().processText("/login " + username + " " + password);
    }

    public void logout() {
        getIrcEngine().disconnect();
    }

    public void setAway (String msg) {
        getIrcEngine().processText ("/away " + msg);
    }

    public void clearAway() {
        getIrcEngine().processText ("/away");
    }

    /**
     * Private rooms open at once in the engine; channels are joined through the receiver's request
     * queue, with no callback.
     */
    public void startRoom (String roomName, boolean privateRoom) {
        if (privateRoom) {
            getIrcEngine().openPrivate (roomName);
        } else {
            getReceiver().addChannelRequest ("join", roomName, null);
        }
    }

    public void getListOfRooms (Callback callback) {
        receiver.addChannelRequest (null, callback);
    }

    public void getListOfUsers (String roomName, Callback callback) {
        receiver.addChannelRequest (roomName, callback);
    }

    public boolean isValidRoom (String name) {
        // The "#" matches getRoomPrefix, so names are checked as channel names.
        return pd.eirc.IRCEngine.validChannelName ("#" + name);
    }

    public IRCEngine getIrcEngine() {
        return ircEngine;
    }

    public void setIrcEngine (IRCEngine ircEngine) {
        this.ircEngine = ircEngine;
        // Swapping in a new engine registers the same receiver on it.
        ircEngine.addIRCListener (receiver);
    }

    protected Room createRoom(String name) {
        return new IrcRoom(name);
    }

    /**
     * Maps a nick prefix to a mode number: "@" gives 2, "+" gives 4, anything else, including
     * null, gives 0.
     */
    public static int convertOpToMode(String op) {
        if ("@".equals(op))
            return 2;
        else if ("+".equals(op))
            return 4;
        return 0;
    }

    /**
     * The style is passed through unchanged.
     */
    public static int convertIrcStyleToTextMode(int mode) {
        return mode;
    }
}
