/*
 * The client's main frame. It keeps a table of the open game and chat windows, keyed by full room
 * name, which addWindow fills and which empties as windows close. A game room follows a request
 * path: queueGame stores the plug-in under the room name and asks the server to start the room.
 * The server later reaches openRoom through GUB, and openRoom rejoins an existing window, starts a
 * GameFrame for a queued plug-in or opens a ChatRoomFrame. The menus are built from GUB's plug-in
 * table, so the plug-ins must be loaded before start.
 */
package gub;

import gub.net.server.Room;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The main window: its menu bar and the "Games" launcher, and the list of
 * the open game and chat windows.
 */
public class GUBUI extends JFrame
{
    private GamePluginLauncher launcher;
    /**
     * Open windows by full room name; doesWindowExist, moveWindowToFront, getGameFrame and
     * getGameWindows read it.
     */
    private Hashtable windows = new Hashtable();
    /**
     * Plug-ins waiting for the server to open their room; openRoom removes them.
     */
    private Hashtable queuedGames = new Hashtable();
    private Component currentFrame;

    public GUBUI()
    {
        super("GUB");
        // Closing goes through exit, which saves settings before the process ends.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                exit();
            }
        });
    }

    /**
     * Shows the main window and the launcher, then asks the user to log in.
     */
    public void start()
    {
        // The launcher is made first, because the menu items and exit use it.
        launcher = new GamePluginLauncher(this);
        setJMenuBar(createMenuBar());
        setSize(400, 80);
        setVisible(true);
        // Without saved bounds the launcher goes to the top right at 250 by 400; on a screen 1920
        // wide it starts at x 1670.
        if(launcher.isDefaultSize())
        {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            launcher.setBounds(screen.width - 250, 0, 250, 400);
        }
        launcher.show();
        launcher.showLogin();
    }

    public GamePluginLauncher getLauncher()
    {
        return launcher;
    }

    protected JMenuBar createMenuBar()
    {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenuItem item = new JMenuItem("Options...");
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                new OptionsDlg(GUBUI.this).setVisible(true);
            }
        });
        file.add(item);
        item = new JMenuItem("Exit");
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                exit();
            }
        });
        file.add(item);
        bar.add(file);

        JMenu games = new JMenu("Games");
        JMenu newGame = new JMenu("New Game");
        JMenu newChat = new JMenu("New Chat Room");
        // Each plug-in gets an item in both submenus, in the order the table gives.
        Enumeration defs = GUB.getGamePlugins().elements();
        while(defs.hasMoreElements())
        {
            final GamePluginDefinition def = (GamePluginDefinition) defs.nextElement();
            item = new JMenuItem(def.getName());
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The item does nothing until the user has logged in.
                    if(launcher.isLoggedIn())
                        launcher.createGameRoom(GUBUI.this, def);
                }
            });
            newGame.add(item);
            item = new JMenuItem(def.getName());
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if(launcher.isLoggedIn())
                        launcher.createChatRoom(def.createChatRoom());
                }
            });
            newChat.add(item);
        }
        games.add(newGame);
        games.add(newChat);
        bar.add(games);
        return bar;
    }

    protected void exit()
    {
        launcher.savePosition();
        GUB.saveDefaultUserInfo();
        // Logs out only when logged in and online; System.exit follows at once.
        if(launcher.isLoggedIn() && !GUB.getGUB().isWorkOffline())
            GUB.getGUB().logout();
        System.exit(0);
    }

    /**
     * The full name of a plug-in's game room on the current server.
     */
    protected String getRoomName(GamePlugin plugin, String name)
    {
        // The name is the server prefix, the plug-in prefix, "_" and the given name: "#", "chess"
        // and "g1" give "#chess_g1". openRoom takes the name back after the first "_", so it
        // matches only when neither prefix contains "_".
        return GUB.getGUB().getServer().getRoomPrefix()
            + plugin.getGamePluginDefinition().getRoomPrefix() + "_" + name;
    }

    public GameFrame startGame(GamePlugin plugin, String name, boolean newGame)
    {
        final String roomName = getRoomName(plugin, name);
        GameFrame frame = new GameFrame(plugin, name);
        // Registered under the full room name, so queueGame and openRoom can find it.
        addWindow(roomName, frame);
        frame.init(newGame);
        frame.setSize(1024, 700);
        frame.setVisible(true);
        return frame;
    }

    /**
     * Asks the server for the game's room; the window opens when the server
     * opens the room.
     */
    public void queueGame(GamePlugin plugin, String name)
    {
        String roomName = getRoomName(plugin, name);
        // A window still joined to its room is only raised; a window whose room has closed falls
        // through, and openRoom rejoins it.
        if(doesWindowExist(roomName) && ((ChatFrame) windows.get(roomName)).getChatPanel().getRoom() != null)
        {
            moveWindowToFront(roomName);
            return;
        }
        queuedGames.put(roomName, plugin);
        // The window opens later, when the server calls back through GUB.openRoom.
        GUB.getGUB().getServer().startRoom(roomName, false);
    }

    public void openRoom(Room room, boolean privRoom)
    {
        // Removed in every case, so a queued game is started at most once.
        GamePlugin plugin = (GamePlugin) queuedGames.remove(room.getName());
        if(doesWindowExist(room.getName()))
        {
            // a window left from a closed room joins the room again
            ChatPanel panel = ((ChatFrame) windows.get(room.getName())).getChatPanel();
            if(panel.getRoom() == null)
                panel.setChannelName(room.getName());
            moveWindowToFront(room.getName());
        }
        else if(plugin != null)
        {
            // For example "#chess_g1" gives "g1".
            String name = room.getName().substring(room.getName().indexOf('_') + 1);
            // The game is started as not new, and the frame's game panel then joins the room.
            startGame(plugin, name, false).getGamePanel().setChannelName(room.getName());
        }
        else
        {
            // Any other room, such as a chat or private room, gets a plain chat window that joins
            // the room itself.
            ChatRoomFrame frame = new ChatRoomFrame(room.getName());
            addWindow(room.getName(), frame);
            frame.setSize(500, 350);
            frame.setVisible(true);
        }
    }

    protected void addWindow(final String name, Window window)
    {
        windows.put(name, window);
        window.addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                // Dropping the entry when the window is disposed lets a later openRoom for that
                // name build a new window.
                windows.remove(name);
            }
        });
    }

    /**
     * The open game window of the plug-in instance.
     */
    /**
     * Picks a saved game file (the games the board controller saved are in gub home/games),
     * loads it for every player, then runs after. False when nothing was loaded.
     */
    public boolean loadGame(GameController gc, Runnable after, boolean ask)
    {
        // The frame is null when the plug-in has no open window, and the chooser then has no
        // parent.
        GameFrame frame = getGameFrame(gc.getGamePlugin());
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(GUB.getHomeDir() + "games");
        chooser.setDialogTitle("Load Game");
        // Cancelling returns false without running after.
        if(chooser.showOpenDialog(frame) != javax.swing.JFileChooser.APPROVE_OPTION)
            return false;
        try
        {
            ((GameBoardController) gc).loadGameFile(chooser.getSelectedFile().getPath(), true);
        } catch(gub.exceptions.LoadFailedException e)
        {
            // A load failure is shown, and after does not run.
            JOptionPane.showMessageDialog(frame, e.getMessage(), "Load Game", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        after.run();
        return true;
    }

    public GameFrame getGameFrame(GamePlugin plugin)
    {
        Enumeration e = windows.elements();
        while(e.hasMoreElements())
        {
            Object window = e.nextElement();
            // Matched by identity; the first match in the table is returned, or null when there is
            // none.
            if(window instanceof GameFrame && ((GameFrame) window).getGamePlugin() == plugin)
                return (GameFrame) window;
        }
        return null;
    }

    /**
     * True when the menu bar is the screen's (Mac), shared by the windows.
     */
    public static boolean globalMenu()
    {
        return Util.isRunningOnMac();
    }

    /**
     * The modifier of the window hot keys: Command on a Mac, Ctrl elsewhere.
     */
    public static int getHotKeyMask()
    {
        return Util.isRunningOnMac() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
    }

    /**
     * Whether images are drawn double buffered (user info "doubleBufferImages", default on).
     */
    public boolean getDoubleBufferImages()
    {
        return GUB.getUserInfoPropBoolean("doubleBufferImages", true);
    }

    public boolean doesWindowExist(String name)
    {
        return windows.containsKey(name);
    }

    public void moveWindowToFront(String name)
    {
        Window window = (Window) windows.get(name);
        if(window != null)
        {
            // setVisible first brings back a hidden window, then toFront raises it.
            window.setVisible(true);
            window.toFront();
        }
    }

    /**
     * The names of the open windows that start with the prefix.
     */
    public Vector getGameWindows(String prefix)
    {
        Vector names = new Vector();
        Enumeration keys = windows.keys();
        while(keys.hasMoreElements())
        {
            String name = (String) keys.nextElement();
            // For example the prefix "#chess_" lists every open chess room window.
            if(name.startsWith(prefix))
                names.addElement(name);
        }
        return names;
    }

    public void setCurrentFrame(Component frame)
    {
        currentFrame = frame;
    }
}
