/*
 * Holds one game plugin's description: read from a jar manifest, set by constructor or parsed from
 * a comma-delimited string. It hands out objects built from that description. createPlugin and
 * createSettingsComponent load the named classes reflectively. getPluginLibrary and getGameLibrary
 * lazily build per-plugin libraries on the download server and keep them in fields.
 * updateLibraryList starts a background list refresh whenever the logged-in server changes to a
 * non-demo PBEMServer. GamePluginChatRoom is a live view over this definition's fields.
 */
package gub.plugins.game;

import gub.GUB;
import gub.Util;
import gub.net.server.Server;
import gub.net.server.pbem.PBEMServer;

import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.jar.Manifest;

import javax.swing.JComponent;

import pd.pfranz.util.SortUtil;
import pd.sgbeal.util.StringToker;

public class GamePluginDefinition
{
  public static final String DELIMITER = ",";
  public static final String[] emptyTool = new String[0];
  private String id, name, className, relativeDir, roomPrefix, roomImage,
                 settingsClassName, createdOn;
  private String[] tools;
  private GamePluginLibrary lib;
  private GameLibrary gameLib;
  private Server libraryListServer;
  /**
   * Shared stateless comparator handed out by getComparator for sorting definitions by display
   * name.
   */
  static SortUtil.Compare compare = new Compare();

  public static SortUtil.Compare getComparator()
  {
    return compare;
  }

  static class Compare implements SortUtil.Compare
  {
    /**
     * Orders by name only; two nulls are equal and a null first argument sorts before anything.
     */
    public int compare(Object a, Object b)
    {
      if(a == null && b == null) return 0;
      else if(a == null) return -1;
      else return ((GamePluginDefinition)a).name.compareTo(((GamePluginDefinition)b).name);
    }
  }

  public GamePluginDefinition()
  {
  }

  public GamePluginDefinition(String id, String name, String className, String relativeDir,
      String roomPrefix, String settingsClassName)
  {
    this.id = id;
    this.name = name;
    this.className = className;
    this.relativeDir = relativeDir;
    this.roomPrefix = roomPrefix;
    this.settingsClassName = settingsClassName;
  }

  public GamePluginDefinition(Manifest manifest) throws IllegalArgumentException
  {
    processManifest(manifest);
  }

