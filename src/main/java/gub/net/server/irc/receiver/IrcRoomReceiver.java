/*
 * Adapts channel events from the pd.eirc ChannelListener interface onto an IrcRoom, canonicalizing
 * nicks before forwarding joins, parts, mode changes, renames and topic changes. Chat text goes
 * through output, which either forwards it as plain text or, for lines starting with "~~|",
 * collects fragments per nick in a NickObject kept in streamObjects. When an END fragment follows
 * a START, GUBNetMessage.readObject rebuilds a message from the collected fragments and the room
 * receives it. Every notification goes through getRoom, so setRoom redirects all later events.
 */
package gub.net.server.irc.receiver;

import gub.net.GUBNetMessage;
import gub.net.server.irc.IrcRoom;
import gub.net.server.irc.IrcServer;

import java.util.Hashtable;

import pd.eirc.ChannelListener;
import pd.eirc.NickList;

public class IrcRoomReceiver implements ChannelListener
{
    /**
     * Starting capacity of each per-nick buffer; the buffers grow past it when needed.
     */
    protected static int INITIAL_BUFFER_SIZE = 1000;
    
    private IrcRoom room;

    /**
     * Maps a nick to its NickObject; an entry is created on that nick's first fragment and is not
     * removed here.
     */
    protected Hashtable streamObjects = new Hashtable();

    public IrcRoomReceiver(IrcRoom room)
    {
        this.room = room;
    }

    /** Notify the calling class that a nick has been added to this channel. */
    public void addNick(String nick)
    {
        // Mode 0 is used when the caller gives no mode.
        addNick(nick, 0);
    }
    
    public void addNick(String nick, int mode)
    {
        getRoom().notifyAddUser(NickList.canonicalize(nick), mode);
    }
    
    /** Notify the calling class that a nick has been removed from this channel. */
    public void removeNick(String nick)
    {
        getRoom().notifyRemoveUser(NickList.canonicalize(nick));
    }

    /** Notify the calling class that a nick's mode has changed. */
    public void changeMode (String nick, char mode, boolean addState)
    {
        getRoom().notifyChangeMode (NickList.canonicalize(nick), mode, addState);
    }

    /** Change the topic of this channel. */
    public void changeTopic(String topic)
    {
        getRoom().notifyChangeTopic(topic);
    }

    public void addObject(String objId)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeObject(String objId)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void changeObject(String objId, String attr, String value)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void activateObject(String objId)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void removeAllObjects()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void changeNick(String fromNick, String toNick)
    {
        fromNick = NickList.canonicalize(fromNick);
        toNick = NickList.canonicalize(toNick);
        // If the renamed nick equals the room's name, the room is renamed before listeners hear of
        // the change.
        if (fromNick.equals(getRoom().getName()))
            getRoom().setName(toNick);
        getRoom().notifyChangeUsername(fromNick, toNick);
    }
    
    public void messageNotify(boolean notify)
    {
    }

    /** Receives a message.  Object fragments prefixed with "~~|" are collected per nick
     * and passed to the room once complete; other text is passed to the room as is.
     */
    public void output(String nick, String text, int style) {
        // An empty nick is treated like null, so its lines are never buffered as fragments.
        if ("".equals (nick) || nick == null)
            nick = null;
        // Fragments without a nick fall through to the plain-text branch.
        if (text.length() >= 3
            && text.indexOf ("~~|") == 0
            && nick != null) {
            NickObject no = (NickObject) streamObjects.get(nick);
            if (no == null) {
                no = new NickObject();
                no.buffer = new StringBuffer (INITIAL_BUFFER_SIZE);
                no.debugBuffer = new StringBuffer (INITIAL_BUFFER_SIZE);
                streamObjects.put (nick, no);
            }
            if (text.indexOf ("~~|START") == 0) {
                no.buffer.setLength(0);
                no.debugBuffer.setLength(0);
                // Drops the 8-character "~~|START" prefix; any earlier partial object for this
                // nick is discarded first. Trailing characters outside the Base64 alphabet are
                // then trimmed, and one more character is cut. For example, "ab12x \r" becomes
                // "ab12". If nothing is left after trimming, setLength(-1) throws.
                no.buffer.append (text.substring (8));
                no.debugBuffer.append (text);
                while (no.buffer.length() > 0
                        && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf(no.buffer.charAt(no.buffer.length() - 1)) < 0) {
                    no.buffer.setLength (no.buffer.length() - 1);
                }
                no.buffer.setLength (no.buffer.length() - 1); // remove the x
                no.started = true;
            } else if (text.indexOf ("~~|END") == 0) {
                // Drops the 6-character "~~|END" prefix and trims the tail the same way as START.
                no.buffer.append (text.substring(6));
                no.debugBuffer.append (text);
                while (no.buffer.length() > 0
                        && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf (no.buffer.charAt (no.buffer.length() - 1)) < 0) {
                    no.buffer.setLength (no.buffer.length() - 1);
                }
                no.buffer.setLength (no.buffer.length() - 1); // remove the x
                // An END without a prior START is appended but not decoded; that text is cleared
                // at the next START.
                if (no.started) {
                    Object obj = GUBNetMessage.readObject (no.buffer.toString(), true);
                    // A null result is logged together with the raw fragments and still handed to
                    // the room. Any error thrown by the room is caught below.
                    if (obj == null)
                        System.out.println ("Problem nick <" + nick + "> with buffer = <" + no.debugBuffer.toString() + ">");
                    try {
                        getRoom().notifyObjectRecieved((GUBNetMessage)obj);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // The buffer is kept until the next START, but a repeated END will not decode
                    // it again.
                    no.started = false;
                }
            } else {
                // Middle fragments drop the "~~|" prefix and are appended even when no START has
                // been seen.
                no.buffer.append (text.substring(3));
                no.debugBuffer.append (text);
                while (no.buffer.length() > 0
                        && "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".indexOf (no.buffer.charAt (no.buffer.length() - 1)) < 0) {
                    no.buffer.setLength (no.buffer.length() - 1);
                }
                no.buffer.setLength (no.buffer.length() - 1); // remove the x
            }
        } else {
            if (nick != null) {
                // Only lines with a nick get their IRC style converted; lines without a nick are
                // sent with mode 0.
                getRoom().notifyTextRecieved(nick, text, IrcServer.convertIrcStyleToTextMode(style));
                nick = null;
            } else {
                getRoom().notifyTextRecieved(null, text, 0);
            }
        }
    }
    
    /**
     * Unlike the three-argument form, this variant does no fragment handling.
     */
    public void output(String nick, String text)
    {
        getRoom().notifyTextRecieved(nick, text, 0);
    }

    public void close()
    {
        getRoom().notifyCloseRoom();
    }

    public IrcRoom getRoom() {
        return room;
    }

    public void setRoom(IrcRoom room) {
        this.room = room;
    }
    
    /**
     * Per-nick assembly state: started marks that a START has arrived since the last END, buffer
     * holds the trimmed payload, and debugBuffer keeps the raw lines for the error log.
     */
    public static class NickObject
    {
        public boolean started;
        public StringBuffer buffer;
        public StringBuffer debugBuffer;
    }
}
