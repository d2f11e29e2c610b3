/*
 * Keeps one plugin's index of downloadable library files. The index comes from a comma-delimited
 * file named library.<pluginId> in the lib dir, whose header row names the columns. updateList
 * fetches a new index, replaces that file and reloads entries. downloadFile and createDirectories
 * map entry paths into the plugin's library dir and refuse any path that resolves outside it. File
 * contents are fetched through a LibraryFileCache built for the same plugin.
 * updateListInBackground runs the refresh, and optionally directory creation, on a new thread
 * using the current login.
 */
package gub.plugins.game;

import gub.GUB;
import gub.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.http.HttpPost;
import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;
import pd.sgbeal.file.DelimitedFile;

public class GamePluginLibrary
{
  public static final String PATH = "path";
  public static final String CHECKSUM = "checksum";
  public static final String DESCRIPTION = "Description";

  String pluginId, downloadUrl, uploadUrl, listUrl;
  LibraryEntry[] entries;
  String[] entryInfo, visibleEntryInfo;
  long lastUpdate;
  LibraryFileCache cache;

  /**
   * Shared by downloadFile and LibraryFileCache.get. A null username or password becomes the text
   * "null" through String.valueOf before encoding; pluginId is inserted unencoded. zip=1 is added
   * only when compressed downloads are on.
   */
  public static String getDownloadURL(String pluginId,
                                      String username,
                                      String password,
                                      String filename)
  {
    String query = GUB.getDownloadServer()+"/cgi-bin/download.cgi?"+
      "version=5&"+
      "pluginId="+pluginId+"&"+
      "user="+URLEncoder.encode(String.valueOf(username))+"&"+
      "pass="+URLEncoder.encode(String.valueOf(password))+"&"+
      "file="+URLEncoder.encode(filename);
    if(GUB.isCompressedDownload()) query+="&zip=1";
    return query;
  }

  /**
   * Sent with getDownloadURL's query by both downloadFile and LibraryFileCache.get, so the two
   * download paths send the same headers.
   */
  public static HashMap getDownloadHeaders(String pluginId,
                                           String username,
                                           String password,
                                           String filename)
  {
    HashMap headers = new HashMap();
    headers.put("SFBOL_PASSWORD", Base64.encode(filename));
    headers.put("SFBOL_CLIENT_VERSION", "4.5.3");
    return headers;
  }

  /**
   * Same parameters as getDownloadURL, but for the access check used by LibraryFileCache.exists,
   * and never with the zip flag.
   */
  public static String getAccessURL(String pluginId,
                                      String username,
                                      String password,
                                      String filename)
  {
    String query = GUB.getDownloadServer()+"/cgi-bin/access.cgi?"+
      "version=5&"+
      "pluginId="+pluginId+"&"+
      "user="+URLEncoder.encode(String.valueOf(username))+"&"+
      "pass="+URLEncoder.encode(String.valueOf(password))+"&"+
      "file="+URLEncoder.encode(filename);
    return query;
  }

  public GamePluginLibrary(String pluginId, String downloadUrl, String uploadUrl, String listUrl)
  {
    this.pluginId = pluginId;
    this.downloadUrl = downloadUrl;
    this.uploadUrl = uploadUrl;
    this.listUrl = listUrl;
    cache = new LibraryFileCache(pluginId);
    // Entries are read from the saved index on disk right away, so they reflect the last stored
    // list before any network refresh.
    loadLibraryEntries();
  }

  public long getLastUpdate()
  {
    return lastUpdate;
  }

  public LibraryFileCache getCache()
  {
    return cache;
  }

  public void uploadFile(String username,
                         String password,
                         String filename,
                         String description)
    throws MalformedURLException, IOException, FileNotFoundException
  {
    Hashtable hash = new Hashtable();
    hash.put("user", username);
    hash.put("pass", password);
    hash.put("desc", description);
    hash.put("version", "5");
    hash.put("pluginId", pluginId);
    // The file is passed as a File object so HttpPost sends its contents along with the text
    // fields.
    hash.put("file", new File(filename));
    HttpPost.post(uploadUrl, hash);
  }

  public void downloadFile(String username, String password, String filename)
    throws MalformedURLException, IOException
  {
    String query = getDownloadURL(pluginId, username, password, filename);
    File file = new File(Util.getFullPath(GUB.getLibraryDir(pluginId), filename, false));
    File dir = new File(file.getParent());

    // The library file uses forward slash '/' as a directory break.
    // This is completely independent of the OS, which dictates their own
    // File.separatorChar, which needs to be used to download to the correct
    // directory that we want the files to be in.
    String libFilename = Util.getFullPath(GUB.getLibraryDir(pluginId), filename, false).replace('/', File.separatorChar);
    // The check runs before mkdirs, so a name such as ../x that resolves outside the library dir
    // throws without creating any directory.
    if(!isInsideLibraryDir(libFilename))
      throw new IOException("Invalid library file name "+filename);
    dir.mkdirs();
    file = null;
    dir = null;
    HashMap headers = getDownloadHeaders(pluginId, username, password, filename);
    StreamUtil.downloadUrl(query, libFilename, GUB.isCompressedDownload(), null, headers );
  }

