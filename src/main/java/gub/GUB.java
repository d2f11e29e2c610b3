package gub;

import gub.net.ServerConfiguration;
import gub.net.exceptions.NickPasswordPairException;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.event.ServerListener;
import gub.net.server.http.HttpServer;
import gub.net.server.irc.IrcServer;
import gub.net.server.ircgame.IrcGameServer;
import gub.net.server.pbem.PBEMServer;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.LibraryFileCache;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * The client: application settings, the user's saved settings, the game
 * plug-ins, and the connection to the server the user logged into.
 */
public class GUB implements ServerListener
{
    public static final String APP_PROPERTIES = "gub.properties";
    public static final String USER_INFO_FILE = "userinfo.properties";

    public static final int MODE_ONLINE = 1;
    public static final int MODE_OFFLINE = 2;

    private static GUB gub;
    private static int mode = MODE_OFFLINE;
    private static Properties userInfo;
    private static Hashtable gamePlugins;
    private static PluginClassLoader pluginLoader = new PluginClassLoader(GUB.class.getClassLoader());

    private Properties properties = new Properties();
    private List serverConfigurations = new ArrayList();
    private Vector ircChainListeners = new Vector();
    private GUBUI ui;
    private Server server;
    private String userName;
    private String password;
    private boolean loggedIn;
    /** set when the server refused the nick, so the failed login is reported once */
    private boolean loginRefused;

    /**
     * Holds the class loader that game plug-in classes are loaded through.
     */
    public static class PluginClassLoader
    {
        private ClassLoader loader;

        PluginClassLoader(ClassLoader loader)
        {
            this.loader = loader;
        }

        public ClassLoader getLoader()
        {
            return loader;
        }
    }

    /**
     * Told when the user logs in or out.
     */
    public interface GUBIrcChainListener
    {
        public void login(boolean success);
        public void logout();
    }

    protected GUB()
    {
        InputStream in = getPluginClassLoader().getLoader().getResourceAsStream(APP_PROPERTIES);
        try
        {
            if(in != null)
            {
                properties.load(in);
                in.close();
            }
        } catch(IOException e)
        {
            e.printStackTrace();
        }
        for(int i = 1; properties.getProperty("server." + i) != null; i++)
        {
            String[] parts = properties.getProperty("server." + i).split(",", 3);
            serverConfigurations.add(new ServerConfiguration(parts[0].trim(), parts[1].trim(),
                parts[2].trim()));
        }
    }

    /**
     * The client, set up on first use (the tools' mains use it without the main window).
     */
    public static GUB getGUB()
    {
        return initializeClient();
    }

    /**
     * Sets up the client without a window: settings, user info and plug-ins.
     */
    public static GUB initializeClient()
    {
        if(gub == null)
        {
            gub = new GUB();
            loadDefaultUserInfo();
            OptionsDlg.ProxySettings.applySettings();
            gamePlugins = readGamePlugins(gub.getProperties().getProperty("plugin.file"));
        }
        return gub;
    }

