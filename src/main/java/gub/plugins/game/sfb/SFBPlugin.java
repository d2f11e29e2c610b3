/*
 * Forms the shared base of the sfb plug-ins. Its constructor fixes a hex map with a 42 by 30 board
 * and loads the SSD tables and segment lists once per JVM. It also keeps the turn/impulse, the
 * tractor links and the library piece list. Turn changes, tractor links and releases go out
 * through loopbackGamePluginEvent and come back through pluginEvent, which is the only place the
 * board attributes and the tractor list change. Static helpers give the impulse chart's movement
 * rules, and activityDecision and fireDecision open an ActivityDecisionDlg seeded with the board's
 * last segment and this player's impulse action.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameControlPanel;
import gub.event.BoardEvent;
import gub.event.GamePluginEvent;
import gub.gd.GameDefinition;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.gp.GamePieceLink;
import gub.net.GUBNetMessage;
import gub.net.server.Room;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.iaction.FireWeaponsAction;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.ui.FleetInfoDlg;

import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.util.HexMapUtil;

/**
 * The base of the SFB plug-ins: the movement rules other plug-ins share, the SSD tables, the turn
 * and impulse, tractor links, the library pieces and the activity decision.
 */
public class SFBPlugin extends GamePlugin
{
  /**
   * A side-slip is a move of one hex that is neither straight ahead nor straight back for the
   * given facing (0-5). A missing location is no side-slip.
   */
  public static boolean isSideSlip(BoardLocation from, BoardLocation to, int facing)
  {
    // Missing ends, or a move of any range other than one hex, are ruled out before the facing
    // test.
    if (from == null || to == null)
      return false;
    if (HexMapUtil.range(from, to) != 1)
      return false;
    BoardLocation front = HexMapUtil.moveOne(from, facing);
    // The hex straight back lies in the opposite facing, (facing + 3) % 6; e.g. facing 4 gives 1.
    BoardLocation back = HexMapUtil.moveOne(from, (facing + 3) % 6);
    // Locations are compared by x and y, not by object identity.
    if (front.x == to.x && front.y == to.y)
      return false;
    if (back.x == to.x && back.y == to.y)
      return false;
    return true;
  }

  /**
   * Whether a unit at the speed moves in the impulse (1 to numOfImpulses) of the impulse chart:
   * its moves are spread evenly over the turn, the k-th in impulse ceil(k*numOfImpulses/speed).
   * Speed 5 of 32 moves in 7, 13, 20, 26 and 32. Negative speeds move like positive ones.
   */
  public static boolean doesSpeedMoveThisImpulse(int speed, int impulse, int numOfImpulses)
  {
    return getMovementCountThisImpulse(speed, impulse, numOfImpulses) > 0;
  }

  /**
   * How many hexes a unit at the speed moves in the impulse: 0 or 1, more only for speeds above
   * the number of impulses.
   */
  public static int getMovementCountThisImpulse(int speed, int impulse, int numOfImpulses)
  {
    // A negative speed uses its magnitude; impulses outside 1..numOfImpulses move nothing.
    speed = Math.abs(speed);
    if (impulse < 1 || impulse > numOfImpulses)
      return 0;
    // This is the difference of two floored running totals: the hexes owed by the end of this
    // impulse minus those owed by the end of the last. Speed 5 of 32 at impulse 7 gives 35/32 -
    // 30/32 = 1 - 0 = 1, and at impulse 8 it gives 1 - 1 = 0. Speed 40 at impulse 4 gives 5 - 3 =
    // 2. Over impulses 1 to N the counts add up to exactly the speed.
    return (impulse * speed) / numOfImpulses - ((impulse - 1) * speed) / numOfImpulses;
  }

  /**
   * The library of the expendables that racks of the type may hold: "Tourn" + type + ".lib" in
   * the plug-in's data directory (e.g. TournDrone.lib, TournAlphaPlasmaRack.lib).
   */
  public DroneDefLibrary loadDroneLibrary(String type) throws IOException
  {
    DroneDefLibrary lib = new DroneDefLibrary();
    // Without a plugin directory, data/sfbol is used.
    String dir = getPluginDir() == null ? "data/sfbol" : getPluginDir();
    lib.load(Util.getFullPath(dir, "Tourn" + type + ".lib", true), true);
    return lib;
  }