  /**
   * Every attribute is read and logged before any is checked, so the log shows all values even
   * when the manifest is rejected. Room image and creation date are optional. The other six throw
   * on absence in a fixed order, so only the first missing one is reported. Fields set before the
   * throw keep their values.
   */
  protected void processManifest(Manifest manifest) throws IllegalArgumentException
  {
    createdOn = manifest.getMainAttributes().getValue("Created-On");
    this.id = manifest.getMainAttributes().getValue("SFBOL-Plugin-Id");
    this.name = manifest.getMainAttributes().getValue("SFBOL-Plugin-Name");
    this.className = manifest.getMainAttributes().getValue("SFBOL-Plugin-Class");
    this.relativeDir = manifest.getMainAttributes().getValue("SFBOL-Plugin-Resource-Dir");
    this.roomImage = manifest.getMainAttributes().getValue("SFBOL-Plugin-Room-Image");
    this.roomPrefix = manifest.getMainAttributes().getValue("SFBOL-Plugin-Room-Prefix");
    this.settingsClassName = manifest.getMainAttributes().getValue("SFBOL-Plugin-Settings-Class");
    System.out.println("Plugin: id = " + this.id);
    System.out.println("Plugin: name = " + this.name);
    System.out.println("Plugin: className = " + this.className);
    System.out.println("Plugin: relativeDir = " + this.relativeDir);
    System.out.println("Plugin: roomPrefix = " + this.roomPrefix);
    System.out.println("Plugin: roomImage = " + getRoomImage());
    System.out.println("Plugin: settingsClassName = " + this.settingsClassName);
    System.out.println("Plugin: created on = " + createdOn);
    if(this.id == null)
      throw new IllegalArgumentException("SFBOL-Plugin-Id missing from manifest file");
    if(this.name == null)
      throw new IllegalArgumentException("SFBOL-Plugin-Name missing from manifest file");
    if(this.className == null)
      throw new IllegalArgumentException("SFBOL-Plugin-Class missing from manifest file");
    if(this.relativeDir == null)
      throw new IllegalArgumentException("SFBOL-Plugin-Resource-Dir missing from manifest file");
    if(this.roomPrefix == null)
      throw new IllegalArgumentException("SFBOL-Plugin-Room-Prefix missing from manifest file");
    if(this.settingsClassName == null)
      throw new IllegalArgumentException("SFBOL-Plugin-Settings-Class missing from manifest file");
    // Tools are optional; without the count attribute tools stays null and getTools returns the
    // shared empty array. A count of 2 reads SFBOL-Plugin-Tool-0 and SFBOL-Plugin-Tool-1, and any
    // gap throws. A non-numeric count throws NumberFormatException, itself an
    // IllegalArgumentException.
    String str = manifest.getMainAttributes().getValue("SFBOL-Plugin-Num-Of-Tools");
    if(str == null) return;
    int numOfTools = Integer.valueOf(str).intValue();
    String tool;
    ArrayList tools = new ArrayList();
    for(int i = 0; i < numOfTools; i++)
    {
      tool = manifest.getMainAttributes().getValue("SFBOL-Plugin-Tool-"+i);
      if(tool == null)
        throw new IllegalArgumentException("SFBOL-Plugin-Tool-"+i+" missing from manifest file");
      tools.add(tool);
    }
    this.tools = new String[numOfTools];
    tools.toArray(this.tools);
  }

