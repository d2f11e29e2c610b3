/*
 * Shows a room's chat in a styled text pane, with a command line and a user list that
 * Configuration can each turn on. setChannelName looks the room up on GUB's server and registers
 * the panel as its RoomListener. The room then pushes text, joins, leaves and mode changes through
 * the listener methods, and they all end in append. append may be called from any thread: it
 * re-posts itself to the event thread, where it finds or creates a style and inserts the text.
 * Typed lines pass through actionPerformed and processText and are shown at once, so textRecieved
 * drops the room's echo of them.
 */
package gub;

import gub.net.GUBNetMessage;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.TextType;
import gub.net.server.event.RoomListener;
import gub.net.server.result.RoomListResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A chat area: the styled messages of a room, the command line and the users in the room.
 * Online, typed text goes to the room; offline it is only shown here.
 */
public class ChatPanel extends JPanel implements RoomListener, ActionListener
{
    /** style names for the TextType codes */
    protected static final String[] TYPE_STYLES = {"Default", "Error", "Info", "Warning", "Nick",
        "Notice", "My Nick", "Action", "Private Message", "Personal Notice"};
    /**
     * Colours by style index, in the same order as TYPE_STYLES: getStyle uses the index of a known
     * style name, and a hashed index from 1 to 9 for any other name.
     */
    protected static final Color[] COLORS = {Color.black, Color.red, Color.blue, Color.orange.darker(),
        new Color(0, 128, 0), Color.magenta.darker(), new Color(0, 0, 128), new Color(128, 0, 128),
        Color.darkGray, Color.cyan.darker()};

    /**
     * Which parts of the chat panel are shown.
     */
    public static class Configuration
    {
        protected boolean commandLine;
        protected boolean userList;
        protected boolean messages;

        public Configuration(boolean commandLine, boolean userList, boolean messages)
        {
            this.commandLine = commandLine;
            this.userList = userList;
            this.messages = messages;
        }
    }

    protected ChatFrame container;
    protected Configuration conf;
    protected String channelName;
    /**
     * Null while offline, when the server has no room of that name, and after closeRoom or
     * leaveRoom; processText and requestUserList then work only locally.
     */
    protected Room room;
    protected JPanel messagePanel = new JPanel(new BorderLayout());
    protected JTextPane text = new JTextPane();
    protected JTextField commandLine = new JTextField();
    /**
     * Names shown in the user list; addUser and removeUser change it only on the event thread.
     */
    protected DefaultListModel users = new DefaultListModel();

    public ChatPanel(ChatFrame container, Configuration conf)
    {
        super(new BorderLayout());
        this.container = container;
        this.conf = conf;
        // Text reaches the pane only through append, so the user cannot edit it.
        text.setEditable(false);
        if(conf.messages)
            messagePanel.add(new JScrollPane(text), BorderLayout.CENTER);
        if(conf.commandLine)
        {
            commandLine.addActionListener(this);
            messagePanel.add(commandLine, BorderLayout.SOUTH);
        }
        if(conf.userList)
        {
            JScrollPane scroll = new JScrollPane(new JList(users));
            // Keeps the user list 120 pixels wide on the east side of the messages.
            scroll.setPreferredSize(new Dimension(120, 60));
            messagePanel.add(scroll, BorderLayout.EAST);
        }
        add(messagePanel, BorderLayout.CENTER);
    }

    public String getChannelName()
    {
        return channelName;
    }

    /**
     * Joins the panel to the server's room of that name, if the server has one.
     */
    public void setChannelName(String name)
    {
        channelName = name;
        // The old room's listener is removed first, so the panel never hears two rooms at once.
        if(room != null)
            room.removeListener(this);
        room = null;
        // Without a server the room stays null, and the panel works offline under the new name.
        if(GUB.getGUB().getServer() != null)
            room = GUB.getGUB().getServer().findRoom(name);
        if(room != null)
            room.addListener(this);
        updateTitle();
    }

    public Room getRoom()
    {
        return room;
    }

