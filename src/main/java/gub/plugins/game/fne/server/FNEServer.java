/*
 * Talks to a turn-based game server over HTTP by posting small XML requests and parsing XML
 * replies. getRequest wraps every request in a feonlinereq envelope that carries the player token
 * once login has stored it. Normal requests are posted to requestURL and the streaming log request
 * to logURL. The dump methods use nanoxml and findElementByType to turn reply elements into the
 * nested value classes, and the command methods build XML fragments and report success as a
 * boolean. For live updates, LogPushThread reads the pushed log, converts finished fragments into
 * events with processEventXML and pushes them onto the shared queue, while QueueThread pops them
 * and hands each one to the registered listeners. The usual order is construct, connect, login,
 * load the dumps (getShipInfo records the last log entries), then startEventProcessing, which
 * resumes the stream from those entries.
 */
package gub.plugins.game.fne.server;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nanoxml.XMLElement;

import pd.pfranz.http.HttpPost;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.queue.SimpleQueue;

public class FNEServer {

  /**
   * Single-character ship status codes; STATUS_NORMAL is one space character, so a status
   * comparison has to keep that space.
   */
  public static final String STATUS_CRIPPLED = "C";
  public static final String STATUS_NORMAL = " ";
  public static final String STATUS_DESTROYED = "D";
  
  /**
   * Player token taken from the login reply, already entity-escaped for use inside an attribute;
   * it is null until a login succeeds and connect sets it back to null, and getRequest adds the
   * PLAYER attribute only while it is non-null.
   */
  String playerString;
  /**
   * Last main-log entry number known to this client, set by parseShipInfo from a LASTLOG element
   * and sent as MLAST when the log stream is opened; connect resets it to 0.
   */
  int lastLog;
  /**
   * Chat-log counterpart of lastLog, set from LASTCHATLOG and sent as CLAST; it is tracked
   * separately because chat entries carry their own numbering.
   */
  int lastChatLog;
  
  /**
   * Maps a direction index to the letter moveFleet sends as DIR, so only indexes 0 to 5 are valid
   * and any other index throws ArrayIndexOutOfBoundsException; MovementEvent turns letters back
   * into indexes through the identical dirs table.
   */
  static final String[] moveDir = new String[] {"A", "B", "C", "D", "E", "F"};
  
  /**
   * The url to use for making normal requests.
   */
  String requestURL;
  
  /** The url to use for requesting game logs */
  String logURL;
  
  /**
   * Hand-off point between the two worker threads: LogPushThread pushes parsed events here and
   * QueueThread pops them, and QueueThread.disconnect empties it.
   */
  SimpleQueue queue = new SimpleQueue();
  /**
   * Registered listeners; addListener, removeListener and notifyListeners all synchronize on this
   * Vector, so registration changes wait while an event is being delivered.
   */
  Vector listeners = new Vector();
  
  /**
   * Producer and consumer threads of the current session; both are null while event processing is
   * stopped, which is what lets startEventProcessing build fresh Thread objects, since a Thread
   * can be started only once.
   */
  LogPushThread grabEventsThread;
  QueueThread eventQueueThread;
  
  /**
   * Normalizes race names from the server by upper-casing the first letter, e.g. "klingon" becomes
   * "Klingon", while the three listed short names become entirely upper case. Null returns null,
   * and the zero-length check comes first because substring(0, 1) would throw on such a value. The
   * value classes and events call this so that names compare equal however the server cased them.
   */
  public static String capitalize(String value) {
    if (value == null) return null;
    if (value.length() == 0) return "";
    if ("isc".equals(value)) return "ISC";
    if ("ldr".equals(value)) return "LDR";
    if ("wyn".equals(value)) return "WYN";
    return value.substring(0, 1).toUpperCase() + value.substring(1);
  }
  
  /**
   * Base address used when the application properties have no fne_server entry.
   */
  static final String FNE_DEFAULT_SERVER = "http://game-server.example/SFB/FE";
  /**
   * Reads the base address from the application's fne_server property, or falls back to the
   * default, and derives both endpoints by appending fixed script paths.
   */
  public FNEServer() {
    String fneServer = GUB.getGUB().getProperties().getProperty("fne_server", FNE_DEFAULT_SERVER);
    this.requestURL = fneServer + "/nph-remote-client2.cgi";
    this.logURL = fneServer + "/nph-log-push.cgi";
  }
  
  /**
   * Same endpoint setup with an explicit base address, so the GUB properties are not consulted.
   */
  public FNEServer(String fneServer) {
    this.requestURL = fneServer + "/nph-remote-client2.cgi";
    this.logURL = fneServer + "/nph-log-push.cgi";
  }
  
  public void connect() {
    // A new connection has no player until login, and reads the logs from their start.
    stopEventProcessing();
    playerString = null;
    lastLog = 0;
    lastChatLog = 0;
  }
  
  /**
   * Vector.contains compares with equals, so a listener that is already registered is ignored and
   * gets each event only once.
   */
  public void addListener(FNEServerListener l) {
    synchronized (listeners) {
      if (listeners.contains(l)) {
        return;
      }
      listeners.addElement(l);
    }
  }
  
  public void removeListener(FNEServerListener l) {
    synchronized (listeners) {
      if (listeners.contains(l)) {
        listeners.removeElement(l);
      }
    }
  }
  
