/*
 * Implements the FC game plugin. It loads the rule data files once per JVM and supplies board
 * columns, text styles, panels and library pieces. It also runs impulse stepping, tractor beams,
 * internal damage allocation, hit-and-run raids and simultaneous orders. Actions that touch
 * another player's pieces travel as plugin events with request and response type strings;
 * pluginEvent handles them and hands most of the work to the Swing event thread through small
 * Runnable inner classes. Tractor links are stored as groups named TRACTOR_LINK + tractoring id +
 * "&" + target id. Simultaneous rounds share the kindOfOrders, owners and orders state: a round
 * opens when kindOfOrders is set, fills orders by player name, and closes once every owner has an
 * entry.
 */
package gub.plugins.game.fc;

import gub.ChatFrame;
import gub.GUB;
import gub.GUBUI;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameControlPanel;
import gub.board.alarm.AlarmDefinition;
import gub.board.eventlog.EventLog;
import gub.charts.Charts;
import gub.event.GamePluginEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.SelectPieceDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.fc.event.DamageEvent;
import gub.plugins.game.fc.event.DamageListener;
import gub.plugins.game.fc.expendable.Drone;
import gub.plugins.game.fc.expendable.ExpendableBoxDef;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.Plasma;
import gub.plugins.game.fc.gp.FCGenericUnit;
import gub.plugins.game.fc.gp.FCMiscGamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;
import gub.plugins.game.fc.ui.MultiTargetSelection;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.ModelessConfirmDialog;
import pd.pfranz.util.HexMapUtil;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.OrderedHash;

/**
 * The plugin is its own ActionListener so the next and previous impulse hotkeys registered in
 * assignHotKeys arrive at actionPerformed.
 */
public class FCPlugin extends GamePlugin implements ActionListener
{
	public static final String PLUGIN_ID = "FC";
  /**
   * Prefix of the group name that links a tractoring piece to its target. The full name is this
   * prefix, the tractoring piece id, "&", then the target id; releaseTractor recovers the target
   * id from the text after the prefix and the "&".
   */
  public static final String TRACTOR_LINK = "TractorLink_";

  /** 
   * Style for damage allocation.
   */
  public static final String DMG_ALLOC_STYLE = "Damage Allocation";
  /** 
   * Style for EAF announcements.
   */
  public static final String EAF_ANNOUNCE_STYLE = "EAF Announcements";
  /** 
   * Style for Impulses announcements.
   */
  public static final String IMP_ANNOUNCE_STYLE = "Impulse Announcements";
  /** 
   * Style for Tractor announcements.
   */
  public static final String TRACTOR_ANNOUNCE_STYLE = "Tractor Announcements";

  /** 
   * Style for Movement announcements.
   */
  public static final String MOVEMENT_STYLE = "Movement Announcements";

  /** 
   * Style for Movement Count announcements.
   */
  public static final String MOVEMENT_COUNT_STYLE = "Movement Count Announcements";

  /** 
   * Style for Speed announcements.
   */
  public static final String SPEED_STYLE = "Speed Announcements";

  /** 
   * Style for General Game Piece announcements.
   */
  public static final String GAME_PIECE_STYLE = "Game Piece Announcements";

  /** 
   * Style for Hit and Run Raid announcements
   */
  public static final String HR_RAID_STYLE = "Hit and Run Raid Announcements";

  /**
   * Style for Drone Reloading.
   */
  public static final String RELOAD_STYLE = "Drone Reload Announcements";

  /** 
   * Style for Cloak announcements
   */
  public static final String CLOAK_STYLE = "Cloak Announcements";

  /**
   * The string is the style name itself, registered in getTextStyles and used for the listing
   * printed by DisplaySimultaneousOrders, so changing it renames the style.
   */
  public static final String SIMUL_ACT_STYLE = "Simulatenous Announcements";

  /**
   * Registered in getTextStyles along with the other FC styles.
   */
  public static final String FIRE_STYLE = "Fire Announcements";

  public static final String PSEUDO_TORP = "Pseudo";
  public static final String STANDARD_TORP = "Standard";

  /**
   * The number of Impulses in a turn.
   */

  public static final int NUM_OF_IMPULSES = 32;
  /**
   * Event types for the tractor handshake. The request is answered by the target's owner in
   * TractorUnitExec, and the requester applies the response in TractorUnitResponse. The UNTRACTOR
   * pair is handled by ReleaseTractorUnit and ReleaseTractorUnitResponse.
   */
  private static final String TRACTOR_UNIT_REQUEST = "TRACTOR_UNIT_REQUEST";
  private static final String TRACTOR_UNIT_RESPONSE = "TRACTOR_UNIT_RESPONSE";
  private static final String UNTRACTOR_UNIT_REQUEST = "UNTRACTOR_UNIT_REQUEST";
  private static final String UNTRACTOR_UNIT_RESPONSE = "UNTRACTOR_UNIT_RESPONSE";

  /**
   * The request carries a HitRunRequest to the defending players. The response carries a
   * HitRunResponse, and only the player named in its from field acts on it.
   */
  private static final String HR_RAID_REQUEST = "HR_RAID_REQUEST";
  private static final String HR_RAID_RESPONSE = "HR_RAID_RESPONSE";

  private static final String SET_IMPULSE = "SET_IMPULSE";

  /**
   * Sent through loopbackGamePluginEvent when a player starts or finishes energy allocation. On
   * receipt, END_EA also runs checkForCompletedEas.
   */
  private static final String START_EA = "START_EA";
  private static final String END_EA = "END_EA";

  /**
   * SIMUL_DECISION opens a simultaneous round on each receiver, SET_SIMUL_DECISION carries one
   * player's Order, and CANCEL_SIMUL_DECISION closes the round and its dialogs.
   */
  public static final String SIMUL_DECISION = "SIMUL_DECISION";
  public static final String SET_SIMUL_DECISION = "SET_SIMUL_DECISION";
  private static final String CANCEL_SIMUL_DECISION = "CANCEL_SIMUL_DECISION";

  /**
   * Carries the complete orders map once every owner has submitted; DisplaySimultaneousOrders
   * prints it.
   */
  private static final String DISPLAY_SIMUL_ORDERS = "DISPLAY_SIMUL_ORDERS";

  /**
   * Value held in kindOfOrders while a simultaneous round is open.
   */
  public static final String SIMUL_ORDERS = "Simultaneous";

  /**
   * Action commands bound to the next and previous impulse hotkeys in assignHotKeys and dispatched
   * in actionPerformed.
   */
  private static final String ACTION_NEXT_IMPULSE = "ACTION_NEXT_IMPULSE";
  private static final String ACTION_PREV_IMPULSE = "ACTION_PREV_IMPULSE";

  /**
   * Chart ids under which load registers the weapons and misc charts with Charts.
   */
  public static final String WEAPONS_CHART = "FC:weapons";
  public static final String MISC_CHART = "FC:misc";

  /**
   * Extra alarm type that getAlarmDefinitionList appends to the base plugin's list.
   */
  static final AlarmDefinition impAlarm = new AlarmDefinition((short) 2,
      "Impulse", "Impulse Alarm", "gub.plugins.game.fc.alarm.ImpulseAlarm");

  /**
   * Open simultaneous-decision dialog, or null. endFireDlg reads its action code and then clears
   * it; CancelFire cancels it if one is open.
   */
  protected DecisionDlg dlg;
  /**
   * Created on first use by showWaitingDlg and reused for later rounds.
   */
  protected WaitingDlg waitDlg;
  /**
   * Players expected to submit orders in the current round. resetOwners replaces it with the
   * controller's list of piece owners.
   */
  protected Vector owners = new Vector();
  /**
   * Submitted orders keyed by player name. A second order from the same player replaces the first,
   * so each player counts once.
   */
  protected OrderedHash orders = new OrderedHash();
  /**
   * Non-null while a round is open. Incoming SET_SIMUL_DECISION events are ignored while it is
   * null.
   */
  protected String kindOfOrders;
  /**
   * Honoured only when the game panel and the board share a frame; see isAutoFocusCommandLine.
   */
  protected boolean autoFocusCmdLine;
  /**
   * Cached copy of the FC.autoHullSelection user property, which defaults to true.
   */
  static boolean autoHullSelection;
  /**
   * Set by load after the data files are read, so later plugin instances skip the file reading.
   */
  static boolean loaded;

  /**
   * Machine readable (for algorithimic purposes) Description of Movement in 
   * an Impulse.  This determines if a unit (ship/shuttle) moves in a subpulse.
   */
  static final SubPulseMoves pulseMoves[] =
  {
    new SubPulseMoves( 0, new int[] { 0, 0, 0, 0} ),
    new SubPulseMoves( 8, new int[] { 0, 0, 0, 1} ),
    new SubPulseMoves(16, new int[] { 0, 1, 0, 1} ),
    new SubPulseMoves(24, new int[] { 0, 1, 1, 1} ),
    new SubPulseMoves(32, new int[] { 1, 1, 1, 1} ),
  };

  /**
   * Maps a piece's current speed to its speed under tractor, matched on the first value by
   * getTractorSpeed. The sign is kept: 24 becomes 16 and -24 becomes -16, 16 becomes 8, both 8 and
   * -8 drop to 0, 0 stays 0 and -1 stays -1.
   */
  static final TractorSpeed[] tractorSpeeds =
  {
    new TractorSpeed(-24, -16),
    new TractorSpeed(24, 16),
    new TractorSpeed(-16, -8),
    new TractorSpeed(16, 8),
    new TractorSpeed(-8, 0),
    new TractorSpeed(8, 0),
    new TractorSpeed(0, 0),
    new TractorSpeed(-1, -1)
  };

  /**
   * Finds the pulseMoves row for a base speed, ignoring the sign: 24 and -24 both return the row
   * whose moves are {0,1,1,1}. Speeds not in the table, such as 20, return null, so callers must
   * handle null.
   */
  public static SubPulseMoves getPulseMoves(int baseSpeed)
  {
    int speed = Math.abs(baseSpeed);
    for (int i = 0; i < pulseMoves.length; i++)
    { // can't assume array has the same size as number of speeds
      if (pulseMoves[i].getBaseSpeed() == speed)
        return pulseMoves[i];
    }
    return null;
  }

  

  /**
   * Same lookup keyed on the per-impulse speed, which SubPulseMoves computes as base speed / 8.
   * For example, 3 or -3 returns the row for 24, and any value outside 0..4 returns null.
   */
  public static SubPulseMoves getMoves(int pulseSpeed)
  {
    int speed = Math.abs(pulseSpeed);
    for (int i = 0; i < pulseMoves.length; i++)
    { // can't assume array has the same size as number of speeds
      if (pulseMoves[i].getPulseSpeed() == speed)
        return pulseMoves[i];
    }
    return null;
  }



  /**
   * Counter images shared by all instances and loaded lazily. Each stays null until its getter
   * loads it successfully.
   */
  protected static Image defaultShipImage;
  protected static Image defaultDroneImage;
  protected static Image defaultPlasmaImage;
  protected static Image defaultShuttleImage;
  protected static Image defaultMineImage;


  /**
   * Returns a new format with at least two integer digits, so 8 prints as "08" and 24 as "24".
   * Each call builds a fresh instance, so a caller may change it without affecting others.
   */
  public static NumberFormat getSpeedFormat()
  {
    NumberFormat format = NumberFormat.getIntegerInstance();
    format.setMinimumIntegerDigits(2);
    return format;
  }



  /**
   * Synchronized on the class, like load, so the flag is read under the same lock that sets it.
   */
  private synchronized static boolean isLoaded()
  {
    return loaded;
  }



