/*
 * Shows a non-modal launcher dialog that handles login and logout, lists the server's rooms in a
 * table and its users in a list, and opens chat or game rooms from them. The login button runs
 * promptForLogin, which hands credentials to GUB; login(boolean) then enables the controls, starts
 * the refresh timer and queues a refresh. Each refresh, whether from the timer or the button, goes
 * through actionPerformed with ACTION_REFRESH and asks GUB for the room list; ListOfRoomsCallback
 * then rebuilds the table model, the room tree nodes, the user list and any "user is here"
 * notices. Launching, by double-click or the Join button, sorts the selected name into a
 * predefined chat room, a plugin chat room or a game room by its prefix, then passes it to GUB.
 * The loggedIn flag, the synchronized currentListOfUsers and the waitForUsers watch list are the
 * state these paths share.
 */
package gub.plugins.game;

import gub.GUB;
import gub.GameFrame;
import gub.Util;
import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.result.RoomListResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import pd.pfranz.ui.AddGroupDlg;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.ui.UIUtils;

/**
 * All three buttons and the table double-click handler are routed through the single
 * actionPerformed below, which tells them apart by action command string. The constructor
 * registers the dialog with GUB as an IRC chain listener.
 */
public class GamePluginLauncher extends JDialog implements ActionListener,
	GUB.GUBIrcChainListener
{
    /**
     * Command set on the Join button, and also created by TableMouseHandler when a table row is
     * double-clicked.
     */
    final static String ACTION_LAUNCH = "ACTION_LAUNCH";

    
    /**
     * Command of the login button, which toggles between logging in and logging out depending on
     * loggedIn.
     */
    final static String ACTION_LOGIN_LOGOUT = "ACTION_LOGIN_LOGOUT";
    /**
     * Command of the Refresh button; createRefreshEvent builds the same command so timer refreshes
     * follow the button's path.
     */
    final static String ACTION_REFRESH     = "ACTION_REFRESH";

    static final String GAME_ORIENTED_CHAT = "Game Oriented";
    static final String PREDEFINED_CHAT    = "Predefined";
    static final String GAMES      = "Games";
   
    JTable                 roomTable;
    GameChatTableModel     roomModel;
    JButton                jbtn;
    /**
     * jbtn is the login/logout toggle; its text switches between "Login" and "Logout" to match
     * loggedIn.
     */
    JButton                refreshBtn;
    JButton                enterBtn;
    JList                  userList;

    /**
     * Checked by the refresh branch of actionPerformed, so server refreshes are dropped while this
     * is false; it is set by login(boolean), or directly by promptForLogin when working offline.
     */
    boolean                loggedIn                  = false;
    Vector                 listOfRooms               = new Vector();
    /**
     * Backing data for userList, replaced on each room-list reply; readers and the callback
     * synchronize on this Vector itself.
     */
    Vector                 currentListOfUsers        = new Vector();
    /**
     * Names being watched for; when one appears in a room-list reply a notification window opens
     * and the name is removed, so each watch fires only once.
     */
    Vector                 waitForUsers              = new Vector();

    /**
     * Repeating timer that calls refreshRooms; a delay of 0 is treated as "off" by setRefreshTime,
     * login and logout.
     */
    Timer                  timer;
    Timer                  outputTimer;
    /**
     * True when no saved X position existed at construction, meaning the window is using the
     * built-in default geometry.
     */
    boolean                isDefaultSize;

    Hashtable              hashPlugins               = new Hashtable();
    /**
     * Plugin table from GUB.getGamePlugins; its values are GamePluginDefinition objects, scanned
     * when a room name has to be matched to a game.
     */
    Hashtable              hashGames;
    /**
     * Loaded from the file named by the chatroom.file property; it is null if that file is not
     * found, and only its values are compared against room names.
     */
    Hashtable		   hashPredefinedChatRooms;
    /**
     * Plugin id mapped to the chat room definition that plugin creates; it is scanned to match
     * chat room names.
     */
    Hashtable		   hashPluginChatRooms;
    
    /**
     * contains tree of game rooms by plugin prefix: SFB_Game 
     * to tree node of Room i.e. game_could
     */    
    Hashtable              gameRooms                 = new Hashtable();
    /**
     * contains tree of chat rooms by plugin prefix: SFB_Chat 
     * to tree node of Room i.e. GameChat_could
     */
    Hashtable              chatRooms                 = new Hashtable();

    /**
     * Builds the UI and loads the plugin and predefined-room tables. It restores window bounds and
     * column widths from user properties, registers with GUB, and creates the refresh timer
     * without starting it, since login(boolean) starts it.
     */
    public GamePluginLauncher(JFrame frame)
    {
        // Non-modal, so the launcher stays usable alongside the owner frame and game windows.
        super(frame, false);
        roomModel = new GameChatTableModel(true);
        roomTable = new JTable(roomModel);
        roomTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        roomTable.addMouseListener(new TableMouseHandler());


        hashGames = GUB.getGamePlugins();

        // Must run after hashGames is assigned, because the chat room definitions are derived from
        // the plugin definitions.
        hashPluginChatRooms = getPluginChatRooms(hashGames);
        hashPredefinedChatRooms = readPredefinedChatRooms();

        getContentPane().setLayout(new BorderLayout());

        JPanel wrapperPanel = new JPanel(new BorderLayout());
        JPanel sharedPanel = new JPanel(new BorderLayout());

        JPanel userPanel = new JPanel(new BorderLayout());
        userList = new JList();
        userPanel.add(new JLabel("Users logged in:"), BorderLayout.NORTH);
        userPanel.add(userList, BorderLayout.CENTER);

        // A double-click on a nick opens a private room with that user; locationToIndex returns -1
        // on an empty list, which the index check guards against.
        MouseListener mouseListener = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if(e.getClickCount() == 2)
                {
                    int index = userList.locationToIndex(e.getPoint());
                    if(index >= 0)
                    {
                        String nick = (String) userList.getModel()
                            .getElementAt(index);
                        // The nick is canonicalized before use, so the private room is opened
                        // under GUB's normalized form of the name.
                        nick = GUB.getGUB().canonicalizeUserName(nick);
                        GUB.getGUB().openPrivateRoom(nick);
                    }
                }

            }
        };
        userList.addMouseListener(mouseListener);

        final String lblStr = "Double-click to enter:";
        JLabel lbl = new JLabel(lblStr);
        lbl.setToolTipText("Double-click a game or chat rooms name to enter it");
        JPanel roomPanel = new JPanel();
        roomPanel.setLayout(new BorderLayout());

        roomPanel.add(new JScrollPane(roomTable), BorderLayout.CENTER);

        sharedPanel.add(roomPanel, BorderLayout.CENTER);
        sharedPanel.add(userPanel, BorderLayout.SOUTH);
        getContentPane().add(sharedPanel, BorderLayout.CENTER);
        JPanel lblPanel = new JPanel(new BorderLayout());

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        jbtn = new JButton("Login");
        jbtn.setActionCommand(ACTION_LOGIN_LOGOUT);
        jbtn.addActionListener(this);
        jbtn.setToolTipText("Click to login");
        jbtn.setMnemonic('L');

        refreshBtn = new JButton("Refresh");
        refreshBtn.setActionCommand(ACTION_REFRESH);
        refreshBtn.addActionListener(this);
        refreshBtn
            .setToolTipText("Click to remove old rooms and get the new rooms");
        // Refresh and Join stay disabled until a login enables them; the table is disabled further
        // down for the same reason.
        refreshBtn.setEnabled(false);

        enterBtn = new JButton("Join");
        enterBtn.setActionCommand(ACTION_LAUNCH);
        enterBtn.addActionListener(this);
        enterBtn.setToolTipText("Click to enter a chat/game room");
        enterBtn.setEnabled(false);

        panel.add(jbtn);
        /**
         * Allow these to shrink and expand
         */
        JPanel roomBtnPanel = new JPanel();
        roomBtnPanel.setLayout(new BorderLayout());

        roomBtnPanel.add(enterBtn, BorderLayout.WEST);
        roomBtnPanel.add(refreshBtn, BorderLayout.EAST);

        roomPanel.add(roomBtnPanel, BorderLayout.NORTH);
        wrapperPanel.add(panel, BorderLayout.NORTH);
        getContentPane().add(lblPanel, BorderLayout.NORTH);
        getContentPane().add(wrapperPanel, BorderLayout.SOUTH);

        roomTable.setEnabled(false);

        Rectangle rect = new Rectangle();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Only the presence of the saved X key decides isDefaultSize, even if the other geometry
        // keys are missing.
        isDefaultSize = GUB.getUserInfoProp("LauncherWindowX", null) == null;
        // Defaults place the window 150 pixels from the right screen edge at the top, 100 wide and
        // 300 high.
        rect.x = GUB.getUserInfoPropInt("LauncherWindowX",
            screenSize.width - 150);
        rect.y = GUB.getUserInfoPropInt("LauncherWindowY", 0);
        rect.width = GUB.getUserInfoPropInt("LauncherWindowWidth", 100);
        rect.height = GUB.getUserInfoPropInt("LauncherWindowHeight", 300);

        // Clamps the saved bounds back onto the screen. For example, on a 1280-wide screen a saved
        // X of 1275 exceeds 1270, so X becomes 1130; a saved width under 10 becomes 100.
        if(rect.x < 0)
            rect.x = 0;
        if(rect.y < 0)
            rect.y = 0;
        if(rect.x > screenSize.width - 10)
            rect.x = screenSize.width - 150;
        if(rect.y > screenSize.height - 10)
            rect.y = 0;
        if(rect.width < 10)
            rect.width = 100;
        if(rect.height < 10)
            rect.height = 300;
        setBounds(rect);
        int i;
        TableColumnModel colModel = roomTable.getColumnModel();
        // Column widths are restored by column index from the keys savePosition writes; -1 means
        // no width was saved, so the model's default width is kept.
        for(i = 0; i < colModel.getColumnCount(); i++)
        {
            TableColumn col = colModel.getColumn(i);
            int width = GUB.getUserInfoPropInt("LauncherTableCol" + i, -1);
            if(width != -1)
            {
                col.setPreferredWidth(width);
                col.setWidth(width);
            }
            col = null;
        }

        setResizable(true);
        setTitle("Games");
        GUB.getGUB().addIrcChainListener(this);
        // The value is in milliseconds, matching what setRefreshTime stores; the default 30000
        // gives a refresh every 30 seconds. A non-numeric value makes Integer.valueOf throw and
        // aborts construction.
        String strDelay = GUB.getUserInfoProp("refresh_delay", "30000");

        
        int delay = Integer.valueOf(strDelay).intValue();
        Util.debug("Refresh Timer set to " + delay);
        // Only created here; it is started by login(boolean) and stopped by logout, and both skip
        // it when its delay is 0.
        timer = new Timer(delay, new RefreshTimer());
        timer.setRepeats(true);
    }

   
    public boolean isDefaultSize()
    {
        return isDefaultSize;
    }

    /**
     * Moves keyboard focus to the login button each time the dialog is shown.
     */
    public void show()
    {
        super.show();
        jbtn.requestFocus();
    }

    /**
     * Writes the same property keys the constructor reads, so any key name change must be made in
     * both places.
     */
    public void savePosition()
    {
        Rectangle rect = getBounds();
        GUB.setUserInfoProp("LauncherWindowX", "" + rect.x);
        GUB.setUserInfoProp("LauncherWindowY", "" + rect.y);
        GUB.setUserInfoProp("LauncherWindowWidth", "" + rect.width);
        GUB.setUserInfoProp("LauncherWindowHeight", "" + rect.height);

        int i;
        TableColumnModel colModel = roomTable.getColumnModel();
        for(i = 0; i < colModel.getColumnCount(); i++)
        {
            TableColumn col = colModel.getColumn(i);
            GUB.setUserInfoProp("LauncherTableCol" + i, "" + col.getWidth());
        }
    }

    public boolean isLoggedIn()
    {
        return loggedIn;
    }

    /**
     * The argument is in seconds and the timer delay in milliseconds. Zero stops the timer and
     * sets its delay to 0, a negative value throws, and a change from 0 to a positive delay
     * restarts the timer; otherwise only the delay changes.
     */
    public void setRefreshTime(int delayInSeconds)
    {
        if(delayInSeconds == timer.getDelay())
            return;
        if(delayInSeconds < 0)
            throw new IllegalArgumentException("Illegal delay: "
                + delayInSeconds);
        delayInSeconds *= 1000;// secs to msecs
        // For example, 45 seconds becomes 45000 and, if the delay was 0, the timer is started
        // again.
        if(delayInSeconds == 0)// turn off
        {
            timer.stop();
            timer.setDelay(0);
        } else if(timer.getDelay() == 0)
        {
            timer.setDelay(delayInSeconds);
            timer.start();
        } else
        {
            timer.setDelay(delayInSeconds);
        }
        // Stored in milliseconds, the same unit the constructor parses back from refresh_delay.
        GUB.setUserInfoProp("refresh_delay", "" + delayInSeconds);
    }

    /**
     * Integer division truncates, so a 30000 ms delay reports 30 and 1500 ms reports 1.
     */
    public int getRefreshTime()
    {
        return timer.getDelay() / 1000;
    }

    /**
     * Synthetic event that lets timer refreshes run through the same actionPerformed branch as the
     * Refresh button.
     */
    protected ActionEvent createRefreshEvent()
    {
        return new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
            ACTION_REFRESH);
    }

    /**
     * Swing's Timer fires on the event dispatch thread; each tick just queues a refresh.
     */
    class RefreshTimer implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            refreshRooms();
        }
    }

    /**
     * Queues the refresh with invokeLater, so it runs after the current event finishes. The room
     * data arrives later through ListOfRoomsCallback, not by the time this returns.
     */
    protected void refreshRooms()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                GamePluginLauncher.this.actionPerformed(createRefreshEvent());
            }
        });
    }

    /**
     * Depth-first search that returns the first node, in pre-order, whose user object equals obj.
     * Every node is cast to DefaultMutableTreeNode, so the tree must be built from that class; a
     * null node or obj yields null.
     */
    private TreeNode findNodeByUserObject(TreeNode node, Object obj)
    {
        if(node == null || obj == null)
            return null;
        if(obj.equals(((DefaultMutableTreeNode) node).getUserObject()))
            return node;
        Enumeration enumKeys = node.children();
        while(enumKeys.hasMoreElements())
        {
            TreeNode child = (TreeNode) enumKeys.nextElement();
            TreeNode result = findNodeByUserObject(child, obj);
            if(result != null)
                return result;
        }
        return null;
    }

    /**
     * Maps each plugin's id to the chat room definition it creates; when two plugins share an id,
     * the later one enumerated replaces the earlier.
     */
    private Hashtable getPluginChatRooms(Hashtable hashGames)
    {
        Enumeration enumKeys = hashGames.elements();
        Hashtable hash = new Hashtable();
        GamePluginDefinition def;
        while(enumKeys.hasMoreElements())
        {
            def = (GamePluginDefinition) enumKeys.nextElement();
            hash.put(def.getId(),def.createChatRoom());
        }
        return hash;
    }
    /**
     * Loads the comma-delimited file named by the plugin.file property into a Hashtable, printing
     * the stack trace and returning null when the file is not found.
     */
    private Hashtable readGamesFile()
    {
        Properties props = GUB.getGUB().getProperties();

        DelimitedFile file = new DelimitedFile(props.getProperty("plugin.file"), ",", true, GUB.loadFilesAsResource());
        Hashtable hash = null;
        try
        {
            hash = file.loadIntoHash();
        } catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }

        return hash;
    }
    
    /**
     * Same loading as readGamesFile but for chatroom.file; a null result is stored as
     * hashPredefinedChatRooms.
     */
    private Hashtable readPredefinedChatRooms()
    {
        Properties props = GUB.getGUB().getProperties();

        DelimitedFile file = new DelimitedFile(props.getProperty("chatroom.file"), ",", true, GUB.loadFilesAsResource());
        Hashtable hash = null;
        try
        {
            hash = file.loadIntoHash();
        } catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }

        return hash;
    }
    /**
     * Linear scan over the table's values with a case-insensitive comparison, so "Lobby" matches a
     * stored "lobby"; keys are not consulted.
     */
    public boolean isPredefinedChatRoom(String str)
    {
        Enumeration enumKeys = hashPredefinedChatRooms.elements();
        while(enumKeys.hasMoreElements())
        {
        	String room = (String) enumKeys.nextElement();
        	if(room.equalsIgnoreCase(str))
        		return true;
        }
        return false;
    }

    /**
     * Returns the controls to the logged-out state and empties the user list, but leaves the room
     * table contents in place.
     */
    public void logout()
    {
        loggedIn = false;
        roomTable.setEnabled(false);
        refreshBtn.setEnabled(false);
        enterBtn.setEnabled(false);
        jbtn.setText("Login");
        jbtn.setEnabled(true);
        // The delay check mirrors login, so a timer that was turned off with delay 0 is left
        // alone.
        if(timer != null && timer.getDelay() > 0)
            timer.stop();
        if(outputTimer != null)
            outputTimer.stop();

        currentListOfUsers.removeAllElements();
        userList.setListData(currentListOfUsers);
    }

    /**
     * Enables the controls and queues a refresh before setting loggedIn. The queued refresh checks
     * loggedIn only when it runs later on the event thread, by which point it has been set when
     * this method is called on that thread.
     */
    public void login(boolean success)
    {
        jbtn.setEnabled(true);
        roomTable.setEnabled(true);
        enterBtn.setEnabled(true);
        refreshBtn.setEnabled(true);
        jbtn.setText("Logout");
        System.out.println("login: refreshRooms");
        refreshRooms();
        loggedIn = true;


        if(timer != null && timer.getDelay() > 0)
            timer.start();

        // Joins the configured default room automatically, except when working offline.
        String startingRoom = GUB.getDefaultRoom();
        if(startingRoom != null && !GUB.getGUB().isWorkOffline())
        {
            GUB.getGUB().createChatRoom(startingRoom);
        }

    }

    /**
     * Handles the server's room-list reply by replacing all of the table contents, the room tree
     * children and the user list with the reply's data.
     */
    public class ListOfRoomsCallback implements Callback
    {
        public void call(Result result)
        {
            RoomListResult roomListRes = (RoomListResult) result;
            List list = roomListRes.getListOfRooms();
            List users = roomListRes.getListOfUsers();

            listOfRooms.removeAllElements();
            // Clearing before adding makes rooms that have vanished on the server disappear from
            // the table.
            clearChatAndGameRooms();

            Iterator roomIter = list.iterator();
            while(roomIter.hasNext())
            {
                String room = (String) roomIter.next();
                addRoom(room, roomListRes.getRoom(room).getListOfUsers());
            }

            // Holds the same lock as getCurrentUsers, so a reader never sees a half-rebuilt list.
            synchronized(currentListOfUsers)
            {
                currentListOfUsers.removeAllElements();
                Iterator iter = users.iterator();
                while(iter.hasNext())
                {
                    String user = (String) iter.next();
                    currentListOfUsers.addElement(user);
                    // For example, with waitForUsers holding "bob" and "bob" in the reply, a
                    // notification opens and "bob" is removed, so later refreshes stay silent
                    // about him.
                    if(waitForUsers.contains(user))
                    {
                        createNotificationWindow(user);
                        waitForUsers.remove(user);
                    }
                }
            }
            userList.setListData(currentListOfUsers);
        }
    }

    /**
     * Copies under the lock so callers can iterate without the callback changing the list
     * underneath them.
     */
    public Vector getCurrentUsers()
    {

        Vector copy = new Vector();
        synchronized(currentListOfUsers)
        {
            for(int i = 0; i < currentListOfUsers.size(); i++)
            {
                copy.addElement(currentListOfUsers.elementAt(i));
            }
        }
        return copy;
    }

    /**
     * Checked first so the watch list holds each name only once.
     */
    public void addWaitingForUser(String user)
    {
        if(!waitForUsers.contains(user))
            waitForUsers.add(user);
    }

    public void removeWaitingForUser(String user)
    {
        waitForUsers.remove(user);
    }

    /**
     * Opens a separate frame with the name in red at twice the label's default font size. It is
     * centered horizontally, moved to 10 pixels from the top of the screen, brought to front, and
     * a beep sounds.
     */
    protected void createNotificationWindow(String user)
    {
        JLabel label = new JLabel(user + " is here!!");
        JFrame frame = new JFrame("User Online Notification for " + user);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(label, BorderLayout.CENTER);
        Font origFont = label.getFont();
        if(origFont != null)
            label.setFont(new Font(origFont.getName(), origFont.getStyle(),
                origFont.getSize() * 2));
        label.setForeground(Color.RED);
        frame.pack();
        UIUtils.centerFrame(frame);
        frame.setLocation(frame.getX(), 10);
        frame.setVisible(true);
        frame.toFront();
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Returns a new Vector, so changes to it do not affect the watch list.
     */
    public Vector getWaitingForUserList()
    {
        Vector list = new Vector();
        list.addAll(waitForUsers);
        return list;
    }

    /**
     * Null names, predefined chat rooms and names without an underscore are ignored. Other rooms
     * go into the table with their users, and are also added under a tree node when a parent
     * exists for their prefix.
     */
    private void addRoom(String name, List users)
    {
        if(name == null)
            return;
        System.out.println("GamePluginLauncher.addRoom: name = "+name);
        if(isPredefinedChatRoom(name))
        	return;
        int index = name.indexOf("_");
        if(index < 0)
            return;

        roomModel.addRoom(name);
        
        addUsersFromRoom(name, users);

        // The prefix is the text before the first underscore; for "abc_Game1" it is "abc". Chat
        // parents are checked before game parents.
        String prefix = name.substring(0, index);

        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) chatRooms
            .get(prefix);
        if(parentNode == null)
        {
            parentNode = (DefaultMutableTreeNode) gameRooms.get(prefix);
        }
        // With no parent node the room stays in the table but is absent from the tree, so getRooms
        // will not report it.
        if(parentNode == null)
            return;

        // Names are compared case-insensitively, so a room already present under another
        // capitalization is not added twice.
        Enumeration enumKeys = parentNode.children();
        while(enumKeys.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumKeys
                .nextElement();
            String room = (String) node.getUserObject();
            if(room.equalsIgnoreCase(name))
                return;
        }
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(name, false);
        parentNode.add(newNode);
    }

    /**
     * Add users from room into table
     * 
     * @param room
     *            - name of room
     */
    private void addUsersFromRoom(String room, List users)
    {
        // A null user list leaves the room in the table with no users; each name is canonicalized
        // before it is added.
        if(users == null)
            return;
        String user;
        for(int i = 0; i < users.size(); i++)
        {
            user = (String) users.get(i);
            user = GUB.getGUB().canonicalizeUserName(user);
            roomModel.addUserToRoom(user, room);
            user = null;
        }
    }

    /**
     * remove users from tables
     */
    private void clearChatAndGameRooms()
    {
        roomModel.clear();
    }

    /**
     * remove users from hash
     */
    private void clearRooms(Hashtable hash)
    {
        Enumeration enumKeys = hash.elements();
        while(enumKeys.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumKeys
                .nextElement();
            node.removeAllChildren();
            roomModel.clear();
        }
    }

    /**
     * Returns all games associated with a given plugin code prefix
     * 
     * @param pluginRoomPrefix
     *            Plugin code prefix
     */
    public Vector getGameRooms(String pluginRoomPrefix)
    {
        if(GUB.getGUB().isWorkOffline())
        {
            Vector gameRooms = GUB.getGUB().getUI()
                .getGameWindows(
                    GUB.getGUB().getServer().getRoomPrefix()
                        + pluginRoomPrefix);
            for(int i = 0; i < gameRooms.size(); i++)
            {
                String str = (String) gameRooms.elementAt(i);
                gameRooms.setElementAt(str.substring(GUB.getGUB().getServer().getRoomPrefix().length()
                    + pluginRoomPrefix.length() + 1), i);
            }
            return gameRooms;
        }

        return getRooms(GUB.getGUB().getServer().getRoomPrefix()
            + pluginRoomPrefix, gameRooms);

    }

    /**
     * Returns all chat rooms associated with a given plugin code prefix
     * 
     * @param pluginRoomPrefix
     *            Plugin code prefix
     */
    public Vector getChatRooms(String pluginRoomPrefix)
    {
        return getRooms(GUB.getGUB().getServer().getRoomPrefix()
            + pluginRoomPrefix + "Chat", chatRooms);
    }

    /**
     * Returns all rooms associated with the given code prefix, using the given list of rooms. A room must be in the
     * list of rooms AND have the given prefix to be included
     * 
     * @param prefix
     *            Complete code prefix (i.e. SFB_Galaxylord_Chat, SFB_Galaxylord_)
     */
    protected Vector getRooms(String prefix, Hashtable hash)
    {
        DefaultMutableTreeNode node = null;
        DefaultMutableTreeNode parentNode = null;
        Vector vec = new Vector();

        parentNode = (DefaultMutableTreeNode) hash.get(prefix);
        if(parentNode == null)
            return vec;

        Enumeration enumKeys = parentNode.children();
        while(enumKeys.hasMoreElements())
        {
            node = (DefaultMutableTreeNode) enumKeys.nextElement();
            vec.addElement(((String) node.getUserObject()).substring(prefix
                .length() + 1));
        }
        return vec;
    }

    /**
     * Returns a room not already in use for the given base name. A room must not be on the list or created else the
     * target will be returned.
     * 
     * @param vec
     *            The list of roms
     * @param target
     *            The target of the search
     */
    protected String getDefaultRoom(Vector vec, String target)
    {
        int i;
        for(i = 1; vec.contains(target + i); i++);

        return target + i;
    }

    /**
     * Returns the first plugin whose server prefix, room prefix and "_" begin the name, or null.
     * Hashtable enumeration order is unspecified, so when prefixes overlap which plugin matches is
     * not fixed.
     */
    private GamePluginDefinition getPluginDefForGameRoom(String name)
    {
        Enumeration enumKeys = hashGames.elements();
        while(enumKeys.hasMoreElements())
        {
            GamePluginDefinition def = (GamePluginDefinition) enumKeys
                .nextElement();
            if(name.startsWith(GUB.getGUB().getServer().getRoomPrefix()
                + def.getRoomPrefix() + "_"))
                return def;
        }
        return null;
    }

    /**
     * Same matching as getPluginDefForGameRoom but against chat definitions, with "Chat_" after
     * the room prefix.
     */
    private GamePluginDefinition.GamePluginChatRoom getPluginDefForChatRoom(String name)
    {
        Enumeration enumKeys = hashPluginChatRooms.elements();
        while(enumKeys.hasMoreElements())
        {
        	GamePluginDefinition.GamePluginChatRoom def = (GamePluginDefinition.GamePluginChatRoom) enumKeys
            .nextElement();
            if(name.startsWith(GUB.getGUB().getServer().getRoomPrefix()
                + def.getRoomPrefix() + "Chat_"))
                return def;
        }
        return null;
    }

    /**
     * Does nothing offline. It suggests the next free "ChatN" name, then validates and creates the
     * plugin-prefixed room the user enters.
     */
    public void createChatRoom(GamePluginDefinition.GamePluginChatRoom def)
    {
        if(GUB.getGUB().isWorkOffline())
        {
        	return;
        }
        
        Vector rooms = getChatRooms(def.getRoomPrefix());
        
        String defaultRoom = getDefaultRoom(rooms, "Chat");
        // The blank entry is inserted after the default is computed, so it does not affect the
        // suggested name.
        rooms.insertElementAt("",0);
        AddGroupDlg dlg = new AddGroupDlg(GUB.getGUB().getUI(), 
            rooms, "Create/Join Chat Room",
            "Enter/select chat room to join", defaultRoom, true);
        String str = dlg.getGroupName();
        // A null name from the dialog ends the method without creating a room.
        if(str != null)
        {
            if(str.length() == 0
                || !GUB.getGUB().validRoom(
                    def.getRoomPrefix() + "Chat_"
                        + str))
            {
                JOptionPane.showMessageDialog(this, "I am sorry but " + str
                    + " is not a valid room name");
                return;
            }
            GUB.getGUB().createChatRoom(
                def.getRoomPrefix() + "Chat_" + str);
        }
    }
    
    /**
     * Attempts to launch a new game.
     */
    public void createGameRoom(Frame focusFrame, GamePluginDefinition def)
    {
        GamePlugin plugin = def.createPlugin();
        if(plugin == null)
            return;

        Vector rooms = getGameRooms(def.getRoomPrefix());
        String defaultRoom = getDefaultRoom(rooms, "Game");
        rooms.insertElementAt("",0);
        String str = (String) JOptionPane.showInputDialog(focusFrame, 
            "Enter name of game to create: "+def.getRoomPrefix(), 
            "New Game", JOptionPane.PLAIN_MESSAGE, 
            null, null, defaultRoom);
        if(str != null && !"".equals(str))
        {
        	// Spaces become hyphens, so "my game" becomes "my-game" before any check uses it.
        	str = str.replace(' ','-');
        	// The reserved-name check uses the full name with the server prefix, while validRoom
        	// below is given the name without it.
        	if(isPredefinedChatRoom(GUB.getGUB().getServer().getRoomPrefix()
                    + def.getRoomPrefix() + "_" + str))
            {
                JOptionPane.showMessageDialog(this, str
                                + " is a reserved name. Sorry, you can not be used to game in.");
                return;            	
            }
            if(str.length() == 0
                || !GUB.getGUB().validRoom(
                    def.getRoomPrefix() + "_"
                        + str))
            {
                JOptionPane.showMessageDialog(this, "I am sorry but " + str
                    + " is not a valid room name");
                return;
            }
            if(GUB.getGUB().isWorkOffline())
            {
                // Offline, an existing window for this room is brought to front instead of
                // starting a second game.
                if(GUB.getGUB().getUI().doesWindowExist(
                    GUB.getGUB().getServer().getRoomPrefix()
                        + def.getRoomPrefix() + "_"
                        + str))
                {
                    GUB.getGUB().getUI().moveWindowToFront(
                        GUB.getGUB().getServer().getRoomPrefix()
                            + def.getRoomPrefix() + "_"
                            + str);
                } else
                {
                    // Starts the room locally, opens the game frame, and binds its panel to the
                    // full prefixed channel name.
                    GUB.getGUB().getServer().startRoom(
                        GUB.getGUB().getServer().getRoomPrefix()
                            + def.getRoomPrefix() + "_"
                            + str, false);
                    GameFrame frame = 
                    	GUB.getGUB().getUI().startGame(
                            plugin,
                            str,
                            true);
                    frame.getGamePanel().setChannelName(
	                    GUB.getGUB().getServer().getRoomPrefix()
	                        + def.getRoomPrefix() + "_"
	                        + str);
                }

            } else
            {
                GUB.getGUB().getUI().queueGame(plugin,
                    str);
            }
        }
    }

    /**
     * Runs promptForLogin later on the event dispatch thread, so it can be called from any thread.
     */
    public void showLogin()
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                promptForLogin();

            }

        });
    }

    /**
     * Acts as a toggle. When logged out it shows LoginDialog, sets the GUB mode and logs in; when
     * logged in it logs out through GUB, or resets the controls directly when offline.
     */
    protected final void promptForLogin()
    {
        if(!loggedIn)
        {
            LoginDialog dlg = new LoginDialog(GUB.getGUB().getUI());
            if(!dlg.wasCancelled())
            {
                // 1 = online, 2 = offline, 3 = play by e-mail
                int mode = 0;
                if(dlg.offlineMode())
                {
                    mode = GUB.MODE_OFFLINE;
                } else if (dlg.pbemMode())
				{
					mode = 3;
				}
				else
				{
					mode = GUB.MODE_ONLINE;
				}
                GUB.setMode(mode);
                if (mode == 3) {
    				// Play-by-e-mail logs in against a single-user server configuration built from
    				// the registration.server property.
    				ServerConfiguration pbemServer = new ServerConfiguration("pbem","Single User Server",GUB.getGUB().getProperties().getProperty("registration.server", "https://www.gameserver.example"));
    				// The login button is disabled during a login attempt and re-enabled only when
    				// GUB.login returns false.
    				jbtn.setEnabled(false);
    				if (!GUB.getGUB().login(pbemServer, dlg.getUserName(), dlg.getPassword(), dlg.getRealName()))
    				{
                        jbtn.setEnabled(true);    					
    				}
                }
                else if(GUB.getGUB().isWorkOffline())
                {
                    loggedIn = true;
                } else
                {
                    jbtn.setEnabled(false);
                    if(!GUB.getGUB()
                        .login(dlg.getServerConfiguration(),
                            dlg.getUserName(), dlg.getPassword(),
                            dlg.getRealName()))
                        jbtn.setEnabled(true);
                }

                // Only the offline branch sets loggedIn in this method, so this block updates the
                // controls only for offline logins.
                if(loggedIn)
                {
                    roomTable.setEnabled(true);
                    enterBtn.setEnabled(true);
                    jbtn.setText("Logout");
                }

            }
        } else
        {
            if(!GUB.getGUB().isWorkOffline())
            {
                GUB.getGUB().logout();
            } else
            {
                loggedIn = false;
                roomTable.setEnabled(false);
                enterBtn.setEnabled(false);
                jbtn.setText("Login");
                
            }
        }
    }

    /**
     * Dispatches on the action command. Launch opens the selected table row's room, login/logout
     * toggles the session, and refresh asks the server for the room list unless logged out or
     * offline.
     */
    public void actionPerformed(ActionEvent e)
    {

        String value;
        if(e.getActionCommand().equals(ACTION_LAUNCH))
        {
            if(roomTable.getSelectedRow() < 0)
                return;
            value = roomModel.getRoom(roomTable.getSelectedRow());
            // Predefined chat rooms are joined directly, but only when online.
            if(isPredefinedChatRoom(value))
            {
                // figure chat room
                if(GUB.getGUB().isWorkOffline())
                {
                    return; // No predefined chat room if offline
                }
                GUB.getGUB().createChatRoom(value);
            } else
            {
            	GamePluginDefinition.GamePluginChatRoom defPlugin = getPluginDefForChatRoom(value);
                if(defPlugin != null)
                {
                    // figure chat room
                    GUB.getGUB().createChatRoom(value);
                } else
                {
                    // determine game type to launch
                    
                    GamePluginDefinition def = getPluginDefForGameRoom(value);
                    if(def == null)
                        return;
                    GamePlugin plugin = def.createPlugin();
                    GUB.getGUB().getUI().queueGame(
                        plugin,
                        value.substring(value.indexOf("_") + 1));
                }
            }
        } else if(e.getActionCommand().equals(ACTION_LOGIN_LOGOUT))
        {
            promptForLogin();
        } else if(e.getActionCommand().equals(ACTION_REFRESH))
        {
            if(!loggedIn || GUB.getGUB().isWorkOffline())
            {
                return;
            }
            GUB.getGUB().listChatRooms(new ListOfRoomsCallback());

        }

    }

    /**
     * A double-click selects the row under the pointer and then launches it; a double-click below
     * the last row launches whatever row was already selected.
     */
    class TableMouseHandler extends MouseAdapter implements Serializable
    {
        public void mouseClicked(MouseEvent me)
        {
            if(me.getSource() == roomTable)
            {
                if(me.getClickCount() > 1)
                {
                    int row = roomTable.rowAtPoint(me.getPoint());
                    if(row >= 0)
                        roomTable.setRowSelectionInterval(row, row);
                    actionPerformed(new ActionEvent(this,
                        ActionEvent.ACTION_PERFORMED, ACTION_LAUNCH));
                }
            }
        }
    }

    /**
     * Makes the launcher the UI's current frame when an internal frame is activated and clears it
     * on closing, doing nothing while GUB or its UI is null.
     */
    protected class LauncherMonitor extends InternalFrameAdapter
    {

        public void internalFrameActivated(InternalFrameEvent e)
        {
            if(GUB.getGUB() == null)
                return;
            if(GUB.getGUB().getUI() == null)
                return;
            GUB.getGUB().getUI().setCurrentFrame(GamePluginLauncher.this);
        }

        public void internalFrameClosing(InternalFrameEvent e)
        {
            if(GUB.getGUB() == null)
                return;
            if(GUB.getGUB().getUI() == null)
                return;
            GUB.getGUB().getUI().setCurrentFrame(null);
        }
    }

}