    public static void main(String[] args)
    {
        initializeClient();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                gub.getUI().start();
            }
        });
    }

    public GUBUI getUI()
    {
        if(ui == null)
            ui = new GUBUI();
        return ui;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public List getServerConfigurations()
    {
        return serverConfigurations;
    }

    public static void setMode(int newMode)
    {
        mode = newMode;
    }

    /**
     * True unless the user is logged into an online server: offline and
     * single player games run on this machine alone.
     */
    public boolean isWorkOffline()
    {
        return mode != MODE_ONLINE;
    }

    public static PluginClassLoader getPluginClassLoader()
    {
        return pluginLoader;
    }

    public static boolean loadFilesAsResource()
    {
        return true;
    }

    /**
     * Where the user's settings and downloaded files are kept.
     */
    public static String getHomeDir()
    {
        String dir = System.getProperty("gub.home", System.getProperty("user.home") + File.separator + ".gub");
        return dir + File.separator;
    }

    public static String getRootDir()
    {
        return System.getProperty("user.dir") + File.separator;
    }

    /**
     * Where the plug-in libraries are downloaded; made when missing.
     */
    public static String getLibDir()
    {
        String dir = getHomeDir() + "lib" + File.separator;
        new File(dir).mkdirs();
        return dir;
    }

    public static String getLibraryDir(String pluginId)
    {
        return getLibDir() + pluginId + File.separator;
    }

    public static String getDownloadServer()
    {
        return gub.getProperties().getProperty("download.server");
    }

    public static boolean isCompressedDownload()
    {
        return "true".equals(gub.getProperties().getProperty("compressed.download"));
    }

    public static String getDefaultRoom()
    {
        return gub.getProperties().getProperty("default.room");
    }

    public static Hashtable getGamePlugins()
    {
        return gamePlugins;
    }

    /**
     * Reads one plug-in definition a line; lines that do not decode are skipped.
     */
    static Hashtable readGamePlugins(String filename)
    {
        Hashtable plugins = new Hashtable();
        if(filename == null)
            return plugins;
        DelimitedFile file = new DelimitedFile(filename, GamePluginDefinition.DELIMITER, true,
            loadFilesAsResource());
        try
        {
            file.readFile();
        } catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return plugins;
        }
        for(int i = 0; i < file.getRowCount(); i++)
        {
            DelimitedLine line = file.getRow(i);
            GamePluginDefinition def = new GamePluginDefinition();
            if(def.decode(String.join(GamePluginDefinition.DELIMITER, line.getVector())))
                plugins.put(def.getId(), def);
        }
        return plugins;
    }

    public static GamePluginDefinition getGamePluginDefUsingId(String id)
    {
        return (GamePluginDefinition) gamePlugins.get(id);
    }

    /**
     * The cache of the files of a plug-in's library.
     */
    public static LibraryFileCache getGameLibraryCache(String pluginId)
    {
        return getGamePluginDefUsingId(pluginId).getPluginLibrary().getCache();
    }

    public static Properties getDefaultUserInfoProps()
    {
        if(userInfo == null)
            userInfo = new Properties();
        return userInfo;
    }

    public static void loadDefaultUserInfo()
    {
        File file = new File(getHomeDir() + USER_INFO_FILE);
        userInfo = new Properties();
        if(!file.exists())
            return;
        try
        {
            FileInputStream in = new FileInputStream(file);
            userInfo.load(in);
            in.close();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void saveDefaultUserInfo()
    {
        File file = new File(getHomeDir() + USER_INFO_FILE);
        file.getParentFile().mkdirs();
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            getDefaultUserInfoProps().store(out, "User info");
            out.close();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    public static String getUserInfoProp(String key, String defaultValue)
    {
        return getDefaultUserInfoProps().getProperty(key, defaultValue);
    }

    public static int getUserInfoPropInt(String key, int defaultValue)
    {
        try
        {
            return Integer.parseInt(getUserInfoProp(key, "" + defaultValue).trim());
        } catch(NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static void setUserInfoProp(String key, String value)
    {
        getDefaultUserInfoProps().setProperty(key, value);
    }

    public static void setUserInfoProp(String key, int value)
    {
        setUserInfoProp(key, "" + value);
    }

    /**
     * "1" or "true" is true.
     */
    public static boolean getUserInfoPropBoolean(String key, boolean defaultValue)
    {
        String str = getUserInfoProp(key, null);
        if(str == null)
            return defaultValue;
        str = str.trim();
        return "1".equals(str) || "true".equalsIgnoreCase(str);
    }

    /**
     * A rectangle kept as "x,y,width,height".
     */
    public static Rectangle getUserInfoPropRectangle(String key, Rectangle defaultValue)
    {
        String[] parts = getUserInfoProp(key, "").split(",");
        if(parts.length != 4)
            return defaultValue;
        try
        {
            return new Rectangle(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
        } catch(NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * A null rectangle removes the key.
     */
    public static void setUserInfoProp(String key, Rectangle r)
    {
        if(r == null)
            getDefaultUserInfoProps().remove(key);
        else
            setUserInfoProp(key, r.x + "," + r.y + "," + r.width + "," + r.height);
    }

    public void addIrcChainListener(GUBIrcChainListener listener)
    {
        ircChainListeners.addElement(listener);
    }

    /**
     * Makes the user an operator of the server's room of that name; offline there is none.
     */
    public void addRoomOperator(String roomName, String username)
    {
        Room room = server == null ? null : server.findRoom(roomName);
        if(room != null)
            room.addRoomOperator(username);
    }

    public Server getServer()
    {
        return server;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getPassword()
    {
        return password;
    }

    protected Server createServer(ServerConfiguration conf)
    {
        if("pbem".equals(conf.getType()))
            return new PBEMServer(conf);
        if("irc".equals(conf.getType()))
            return new IrcServer(conf);
        if("ircgame".equals(conf.getType()))
            return new IrcGameServer(conf);
        if("http".equals(conf.getType()))
            return new HttpServer(conf);
        throw new IllegalArgumentException("Unknown kind of server: " + conf.getType());
    }

    /**
     * Logs into the server. Returns false when the login failed at once; a
     * server that answers later reports through the chain listeners.
     */
    public boolean login(ServerConfiguration conf, String user, String pass, String realName)
    {
        loggedIn = false;
        loginRefused = false;
        try
        {
            server = createServer(conf);
            server.addListener(this);
            server.setUsername(user);
            userName = user;
            password = pass;
            server.login(user, pass, realName, new LoginCallback(), new LogoutCallback());
        } catch(RuntimeException e)
        {
            e.printStackTrace();
            server = null;
            showError("Login failed: " + e.getMessage());
            return false;
        }
        if(!loggedIn && !conf.getType().startsWith("irc"))
        {
            server = null;
            showError("Login refused for " + user);
            return false;
        }
        return true;
    }

    public void logout()
    {
        if(server != null)
            server.logout();
    }

    private void showError(String msg)
    {
        JOptionPane.showMessageDialog(ui, msg, "Login", JOptionPane.ERROR_MESSAGE);
    }

    private void runOnUI(Runnable run)
    {
        if(SwingUtilities.isEventDispatchThread())
            run.run();
        else
            SwingUtilities.invokeLater(run);
    }

    class LoginCallback implements Callback
    {
        public void call(final Result r)
        {
            loggedIn = r.getException() == null;
            final boolean refused = loginRefused;
            runOnUI(new Runnable()
            {
                public void run()
                {
                    for(int i = 0; i < ircChainListeners.size(); i++)
                    {
                        GUBIrcChainListener l = (GUBIrcChainListener) ircChainListeners.elementAt(i);
                        if(loggedIn)
                            l.login(true);
                        else
                            l.logout();
                    }
                    if(!loggedIn && !refused)
                        showError("Login failed: " + r.getException());
                }
            });
        }
    }

    class LogoutCallback implements Callback
    {
        public void call(final Result r)
        {
            loggedIn = false;
            loginRefused = r.getException() instanceof NickPasswordPairException;
            runOnUI(new Runnable()
            {
                public void run()
                {
                    for(int i = 0; i < ircChainListeners.size(); i++)
                        ((GUBIrcChainListener) ircChainListeners.elementAt(i)).logout();
                    if(r.getException() instanceof NickPasswordPairException)
                        showError("Login refused: " + userName + " is in use with another password");
                    else if(r.getException() != null)
                        showError("Logged out: " + r.getException());
                }
            });
        }
    }

    public boolean validRoom(String name)
    {
        return server.isValidRoom(name);
    }

    /**
     * Joins a chat room, given with or without the server's room prefix.
     */
    public void createChatRoom(String name)
    {
        String prefix = server.getRoomPrefix();
        if(!name.startsWith(prefix))
            name = prefix + name;
        server.startRoom(name, false);
    }

    public void openPrivateRoom(String nick)
    {
        server.startRoom(nick, true);
    }

    public void listChatRooms(Callback callback)
    {
        server.getListOfRooms(callback);
    }

    /**
     * A nick without the channel mode marks that some servers put before it.
     */
    public String canonicalizeUserName(String nick)
    {
        while(nick.length() > 1 && "@+%&~".indexOf(nick.charAt(0)) >= 0)
            nick = nick.substring(1);
        return nick;
    }

    public void statusMsgReceived(String fromWhere, String text, int type)
    {
        Util.console(fromWhere + ": " + text);
    }

    /**
     * Opens the room's window before the server reads on, so that the window hears of
     * the room's first users and lines.
     */
    public void openRoom(final Room room, final boolean privRoom)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                ui.openRoom(room, privRoom);
            }
        };
        if(SwingUtilities.isEventDispatchThread())
            run.run();
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(run);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