  /**
   * Runs on QueueThread and calls the listeners in registration order while holding the listeners
   * lock. A listener that throws is logged and the remaining listeners still receive the event.
   */
  protected void notifyListeners(FNEServerEvent e) {
    synchronized (listeners) {
      for (int i = 0; i < listeners.size(); i++) {
        FNEServerListener l = (FNEServerListener) listeners.elementAt(i);
        try {
          l.processEvent(e);
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Opens the log stream from lastLog and lastChatLog, then starts the consumer thread before the
   * producer, so events pushed right away already have a reader. Threads are created only when the
   * fields are null, so this should be called once after each stopEventProcessing, because
   * Thread.start throws IllegalThreadStateException on a thread that is already started.
   */
  public void startEventProcessing() throws IOException {
    // The stream is opened before either thread exists, so an IOException here leaves nothing
    // running.
    InputStream inp = connectForLogs(lastLog, lastChatLog);
    if (grabEventsThread == null) {
      grabEventsThread = new LogPushThread(inp);
    }
    if (eventQueueThread == null) {
      eventQueueThread = new QueueThread();
    }
    eventQueueThread.setProcessMessages(true);
    eventQueueThread.setProcess(true);
    eventQueueThread.start();
    grabEventsThread.start();
  }
  
  /**
   * Only signals the threads and does not wait for them. The log thread sees its flag once its
   * blocking readLine returns a line, and the queue thread leaves its loop at its next check of
   * process. The fields are then nulled so the next start builds new threads.
   */
  public void stopEventProcessing() {
    if (grabEventsThread != null) {
      grabEventsThread.setDisconnect(true);
    }
    grabEventsThread = null;
    if (eventQueueThread != null) {
      // disconnect empties the shared queue before the loop is stopped, so events of the old
      // session that are still queued are dropped.
      eventQueueThread.disconnect();
      eventQueueThread.setProcess(false);
    }
    eventQueueThread = null;
  }
  
  /**
   * Posts a LOG request in the usual envelope to the log endpoint and returns the response body as
   * a buffered stream, which LogPushThread keeps reading as the server pushes entries. The two
   * arguments tell the server the last main and chat entries the client already has, for example
   * MLAST='120' CLAST='7'.
   */
  public InputStream connectForLogs(int mLogLastEntry, int cLogLastEntry) throws IOException {
    return new BufferedInputStream(HttpPost.post(logURL, getRequest("<LOG MLAST='" + mLogLastEntry + "' CLAST='" + cLogLastEntry + "' TAG='1'/>\n")));
  }
  
  public Hashtable getRequest(String req) {
    return getRequest(new StringBuffer(req));
  }
  
  /**
   * Builds the form parameters for HttpPost: a single "request" key whose value is the fragment
   * wrapped in a feonlinereq VER='2.0' element, with the PLAYER attribute added after login. For
   * example "<NEXTPHASE TAG='1'/>\n" becomes the opening envelope tag, that fragment and
   * "</feonlinereq>\n". The fragment is inserted unchanged, so callers escape user text with
   * escapeXml themselves.
   */
  public Hashtable getRequest(StringBuffer buf) {
    Hashtable hash = new Hashtable();
    StringBuffer request = new StringBuffer();
    request.append("<feonlinereq VER='2.0'");
    if (playerString != null) {
      request.append(" PLAYER='");
      request.append(playerString);
      request.append("'");
    }
    request.append(">\n");
    request.append(buf.toString());
    request.append("</feonlinereq>\n");
    System.out.println("request = " + request);
    hash.put("request", request);
    return hash;
  }
  
  /**
   * On any failure, including a reply without a Player element, the error is printed,
   * playerString keeps its previous value and false is returned.
   */
  public boolean login(String username, String password, int gameNum) {
    String xmlString = null;
    InputStream inp = null;
    try {
      // Username and password sit inside single-quoted attributes, hence escapeXml; the envelope
      // uses the current playerString, which is null on a first login.
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<login USERNAME='" + escapeXml(username) + "' PASSWORD='" + escapeXml(password) + "' GAME='" + gameNum + "' TAG='1'/>\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      XMLElement element = new XMLElement();
      element.parseFromReader(new StringReader(xmlString));
      // The Player element may sit at any depth in the reply; the first one in document order
      // supplies the token.
      Vector vec = findElementByType(element, "Player");
      if (vec.size() == 0) {
        // Thrown only so that a reply without a Player element ends in the common catch, which
        // logs the reply and returns false.
        throw new IllegalAccessException("Login failed for " + username);
      }
      playerString = ((XMLElement) vec.elementAt(0)).getContent();
      // The ampersand has to be escaped before the angle brackets. Otherwise "<" would become
      // "&lt;" and then "&amp;lt;". The result goes as is into the PLAYER attribute of every later
      // request envelope.
      playerString = Util.replaceString(Util.chomp(playerString), "&", "&amp;");
      playerString = Util.replaceString(Util.chomp(playerString), "<", "&lt;");
      playerString = Util.replaceString(Util.chomp(playerString), ">", "&gt;");
      System.out.println("The player string is \"" + playerString + "\"");
      return true;
    } catch (Throwable t) {
      t.printStackTrace();
      System.err.println("xml = <" + xmlString + ">");
      return false;
    } finally {
      // Close failures are ignored so they cannot replace the method's result or exception; every
      // request method below closes its stream the same way.
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
    
  }
  
  /**
   * Sends dumpgames and builds one GameInfo per GAME element found anywhere in the reply; unlike
   * the other dumps, these attribute names are lower case. Any failure, including a missing or
   * non-numeric id, turn or phase, is rethrown as LoadFailedException, so the caller gets the
   * whole list or nothing.
   */
  public GameInfo[] getGameList() throws LoadFailedException {
    Vector vec = new Vector();
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<dumpgames TAG='1'/>\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      System.out.println("game xml = " + xmlString);
      XMLElement element = new XMLElement();
      element.parseFromReader(new StringReader(xmlString));
      Vector result = findElementByType(element, "GAME");
      String[] gameStringAttrs = new String[] {"name", "side1", "side2", "description"};
      String[] gameIntegerAttrs = new String[] {"id", "turn", "phase"};
      for (int i = 0; i < result.size(); i++) {
        XMLElement child = (XMLElement) result.elementAt(i);
        GameInfo gameInfo = new GameInfo();
        for (int j = 0; j < gameStringAttrs.length; j++) {
          // The switch index must match the position of each name in gameStringAttrs; reordering
          // the array without the cases would send attributes to the wrong setters, and the same
          // pairing rule holds for every attribute loop in this class.
          switch(j) {
          case 0: gameInfo.setName((String) child.getAttribute(gameStringAttrs[j])); break;
          case 1: gameInfo.setSide1((String) child.getAttribute(gameStringAttrs[j])); break;
          case 2: gameInfo.setSide2((String) child.getAttribute(gameStringAttrs[j])); break;
          case 3: gameInfo.setDescription((String) child.getAttribute(gameStringAttrs[j])); break;
          }
        }
        for (int j = 0; j < gameIntegerAttrs.length; j++) {
          String strValue = (String) child.getAttribute(gameIntegerAttrs[j]);
          // Integer.valueOf throws NumberFormatException for a missing attribute (null) as well as
          // for non-numeric text, which ends the whole load.
          int value = Integer.valueOf(strValue).intValue();
          switch(j) {
          case 0: gameInfo.setGameId(value); break;
          case 1: gameInfo.setTurn(value); break;
          case 2: gameInfo.setPhase(value); break;
          }
        }
        vec.addElement(gameInfo);
      }
    } catch (Throwable t) {
      t.printStackTrace();
      System.err.println("xml = <" + xmlString + ">");
      throw new LoadFailedException("Problem loading " + t);
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
    GameInfo[] list = new GameInfo[vec.size()];
    vec.copyInto(list);
    return list;
  }
  
  public void selectGame(String gameIdString) {
  }
  
  /**
   * Loads the races first, because each SIT row's SHIPTYPE starts with a race abbreviation that
   * parseShipType resolves against them; if that load fails, its LoadFailedException propagates
   * before the SIT request is sent. Unlike the other dumps, a bad row is logged and skipped, and a
   * failed SIT request is only logged, so the method returns whatever rows were parsed up to that
   * point.
   */
  public SITEntry[] getShipInformationTable() throws LoadFailedException {
    RaceInfo[] races = getRaceInfo();
    Vector entries = new Vector();
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<dumpsit tag='1' />\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      XMLElement element = new XMLElement();
      element.parseFromReader(new StringReader(xmlString));
      Vector result = findElementByType(element, "SIT");
      for (int i = 0; i < result.size(); i++) {
        XMLElement child = (XMLElement) result.elementAt(i);
        new Hashtable();
        SITEntry entry = new SITEntry();
        // All thirteen parse calls run even after one of them fails, because they record problems
        // in the entry's ranIntoError flag instead of throwing; isValid decides afterwards. Only
        // unexpected exceptions, such as a NullPointerException from a missing CLASS or SPECIAL
        // attribute, reach this catch, and they drop only this row.
        try {
          entry.parseShipType ((String) child.getAttribute("SHIPTYPE"), races);
          entry.parseCR       ((String) child.getAttribute("CR"));
          entry.parseMP       ((String) child.getAttribute("MP"));
          entry.parseClass    ((String) child.getAttribute("CLASS"));
          entry.parseCost     ((String) child.getAttribute("COST"));
          entry.parseAttack   ((String) child.getAttribute("ATTACK"));
          entry.parseDefense  ((String) child.getAttribute("DEFENSE"));
          entry.parseSpecial  ((String) child.getAttribute("SPECIAL"));
          entry.parseFighters ((String) child.getAttribute("FIGHTERS"));
          entry.parseCrippledAttack   ((String) child.getAttribute("CRIPPLEDATTACK"));
          entry.parseCrippledDefense  ((String) child.getAttribute("CRIPPLEDDEFENSE"));
          entry.parseCrippledSpecial  ((String) child.getAttribute("CRIPPLEDSPECIAL"));
          entry.parseCrippledFighters ((String) child.getAttribute("CRIPPLEDFIGHTERS"));
          if (entry.isValid()) {
            entries.add(entry);
          } else {
            System.err.println("This entry had problems:" + child.toString());
          }
        } catch (Throwable t) {
          System.err.println("This entry had problems:" + child.toString());
          t.printStackTrace();
        }
      }
    } catch (Throwable t) {
      System.err.println("Error in parsing SIT");
      System.err.println("xml = <" + xmlString + ">");
      t.printStackTrace();
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
    // When at least one entry exists, toArray returns a new array of exactly that size; with no
    // entries it returns the passed one-element array, whose only slot is null.
    return (SITEntry[]) entries.toArray(new SITEntry[1]);
  }
  
  /**
   * Builds one PlanetInfo per PLANET element. HEX is a packed board position that setLocation(int)
   * splits into x = HEX / 100 and y = HEX % 100, so 1208 becomes x 12, y 8. Every listed integer
   * attribute must be present and numeric, otherwise the whole load fails with
   * LoadFailedException.
   */
  public PlanetInfo[] getPlanetInfo() throws LoadFailedException {
    Vector vec = new Vector();
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<dumpplanets TAG='1'/>\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      XMLElement element = new XMLElement();
      element.parseFromReader(new StringReader(xmlString));
      Vector result = findElementByType(element, "PLANET");
      String[] stringAttrs = new String[] {"TYPE", "OWNER"};
      String[] intAttrs = new String[] {"HEX", "ID", "PDU", "IGCE", "DAMAGEPOINTS", "TURNDEVESTATED", "FIGHTERS"};
      for (int i = 0; i < result.size(); i++) {
        XMLElement child = (XMLElement) result.elementAt(i);
        PlanetInfo planetInfo = new PlanetInfo();
        for (int j = 0; j < stringAttrs.length; j++) {
          switch(j) {
          case 0: planetInfo.setType((String) child.getAttribute(stringAttrs[j])); break;
          case 1: planetInfo.setOwnerRace((String) child.getAttribute(stringAttrs[j])); break;
          }
        }
        for (int j = 0; j < intAttrs.length; j++) {
          String strValue = (String) child.getAttribute(intAttrs[j]);
          int value = Integer.valueOf(strValue).intValue();
          switch(j) {
          case 0: planetInfo.setLocation(value); break;
          case 1: planetInfo.setPlanetId(value); break;
          case 2: planetInfo.setNumOfPdus(value); break;
          case 3: planetInfo.setIgce(value); break;
          case 4: planetInfo.setDamagePoints(value); break;
          case 5: planetInfo.setTurnOfLastDevastation(value); break;
          case 6: planetInfo.setFighters(value); break;
          }
        }
        vec.addElement(planetInfo);
      }
    } catch (Throwable t) {
      System.err.println("xml = <" + xmlString + ">");
      t.printStackTrace();
      throw new LoadFailedException("Problem loading " + t);
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
    PlanetInfo[] planets = new PlanetInfo[vec.size()];
    vec.copyInto(planets);
    return planets;
  }
  
  /**
   * Builds one OwnerInfo per OWNER element, with both race names capitalized and HEX unpacked the
   * same way as for planets; only element names are matched, so OWNER attributes on other elements
   * do not count.
   */
  public OwnerInfo[] getTerritoryOwnerInfo() throws LoadFailedException {
    Vector vec = new Vector();
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<dumpowner TAG='1'/>\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      XMLElement element = new XMLElement();
      element.parseFromReader(new StringReader(xmlString));
      Vector result = findElementByType(element, "OWNER");
      String[] stringAttrs = new String[] {"ORIG_OWNER", "CURRENT_OWNER"};
      String[] intAttrs = new String[] {"HEX"};
      for (int i = 0; i < result.size(); i++) {
        XMLElement child = (XMLElement) result.elementAt(i);
        OwnerInfo ownerInfo = new OwnerInfo();
        for (int j = 0; j < stringAttrs.length; j++) {
          switch(j) {
          case 0: ownerInfo.setOriginalOwnerRace((String) child.getAttribute(stringAttrs[j])); break;
          case 1: ownerInfo.setOwnerRace((String) child.getAttribute(stringAttrs[j])); break;
          }
        }
        for (int j = 0; j < intAttrs.length; j++) {
          String strValue = (String) child.getAttribute(intAttrs[j]);
          int value = Integer.valueOf(strValue).intValue();
          switch(j) {
          case 0: ownerInfo.setLocation(value); break;
          }
        }
        vec.addElement(ownerInfo);
      }
    } catch (Throwable t) {
      System.err.println("xml = <" + xmlString + ">");
      t.printStackTrace();
      throw new LoadFailedException("Problem loading " + t);
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
    OwnerInfo[] owners = new OwnerInfo[vec.size()];
    vec.copyInto(owners);
    return owners;    
  }
  
  /**
   * Builds one BaseInfo per BASE element; TYPE goes through BaseInfo.setType(String), so an
   * unknown base code leaves type at 0, which equals none of the four base constants.
   */
  public BaseInfo[] getBaseInfo() throws LoadFailedException {
    Vector vec = new Vector();
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<dumpbases TAG='1'/>\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      XMLElement element = new XMLElement();
      element.parseFromReader(new StringReader(xmlString));
      Vector result = findElementByType(element, "BASE");
      String[] stringAttrs = new String[] {"TYPE", "OWNER", "COMMENT"};
      String[] intAttrs = new String[] {"HEX", "BASEID", "SIDS"};
      for (int i = 0; i < result.size(); i++) {
        XMLElement child = (XMLElement) result.elementAt(i);
        BaseInfo baseInfo = new BaseInfo();
        for (int j = 0; j < stringAttrs.length; j++) {
          switch(j) {
          case 0: baseInfo.setType((String) child.getAttribute(stringAttrs[j])); break;
          case 1: baseInfo.setOwnerRace((String) child.getAttribute(stringAttrs[j])); break;
          case 2: baseInfo.setComment((String) child.getAttribute(stringAttrs[j])); break;
          }
        }
        for (int j = 0; j < intAttrs.length; j++) {
          String strValue = (String) child.getAttribute(intAttrs[j]);
          int value = Integer.valueOf(strValue).intValue();
          switch(j) {
          case 0: baseInfo.setLocation(value); break;
          case 1: baseInfo.setBaseId(value); break;
          case 2: baseInfo.setSids(value); break;
          }
        }
        vec.addElement(baseInfo);
      }
    } catch (Throwable t) {
      System.err.println("xml = <" + xmlString + ">");
      t.printStackTrace();
      throw new LoadFailedException("Problem loading " + t);
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
    BaseInfo[] bases = new BaseInfo[vec.size()];
    vec.copyInto(bases);
    return bases;
  }
  
  /**
   * Builds one RaceInfo per RACES element, each element describing one race; these abbreviations
   * are what getShipInformationTable matches against.
   */
  public RaceInfo[] getRaceInfo() throws LoadFailedException {
    Vector vec = new Vector();
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<dumpraces TAG='1'/>\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      XMLElement element = new XMLElement();
      element.parseFromReader(new StringReader(xmlString));
      Vector result = findElementByType(element, "RACES");
      String[] stringAttrs = new String[] {"RACE", "SIDE", "SHORTRACE"};
      String[] intAttrs = new String[] {"SHIPYARD"};
      String[] doubleAttrs = new String[] {"EP"};
      for (int i = 0; i < result.size(); i++) {
        XMLElement child = (XMLElement) result.elementAt(i);
        RaceInfo raceInfo = new RaceInfo();
        for (int j = 0; j < stringAttrs.length; j++) {
          switch(j) {
          case 0: raceInfo.setRace((String) child.getAttribute(stringAttrs[j])); break;
          case 1: raceInfo.setSide((String) child.getAttribute(stringAttrs[j])); break;
          case 2: raceInfo.setAbbreviation((String) child.getAttribute(stringAttrs[j])); break;
          }
        }
        for (int j = 0; j < intAttrs.length; j++) {
          String strValue = (String) child.getAttribute(intAttrs[j]);
          int value = Integer.valueOf(strValue).intValue();
          switch(j) {
          case 0: raceInfo.setShipYardLocation(value); break;
          }
        }
        for (int j = 0; j < doubleAttrs.length; j++) {
          String strValue = (String) child.getAttribute(doubleAttrs[j]);
          // EP is optional: a missing value is skipped and eps stays 0.0, whereas a missing
          // SHIPYARD fails the whole load.
          if (strValue == null) continue;
          double value = Double.valueOf(strValue).doubleValue();
          switch(j) {
          case 0: raceInfo.setEPs(value); break;
          }
        }
        vec.addElement(raceInfo);
      }
    } catch (Throwable t) {
      System.err.println("xml = <" + xmlString + ">");
      t.printStackTrace();
      throw new LoadFailedException("Problem loading " + t);
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
    RaceInfo[] races = new RaceInfo[vec.size()];
    vec.copyInto(races);
    return races;
  }
  
  /**
   * Fetches the ship dump and leaves the parsing to parseShipInfo, which also updates the log
   * positions; returning from inside the try still runs the finally block, so the stream gets
   * closed.
   */
  public ShipInfo[] getShipInfo() throws LoadFailedException {
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<dumpships TAG='1'/>\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      XMLElement element = new XMLElement();
      System.out.println("xml =  "+xmlString);
      element.parseFromReader(new StringReader(xmlString));
      
      return parseShipInfo(element);
    } catch (Throwable t) {
      System.err.println("xml = <" + xmlString + ">");
      t.printStackTrace();
      throw new LoadFailedException("Problem loading " + t);
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
  }

  /**
   * Builds one ShipInfo per SHIP element and, as a side effect, sets lastLog and lastChatLog from
   * the first LASTLOG and LASTCHATLOG elements when they exist, keeping the old values otherwise.
   * startEventProcessing reads those values, so loading ships before starting the log stream makes
   * the stream continue from the point of this dump.
   */
  public ShipInfo[] parseShipInfo(XMLElement element) {
    Vector vec = new Vector();
    Vector result =  findElementByType(element, "SHIP");
    String[] stringAttrs = new String[] {"TYPE", "STATUS", "OWNER", "COMMENT"};
    String[] intAttrs = new String[] {"MP", "FLEET", "FIGHTERS", "SHIPNUM"};
    for (int i = 0; i < result.size(); i++) {
      XMLElement child = (XMLElement) result.elementAt(i);
      ShipInfo shipInfo = new ShipInfo();
      for (int j = 0; j < stringAttrs.length; j++) {
        switch(j) {
        case 0: shipInfo.setType((String) child.getAttribute(stringAttrs[j])); break;
        case 1: shipInfo.setStatus((String) child.getAttribute(stringAttrs[j])); break;
        case 2: shipInfo.setRaceOwner((String) child.getAttribute(stringAttrs[j])); break;
        case 3: shipInfo.setComment((String) child.getAttribute(stringAttrs[j])); break;
        }
      }
      for (int j = 0; j < intAttrs.length; j++) {
        String strValue = (String) child.getAttribute(intAttrs[j]);
        int value = Integer.valueOf(strValue).intValue();
        switch(j) {
        case 0: shipInfo.setMovementPoints(value); break;
        case 1:
          // A negative FLEET value is kept as is; ShipInfo reads the sign as group membership and
          // the absolute value as the group number, so -3 means group 3.
          shipInfo.setFleetNum(value);
          // TYPE was already stored by the string loop, so getRace and getShipType can parse it
          // here; a missing TYPE just gives empty strings.
          System.out.println("Ship = " + shipInfo.getRace() + "/" + shipInfo.getShipType() + "(" + shipInfo.getType() + ") FleetNum = " + value);
          break;
        case 2: shipInfo.setFighters(value); break;
        case 3: shipInfo.setShipNum(value); break;
        }
      }
      vec.addElement(shipInfo);
    }
    result =  findElementByType(element, "LASTLOG");
    if (result != null && result.size() > 0) {
      XMLElement child = (XMLElement) result.elementAt(0);
      // ENTRY must be numeric; otherwise the NumberFormatException leaves this method, and
      // getShipInfo turns it into LoadFailedException.
      lastLog = Integer.valueOf((String) child.getAttribute("ENTRY")).intValue();
    }
    result =  findElementByType(element, "LASTCHATLOG");
    if (result != null && result.size() > 0) {
      XMLElement child = (XMLElement) result.elementAt(0);
      lastChatLog = Integer.valueOf((String) child.getAttribute("ENTRY")).intValue();
    }
    ShipInfo[] ships = new ShipInfo[vec.size()];
    vec.copyInto(ships);
    return ships;
  }
  
  /**
   * Fetches the fleet dump and parses it with parseFleetInfo, with the same close and error
   * handling as getShipInfo.
   */
  public FleetInfo[] getFleetInfo() throws LoadFailedException {
    Vector vec = new Vector();
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<dumpfleets TAG='1'/>\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      XMLElement element = new XMLElement();
      element.parseFromReader(new StringReader(xmlString));
      
      return parseFleetInfo(element);
    } catch (Throwable t) {
      System.err.println("xml = <" + xmlString + ">");
      t.printStackTrace();
      throw new LoadFailedException("Problem loading " + t);
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
  }

  /**
   * Builds one FleetInfo per FLEET element. FLEETNUM is stored before HEX, which is why the trace
   * at the HEX step can print the fleet number. A missing or non-numeric integer attribute throws
   * NumberFormatException, which getFleetInfo wraps in LoadFailedException.
   */
  public FleetInfo[] parseFleetInfo(XMLElement element) throws NumberFormatException {
    Vector vec = new Vector();
    Vector result =  findElementByType(element, "FLEET");
    System.out.println(element);
    String[] stringAttrs = new String[] {"NAME", "OWNER", "COMMENT"};
    String[] intAttrs = new String[] {"FLEETNUM", "HEX"};
    for (int i = 0; i < result.size(); i++) {
      XMLElement child = (XMLElement) result.elementAt(i);
      FleetInfo fleetInfo = new FleetInfo();
      for (int j = 0; j < stringAttrs.length; j++) {
        switch(j) {
        case 0: fleetInfo.setName((String) child.getAttribute(stringAttrs[j])); break;
        case 1: fleetInfo.setRaceOwner((String) child.getAttribute(stringAttrs[j])); break;
        case 2: fleetInfo.setComment((String) child.getAttribute(stringAttrs[j])); break;
        }
      }
      for (int j = 0; j < intAttrs.length; j++) {
        String strValue = (String) child.getAttribute(intAttrs[j]);
        int value = Integer.valueOf(strValue).intValue();
        switch(j) {
        case 0:
          fleetInfo.setFleetNum(value);
          break;
        case 1: 
          System.out.println("Fleet Num = "+fleetInfo.getFleetNum() + " name = " + fleetInfo.getName() + " Hexnum = " + value);
          fleetInfo.setLocation(value); 
          break;
        }
      }
      vec.addElement(fleetInfo);
    }
    
    FleetInfo[] fleets = new FleetInfo[vec.size()];
    vec.copyInto(fleets);
    return fleets;
  }
  
  /**
   * Polls for main-log entries after entryNum with an mlog request and converts the whole reply,
   * including any CHATLOG elements, through processEventXML. This poll is independent of the
   * pushed stream and does not change lastLog.
   */
  public FNEServerEvent[] getEventsSince(int entryNum) throws LoadFailedException {
    Vector vec = null;
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest("<mlog LAST='" + entryNum + "' TAG='1'/>\n")));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      vec = processEventXML(xmlString);
    } catch (Throwable t) {
      System.err.println("xml = <" + xmlString + ">");
      t.printStackTrace();
      throw new LoadFailedException("Problem loading " + t);
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
    FNEServerEvent[] events = new FNEServerEvent[vec.size()];
    vec.copyInto(events);
    return events;
  }
  
  /**
   * Turns one XML fragment into events: first every MLOG element in document order, then every
   * CHATLOG element, so within one call chat events always follow main-log events, whatever their
   * positions in the text. The text of an MLOG entry is split at its first space into a type word
   * and parameters, so "MOVE 17 C" gives type MOVE and params "17 C". The type word selects the
   * event class, and an unrecognized word becomes FNEServerUnknownEvent with the raw parameters.
   * Any exception, for example from malformed parameters, aborts the whole fragment, including
   * entries already converted.
   */
  protected Vector processEventXML(String xmlString) throws IOException {
    Vector vec = new Vector();
    XMLElement element = new XMLElement();
    element.parseFromReader(new StringReader(xmlString));
    System.out.println("STBTMP - FNEServer.processEventXML - element is /" + element.toString() + "/");
    Vector result =  findElementByType(element, "MLOG");
    System.out.println("STBTMP - FNEServer.processEventXML - result is /" + result.toString() + "/");
    String[] stringAttrs = new String[] {"USERNAME"};
    String[] intAttrs = new String[] {"ENTRY"};
    for (int i = 0; i < result.size(); i++) {
      XMLElement child = (XMLElement) result.elementAt(i);
      String log = (String) child.getAttribute("LOG");
      // The COMMENT attribute stands in when LOG is missing or empty; if both are missing, log
      // stays null and the following indexOf throws.
      if (log == null || "".equals(log)) {
        log = (String) child.getAttribute("COMMENT");
      }
      String eventType = null;
      String params = null;
      int index = log.indexOf(' ');
      // A log text without a space is a bare type word, and its parameters are the empty string.
      if (index < 0) {
        eventType = log;
        params = "";
      } else {
        eventType = log.substring(0, index);
        params = log.substring(index+1);
      }
      FNEServerEvent event = null;
      System.out.println("STBTMP - FNEServer.processEventXML - eventType is /" + eventType.toString() + "/");
      System.out.println("STBTMP - FNEServer.processEventXML - params is /" + params.toString() + "/");
      if ("MOVE".equals(eventType)) {
        // Each event constructor parses its parameters immediately, so malformed text throws here
        // rather than when a listener reads the event.
        event = new MovementEvent(eventType, params);
      } else if ("STRATMOVE".equals(eventType)) {
        event = new StrategicMovementEvent(eventType, params);
      } else if ("COMMENT".equals(eventType)) {
        event = new SetCommentEvent(eventType, params);
      } else if ("RENAME".equals(eventType)) {
        event = new RenameFleetEvent(eventType, params);
      } else if ("SPLIT".equals(eventType)) {
        event = new SplitFleetEvent(eventType, params);
      } else if ("CHANGEFLEET".equals(eventType)) {
        event = new ChangeFleetEvent(eventType, params);
      } else if ("ADD".equals(eventType)) {
        event = new AddShipEvent(eventType, params);
      } else if ("MERGE".equals(eventType)) {
        event = new MergeFleetEvent(eventType, params);
      } else if ("DESTROY".equals(eventType)) {
        event = new DestroyShipEvent(eventType, params);
      } else if ("REPAIR".equals(eventType)) {
        event = new RepairShipEvent(eventType, params);
      } else if ("CRIPPLE".equals(eventType)) {
        event = new CrippleShipEvent(eventType, params);
      } else if ("OWNER".equals(eventType)) {
        event = new SetHexOwnershipEvent(eventType, params);
      } else {
        event = new FNEServerUnknownEvent(eventType, params);
      }
      for (int j = 0; j < stringAttrs.length; j++) {
        switch(j) {
        // setUsername trims the value, so an entry without USERNAME throws NullPointerException.
        case 0: event.setUsername((String) child.getAttribute(stringAttrs[j])); break;
        case 1: event.setTimestamp(new Date((String) child.getAttribute(stringAttrs[j]))); break;
        }
      }
      for (int j = 0; j < intAttrs.length; j++) {
        String strValue = (String) child.getAttribute(intAttrs[j]);
        int value = Integer.valueOf(strValue).intValue();
        switch(j) {
        // ENTRY is required and numeric; it becomes the main-log number of the event.
        case 0: event.setEntryNum(value); break;
        }
      }
      vec.addElement(event);
    }
    result =  findElementByType(element, "CHATLOG");
    for (int i = 0; i < result.size(); i++) {
      XMLElement child = (XMLElement) result.elementAt(i);
      String eventType = "CHATLOG";
      // Chat text is taken whole from COMMENT, without the type/parameter split used for MLOG
      // entries.
      String comment = (String) child.getAttribute("COMMENT");
      String params = null;
      ChatLogEvent event = new ChatLogEvent(eventType, comment);
      for (int j = 0; j < stringAttrs.length; j++) {
        switch(j) {
        case 0: event.setUsername((String) child.getAttribute(stringAttrs[j])); break;
        case 1: event.setTimestamp(new Date((String) child.getAttribute(stringAttrs[j]))); break;
        }
      }
      for (int j = 0; j < intAttrs.length; j++) {
        String strValue = (String) child.getAttribute(intAttrs[j]);
        int value = Integer.valueOf(strValue).intValue();
        switch(j) {
        // The chat ENTRY goes into chatLogEntryNum, and entryNum stays 0 for chat events.
        case 0: event.setChatEntryNum(value); break;
        }
      }
      vec.addElement(event);
    }
    return vec;
  }
  
  /**
   * Scratch buffer shared by all instances and threads; submitRequest reads responses into it only
   * to consume them, and its contents are discarded.
   */
  static byte[] bytes;
  static {
    bytes = new byte[4000];
  }
  
  /**
   * Returns the open response stream instead of reading it, so the caller must close it.
   */
  public InputStream submitRequestStream(String request) throws IOException {
    return new BufferedInputStream(HttpPost.post(requestURL, getRequest(request)));
  }
  
  /**
   * Posts the request and reads the response to its end. True means only that the HTTP exchange
   * finished without an exception, not that the server accepted the command, since the body is
   * never inspected; any failure returns false without logging.
   */
  public boolean submitRequest(String request) {
    InputStream inp = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest(request)));
      int read = 0;
      // drain the response; its content is not used
      while ((read = inp.read(bytes)) > 0);
      return true;
    } catch (Throwable t) {
      return false;
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
  }

  /**
   * Returns the text content of the first SUCCESS element, passed through Util.chomp, and null
   * when there is no SUCCESS element or anything fails, so null covers both a refusal and a
   * transport or parse error.
   */
  public String submitRequestSingleString(String request) {
    InputStream inp = null;
    String xmlString = null;
    try {
      inp = new BufferedInputStream(HttpPost.post(requestURL, getRequest(request)));
      byte[] bytes = StreamUtil.grabBytes(inp);
      xmlString = new String(bytes, "UTF-8");
      System.out.println("result xml =" + xmlString);
      XMLElement element = new XMLElement();
      element.parseFromReader(new StringReader(xmlString));
      Vector result = findElementByType(element, "SUCCESS");
      if (result == null || result.size() == 0) {
        return null;
      }
      XMLElement resultSuccess = (XMLElement) result.elementAt(0);
      return Util.chomp(resultSuccess.getContent());
    } catch (Throwable t) {
      return null;
    } finally {
      try {if (inp != null) inp.close();} catch (Throwable t) {}
    }
    
  }
  
  public boolean submitShipRequest(int[] shipIdArray, String requestType) {
    return submitShipRequest(shipIdArray, requestType, null);
  }
  
  public boolean submitShipRequest(int[] shipIdArray, String requestType, String extraParams) {
    return submitIdsRequest(shipIdArray, requestType, extraParams, "SHIP");
  }

  /**
   * Builds a batch command: an element named requestType, with extraParams inserted unchanged into
   * its start tag, holding one child element per id. For ids {4, 9}, REASSIGNSHIPS, FLEET='2' and
   * SHIP the result is <REASSIGNSHIPS FLEET='2' TAG='1'><SHIP ID='4'/><SHIP
   * ID='9'/></REASSIGNSHIPS>. An empty array produces an element without children. Text inside
   * extraParams has to be escaped by the caller, as changeSystemForFleet does.
   */
  public boolean submitIdsRequest(int[] shipIdArray, String requestType, String extraParams, String typeName) {
    StringBuffer buf = new StringBuffer();
    buf.append("<");
    buf.append(requestType);
    if (extraParams != null) {
      buf.append(" ");
      buf.append(extraParams);
    }
    buf.append(" TAG='1'>");
    for (int i = 0; i < shipIdArray.length; i++) {
      buf.append("<");
      buf.append(typeName);
      buf.append(" ID='");
      buf.append(shipIdArray[i]);
      buf.append("'/>");
    }
    buf.append("</");
    buf.append(requestType);
    buf.append(">");
    return submitRequest(buf.toString());
  }
  
  public boolean crippleShips(int[] shipIdArray) {
    return submitShipRequest(shipIdArray, "CRIPPLESHIPS");
  }
  
  public boolean repairShips(int[] shipIdArray) {
    return submitShipRequest(shipIdArray, "REPAIRSHIPS");
  }

  public boolean destroyShips(int[] shipIdArray) {
    return submitShipRequest(shipIdArray, "DESTROYSHIPS");
  }
    
  public boolean mothballShips(int[] shipIdArray) {
    return submitShipRequest(shipIdArray, "MOTHBALLSHIPS");
  }
  
  public boolean activateShips(int[] shipIdArray) {
    return submitShipRequest(shipIdArray, "ACTIVATESHIPS");
  }
  
  public boolean deactivateShips(int[] shipIdArray) {
    return submitShipRequest(shipIdArray, "DEACTIVATESHIPS");
  }
  
  public boolean reassignShipsToFleet(int[] shipIdArray, int fleetId) {
    return submitShipRequest(shipIdArray, "REASSIGNSHIPS", "FLEET='"+fleetId+"'");
  }
  
  /**
   * Same batch format with FLEET children for the listed fleets, while the target fleet goes into
   * the FLEET attribute of the outer element.
   */
  public boolean mergeFleetsInto(int[] fleetIdArray, int fleetId) {
    return submitIdsRequest(fleetIdArray, "MERGEFLEETS", "FLEET='"+fleetId+"'", "FLEET");
  }
  
  public boolean changeSystemForFleet(int[] fleetIdArray, String system) {
    return submitIdsRequest(fleetIdArray, "CHANGESYSTEM", "SYSTEM='"+escapeXml(system)+"'", "FLEET");
  }
  
  /**
   * The new name travels in a lower-case name attribute, escaped because it sits between single
   * quotes.
   */
  public boolean renameFleet(int fleetNum, String newName) {
    return submitRequest("<RENAMEFLEET ID='" + fleetNum + "' name='" + escapeXml(newName) + "' TAG='1'/>\n");
  } 

  /**
   * Comment text travels as element content; escaping keeps a < or & in it from being read as
   * markup and ending the element early.
   */
  public boolean changeFleetComment(int fleetNum, String comment) {
    return submitRequest("<FLEETCOMMENT ID='" + fleetNum + "' TAG='1'>"+escapeXml(comment)+"</FLEETCOMMENT>\n");
  }
  
  public boolean changeShipComment(int shipNum, String comment) {
    return submitRequest("<SHIPCOMMENT ID='" + shipNum + "' TAG='1'>"+escapeXml(comment)+"</SHIPCOMMENT>\n");
  }

  public boolean changeGroupComment(int shipNum, String comment) {
    return submitRequest("<GROUPCOMMENT ID='" + shipNum + "' TAG='1'>"+escapeXml(comment)+"</GROUPCOMMENT>\n");
  }

  public boolean changeBaseComment(int baseNum, String comment) {
    return submitRequest("<BASECOMMENT ID='" + baseNum + "' TAG='1'>"+escapeXml(comment)+"</BASECOMMENT>\n");
  }
  
  public boolean changePlanetComment(int planetNum, String comment) {
    return submitRequest("<PLANETCOMMENT ID='" + planetNum + "' TAG='1'>"+escapeXml(comment)+"</PLANETCOMMENT>\n");
  }
  
  public boolean nextPhase() {
    return submitRequest("<NEXTPHASE TAG='1'/>\n");
  }

  public boolean previousPhase() {
    return submitRequest("<PREVPHASE TAG='1'/>\n");
  }
    
  /**
   * dir is an index into moveDir, so 0 is sent as A and 5 as F; MOVE log entries come back as the
   * same letters and MovementEvent maps them back to these indexes.
   */
  public boolean moveFleet(int fleetNum, int dir) {
    return submitRequest("<move ID='" + fleetNum + "' DIR='" + moveDir[dir] + "' TAG='1'/>\n");
  }
  
  public boolean moveFleet(int fleetNum, BoardLocation loc) {
    // Packs the position as x * 100 + y, so x 12, y 8 becomes 1208, the inverse of the / 100 and %
    // 100 split the value classes use; the round trip only holds for y from 0 to 99.
    int hexnum = loc.x * 100 + loc.y;
    return submitRequest("<stratmove ID='" + fleetNum + "' HEX='" + hexnum + "' TAG='1'/>\n");
  }

  /**
   * Sends CREATEFLEET with the race lower-cased and a null name or system sent as an empty
   * attribute, then reads the new fleet's number from the SUCCESS text. It returns -1 when there
   * is no SUCCESS element or the exchange fails, while a SUCCESS text that is not a number makes
   * Integer.valueOf throw NumberFormatException out of this method. race must not be null because
   * toLowerCase is called on it.
   */
  public int createFleet(String race, String name, BoardLocation loc, String system) {
    int hexnum = loc.x * 100 + loc.y;
    if (name == null) {
      name = "";
    }
    if (system == null) {
      system = "";
    }
    race = race.toLowerCase();
    String result = submitRequestSingleString("<CREATEFLEET OWNER='" + escapeXml(race) + "' HEX='" + hexnum + "' NAME='" + escapeXml(name) + "' SYSTEM='" + escapeXml(system) + "' TAG='1'/>\n");
    if (result == null)
      return -1;
    return Integer.valueOf(result.trim()).intValue();
  }
  
  public boolean sendMessage(String msg) {
    return submitRequest("<CHAT TAG='1'>" + escapeXml(msg) + "</CHAT>\n");
  }  

  /**
   * Sends the new owner in lower case and the hex packed as x * 100 + y; newOwner must not be
   * null.
   */
  public boolean captureHex(BoardLocation loc, String newOwner) {
    int hexnum = loc.x * 100 + loc.y;
    newOwner = newOwner.toLowerCase();
    return submitRequest("<CAPTUREHEX OWNER='" + escapeXml(newOwner) + "' HEX='" + hexnum + "' TAG='1'/>\n");
  }  
  
  public boolean capturePlanet(int planetId,  String newOwner) {
    newOwner = newOwner.toLowerCase();
    return submitRequest("<CAPTUREPLANET OWNER='" + escapeXml(newOwner) + "' PLANET='" + planetId+ "' TAG='1'/>\n");
  }
  
  /**
   * Replaces the five XML special characters with entity references so that text can sit inside
   * single- or double-quoted attributes or inside element content; "O'Neil & Co" becomes
   * "O&#39;Neil &amp; Co". Null returns null, which string concatenation then writes as the four
   * letters null.
   */
  private static String escapeXml(String value) {
    if (value == null) return null;
    StringBuffer out = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
      case '&': out.append("&amp;"); break;
      case '<': out.append("&lt;"); break;
      case '>': out.append("&gt;"); break;
      case '\'': out.append("&#39;"); break;
      case '"': out.append("&quot;"); break;
      default: out.append(c);
      }
    }
    return out.toString();
  }
  
  /**
   * Collects every element whose name equals type exactly and case-sensitively, the root included,
   * in document order; the result is never null, and no match gives an empty Vector.
   */
  protected static Vector findElementByType(XMLElement element, String type) {
    Vector vec = new Vector();
    findElementByType(element, type, vec);
    return vec;
  }
  
  /**
   * Pre-order walk: an element is added before its descendants, so a matching parent comes ahead
   * of matching children, and the recursion goes as deep as the document nests.
   */
  protected static void findElementByType(XMLElement element, String type, Vector result) {
    Enumeration children = element.enumerateChildren();
    if (type.equals(element.getName())) {
      result.addElement(element);
    }
    while (children.hasMoreElements()) {
      XMLElement child = (XMLElement) children.nextElement();
      findElementByType(child, type, result);
    }
  }
  
  /**
   * Common base of converted log entries: type is the leading word of the log text, entryNum the
   * MLOG ENTRY value and username the trimmed USERNAME. Subclasses parse their parameters in their
   * constructors.
   */
  public static class FNEServerEvent {
    String username;
    java.util.Date timestamp;
    int entryNum;
    String type;
    
    public FNEServerEvent(String type) {
      this.type = type;
    }
    
    public String getUsername() {
      return username;
    }
    /**
     * Trims surrounding whitespace; a null value throws NullPointerException.
     */
    public void setUsername(String value) {
      this.username = value.trim();
    }
    
    public Date getTimestamp() {
      return timestamp;
    }
    public void setTimestamp(Date value) {
      this.timestamp = value;
    }
    
    public int getEntryNum() {
      return entryNum;
    }
    public void setEntryNum(int value) {
      this.entryNum = value;
    }
    
    public String getType() {
      return type;
    }
  }
  
  /**
   * Carries the raw parameters of an unrecognized entry type, so listeners still receive entries
   * this class cannot decode.
   */
  public static class FNEServerUnknownEvent extends FNEServerEvent {
    String params;
    
    public FNEServerUnknownEvent(String type, String params) {
      super(type);
      this.params = params;
    }
    
    public String getParams() {
      return params;
    }
  }
  
  /**
   * Chat line from a CHATLOG element; its number is kept in chatLogEntryNum, separate from
   * entryNum, matching the separate lastLog and lastChatLog counters.
   */
  public static class ChatLogEvent extends FNEServerEvent {
    String comment;
    int chatLogEntryNum;
    
    public ChatLogEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      this.comment = params;
    }
    
    public String getComment() {
      return comment;
    }
    
    public int getChatEntryNum() {
      return chatLogEntryNum;
    }
    public void setChatEntryNum(int value) {
      chatLogEntryNum = value;
    }
  }
  
  /**
   * Same letters as moveDir; a letter's position here is the direction index MovementEvent stores.
   */
  static final String[] dirs = new String[] {"A", "B", "C", "D", "E", "F"};
  /**
   * Base type codes assigned by BaseInfo.setType(String); they start at 1, so a base whose code
   * was not recognized keeps 0 and matches none of them.
   */
  public static final short MOBILE_BASE = 1;
  public static final short BASE_STATION = 2;
  public static final short BATTLE_STATION = 3;
  public static final short STARBASE = 4;
  /**
   * Planet type codes assigned by PlanetInfo.setType(String); MINOR is 0, the field default, so an
   * unrecognized planet type reads as MINOR.
   */
  public static final int MINOR = 0;
  public static final int MAJOR = 1;
  public static final int CAPITOL = 2;
  
  /**
   * MOVE entry with parameters "<fleetId> <letter>".
   */
  public static class MovementEvent extends FNEServerEvent {
    int fleetId;
    int direction;
    
    public MovementEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      int index = params.indexOf(' ');
      if (index < 0) {
        throw new IllegalArgumentException("Missing Parameter. No space found");
      }
      this.fleetId = Integer.valueOf(params.substring(0, index)).intValue();
      // Only the single character right after the first space is read, so "17 C" gives fleet 17
      // and direction 2; a letter outside A to F leaves direction at 0, the same as A, and nothing
      // after the space makes substring throw StringIndexOutOfBoundsException.
      String dir = params.substring(index+1, index+2);
      for (int i = 0; i < dirs.length; i++) {
        if (dir.equals(dirs[i])) {
          this.direction = i;
          break;
        }
      }
    }
    
    public int getFleetId() {
      return fleetId;
    }
    public int getDirection() {
      return direction;
    }
  }
  
  /**
   * STRATMOVE entry with parameters "<fleetId> <hex>", where the hex is packed as x * 100 + y, so
   * "17 1208" gives fleet 17 at x 12, y 8.
   */
  public static class StrategicMovementEvent extends FNEServerEvent {
    int fleetId;
    BoardLocation location;
    
    public StrategicMovementEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      int index = params.indexOf(' ');
      if (index < 0) {
        throw new IllegalArgumentException("Missing Parameter. No space found");
      }
      this.fleetId = Integer.valueOf(params.substring(0, index)).intValue();
      int hexnum = Integer.valueOf(params.substring(index+1)).intValue();
      this.location = new BoardLocation(hexnum / 100, hexnum % 100);
    }
    
    public int getFleetId() {
      return fleetId;
    }
    public BoardLocation getLocation() {
      return location;
    }
  }

  /**
   * Takes the fleet id from between the first '(' and the first ')' and the comment from between
   * the first and last single quotes, so "(42) 'Home fleet'" gives 42 and Home fleet. Fewer than
   * two single quotes make substring throw StringIndexOutOfBoundsException.
   */
  public static class SetCommentEvent extends FNEServerEvent {
    int fleetId;
    String comment;
    
    public SetCommentEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      int startingIndex = params.indexOf('(');
      int endIndex = params.indexOf(')');
      if (startingIndex < 0 || endIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No paranthese");
      }
      this.fleetId = Integer.valueOf(params.substring(startingIndex+1, endIndex)).intValue();
      startingIndex = params.indexOf('\'');
      endIndex = params.lastIndexOf('\'');
      comment = params.substring(startingIndex+1, endIndex);
    }
    
    public int getFleetId() {
      return fleetId;
    }
    public String getComment() {
      return comment;
    }
  }

  /**
   * Expects "<fleetId> '<name>' ... '<comment>'": the name lies between the first two single
   * quotes and the comment between the last two, so "5 'Alpha' 'escort group'" gives 5, Alpha and
   * escort group. With exactly two quotes, name and comment get the same text.
   */
  public static class RenameFleetEvent extends FNEServerEvent {
    int fleetId;
    String renameName;
    String renameComment;
    
    public RenameFleetEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      int index = params.indexOf(' ');
      if (index < 0) {
        throw new IllegalArgumentException("Missing Parameter. No space found");
      }
      this.fleetId = Integer.valueOf(params.substring(0, index)).intValue();
      int startingIndex;
      int endIndex;
      endIndex = params.lastIndexOf('\'');
      if (endIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No paranthese");
      }
      startingIndex = params.lastIndexOf('\'', endIndex-1);
      if (startingIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No paranthese");
      }
      renameComment = params.substring(startingIndex+1, endIndex);
      startingIndex = params.indexOf('\'');
      if (startingIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No paranthese");
      }
      endIndex = params.indexOf('\'', startingIndex+1);
      if (endIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No paranthese");
      }
      renameName = params.substring(startingIndex+1, endIndex);
    }
    
    public int getFleetId() {
      return fleetId;
    }
    public String getRenameName() {
      return renameName;
    }
    public String getRenameComment() {
      return renameComment;
    }
  }
  
  /**
   * Expects "<fleetId> <newFleetId> '<name>' '<comment>'", so "5 9 'Beta' 'split off'" gives 5, 9,
   * Beta and split off. The name is found between the first two single quotes and the comment
   * between the last two.
   */
  public static class SplitFleetEvent extends FNEServerEvent {
    int fleetId;
    int createFleetId;
    String createName;
    String createComment;
    
    public SplitFleetEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      int index;
      index = params.indexOf(' ');    
      if (index < 0) {
        throw new IllegalArgumentException("Missing Parameter. No space found");
      }
      this.fleetId = Integer.valueOf(params.substring(0, index)).intValue();
      // The second number must end at a second space; without one endIndex is -1 and substring
      // throws StringIndexOutOfBoundsException instead of the IllegalArgumentException used
      // elsewhere.
      int endIndex = params.indexOf(' ', index+1);
      int startingIndex;
      this.createFleetId = Integer.valueOf(params.substring(index+1, endIndex)).intValue();
      startingIndex = params.indexOf('\'');
      if (startingIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No paranthese");
      }
      endIndex = params.indexOf('\'', startingIndex+1);
      if (endIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No paranthese");
      }
      createName = params.substring(startingIndex+1, endIndex);
      endIndex = params.lastIndexOf('\'');
      if (endIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No paranthese");
      }
      startingIndex = params.lastIndexOf('\'', endIndex-1);
      if (startingIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No paranthese");
      }
      createComment = params.substring(startingIndex+1, endIndex);
    }

    public int getFleetId() {
      return fleetId;
    }
    public int getCreateFleetId() {
      return createFleetId;
    }
    public String getCreateName() {
      return createName;
    }
    public String getCreateComment() {
      return createComment;
    }
  }
  
  /**
   * Expects "<fleetId> <id>,<id>,...", so "3 11,12,15" gives fleet 3 with ships 11, 12 and 15; any
   * piece that is not an integer throws NumberFormatException.
   */
  public static class ChangeFleetEvent extends FNEServerEvent {
    int fleetId;
    int[] shipIds;
    
    public ChangeFleetEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      int index = params.indexOf(' ');
      if (index < 0) {
        throw new IllegalArgumentException("Missing Parameter. No space found");
      }
      this.fleetId = Integer.valueOf(params.substring(0, index)).intValue();
      Vector vec = StringSplitter.splitString(params.substring(index+1), ",");
      Vector ships = new Vector();
      for (int i = 0; i < vec.size(); i++) {
        ships.addElement(Integer.valueOf((String) vec.elementAt(i)));
      }
      // The Integer objects are collected first and only then copied, so the array is created only
      // after every piece has parsed.
      shipIds = new int[vec.size()];
      for (int i = 0; i < ships.size(); i++) {
        shipIds[i] = ((Integer) ships.elementAt(i)).intValue(); 
      }
    }
    
    public int getFleetId() {
      return fleetId;
    }
    public int[] getShipIds() {
      return shipIds;
    }
  }
  
  /**
   * Splits the parameters on spaces as race, ship id, ship type and fleet id, and takes the
   * comment from between the first and last single quotes, so "fed 44 F-CA 3 'new build'" gives
   * Fed, 44, F-CA, 3 and new build. Fewer than two single quotes make substring throw, and fewer
   * than four space-separated pieces make elementAt throw.
   */
  public static class AddShipEvent extends FNEServerEvent {
    String shipType;
    String ownerRace;
    int shipId;
    int fleetId;
    String comment;
    
    public AddShipEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      int startingIndex = params.indexOf('\'');
      int endingIndex = params.lastIndexOf('\'');
      if (startingIndex < 0 || endingIndex < 0) {
        throw new IllegalArgumentException("Missing Parameter. No quote");
      }
      comment = params.substring(startingIndex+1, endingIndex);
      Vector vec = StringSplitter.splitString(params, " ");
      ownerRace = capitalize((String) vec.elementAt(0));
      this.shipType = (String) vec.elementAt(2);
      this.shipId = Integer.valueOf((String) vec.elementAt(1)).intValue();
      this.fleetId = Integer.valueOf((String) vec.elementAt(3)).intValue();
    }
    
    public String getShipType() {
      return shipType;
    }
    public String getOwnerRace() {
      return ownerRace;
    }
    public int getShipId() {
      return shipId;
    }
    public int getFleetId() {
      return fleetId;
    }
    public String getComment() {
      return comment;
    }
  }
  
  /**
   * Expects "<targetFleetId> <id>,<id>,...", so "2 5,8" gives target 2 and fleet ids 5 and 8; a
   * non-numeric piece throws NumberFormatException.
   */
  public static class MergeFleetEvent extends FNEServerEvent {
    int mergeIntofleetId;
    int[] fleetIds;

    public MergeFleetEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      int index = params.indexOf(' ');
      if (index < 0) {
        throw new IllegalArgumentException("Missing Parameter. No space found");
      }
      this.mergeIntofleetId = Integer.valueOf(params.substring(0, index)).intValue();
      Vector vec = StringSplitter.splitString(params.substring(index+1), ",");
      Vector ships = new Vector();
      for (int i = 0; i < vec.size(); i++) {
        ships.addElement(Integer.valueOf((String) vec.elementAt(i)));
      }
      fleetIds = new int[vec.size()];
      for (int i = 0; i < ships.size(); i++) {
        fleetIds[i] = ((Integer) ships.elementAt(i)).intValue(); 
      }
    }
    
    public int getMergeIntofleetId() {
      return mergeIntofleetId;
    }
    public int[] getFleetIds() {
      return fleetIds;
    }
  }
  
  /**
   * DESTROY entry whose parameters are just the ship id; any extra text makes Integer.valueOf
   * throw NumberFormatException.
   */
  public static class DestroyShipEvent extends FNEServerEvent {
    int shipId;
    
    public DestroyShipEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      shipId = Integer.valueOf(params).intValue();
    }
    
    public int getShipId() {
      return shipId;
    }
    
  }

  /**
   * REPAIR entry; the parameters must be a bare ship id, just as for DESTROY.
   */
  public static class RepairShipEvent extends FNEServerEvent {
    int shipId;
    
    public RepairShipEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      shipId = Integer.valueOf(params).intValue();
    }
    
    public int getShipId() {
      return shipId;
    }
    
  }
  
  /**
   * CRIPPLE entry; the parameters must be a bare ship id, just as for DESTROY.
   */
  public static class CrippleShipEvent extends FNEServerEvent {
    int shipId;
    
    public CrippleShipEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      shipId = Integer.valueOf(params).intValue();
    }
    
    public int getShipId() {
      return shipId;
    }
    
  }
    
  /**
   * OWNER entry "<hex> <race>", so "1208 fed" gives x 12, y 8 and race Fed; the race is everything
   * after the first space, capitalized.
   */
  public static class SetHexOwnershipEvent extends FNEServerEvent {
    BoardLocation location;
    String race;
    
    public SetHexOwnershipEvent(String eventType, String params) {
      super(eventType);
      processParams(params);
    }
    protected void processParams(String params) {
      int index = params.indexOf(' ');
      if (index < 0) {
        throw new IllegalArgumentException("Missing Parameter. No space found");
      }
      int hexnum = Integer.valueOf(params.substring(0, index)).intValue();
      this.location = new BoardLocation(hexnum / 100, hexnum % 100);
      this.race = capitalize(params.substring(index+1));
    }
    
    public BoardLocation getLocation() {
      return location;
    }
    public String getRace() {
      return race;
    }
  }
  
  /**
   * One race from the race dump; the abbreviation is what SITEntry.parseShipType matches against
   * the first character of a SHIPTYPE, and setRace capitalizes the full name.
   */
  public static class RaceInfo {
    BoardLocation shipYardLocation;
    double eps;
    String side;
    String race;
    String abbreviation;
    
    public BoardLocation getShipYardLocation() {
      return shipYardLocation;
    }
    public void setShipYardLocation(BoardLocation value) {
      this.shipYardLocation = value;
    }
    /**
     * Unpacks a hex number as x = value / 100 and y = value % 100, so 1208 gives x 12, y 8.
     */
    public void setShipYardLocation(int value) {
      int x = value / 100;
      int y = value % 100;
      this.shipYardLocation = new BoardLocation(x, y);
    }
    
    public String getRace() {
      return race;
    }
    public void setRace(String value) {
      this.race = capitalize(value);
    }
    
    public String getAbbreviation() {
      return abbreviation;
    }
    public void setAbbreviation(String value) {
      this.abbreviation = value;
    }
    
    public String getSide() {
      return side;
    }
    public void setSide(String value) {
      this.side = value;
    }
    
    public double getEPs() {
      return eps;
    }
    public void setEPs(double value) {
      this.eps = value;
    }
  }
  
  /**
   * One row of the ship information table: race and designation, command rating, movement, cost,
   * full and crippled combat factors and class flags. For non-numeric text the parse methods log,
   * set ranIntoError and leave the field at its default instead of throwing, so isValid is the
   * single check after all of them have run.
   */
  public static class SITEntry {
    String race;
    public String getRace() {return race;}
    String designation;
    public String getDesignation() {return designation;}
    /**
     * Set by any parser that meets bad input and never cleared, so one failure marks the whole row
     * invalid.
     */
    boolean ranIntoError = false;
    short command;
    public short getCommand(){return command;}
    int movementPoints;
    float cost;
    SITFactor full = new SITFactor();
    public SITFactor getFullFactor() {
      return full;
    }
    SITFactor crippled = new SITFactor();
    public SITFactor getCrippledFactor() {return crippled;}
    boolean isBase = false;
    public boolean isBase() {return isBase;}
    boolean isPF = false;
    public boolean isPF() {return isPF;}
    boolean isAuxilliary = false;
    public boolean isAuxilliary() {return isAuxilliary;}
    boolean isPod = false;
    public boolean isPod() {return isPod;}
    boolean isShip = true;
    public boolean isShip() {return isShip;}
    
    public boolean isValid() {
      if (ranIntoError) {return false;}
      if (race == null || designation == null) {
        System.err.println("SIT Missing Race or Designation");
        return false;
      }
      return true;
    }
    
    /**
     * The first character is the race abbreviation and the text from index 2 onward is the
     * designation, so "F-CA" gives abbreviation F and designation CA, skipping the character at
     * index 1. When several races share an abbreviation, the last one wins. A value shorter than
     * two characters makes substring(2) throw, and that row is dropped by the caller's catch.
     */
    public void parseShipType(String value, RaceInfo[] races) {
      // Cleared first so that a failed lookup leaves race null, which isValid rejects.
      race = null;
      if (value == null) {
        System.err.println("There is no ShipType");
        ranIntoError = true;
        return;
      }
      String raceAbbr = value.substring(0, 1);
      designation = value.substring(2);
      for (int j = 0; j < races.length; j++) {
        if (races[j].getAbbreviation().equals(raceAbbr)) {
          race = races[j].getRace();
        }
      }
      if (race == null) {
        System.err.println("ERROR PARSING SIT DESIGNATION:" + value);
        ranIntoError = true;
      }
    }
    public void parseCR(String value) {
      try {
        // shortValue wraps values outside the short range without an error, so 70000 becomes 4464;
        // the same holds for attack and defense.
        command = Integer.valueOf(value).shortValue();
      } catch (NumberFormatException e) {
        ranIntoError = true;
        System.err.println("SIT encountered a funny CR:" + value);
      }
    }

    public void parseMP(String value) {
      try {
        movementPoints = Integer.valueOf(value).intValue();
      } catch (NumberFormatException e) {
        ranIntoError = true;
        System.err.println("SIT encountered a funny MP:" + value);
      }
    }

    /**
     * Class codes: X, F and C are accepted without changing a flag, S and a single space both mark
     * an auxiliary, t a pod, P a PF and B a base, and N keeps isShip true; any other code marks
     * the row invalid, and null throws NullPointerException.
     */
    public void parseClass(String value) {
      if (value.equals("X")) {
      } else if (value.equals("t")) {
        isPod = true;
      } else if (value.equals("S")) {
        isAuxilliary = true;
      } else if (value.equals("P")) {
        isPF = true;
      } else if (value.equals("F")) {
      } else if (value.equals("B")) {
        isBase = true;
      } else if (value.equals(" ")) {
        isAuxilliary = true;
      } else if (value.equals("C")) {
      } else if (value.equals("N")) {
        isShip = true;
      } else {
        System.err.println("Unable to determine SIT class:" + value);
        ranIntoError = true;
      }
    }
    
    public void parseCost(String value) {
      try {
        cost = Float.valueOf(value).floatValue();
      } catch (NumberFormatException e) {
        ranIntoError = true;
        System.err.println("SIT encountered a funny Cost:" + value);
      }
    }

    public void parseAttack(String value) {
      try {
        full.setAttack(Integer.valueOf(value).shortValue());
      } catch (NumberFormatException e) {
        ranIntoError = true;
        System.err.println("SIT encountered a funny Attack:" + value);
      }
    }

    public void parseCrippledAttack(String value) {
      try {
        crippled.setAttack(Integer.valueOf(value).shortValue());
      } catch (NumberFormatException e) {
        ranIntoError = true;
        System.err.println("SIT encountered a funny Crippled Attack:" + value);
      }
    }
    
    public void parseDefense(String value) {
      try {
        full.setDefense(Integer.valueOf(value).shortValue());
      } catch (NumberFormatException e) {
        ranIntoError = true;
        System.err.println("SIT encountered a funny Defense:" + value);
      }
    }
    
    public void parseCrippledDefense(String value) {
      try {
        crippled.setDefense(Integer.valueOf(value).shortValue());
      } catch (NumberFormatException e) {
        ranIntoError = true;
        System.err.println("SIT encountered a funny Crippled Defense:" + value);
      }
    }
    
    public void parseFighters(String value) {
      try {
        full.setFighters(Float.valueOf(value).floatValue());
      } catch (NumberFormatException e) {
        ranIntoError = true;
        System.err.println("SIT encountered a funny Fighters:" + value);
      }
    }

    public void parseCrippledFighters(String value) {
      try {
        crippled.setFighters(Float.valueOf(value).floatValue());
      } catch (NumberFormatException e) {
        ranIntoError = true;
        System.err.println("SIT encountered a funny Crippled Fighters:" + value);
      }
    }
    
    /**
     * The literal text "not setup" marks the entry as a pod instead of being parsed letter by
     * letter; any other text is parsed into the full factors, where a true result means an unknown
     * character.
     */
    public void parseSpecial(String value) {
      if (value.equals("not setup")) {
        isPod = true;
      } else if (full.parseSpecial(value)) {
        System.err.println("SIT encountered a funny Special:" + value);
        ranIntoError = true;
      }
    }
    
    /**
     * There is no "not setup" check here, so that text would stop at its leading 'n', which is
     * unknown, and mark the row invalid.
     */
    public void parseCrippledSpecial(String value) {
      if (crippled.parseSpecial(value)) {
        System.err.println("SIT encountered a funny Crippled Special:" + value);
        ranIntoError = true;
      }
    }
  }
  
  /**
   * Combat factors for one state of a ship, full or crippled, filled by the attack, defense and
   * fighter parsers and by parseSpecial.
   */
  public static class SITFactor {
    short attack = 0;
    public short getAttack() {return attack;}
    public void setAttack(short value) {
      attack = value;
    }
    short defense = 0;
    public short getDefense() {return defense;}
    public void setDefense(short value) {
      defense = value;
    }
    float fighter = 0;
    public float getFighters() {return fighter;}
    public void setFighters(float value) {fighter = value;}
    short ewPoints = 0;
    public short getEwPoints() {return ewPoints;}
    boolean mauler;
    public boolean isMauler() {return mauler;}
    short stasis = 0;
    public short getStasis() {return stasis;}
    short admiral = 0;
    boolean cloak = false;
    public boolean isCloak() {return cloak;}
    short escort = 0;
    public short escortType() {return escort;}
    boolean fast = false;
    public boolean isFast() {return fast;}
    boolean cvResupply = false;
    short gcFactor = 0;
    public short getGCFactor() {return gcFactor;}
    char heavyFighterType = ' ';
    public char heavyFighterType() {return heavyFighterType;}
    boolean penal = false;
    public boolean isPenal() {return penal;}
    short drones = 0;
    public short getDrones() {return drones;}
    boolean modular = false;
    public boolean isModular() {return modular;}
    short cmdAdjustment = 0;
    boolean xShip = false;
    boolean trueCV = false;
    short webCaster = 0;
    short squadrons = 0;
    short tug = 0;
    public short getTug() {return tug;}
    boolean shock = false;
    public boolean isShock() {return shock;}
    boolean repair = false;
    boolean pod = false;
    short pfFlotilla = 0;
    public short getPFCapacity() {return pfFlotilla;}
    public short getWebCaster() {return webCaster;}
    
    /** Returns true if an unknown special character was found. */
    public boolean parseSpecial(String value) {
      char[] specials = value.toCharArray();
      char special;
      for (int i = 0; i < specials.length; i++) {
        special = specials[i];
        if (special == '*') {
          ewPoints++;
        } else if (special == '+') {
          this.mauler = true;
        } else if (special >= '0' && special <= '9') {
          drones += special - '0';
        } else if (special == 'A') {
          stasis++;
        } else if (special == 'b') {
          admiral--;
        } else if (special == 'B') {
          admiral++;
        } else if (special == 'C') {
          this.cloak = true;
        } else if (special == 'E') {
          escort++;
        } else if (special == 'f') {
          this.fast = true;
        } else if (special == 'F') {
          cvResupply = true;
        } else if (special == 'G') {
          gcFactor++;
        } else if (special == 'H') {
          heavyFighterType = 'H';
        } else if (special == 'J') {
          penal = true;
        } else if (special == 'M') {
          modular = true;
        } else if (special == 'N') {
          cmdAdjustment++;
        } else if (special == 'P') {
          pfFlotilla++;
        } else if (special == 'R') {
          repair = true;
        } else if (special == 'S') {
          shock = true;
        } else if (special == 'T') {
          tug++;
        } else if (special == 't') {
          pod = true;
        } else if (special == 'V') {
          trueCV = true;
          squadrons++;
        } else if (special == 'v') {
          // accepted, but has no effect
        } else if (special == 'W') {
          webCaster++;
        } else if (special == 'x') {
          xShip = true;
        } else {
          System.err.println("What does the character " + special + "mean in SPECIAL");
          return true;
        }
        
      }
      return false;
    }
  }
  
  /**
   * One base from the base dump, with a packed HEX location, a capitalized owner race and a type
   * code from the base constants.
   */
  public static class BaseInfo {
    BoardLocation location;
    int baseId;
    int sids;
    short type;
    String ownerRace;
    String comment;
    
    public BoardLocation getLocation() {
      return location;
    }
    public void setLocation(BoardLocation value) {
      this.location = value;
    }
    public void setLocation(int value) {
      int x = value / 100;
      int y = value % 100;
      this.location = new BoardLocation(x, y);
    }
    
    public String getOwnerRace() {
      return ownerRace;
    }
    public void setOwnerRace(String value) {
      this.ownerRace = capitalize(value);
    }
    
    public String getComment() {
      return comment;
    }
    public void setComment(String value) {
      this.comment = value;
    }
    
    public int getBaseId() {
      return baseId;
    }
    public void setBaseId(int value) {
      this.baseId = value;
    }
    
    public int getSids() {
      return sids;
    }
    public void setSids(int value) {
      this.sids = value;
    }
    
    public short getType() {
      return type;
    }
    public void setType(short value) {
      this.type = value;
    }
    /**
     * Unrecognized codes, null included, leave the type unchanged, which is 0 on a fresh object.
     */
    public void setType(String value) {
      if ("sb".equals(value)) {
        this.type = STARBASE;
      } else if ("bs".equals(value)) {
        this.type = BASE_STATION;
      } else if ("bats".equals(value)) {
        this.type = BATTLE_STATION;
      } else if ("mb".equals(value)) {
        this.type = MOBILE_BASE;
      }
    }
  }
  
  /**
   * One planet from the planet dump, with a packed HEX location and a capitalized owner race.
   */
  public static class PlanetInfo {
    BoardLocation location;
    int planetId;
    int numOfPdus;
    int turnOfLastDevastation;
    int fighters;
    int damagePoints;
    int igce;
    int type;
    String ownerRace;
    
    public BoardLocation getLocation() {
      return location;
    }
    public void setLocation(BoardLocation value) {
      this.location = value;
    }
    public void setLocation(int value) {
      int x = value / 100;
      int y = value % 100;
      this.location = new BoardLocation(x, y);
    }
    
    public String getOwnerRace() {
      return ownerRace;
    }
    public void setOwnerRace(String value) {
      this.ownerRace = capitalize(value);
    }
    
    public int getPlanetId() {
      return planetId;
    }
    public void setPlanetId(int value) {
      this.planetId = value;
    }
    
    public int getNumOfPdus() {
      return numOfPdus;
    }
    public void setNumOfPdus(int value) {
      this.numOfPdus = value;
    }
    
    public int getTurnOfLastDevastation() {
      return turnOfLastDevastation;
    }
    public void setTurnOfLastDevastation(int value) {
      this.turnOfLastDevastation = value;
    }
    
    public int getFighters() {
      return fighters;
    }
    public void setFighters(int value) {
      this.fighters = value;
    }
    
    public int getDamagePoints() {
      return damagePoints;
    }
    public void setDamagePoints(int value) {
      this.damagePoints = value;
    }
    
    public int getIgce() {
      return igce;
    }
    public void setIgce(int value) {
      this.igce = value;
    }
    
    public int getType() {
      return type;
    }
    public void setType(int value) {
      this.type = value;
    }
    /**
     * Unrecognized words leave the type unchanged, and on a fresh object 0 already equals MINOR.
     */
    public void setType(String value) {
      if ("minor".equals(value)) {
        this.type = MINOR;
      } else if ("major".equals(value)) {
        this.type = MAJOR;
      } else if ("capitol".equals(value)) {
        this.type = CAPITOL;
      }
    }
  }
  
  public static class GameInfo {
    int gameId;
    int turn;
    int phase;
    String name;
    String side1;
    String side2;
    String description;
    
    public int getGameId() {
      return gameId;
    }
    public void setGameId(int value) {
      this.gameId = value;
    }
    
    public int getTurn() {
      return turn;
    }
    public void setTurn(int value) {
      this.turn = value;
    }
    
    public int getPhase() {
      return phase;
    }
    public void setPhase(int value) {
      this.phase = value;
    }
    
    public String getName() {
      return name;
    }
    public void setName(String value) {
      this.name = value;
    }
    
    public String getSide1() {
      return side1;
    }
    public void setSide1(String value) {
      this.side1 = value;
    }
    
    public String getSide2() {
      return side2;
    }
    public void setSide2(String value) {
      this.side2 = value;
    }
    
    public String getDescription() {
      return description;
    }
    public void setDescription(String value) {
      this.description = value;
    }
    
    /**
     * Shows the name alone when the description is null or empty, otherwise something like "Alpha
     * (short game)".
     */
    public String toString() {
      if (getDescription() == null || getDescription().length() == 0) {
        return name;
      } else {
        return name + " (" + getDescription() + ")";
      }
    }
  }
  
  /**
   * Original and current owner of one hex, both capitalized, with the same packed location as the
   * other value classes.
   */
  public static class OwnerInfo {
    BoardLocation location;
    String originalOwnerRace;
    String ownerRace;
    
    public BoardLocation getLocation() {
      return location;
    }
    public void setLocation(BoardLocation value) {
      this.location = value;
    }
    public void setLocation(int value) {
      int x = value / 100;
      int y = value % 100;
      this.location = new BoardLocation(x, y);
    }
    
    public String getOriginalOwnerRace() {
      return originalOwnerRace;
    }
    public void setOriginalOwnerRace(String value) {
      this.originalOwnerRace = capitalize(value);
    }
    
    public String getOwnerRace() {
      return ownerRace;
    }
    public void setOwnerRace(String value) {
      this.ownerRace = capitalize(value);
    }
  }
  
  /**
   * One fleet from the fleet dump; the owner race is capitalized, unlike ShipInfo.setRaceOwner,
   * which stores it unchanged.
   */
  public static class FleetInfo {
    int fleetNum;
    BoardLocation location;
    String name;
    String raceOwner;
    String comment;
    
    public int getFleetNum() {
      return fleetNum;
    }
    public void setFleetNum (int value) {
      this.fleetNum = value;
    }
    
    public BoardLocation getLocation() {
      return location;
    }
    public void setLocation(BoardLocation value) {
      this.location = value;
    }
    public void setLocation(int value) {
      int x = value / 100;
      int y = value % 100;
      this.location = new BoardLocation(x, y);
    }
    
    public String getName() {
      return name;
    }
    public void setName(String value) {
      this.name = value;
    }
    
    public String getRaceOwner() {
      return raceOwner;
    }
    public void setRaceOwner(String value) {
      this.raceOwner = capitalize(value);
    }
    
    public String getComment() {
      return comment;
    }
    public void setComment(String value) {
      this.comment = value;
    }
  }
  
  
  /**
   * Parses a ship type string such as "F-CA" into a one-letter race code and a designator taken
   * from index 2, and keeps special-ability factors for the normal and crippled states. ShipInfo
   * uses the static helpers to derive race and designator from its raw TYPE.
   */
  public static class ShipType {
    String race = null;
    String designator = null;
    String shipClass = null;
    /**
     * Values addSpecialString stores in admiral: 'b' gives ADMIRAL_BAD and 'B' gives ADMIRAL_GOOD,
     * and the field stays 0 when neither letter occurs.
     */
    static final short ADMIRAL_BAD = 1;
    static final short ADMIRAL_NORMAL = 2;
    static final short ADMIRAL_GOOD = 3;
    
    /**
     * One set of special-ability values; the outer object holds one set for the normal state and
     * one for the crippled state.
     */
    private class ShipTypeFactors {
      boolean isCarrierEscort = false;
      boolean isPenal = false;
      boolean isModular = false;
      boolean isTug = false;
      boolean isCarrier = false;
      boolean isXShip = false;
      short attack = 0;
      short defense = 0;
      float fighters = 0;
      short ewFactors = 0;
      short groundCombatFactors = 0;
      boolean hasHeavyFighters = false;
      boolean isCarrierResupply = false;
      short pfFlotillas = 0;
      boolean isMauler = false;
      short droneFactors = 0;
      short stasisGenerators = 0;
      boolean isCloakedShip = false;
      boolean isFastShip = false;
      boolean isRepair = false;
      boolean isShock = false;
      boolean hasWebCaster = false;
      boolean isMobileBaseNotSetup = false;
      short admiral = 0;
      short commandRatingModifier = 0;
      boolean isTugPod = false;
    }
    
    ShipTypeFactors normal = new ShipTypeFactors();
    ShipTypeFactors crippled = new ShipTypeFactors();
    
    public ShipType() {
      this.race = "";
      this.designator = "";
    }
    /**
     * The first character is the race code and the text from index 2 onward is the designator, so
     * "F-CA" gives F and CA. Values of one or two characters give an empty designator, and null or
     * empty input gives empty strings for both.
     */
    public ShipType(String raceType) {
      if (raceType == null || raceType.length() == 0) {
        this.race = "";
        this.designator = "";
        return;
      }
      this.race = raceType.substring(0,1);
      if (raceType.length() < 2) {
        this.designator = "";
      } else {
        this.designator = raceType.substring(2);
      }
    }
    
    public String getOneCharacterRace() {
      return race;
    }
    
    /**
     * Maps the one-letter race code to a full name, some of them matching the upper-case forms
     * capitalize produces; an unknown code gives an empty string.
     */
    public String getFullRace() {
      if (race.equals("K")) {
        return "Klingon";
      } else if (race.equals("R")) {
        return "Romulan";
      } else if (race.equals("F")) {
        return "Federation";
      } else if (race.equals("Z")) {
        return "Kzinti";
      } else if (race.equals("L")) {
        return "Lyran";
      } else if (race.equals("I")) {
        return "ISC";
      } else if (race.equals("H")) {
        return "Hydran";
      } else if (race.equals("O")) {
        return "Orion";
      } else if (race.equals("T")) {
        return "Tholian";
      } else if (race.equals("G")) {
        return "Gorn";
      } else if (race.equals("W")) {
        return "WYN";
      } else if (race.equals("S")) {
        return "Seltorian";
      } else if (race.equals("A")) {
        return "Andromedan";
      } else {
        return "";
      }
    }
    
    public String designator() {
      return this.designator;
    }
    
    /**
     * Builds a temporary ShipType only to return its designator, so "F-CA" gives CA.
     */
    public static String typeFromShipType(String shipType) {
      ShipType type = new ShipType(shipType);
      return type.designator();
    }
    
    /**
     * Builds a temporary ShipType only to return its full race name.
     */
    public static String raceFromShipType(String shipType) {
      ShipType type = new ShipType(shipType);
      return type.getFullRace();
    }
    
    public void addSpecialString(String value) {
      addSpecialString(value, false);
    }
    
    /**
     * Fills the normal or crippled factors from a special-ability string, with rules that differ
     * from SITFactor.parseSpecial: unknown characters are skipped without error, digits 1 to 9 add
     * drone factors while '0' is ignored, repeated flag letters set booleans instead of counting,
     * and the last 'b' or 'B' decides admiral. The literal text "not setup" only sets the
     * not-set-up flag. getBytes uses the platform default charset, and non-ASCII bytes are
     * negative, so they match no letter.
     */
    public void addSpecialString(String value, boolean isCrippled) {
      ShipTypeFactors sT;
      if (isCrippled) {
        sT = crippled;
      } else {
        sT = normal;
      }
      if (value.equals("not setup")) {
        sT.isMobileBaseNotSetup = true;
        return;
      }
      byte[] bvalue = value.getBytes();
      for (int i = 0; i < bvalue.length; i++) {
        if (bvalue[i] == '*') {
          sT.ewFactors++;
        } else if (bvalue[i] == '+') {
          sT.isMauler = true;
        } else if (bvalue[i] > '0' && bvalue[i] <= '9') {
          sT.droneFactors += (short) bvalue[i] - '0';
        } else if (bvalue[i] == 'A') {
          sT.stasisGenerators++;
        } else if (bvalue[i] == 'b') {
          sT.admiral = ADMIRAL_BAD;
        } else if (bvalue[i] == 'B') {
          sT.admiral = ADMIRAL_GOOD;
        } else if (bvalue[i] == 'C') {
          sT.isCloakedShip = true;
        } else if (bvalue[i] == 'E') {
          sT.isCarrierEscort = true;
        } else if (bvalue[i] == 'f') {
          sT.isFastShip = true;
        } else if (bvalue[i] == 'F') {
          sT.isCarrierResupply = true;
        } else if (bvalue[i] == 'G') {
          sT.groundCombatFactors++;
        } else if (bvalue[i] == 'H') {
          sT.hasHeavyFighters = true;
        } else if (bvalue[i] == 'J') {
          sT.isPenal = true;
        } else if (bvalue[i] == 'M') {
          sT.isModular = true;
        } else if (bvalue[i] == 'N') {
          sT.commandRatingModifier++;
        } else if (bvalue[i] == 'P') {
          sT.pfFlotillas++;
        } else if (bvalue[i] == 'R') {
          sT.isRepair = true;
        } else if (bvalue[i] == 'S') {
          sT.isShock = true;
        } else if (bvalue[i] == 'T') {
          sT.isTug = true;
        } else if (bvalue[i] == 't') {
          sT.isTugPod = true;
        } else if (bvalue[i] == 'V') {
          sT.isCarrier = true;
        } else if (bvalue[i] == 'W') {
          sT.hasWebCaster = true;
        } else if (bvalue[i] == 'x') {
          sT.isXShip = true;
        }
      }
    }
    
    public short getAttack() {
      return getAttack(false);
    }
    
    /**
     * Each accessor pair reads the normal factors by default and the crippled ones when asked;
     * attack, defense and fighters keep 0 because addSpecialString never sets them.
     */
    public short getAttack(boolean isCrippled) {
      if (isCrippled) {
        return crippled.attack;
      } else {
        return normal.attack;
      }
    }
    
    public short getDefense() {
      return getDefense(false);
    }
    
    public short getDefense(boolean isCrippled) {
      if (isCrippled) {
        return crippled.defense;
      } else {
        return normal.defense;
      }
    }
    
    public float getFighters() {
      return getFighters(false);
    }
    
    public float getFighters(boolean isCrippled) {
      if (isCrippled) {
        return crippled.fighters;
      } else {
        return normal.fighters;
      }
    }
    
    public boolean isCarrierEscort() {
      return isCarrierEscort(false);
    }
    
    public boolean isCarrierEscort(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isCarrierEscort;
      } else {
        return normal.isCarrierEscort;
      }
    }
    
    public boolean isPenal() {
      return isPenal(false);
    }
    
    public boolean isPenal(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isPenal;
      } else {
        return normal.isPenal;
      }
    }
    
    public boolean isModular() {
      return isModular(false);
    }
    
    public boolean isModular(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isModular;
      } else {
        return normal.isModular;
      }
    }
    
    public boolean isTug() {
      return isTug(false);
    }
    
    public boolean isTug(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isTug;
      } else {
        return normal.isTug;
      }
    }
    
    public boolean isCarrier() {
      return isCarrier(false);
    }
    
    public boolean isCarrier(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isCarrier;
      } else {
        return normal.isCarrier;
      }
    }
    
    public boolean isXShip() {
      return isXShip(false);
    }
    
    public boolean isXShip(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isXShip;
      } else {
        return normal.isXShip;
      }
    }
    
    public short ewFactors(){
      return ewFactors(false);
    }
    
    public short ewFactors(boolean isCrippled){
      if (isCrippled) {
        return crippled.ewFactors;
      } else {
        return normal.ewFactors;
      }
    }

    public short groundCombatFactors(){
      return groundCombatFactors(false);
    }
    
    public short groundCombatFactors(boolean isCrippled){
      if (isCrippled) {
        return crippled.groundCombatFactors;
      } else {
        return normal.groundCombatFactors;
      }
    }
    
    public boolean hasHeavyFighters() {
      return hasHeavyFighters(false);
    }
    
    public boolean hasHeavyFighters(boolean isCrippled) {
      if (isCrippled) {
        return crippled.hasHeavyFighters;
      } else {
        return normal.hasHeavyFighters;
      }
    }
    
    public boolean isCarrierResupply() {
      return isCarrierResupply(false);
    }
    
    public boolean isCarrierResupply(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isCarrierResupply;
      } else {
        return normal.isCarrierResupply;
      }
    }
    
    public short pfFlotillas() {
      return pfFlotillas(false);
    }
    
    public short pfFlotillas(boolean isCrippled) {
      if (isCrippled) {
        return crippled.pfFlotillas;
      } else {
        return normal.pfFlotillas;
      }
    }
    
    public boolean isMauler() {
      return isMauler(false);
    }

    public boolean isMauler(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isMauler;
      } else {
        return normal.isMauler;
      }
    }
    
    public short droneFactors() {
      return droneFactors(false);
    }
    
    public short droneFactors(boolean isCrippled) {
      if (isCrippled) {
        return crippled.droneFactors;
      } else {
        return normal.droneFactors;
      }
    }
    
    public short stasisGenerators() {
      return stasisGenerators(false);
    }
    
    public short stasisGenerators(boolean isCrippled) {
      if (isCrippled) {
        return crippled.stasisGenerators;
      } else {
        return normal.stasisGenerators;
      }
    }
    
    public boolean isCloakedShip() {
      return isCloakedShip(false);
    }
    
    public boolean isCloakedShip(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isCloakedShip;
      } else {
        return normal.isCloakedShip;
      }
    }
    
    public boolean isFastShip() {
      return isFastShip(false);
    }
    
    public boolean isFastShip(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isFastShip;
      } else {
        return normal.isFastShip;
      }
    }
    
    public boolean isRepair() {
      return isRepair(false);
    }
    
    public boolean isRepair(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isRepair;
      } else {
        return normal.isRepair;
      }
    }
    
    public boolean isShock() {
      return isShock(false);
    }
    
    public boolean isShock(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isShock;
      } else {
        return normal.isShock;
      }
    }
    
    public boolean hasWebCaster() {
      return hasWebCaster(false);
    }
    
    public boolean hasWebCaster(boolean isCrippled) {
      if (isCrippled) {
        return crippled.hasWebCaster;
      } else {
        return normal.hasWebCaster;
      }
    }
    
    public boolean isMobileBaseNotSetup() {
      return isMobileBaseNotSetup(false);
    }
    
    public boolean isMobileBaseNotSetup(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isMobileBaseNotSetup;
      } else {
        return normal.isMobileBaseNotSetup;
      }
    }
    
    public short admiral() {
      return admiral(false);
    }
    
    public short admiral(boolean isCrippled) {
      if (isCrippled) {
        return crippled.admiral;
      } else {
        return normal.admiral;
      }
    }
    
    public short commandRatingModifier() {
      return commandRatingModifier(false);
    }
    
    public short commandRatingModifier(boolean isCrippled) {
      if (isCrippled) {
        return crippled.commandRatingModifier;
      } else {
        return normal.commandRatingModifier;
      }
    }
    
    public boolean isTugPod() {
      return isTugPod(false);
    }
    
    public boolean isTugPod(boolean isCrippled) {
      if (isCrippled) {
        return crippled.isTugPod;
      } else {
        return normal.isTugPod;
      }
    }
    
  }

  /**
   * One ship from the ship dump. type holds the raw TYPE attribute, from which race and designator
   * are derived on each call, and fleetNum doubles as a group link when negative.
   */
  public static class ShipInfo {
    int shipNum;
    String type;
    String status;
    String race;
    int movementPoints;
    int fleetNum;
    int fighters;
    String comment;
    
    public ShipInfo() {
      
    }
    public ShipInfo(int shipNum) {
      this.shipNum = shipNum;
    }
    
    /**
     * A TYPE beginning with lower-case g marks a group, and a missing type is not a group.
     */
    public boolean isGroup() {
      if (type == null) {return false;}
      return type.startsWith("g");
    }
    
    /**
     * The digits after the leading g are the group reference, so "g12" gives 12; a non-group
     * returns -1, and non-numeric text after the g throws NumberFormatException.
     */
    public int getGroupReferenceNum() {
      if (!isGroup()) {
        return -1;
      } else {
        return Integer.valueOf(type.substring(1)).intValue();
      }
    }
    
    public String getShipType() {
      return ShipType.typeFromShipType(type);
    }
    
    public String getRace() {
      return ShipType.raceFromShipType(type);
    }
    
    public int getShipNum() {
      return shipNum;
    }
    public void setShipNum(int value) {
      this.shipNum = value;
    }
    
    public String getType() {
      return type;
    }
    public void setType(String value) {
      this.type = value;
    }
    
    public String getStatus() {
      return status;
    }
    public void setStatus(String value) {
      this.status = value;
    }
    
    /**
     * Returns OWNER exactly as the server sent it, while getRace derives a full race name from the
     * ship type instead.
     */
    public String getRaceOwner() {
      return race;
    }
    public void setRaceOwner(String value) {
      this.race = value;
    }
    
    public int getMovementPoints() {
      return movementPoints;
    }
    public void setMovementPoints(int value) {
      this.movementPoints = value;
    }
    
    /**
     * A negative fleet number means the ship belongs to a group.
     */
    public boolean isPartOfGroup() {
      return fleetNum < 0;
    }
    
    /**
     * Drops the sign, so -3 gives group 3; a positive fleet number such as 5 is returned unchanged
     * as 5.
     */
    public int getGroupNum() {
      return Math.abs(fleetNum);
    }
    
    public int getFleetNum() {
      return fleetNum;
    }
    public void setFleetNum(int value) {
      this.fleetNum = value;
    }
    
    public int getFighters() {
      return fighters;
    }
    public void setFighters(int value) {
      this.fighters = value;
    }
    
    public String getComment() {
      return comment;
    }
    public void setComment(String value) {
      this.comment = value;
    }
    
  }
  
  /**
   * Parses the XML file named by the first argument and prints a stack trace on failure, without
   * using the result; a missing argument throws inside the try and is printed too.
   */
  public static void main(String[] args) {
    try {
      XMLElement element = new XMLElement();
      element.parseFromReader(new FileReader(args[0]));
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  public int getLastLog() {
    return lastLog;
  }
  
  public int getLastChatLog() {
    return lastChatLog;
  }

  /**
   * Reads the pushed log line by line and joins the lines, without separators, in buf. A line
   * containing <FEONLINE clears buf and switches gathering on. From then on, once the gathered
   * text contains a closing tag or a self-closing marker, it goes to processEventXML and the
   * resulting events are pushed onto the queue in order. The loop ends at end of stream, when
   * disconnect is found set after a line arrives, or on an error, after which the stream is
   * closed.
   */
  class LogPushThread extends Thread {
    DataInputStream inp;
    StringBuffer buf = new StringBuffer();
    boolean disconnect;
    public LogPushThread(InputStream inpt) {
      this.inp = new DataInputStream(inpt);
    }

    public void run() {
      String line;
      boolean feonlineTagFound = false;
      try {
        while (!disconnect) {
          // DataInputStream.readLine turns each byte into one character without charset decoding,
          // and it blocks until a line arrives, which is why a disconnect request takes effect
          // only after the next line.
          line = inp.readLine();
          if (line == null) break;
          buf.append(line);
          System.out.println("STBTMP/Log thread Found Line:"+line);
          String str = buf.toString();
          // The line holding the FEONLINE tag is itself discarded, along with anything else on it.
          if (str.indexOf("<FEONLINE") >= 0) {
            buf.setLength(0);
            feonlineTagFound = true;
            continue;
          }
          if (!feonlineTagFound) continue;
          // Completeness is judged by text only: a line such as <MLOG ENTRY='5' LOG='DESTROY 12'
          // USERNAME='a'/> is processed at once, while an element spread over several lines waits
          // for the line that brings its closing tag.
          if (str.indexOf("</") >= 0 || str.indexOf("/>") >= 0) {
            Vector events = null;
            try {
              events = processEventXML(str.trim());
            } catch (Throwable t){}
            // The buffer is cleared whether or not parsing succeeded, so a fragment that fails to
            // parse is dropped and gathering starts over with the next line.
            buf.setLength(0);
            if (events != null && events.size() > 0) {
              System.out.println("STBTMP - FNEServer.LogPushThread.run - Getting ready to push "+events.size() +" events.");
              for (int i = 0; i < events.size(); i++) {
                queue.push(events.elementAt(i));
              }
            }
          }
        }
      } catch (Throwable t) {
        t.printStackTrace();
        try {if (inp != null) inp.close();} catch (Throwable t2) {}
      }
    }
    
    public void setDisconnect(boolean b) {
      disconnect = b;
    }
  }
  
  /**
   * Consumer loop: while process is true it pops from the shared queue and passes each non-null
   * event to notifyListeners, so listeners run on this thread one event at a time. While
   * processMessages is false the loop keeps re-checking without popping. Exceptions from pop or
   * delivery are swallowed and the loop goes on.
   */
  class QueueThread extends Thread {
    boolean processMessages;
    /**
     * volatile so that setProcess(false) called from another thread is seen by the loop.
     */
    volatile boolean process = true;
    
    public QueueThread() {
      
    }
    
    public void run() {
      while (process) {
        if (!processMessages()) continue;
        try {
          FNEServerEvent e = (FNEServerEvent) queue.pop();
          if (e != null) {
            notifyListeners(e);
          }
        } catch (Throwable t) {
          
        }
      }
        
    }
    
    public void setProcess(boolean b) {
      process = b;
    }
    
    /**
     * The getter and setter synchronize on the same object, so a change made by
     * stopEventProcessing is visible to the loop.
     */
    public synchronized void setProcessMessages(boolean b) {
      processMessages = b;
    }
    
    public synchronized boolean processMessages() {
      return processMessages;
    }
    
    /**
     * Stops popping while the queue is cleared and then allows popping again; ending the loop is
     * left to setProcess(false), which stopEventProcessing calls right after this.
     */
    public void disconnect() {
      setProcessMessages(false);
      queue.clear();
      setProcessMessages(true);
    }
  }
  
  /**
   * Called on QueueThread while the listeners lock is held; an exception thrown by an
   * implementation is printed, and the other listeners still get the event.
   */
  public interface FNEServerListener {
    public void processEvent(FNEServerEvent e);
  }
}