  /**
   * Reads the FC rule data from baseDir in a fixed sequence: hit types, kind and hit-type names,
   * power box types, box definitions, expendables and the two charts, then options, option letters
   * and weapon state diagrams. Being synchronized and checking isLoaded first, it does the reading
   * only once even if several plugins are constructed at the same time. A FileNotFoundException
   * from the last three files is printed and loading still finishes.
   */
  private synchronized static void load (String baseDir)
  {
    if (isLoaded ()) return;
    long start = System.currentTimeMillis();
    SSD.loadDefaultHitTypes(Util.getFullPath (baseDir, "default.hittypes", GUB.loadFilesAsResource()));
    SSD.loadKindNames(Util.getFullPath (baseDir, "boxtypes.names", GUB.loadFilesAsResource()));
    SSD.loadHitTypeNames(Util.getFullPath (baseDir, "hittypes.names", GUB.loadFilesAsResource()));
    SSD.loadPowerBoxTypes(Util.getFullPath (baseDir, "powertype.boxes", GUB.loadFilesAsResource()));
    SSD.loadBoxDefinitions(Util.getFullPath (baseDir, "boxtype.defs", GUB.loadFilesAsResource()));
    ExpendableBoxDef.loadExpendable(Util.getFullPath (baseDir, "expendable.box_def", GUB.loadFilesAsResource()));
    Charts.loadCharts(WEAPONS_CHART, Util.getFullPath (baseDir, "weapons.chart", GUB.loadFilesAsResource()));
    Charts.loadCharts(MISC_CHART, Util.getFullPath (baseDir, "misc.chart", GUB.loadFilesAsResource()));

    try
    {
      // The options files are always resolved with the resource flag set to true, while the other
      // files follow GUB.loadFilesAsResource().
      OptionSelection.loadOptions(Util.getFullPath (baseDir, "options.list", true), baseDir);
      OptionSelection.loadOptionAbbreviations(Util.getFullPath (baseDir, "option.letters", true));
      WeaponStateDiagram.loadDiagrams(Util.getFullPath (baseDir, "weapons.state", GUB.loadFilesAsResource()),GUB.loadFilesAsResource());
    }
    catch (FileNotFoundException fnf) { fnf.printStackTrace(); }

    // Caches the hull-selection preference so that isAutoHullSelection no longer reads the
    // property once loading is done.
    autoHullSelection = GUB.getUserInfoPropBoolean("FC.autoHullSelection", true);
    System.out.println("Chart Load time = " + (System.currentTimeMillis() - start));
    loaded = true;
  }



  /**
   * Returns true when to is within one hex of from but is neither the hex straight ahead nor the
   * hex straight behind for the facing. Facings run 0..5, and (facing+3)%6 is the opposite one:
   * facing 1 puts the hex behind in direction 4. A destination two or more hexes away returns
   * false.
   */
  public static boolean isSideSlip(BoardLocation from,BoardLocation to,int facing)
  {
    BoardLocation front = HexMapUtil.moveOne(from,facing);
    BoardLocation back = HexMapUtil.moveOne(from,(facing+3)%6);
    int dist = HexMapUtil.range(from,to);
    if (dist > 1)
      return false;
    if (front.x == to.x && front.y == to.y)
      return false;
    if (back.x == to.x && back.y == to.y)
      return false;
    return true;
  }



  /**
   * Before load has run, the property is read again on every call; after that, the value cached by
   * load is returned.
   */
  public static boolean isAutoHullSelection()
  {
    if (!loaded)
      autoHullSelection = GUB.getUserInfoPropBoolean("FC.autoHullSelection", true);
    return autoHullSelection;
  }



  /**
   * Returns the static Drone.antiDrone definition, so every caller receives the same object.
   */
  public static ExpendableTypeDef createDefaultAntiDrone()
  {
    return Drone.antiDrone;
  }



  /**
   * Returns the static Plasma.dTorp definition, the same object on every call.
   */
  public static ExpendableTypeDef createDefaultPlasmaRackAmmo()
  {
    return Plasma.dTorp;
  }