  public void updateListInBackground(boolean createDirs)
  {
    // Each call starts a new unjoined thread; failures are only printed by UpdateLibraryList.run.
    new Thread(new UpdateLibraryList(createDirs)).start();
  }

  public void updateList(String username, String password)
    throws MalformedURLException, IOException, FileNotFoundException
  {
    // Each response is written to the .download file first, so a failed transfer never overwrites
    // the current index.
    String query = "?version=5&"+
                   "pluginId="+pluginId+"&"+
                   "user="+URLEncoder.encode(String.valueOf(username))+"&"+
                   "pass="+URLEncoder.encode(String.valueOf(password));
    File newLibFile = new File(getDownloadLibraryFilename());
    if(GUB.isCompressedDownload()) query+="&zip=1";
    try
    {
      StreamUtil.downloadUrl(listUrl+query, getDownloadLibraryFilename(), GUB.isCompressedDownload());
      File libFile = new File(getLibraryFilename());
      if(libFile.exists())
      {
        if(!libFile.delete()) throw new IOException("Unable to delete library file "+getLibraryFilename());
      }
      if(!newLibFile.renameTo(libFile))
        throw new IOException("Unable to rename download library file "+getDownloadLibraryFilename()+" to "+getLibraryFilename());
      loadLibraryEntries();
    }
    catch(MalformedURLException mal)
    {
      newLibFile.delete();
      throw mal;
    }
    catch(FileNotFoundException fnf)
    {
      newLibFile.delete();
      throw fnf;
    }
    catch(IOException ioe)
    {
      System.err.println("updateList: pluginid = "+pluginId);
      newLibFile.delete();
      throw ioe;
    }
  }

  /**
   * May query the server, since LibraryFileCache.exists checks remotely unless a local tilde file
   * is found.
   */
  public boolean fileExist(String path)
  {
    return cache.exists(path);
  }

  public String getLibraryEntryFilename(String path)
  {
    if(path == null) return null;
    // The full path is built with forward slashes and then converted; on Windows, maps/a.txt ends
    // up as <libdir>\maps\a.txt.
    String filename = Util.getFullPath(GUB.getLibraryDir(pluginId), path, false);
    // The entry has a forward-slash '/', which needs to be converted to
    // the underlying OS's file separator character.
    filename = filename.replace('/', File.separatorChar);
    return filename;
  }

  /**
   * Returns 0 when the entry is not found, otherwise the checksum of the local copy under the
   * library dir.
   */
  public long getCheckSum(String path)
  {
    if(!fileExist(path)) return 0;
    String filename = Util.getFullPath(GUB.getLibraryDir(pluginId), path, false);
    // See above about converting '/' to the underlying OS file separator.
    filename = filename.replace('/', File.separatorChar);
    return StreamUtil.getCheckSum(filename);
  }

  public LibraryEntry[] getLibraryEntries()
  {
    return entries;
  }

  /**
   * Canonical paths resolve .. and links before comparing. Appending a separator to the base stops
   * a sibling like /lib/abc2 from passing for base /lib/abc. Any IOException counts as outside, so
   * callers reject the name.
   */
  private boolean isInsideLibraryDir(String filename)
  {
    try
    {
      String base = new File(GUB.getLibraryDir(pluginId)).getCanonicalPath();
      String target = new File(filename).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(prefix);
    }
    catch(IOException e)
    {
      return false;
    }
  }

  public Vector getLibraryEntriesAsHash()
  {
    Vector vec = new Vector();
    if(entries == null) return vec;
    // An entry that fails to convert is logged with its row index and left out, so the vector can
    // be shorter than entries.
    for(int i=0;i<entries.length;i++)
    {
      try
      {
        vec.addElement(entries[i].getHash());
      }
      catch(Throwable t)
      {
        t.printStackTrace();
        System.err.println("Problem with entry: pluginId = "+pluginId+" line = "+i);
      }
    }
    vec.trimToSize();
    return vec;
  }

  public String[] getEntryInfo()
  {
    return entryInfo;
  }

  public String[] getVisibleEntryInfo()
  {
    return visibleEntryInfo;
  }

  public String getLibraryFilename()
  {
    return GUB.getLibDir()+"library."+pluginId;
  }