  public static final String ACTIVITY_STYLE = "Activity Announcements";
  public static final String IMP_ANNOUNCE_STYLE = "Impulse Announcements";
  public static final String EAF_ANNOUNCE_STYLE = "EAF Announcements";
  public static final String TRACTOR_ANNOUNCE_STYLE = "Tractor Announcements";
  public static final String SET_IMPULSE = "SET_IMPULSE";
  public static final String TRACTOR_LINK = "TRACTOR_LINK";
  public static final String RELEASE_TRACTOR = "RELEASE_TRACTOR";

  public static final String IMP_ACT_LIST = "Impulse Activity List";
  public static final String ACT_DECISION_LIST = "Activity Decision List";

  /**
   * Shared by every plugin instance and built once by getTurnModeChart under the class lock.
   */
  static TurnModeChart turnModeChart;
  /**
   * Set before loading, so a load that throws is not tried again.
   */
  private static boolean loaded;

  /**
   * Speed ranges of each turn mode, read once from turn_mode.chart.
   */
  public static synchronized TurnModeChart getTurnModeChart()
  {
    // The chart file is read on first use; the synchronized method keeps two threads from both
    // reading it.
    if (turnModeChart == null)
      turnModeChart = TurnModeChart.loadChart("data/sfbol/turn_mode.chart");
    return turnModeChart;
  }

  public static ExpendableTypeDef createDefaultAntiDrone()
  {
    return new ExpendableTypeDef("ADD", " ", null);
  }

  public static ExpendableTypeDef createDefaultPlasmaRackAmmo()
  {
    Vector packages = new Vector();
    // A single "Standard" package is the default plasma rack load.
    packages.addElement("Standard");
    return new ExpendableTypeDef("Plasma-D", " ", packages);
  }