  /**
   * Loads the generic ship counter on the first call and caches it. A failed load is printed and
   * null is returned, and because the field stays null the next call tries again.
   */
  public static Image getDefaultShipCounterImage()
  {
    if (defaultShipImage == null)
    {
      try
      {
        defaultShipImage = Util.loadImage("data/fc/images/genshpa.gif", true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultShipImage;
  }



  /**
   * Same lazy load-and-cache pattern as the ship counter, for the generic drone image.
   */
  public static Image getDefaultDroneCounterImage()
  {
    if (defaultDroneImage == null)
    {
      try
      {
        defaultDroneImage = Util.loadImage("data/fc/images/gendrna.gif", true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultDroneImage;
  }



  /**
   * Same lazy pattern for the plasma counter, which is loaded from the sfbol image directory
   * rather than the fc one.
   */
  public static Image getDefaultPlasmaCounterImage()
  {
    if (defaultPlasmaImage == null)
    {
      try
      {
        defaultPlasmaImage = Util.loadImage("data/sfbol/images/genplsa.gif", true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultPlasmaImage;
  }



  /**
   * Same lazy pattern for the generic shuttle counter.
   */
  public static Image getDefaultShuttleCounterImage()
  {
    if (defaultShuttleImage == null)
    {
      try
      {
        defaultShuttleImage = Util.loadImage("data/fc/images/genshta.gif", true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultShuttleImage;
  }



  /**
   * Same lazy pattern for the mine counter, also taken from the sfbol image directory.
   */
  public static Image getDefaultMineCounterImage()
  {
    if (defaultMineImage == null)
    {
      try
      {
        defaultMineImage = Util.loadImage("data/sfbol/images/gentbm.gif",true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultMineImage;
  }



  /**
   * Installs the FC game definition, then loads the shared data from the plugin directory; only
   * the first instance in the JVM actually reads the files.
   */
  public FCPlugin()
  {
    setGameDefinition (new FCGameDefinition());
    load (getPluginDir());
  }



  /**
   * Key built from the board's current turn and impulse including the phase, taken from the
   * FCGameBoard's TurnImpulse.
   */
  public String getShownEventKey()
  {
    return getCurrentTurnImpulse().toEventPhaseKey();
  }



  /**
   * Key built from the current turn and impulse without the phase part; getShownEventKey(String)
   * builds on it.
   */
  public String getLockEventKey()
  {
    return getCurrentTurnImpulse().toEventKey();
  }



  public String getVersion()
  {
    return "1.0.75";
  }



  public void plugin()
  {
  }



  /**
   * Appends the impulse alarm to the list returned by the base class, so that list must allow add.
   */
  public List getAlarmDefinitionList()
  {
    List defs = super.getAlarmDefinitionList();
    defs.add(impAlarm);
    return defs;
  }



  /**
   * Nests str under the lock key: a lock key K and str "x" give "K.x".
   */
  public String getShownEventKey(String str)
  {
    return getLockEventKey() + "." + str;
  }



  /**
   * Adds the FC attribute columns after the base ones, in display order. Each entry gives the
   * attribute key, the header text and the value class.
   */
  protected void getInternalColumns(ColumnDescriptionList list)
  {
    super.getInternalColumns(list);
    list.addColumn(new ColumnDescription("race","Race",String.class));
    list.addColumn(new ColumnDescription("bpv","BPV",Integer.class));
    list.addColumn(new ColumnDescription("damage_taken","Damage Taken",Integer.class, false, true));
    list.addColumn(new ColumnDescription("current_speed","Current Speed",String.class));
    list.addColumn(new ColumnDescription("speed_status","Speed",String.class));
    list.addColumn(new ColumnDescription("base_speed","Base Speed",Integer.class));
    list.addColumn(new ColumnDescription("warhead_strength","Warhead Strength",Integer.class));
    list.addColumn(new ColumnDescription("turn_mode","Turn Mode",String.class));
    list.addColumn(new ColumnDescription("displacement_hex","DisDev Target Hex",BoardLocation.class));
    list.addColumn(new ColumnDescription("impulse_activated","Impulse Activated",String.class));
    list.addColumn(new ColumnDescription("energy","Energy",Integer.class));
    list.addColumn(new ColumnDescription("radius","Radius",Integer.class));
    list.addColumn(new ColumnDescription("type","Type",String.class));
    list.addColumn(new ColumnDescription("impulse_launched","Impulse Launched",String.class));
    list.addColumn(new ColumnDescription("activation_radius","Activation Radius",Integer.class));
    list.addColumn(new ColumnDescription("pseudo","Pseudo",Boolean.class));
    list.addColumn(new ColumnDescription("seeking_type","Seeking Weapon Type",String.class));
    list.addColumn(new ColumnDescription("special_orders","Special Orders",String.class));
    list.addColumn(new ColumnDescription("target","Target",String.class));
    list.addColumn(new ColumnDescription("launch_unit_id","Launching Unit Id",String.class));
    list.addColumn(new ColumnDescription("launched_from","Launched Using",String.class));
    list.addColumn(new ColumnDescription("shuttle_type","Shuttle Type",String.class));
    list.addColumn(new ColumnDescription("mission","Mission",String.class));
    list.addColumn(new ColumnDescription("panel_level","PA Panel Level",Integer.class));
    list.addColumn(new ColumnDescription("attached_to","Attached Units",String.class));
    list.addColumn(new ColumnDescription("unit_type","Unit Type",String.class));
    list.addColumn(new ColumnDescription("strength_left","Strength Left",Integer.class, false, true));
    list.addColumn(new ColumnDescription("complete_loadout","Complete Loadout",String.class));
    list.addColumn(new ColumnDescription("drone_storage","Drone Storage",Vector.class));
    list.addColumn(new ColumnDescription("drone_racks","Drone Racks",Vector.class));
    list.addColumn(new ColumnDescription("plasma_launchers","Plasma Launchers",Vector.class));
    list.addColumn(new ColumnDescription("shuttle_assignments","Shuttle Box Assignments",Vector.class));
    list.addColumn(new ColumnDescription("boardLocation","Hex",BoardLocation.class, false, true));
    list.addColumn(new ColumnDescription("full_location","Pos.",String.class));
    list.addColumn(new ColumnDescription("num_of_moves","Moves",Integer.class));
    list.addColumn(new ColumnDescription("skip_count","Skip Count",Integer.class));
    list.addColumn(new ColumnDescription("size_classes","Size Classes",Integer.class));
    list.addColumn(new ColumnDescription("option_mounts","Option Mounts",String.class));
    list.addColumn(new ColumnDescription("ship_type","Designation",String.class));
    list.addColumn(new ColumnDescription("movement_status","Move Status",String.class));
    list.addColumn(new ColumnDescription("SSD","SSD",SSD.class));
    list.addColumn(new ColumnDescription("is_cloaked","Cloaked",Boolean.class, false, true));
  }



  /**
   * Extends the base style list with every FC announcement style, so each style constant here can
   * be chosen for messages.
   */
  public Vector getTextStyles()
  {
    Vector vec = super.getTextStyles();
    vec.addElement(DMG_ALLOC_STYLE);
    vec.addElement(EAF_ANNOUNCE_STYLE);
    vec.addElement(IMP_ANNOUNCE_STYLE);
    vec.addElement(TRACTOR_ANNOUNCE_STYLE);
    vec.addElement(MOVEMENT_STYLE);
    vec.addElement(SPEED_STYLE);
    vec.addElement(MOVEMENT_COUNT_STYLE);
    vec.addElement(GAME_PIECE_STYLE);
    vec.addElement(HR_RAID_STYLE);
    vec.addElement(RELOAD_STYLE);
    vec.addElement(CLOAK_STYLE);
    vec.addElement(FIRE_STYLE);
    vec.addElement(SIMUL_ACT_STYLE);

    return vec;
  }



  /**
   * If a selector dialog already exists, it is shown again and moved to the board's pending add
   * location when one is set. Otherwise a new FCGamePieceSelectorDlg is created for this game's
   * controller. Nothing happens when this plugin has no game frame.
   */
  public void selectPiece(Frame parent)
  {
    GamePiece piece = null;
    GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
    if (selectorDlg != null)
    {
      selectorDlg.setVisible(true);
      if (getGameBoard().getAddPieceLocation() != null)
        selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
      return;
    }
    if (gf == null) return;
    GameController gc = gf.getGamePanel().getGameController();
    selectorDlg = new FCGamePieceSelectorDlg(parent, gc, false);
  }



  public GameControlPanel createGameControlPanel(ChatFrame container)
  {
    return new FCGameControlPanel(getGameController(),container);
  }



  public GamePanel createGamePanel(ChatFrame container,GamePanel.Configuration conf)
  {
    return new FCGamePanel(container,conf);
  }



  /**
   * Linear search of tractorSpeeds by current speed. Speeds not listed, such as 12 or 32, return
   * null.
   */
  public static TractorSpeed getTractorSpeed(int current)
  {
    for (int i=0;i<tractorSpeeds.length;i++)
    {
      if (tractorSpeeds[i].getCurrentSpeed() == current)
        return tractorSpeeds[i];
    }
    return null;
  }



  /**
   * Each side's energy is its speed times its movement cost. Only when the tractored side's energy
   * is larger does its speed drop through the table, with a second step when its movement cost is
   * the lower of the two; equal or smaller energy gives 0. Example: current 24 at cost 1 against
   * tractor speed 8 at cost 2 gives 24 > 16, so the table gives 16, and because 1 < 2 a second
   * lookup gives 8.
   */
  public static int calculateTractorSpeed(int current, double movementCost, int tractorSpeed, double tractorMovementCost)
  {
    double fromWarpEnergy = tractorSpeed * tractorMovementCost;
    double toWarpEnergy = current * movementCost;
    int newSpeed = 0;

    if (toWarpEnergy > fromWarpEnergy)
    {
      // A current speed missing from the table leaves newSpeed at 0, and a missing second lookup
      // keeps the first result.
      TractorSpeed tSpeed = getTractorSpeed(current);
      if (tSpeed != null)
        newSpeed = tSpeed.getTractorSpeed();

      if (movementCost < tractorMovementCost)
      {
        tSpeed = getTractorSpeed(newSpeed);
        if (tSpeed != null)
          newSpeed = tSpeed.getTractorSpeed();
      }
    }
    else if (toWarpEnergy == fromWarpEnergy)
      newSpeed = 0;
    return newSpeed;
  }



  /**
   * Tractors each listed piece from the from piece. Pieces owned by another player (not "nobody")
   * get a TRACTOR_UNIT_REQUEST and are handled when their owner answers; local or unowned pieces
   * are linked at once. from must be an FCShipGamePiece and every listed piece an
   * FCMovingGamePiece, or the casts throw.
   */
  public void tractor(GamePiece from, List tractors)
  {
    boolean tractorShip=false;
    for (int i=0;i<tractors.size();i++)
    {
      if (((FCMovingGamePiece)tractors.get(i)).getMovementCost() > 0)
      {
        tractorShip = true;
        break;
      }
    }

    boolean tractorLocalShip = false;
    FCShipGamePiece to = null;
    // Group name shared by both ends of a link; the target id is appended per piece inside the
    // loop.
    String tractorGroup = TRACTOR_LINK + from.getID() + "&";
    FCShipGamePiece fromGp = (FCShipGamePiece)from;
    for (int i = 0; i < tractors.size(); i++)
    {
      GamePiece gp = (GamePiece) tractors.get(i);
      String link = tractorGroup + gp.getID();
      // Only another player's piece needs its owner's consent; "nobody" pieces are treated like
      // the local user's.
      if (!gp.isLocalOwner() && !"nobody".equals(gp.getOwner()))
        fireGamePluginEvent(TRACTOR_UNIT_REQUEST, new TractorRequest(from.getID(), gp.getID()));
      else
      {
        sendMessage(from.getLabel() + " tractors " + gp.getLabel(),
          TRACTOR_ANNOUNCE_STYLE);

        // Both pieces carry the same group name, which is how releaseTractor and the release
        // events find the link later.
        gp.addGroup(link, 1);
        from.addGroup(link, 1);
        if (gp instanceof FCShipGamePiece)
        {
          to = (FCShipGamePiece) gp;
          FCShipGamePiece fromShip = (FCShipGamePiece) from;
          // The target's new speed is computed against the tractoring ship, and its old base speed
          // is saved as the previous speed so that a release can restore it.
          int newSpeed = calculateTractorSpeed(to.getBaseSpeed(),
              to.getMovementCost(), fromShip.getBaseSpeed(),
              fromShip.getMovementCost());
          to.setPreviousSpeed(to.getBaseSpeed());
          to.setBaseSpeed(newSpeed);
          to.setInitialTractorSpeed(newSpeed);
          // useTractor is called once for each locally linked ship target.
          fromGp.useTractor();
          tractorLocalShip = true;
        }
      }
    }
    // The tractoring ship's own speed is then adjusted once, against the last ship linked in the
    // loop, and it pays 1 energy. A target with movement cost 0 leaves the tractoring ship's speed
    // unchanged.
    if (tractorLocalShip && to != null && to.getMovementCost() > 0)
    {
      int newSpeed = calculateTractorSpeed(fromGp.getBaseSpeed(),
          fromGp.getMovementCost(), to.getBaseSpeed(), to.getMovementCost());
      fromGp.setPreviousSpeed(fromGp.getBaseSpeed());
      fromGp.setBaseSpeed(newSpeed);
      fromGp.setInitialTractorSpeed(fromGp.getBaseSpeed());
      fromGp.useEnergy(1.0);
    }
  }



  /**
   * Lets the user pick which tractored pieces to release from the from piece, removes the links
   * and restores speeds. Targets are found by taking the ids after the link prefix in from's
   * groups; ids no longer on the board are left out of the choice.
   */
  public void releaseTractor(Frame frame,GamePiece from)
  {
    Vector vec = from.getGroups();
    Vector gps = new Vector();
    GamePiece gp;
    GamePiece[] selected;
    String tractorLink = TRACTOR_LINK + from.getID() + "&";
    for (int i=0;i<vec.size();i++)
    {
      if (((String) vec.elementAt(i)).startsWith(tractorLink))
      {
        String id = ((String) vec.elementAt(i)).substring(tractorLink.length());
        gp = getGameController().getGamePiece(id);
        if (gp != null) gps.addElement(gp);
      }
    }
    // With nothing tractored, the user is told so and no dialog or event follows.
    if (gps.size() == 0)
    {
      JOptionPane.showMessageDialog(from.notifyParentComponent(),"Sorry " + from.getLabel() + " has nothing tractored.","Nothing to Release",JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    SelectPieceDlg dlg = new SelectPieceDlg(frame,"Release Tractor from what?",gps);
    selected = dlg.getSelectedPieces();
    // A null selection means the user cancelled the dialog, so nothing changes.
    if (selected == null) return;
    String tractorGroup = TRACTOR_LINK + from.getID() + "&";

    boolean tractorShip=false;
    boolean usingImpulse = false;
    // The tractoring ship's speed is reset at the end only if at least one selected piece has a
    // movement cost.
    for (int i=0;i<selected.length;i++)
    {
      if (((FCMovingGamePiece)selected[i]).getMovementCost() > 0)
      {
        tractorShip = true;
        break;
      }
    }

    int fromNewSpeed = 0;
    FCMovingGamePiece fromGp = null;
    String str_value;
    if (tractorShip)
    {
       fromGp = (FCMovingGamePiece)from;
       // If the base speed has changed since the tractor was applied, the user enters the new
       // speed, with the speed before tractoring offered as the default. Otherwise that previous
       // speed is restored without asking.
       if (fromGp.getBaseSpeed() != fromGp.getInitialTractorSpeed())
       {
         str_value =
             (String) JOptionPane.showInputDialog(null,
             "Enter un-tractored speed for " + fromGp.getLabel() +
             " :", "Un-Tractored Speed",
             JOptionPane.WARNING_MESSAGE, null, null, "" + fromGp.getPreviousSpeed());
         if (str_value != null)
         {
           Integer i = new Integer(str_value);
           fromNewSpeed = i.intValue();
         }
       }
       else
         fromNewSpeed = fromGp.getPreviousSpeed();
    }
    for (int i = 0; i < selected.length; i++)
    {
      String link = tractorGroup + selected[i].getID();
      sendMessage(from.getLabel() + " releases a tractor on " +
                  selected[i].getLabel(), TRACTOR_ANNOUNCE_STYLE);

      // The link is removed from both pieces here, even when the target belongs to another player.
      from.removeGroup(link);
      selected[i].removeGroup(link);

      // Only the target's owner changes the target's speed. For a remote target, an
      // UNTRACTOR_UNIT_REQUEST asks that owner to do it in ReleaseTractorUnit.
      if (selected[i].isLocalOwner())
      {
        if (((FCMovingGamePiece)selected[i]).getMovementCost() > 0)
        {
          FCMovingGamePiece toGp = (FCMovingGamePiece)selected[i];
          if (toGp.getBaseSpeed() != toGp.getInitialTractorSpeed())
          {
            str_value = (String)JOptionPane.showInputDialog(null,"Enter un-tractored speed for " + toGp.getLabel() + " :","Un-Tractored Speed",JOptionPane.WARNING_MESSAGE,null,null,""+toGp.getPreviousSpeed());
            if (str_value != null)
            {
              try
              {
                // Input that is not an integer is swallowed by the catch below and the target's
                // speed stays as it was.
                Integer val = new Integer(str_value);
                toGp.setBaseSpeed(val.intValue());
                toGp.setCurrentSpeed(val.intValue());
              }
              catch (Throwable e)
              { }
            }
          }
          else
          {
            toGp.setBaseSpeed(toGp.getPreviousSpeed());
            toGp.setCurrentSpeed(toGp.getPreviousSpeed());
          }
        }
      }
      else
      {
        fireGamePluginEvent(UNTRACTOR_UNIT_REQUEST, new TractorRequest(from.getID(), selected[i].getID()));
      }
    }
    // The tractoring ship's speed is set after all targets are processed, using the value decided
    // before the loop.
    if (tractorShip)
    {
      fromGp.setBaseSpeed(fromNewSpeed);
      fromGp.setCurrentSpeed(fromNewSpeed);
    }

  }



  /**
   * A null request is ignored; otherwise it is sent to the other players, and HitAndRunRaid
   * handles it on each receiver.
   */
  public void attemptHitAndRun(HitRunRequest request)
  {
    if (request == null)
      return;

    fireGamePluginEvent(HR_RAID_REQUEST, request);
  }



  /**
   * A null response is ignored; otherwise it goes back to the raiding player.
   */
  public void sendHitAndRunResponse(HitRunResponse response)
  {
    if (response == null)
      return;
    fireGamePluginEvent(HR_RAID_RESPONSE, response);
  }





  /**
   * Lets the piece definition list be broken down further by race and type, after the base
   * breakdown.
   */
  public Vector getGamePieceDefBreakdown()
  {
    Vector vec = super.getGamePieceDefBreakdown();
    vec.addElement("Race");
    vec.addElement("Type");
    return vec;
  }



  /**
   * Returns null when the plugin definition is unavailable; otherwise the pieces file sits in the
   * definition's directory.
   */
  protected String getPiecesFilename()
  {
    GamePluginDefinition def = getGamePluginDefinition();
    if (def == null) return null;
    return def.getDir() + "/fc.pieces";
  }



  /**
   * Requires the board to be an FCGameBoard; any other board makes the cast throw.
   */
  public int getCurrentImpulse()
  {
    FCGameBoard board = (FCGameBoard)getGameBoard();
    return board.getCurrentImpulse();
  }



  public FCGameBoardAttributes.TurnImpulse getCurrentTurnImpulse()
  {
    FCGameBoard board = (FCGameBoard)getGameBoard();
    return board.getCurrentTurnImpulse();
  }



  /**
   * Returns true when every unit has moved or the user chooses to continue anyway. The dialog
   * lists the labels of the unmoved units, and any answer other than Yes, including closing the
   * dialog, returns false.
   */
  protected boolean checkForUnmovedPieces(String title)
  {
    FCGameBoard board = (FCGameBoard)getGameBoard();
    boolean allMoved = board.haveAllUnitsMoved();
    System.out.println("checkForUnmovedPiece: allMoved = " + allMoved);
    if (!allMoved)
    {
      int result;
      Vector unmovedUnits = board.getUnmovedUnits();
      StringBuffer buf = new StringBuffer("The following units have not moved:\n");
      for (int i=0;i<unmovedUnits.size();i++)
      {
        GamePiece gp = (GamePiece)unmovedUnits.elementAt(i);
        buf.append(gp.getLabel());
        buf.append("\n");
      }
      buf.append("\nDo you want continue anyway?");
      // A non-opaque text area lets the dialog background show behind a message that can run to
      // many lines.
      JTextArea text = new JTextArea(buf.toString());
      text.setOpaque(false);

      result = JOptionPane.showConfirmDialog(
        getGameBoard().notifyParentComponent(),
        text,
        title,
        JOptionPane.YES_NO_OPTION);
      System.out.println("result = " + result);
      if (result != JOptionPane.YES_OPTION)
        return false;
    }
    return true;
  }



  /**
   * Returns the first label of the form prefix + Util.formatInteger(i, 2), for i from 1 to 99,
   * that no piece's Label attribute already uses. If all 99 are taken, it returns null.
   */
  public String calcNextLabel(String prefix)
  {
    for (int i=1;i<100;i++)
    {
      String label = prefix + Util.formatInteger(i,2);
      if (!getGameController().gamePieceExistsByAttribute("Label",label))
        return label;
    }
    return null;
  }



  /**
   * Advances one impulse, but only in player mode. In the movement phase the user may refuse to
   * leave while units are unmoved. Moving into a new turn's EA phase is blocked until every ship's
   * owner has completed EA. The per-impulse cloak costs are charged before the board advances, and
   * moved flags are cleared afterwards.
   */
  public void nextImpulse()
  {
    FCGameBoard board = (FCGameBoard)getGameBoard();
    if (!isInPlayerMode())
      return;

    if (board.getCurrentPhase() == FCGameBoardAttributes.MOVEMENT_PHASE)
    {
      if (!checkForUnmovedPieces("Next Impulse"))
        return;
    }
    // After this call, a board that reports impulse 0 in the EA phase means a new turn is
    // starting, which triggers the EA completion check below.
    board.getNextImpulse();
    if (board.getCurrentImpulse() == 0 && board.getCurrentPhase() == FCGameBoardAttributes.EA_PHASE)
    {
      // A null list means every ship has completed EA for the current turn.
      List owners = getIncompleteEaOwners();
      if (owners != null)
      {
        StringBuffer buf = new  StringBuffer();
        buf.append("EAs have not been completed by the following players:\n");
        for (int i=0;i<owners.size();i++)
        {
          buf.append("  ");
          buf.append(owners.get(i));
          buf.append("\n");
        }
        buf.append("\nYou can not start the next turn until all players\n");
        buf.append("have completed their EAs.\n");
        JTextArea text = new JTextArea(buf.toString());
        text.setOpaque(false);
        JOptionPane.showMessageDialog(
          getGameBoard().notifyParentComponent(),
          text,
          "Incomplete EA",
          JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    // Cloak accounting runs for every ship on the board in the OTHER phase, whichever player owns
    // it.
    if (board.getCurrentPhase() == FCGameBoardAttributes.OTHER_PHASE)
    {
      Vector vecGamePieces = board.getGamePieces(true);
      if (vecGamePieces != null)
      {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < vecGamePieces.size(); i++)
        {
          if (vecGamePieces.elementAt(i) instanceof FCShipGamePiece)
          {
            FCShipGamePiece gp = (FCShipGamePiece) vecGamePieces.elementAt(i);
            if (gp.isCloaked())
            {
              // A ship that has just cloaked has a count of 0 and pays the starting cost. Counts 1
              // to 3 pay nothing, and from count 4 on it pays each time. Example: cloaking at
              // count 0 pays the start cost, is announced and moves to count 1; at count 4 the
              // ongoing cost begins.
              if (gp.getNumberOfImpulsesCloaked() == 0)
                gp.payForStartingCloak();
              else if (gp.getNumberOfImpulsesCloaked() >= 4)
                gp.payForCloak();
            }
            // A change against the previous state is announced, and uncloaking resets the count so
            // that a later cloak pays the starting cost again.
            if (gp.isCloaked() != gp.isPreviouslyCloaked())
            {
              buf.append(gp.getLabel());
              if (gp.isCloaked())
                buf.append(" is cloaking\n");
              else
              {
                buf.append(" is uncloaking\n");
                gp.setNumberOfImpulsesCloaked(0);
              }
            }
            gp.setPreviouslyCloaked(gp.isCloaked());
            if (gp.isCloaked())
              gp.setNumberOfImpulsesCloaked(gp.getNumberOfImpulsesCloaked()+1);
          }
        }
        if (buf.length() > 0)
          sendMessage(buf.toString(),IMP_ANNOUNCE_STYLE);
      }
    }
    // The board advances only after all of the checks above have passed; an early return leaves
    // the impulse unchanged.
    board.nextImpulse();
    board.clearMovedFlag();
  }



  /**
   * Steps back one impulse in player mode, without the unmoved-unit, EA or cloak processing that
   * nextImpulse does.
   */
  public void previousImpulse()
  {
    FCGameBoard board = (FCGameBoard)getGameBoard();
    if (!isInPlayerMode())
      return;
    board.previousImpulse();
  }



  /**
   * Announces the start of this player's energy allocation through a START_EA event, which
   * pluginEvent turns into an EAF announcement.
   */
  public void sendStartEnergyAllocation()
  {
    FCGameBoard board = (FCGameBoard)getGameBoard();
    loopbackGamePluginEvent(START_EA, null, true);
  }



  /**
   * The matching END_EA event also makes each receiver check whether every ship has finished EA.
   */
  public void sendEndEnergyAllocation()
  {
    FCGameBoard board = (FCGameBoard)getGameBoard();
    loopbackGamePluginEvent(END_EA, null, true);
  }



  /**
   * Echoes the current turn and impulse, and in the movement phase adds one line per category of
   * moving units that have speeds: misc, ship, nimble ship, shuttle or fighter, and seeking
   * weapon. A category whose speed list is null or empty gets no line.
   */
  protected void echoImpulse()
  {
    FCGameBoard board = (FCGameBoard)getGameBoard();
    if (board == null)
      return;
    StringBuffer msg = new StringBuffer(
      "Impulse " + board.getCurrentTurnImpulse().toUserString() + ":\n");
    if (board.getCurrentPhase() == FCGameBoardAttributes.MOVEMENT_PHASE)
    {
      List speeds = board.getCurrentSpeeds(true, "", FCGameBoard.IGNORE_NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        msg.append("   Misc. Speed(s): ");
        msg.append(getSpeedList(speeds));
        msg.append("\n");
      }
      speeds = board.getCurrentSpeeds(true, "Ship", FCGameBoard.NON_NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        msg.append("   Ship Speed(s): ");
        msg.append(getSpeedList(speeds));
        msg.append("\n");
      }
      speeds = board.getCurrentSpeeds(true, "Ship", FCGameBoard.NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        msg.append("   Nimble Ship Speed(s): ");
        msg.append(getSpeedList(speeds));
        msg.append("\n");
      }
      speeds = board.getCurrentSpeeds(true, "Shuttle", FCGameBoard.IGNORE_NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        msg.append("   Shuttle/Fighter Speed(s): ");
        msg.append(getSpeedList(speeds));
        msg.append("\n");
      }
      speeds = board.getCurrentSpeeds(true, "Seeking Weapon", FCGameBoard.IGNORE_NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        msg.append("   Seeking Weapon Speed(s): ");
        msg.append(getSpeedList(speeds));
        msg.append("\n");
      }
    }

    echoMessage(msg.toString(), IMP_ANNOUNCE_STYLE);
  }



  /**
   * Joins the speeds in reverse list order: ["08", "16", "24"] becomes "24, 16, 08". A null or
   * empty list gives "".
   */
  protected String getSpeedList(List speeds)
  {
    StringBuffer buf = new StringBuffer();
    if (speeds != null)
    {
      for (int i = speeds.size() - 1; i >= 0; i--)
      {
        buf.append((String) speeds.get(i));
        if (i > 0) buf.append(", ");
      }
    }
    return buf.toString();
  }



  /**
   * Marks each selected system box as used at the current turn and impulse. Boxes match on label
   * and kind, and every matching box on the piece is stamped, counted and passed to useSystemBox
   * with the selection's status. The status change is fired once per selection, after its boxes
   * are updated.
   */
  public void applySystemOrders(List orders)
  {
    if (orders == null) return;
    Iterator iter = orders.iterator();
    FCGameBoardAttributes.TurnImpulse turnImp = getCurrentTurnImpulse();
    System.out.println("turn.impulse = " + turnImp.turn + "." + turnImp.impulse);
    while (iter.hasNext())
    {
      MultiTargetSelection targetSelection = (MultiTargetSelection)iter.next();
      FCMovingGamePiece gp = (FCMovingGamePiece)targetSelection.getGamePiece();
      SystemBoxStatus boxes[] = gp.getSystemBoxStatus();
      for (int i=0; i<boxes.length; i++)
      {
        if (boxes[i].getLabel().equals( targetSelection.getBox().getLabel()) &&
            boxes[i].getKind() == targetSelection.getBox().getKind())
        {
          boxes[i].setLastUsedTurn(turnImp.turn);
          boxes[i].setLastUsedImpulse(turnImp.impulse);
          boxes[i].incrementUse();
          System.out.println("fired weapon " + boxes[i].getLabel());
          gp.useSystemBox(boxes[i], targetSelection.getStatus());
        }
      }
      // we fire change.
      gp.fireSystemBoxStatusChange();

    }
  }



  /**
   * Dispatches the hotkey commands registered in assignHotKeys; any other command is ignored.
   */
  public void actionPerformed(ActionEvent ae)
  {
    if (ACTION_NEXT_IMPULSE.equals(ae.getActionCommand()))
      nextImpulse();
    else if (ACTION_PREV_IMPULSE.equals(ae.getActionCommand()))
      previousImpulse();
  }



  /**
   * Adds Ctrl-or-platform-mask N and P, fired on key release while the component's window has
   * focus, on top of the base plugin's hotkeys.
   */
  public void assignHotKeys(JComponent comp)
  {
    super.assignHotKeys(comp);
    if (comp == null) return;
    comp.registerKeyboardAction(this, ACTION_NEXT_IMPULSE,
      KeyStroke.getKeyStroke(KeyEvent.VK_N,GUBUI.getHotKeyMask(),true),JComponent.WHEN_IN_FOCUSED_WINDOW);
    comp.registerKeyboardAction(this, ACTION_PREV_IMPULSE,
      KeyStroke.getKeyStroke(KeyEvent.VK_P,GUBUI.getHotKeyMask(),true),JComponent.WHEN_IN_FOCUSED_WINDOW);
  }



// Resolves a DAC file name to its full path in the plugin directory.
  public String getDACFilePath(String filename)
  {
    // Returns null when the plugin definition is missing.
    GamePluginDefinition def = getGamePluginDefinition();
    if (def == null) return null;
    return Util.getFullPath(def.getDir(),filename,GUB.loadFilesAsResource());
  }



// Allocates internal damage without a dialog; returns true if the ship is destroyed.
  public boolean allocateDamage(DACAllocator dac,GamePieceAttributes attribs,int internals,boolean leakDamage)
  {
    return allocateDamage(dac,attribs,internals,leakDamage,false);
  }



  /**
   * Allocates internals by repeatedly rolling dice and letting the allocator place hits until all
   * are placed. Returns true if the ship is destroyed; returns false otherwise, including when dac
   * or attribs is null, internals is 0, there is no SSD, or an exception occurs. attribs must be
   * FCShipGamePieceAttributes.
   */
  public boolean allocateDamage(DACAllocator dac,GamePieceAttributes attribs,int internals,boolean leakDamage,boolean showDlg)
  {
    if (dac == null || attribs == null || internals == 0) return false;
    SSD ssd = (SSD)attribs.getAttribute("SSD");
    if (ssd == null) return false;
    FCShipGamePieceAttributes ship = (FCShipGamePieceAttributes)attribs;
    LogDamage logger = new LogDamage(attribs.getLabel(),true);
    sendMessage("Total # of Internals = " + internals,DMG_ALLOC_STYLE);


    // Each ship in the attached priority list gets a fresh change buffer so that the damage it
    // takes can be recorded as undo data in the finally block.
    Vector priority = ship.getAttachedPriority();
    for (int i=0; i<priority.size(); i++)
    {
      GamePieceAttributes attr = getGameController().getGamePiece( (String)priority.elementAt(i)).getAttributeObject();
      if (attr instanceof FCShipGamePieceAttributes)
      {
        FCShipGamePieceAttributes shipAttr = (FCShipGamePieceAttributes)attr;
        shipAttr.getSSD().setChangeBuffer(new StringBuffer());
      }
    }

    // The logger announces each hit as the allocator reports it; it is removed in finally, so it
    // never survives the call.
    dac.addDamageListener(logger);
    try
    {
      dac.startDamage();
      // Each pass subtracts whatever the allocator placed. The dice asked for by getNumOfDice
      // are summed into one roll.
      while (internals > 0)
      {
        // The allocator decides the dice count, and the dice are summed into one roll: with 2
        // dice, rolls of 3 and 5 give 8. applyDamage returns how many internals it placed; 5
        // internals placed as 2 and then 3 take two passes.
        int rolls[] = Util.rollDice(dac.getNumOfDice(), 6);
        int total = 0;
        for (int i=0; i<rolls.length; i++)
          total += rolls[i];

        int allocated = dac.applyDamage(total,internals,false);
        internals -= allocated;
        System.out.println("Roll = " + total);
        // A pass that places nothing means no box is left to take damage, so the ship is declared
        // destroyed and the method returns true. The finally block still records the undo data.
        if (allocated == 0)
        {
          JOptionPane.showMessageDialog(
           getGameFrame().getContainer(),						
           "Ships goes BOOM!!!",						
           "Ship Blows Up",
           JOptionPane.INFORMATION_MESSAGE
          );
          System.out.println("Ships goes BOOM!!!");
          dac.endDamage();
          ship.updateSystemBoxStatus();
          sendMessage(ship.getLabel() + " is destroyed.",DMG_ALLOC_STYLE);
          return true;
        }
      }
      dac.endDamage();
      ship.updateSystemBoxStatus();
    }
    catch (Throwable e)
    {
      // A failure inside allocation is printed and the method returns false, after finally has
      // cleaned up.
      e.printStackTrace();
    }
    finally
    {
      // This runs on every exit: the ship's damage listener is detached and each change buffer is
      // saved as undo damage and cleared.
      dac.removeDamageListener(logger);
      for (int i=0; i<priority.size(); i++)
      {
        GamePieceAttributes attr = getGameController().getGamePiece((String)priority.elementAt(i)).getAttributeObject();
        if (attr instanceof FCShipGamePieceAttributes)
        {
          FCShipGamePieceAttributes shipAttr = (FCShipGamePieceAttributes)attr;
          shipAttr.addUndoDamage(shipAttr.getSSD().getChangeBuffer());
          shipAttr.getSSD().setChangeBuffer(null);
        }
      }
    }
    return false;
  }

  /**
   * Damage listener that numbers each allocated hit and, when immediateEcho is set, sends it to
   * the damage allocation style as it happens. The events are also kept for getLog.
   */
  class LogDamage implements DamageListener
  {
    int internalNum;
    String label;
    boolean immediateEcho;
    Vector events = new Vector();

    public LogDamage(String label,boolean immediateEcho)
    {
      this.label = label;
      this.immediateEcho = immediateEcho;
      if (immediateEcho)
        sendMessage("Internals to: " + label,DMG_ALLOC_STYLE);
    }

    public void startDamage()
    {

    }

    public void endDamage()
    {

    }

    /**
     * internalNum counts hits across the whole allocation, so numbering continues from one dice
     * pass to the next.
     */
    public void hitAllocated(DamageEvent e)
    {
      events.addElement(e);
      if (immediateEcho)
        sendMessage(getEventLog(e,internalNum++),DMG_ALLOC_STYLE);
    }

    /**
     * Formats one hit with 1-based numbering: index 2, roll 8 and a box labelled L give "Internal
     * #3 (8): L". A negative roll omits the parenthesised roll.
     */
    public String getEventLog(DamageEvent e,int internalNum)
    {
      StringBuffer buffer = new StringBuffer();
      String str = e.getBox().getLabel();
      if (e.getRoll() < 0)
        buffer.append("Internal #" + (internalNum + 1) + " : ");
      else
        buffer.append("Internal #" + (internalNum + 1) + " (" + e.getRoll() + "): ");
      buffer.append(str);
      return buffer.toString();
    }

    public Vector getEvents()
    {
      return events;
    }

    /**
     * Rebuilds the full hit listing from the stored events, numbering them from 1 in the order
     * they arrived.
     */
    public String getLog()
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("Internals to: " + label);
      for (int i=0;i<events.size();i++)
      {
        buffer.append(getEventLog((DamageEvent)events.elementAt(i),i));
        buffer.append("\n");
      }
      return buffer.toString();
    }
  }
  


  /**
   * Collects the board's pieces as targets, dropping the local user's pieces when onlyEnemyUnits
   * is set. The "Point of Turn" and "Point of Slip" marker counters are always dropped.
   */
  public Vector getTargets(boolean onlyEnemyUnits)
  {
    Vector targets =  getGameController().getGamePieces(true);
    Vector result = new Vector();

    for (int i=0; i<targets.size(); i++)
    {
      GamePiece gp = (GamePiece)targets.elementAt(i);
      if (!onlyEnemyUnits || !gp.isLocalOwner())
      {
        if (gp instanceof FCMiscGamePiece)
        {
          String type = ((FCMiscGamePiece)targets.elementAt(i)).getType();
          if ("Point of Turn".equals(type))
            continue;
          if ("Point of Slip".equals(type))
            continue;
        }
        result.addElement(targets.elementAt(i));
      }
    }
   return result;
  }


  /**
   * Returns only the pieces that are FC ships owned by the local user; checkForCompletedEas uses
   * it to apply EA speeds.
   */
  public Vector getMyShips()
  {
    Vector targets =  getGameController().getGamePieces(true);
    Vector result = new Vector();

    for (int i=0; i<targets.size(); i++)
    {
      GamePiece gp = (GamePiece)targets.elementAt(i);
      if (gp.isLocalOwner() && gp instanceof FCShipGamePiece)
        result.addElement(targets.elementAt(i));
    }
    return result;
  }

  /**
   * Cached library pieces and the library update time they were built from;
   * createLibraryPiecesList rebuilds them only when that time changes.
   */
  LibraryGamePiece libraryPieces[];
  long lastLibraryUpdate;

  /**
   * Race matches without regard to case and type matches exactly after trimming. The first match
   * is returned, or null if there is none or no library.
   */
  public LibraryGamePiece findLibraryGamePiece(String race,String type)
  {
    createLibraryPiecesList();
		if (libraryPieces == null) return null;

		type = type.trim();
		for (int i=0; i<libraryPieces.length; i++)
		{
      if (libraryPieces[i].getRace().equalsIgnoreCase(race) && libraryPieces[i].getType().equals(type))
			  return libraryPieces[i];
    }
    return null;
  }



	/**
	 * Returns every library piece of the race whose kind equals the trimmed kindOfPiece; the list
	 * is empty when nothing matches and null when there is no library.
	 */
	public List findKindOfLibraryGamePieces(String race,String kindOfPiece)
	{
    createLibraryPiecesList();
		if (libraryPieces == null) return null;

    ArrayList list = new ArrayList();

		kindOfPiece = kindOfPiece.trim();
		for (int i=0; i<libraryPieces.length; i++)
		{
      if (libraryPieces[i].getRace().equalsIgnoreCase(race)&& libraryPieces[i].getKindOfPiece().equals(kindOfPiece))
			  list.add(libraryPieces[i]);
    }
    return list;
	}



	/**
	 * Matches the full display name ("race type - description") without regard to case and returns
	 * the first hit.
	 */
	public LibraryGamePiece findKindOfLibraryGamePieceByName(String name)
	{
    createLibraryPiecesList();
		if (libraryPieces == null) return null;

		for (int i=0; i<libraryPieces.length; i++)
		{
      if (libraryPieces[i].getPieceName().equalsIgnoreCase(name))
			  return libraryPieces[i];
    }
    return null;
	}



  /**
   * May return null when the plugin has no library or the library has no entries.
   */
  public LibraryGamePiece[] getLibraryGamePieces()
  {
    createLibraryPiecesList();
    return libraryPieces;
  }



  /**
   * Rebuilds the library piece cache when the library has changed since the last build. Entries
   * whose kind contains "SSD", or that are "Fighter Definition", become definition-backed pieces:
   * kind "Ship", or the fighter kind, with the matching counter image. Other entries whose kind is
   * a key of userDefinedType become counter-only pieces. Entries with no kind are skipped.
   */
  public void createLibraryPiecesList()
  {
    GamePluginLibrary lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
    if (lib == null) return;
    if (libraryPieces != null && lastLibraryUpdate == lib.getLastUpdate()) return;

		GamePluginLibrary.LibraryEntry entries[] = lib.getLibraryEntries();
		long updateTime = lib.getLastUpdate();
    Vector allLibraryPieces = new Vector();

		// A library with no entries leaves any earlier cache and its update time unchanged.
		if (entries == null) return;
    for (int i=0; i<entries.length; i++)
    {
      if (entries[i].getValue("Kind Of File") != null)
      {
        if (entries[i].getValue("Kind Of File").indexOf("SSD") >= 0 ||
            entries[i].getValue("Kind Of File").equals("Fighter Definition"))
        {
			    String entryType = entries[i].getValue("Kind Of File");
			    if (!entryType.equals("Fighter Definition"))
				    entryType = "Ship";
					
			    String race = entries[i].getValue("Race");
			    String desc = entries[i].getValue("Description");
			    String type = entries[i].getValue("Ship Type");
					String name = race + " " + type + " - " + desc;
			    String file = entries[i].getValue("path");
			    String searchFile = file.substring(0,file.lastIndexOf("."));
			    
			    String counterFile = null;
			    // The counter image is the first later entry with the same description and the
			    // same path apart from the extension: "ships/ca.ssd" pairs with "ships/ca.gif".
			    // Only entries after this one are searched.
			    for (int j=i+1; j<entries.length; j++)
			    { 
            String compareFile = entries[j].getValue("path");
  					String compareStr = compareFile.substring(0,compareFile.lastIndexOf("."));

				    if (i != j)
				    { 
					    if (desc.equals(entries[j].getValue("Description")) && searchFile.equals(compareStr))
                {
					    counterFile = compareFile;
					    break;
            }
				      compareFile = null;
          	compareStr = null;
				    }
				  }
			    allLibraryPieces.addElement(new LibraryGamePiece(name,type,race,file,counterFile,entryType));
        }
        else if (userDefinedType.get(entries[i].getValue("Kind Of File")) != null)
        {
          String race = entries[i].getValue("Race");
			    String type = entries[i].getValue("Ship Type");
			    String desc = entries[i].getValue("Description");
					String name = race + " " + type + " - " + desc;
			    String counterFile = entries[i].getValue("path");
          allLibraryPieces.addElement(new LibraryGamePiece(name,type,race,null,counterFile,
            entries[i].getValue("Kind Of File")));
        }
      }
    }
		// The cache and its update time are replaced together, so the next call skips the rebuild
		// until the library reports a new update time.
		libraryPieces = new LibraryGamePiece[allLibraryPieces.size()];
		allLibraryPieces.copyInto(libraryPieces);
    lastLibraryUpdate = updateTime;
  }
	
  /**
   * Maps a library kind to the name of the game piece definition that createGamePiece uses. Its
   * keys also decide which non-SSD library entries are listed.
   */
  final static HashMap userDefinedType = new HashMap();

  static
  {
    userDefinedType.put("Ship", "User-Defined Ship");
    userDefinedType.put("Shuttle", "User-Defined Shuttle");
    userDefinedType.put("Fighter Definition", "User-Defined Shuttle");
    userDefinedType.put("Drone", "User-Defined Seeking Weapon");
    userDefinedType.put("Plasma", "User-Defined Seeking Weapon");
    userDefinedType.put("Point of Turn", "User-Defined Counter");
    userDefinedType.put("Point of Slip", "User-Defined Counter");
    userDefinedType.put("T-Bomb", "User-Defined Mine");
    userDefinedType.put("Mine", "User-Defined Mine");
  }

  /**
   * Library entry that can be shown in piece choosers and turned into a game piece. Its image is
   * loaded on first request and cached.
   */
  public class LibraryGamePiece implements GamePieceInfo
  {
    String race, name, type, counterFile, shipDefFile, kindOfPiece;
    ImageIcon image;



    public LibraryGamePiece(String name,String type,String race,String shipDefFile,String counterFile,String kind)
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
       return this.name;
  	}


    /**
     * The counter image is loaded once and cached. A failed load is printed and null is returned,
     * and the load is tried again on the next call; without a counter file the result is always
     * null.
     */
    public javax.swing.ImageIcon getImageIcon()
    {
        if (image == null && counterFile != null)
        {
			    try
			    {
				    image = Util.loadLibraryImage("FC",counterFile);
			    }
			    catch (IOException t)
			    {
				    t.printStackTrace();
          }
				  return image;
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
		 * Creates a piece from the definition that userDefinedType names for this kind. Seeking
		 * weapons and counters take the kind as their type, so "Drone" gives a seeking weapon of
		 * type "Drone". Returns null when there is no such definition or when the definition file
		 * is missing from the library.
		 */
		public GamePiece createGamePiece()
		{
			String pieceType = (String)userDefinedType.get(kindOfPiece);

			GamePlugin.GamePieceDefinition def = getGamePieceDef(pieceType);
			if (def == null) return null;
			GamePiece gp = def.createGamePiece();

      if (pieceType.equals("User-Defined Seeking Weapon"))
        ((FCSeekingWeaponGamePiece)gp).setSeekingWeaponType(kindOfPiece);
      else if (pieceType.equals("User-Defined Counter"))
        ((FCMiscGamePiece)gp).setType(kindOfPiece);

			GamePluginLibrary lib = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();

			// A definition file listed in the library but missing from it makes the whole creation
			// fail, rather than give a piece without its definition.
			if (getShipDefFile() != null && !lib.fileExist(getShipDefFile())) return null;

			if (getShipDefFile() != null)
			{
				// Fighter definitions go to a shuttle piece; every other definition file is
				// treated as a ship definition.
				if (getKindOfPiece().equals("Fighter Definition"))
					((FCShuttleGamePiece)gp).setFighterDefFilename(getShipDefFile());
			  else
					((FCShipGamePiece)gp).setShipDefFilename(getShipDefFile());
      }

			// The counter file is set only if its image actually loads.
			if (getCounterFile() != null && getImageIcon() != null)
				((FCGenericUnit)gp).setCounterFile(getCounterFile());

      return gp;
    }
  }

  

  /**
   * Returns the distinct owners of ships whose completed EA turn is not the current turn, in the
   * order found. Returns null when every ship is done or the board has no pieces.
   */
  protected List getIncompleteEaOwners()
  {
    int turn = getCurrentTurnImpulse().getTurn();
    Vector pieces = getGameBoard().getGamePieces(false);
    List owners = new ArrayList();

    if (pieces == null)
      return null;

    for (int i=0; i<pieces.size(); i++)
    {
      if (pieces.get(i) instanceof FCShipGamePiece)
      {
        FCShipGamePiece gp = (FCShipGamePiece)pieces.get(i);
        if (gp.getCompletedEaTurn() != turn)
        {
          if (!owners.contains(gp.getOwner()))
            owners.add(gp.getOwner());
        }
      }
    }
    if (owners.size() == 0)
      return null;
    return owners;
  }



  /**
   * Runs on each END_EA. If any ship has not completed EA for this turn, it returns without
   * output. Once all have, it lists every ship's EA speed (-1 prints as stopped), applies the EA
   * base speed and reveals energy for the local user's ships only, and echoes the list.
   */
  protected void checkForCompletedEas()
  {
    int turn = getCurrentTurnImpulse().getTurn();
    Vector pieces = getGameBoard().getGamePieces(false);
    StringBuffer buf = new StringBuffer("Ship Speeds:\n");

    if (pieces == null)
      return;
    System.out.println("checkForCompletedEas: Turn = " + turn);
    System.out.println("checkForCompletedEas: Num Of Pieces = " + pieces.size());
    for (int i=0; i<pieces.size(); i++)
    {
      if (pieces.get(i) instanceof FCShipGamePiece)
      {
        FCShipGamePiece gp = (FCShipGamePiece)pieces.get(i);
        System.out.println("checkForCompletedEas: Ship <" +
          gp.getLabel() + "> Completed EA Turn = " + gp.getCompletedEaTurn());
        if (gp.getCompletedEaTurn() != turn)
          return;

        buf.append("   ");
        buf.append(gp.getLabel());
        if (gp.getEaBaseSpeed() == -1)
          buf.append(" is stopped");
        else
        {
          buf.append(" is going ");
          buf.append( gp.getEaBaseSpeed());
        }
        buf.append(".\n");
      }
    }

    pieces = getMyShips();
    for (int i=0; i<pieces.size(); i++)
    {
      FCShipGamePiece gp = (FCShipGamePiece)pieces.get(i);
      gp.setBaseSpeed(gp.getEaBaseSpeed());
      gp.revealEnergy();
    }
    echoMessage(buf.toString(), SPEED_STYLE);
  }



  /**
   * Starts a round by broadcasting SIMUL_DECISION.
   */
  public void simultaneousDecision()
  {
    simultaneousDecision(true);
  }



  /**
   * With fireMsg true, this only checks player mode and piece ownership and broadcasts
   * SIMUL_DECISION; the dialog is opened when that event's handler calls back with fireMsg false.
   * A player with no pieces just waits for the others. A second request while a round is open
   * brings the existing dialog forward, or reports the clash. Nothing happens during playback.
   */
  public void simultaneousDecision(boolean fireMsg)
  {
    boolean hasPieces =
      getGameController().doesUserHaveAnyGamePieces(GUB.getGUB().getUserName());

    if (getGameController().isPlayingBack())
    {
      return;
    }
    if (fireMsg)
    {
      if (!isInPlayerMode())
        return;
      if (!hasPieces)
      {
        JOptionPane.showMessageDialog(
          getGameFrame().getContainer(),
          "You need to have a piece on the board to make a simultaneous action.",
          "User Error",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      fireGamePluginEvent(SIMUL_DECISION, null);
    }
    else if (!hasPieces)
    { // since user has no pieces, just show wait dlg.
      setKindOfOrders(FCPlugin.SIMUL_ORDERS);
      resetOwners();
      clearOrders();
      showWaitingDlg();
      return;
    }


    // kindOfOrders doubles as the open-round flag, so a request while it is set never starts a
    // second round.
    String kindOfOrders = getKindOfOrders();
    if (kindOfOrders != null)
    {
      if (dlg != null)
      {
        dlg.toFront();
      }
      else
        JOptionPane.showMessageDialog(
          getGameFrame().getContainer(),
          "You already in the middle of asking for " +
          kindOfOrders + " orders",
          "User Error",JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    setKindOfOrders(FCPlugin.SIMUL_ORDERS);
    resetOwners();
    FCGameBoard board = (FCGameBoard) getGameBoard();
    clearOrders();
    dlg = new SimultaneousDecisionDlg(this);
    dlg.show();
    // When a modal dialog already blocks the frame, the decision dialog is set to state 1 and two
    // beeps are sounded; otherwise it is set to state 0 and brought to the front.
    if (Util.isModalDlgUp(getGameBoard().notifyFrame()))
    {
      dlg.setState(1);
      Toolkit.getDefaultToolkit().beep();
      Toolkit.getDefaultToolkit().beep();
    }
    else
    {
      dlg.setState(0);
      dlg.toFront();
    }
  }




  /**
   * Closes the round locally by clearing kindOfOrders, then sends CANCEL_SIMUL_DECISION either
   * through the loopback path or as a normal plugin event. CancelFire handles it on receipt.
   */
  public void cancelFireDecision(boolean fireLocally)
  {
    FCGameBoard board = (FCGameBoard) getGameBoard();
    setKindOfOrders(null);
    if (fireLocally)
      loopbackGamePluginEvent(FCPlugin.CANCEL_SIMUL_DECISION, null, true);
    else
      fireGamePluginEvent(FCPlugin.CANCEL_SIMUL_DECISION, null);
  }



  /**
   * Handles the closed decision dialog. A user cancel is announced and cancels the round for
   * everyone. An outside cancel changes nothing here. Otherwise the user's order is stored,
   * broadcast, and the orders are displayed if they complete the round, or the waiting dialog is
   * shown. dlg is cleared in every case.
   */
  public void endFireDlg()
  {
    if (dlg.getActionCode() == DecisionDlg.CANCEL_DLG)
    {
      sendMessage(GUB.getGUB().getUserName() + " cancelled simulataneous decision window.\n", IMP_ANNOUNCE_STYLE);
      cancelFireDecision(false);
      hideWaitingDlg();
    }
    else if (dlg.getActionCode() == DecisionDlg.OUTSIDE_CANCEL_DLG)
    {
      FCGameBoard gameBoard = (FCGameBoard)getGameBoard();
    }
    else
    {
      SimultaneousDecisionDlg firedlg = (SimultaneousDecisionDlg) dlg;
      Order order = new Order(firedlg.getActionCode(),firedlg.getFireOrder());
      addOrder(GUB.getGUB().getUserName(), order);
      fireGamePluginEvent(FCPlugin.SET_SIMUL_DECISION, order);
      // The local order may be the last one missing, so completion is checked here as well as when
      // other players' orders arrive.
      if (allOrdersIn())
        loopbackGamePluginEvent(FCPlugin.DISPLAY_SIMUL_ORDERS, orders, false);
      else
        showWaitingDlg();
    }
    if (isAutoFocusCommandLine())
      getGameFrame().getGamePanel().requestFocusForCommandLine();
    dlg = null;
  }



  /**
   * The order-state accessors all synchronize on the plugin, so the round state is read and
   * changed under one lock.
   */
  protected synchronized String getKindOfOrders()
  {
    return kindOfOrders;
  }



  protected synchronized void setKindOfOrders(String str)
  {
    kindOfOrders = str;
  }



  /**
   * Names of players who have already submitted, in submission order.
   */
  protected synchronized Vector getOrdersOwners()
  {
    return orders.getKeys();
  }



  protected synchronized void clearOwners()
  {
    owners.clear();
  }



  protected synchronized Vector getOwners()
  {
    return owners;
  }



  /**
   * Replaces owners with the controller's current list of piece owners; when working offline that
   * list is used as is.
   */
  protected synchronized void resetOwners()
  {
    owners = getGameController().getGamePieceOwners();

    if (GUB.getGUB().isWorkOffline ()) return;
    
    String nicks[] = null;
    if (nicks == null) return;

    for (int i=0; i<owners.size(); i++)
    {
      String str = (String)owners.elementAt(i);
      int j;

      for (j=0; j<nicks.length && !str.equals(nicks[j]); j++);

      if (j >= nicks.length)
      {
        owners.removeElementAt(i);
        i--;
      }
    }
  }



  /**
   * The round is complete when every expected owner has an entry in orders; extra entries from
   * non-owners do not matter. An empty owner list is refreshed first, so a round is never counted
   * complete just because owners was cleared.
   */
  protected synchronized boolean allOrdersIn()
  {
    Vector ordersOwner = orders.getKeys();

    if (owners.size() == 0)
      resetOwners();

    System.out.println("allOrdersIn: owners.size = " + owners.size());
    System.out.println("allOrdersIn: ordersOwner.size = " + ordersOwner.size());
    for (int i=0; i<owners.size(); i++)
    {
      if (!ordersOwner.contains(owners.elementAt(i)))
        return false;
    }
    return true;
  }



  /**
   * Keyed by owner, so a repeated submission overwrites rather than adds.
   */
  protected synchronized void addOrder(String owner,Order order)
  {
    if (orders == null)
      orders = new OrderedHash();

    orders.put(owner,order);
  }



  protected synchronized void removeOrder(String owner)
  {
    if (orders == null)
      return;

    orders.remove(owner);
  }



  /**
   * Swaps in a new map instead of clearing the old one, so a map already passed to
   * DISPLAY_SIMUL_ORDERS keeps its contents.
   */
  protected synchronized void clearOrders()
  {
    orders = new OrderedHash();
  }



  /**
   * Creates the waiting dialog on first use and registers the plugin as its listener. The dialog
   * is shown only when the board does not suppress waiting; cancel is enabled only in player mode,
   * and the owner lists are filled in straight away.
   */
  protected synchronized void showWaitingDlg()
  {
    if (waitDlg == null)
      waitDlg = new WaitingDlg(getGamePanel().getFrame());
    waitDlg.addListener(this);
    FCGameBoard board = (FCGameBoard) getGameBoard();
    if (!board.isSuppressWaiting())
    {
      waitDlg.setVisible(true);
      waitDlg.setCancelEnabled(isInPlayerMode());
      updateWaitingDlg();
    }
  }



  /**
   * Hides the waiting dialog if one exists and detaches the plugin as its listener, then returns
   * focus to the command line when that option applies.
   */
  protected synchronized void hideWaitingDlg()
  {
    FCGameBoard board = (FCGameBoard) getGameBoard();
    if (waitDlg != null)
    {
      waitDlg.removeListener(this);
      waitDlg.setVisible(false);
    }
    if (isAutoFocusCommandLine())
      getGameFrame().getGamePanel().requestFocusForCommandLine();
  }



  /**
   * Shows who is expected and who has already submitted.
   */
  protected synchronized void updateWaitingDlg()
  {
    if (waitDlg != null)
    {
      waitDlg.setOrdersOwners(getOwners(), getOrdersOwners());
    }
  }



  public void setAutoFocusCommandLine(boolean b)
  {
    autoFocusCmdLine = b;
  }



  /**
   * Always false when the game panel is in a different frame from the board, whatever the setting.
   */
  public boolean isAutoFocusCommandLine()
  {
    if (!getGamePanel().sameFrame(getGameBoard()))
      return false;
    return autoFocusCmdLine;
  }



  /**
   * Lets the base plugin handle the event first, then handles the FC types. Work that opens or
   * updates dialogs is deferred to the Swing event thread with invokeLater. The EA events are
   * handled directly and fall through, which is harmless because no later type matches them.
   */
  public void pluginEvent(GamePluginEvent pe)
  {
    super.pluginEvent(pe);

    if (DISPLAY_SIMUL_ORDERS.equals(pe.getType()))
    {
      SwingUtilities.invokeLater(
        new DisplaySimultaneousOrders( (OrderedHash) pe.getObject()));
      return;
    }
    if (SIMUL_DECISION.equals(pe.getType()))
    {
      SwingUtilities.invokeLater(
        new Fire());
      return;
    }
    if (CANCEL_SIMUL_DECISION.equals(pe.getType()))
    {
      SwingUtilities.invokeLater(
        new CancelFire());
      return;
    }
    if (SET_SIMUL_DECISION.equals(pe.getType()))
    {
      // Orders that arrive when no round is open are dropped.
      if (getKindOfOrders() == null)
        return;
      // The sender's name is the key, so each player's latest order is the one counted.
      addOrder(pe.getSentBy(),(Order)pe.getObject());
      if (allOrdersIn())
        loopbackGamePluginEvent(FCPlugin.DISPLAY_SIMUL_ORDERS, orders, false);
      else
        SwingUtilities.invokeLater(new UpdateWaitingDlg());
      return;
    }
    if (START_EA.equals(pe.getType()))
    {
      echoMessage(pe.getSentBy() + " is Starting Energy Allocation", EAF_ANNOUNCE_STYLE);
    }
    if (END_EA.equals(pe.getType()))
    {
      echoMessage(pe.getSentBy() + " has Finished Energy Allocation", EAF_ANNOUNCE_STYLE);
      checkForCompletedEas();
    }

    if (TRACTOR_UNIT_REQUEST.equals(pe.getType()))
    {
      SwingUtilities.invokeLater(new TractorUnit((TractorRequest)pe.getObject()));
      return;
    }
    if (TRACTOR_UNIT_RESPONSE.equals(pe.getType()))
    {
      SwingUtilities.invokeLater(new TractorUnitResponse((TractorResponse)pe.getObject()));
      return;
    }
    if (UNTRACTOR_UNIT_REQUEST.equals(pe.getType()))
    {
      SwingUtilities.invokeLater(new ReleaseTractorUnit((TractorRequest)pe.getObject()));
      return;
    }
    if (UNTRACTOR_UNIT_RESPONSE.equals(pe.getType()))
    {
      SwingUtilities.invokeLater(new ReleaseTractorUnitResponse((TractorResponse)pe.getObject()));
      return;
    }

    if (HR_RAID_REQUEST.equals(pe.getType()))
    {
      System.out.println("HR Request");
      SwingUtilities.invokeLater(new HitAndRunRaid(pe.getSentBy(),(HitRunRequest)pe.getObject()));
      return;
    }
    if (HR_RAID_RESPONSE.equals(pe.getType()))
    {
      HitRunResponse resp = (HitRunResponse)pe.getObject();
      // Only the player who requested the raid, named in the response's from field, resolves it.
      if (GUB.getGUB().getUserName().equals(resp.getFrom()))
        SwingUtilities.invokeLater(new HitAndRunRaidResponse(resp));
      return;
    }
  }



  /**
   * Opens the local decision dialog for a round started by SIMUL_DECISION, with fireMsg false so
   * that it does not broadcast again.
   */
  class Fire implements Runnable
  {
    public void run()
    {
      simultaneousDecision(false);
    }
  }


  /**
   * Refreshes the waiting dialog on the event thread after another player's order arrives.
   */
  class UpdateWaitingDlg implements Runnable
  {
    public void run()
    {
      updateWaitingDlg();
    }
  }



  /**
   * Ends the round on this client: clears the flag, cancels an open decision dialog and hides the
   * waiting dialog.
   */
  class CancelFire implements Runnable
  {
    public void run()
    {
      setKindOfOrders(null);
      if (dlg != null) dlg.cancelDlg();
      hideWaitingDlg();
    }
  }



  /**
   * Prints each player's orders to the game frame and then resets the round state.
   */
  class DisplaySimultaneousOrders implements Runnable
  {
    OrderedHash orders;

    /**
     * kindOfOrders is cleared as soon as the event is handled, before run executes, so orders
     * arriving in between are ignored.
     */
    public DisplaySimultaneousOrders(OrderedHash orders)
    {
      setKindOfOrders(null);
      this.orders = orders;
    }

    /**
     * Owners are listed in submission order. Each prints its summary and any details, or "No
     * Orders" for an empty order, followed by a blank line.
     */
    public void run()
    {
      GameFrame frame = getGameFrame();
      Vector owners = orders.getKeys();

      hideWaitingDlg();

      frame.message(1, "Simultaneous Orders:", SIMUL_ACT_STYLE);
      for (int i=0; i<owners.size(); i++)
      {
        Order order = (Order)orders.get(owners.elementAt(i));
        frame.message(1,(String)owners.elementAt(i) + " orders are:",SIMUL_ACT_STYLE);
        if (order.isEmpty())
          frame.message(1,"No Orders",SIMUL_ACT_STYLE);
        else
        {
          // Only the local user's own non-empty order is written to the event log, so each order
          // is logged once, by its own player.
          if (owners.get(i).equals(GUB.getGUB().getUserName()))
          {
            EventLog.Entry entry =
                new EventLog.Entry(getLockEventKey(),getShownEventKey(),
                                   "Simul. Order (" + (String)owners.elementAt(i) + "):" + order.getSummary(),true);
            entry.setEventDetails(order.getDetails());
            getGameController().addLogEntry(entry,true,true);
          }
          frame.message(1,order.getSummary(),SIMUL_ACT_STYLE);
          if (order.getDetails().length() > 0)
            frame.message(1,order.getDetails(),SIMUL_ACT_STYLE);
        }
        frame.message(1,"",SIMUL_ACT_STYLE);
      }
      frame.message(1,"End Of Orders.",SIMUL_ACT_STYLE);
      clearOwners();
      clearOrders();
    }
  }

  /**
   * One player's simultaneous order, sent between players inside SET_SIMUL_DECISION and
   * DISPLAY_SIMUL_ORDERS. The serialVersionUID stays fixed so that different clients can exchange
   * it.
   */
  static class Order implements Serializable
  {
    static final long serialVersionUID = -8024395621823280048L;
    int actionCode;
    String order;
    String summary;
    String details;

    public Order(int code,String summary)
    {
      actionCode = code;
      this.summary = summary;
    }

    /**
     * order combines summary and details on separate lines when both exist. With an empty or null
     * summary, order is just the details. With a summary but no details, order stays null.
     */
    public Order(int code,String summary,String details)
    {
      actionCode = code;
      this.summary = summary;
      this.details = details;
      if (summary != null && summary.length() > 0)
      {
        if (details != null)
          order = summary + "\n" + details;
      }
      else
        order = details;
    }

    /**
     * A non-empty summary is returned as is; otherwise the combined order is used. Example:
     * summary "" and details "d" give "d"; null summary and null order give "".
     */
    public String getSummary()
    {
      if (summary != null && summary.length() > 0)
        return summary;
      else if (summary != null && summary.length() != 0)
        return "";
      return getOrder();
    }

    public int getActionCode()
    {
      return actionCode;
    }

    /**
     * True when both the summary, or its fallback, and the details are empty.
     */
    public boolean isEmpty()
    {
      return getSummary().length() == 0 && getDetails().length() == 0 && getSummary().length() == 0;
    }

    public String getOrder()
    {
      return order != null ? order : "";
    }

    public String getDetails()
    {
      return details != null ? details : "";
    }
  }

  /**
   * Piece ids sent with tractor and untractor requests, from the tractoring piece to its target.
   */
  static class TractorRequest implements Serializable
  {
    static final long serialVersionUID = 1024L;
    String fromId;
    String toId;

    public TractorRequest(String fromId,String toId)
    {
      this.fromId = fromId;
      this.toId = toId;
    }

    public String getFromId()
    {
      return fromId;
    }

    public void setFromId(String value)
    {
      fromId = value;
    }

    public String getToId()
    {
      return toId;
    }

    public void setToId(String value)
    {
      toId = value;
    }
  }


  /**
   * Same ids plus the target owner's answer, sent back to the requester.
   */
  static class TractorResponse implements Serializable
  {
    static final long serialVersionUID = 1025L;

    String fromId;
    String toId;
    boolean accepted;

    public TractorResponse(String fromId,String toId,boolean accepted)
    {
      this.fromId = fromId;
      this.toId = toId;
      this.accepted = accepted;
    }

    public String getFromId()
    {
      return fromId;
    }

    public void setFromId(String value)
    {
      fromId = value;
    }

    public String getToId()
    {
      return toId;
    }

    public void setToId(String value)
    {
      toId = value;
    }

    public boolean isAccepted()
    {
      return accepted;
    }

    public void setAccepted(boolean value)
    {
      accepted = value;
    }
  }



  /**
   * Asks the target's owner whether to allow the tractor, using a modeless dialog whose answer
   * goes to TractorUnitExec. Other players ignore the request.
   */
  class TractorUnit implements Runnable
  {
    TractorRequest req;

    public TractorUnit(TractorRequest req)
    {
      this.req = req;
    }

    public void run()
    {
      GamePiece fromGp = getGameController().getGamePiece(req.getFromId());
      GamePiece toGp = getGameController().getGamePiece(req.getToId());

      if (!toGp.isLocalOwner()) return;

      ModelessConfirmDialog.showConfirmDialog(getGameBoard(),
      "Do you wish to allow " + fromGp.getLabel() + " to tractor " + toGp.getLabel() + " ?\n",
      "Request to Tractor to " + toGp.getLabel(), JOptionPane.YES_NO_OPTION, new TractorUnitExec(req));
    }
  }

  /**
   * Completes a tractor on the requester's side once the target's owner has accepted. The
   * tractoring piece gets its half of the link, and a tractoring ship re-derives its speed against
   * a target with movement cost, saving the old speed and paying 1 energy. useTractor is called
   * for any ship.
   */
  class TractorUnitResponse implements Runnable
  {
    TractorResponse resp;

    public TractorUnitResponse(TractorResponse resp)
    {
      this.resp = resp;
    }

    public void run()
    {
      GamePiece gp = getGameController().getGamePiece(resp.getFromId());

      if (resp.isAccepted() && gp != null)
      {
        // Only the owner of the tractoring piece records its side; other players skip the
        // response.
        if (!gp.isLocalOwner()) return;

        gp.addGroup(TRACTOR_LINK + resp.getFromId() + "&" + resp.getToId(), 1);

        if (gp instanceof FCShipGamePiece)
        {
          FCShipGamePiece from = (FCShipGamePiece) gp;
          FCMovingGamePiece to = (FCMovingGamePiece) getGameController().getGamePiece(resp.getToId());
          if (to.getMovementCost() > 0)
          {
            int newSpeed = calculateTractorSpeed(from.getBaseSpeed(), from.getMovementCost(), to.getBaseSpeed(), to.getMovementCost());

            from.setPreviousSpeed(from.getBaseSpeed());
            from.setBaseSpeed(newSpeed);
            from.setInitialTractorSpeed(from.getBaseSpeed());

            from.useEnergy(1.0);
          }
          from.useTractor();
        }
      }
    }
  }



  /**
   * Restores the tractored target's speed on its owner's client after a remote release, prompting
   * only if its speed changed while under tractor.
   */
  class ReleaseTractorUnit implements Runnable
  {
    TractorRequest req;

    public ReleaseTractorUnit(TractorRequest req)
    {
      this.req = req;
    }

    public void run()
    {
      FCMovingGamePiece fromGp = (FCMovingGamePiece) getGameController().getGamePiece(req.getFromId());
      FCMovingGamePiece toGp = (FCMovingGamePiece) getGameController().getGamePiece(req.getToId());
      Integer i;
      String value;

      if (toGp != null)
      {
        if (!toGp.isLocalOwner()) return;

        if (toGp.getMovementCost() > 0)
        {
          // Mirrors the local branch of releaseTractor: the default offered is the speed saved
          // before tractoring.
          if (toGp.getBaseSpeed() != toGp.getInitialTractorSpeed())
          {
            value = (String) JOptionPane.showInputDialog(null, "Enter un-tractored speed for " + toGp.getLabel() + " :", "Un-Tractored Speed",
                JOptionPane.WARNING_MESSAGE, null, null, "" + toGp.getPreviousSpeed());
            if (value != null)
            {
              i = new Integer(value);
              toGp.setBaseSpeed(i.intValue());
              toGp.setCurrentSpeed(i.intValue());
            }
          }
          else
          {
            toGp.setBaseSpeed(toGp.getPreviousSpeed());
            toGp.setCurrentSpeed(toGp.getPreviousSpeed());
          }
        }
      }
    }
  }


  /**
   * Removes the tractoring piece's half of the link when an accepted release response arrives.
   */
  class ReleaseTractorUnitResponse implements Runnable
  {
    TractorResponse resp;

    public ReleaseTractorUnitResponse(TractorResponse resp)
    {
      this.resp = resp;
    }

    public void run()
    {
      if (!resp.isAccepted())
        return;

      GamePiece gp  = getGameController().getGamePiece(resp.getFromId());
      if (gp != null)
        gp.removeGroup(TRACTOR_LINK + resp.getFromId() + "&" + resp.getToId());
    }
  }



  /**
   * Receives a raid request. Each requested ship owned by this client has guard assignment locked
   * and is collected, and the user is asked once whether to allow raids on all of them. Ships
   * owned by others are left out of the response.
   */
  class HitAndRunRaid implements Runnable
  {
    String sender;
    HitRunRequest req;

    public HitAndRunRaid(String sender,HitRunRequest req)
    {
      this.sender = sender;
      this.req = req;
    }

    public void run()
    {
      List list = req.getShipRequests();
      ArrayList ships = new ArrayList();
      StringBuffer buf = new StringBuffer();

      System.out.println("Hit and Rand Raid");
      for (int i=0; i<list.size(); i++)
      {
        ShipHitRunRequest shipReq = (ShipHitRunRequest)list.get(i);
        FCShipGamePiece gp = (FCShipGamePiece)getGameController().getGamePiece(shipReq.getId());
        if (gp != null && gp.isLocalOwner())
        {
          System.out.println("ship " + gp.getLabel());
          if (buf.length() > 0) buf.append(',');
          // Guards stay locked from the request until HitAndRunRaidExec receives the answer, so
          // guard positions cannot change while the decision is pending.
          gp.setAssignGuardLocked(true);
          ships.add(shipReq);
          buf.append(gp.getLabel());
        }
      }
      if (ships.size() > 0)
      {
        ModelessConfirmDialog.showConfirmDialog(getGameBoard(),
        "Do you wish to allow " + sender + " to attempt H&R Raids against " +
          buf.toString() + " ?\n",
         "Request to H&R Raid", JOptionPane.YES_NO_OPTION,
         new HitAndRunRaidExec(sender,ships));
      }
    }
  }

  /**
   * Sends the answer back to the raider and unlocks guard assignment on the ships involved.
   */
  class HitAndRunRaidExec implements ModelessConfirmDialog.ConfirmExec
  {
    String from;
    ArrayList ships;

    public HitAndRunRaidExec(String from, ArrayList ships)
    {
      this.from = from;
      this.ships = ships;
    }

    public void execute(int result)
    {
      // The flag is result != 0, and JOptionPane uses 0 for YES_OPTION, so it is true when the
      // raid was refused; HitAndRunRaidResponse then reports the raids as cancelled.
      sendHitAndRunResponse(new HitRunResponse(from, ships, result != 0));
      for (int i=0; i<ships.size(); i++)
      {
        ShipHitRunRequest shipReq = (ShipHitRunRequest)ships.get(i);
        FCShipGamePiece gp = (FCShipGamePiece)getGameController().getGamePiece(shipReq.getId());
        gp.setAssignGuardLocked(false);
      }
    }
  }

  /**
   * Resolves raids on the raider's client. For each ship it reports cancellation, or rolls each
   * raided box and reports the outcome to the raid style. Any damaged ship fires one SSD change.
   */
  class HitAndRunRaidResponse implements Runnable
  {
    HitRunResponse resp;

    public HitAndRunRaidResponse(HitRunResponse resp)
    {
      this.resp = resp;
    }

    public void run()
    {
      List list = resp.getShips();
      ArrayList ships = new ArrayList();
      for (int i=0; i<list.size(); i++)
      {
        ShipHitRunRequest shipReq = (ShipHitRunRequest)list.get(i);
        FCShipGamePiece gp = (FCShipGamePiece)getGameController().getGamePiece(shipReq.getId());
        // The position at index j pairs with the attacker id at index j of the "|"-separated list,
        // so the two lists must have matching lengths.
        Point[] pts = Util.convertBufferToPtArray(shipReq.getHitRunRaidPositions());
        Vector shipAttacker = StringSplitter.splitStringBuffer(shipReq.getHitRunRaidAttackers(),"|");
        SSD ssd = gp.getSSD();
        boolean damaged = false;
        StringBuffer buf = new StringBuffer();

        if (resp.isRollForRaids())
        {
          buf.append("H&R Raids cancelled against " + gp.getLabel());
          buf.append("\n");
          sendMessage(buf.toString(), HR_RAID_STYLE);
        }
        else
        {
          buf.append("H&R Raids against: " + gp.getLabel());
          buf.append("\n");

          for (int j = 0; j < pts.length; j++)
          {
            int[] rolls;

            // Each raid costs the attacker energy equal to its movement cost, even when no box is
            // found at the position.
            SSD.Box box = ssd.findBoxByExactLocation(pts[j].x, pts[j].y);
            FCShipGamePiece attacker = (FCShipGamePiece)getGameController().getGamePiece((String)shipAttacker.get(j));
             if (attacker != null) attacker.useEnergy(attacker.getMovementCost());

            if (box != null)
            {
              buf.append(box.getLabel());
              // A guarded box rolls two dice. The second die decides the guard fight: 1 to 3
              // destroys a boarding party, 4 or 5 sends it back, and 6 lets the raid go on using
              // the first die as its roll. An unguarded box rolls one die for the raid.
              if (gp.isGuarded(pts[j].x, pts[j].y))
              {
                buf.append(" (Guarded): Roll ");
                rolls = Util.rollDice(2, 6);
                buf.append(rolls[1]);
                if (rolls[1] < 4)
                {
                  buf.append(" (BP Destroyed)");
                  if (attacker != null && attacker.getBoardParties() > 0)
                    attacker.setBoardParties(attacker.getBoardParties() - 1);
                }
                else if (rolls[1] < 6)
                  buf.append(" (BP Returns)");
                else
                  buf.append(" (Conduct H&R)");
                // only a guard roll of 6 lets the raid go ahead
                if (rolls[1] != 6)
                  continue;
              }
              else
              {
                buf.append(" :");
                rolls = Util.rollDice(1, 6);
              }
              buf.append(" H&R Roll ");
              buf.append(rolls[0]);
              // Raid roll outcomes: 1 disables the system and the party returns; 2 disables it and
              // the party is lost; 3 or 4 leaves it undamaged and the party returns; 5 or 6 leaves
              // it undamaged and the party is destroyed. Boarding parties never drop below 0.
              if (rolls[0] == 1)
                buf.append(" (System Disabled & BP Returns)\n");
              else if (rolls[0] == 2)
              {
                buf.append(" (System Disabled & BP ost)\n");
                if (attacker != null && attacker.getBoardParties() > 0)
                  attacker.setBoardParties(attacker.getBoardParties() - 1);
              }
              else if (rolls[0] == 5 || rolls[0] == 6)
              {
                buf.append(" (System Undamaged & BP Destroyed)\n");
                if (attacker != null && attacker.getBoardParties() > 0)
                  attacker.setBoardParties(attacker.getBoardParties() - 1);
              }
              else
                buf.append(" (System Undamaged & BP Returns)\n");

              // Rolls of 1 and 2 set the box to state 2 and mark the ship as changed.
              if (rolls[0] < 3)
              {
                damaged = true;
                box.setState(2);
              }
            }
          }
          // One SSD change event per ship, after all of its boxes have been resolved.
          if (damaged)
          {
            gp.getAttributeObject().firePieceChangeEvent("SSD");
          }
          buf.append("\n");
          sendMessage(buf.toString(), HR_RAID_STYLE);
        }
      }
    }
  }



  /**
   * Bundles the per-ship raid requests of one player into a single event.
   */
  public static class HitRunRequest implements Serializable
  {
    static final long serialVersionUID = 7555060266372086701L;
    ArrayList requests = new ArrayList();

    public HitRunRequest()
    {
    }

    public List getShipRequests()
    {
      return requests;
    }

    public void add(ShipHitRunRequest request)
    {
      requests.add(request);
    }
  }



  /**
   * The receiver's answer: the raiding player's name, the ships the receiver owns, and the refusal
   * flag described in HitAndRunRaidExec.
   */
  public static class HitRunResponse implements Serializable
  {
    static final long serialVersionUID = 903224156921931796L;
    ArrayList ships;
    String from;
    boolean rollforRaids;

    public HitRunResponse(String from,ArrayList ships,boolean rollforRaids)
    {
      this.from = from;
      this.ships = ships;
      this.rollforRaids = rollforRaids;
    }

    public List getShips()
    {
      return ships;
    }

    public String getFrom()
    {
      return from;
    }

    public boolean isRollForRaids()
    {
      return rollforRaids;
    }
  }



  /**
   * Class which will be used for transporting the hit and run request
   * between players.
   */
  public static class ShipHitRunRequest implements Serializable
  {
    /**
     * Fixed so that the request can be serialized between clients.
     */
    static final long serialVersionUID = -3100713624722178421L;
    String id;
    StringBuffer hrRaidPositions;
    StringBuffer hrRaidAttackers;

    /**
     * Creates a request for the ship identified by the specified
     * id with the raided box positions and the attackers.
     */
    public ShipHitRunRequest(String id,StringBuffer boxPositions,StringBuffer attacker)
    {
      this.id = id;
      hrRaidPositions = boxPositions;
      hrRaidAttackers = attacker;
    }

    public String getId()
    {
      return id;
    }

    public StringBuffer getHitRunRaidPositions()
    {
      return hrRaidPositions;
    }

    public StringBuffer getHitRunRaidAttackers()
    {
      return hrRaidAttackers;
    }

    /**
     * Requests are equal when their ship ids are equal; a request with a null id equals nothing.
     */
    public boolean equals(Object obj)
    {
      if (obj == null) return false;
      if (obj instanceof ShipHitRunRequest)
      {
        if (id == null) return false;
        if (id.equals(((ShipHitRunRequest)obj).getId()))
          return true;
        return id.equals(((ShipHitRunRequest)obj).getId());
      }
      return false;
    }
  }



  /**
   * Runs on the target owner's client with the dialog answer. It announces the result, reports it
   * to the requester, and on Yes links the target and recomputes a ship target's speed against the
   * tractoring ship.
   */
  class TractorUnitExec implements ModelessConfirmDialog.ConfirmExec
  {
    TractorRequest req;

    public TractorUnitExec(TractorRequest req)
    {
      this.req = req;
    }

    public void execute(int result)
    {
      FCShipGamePiece from = null;
      GamePiece gp = null;

      from = (FCShipGamePiece)getGameController().getGamePiece(req.getFromId());
      gp = getGameController().getGamePiece (req.getToId());

      if (result == JOptionPane.YES_OPTION)
        sendMessage(from.getLabel() + " tractors " + gp.getLabel(), TRACTOR_ANNOUNCE_STYLE);
      else
        sendMessage(GUB.getGUB().getUserName() + "cancels tractoring from " + from.getLabel() + " to " + gp.getLabel(), TRACTOR_ANNOUNCE_STYLE);

      // The response is sent whatever the answer, so the requester learns of a refusal too;
      // TractorUnitResponse acts only on acceptance.
      fireGamePluginEvent(TRACTOR_UNIT_RESPONSE, new TractorResponse(req.getFromId(), req.getToId(), (result == JOptionPane.YES_OPTION)));

      if (result == JOptionPane.YES_OPTION)
      {
        gp.addGroup(TRACTOR_LINK + req.getFromId() + "&" + req.getToId(), 1);

        if (gp instanceof FCShipGamePiece)
        {
          FCShipGamePiece to = (FCShipGamePiece) gp;

          int newSpeed = calculateTractorSpeed(to.getBaseSpeed(), to.getMovementCost(), from.getBaseSpeed(), from.getMovementCost());
          to.setPreviousSpeed(to.getBaseSpeed());
          to.setBaseSpeed(newSpeed);
          to.setInitialTractorSpeed(to.getBaseSpeed());
        }
      }
    }
  }

  /**
   * One row of the tractor speed table: a current speed and the speed it drops to under tractor.
   */
  public static class TractorSpeed
  {
    private int currentSpeed;
    private int tractorSpeed;

    public TractorSpeed(int current, int tractor)
    {
      currentSpeed = current;
      tractorSpeed = tractor;
    }

    /**
     * Rows are equal when their current speeds match, which is the key getTractorSpeed searches
     * on.
     */
    public boolean equals(Object obj)
    {
      if (!(obj instanceof TractorSpeed))
        return false;

      TractorSpeed speed = (TractorSpeed)obj;
      return getCurrentSpeed() == speed.getCurrentSpeed();
    }

    public int getCurrentSpeed()
    {
      return currentSpeed;
    }

    public void setCurrentSpeed(int currentSpeed)
    {
      this.currentSpeed = currentSpeed;
    }

    public int getTractorSpeed()
    {
      return tractorSpeed;
    }

    public void setTractorSpeed(int tractorSpeed)
    {
      this.tractorSpeed = tractorSpeed;
    }
  }



  /**
   * One row of the pulse table: a base speed and, for each of the four sub-pulses of an impulse, 1
   * if the unit moves in it and 0 if not.
   */
  public static class SubPulseMoves
  {
    int[] move;
    int speed;

    public SubPulseMoves(int speed,int[] moves)
    {
      this.speed = speed;
      move = moves;
    }

    public int getBaseSpeed()
    {
      return speed;
    }

    public int[] getMoves()
    {
      return move;
    }

    /**
     * Moves per impulse, found by integer division: 24 / 8 = 3, and 20 would give 2.
     */
    public int getPulseSpeed()
    {
      return speed/8;
    }

    /**
     * Counts the sub-pulses flagged 1; for the speed 16 row, {0,1,0,1} gives 2.
     */
    public int getNumOfMoves()
    {
      int num = 0;

      for (int i=0;i<move.length;i++)
      {
        num += move[i];
      }
      return num;
    }

    /**
     * pulse indexes the move array, so it must lie between 0 and 3 for the rows in pulseMoves.
     */
    public boolean isMove(int pulse)
    {
      return move[pulse] != 0;
    }
  }

  /**
   * Messages of other types than the board's events; the base plug-in handles none.
   */
  public boolean processMessage(gub.net.GUBNetMessage msg)
  {
    return false;
  }

  /**
   * Sends a typed text message from the local user to the current room; nothing is sent when there
   * is no room.
   */
  public void sendMessageObject(String type, String msg)
  {
    gub.net.server.Room room = getRoom();
    if (room != null)
      room.sendObjectMessage(new gub.net.GUBNetMessage(GUB.getGUB().getUserName(), type, msg));
  }
}