    /**
     * The answer to requestUserMode: the room, the user and the user's mode there (0 when the
     * server tells no mode).
     */
    public static class ModeCallback implements Callback
    {
        protected String roomName;
        protected String username;
        protected int mode;

        public void call(Result result)
        {
        }

        public int getMode()
        {
            return mode;
        }

        public String getRoomName()
        {
            return roomName;
        }

        public String getUsername()
        {
            return username;
        }
    }

    /**
     * Asks the server for the users of the room; offline (or with no room) the users listed here
     * are given. The runnable runs on the event thread.
     */
    public void requestUserList(final UserListRunnable runnable)
    {
        if(room == null || GUB.getGUB().isWorkOffline())
        {
            // The list is copied on the calling thread, so joins or leaves that come later do not
            // change what the runnable gets.
            final List list = new ArrayList(Collections.list(users.elements()));
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    runnable.run(list);
                }
            });
            return;
        }
        room.getListOfUsers(new Callback()
        {
            public void call(Result r)
            {
                final List list = new ArrayList();
                // Only this panel's channel is used; any other kind of result, or a result without
                // that room, gives an empty list.
                if(r instanceof RoomListResult && ((RoomListResult) r).getRoom(channelName) != null)
                    list.addAll(((RoomListResult) r).getRoom(channelName).getListOfUsers());
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        runnable.run(list);
                    }
                });
            }
        });
    }

    public void requestUserMode(ModeCallback callback, String username)
    {
        callback.roomName = channelName;
        callback.username = username;
        // Answers at once on the calling thread with an empty result, which ModeCallback.call
        // ignores; the caller reads the room and user set here, and a mode of 0.
        callback.call(new Result(null));
    }

    public void updateTitle()
    {
        if(container instanceof Frame && channelName != null)
            ((Frame) container).setTitle(channelName);
    }

    public void requestFocusForCommandLine()
    {
        commandLine.requestFocusInWindow();
    }

    public void actionPerformed(ActionEvent e)
    {
        String str = commandLine.getText();
        // The field is cleared before processing so it is ready for the next line; an empty entry
        // is neither sent nor shown.
        commandLine.setText("");
        if(str.length() > 0)
            processText(str);
    }

    /**
     * Text the user typed: sent to the room when online, and shown here.
     */
    public void processText(String str)
    {
        if(room != null && !GUB.getGUB().isWorkOffline())
            room.sendTextMessage(str);
        // The line is shown locally even when it is sent, which is why textRecieved drops the
        // room's echo of the user's own lines.
        appendNickText(GUB.getGUB().getUserName(), str + "\n");
    }

    /**
     * Adds a line in the named style, or in the style of the text type when style is null.
     */
    public void message(int type, String str, String style)
    {
        if(style == null)
            style = TYPE_STYLES[type >= 0 && type < TYPE_STYLES.length ? type : 0];
        append(str + "\n", style);
    }

    public void message(String str, String style)
    {
        message(TextType.DEFAULT_STYLE, str, style);
    }

    public void appendNickText(String nick, String str)
    {
        boolean me = nick != null && nick.equals(GUB.getGUB().getUserName());
        // The user's own name takes the own-nick style and any other name the nick style; a null
        // nick shows as "<null> ". The text follows in the default style.
        append("<" + nick + "> ", TYPE_STYLES[me ? TextType.MY_NICK_STYLE : TextType.NICK_STYLE]);
        append(str, TYPE_STYLES[TextType.DEFAULT_STYLE]);
    }

    protected void append(final String str, final String styleName)
    {
        // Swing documents are changed only on the event thread, so calls from other threads, such
        // as the server's, re-post themselves there with the same arguments.
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    append(str, styleName);
                }
            });
            return;
        }
        StyledDocument doc = text.getStyledDocument();
        try
        {
            // Text is inserted at the current end, so lines keep the order in which they reach the
            // event thread.
            doc.insertString(doc.getLength(), str, getStyle(styleName));
        } catch(BadLocationException e)
        {
            e.printStackTrace();
        }
        // Moving the caret to the end scrolls the pane to the newest line.
        text.setCaretPosition(doc.getLength());
    }

    /**
     * The document's style of that name; a new name gets a colour of its own.
     */
    protected Style getStyle(String name)
    {
        Style style = text.getStyle(name);
        if(style == null)
        {
            style = text.addStyle(name, null);
            // A name from TYPE_STYLES keeps its own colour index.
            int index = java.util.Arrays.asList(TYPE_STYLES).indexOf(name);
            if(index < 0)
                index = 1 + (name.hashCode() & 0x7fffffff) % (COLORS.length - 1);
            StyleConstants.setForeground(style, COLORS[index]);
            // Bold when the index equals TextType's nick or own-nick code; this also applies to a
            // hashed name that lands on one of those indexes.
            StyleConstants.setBold(style, index == TextType.NICK_STYLE || index == TextType.MY_NICK_STYLE);
        }
        return style;
    }

    public void textRecieved(String fromUser, String str, int textType)
    {
        // the room's echo of a line this panel already shows: in the own nick's style (IRC) or
        // in the default style under the user's name (HTTP)
        if(textType == TextType.MY_NICK_STYLE || textType == TextType.DEFAULT_STYLE
            && fromUser != null && fromUser.equals(GUB.getGUB().getUserName()))
            return;
        // HTTP lines come with their newline
        if(str.endsWith("\n"))
            str = str.substring(0, str.length() - 1);
        // A default line with a sender is shown like a typed line. Any other type shows "sender:
        // text" in that type's style, or the bare text when there is no sender. For example
        // ("someNick", "hi", DEFAULT_STYLE) gives "<someNick> hi".
        if(textType == TextType.DEFAULT_STYLE && fromUser != null)
            appendNickText(fromUser, str + "\n");
        else
            message(textType, fromUser == null ? str : fromUser + ": " + str, null);
    }

    /**
     * A plain chat room carries no game objects.
     */
    public void objectRecieved(GUBNetMessage msg)
    {
    }

    public void addUser(final String username, int mode)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The model is changed on the event thread, and a name already listed is not added
                // a second time.
                if(!users.contains(username))
                    users.addElement(username);
            }
        });
        // The notice goes through append, so it may appear before the list is updated.
        message(TextType.INFO_STYLE, username + " has joined", null);
    }

    public void removeUser(final String username)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                users.removeElement(username);
            }
        });
        message(TextType.INFO_STYLE, username + " has left", null);
    }

    public void changeUsername(String fromUser, String toUser)
    {
        // Shown as a leave followed by a join, and the new name gets mode 0.
        removeUser(fromUser);
        addUser(toUser, 0);
    }

    public void changeMode(String user, char mode, boolean addState)
    {
        // For example ("someNick", 'o', true) shows "someNick +o".
        message(TextType.INFO_STYLE, user + (addState ? " +" : " -") + mode, null);
    }

    public void changeTopic(String topic)
    {
        message(TextType.INFO_STYLE, "Topic: " + topic, null);
    }

    public void closeRoom()
    {
        message(TextType.WARNING_STYLE, "The room " + channelName + " has been closed", null);
        // The room is dropped but the channel name is kept, so text stays local and GUBUI.openRoom
        // can rejoin this window to the room through setChannelName.
        room = null;
    }

    /**
     * Stops listening to the room and leaves it.
     */
    public void leaveRoom()
    {
        // There is nothing to leave when offline or after closeRoom.
        if(room == null)
            return;
        // The listener is removed first, so the panel stops taking room events before the room is
        // closed.
        room.removeListener(this);
        room.close();
        room = null;
    }

    /**
     * Work done with the list of the users in the room.
     */
    public abstract static class UserListRunnable
    {
        /**
         * Called on the event thread with a list the receiver may keep, which is empty when no
         * users were found.
         */
        public abstract void run(java.util.List userList);
    }
}