  public String getDownloadLibraryFilename()
  {
    return GUB.getLibDir()+"library."+pluginId+".download";
  }

  /**
   * Column names from the header become entryInfo; visibleEntryInfo is the same list without the
   * path and checksum columns. Each data row becomes a LibraryEntry holding its values by column
   * position. Any failure, such as a missing file, is printed and whatever was read so far is
   * kept. The three arrays are always non-null afterwards, possibly empty, and lastUpdate is set
   * even on failure.
   */
  protected void loadLibraryEntries()
  {
    Vector vec = new Vector();
    Vector columns = new Vector();
    Vector visible = new Vector();
    String[] values;
    LibraryEntry entry;
    String filename = GUB.getLibDir()+"library."+pluginId;
    System.out.println("loadLibraryEntries: lib path ("+pluginId+"): "+filename);
    DelimitedFile file = new DelimitedFile(filename, ",", true, false);
    try
    {
      file.readFile();
      System.out.println("loadLibraryEntries: "+file.getRowCount());
      for(int i = 0; i < file.getColumnCount(); i++)
      {
        columns.addElement(file.getColumnName(i));
        if(!file.getColumnName(i).equals(PATH) && !file.getColumnName(i).equals(CHECKSUM))
          visible.addElement(file.getColumnName(i));
      }
      for(int i = 0; i < file.getRowCount(); i++)
      {
        Vector vecValues = file.getRow(i).getVector();
        values = new String[vecValues.size()];
        vecValues.copyInto(values);
        entry = new LibraryEntry(values);
        vec.addElement(entry);
        entry = null;
      }
    }
    catch(Throwable e)
    {
      e.printStackTrace();
    }
    this.entries = new LibraryEntry[vec.size()];
    vec.copyInto(entries);
    entryInfo = new String[columns.size()];
    columns.copyInto(entryInfo);
    visibleEntryInfo = new String[visible.size()];
    visible.copyInto(visibleEntryInfo);
    lastUpdate = System.currentTimeMillis();
  }

  /**
   * Creates the parent directory of every entry path that stays inside the library dir. prevDir
   * skips the existence check when consecutive entries share a parent, so entries grouped by
   * directory cost one check per group.
   */
  public void createDirectories()
  {
    LibraryEntry[] tmp;
    String prevDir;
    String filename;
    String parent;
    File dir;
    if(entries == null) return;
    tmp = new LibraryEntry[entries.length];
    System.arraycopy(entries, 0, tmp, 0, tmp.length);
    prevDir = null;
    for(LibraryEntry ent : tmp)
    {
      filename = getLibraryEntryFilename(ent.getValue(PATH));
      if(filename == null || !isInsideLibraryDir(filename)) continue;
      parent = new File(filename).getParent();
      if(prevDir == null || !prevDir.equals(parent))
      {
        dir = new File(parent);
        if(!dir.exists()) dir.mkdirs();
      }
      prevDir = parent;
    }
  }

  /**
   * Values are matched to columns by position through the outer entryInfo, which is read at call
   * time, so the mapping follows the most recently loaded header.
   */
  public class LibraryEntry
  {
    String[] values;

    public LibraryEntry(String[] values)
    {
      this.values = values;
    }

    public Hashtable getHash()
    {
      Hashtable hash = new Hashtable();
      // A row shorter than the header throws at the first missing index; the pairs before it are
      // printed and the loop continues, so the missing columns are simply absent. Hashtable also
      // rejects null values, which lands in the same catch.
      for(int i=0;i<entryInfo.length;i++)
      {
        try
        {
          hash.put(entryInfo[i], values[i]);
        }
        catch(Throwable t)
        {
          for(int j=0;j<i;j++)
            System.err.println("info = "+entryInfo[j]+" value = "+values[j]);
          t.printStackTrace();
        }
      }
      return hash;
    }

    /**
     * Linear search by column name; key must not be null, and an unknown column returns null.
     */
    public String getValue(String key)
    {
      for(int i=0;i<entryInfo.length;i++)
        if(key.equals(entryInfo[i])) return values[i];
      return null;
    }
  }
  
  class UpdateLibraryList implements Runnable
  {
    boolean createDirs;
    
    public UpdateLibraryList(boolean autoCreateDirectories)
    {
      createDirs = autoCreateDirectories;
    }
    
    public void run()
    {
      // Credentials are read when the thread runs, not when it is created. Directories are only
      // created after the list update succeeds, since any exception skips that step.
      try
      {
        String username = GUB.getGUB().getUserName();
        String password = GUB.getGUB().getPassword();
        GamePluginLibrary.this.updateList(username, password);
        if(createDirs) GamePluginLibrary.this.createDirectories();
      }
      catch(Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
}
