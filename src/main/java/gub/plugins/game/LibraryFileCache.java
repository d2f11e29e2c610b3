/*
 * Fetches a plugin's library files as bytes and checks whether they exist. It keeps the most
 * recently used 50 downloaded files in memory. A name starting with ~ first looks for a local file
 * under the plugin's library dir; if none is there, the tilde is stripped and the server is asked.
 * get downloads through GamePluginLibrary.getDownloadURL and headers, while exists calls the
 * access URL, which answers with the body 1 when the file is present.
 */
package gub.plugins.game;

import gub.GUB;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pd.pfranz.util.StreamUtil;

public class LibraryFileCache
{
  private LinkedHashMap<String,byte[]> cache;
  String pluginId;
  private static final int MAX_ENTRIES = 50;

  public LibraryFileCache(String id)
  {
    pluginId = id;
    // Access order (true) makes this an LRU map: removeEldestEntry runs after each put, so the
    // 51st distinct file evicts the one used least recently.
    cache = new LinkedHashMap<String,byte[]>(MAX_ENTRIES, .75F, true)
    {
      protected boolean removeEldestEntry(Map.Entry eldest)
      {
        return size() > MAX_ENTRIES;
      }
    };
  }

  public byte[] get(String filename) throws IOException
  {
    if(filename == null) return null;
    // Hits are looked up by the name as given; downloads are stored under the name without the
    // tilde, so a tilde request always re-checks the local file first.
    if(cache.containsKey(filename)) return cache.get(filename);
    if(filename.startsWith("~"))
    {
      String path = filename.substring(1);
      String filePath = getLocalPath(filename);
      if(new File(filePath).exists())
      {
        // Local files are returned directly and never stored in the in-memory cache.
        return StreamUtil.grabBytes(new FileInputStream(filePath));
      }
      filename = path;
    }
    String query = GamePluginLibrary.getDownloadURL(pluginId,
      GUB.getGUB().getUserName(),
      GUB.getGUB().getPassword(), filename);
    HashMap headers = GamePluginLibrary.getDownloadHeaders(pluginId,
      GUB.getGUB().getUserName(),
      GUB.getGUB().getPassword(), filename);
    byte[] bytes = StreamUtil.downloadUrl(query, GUB.isCompressedDownload(), null, headers);
    cache.put(filename, bytes);
    return bytes;
  }

  public boolean exists(String filename)
  {
    // Any network or URL failure counts as not found. Only a response body of exactly 1 means the
    // file exists.
    if(filename.startsWith("~"))
    {
      String path = filename.substring(1);
      String filePath = getLocalPath(filename);
      boolean found = new File(filePath).exists();
      if(found) return found;
      filename = path;
    }
    String query = GamePluginLibrary.getAccessURL(pluginId,
      GUB.getGUB().getUserName(),
      GUB.getGUB().getPassword(), filename);
    byte[] bytes;
    try
    {
      bytes = StreamUtil.downloadUrl(query);
    }
    catch(MalformedURLException ex)
    {
      return false;
    }
    catch(IOException ex)
    {
      return false;
    }
    String str = new String(bytes);
    return "1".equals(str);
  }

  /**
   * Always drops the first character, so callers pass the tilde form. A library dir of
   * /home/u/lib/p and ~maps/a give /home/u/lib/p/maps/a, with a slash added only if the dir lacks
   * one.
   */
  protected String getLocalPath(String filename)
  {
    String path = GUB.getLibraryDir(pluginId);
    if(!path.endsWith("\\") && !path.endsWith("/")) path += "/";
    String filePath = path + filename.substring(1);
    return filePath;
  }
}