  /**
   * The SSD tables and the impulse segment lists of the plug-in's directory; read once per JVM,
   * failures are printed.
   */
  private static synchronized void load(String baseDir)
  {
    // A null directory returns without setting loaded, so a later instance that has a directory
    // still loads.
    if (loaded || baseDir == null) return;
    loaded = true;
    // Decided once here and passed to every getFullPath call below.
    boolean res = GUB.loadFilesAsResource();
    try {
      SSD.loadKindNames(Util.getFullPath(baseDir, "boxtypes.names", res));
      SSD.loadBoxDefinitions(Util.getFullPath(baseDir, "boxtype.defs", res));
      SSD.loadHitTypeNames(Util.getFullPath(baseDir, "hittypes.names", res));
      SSD.loadDefaultHitTypes(Util.getFullPath(baseDir, "default.hittypes", res));
      AbbrevSSD.loadAbbrevKindNames(Util.getFullPath(baseDir, "abbrev_boxtypes.names", res));
      // The same segment reader fills two named lists, the impulse activity list and the activity
      // decision list, which the decision dialogs look up by these names.
      ImpulseSegment.loadImpulseSegments(IMP_ACT_LIST, Util.getFullPath(baseDir, "tourn_imp.act", res));
      ImpulseSegment.loadImpulseSegments(ACT_DECISION_LIST, Util.getFullPath(baseDir, "tourn_decision.act", res));
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Each link joins a tractoring ship to the piece it holds; the list changes only in pluginEvent.
   */
  protected List<GamePieceLink> tractors = new ArrayList<GamePieceLink>();

  public SFBPlugin()
  {
    GameDefinition def = new GameDefinition();
    def.setFixedMap(true);
    def.setMap(new HexMap(20));
    def.setBoardSize(new BoardLocation(42, 30));
    setGameDefinition(def);
    load(getPluginDir());
  }

  public String getVersion()
  {
    return "4.1.1";
  }

  public void plugin()
  {
  }

  public String getShownEventKey()
  {
    return getShownEventKey(getCurrentSegment());
  }

  /**
   * Events are shown by turn, impulse and segment, e.g. "2.5:4A".
   */
  public String getShownEventKey(String segment)
  {
    // A null segment leaves the key ending in ':', e.g. "2.5:".
    return getCurrentTurnImpulse() + ":" + (segment == null ? "" : segment);
  }

  public String getLockEventKey()
  {
    // Unlike the shown key, this one has no segment part: "2.5".
    return getCurrentTurnImpulse().toString();
  }

  protected String getPiecesFilename()
  {
    if (getPluginDir() == null) return null;
    return getPluginDir() + "/sfb.pieces";
  }

  public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf)
  {
    return new SFBGamePanel(container, conf);
  }

  public GameControlPanel createGameControlPanel(ChatFrame container)
  {
    return new SFBGameControlPanel(getGameController(), container);
  }

  public void selectPiece(Frame parent)
  {
    GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
    // The selector dialog is reused: a later call only shows it again and moves it to the board's
    // add location when one is set.
    if (selectorDlg != null) {
      selectorDlg.setVisible(true);
      if (getGameBoard().getAddPieceLocation() != null)
        selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
      return;
    }
    if (gf == null) return;
    GameController gc = gf.getGamePanel().getGameController();
    // The board property SFB:filterPieceList is passed as the filter text, and getShipClassName
    // lets subclasses list their own ship class.
    selectorDlg = new SFBGamePieceSelectorDlg(parent, gc, (String)getGameBoard().getProperty("SFB:filterPieceList"), true, getShipClassName(), false);
  }

  /**
   * The class of the ships the add-piece dialog lists in its Tournament tab.
   */
  protected String getShipClassName()
  {
    return "gub.plugins.game.sfb.gp.SFBShipGamePiece";
  }

  public Vector getTextStyles()
  {
    Vector vec = super.getTextStyles();
    vec.addElement(ACTIVITY_STYLE);
    vec.addElement(IMP_ANNOUNCE_STYLE);
    vec.addElement(EAF_ANNOUNCE_STYLE);
    vec.addElement(TRACTOR_ANNOUNCE_STYLE);
    return vec;
  }

  // ---------- turn and impulse

  public int getNumberOfImpulses()
  {
    // Fixed at 32; the impulse panel, next/previous stepping and the movement helpers take this as
    // numOfImpulses.
    return 32;
  }

  public SFBGameBoardAttributes.TurnImpulse getCurrentTurnImpulse()
  {
    // Without a board, the start of the game (1.1) is returned.
    if (getGameBoard() == null) return new SFBGameBoardAttributes.TurnImpulse(0, 0);
    return ((SFBGameBoardAttributes)getGameBoard().getBoardAttributeObject()).getCurrentTurnImpulse();
  }

  public String getCurrentSegment()
  {
    if (getGameBoard() == null) return null;
    return ((SFBGameBoard)getGameBoard()).getLastSegment();
  }

  public void nextImpulse()
  {
    // Steps from the stored value and sends it; nothing changes locally until the SET_IMPULSE
    // event comes back.
    setTurnImpulse(getCurrentTurnImpulse().next(getNumberOfImpulses()), true);
  }

  public void previousImpulse()
  {
    setTurnImpulse(getCurrentTurnImpulse().previous(getNumberOfImpulses()), true);
  }

  /**
   * With send the new turn/impulse goes to every player, this one included; otherwise it is
   * only stored and shown.
   */
  public void setTurnImpulse(SFBGameBoardAttributes.TurnImpulse ti, boolean send)
  {
    if (send) {
      // The event comes back to pluginEvent, which calls this method with send false, so the value
      // is stored in that path only.
      loopbackGamePluginEvent(SET_IMPULSE, ti, true);
      return;
    }
    SFBGameBoard board = (SFBGameBoard)getGameBoard();
    board.getSFBGameAttributes().setCurrentTurnImpulse(ti);
    // not sent to the others; the game is saved with the new impulse
    getGameController().fireBoardEvent(new BoardEvent(board, "MsgBoardTurnImpulse", null, ti));
    board.updateTurnImpulse();
    echoMessage("Turn.Imp : " + ti, IMP_ANNOUNCE_STYLE);
  }

  /**
   * A new impulse starts with no segment and no impulse action given.
   */
  public void clearImpulseStatus()
  {
    SFBGameBoard board = (SFBGameBoard)getGameBoard();
    board.getSFBGameAttributes().setLastSegment(null);
    // Only this player's impulse action is cleared, as its key uses the local user name.
    board.setMyImpulseAction(null);
  }

  public void pluginEvent(GamePluginEvent evt)
  {
    if (SET_IMPULSE.equals(evt.getType())) {
      setTurnImpulse((SFBGameBoardAttributes.TurnImpulse)evt.getObject(), false);
      // Cleared after the new impulse is stored, so the decision dialogs of the new impulse start
      // with no last segment and no action.
      clearImpulseStatus();
    }
    else if (TRACTOR_LINK.equals(evt.getType())) {
      // The ids come from tractor, holder first and held piece second; an id may resolve to a null
      // end, which the release loop allows for.
      String[] ids = (String[])evt.getObject();
      tractors.add(new GamePieceLink(getGameController().getGamePiece(ids[0]), getGameController().getGamePiece(ids[1])));
    }
    else if (RELEASE_TRACTOR.equals(evt.getType())) {
      String id = (String)evt.getObject();
      // Walking backwards lets remove(i) drop several links, holding or held, without skipping the
      // next one.
      for (int i = tractors.size() - 1; i >= 0; i--) {
        GamePieceLink link = tractors.get(i);
        if ((link.getFrom() != null && id.equals(link.getFrom().getID())) || (link.getTo() != null && id.equals(link.getTo().getID())))
          tractors.remove(i);
      }
    }
    else {
      super.pluginEvent(evt);
    }
  }

  /**
   * Messages of other types than the board's events; the base plug-in handles none.
   */
  public boolean processMessage(GUBNetMessage msg)
  {
    // Subclasses return true for messages they handle, which stops SFBGamePanel from passing those
    // messages to the base.
    return false;
  }

  public void sendMessageObject(String type, String msg)
  {
    Room room = getRoom();
    // Without a room, nothing is sent.
    if (room != null)
      room.sendObjectMessage(new GUBNetMessage(GUB.getGUB().getUserName(), type, msg));
  }

  // ---------- tractors and seeking weapons

  /**
   * Asks which piece the ship's tractor holds and links the two for every player.
   */
  public void tractor(Frame frame, SFBShipGamePiece ship)
  {
    // Every piece except the ship itself is offered; when none is left, the dialog is not shown.
    Vector pieces = getGameController().getGamePieces(true);
    Vector others = new Vector();
    for (int i = 0; i < pieces.size(); i++) {
      if (pieces.elementAt(i) != ship) others.addElement(pieces.elementAt(i));
    }
    if (others.size() == 0) return;
    // The first other piece is preselected; cancelling returns null, and nothing is linked.
    Object target = JOptionPane.showInputDialog(frame, "Tractor which unit?", "Tractor",
                                                JOptionPane.QUESTION_MESSAGE, null, others.toArray(), others.elementAt(0));
    if (target == null) return;
    GamePiece to = (GamePiece)target;
    // Ids are sent rather than pieces, so each player resolves them against their own controller
    // in pluginEvent.
    loopbackGamePluginEvent(TRACTOR_LINK, new String[] {ship.getID(), to.getID()}, true);
    sendMessage(ship.getLabel() + " has a tractor on " + to.getLabel(), TRACTOR_ANNOUNCE_STYLE);
  }

  public void releaseTractor(Frame frame, GamePiece from)
  {
    // Every link in which the piece is either end is dropped when the RELEASE_TRACTOR event
    // arrives.
    loopbackGamePluginEvent(RELEASE_TRACTOR, from.getID(), true);
    sendMessage(from.getLabel() + " has released its tractors", TRACTOR_ANNOUNCE_STYLE);
  }

  public List<GamePieceLink> getTractorList()
  {
    // The list itself is returned, so changes made by callers change the tractors kept here.
    return tractors;
  }

  /**
   * Each seeking weapon on the board with the unit it seeks; the target is null when no unit
   * has that label.
   */
  public List<GamePieceLink> getSeekingWeaponList()
  {
    List<GamePieceLink> list = new ArrayList<GamePieceLink>();
    if (getGameController() == null) return list;
    Vector pieces = getGameController().getGamePieces(false);
    for (int i = 0; i < pieces.size(); i++) {
      if (pieces.elementAt(i) instanceof SFBSeekingWeaponGamePiece) {
        SFBSeekingWeaponGamePiece sw = (SFBSeekingWeaponGamePiece)pieces.elementAt(i);
        // The target is matched by label; the first piece with that label wins.
        list.add(new GamePieceLink(sw, findPieceByLabel(pieces, sw.getTarget())));
      }
    }
    return list;
  }

  static GamePiece findPieceByLabel(Vector pieces, String label)
  {
    // A null label ends the loop at once and gives null.
    for (int i = 0; label != null && i < pieces.size(); i++) {
      if (label.equals(((GamePiece)pieces.elementAt(i)).getLabel()))
        return (GamePiece)pieces.elementAt(i);
    }
    return null;
  }

  FleetInfoDlg fleetInfo;

  public void showFleetInfo()
  {
    if (fleetInfo == null) {
      fleetInfo = new FleetInfoDlg(getGameFrame(), "Fleet Info", getGameController());
      return;
    }
    fleetInfo.updateInfo(getGameController());
    fleetInfo.setVisible(true);
  }

  // ---------- activity and fire decisions

  public void activityDecision()
  {
    // Returns at once when the player declines to go on with EAFs unsubmitted.
    if (!checkForUnSubmittedEas("Activity Decision")) return;
    createActivityDlg(getActivityDecisionList(), getCurrentSegment()).show();
  }

  /**
   * The fire decision is taken at the fire segment of the impulse activity list.
   */
  public void fireDecision()
  {
    if (!checkForUnSubmittedEas("Fire Decision")) return;
    ActivityDecisionDlg dlg = createActivityDlg(getSelectImpSegmentList(), getCurrentSegment());
    // Uses the same dialog as the activity decision, but over the impulse activity list, starting
    // with a fire-weapons action.
    dlg.initialAction = new FireWeaponsAction();
    dlg.setCurrentAction(dlg.initialAction);
    dlg.show();
  }

  public ActivityDecisionDlg createActivityDlg(String listName, String segment)
  {
    SFBGameBoard board = (SFBGameBoard)getGameBoard();
    // The dialog gets the board's stored last segment, this player's impulse action and the
    // segment to open at; both decisions pass getCurrentSegment for the last one.
    return new ActivityDecisionDlg(this, listName, board.getLastSegment(), board.getMyImpulseAction(), segment);
  }

  /**
   * Whether the decision may go on: a player whose ships' EAFs are not all submitted is asked
   * first.
   */
  protected boolean checkForUnSubmittedEas(String title)
  {
    Vector mine = getGameController().getMyGamePieces(false);
    StringBuffer names = new StringBuffer();
    for (int i = 0; i < mine.size(); i++) {
      if (!(mine.elementAt(i) instanceof SFBShipGamePiece)) continue;
      SFBShipGamePiece ship = (SFBShipGamePiece)mine.elementAt(i);
      // Ships without an EAF are not counted; the labels of the unsubmitted ones are joined as "A,
      // B".
      if (ship.getEaf() != null && !ship.getEaf().getDuringTurn())
        names.append(names.length() == 0 ? "" : ", ").append(ship.getLabel());
    }
    // With no unsubmitted EAFs the decision goes on without asking; otherwise only Yes lets it go
    // on.
    if (names.length() == 0) return true;
    return JOptionPane.showConfirmDialog(getGameFrame(), "The EAFs of " + names + " are not submitted. Go on anyway?",
                                         title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
  }

  public String getActivityDecisionList()
  {
    return ACT_DECISION_LIST;
  }

  public String getSelectImpSegmentList()
  {
    return IMP_ACT_LIST;
  }

  // ---------- library pieces

  LibraryGamePiece libraryPieces[];
  /**
   * Holds the library's update stamp from the last time libraryPieces was built; a different stamp
   * triggers a rebuild.
   */
  long lastLibraryUpdate;

  /**
   * Maps a library kind to the plugin's piece-type name; a kind missing here is not a user-defined
   * piece, and Drone and Plasma share one type.
   */
  final static HashMap userDefinedType = new HashMap();

  static
  {
    userDefinedType.put("Ship", "User-Defined Ship");
    userDefinedType.put("Shuttle", "User-Defined Shuttle");
    userDefinedType.put("Drone", "User-Defined Seeking Weapon");
    userDefinedType.put("Plasma", "User-Defined Seeking Weapon");
  }

  public LibraryGamePiece findLibraryGamePiece(String race, String type)
  {
    createLibraryPiecesList();
    if (libraryPieces == null) return null;
    // The type is trimmed and matched with case; the race is matched without case.
    type = type.trim();
    for (int i = 0; i < libraryPieces.length; i++) {
      if (libraryPieces[i].getRace().equalsIgnoreCase(race) && libraryPieces[i].getType().equals(type))
        return libraryPieces[i];
    }
    return null;
  }

  public LibraryGamePiece findKindOfLibraryGamePieceByName(String name)
  {
    createLibraryPiecesList();
    if (libraryPieces == null) return null;
    for (int i = 0; i < libraryPieces.length; i++) {
      if (libraryPieces[i].getPieceName().equalsIgnoreCase(name))
        return libraryPieces[i];
    }
    return null;
  }

  public LibraryGamePiece[] getLibraryGamePieces()
  {
    createLibraryPiecesList();
    return libraryPieces;
  }

  /**
   * Ship definitions ("SSD" kinds) of the plug-in's library and the counters of known kinds.
   * Rebuilt when the library changes.
   */
  public void createLibraryPiecesList()
  {
    // Without a plugin definition or library, nothing is built, and any earlier array stays.
    if (GUB.getGamePluginDefUsingId(getPluginId()) == null) return;
    GamePluginLibrary lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
    if (lib == null) return;
    // The list is rebuilt only when none exists or the library's last update differs, so repeated
    // lookups reuse the array.
    if (libraryPieces != null && lastLibraryUpdate == lib.getLastUpdate()) return;

    GamePluginLibrary.LibraryEntry entries[] = lib.getLibraryEntries();
    if (entries == null) return;
    Vector all = new Vector();
    for (int i = 0; i < entries.length; i++) {
      String kind = entries[i].getValue("Kind Of File");
      // Entries without a kind are skipped; SSD kinds become ships with a definition file,
      // user-defined kinds become pieces with a counter image, and all other kinds are dropped.
      if (kind == null) continue;
      String race = entries[i].getValue("Race");
      String type = entries[i].getValue("Ship Type");
      // The name joins race, a space, type, " - " and the description.
      String name = race + " " + type + " - " + entries[i].getValue("Description");
      String file = entries[i].getValue("path");
      if (kind.indexOf("SSD") >= 0) {
        // An SSD entry's path is its ship definition file and it has no counter; its kind is
        // stored as "Ship", so createGamePiece maps it to the user-defined ship type.
        all.addElement(new LibraryGamePiece(name, type, race, file, null, "Ship"));
      }
      else if (userDefinedType.get(kind) != null) {
        // A user-defined entry's path is its counter image, with no ship definition.
        all.addElement(new LibraryGamePiece(name, type, race, null, file, kind));
      }
    }
    libraryPieces = new LibraryGamePiece[all.size()];
    all.copyInto(libraryPieces);
    lastLibraryUpdate = lib.getLastUpdate();
  }

  public class LibraryGamePiece implements GamePieceInfo
  {
    String race, name, type, counterFile, shipDefFile, kindOfPiece;
    ImageIcon image;

    public LibraryGamePiece(String name, String type, String race, String shipDefFile, String counterFile, String kind)
    {
      this.name = name;
      this.type = type;
      this.race = race;
      this.shipDefFile = shipDefFile;
      this.counterFile = counterFile;
      kindOfPiece = kind;
    }

    public boolean isLibraryPiece()
    {
      return true;
    }

    public String getPieceName()
    {
      return name;
    }

    public ImageIcon getImageIcon()
    {
      // Loaded on first request and cached; a failed load is printed, returns null and is tried
      // again on the next call.
      if (image == null && counterFile != null) {
        try {
          image = Util.loadLibraryImage(getPluginId(), counterFile);
        }
        catch (IOException t) {
          t.printStackTrace();
        }
      }
      return image;
    }

    public String getRace()
    {
      return race;
    }

    public String getType()
    {
      return type;
    }

    public String getShipDefFile()
    {
      return shipDefFile;
    }

    public String getCounterFile()
    {
      return counterFile;
    }

    public String getKindOfPiece()
    {
      return kindOfPiece;
    }

    /**
     * A piece of the plug-in's user-defined kind, given the library's ship definition; null when
     * the plug-in has no such kind or the library lost the file.
     */
    public GamePiece createGamePiece()
    {
      // kindOfPiece maps to the plugin's piece type, and getGamePieceDef then decides whether this
      // plugin has that type.
      String pieceType = (String)userDefinedType.get(kindOfPiece);
      GamePlugin.GamePieceDefinition def = getGamePieceDef(pieceType);
      if (def == null) return null;
      GamePiece gp = def.createGamePiece();
      GamePluginLibrary lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
      // Counter-only pieces have no definition file and skip this check.
      if (getShipDefFile() != null && !lib.fileExist(getShipDefFile())) return null;
      // Only ships take the definition file name; other pieces are returned without it.
      if (getShipDefFile() != null && gp instanceof SFBShipGamePiece)
        ((SFBShipGamePiece)gp).setShipDefFilename(getShipDefFile());
      return gp;
    }
  }
}