  /**
   * Expects at least one delimiter, then reads six fields in the order id, name, className,
   * relativeDir, roomPrefix, settingsClassName. Room image and tools are left untouched. If the
   * tokenizer fails part-way, the fields already read keep their new values and false is returned.
   */
  public boolean decode(String str)
  {
    if(str.indexOf(DELIMITER) < 0) return false;
    StringToker st = new StringToker(str, DELIMITER);
    try
    {
      this.id = (String) st.nextElement();
      this.name = (String) st.nextElement();
      this.className = (String) st.nextElement();
      this.relativeDir = (String) st.nextElement();
      this.roomPrefix = (String) st.nextElement();
      this.settingsClassName = (String) st.nextElement();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Any failure to load, instantiate or cast the class to GamePlugin is logged and yields null, so
   * callers must check for null.
   */
  public GamePlugin createPlugin()
  {
    if(className == null) return null;
    try
    {
      System.out.println("Loading plugin: " + className);
      Class obj = Util.loadClass(className);
      GamePlugin plugin = (GamePlugin)obj.newInstance();
      return plugin;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.out.println("Can not find class " + className);
    }
    return null;
  }

  /**
   * Rebuilds the library only if one was already created. It clears libraryListServer so the next
   * getPluginLibrary call starts a fresh background list fetch even on the same server.
   */
  public void reloadPluginLibrary()
  {
    String server;
    if(lib != null)
    {
      server = GUB.getDownloadServer();
      lib = new GamePluginLibrary(getId(),
         server + "/cgi-bin/download.cgi",
         server + "/cgi-bin/upload.cgi",
         server + "/cgi-bin/getlist.cgi");
      libraryListServer = null;
    }
  }

  public String[] getTools()
  {
    if(tools == null) return emptyTool;
    else return tools;
  }

  /**
   * The library is created once and reused; each call still passes through updateLibraryList so a
   * login change is noticed.
   */
  public GamePluginLibrary getPluginLibrary()
  {
    if(lib != null) return updateLibraryList(lib);
    String server = GUB.getDownloadServer();
    lib = new GamePluginLibrary(getId(),
        server+"/cgi-bin/download.cgi",
        server+"/cgi-bin/upload.cgi",
        server+"/cgi-bin/getlist.cgi");
    return updateLibraryList(lib);
  }

  /**
   * The first use of the library after a registered login fetches its list in the background.
   */
  private synchronized GamePluginLibrary updateLibraryList(GamePluginLibrary lib)
  {
    Server server = GUB.getGUB() == null ? null : GUB.getGUB().getServer();
    // Comparing server identity means repeated calls on the same connection start no further
    // refreshes. Demo users and non-PBEM servers never trigger a refresh.
    if(server != libraryListServer && server instanceof PBEMServer && !((PBEMServer) server).isDemoUser())
    {
      libraryListServer = server;
      lib.updateListInBackground(true);
    }
    return lib;
  }

  public GameLibrary getGameLibrary()
  {
    if(gameLib != null) return gameLib;
    String server = GUB.getDownloadServer();
    gameLib = new GameLibrary(getId(), server);
    return gameLib;
  }

  public String getId()
  {
    return this.id;
  }

  public String getName()
  {
    return this.name;
  }

  public String getClassName()
  {
    return this.className;
  }

  public String getRelativeDir()
  {
    return this.relativeDir;
  }

  public String getRoomPrefix()
  {
    return this.roomPrefix;
  }

  public String getSettingsClassName()
  {
    return this.settingsClassName;
  }

  public String getRoomImage()
  {
    return this.roomImage;
  }

  public String getRoomImageFilename()
  {
    return getDir()+"/"+getRoomImage();
  }

  public String getDir()
  {
    return getDir(GUB.loadFilesAsResource());
  }

  /**
   * Outside resource mode the root dir and relative dir are joined with no separator, so any
   * separator must come from one of those values.
   */
  public String getDir(boolean loadAsResource)
  {
    // Resources are addressed by the relative dir alone, without the root dir.
    if(loadAsResource) return getRelativeDir();
    else return GUB.getRootDir()+getRelativeDir();
  }

  public String toString()
  {
    return name;
  }

  public GamePluginChatRoom createChatRoom()
  {
    return new GamePluginChatRoom();
  }

  public JComponent createSettingsComponent()
  {
    return (JComponent)createComponent(settingsClassName);
  }

  /**
   * A class that is not a JComponent fails inside the try and returns null. The result is then
   * cast to GamePluginSettings, and createSettingsComponent casts it back to JComponent.
   */
  public static GamePluginSettings createComponent(String className)
  {
    if(className == null) return null;
    JComponent comp;
    try
    {
      Class obj = Util.loadClass(className);
      comp = (JComponent)obj.newInstance();
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.out.println("Can not find class " + className);
      return null;
    }
    return (GamePluginSettings)comp;
  }

  /**
   * Inner instances read the outer definition's fields on every call, so later changes through
   * decode or processManifest show through.
   */
  public class GamePluginChatRoom
  {
    public String getId()
    {
      return GamePluginDefinition.this.id;
    }

    public String getName()
    {
      return GamePluginDefinition.this.name;
    }

    public String getRoomPrefix()
    {
      return GamePluginDefinition.this.roomPrefix;
    }

    public String toString()
    {
      return GamePluginDefinition.this.name;
    }
  }

  /**
   * Checks plugin jars from the command line by parsing their manifests; each path's result or
   * error is printed and the next path is tried.
   */
  public static void main(String[] argv)
  {
    String strUrl;
    for(int i=0;i<argv.length;i++)
    {
      // Backslashes become forward slashes for the jar URL; for example C:\p\game.jar becomes
      // jar:file:C:/p/game.jar!/.
      strUrl = "jar:file:"+argv[i].replace('\\','/')+"!/";
      try
      {
        System.out.println("classload url: "+strUrl);
        URL url = new URL(strUrl);
        JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
        Manifest manifest = jarConnection.getManifest();
        new GamePluginDefinition(manifest);
      }
      catch(Throwable t)
      {
        t.printStackTrace();
      }
    }
  }
}
