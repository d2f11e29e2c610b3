/*
 * Ties one server room to an IRC chat buffer, found by room name in the server's IRCEngine, first
 * as a channel and then as a private conversation. Setting the server registers the room's
 * receiver as a listener on that buffer, so incoming events flow back through it. Outgoing text,
 * room commands (topic, mode, invite, kick) and serialized message objects are all written as text
 * lines into that same buffer. Every lookup goes through getServer(), so the server must be set,
 * and must be an IrcServer, before any other method is used.
 */
package gub.net.server.irc;

import gub.net.GUBNetMessage;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.irc.receiver.IrcRoomReceiver;

import pd.eirc.ChannelBuffer;
import pd.eirc.ChatBuffer;
import pd.eirc.IRCEngine;
import pd.eirc.PrivateBuffer;
import pd.pfranz.util.StreamUtil;

/**
 * The IrcRoom class is essentially a wrapper class for the ChannelBuffer or PrivateBuffer
 * classes.  It enables the calling of methods from the class wrapped by this object and handles some housekeeping tasks.
 */
public class IrcRoom extends Room {
    /**
     * Largest piece size, in characters, passed to splitString when an object is sent as several
     * chat lines.
     */
    protected static int OBJ_SPLIT_SIZE = 256;
    /**
     * Built when the room is constructed, before any server is set; attachRoom registers it with
     * the buffer later.
     */
    IrcRoomReceiver receiver = createReceiver();

    public IrcRoom (String name) {
        super(name);
    }

    protected IrcRoomReceiver createReceiver() {
        return new IrcRoomReceiver(this);
    }

    /**
     * Channels are checked before private buffers, so a name that matches both resolves to the
     * channel; null is returned when neither exists.
     */
    public ChatBuffer getChatBuffer() {
        ChannelBuffer buf = getIrcEngine().getChannel(getName());
        if (buf != null)
            return buf;
        PrivateBuffer privBuf = getIrcEngine().getPrivate(getName());
        if (privBuf != null)
            return privBuf;
        System.out.println ("getChatRoom: Unable to find private room " + getName());
        return null;
    }

    public void setServer (Server server) {
        super.setServer(server);
        // Attaching here registers the listener as soon as the engine can be reached through the
        // new server.
        attachRoom();
    }

    public void attachRoom () {
        ChannelBuffer buf = getIrcEngine().getChannel(getName());
        if (buf != null) {
            buf.addChannelListener (receiver);
            return;
        }
        PrivateBuffer privBuf = getIrcEngine().getPrivate(getName());
        if (privBuf != null) {
            privBuf.addChatListener (receiver);
            return;
        }
        System.out.println ("attachRoom: Unable to find private room " + getName());
    }

    public IRCEngine getIrcEngine() {
        return ((IrcServer) getServer()).getIrcEngine();
    }

    protected void processText (String text) {
        ChatBuffer buf = getChatBuffer();
        if (buf == null)
            return;
        buf.processText (text);
    }

    public void sendTextMessage(String text) {
        ChatBuffer buf = getChatBuffer();
        if (buf != null)
            buf.processText(text);
    }

    static int count = 0;
    static synchronized String getFile() {
        count++;
        return "Test" + count + ".xml";
    }
    
    /**
     * Each line carries the "~~|" prefix and a trailing "x": IrcRoomReceiver uses the prefix to
     * tell fragments from chat and the "x" to mark where the data ends. Example: pieces a, b and c
     * go out as "~~|STARTx", "~~|ax", "~~|bx", "~~|cx", "~~|ENDx".
     */
    public void sendObjectMessage(GUBNetMessage msg) {

        //Store object into string then send it in parts
        String str = StreamUtil.streamObjectToString(msg, true);
        if (str == null)
            return;
        String[] strs = StreamUtil.splitString(str, OBJ_SPLIT_SIZE);
        if (strs == null)
            return;
        ChatBuffer buf = getChatBuffer();
        if (buf == null)
            return;
        buf.processText("~~|STARTx");
        for (int i = 0; i < strs.length; i++)
            buf.processText("~~|" + strs[i] + "x");
        buf.processText("~~|ENDx");
    }

    public void createRoom() {
        ( (IrcServer) getServer()).getReceiver().addChannelRequest ("join", getName(), null);
    }

    public void setRoomDescription (String name) {
        // Spaces become underscores, so a description "Game night" is sent as "Game_night".
        processText ("/topic " + getName() + " " + name.replace(' ', '_'));
    }

    public void changeRoomOwnership (String changeTo) {
        // Operator is granted to the new owner before the current user drops it, because once
        // de-opped the current user could no longer grant it.
        processText ("/mode " + getName() + " +o " + changeTo);
        processText ("/mode " + getName() + " -o " + getServer().getUsername());
    }

    public void addRoomOperator (String username) {
        processText ("/mode " + getName() + " +o " + username);
    }

    public void makePrivate() {
        processText ("/mode " + getName() + " +i");
    }

    public void makePublic() {
        processText ("/mode " + getName() + " -i");
    }

    public void inviteUser (String username) {
        processText ("/invite " + username + " " + getName());
    }

    public void kickUser (String username) {
        processText ("/kick " + getName() + " " + username);
    }

    public void close() {
        super.close();
        // The choice depends on whether the name resolves to a channel; anything else is closed as
        // a private conversation.
        ChannelBuffer buf = getIrcEngine().getChannel(getName());
        if (buf != null) {
            getIrcEngine().closeChannel(getName());
        } else {
            getIrcEngine().closePrivate(getName());
        }
    }

}
