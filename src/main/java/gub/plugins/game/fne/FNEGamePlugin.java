package gub.plugins.game.fne;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.charts.Charts;
import gub.event.GamePluginEvent;
import gub.event.PieceEvent;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePieceSelectorDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.gp.UnitGamePieceAttributes;
import gub.plugins.game.fne.server.FNEServer;
import gub.plugins.game.fne.tp.ProvincePieceAttributes;

import java.awt.Frame;
import java.awt.Image;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ToolTipManager;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

public class FNEGamePlugin extends GamePlugin implements FNEServer.FNEServerListener
 {
  /** This is the plugin id.
   */
  public static final String PLUGIN_ID = "FNE";

  /** This is the event type for setting the phase of the game remotely.
   */
  private static final String SET_PHASE = "SET_PHASE";

  private static final String CHANGE_HEXOWNER = "CHANGE_HEXOWNER";

  private static final String CHANGE_PLANETOWNER = "CHANGE_PLANETOWNER";

  private static final String UPDATE_PLANETINFO = "UPDATE_PLANETINFO";

  private static final String ADD_FACTION = "ADD_FACTION";

  private static final String REMOVE_FACTION = "REMOVE_FACTION";

  private static final String SYNC_FACTION = "SYNC_FACTION";

  private static final String SYNC_ALLIANCES = "SYNC_ALLIANCES";

  public static final String PHASE_ANNOUNCE_STYLE    = "Phase Announcements";
  
  public static final String GAME_PIECE_STYLE        = "Game Piece Style";

  public static final String BATTLEBOARD_STYLE       = "Battle Board Style";
  
  public static final String   CREATE_BATTLE_HEX     = "CREATE_BATTLE_HEX";

  public static final String   BATTLE_ORDERS         = "BATTLE_ORDERS";

  public static final String   STATE_CHANGE_REQUEST  = "STATE_CHANGE_REQUEST";

  public static final String REMOVE_BATTLE_BOARD     = "REMOVE_BATTLE_BOARD";

  public static final String VBIR_CHANGE_EVENT       = "VBIR_CHANGE_EVENT";

  public static final String ADD_BATTLE_BOARD        = "ADD_BATTLE_BOARD";

  public static final String ADD_SHIPS_TO_BATTLE        = "ADD_SHIPS_TO_BATTLE";

  public static final String REMOVE_SHIPS_FROM_BATTLE        = "REMOVE_SHIPS_FROM_BATTLE";

  public static final String MANAGE_FLEET            = "MANAGE_FLEET";

  /** This is the category we use to store the FNE miscellaneous charts.
   */
  public static final String MISC_CHART = "FNE:misc_chart";

  static Image defaultImage;
  
  /** This returns the default counter image for FNEGamePieces.
   */
  public static Image getDefaultCounterImage()
   {
    return defaultImage;
   }

  /**
   * Each load failure is printed and skipped, so the class still loads. defaultImage stays null if
   * the image fails to load.
   */
  static
   {
    // Load up the ship data.
    try
     {
      ShipInfoTable.loadMasterShipChartXml( "sit.chart.xml", "data/fne", true );
     }
    catch (Throwable t)
     {
      t.printStackTrace();
     }

    // Load up the phase data.
    try
     {
      TurnPhase.loadPhaseChart( "phases.chart", "data/fne", true );
     }
    catch (Throwable t)
     {
      t.printStackTrace();
     }

    // Load the default counter image.
    try
     {
      defaultImage = Util.loadImage("data/fne/default.gif",true).getImage();
     }
    catch (Throwable t)
     {
      t.printStackTrace();
     }
 }

  /** The battle hexes currently being played, keyed by the battle hex key.
   */
  protected HashMap battleHexes = null;

  /**
   * This is the connection to the FNE server, or null when not connected.
   */
  FNEServer server;

  /** This is the last log number we received from the server.
   */
  int lastLog;

  /** This is used to hold the user name of the person who is
   * connected to the server.
   */
  String serverUsername;

  /** This is true once the miscellaneous charts have been loaded.
   */
  private static boolean loaded = false;

  { ToolTipManager.sharedInstance().setDismissDelay(
                               GUB.getUserInfoPropInt("ToolTipDismissDelay",8000));
    // The delay is written back so that the 8000 ms default is stored in the user properties when
    // none was set.
    GUB.setUserInfoProp("ToolTipDismissDelay",
                               GUB.getUserInfoPropInt("ToolTipDismissDelay",8000));

    // Setup the ID used when the plugin is dynamically loaded.
    setGameDefinition(new FNEGameDefinition());

    // Load up the files.
    load(getPluginDir());
  }

  /** This returns true if the charts have been loaded already.
   */
  private static synchronized boolean isLoaded()
   {
    return loaded;
   }

  /**
   * This loads once per JVM for all plugin instances. loaded is set only after loadCharts returns,
   * so a load that throws is tried again by the next instance.
   */
  private static synchronized void load( String baseDir )
   {
    if ( isLoaded() )
     return;

    Charts.loadCharts( MISC_CHART, Util.getFullPath( baseDir, "misc.chart", GUB.loadFilesAsResource() ) );
    
    loaded = true;
   }
   
  public String getShownEventKey()
   { return "1";
   }

  public String getLockEventKey()
   { return "";
   }

  /**
   * This is the version of the plugin.
   */
  public String getVersion()
   { return "0.9.14";
   }

  public void plugin()
   {
   }

  public GamePanel createGamePanel( ChatFrame container, GamePanel.Configuration conf )
   { return new FNEGamePanel( container, conf );
   }

  /**
   * Each call appends a new definition, even when one with the same breakdown exists. Callers look
   * up getGamePieceDefUsingBreakdown first.
   */
  public GamePieceDefinition addGamePieceDefinition(String race,String shipType)
   {
    Vector vec = new Vector();
    GamePieceDefinition[] defs = getGamePieceDefs();

    if ( defs != null )
     {
      vec.setSize(defs.length);
      for ( int i = 0; i < defs.length; i++ )
       vec.setElementAt(defs[i],i);
     }

    GamePieceDefinition def = createGamePieceDefinition(race,shipType);
    vec.addElement(def);

    defs = new GamePieceDefinition[vec.size()];
    vec.copyInto(defs);

    setGamePieceDefs(defs);

    return def;
   }

  protected String getPiecesFilename()
   { return null;
   }

  protected GamePieceDefinition createGamePieceDefinition( String race , String shipType )
   { return createGamePieceDefinition(race,shipType, "gub.plugins.game.fne.gp.UnitGamePiece");
   }

  protected GamePieceDefinition createGamePieceDefinition( String race , String shipType , String className)
   { StringBuffer     buf = new StringBuffer("||");
     // A "+" in the type becomes "plus" in file names only. For example, type "CA+" uses file stem
     // "CAplus", while the piece name and breakdown keep "CA+".
     String           fileType = Util.replaceString(shipType,"+","plus");
     GamePieceDefinition def;

     buf.append(race);
     buf.append('/');
     buf.append(fileType);
     // Ships and groups use a "<type>front.gif" image and fleets use "Fleet.gif". Example:
     // "||Alpha/CAplusfront.gif|local:32|...|0|Alpha|CA+|3".
     if ( !"Fleet".equals(fileType) ) buf.append("front.gif");
     else buf.append(".gif");

     // First is an empty entry to indicate Type/Shape,
     // the second is the dimensions.
     // then colors.  Follow this by setting the name and path names
     // For the next two entries, which are unused.
     // the next field is the position.
     buf.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
     buf.append('|');
     buf.append(race);
     buf.append('|');
     buf.append(shipType);
     buf.append('|');
     // The trailing unit type code is 1 for a fleet, 2 for a group and 3 for a single ship.
     // setUnitType, the default filters and the server routines use the same codes.
     if ( "Fleet".equals(fileType) ) buf.append("1");
     else if ( "Group".equals(fileType) ) buf.append("2");
     else buf.append("3");

     String name;
     String filePattern;

     if ( "Fleet".equals(fileType) )
      { name = race + " Fleet";
        filePattern = race + "/" + "Fleet" + "#.gif";
        // Fleets always use the fleet piece class, whatever className was passed in.
        className = "gub.plugins.game.fne.gp.FleetGamePiece";
      }
     else if ( "Group".equals(fileType) )
      { name = race + " Group";
        filePattern = race + "/"  + "Group" + ".gif";
      }
     else
      { name = race + " - " + shipType;
        filePattern = race + "/" + fileType + "#.gif";
      }

     // Create the def.
     def = new GamePieceDefinition( this , name , className , race + "/" + shipType , filePattern , buf.toString() );

     return def;
   }

  protected GamePieceDefinition[] loadGamePieces()
   {
    ShipInfoTable sit = ShipInfoTable.getShipInfoTable();
    Vector        entries = sit.getAllEntries();
    Vector        defs = new Vector( entries.size() );
    Vector        races;

    for ( int i = 0; i < entries.size(); i++ )
     { ShipInfoTable.Entry entry = (ShipInfoTable.Entry)entries.elementAt(i);
       // Entries without a designator get no piece definition.
       if ( entry.getDesignator() == null ) continue;

       String race = entry.getRace().trim();
       String shipType = entry.getDesignator().trim();

       defs.addElement( createGamePieceDefinition(race,shipType,entry.getClassName()) );

       entry = null;
     }

    // Every race gets one Fleet definition in addition to its ship entries.
    races = sit.getRaces();
    for ( int i = 0; i < races.size(); i++ )
     {
      String race = ((String )races.elementAt(i)).trim();

      defs.addElement( createGamePieceDefinition(race,"Fleet") );
     }

    GamePieceDefinition pcs[] = new GamePieceDefinition[defs.size()];
    defs.copyInto(pcs);

    return pcs;
   }

  protected void getInternalColumns( ColumnDescriptionList list)
   {
    super.getInternalColumns(list);

    list.addColumn( new ColumnDescription("race","Race",String.class,true) );
    list.addColumn( new ColumnDescription("designator","Designator",String.class,true) );
    list.addColumn( new ColumnDescription("status","Status",String.class,true) );
    list.addColumn( new ColumnDescription("attack","Attack",Integer.class) );
    list.addColumn( new ColumnDescription("defense","Defense",Integer.class) );
    list.addColumn( new ColumnDescription("command_rating","Command Rating",Integer.class) );
    list.addColumn( new ColumnDescription("is_fast","Fast",Boolean.class) );
    list.addColumn( new ColumnDescription("is_tug","Tug",Boolean.class) );
    list.addColumn( new ColumnDescription("is_scout","Scout",Boolean.class) );
    list.addColumn( new ColumnDescription("ew_factors","EW",Integer.class) );
    list.addColumn( new ColumnDescription("fighters","Fighters",Float.class) );
    list.addColumn( new ColumnDescription("num_of_pfs","PFs",Integer.class) );
    list.addColumn( new ColumnDescription("insupply", "In Supply",Boolean.class,true,true) );

    list.addColumn( new ColumnDescription("movement_phase", "Movement This Phase", Integer.class) );

    list.addColumn( new ColumnDescription("movement_turn", "Movement This Turn", Integer.class) );

    list.addColumn( new ColumnDescription("heavy_fighters", "Hvy Fighters", Integer.class) );

    list.addColumn( new ColumnDescription("drone_factors", "Drones", Integer.class) );

    list.addColumn( new ColumnDescription("pf_capacity", "PF Capacity", Integer.class) );

    list.addColumn( new ColumnDescription("resupply_fighters", "Resupply Fighters Capacity", Integer.class) );

    list.addColumn( new ColumnDescription("resupply_heavy_fighters", "Resupply Heavy Fighter Capacity", Integer.class) );
   }

  protected void getInternalTerrainColumns( ColumnDescriptionList list )
   {
    super.getInternalTerrainColumns(list);

    list.addColumn( new ColumnDescription("boardLocationGroupAsString", "Hexes", String.class) );
    list.addColumn( new ColumnDescription(ProvincePieceAttributes.ORIGINAL_OWNER_ATTRIBUTE, "Original Owner", String.class) );
    list.addColumn( new ColumnDescription(ProvincePieceAttributes.CURRENT_OWNER_ATTRIBUTE, "Current Owner", String.class) );
    list.addColumn( new ColumnDescription(ProvincePieceAttributes.TURN_PHASE_OF_CAPTURE, "Captured", TurnPhase.class) );
    list.addColumn( new ColumnDescription(ProvincePieceAttributes.LONG_TERM_CAPTURE, "Long Term?", Boolean.class) );
    list.addColumn( new ColumnDescription("TurnDevestated", "Turn Devestated", String.class));
    list.addColumn( new ColumnDescription("devestated", "Devestated", Boolean.class));

    list.addColumn( new ColumnDescription("planetType", "Planet Type", String.class));
    list.addColumn( new ColumnDescription("owningEmpire", "Owning Empire", String.class));

   }

  protected List createDefaultFilterList()
   { List    filters = super.createDefaultFilterList();
     Filter  f1 = UnitGamePieceAttributes.createAttributeFilter("unit_type",new Integer( 1) );
     Filter  f2;
     Filter  f3;
     Filter  f4;
     Filter  f5;
     Filter  f6;

     f1.setName("Show Only Fleets");
     filters.add( f1 );

     f2 = UnitGamePieceAttributes.createAttributeFilter("unit_type",new Integer( 2) );
     f2.setName("Show Only Groups");
     filters.add( f2 );

     // Single units are everything that is neither a fleet (1) nor a group (2).
     f3 = f1.or(f2).not();
     f3.setName("Show Only Single Units");
     filters.add( f3 );

     f4 = UnitGamePieceAttributes.createAttributeFilter("status","Normal");
     f4.setName("Show Only Non-Crippled Units");
     filters.add( f4 );

     f5 = UnitGamePieceAttributes.createAttributeFilter("status","Crippled");
     f5.setName("Show Only Crippled Units");
     filters.add( f5 );

     // Normal or Crippled, which leaves out Destroyed units.
     f6 = f4.or(f5);
     f6.setName("Show Non-Destroyed Units");
     filters.add( f6 );

     return filters;
   }

  public Vector getGamePieceDefBreakdown()
   { Vector vec = super.getGamePieceDefBreakdown();

     vec.addElement( "Race" );
     vec.addElement( "Designator" );

     return vec;
   }

  public Vector getMassiveAddFields()
   { Vector vec = super.getMassiveAddFields();

     return vec;
   }

  public String getMassiveAddStackTypeName()
   { return "Fleet";
   }

  public String getMassiveAddClass()
   { return "gub.plugins.game.fne.gp.UnitGamePiece";
   }

  public Filter getMassiveAddStackUniquenessFilter( final GamePiece possiblePiece )
   { return
      new Filter(false)
       { public boolean isSelected( GamePiece gp )
          { // Query the object as to whether it is still in the hex.
            // A stack counts as the same when its label and location match. Unit pieces must also
            // share the race.
            boolean stillInIt = possiblePiece.getLabel().equals(gp.getLabel()) && possiblePiece.getBoardLocation().equals( gp.getBoardLocation() );

            if ( !stillInIt ) return false;

            // Check if the piece needs special checking.
            if ( gp instanceof UnitGamePiece &&
                 possiblePiece instanceof UnitGamePiece )
             { return ((UnitGamePiece)gp).getRace().equals(
                        ((UnitGamePiece)possiblePiece).getRace() );
             }

            return true;
          }
       };
   }

  /** This returns a list of the various types that can be defined by
   * a JPopupMenu.  The entries returned to place in the list can either
   * be GamePieceDefinitions or Strings.  If it is a GamePieceDefinition
   * the associated name will be used.  If it is a String that will be the
   * name used for the entry.
   */
  public List getMassiveAddStackTypes()
   { List           l = new ArrayList();
     // Missing Fleet definitions for a faction are added here as a side effect.
     List<String>   factions = ((FNEGameBoardAttributes)getGameBoard().getBoardAttributeObject()).getFactionList();
     GamePieceDefinition  def;

     for ( int i = 0; i < factions.size(); i++ )
      {
       // Check to see if we have the definition.
       def = getGamePieceDefUsingBreakdown( factions.get(i) + "/" + "Fleet" );

       // If not create one.
       if ( def == null ) def = addGamePieceDefinition( factions.get(i), "Fleet");

       l.add( def );
      }

     return l;
   }

  /** This is the generated file extension for game readers.
   */
  public String getGameReaderExtension()
    { return "FNEGR";
    }

  /**
   * An open selector dialog is reused and moved to the pending add position. A new one is made
   * only when this plugin has a game frame.
   */
  public void selectPiece( Frame parent )
   {
    GamePiece piece = null;
    GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);

    // Check to see if we are already selecting a piece.
    if ( selectorDlg != null )
     { selectorDlg.setVisible(true);

       if (  getGameBoard().getAddPieceLocation() != null )
        selectorDlg.selectAddPosition( getGameBoard().getAddPieceLocation() );

       return;
      }

    if ( gf == null ) return;

    GameController gc = gf.getGamePanel().getGameController();

    selectorDlg = new GamePieceSelectorDlg(parent,gc, false, true);
   }

  public ShipInfoTable getShipInfoTable()
   { return ShipInfoTable.getShipInfoTable();
   }

 /**
  * Creates a ship piece of the given race and type at the location and adds it to the board.
  */
 public GamePiece createShipPiece(String race,
                                  String sitType,
                                  BoardLocation loc,
                                  String note,
                                  String containingPieceID,
                                  String shipStatus)
  { GamePiece          	      gp;
    GamePieceDefinition  	  def;

      // Check to see if we have the definition.
     String breakDown = race + "/" + sitType;

     def = getGamePieceDefUsingBreakdown( breakDown );

     // If not create one.
     if ( def == null )
      { def = addGamePieceDefinition( race, sitType);
      }

     // If the pattern still contains "front", its first occurrence is replaced by "#" so that the
     // pattern follows the numbered "<type>#.gif" form built in createGamePieceDefinition.
     gp = def.createGamePiece();

     // Assign the correct image.
     if ( ((UnitGamePiece)gp).getImagePatternName().indexOf("front") >= 0 )
      {
       ((UnitGamePiece)gp).setImagePatternName(
           ((UnitGamePiece)gp).getImagePatternName().replaceFirst("front","#") );
       System.err.println( "STB:IMAGE:Had to replace front:" + ((UnitGamePiece)gp).getImagePatternName() );
      }

     // Setup the game piece's properties.
    gp.setIsFrozen(true);

    gp.setBoardLocation(loc);

    // note, containingPieceID and shipStatus must not be null. An empty string means "not given".
    if ( ! note.equals("") )
     gp.setNote(note);

    ((UnitGamePiece)gp).setUnitType(3);
    
    if ( ! containingPieceID.equals("") )
     gp.setStackPiece(containingPieceID);
    
    // An empty status defaults to "Normal".
    if ( ! shipStatus.equals("") )
      ((UnitGamePiece)gp).setStatus(shipStatus);
    else
     ((UnitGamePiece)gp).setStatus("Normal");

    gp.setIsFrozen(false);

    getGameController().addPieceToBoard(gp);
    
    return gp;
   }

  //
  //
  // Routines to connect up to the FNE Server.
  //
  //

  public boolean areTeamsSupported()
   { return true;
   }

  public boolean isConnectedToFNEServer()
   { return server != null;
   }

  /** This connects to the server if not already connected, and returns true.
   */
  public boolean connectToFNEServer()
   {
    // An existing connection is kept. The method always returns true.
    if ( server == null )
     {
      // Create the server.
      server = new FNEServer();
      server.connect();
     }

    return true;
   }

  /** Blocking routines that will get a list of the possible games available
    */
  public FNEServer.GameInfo[] getGameListFromFNEServer() throws LoadFailedException
   {
    // Any failure, including having no server connection, is reported as LoadFailedException.
    try
     { return server.getGameList();
     }
    catch ( Throwable t )
     {
      t.printStackTrace();

      throw new LoadFailedException("Load Failed: " + t);
     }
   }

  public void logIntoFNEServer(String name, String password, FNEServer.GameInfo gameInfo) throws LoadFailedException
   {
    if ( ! server.login(name, password, gameInfo.getGameId()) )
      throw new LoadFailedException("Load Failed: login of " + name);
    serverUsername = name;

    // Each fleet goes on the board before its ships; getShipInfo also sets the log entries the
    // event push starts after.
    createFleetShipAndGroupPieces(server.getFleetInfo(), server.getShipInfo());

    server.addListener(this);
    try
     { server.startEventProcessing();
     }
    catch ( IOException e )
     { throw new LoadFailedException("Load Failed: " + e);
     }
   }

  /**
   * This routine will go through the returned fleet data and create
   * an appropriate fleet, and for any ships contained in that fleet
   * create a piece which is contained in that fleet.
   *
   * This can largely be used in two manners.
   *    1)  As a massive add on game loadup
   *    2)  Individual adding of fleets.
   *
   */
  public GamePiece[] createFleetShipAndGroupPieces( FNEServer.FleetInfo[] fleets, FNEServer.ShipInfo[] ships )
   { ArrayList        pieces = new ArrayList();
     Hashtable        fleetHash = new Hashtable(); // The fleet pieces, indexed by fleet number, used to later get their correct fleet assignments.
     Hashtable        processGroup = new Hashtable();
     GamePieceDefinition  def;
     GamePiece        gp;

     // Populate the fleets.
     for ( int i = 0; i < fleets.length; i++ )
      {
       def = getGamePieceDefUsingBreakdown( fleets[i].getRaceOwner() + "/" + "Fleet" );
System.out.println("Was able to get definition.");

       // If we were not able to get the piece, create a generic piece.
       if ( def == null )
        { def = addGamePieceDefinition(fleets[i].getRaceOwner(),"Fleet");
        }

       gp = def.createGamePiece();
System.out.println("Created Game piece.");

       gp.setIsFrozen(true);

       gp.setLabel(fleets[i].getName());

       gp.setBoardLocation(fleets[i].getLocation());

       gp.setNote(fleets[i].getComment());

       gp.setStackPiece(true);

       ((UnitGamePiece)gp).setServerPieceId(fleets[i].getFleetNum());

       ((UnitGamePiece)gp).setUnitType(1);

       pieces.add(gp);

       gp.setIsFrozen(false);
       getGameController().addPieceToBoard(gp);

       // Add the fleet to the hashtable.
       fleetHash.put(new Integer(fleets[i].getFleetNum()),gp);
      }

     //
     // Now create an individual ship and each group.
     //
     // Start by generating all the ships which are not in groups.
     for ( int i = 0; i < ships.length; i++ )
      {
       // Ships inside a group are skipped here and created in the group passes below. A ship whose
       // fleet number has no fleet piece is never created.
       if ( ships[i].isPartOfGroup() ) continue;

       // Fleets are registered by getFleetNum, and groups by getGroupReferenceNum while their
       // members look them up by getGroupNum. These two keys must refer to the same numbers.
       GamePiece fleetPiece = (GamePiece)fleetHash.get(new Integer( ships[i].getFleetNum()));
       if ( fleetPiece != null )
        { gp = createPieceFromShipInfo(ships[i],fleetPiece);
          if ( ships[i].isGroup() && gp != null )
           processGroup.put( new Integer(ships[i].getGroupReferenceNum()), gp );
         }
      }

     // Now, go through each group we process, by ensuring that
     // the refrence key is found in the group hashtable.  Any members
     // that are themselves groups are processed in the next pass.
     Hashtable newProcessGroup;
     // Each pass creates the members of the groups made in the previous pass. Members that are
     // themselves groups go into newProcessGroup. The loop ends on the first pass that creates no
     // group. Each pass scans the whole ships array.
     for ( ; processGroup.size() > 0; processGroup = newProcessGroup )
      { newProcessGroup = new Hashtable();
        for ( int i = 0; i < ships.length; i++ )
         {
          if ( ships[i].isPartOfGroup() )
           {
            GamePiece groupPiece = (GamePiece)processGroup.get(new Integer(ships[i].getGroupNum()));
            if ( groupPiece != null )
             { gp = createPieceFromShipInfo(ships[i],groupPiece);
                 if ( ships[i].isGroup() && gp != null )
                newProcessGroup.put(new Integer( ships[i].getGroupReferenceNum()), gp);
             }
           }
         }
      }

     // Only fleet pieces are returned. Ship and group pieces are placed on the board, discard pile
     // or off-board area by createPieceFromShipInfo and are reachable through their fleet's stack.
     return (GamePiece[])pieces.toArray(new GamePiece[0]);
   }

 // This is the cluster of routines to create everything which is needed
 // to build the ships.


 /**
  * Create a game piece from the ship information.
  *
  * @param ship is the ship information class which describes the ship.
  * @param containingPiece is the piece which is containing to this one, for normal ships
  *        this would be the fleet or group.  For group would be the fleet number.
  */
 protected GamePiece createPieceFromShipInfo( FNEServer.ShipInfo ship, GamePiece containingPiece )
  { GamePieceDefinition  def;
    GamePiece gp;
    GameController gc = getGameController();

    // Simulate the placement of off board units.
    BoardLocation discardedPos = new BoardLocation(0,0);   // The position used when we manually set discarded.

    // Check to see if we have the definition.
    String breakDown = ship.getRace() + "/";
    if ( ship.isGroup() )
      breakDown += "Group";
    else
     breakDown += ship.getShipType();

    def = getGamePieceDefUsingBreakdown( breakDown );

    // If not create one.
    if ( def == null )
     { if ( ship.isGroup() ) def = addGamePieceDefinition(ship.getRace(),"Group");
       else def = addGamePieceDefinition(ship.getRace(),ship.getShipType());
      }

    gp = def.createGamePiece();

    // Assign the correct image.
    if ( ((UnitGamePiece)gp).getImagePatternName().indexOf("front") >= 0 )
     {
      ((UnitGamePiece)gp).setImagePatternName(
          ((UnitGamePiece)gp).getImagePatternName().replaceFirst("front","#") );
     }

     // Setup the game piece's properties.
    gp.setIsFrozen(true);

    // The label is the breakdown plus the server ship number, e.g. "Alpha/Group-12" or
    // "Alpha/CA-7".
    gp.setLabel( breakDown + "-" + ship.getShipNum());

    // The piece takes its container's location, so the placement test below is really a test of
    // the fleet's location.
    gp.setBoardLocation(containingPiece.getBoardLocation());

    gp.setNote( ship.getComment() );

    ((UnitGamePiece)gp).setServerPieceId(ship.getShipNum());

    if ( ship.isGroup() )
      ((UnitGamePiece)gp).setUnitType(2);
    else
     ((UnitGamePiece)gp).setUnitType(3);

    // Build any relationships.
    gp.setStackPiece(containingPiece.getID());

    // Server status codes: " " is Normal, "C" is Crippled and "D" is Destroyed. Any other code
    // keeps the definition's default status. getStatus must not be null.
    if ( ship.getStatus().equals(" "))
     ((UnitGamePiece)gp).setStatus("Normal");

    if ( ship.getStatus().equals("C"))
     ((UnitGamePiece)gp).setStatus("Crippled");

    if ( ship.getStatus().equals("D"))
     ((UnitGamePiece)gp).setStatus("Destroyed");

    // (0,0) is checked first and sends the piece to the discard pile. Any other location with a
    // zero coordinate, or one beyond the board's width or height, goes off board. This treats
    // valid coordinates as running from 1 to the board size.
    if ( discardedPos.equals(gp.getBoardLocation()) )
     gc.addPieceToDiscardPile(gp);
    else
     // Handle weirdness where the board is not big enough.  If this is the case punt
     // the ship off the board.
     if ( gp.getBoardLocation().x == 0 || gp.getBoardLocation().y == 0 || gp.getBoardLocation().x > getGameBoard().getSize().width ||
          gp.getBoardLocation().y > getGameBoard().getSize().height )
      gc.addPieceOffBoard(gp);
     else
      gc.addPieceToBoard(gp);

    gp.setIsFrozen(false);

    // Setup to the the special piece listing.
    containingPiece.addPieceToStack(gp.getID());

    return gp;
  }

//
// Routines for updating the status / information on the FNE Server.
//

  /**
   * This will occure when the status on a unit changes between normal, crippled and destroyed.
   *
   */
  public void sendStatusChangeToFNEServer(UnitGamePiece gp, String from, String to)
   {
    int shipIds[] = new int[1];
    shipIds[0] = gp.getServerPieceId();

    // Requires a server connection, because server is used directly. Statuses other than these
    // three send nothing.
    if ( "Crippled".equals(to) )
      server.crippleShips(shipIds);
    else if ( "Normal".equals(to) )
      server.repairShips(shipIds);
    else if ( "Destroyed".equals(to) )
      server.destroyShips(shipIds);   
   }

  /**
   * This will send a message to the FNE server.
   */
  public void sendMessageToFNEServer( String msg )
   {
    server.sendMessage(msg);
   }

  /**
   * this will send a change in the system that a particular fleet is in.
   */
  public void sendSystemChangeToFNEServer(UnitGamePiece gp, String from, String to)
   {
    int fleetIds[] = new int[1];

    fleetIds[0] = gp.getServerPieceId();

    // Only fleets (unit type 1) report system changes.
    if ( gp.getUnitType() != 1 )
      return;

    server.changeSystemForFleet(fleetIds,to);   
   }

  /**
   * This is called to send a fleet's move to the FNE server.
   */
   public void sendMoveToFNEServer(UnitGamePiece gp, BoardLocation from, BoardLocation to)
   {
     // Do not send any events to the FNE server that deal with children
     if ( gp.getServerPieceId() <0 || gp.getUnitType() != 1 )
       return;

     // We have to send two different events to the Server.  If it is a move of range 1
     // a normal move event.  Otherwise we will send a strategic movement event.
     if ( server != null )
       {
       // A range of 1 is sent as a single direction step. Any other range, including 0, is sent as
       // a strategic move to the destination.
       int range = HexMapUtil.range(from, to);
       if ( range == 1 )
         {
         // These numbers must match the directions decoded by moveLocation when the server echoes
         // a MOVE event. 0 is up, 1 upper right, 2 lower right, 3 down, 4 lower left, 5 upper
         // left.
         int direction = 0;

         // Determine the direction of the move.
         if ( from.x == to.x )
          { if ( to.y < from.y )
              direction = 0;
            else
             direction = 3;
           }
         else if ( to.x > from.x )
          { if ( to.y > from.y )
              direction = 2;
            else
             if ( to.y < from.y )
              direction = 1;
             else
              if ( (from.x & 0x1) == 1 )
               direction = 2;
              else
               direction = 1;
            }
         else
          { if ( to.y > from.y )
              direction = 4;
            else
             if ( to.y < from.y )
              direction = 5;
             else
              if ( (from.x & 0x1) == 1 )
               direction = 4;
              else
               direction = 5;
            }

         // A sideways move with equal y depends on the column parity. From an odd column it is the
         // lower diagonal (2 or 4), and from an even column it is the upper one (1 or 5),
         // mirroring moveLocation.
         server.moveFleet( gp.getServerPieceId(), direction );
         }
       else
         {
         server.moveFleet( gp.getServerPieceId(), to );
         }
     }
  }
//
// FNEServerListener Callback.
//

  /**
   * Called for each event which the FNEServer returns; events sent by the current
   * server user are skipped.
   *
   * @param event is the event or update which the FNEServer is returning.
   */

  public void processEvent( FNEServer.FNEServerEvent event )
   {
     // lastLog advances before the own-user check, so events this user sent still move the log
     // position forward.
     lastLog = event.getEntryNum();

     System.out.println( "STBTMP - FNEGamePlugin.processEvent - event is /" + event.toString() + "/" );

     // Skip the events sent by this user.
     if ( serverUsername != null && serverUsername.equals(event.getUsername()) )
      return;

     // Check the event type.
     if ( "STRATMOVE".equals(event.getType())  )
      { FNEServer.StrategicMovementEvent stratEvent = (FNEServer.StrategicMovementEvent)event;
        // More than one piece can carry the same server_piece_id, and every match is moved. A
        // fleet's contained ships follow through notifyMovement.
        Vector pieces = getGameController().findGamePieceExistsByAttribute("server_piece_id",new Integer(stratEvent.getFleetId()),0xFF);

        for ( int j = 0; j < pieces.size(); j++ )
         { UnitGamePiece gp = (UnitGamePiece)pieces.elementAt(j);                                     // The target piece.

           // Notify of a move.
           notifyMovement( gp, stratEvent.getLocation(),stratEvent.getUsername() );
          }
      }
     else if ( "MOVE".equals(event.getType()) )
      { FNEServer.MovementEvent moveEvent = (FNEServer.MovementEvent)event;
        Vector pieces = getGameController().findGamePieceExistsByAttribute("server_piece_id",new Integer(moveEvent.getFleetId()),0xFF);

        System.out.println( "STBTMP - FNEGamePlugin.processEvent - Number of pieces is " + pieces.size() );
        for ( int j = 0; j < pieces.size(); j++ )
         { UnitGamePiece gp = (UnitGamePiece)pieces.elementAt(j);
           BoardLocation loc = moveLocation( gp.getBoardLocation(), moveEvent.getDirection());

           System.out.println( "STBTMP - FNEGamePlugin.processEvent - Game piece ID is " + gp.getID() );
           System.out.println( "STBTMP - FNEGamePlugin.processEvent - Game piece UnitType is " + gp.getUnitType() );

           notifyMovement( gp, loc ,moveEvent.getUsername());
          }
      }
     else if ( "CRIPPLE".equals(event.getType()) )
      { FNEServer.CrippleShipEvent crippleEvent = (FNEServer.CrippleShipEvent)event;
        Vector pieces = getGameController().findGamePieceExistsByAttribute("server_piece_id",new Integer(crippleEvent.getShipId()),0xFF);
        
        System.out.println( "STBTMP - FNEGamePlugin.processEvent - Number of pieces is " + pieces.size() );
        for ( int j = 0; j < pieces.size(); j++ )
         { UnitGamePiece gp = (UnitGamePiece)pieces.elementAt(j);
           notifyStatusChange( gp, "Crippled" ,crippleEvent.getUsername());
          }
      }
     else if ( "REPAIR".equals(event.getType()) )
      { FNEServer.RepairShipEvent repairEvent = (FNEServer.RepairShipEvent)event;
        Vector pieces = getGameController().findGamePieceExistsByAttribute("server_piece_id",new Integer(repairEvent.getShipId()),0xFF);

        for ( int j = 0; j < pieces.size(); j++ )
         { UnitGamePiece gp = (UnitGamePiece)pieces.elementAt(j);
           notifyStatusChange( gp, "Normal",repairEvent.getUsername() );
          }
      }
     else if ( "OWNER".equals(event.getType()) )
      {
        FNEServer.SetHexOwnershipEvent ownershipEvent = (FNEServer.SetHexOwnershipEvent)event;

        System.out.println("change hex owner for " + ownershipEvent.getLocation() + " to " + ownershipEvent.getRace() );
        // fireEvent is true so other players see the change, and notifyServer is false so an
        // ownership change that came from the server is not sent back to it.
        changeHexOwner(ownershipEvent.getLocation(),ownershipEvent.getRace(),true,false);
      }
     else if ( "CHATLOG".equals(event.getType()) )
      { FNEServer.ChatLogEvent chatlogEvent = (FNEServer.ChatLogEvent)event;

          getGamePanel().appendNickText(chatlogEvent.getUsername(),chatlogEvent.getComment() + "\n");
      }
   }

   /**
    * Given a starting location, and a direction a unit has to move, this
    * will determine the new location.
    *
    * @param direction is the direction of movement:
    *                  0=Up, 1=Upper Right, 2=Lower Right, 3= Down, 4= Lower Left, 5=Upper Left
    */

   public static BoardLocation moveLocation( BoardLocation loc, int direction )
    { int         newX = loc.x;
      int         newY = loc.y;

      if ( direction == 0 ) newY--;
      // Columns are offset by parity. From an odd column the diagonal moves 5 and 1 also step y
      // up, while 4 and 2 keep y. From an even column, 4 and 2 step y down and 5 and 1 keep y.
      // Example: (3,5) in direction 1 gives (4,4), and (4,5) in direction 1 gives (5,5).
      if ( direction == 5 )
       { if ( (newX%2) == 1 )
          newY--;
         newX--;
        }
      if ( direction == 1 )
       { if ( (newX%2) == 1 )
          newY--;
         newX++;
        }
      if ( direction == 3 ) newY++;
      if ( direction == 4 )
       { if ( (newX%2) == 0 )
          newY++;
         newX--;
        }
      if ( direction == 2 )
       { if ( (newX%2) == 0 )
          newY++;
         newX++;
        }

      return new BoardLocation(newX,newY);
    }

//
// Routines for updating locations of pieces.
//

   /**
    * This will actually perform the movement of the piece which has been notified to be moved.
    *
    */
  protected void notifyMovement( UnitGamePiece gp, BoardLocation loc, String userName )
   { PieceEvent pe;

     System.out.println( "STBTMP - FNEGamePlugin.notifyMovement - " + gp.toString() + " - " + loc.toString() );

      // If the fleet moved then shift all objects that need to be moved.
     if ( gp.getUnitType() == 1 )
      { Vector stackPieces = gp.getAllStackPieceIds();

        // A fleet with no stacked pieces still moves itself, because its own ID is appended below.
        if ( stackPieces == null ) stackPieces = new Vector();

        // Add the actual piece.
        stackPieces.addElement(gp.getID());

        // Process all the pieces.
        for ( int k = 0; k < stackPieces.size(); k++ )
         { UnitGamePiece piece = (UnitGamePiece)getGameController().getGamePiece((String)stackPieces.elementAt(k));

           // Stack IDs whose piece no longer exists are skipped. Each found piece gets its own
           // remote PIECE_UPDATE to the same destination, so the fleet and everything it holds
           // land together.
           if ( piece != null )
            { pe = new PieceEvent(piece.getAttributeObject(), PieceEvent.PIECE_UPDATE,
                            "boardLocation",piece.getBoardLocation(),loc);
              pe.setSentBy(userName);
              pe.setLocal(false);
              getGameController().processEvent(pe);
             }
          }
       }
   }

  /**
  * This will actually notify the system that a particular ship has had it's damage status changed.
  *
  */
  protected void notifyStatusChange( UnitGamePiece gp, String newStatus, String userName )
   { PieceEvent pe;

     // Only single units (type 3) take status changes. Fleet and group pieces ignore cripple and
     // repair events.
     if ( gp.getUnitType() == 3 )
      { pe = new PieceEvent( gp.getAttributeObject(), PieceEvent.PIECE_UPDATE,
                            "status",gp.getStatus(),newStatus);
        pe.setSentBy(userName);
        pe.setLocal(false);
        getGameController().processEvent(pe);
       }
   }

//
// Routines for handling Phases.
//

  /** This will echo the current phase to the player.
    */
  protected void echoPhase()
   { FNEGameBoard board = ((FNEGameBoard)getGameBoard());

     if ( board == null ) return;

     String msg = "Phase " + board.getCurrentTurnPhase().toUserString() + ": ";
     echoMessage( msg, PHASE_ANNOUNCE_STYLE );
   }

  protected void processManageFleet( GamePluginEvent pe )
   { BoardLocation loc = (BoardLocation)pe.getObject();
     String msg = "Fleet reorganization has occurred in hex " + getGameBoard().formatBoardLocation(loc);
     echoMessage( msg, PHASE_ANNOUNCE_STYLE );
   }
  /** This will cause the phase to be advanced.
    */
  public void nextPhase()
   { FNEGameBoard board = ((FNEGameBoard)getGameBoard());

     if ( !isInPlayerMode() ) return;

     board.nextPhase();

     echoPhase();
   }

  /** This will cause the phase to be moved back.
    */
  public void previousPhase()
   { FNEGameBoard board = ((FNEGameBoard)getGameBoard());

     if ( !isInPlayerMode() ) return;

     board.previousPhase();

     echoPhase();
   }

  public static class FactionEvent implements Serializable
   {
    FactionInfo faction;

    public FactionEvent(FactionInfo f)
     { faction = f;
     }

    public FactionInfo getFaction()
     { return faction;
     }
   }

  public static class ChangeOwnership implements Serializable
   {
    BoardLocation location;
    String        owner;

    public ChangeOwnership(BoardLocation loc,String race)
     { location = loc;
       owner = race;
     }

    public BoardLocation getLocation()
     { return location;
     }

    public String getOwner()
     { return owner;
     }
   }

  public static class ChangePlanetOwnership extends ChangeOwnership
   {
    String planetId;

    public ChangePlanetOwnership(BoardLocation loc, String planetId, String race )
     { super(loc,race);
       this.planetId = planetId;
     }

    public String getPlanetId()
     { return planetId;
     }
   }

  public static class UpdatePlanet implements Serializable
   {
    BoardLocation location;
    PlanetInfo planet;

    public UpdatePlanet(BoardLocation loc,PlanetInfo planet)
     { location = loc;
       this.planet = planet;
     }

    public BoardLocation getLocation()
     { return location;
     }

    public PlanetInfo getPlanet()
     { return planet;
     }
   }

//
// Message Processing.
//

  /** This will handle the plugin events received from the other players.
    */
  public void pluginEvent( GamePluginEvent pe )
   { super.pluginEvent(pe);

     // Offline, an event this player fires comes straight back without a sender; it was applied
     // before it was fired.
     if ( pe.getSentBy() == null ) return;

     // Remote events are applied with fireEvent false so that they are not fired again to the
     // other players.
     if ( CREATE_BATTLE_HEX.equals(pe.getType()) )
      { BattleHexEvent event = (BattleHexEvent)pe.getObject();
        BattleHex hex = createBattleHex(event.getLoc(),event.getSystem());
        resolveBattleHex(hex,false);

        // This is the attack announcement.
        String displayMessage = getBattleHexMessagePrefix(hex) +
                 "Created by " + pe.getSentBy() + ".";
        sendMessage(displayMessage,BATTLEBOARD_STYLE);
      }
     else if ( CHANGE_HEXOWNER.equals(pe.getType()) )
      { ChangeOwnership event = (ChangeOwnership)pe.getObject();
        changeHexOwner(event.getLocation(),event.getOwner(),false,false);
      }
     else if ( ADD_FACTION.equals(pe.getType()) )
      {
       FactionEvent event = (FactionEvent)pe.getObject();
       addFaction(event.getFaction(),false);
      }
     else if ( REMOVE_FACTION.equals(pe.getType()) )
      {
       FactionEvent event = (FactionEvent)pe.getObject();
       removeFaction(event.getFaction(),false);
      }
     else if ( SYNC_FACTION.equals(pe.getType()) )
      {
       FactionEvent event = (FactionEvent)pe.getObject();
       syncFaction(event.getFaction(),false);
      }
     else if ( BATTLE_ORDERS.equals(pe.getType()) )
      {
       BattleOrders orders = (BattleOrders)pe.getObject();
System.out.println( "FNEGamePlugin:pluginEvent:Battle Orders received.");
       assignBattleOrders(pe.getSentBy(),orders.getBoardLocation(),orders.getSystem(),orders.getSide(),orders.getBattleOrders());
      }
     else if ( STATE_CHANGE_REQUEST.equals(pe.getType()) )
      {
       StateChangeRequest request = (StateChangeRequest)pe.getObject();
       markBattleStateRequest(request.getLoc(), request.getSystem(),request.getPlayingSide(),request.getStateRequested());
      }
     else if ( VBIR_CHANGE_EVENT.equals(pe.getType()) )
      {
       VBIRChangeEvent event = (VBIRChangeEvent)pe.getObject();
       // The battle hex must already exist on this side. The received vbir is applied as is rather
       // than rolled again.
       BattleHex hex = (BattleHex)battleHexes.get(BattleHex.getKey(event.getLoc(),event.getSystem()));
       hex.setVbir(event.getVBIR());
       ((FNEGamePanel)getGamePanel()).changeVBIR(hex);
      }
     else if ( ADD_BATTLE_BOARD.equals(pe.getType()) )
      {
       BattleBoardEvent event = (BattleBoardEvent)pe.getObject();
       addBattleBoard(event.getLoc(),event.getSystem(),event.getSide(),pe.getSentBy(),false,false);
      }
     else if ( ADD_SHIPS_TO_BATTLE.equals(pe.getType()) )
      {
       AddShipsToBattleEvent event = (AddShipsToBattleEvent)pe.getObject();
       addShipsToBattle(event.getLoc(),event.getSystem(),event.getSide(),event.getPieces(getGameController()),false);
      }
     else if ( REMOVE_SHIPS_FROM_BATTLE.equals(pe.getType()) )
      {
       RemoveShipsFromBattleEvent event = (RemoveShipsFromBattleEvent)pe.getObject();
       removeShipsFromBattle(event.getLoc(),event.getSystem(),event.getSide(),event.getPieces(getGameController()),false);
      }
     else if ( REMOVE_BATTLE_BOARD.equals(pe.getType()) )
      {
       BattleBoardEvent event = (BattleBoardEvent)pe.getObject();
       removeBattleBoard(event.getLoc(),event.getSystem(),event.getSide(),pe.getSentBy(),false,false);
      }
     else if ( MANAGE_FLEET.equals(pe.getType()) )
      {
       processManageFleet(pe);
      }
   }

//
// BATTLE ROUTINES
//


  /** This adds a combat hex to the current collection.
    */
  public BattleHex createBattleHex(BoardLocation loc, String system)
   {
    BattleHex hex = getBattleHex(loc,system);

    if ( hex == null )
     {
      hex = new BattleHex(loc,system);
      battleHexes.put(hex.getKey(),hex);
     }

    return hex;
   }

  /** This looks up a battle hex from the list, and returns it.  If it doesn't find it, it
    * will return null.
    */
  public BattleHex getBattleHex(BoardLocation loc, String system)
   { BattleHex hex = null;
     // The map is created lazily here. createBattleHex puts into battleHexes only after this
     // lookup, so it relies on it to make the map non-null after clearBattleHexes.
     if ( battleHexes == null ) battleHexes = new HashMap();

     String key = BattleHex.getKey(loc,system);
     return (BattleHex)battleHexes.get(key);
   }

  public boolean isBattleHexBeingPlayed(BoardLocation loc, String system)
   { if ( battleHexes == null ) return false;

     BattleHex hex = (BattleHex)battleHexes.get(BattleHex.getKey(loc,system));

     if ( hex == null ) return false;

     return true;
   }

  /** This clears the collection of battle hexes which can be played.
    */
  public void clearBattleHexes()
   {
    // After this, isBattleHexBeingPlayed returns false for every hex until a lookup recreates the
    // map.
    battleHexes = null;
   }

  /** This will attempt to resolve the battle hex at the location given.
   */
  public void resolveBattleHex(BoardLocation loc, String system)
   { resolveBattleHex(loc,system,true);
   }

  /** This will attempt to resolve the battle hex at the location given.
   */
  public void resolveBattleHex(BoardLocation loc, String system, boolean fireEvent)
   { BattleHex hex = getBattleHex(loc,system);

     // Only a newly created hex fires CREATE_BATTLE_HEX. An existing hex is shown again locally
     // without any event.
     if ( hex == null )
      { hex = createBattleHex(loc,system);

        resolveBattleHex(hex,fireEvent);
        return;
       }
     else
      resolveBattleHex(hex,false);
   }

  public void resolveBattleHex(BattleHex hex, boolean fireEvent)
   {
    ((FNEGamePanel)getGamePanel()).createBattleView(hex,fireEvent);

    if ( fireEvent )
     {
      fireGamePluginEvent(CREATE_BATTLE_HEX, new BattleHexEvent(hex));
     }
   }

  /** This is called when a board is being added to the battle hex.
   */
  public void addBattleBoard( BoardLocation loc, String system, String side, String user,
                              boolean active, boolean fireEvent )
   { BattleHex hex = getBattleHex(loc,system);

     if ( hex == null )
      throw new RuntimeException( "Somehow a board was attempted to be added to a non-existent combat hex." );

     String boardName = hex.addSide(side,user);

     ((FNEGamePanel)getGamePanel()).addBattleBoard( hex, boardName, active );

     if ( fireEvent )
      {
       fireGamePluginEvent(ADD_BATTLE_BOARD,new BattleBoardEvent(hex,side));
      }
   }

  /** This is called when ships are being added to a side of the battle hex.
   */
  public void addShipsToBattle( BoardLocation loc, String system, String side, UnitGamePiece pieces[],
                              boolean fireEvent )
   { BattleHex hex = getBattleHex(loc,system);

     if ( hex == null )
      throw new RuntimeException( "Somehow ships were attempted to be added to a non-existent combat hex." );

     if ( hex.getSide(side) == null )
      throw new RuntimeException( "Somehow ships were attempted to be added to a non-existent side of a combat hex." );

     hex.getSide(side).addShipsToPosition("reserve",Arrays.asList(pieces));

     ((FNEGamePanel)getGamePanel()).addShipsToBattle( hex, side, pieces );

     if ( fireEvent )
      {
       fireGamePluginEvent(ADD_SHIPS_TO_BATTLE,new AddShipsToBattleEvent(hex,side,pieces));
      }
   }

  /** This is called when a board is being removed from the battle hex.
   */
  public void removeBattleBoard( BoardLocation loc, String system, String side, String user,
                                 boolean active, boolean fireEvent )
   { System.out.println("STBTMP:removeBattleBoard:removing board " + getGameBoard().formatBoardLocation(loc) + " side " + side);
     BattleHex hex = getBattleHex(loc,system);

     if ( hex == null )
      throw new RuntimeException( "Somehow a board was attempted to be removed from a non-existent combat hex." );

     System.out.println("STBTMP:removeBattleBoard:sides before removal " + hex.getNumSides());
     // Remove the side from the hex.
     boolean success = hex.removeSide(side);
     if ( !success )
       System.out.println("STBTMP:removeBattleBoard:Removal of side from hex failed.");
     
     
     ((FNEGamePanel)getGamePanel()).removeBattleBoard( hex, side );

     if ( fireEvent )
      { fireGamePluginEvent(REMOVE_BATTLE_BOARD,new BattleBoardEvent(hex,side));
      }

     System.out.println("STBTMP:removeBattleBoard:sides after removal " + hex.getNumSides());

     // If the hex is now with no sides we have to remove it from the master list.
     if ( hex.getNumSides() == 0 )
      {
       // The hex stays in battleHexes until its last side is gone. REMOVE_BATTLE_BOARD has already
       // fired by this point, so receivers remove their side before they check for an empty hex.
       battleHexes.remove(hex.getKey());
       ((FNEGamePanel)getGamePanel()).removeBattleView(hex);
      }
   }

  /** This is called when ships are being removed from a side of the battle hex.
   */
  public void removeShipsFromBattle( BoardLocation loc, String system, String side, UnitGamePiece pieces[],
                              boolean fireEvent )
   { BattleHex hex = getBattleHex(loc,system);

     if ( hex == null )
      throw new RuntimeException( "Somehow ships were attempted to be removed from a non-existent combat hex." );

     if ( hex.getSide(side) == null )
      throw new RuntimeException( "Somehow ships were attempted to be removed from a non-existent side of a combat hex." );

     hex.getSide(side).removeShips(Arrays.asList(pieces));

     // Remove the ships and assignments.
     ((FNEGamePanel)getGamePanel()).removeShipsFromBattle( hex, side, pieces );

     if ( fireEvent )
      {
       fireGamePluginEvent(REMOVE_SHIPS_FROM_BATTLE,new RemoveShipsFromBattleEvent(hex,side,pieces));
      }
   }

  /** This will change the hex's owner remotely and locally.
    */
  public void changeHexOwner( BoardLocation loc, String owner )
   { changeHexOwner(loc,owner,true);
   }

  /** This will change the hex's owner remotely and locally.
    */
  public void changeHexOwner( BoardLocation loc, String owner, boolean fireEvent )
   { changeHexOwner(loc,owner,fireEvent,true);
   }

  /** This will change the hex's owner remotely and locally.
    */
  public void changeHexOwner( BoardLocation loc, String owner, boolean fireEvent, boolean notifyServer )
   { ((FNEGameBoard)getGameBoard()).changeHexOwner(loc,owner);

     // The one-argument and two-argument forms both fire and notify. Remote handlers pass false
     // for both.
     if ( fireEvent )
      {
       fireGamePluginEvent(CHANGE_HEXOWNER,new ChangeOwnership(loc,owner));
      }

     // Maybe send info to the server.
     if ( notifyServer && isConnectedToFNEServer() )
      { server.captureHex(loc,owner);
      }
   }

  public void addFaction(FactionInfo faction)
   { addFaction(faction,true);
   }

  public void addFaction(FactionInfo faction, boolean fireEvent)
   { ((FNEGameBoardAttributes)getGameBoard().getBoardAttributeObject()).addFaction(faction);

     if ( fireEvent )
      { fireGamePluginEvent(ADD_FACTION,new FactionEvent(faction));
      }
   }

  public void removeFaction(FactionInfo faction)
   { removeFaction(faction,true);
   }

  public void removeFaction(FactionInfo faction, boolean fireEvent)
   { ((FNEGameBoardAttributes)getGameBoard().getBoardAttributeObject()).removeFaction(faction);

     if ( fireEvent )
      { fireGamePluginEvent(REMOVE_FACTION,new FactionEvent(faction));
      }
   }

  public void syncFaction(FactionInfo faction)
   { syncFaction(faction,true);
   }

  public void syncFaction(FactionInfo faction, boolean fireEvent)
   { FactionInfo existing = ((FNEGameBoardAttributes)getGameBoard().getBoardAttributeObject()).getFaction(faction.getName());

     // A faction that is not present is added without firing. The same instance is not synced with
     // itself. SYNC_FACTION is fired either way when requested.
     if ( existing == null ) addFaction(faction,false);
     else if ( existing != faction ) existing.sync(faction);

     if ( fireEvent )
      { fireGamePluginEvent(SYNC_FACTION,new FactionEvent(faction));
      }
   }

  public void changePlanetOwner( BoardLocation loc, String planetId, String owner )
   { changePlanetOwner(loc,planetId,owner,true);
   }

  public void changePlanetOwner( BoardLocation loc, String planetId, String owner, boolean fireEvent )
   { ((FNEGameBoard)getGameBoard()).changePlanetOwner( loc, planetId, owner );

     if ( fireEvent )
      { fireGamePluginEvent(CHANGE_PLANETOWNER,new ChangePlanetOwnership(loc, planetId, owner) );
      }
   }

  public String getUniqueFleetName(String race, String name)
   { return getUniqueFleetName(race,name,0);
   }

  public String getUniqueFleetName(String race, String name, int instanceNumber)
   { String    fleetName = name;
     Filter    filter;
     Vector    matchingFleets;
     Iterator  i;
     GamePiece gp;

     // Instance 0 uses the name as is, and later instances add a suffix. Example: with "Alpha"
     // taken, "Alpha_1" is tried, then "Alpha_2". Only fleets of the same race are compared.
     if ( instanceNumber != 0 ) fleetName = name + "_" + instanceNumber;

     filter = GamePieceAttributes.createAttributeFilter("Label",fleetName).
                     and(GamePieceAttributes.createAttributeFilter("unit_type",new Integer(1))).
                     and(GamePieceAttributes.createAttributeFilter("race",race));
     matchingFleets = getGameController().filterGamePiecesByFilter( (GamePiece[])getGameBoard().getGamePieces(false).toArray(new GamePiece[0]), filter );

     for ( i = matchingFleets.iterator(); i.hasNext(); )
      {
       gp = (GamePiece)i.next();

       // If the label matches, try the next number.
       if ( gp.getLabel().equals(fleetName) )
        return getUniqueFleetName(race,name,instanceNumber+1);
      }

     return fleetName;
   }

  public String createFleet(String race, String name, BoardLocation loc, boolean notify)
   { GamePieceDefinition  def;
     GamePiece            gp;
     String               fleetName;

     // Create the fleet.  Start by finding the associated piece.
     def = getGamePieceDefUsingBreakdown( race + "/" + "Fleet" );
     fleetName = getUniqueFleetName(race,name);

     // If not create one.
     if ( def == null )
      { def = addGamePieceDefinition( race, "Fleet");
      }

     gp = def.createGamePiece();
     gp.setLabel(fleetName);
     gp.setBoardLocation(loc);
     gp.setStackPiece(true);
     ((UnitGamePiece)gp).setUnitType(1);

     getGameController().addPieceToBoard(gp);

     if ( notify && isConnectedToFNEServer() )
      {
       int fleetId = server.createFleet(race,name,loc,"");
       // A negative id from the server leaves the piece without a server id, so
       // sendMoveToFNEServer will not report its moves.
       if ( fleetId >= 0 )
        ((UnitGamePiece)gp).setServerPieceId(fleetId);
      }

     return gp.getID();
   }

  public String[] getPlayableSides()
   { return new String[0];
   }

  public int getSideNumber( String sideName )
   {
    String[] sides = getPlayableSides();

    if ( sides == null )
     throw new RuntimeException("There are no sides to this game.");

    for ( int i = 0; i < sides.length; i++ )
     { if ( sides[i].equals(sideName) ) return i;
     }

    // -1 means no such side. With the empty side list returned here, every name gives -1.
    return -1;
   }

  public String createFleet(String race, String name, BoardLocation loc)
   { return createFleet(race,name,loc,true);
   }

  public void updateFleetName(String fleetId, String name)
   {
    UnitGamePiece gp = (UnitGamePiece)getGameController().getGamePiece(fleetId);
    boolean hasChanged = true;

    if ( gp != null )
     {
      hasChanged = !name.equals(gp.getPieceName());

      // Set the piece name.
      if ( hasChanged )
       gp.setPieceName(name);
     }

    // The rename is sent whenever connected, even when the name did not change.
    if ( gp != null && isConnectedToFNEServer() )
     {
      server.renameFleet(gp.getServerPieceId(),name);
     }
   }

  public void removeFleet(String fleetId)
   { GamePiece gp = getGameController().getGamePiece(fleetId);

     if ( gp != null )
      {
       // We do not need to notify anybody of a fleet removal.
       getGameController().movePieceToDiscardPile(gp);
      }
   }

  public String splitFleet(String race, String fromFleetId, String name, ArrayList ships)
   {
    return splitFleet(race, fromFleetId, name, ships, true);
   }

  public String splitFleet(String race, String fromFleetId, String name, ArrayList ships, boolean notify)
   {
    UnitGamePiece fromGp = (UnitGamePiece)getGameController().getGamePiece(fromFleetId);

    // Returns null and creates nothing when the source fleet is missing. The new fleet is placed
    // at the source fleet's location.
    if ( fromGp == null ) return null;

    String createdPieceId = createFleet(race,name,fromGp.getBoardLocation(),notify);
    moveShipsToFleet(fromFleetId,createdPieceId,ships,notify);

    return createdPieceId;
   }

  protected void moveShipsToFleet( String fromFleetId, String toFleetId, ArrayList ships,boolean notify )
   { UnitGamePiece fromGp = (UnitGamePiece)getGameController().getGamePiece(fromFleetId);
     UnitGamePiece toGp = (UnitGamePiece)getGameController().getGamePiece(toFleetId);
     int fleetId;
     int shipIds[] = null;

     if ( toGp == null || ships == null ) return;

     // The target's server id is read before the loop. shipIds exists only when notify is set, and
     // a slot stays 0 for a ship ID that has no piece.
     fleetId = toGp.getServerPieceId();

     if ( toGp == null || ships == null ) return;

     // Create the ship Ids.
     if ( notify ) shipIds = new int[ships.size()];

     for ( int i = 0; i < ships.size(); i++ )
      {
       UnitGamePiece gp = (UnitGamePiece) getGameController().getGamePiece((String)ships.get(i));

       // Reassign the ships to the fleet and populate the necessary fields.
       if (fromGp != null) fromGp.removeFromStack( (String)ships.get(i) );

       // Reassign now.
       if ( gp != null )
        {
         // The ship is taken off the source stack even when its piece is not found, but it is
         // added to the target only when it is found.
         if ( shipIds != null )
          shipIds[i] = gp.getServerPieceId();

         // Perform the piece move.
         gp.setStackPiece( toFleetId );
         toGp.addPieceToStack( gp.getID() );
        }
      }

     if ( notify && isConnectedToFNEServer() )
      {
       server.reassignShipsToFleet(shipIds,fleetId);
      }
        
   }

  public void moveShipsToFleet( String fromFleetId, String toFleetId, ArrayList ships )
   { moveShipsToFleet(fromFleetId,toFleetId,ships,true);
   }

  public void assignBattleOrders(String owner, BoardLocation loc, String system, String side, Hashtable orders)
   { BattleHex hex = (BattleHex)battleHexes.get(BattleHex.getKey(loc,system));
     BattleHex.Side sideclass = hex.getSide(side);

     // Try to assign the orders.
     if ( sideclass != null )
      { sideclass.clearOrders();

System.out.println("FNEGamePlugin:assignBattleOrders:Assigning the orders in the hex.");

        sideclass.setOrders(orders);

System.out.println("FNEGamePlugin:assignBattleOrders:Assigning the orders on the board.");
        ((FNEGamePanel)getGamePanel()).assignBattleOrders(hex,side);
      }
   }

  public void markBattleStateRequest(BoardLocation loc, String system, String playingSide, String state)
   { BattleHex hex = (BattleHex)battleHexes.get(BattleHex.getKey(loc,system));

     if ( hex == null )
      { // This should not normally happen.
System.err.println("For some reason, we had to create the battle hex for " + loc.toString() + "/" + system);
        hex = createBattleHex(loc,system);
      }

     // playingSide must already be a side of the hex, because getSide is used directly.
     hex.getSide(playingSide).setAskedState(BattleBoardState.getStateByDesc(state));

     ((FNEGamePanel)getGamePanel()).markBattleStateRequest(loc,system,playingSide,state);

     // If both players are ready to change state.
     if ( hex.isReadyToChangeState() )
      { changeBattleState(hex);

        // Send the other battle orders on.  We have to find the opposite side
        System.out.println("FNEGamePlugin:markBattleStateRequest:User is " + GUB.getGUB().getUserName());
        // After a state change, this client sends the orders of every side it plays other than the
        // requesting side. The requester's own orders are sent from sendStateChangeRequest.
        for ( Iterator i = hex.getSideIterator(); i.hasNext(); )
         { BattleHex.Side side = (BattleHex.Side)i.next();

           System.out.println("FNEGamePlugin:markBattleStateRequest:Side " + side.getName() + " player " + side.getPlayer() + ".");

           // Must be the other side's orders.
           if ( !side.getPlayer().equals(GUB.getGUB().getUserName()) || side.getName().equals(playingSide) ) continue;

           sendAllBattleOrders(hex,side.getName());
         }
      }
   }

  public void changeBattleState(BattleHex hex)
   {

    hex.changeState();
    hex.clearStates();
    ((FNEGamePanel)getGamePanel()).changeBattleState(hex);

    sendMessage(getBattleHexMessagePrefix(hex) + "State has changed to " +
                hex.getState().getDescription() + ".",BATTLEBOARD_STYLE,false);
   }

  private String getBattleHexMessagePrefix(BattleHex hex)
   {
    String prefix = "BattleHex:" + getGameBoard().formatBoardLocation(hex.getLoc());
    // An empty system is left out, e.g. "BattleHex:<loc>:" rather than "BattleHex:<loc>,:".
    if (!hex.getSystem().equals(""))
     prefix += "," + hex.getSystem();
    prefix += ":";

    return prefix;
   }

  public void sendAllBattleOrders(BattleHex hex, String sideName)
   {
    BattleHex.Side side = hex.getSide(sideName);
    sendBattleOrders(hex.getLoc(), hex.getSystem(), side.getName(), hex.getOrders(side));
   }

  public void sendBattleOrders( BoardLocation loc, String system, String side, Hashtable orders )
   {
    fireGamePluginEvent(BATTLE_ORDERS, new BattleOrders(orders,loc,system,side));
   }

  public void sendStateChangeRequest(BattleHex hex, BattleHex.Side side)
   {
    // The request is fired first. Readiness is then checked locally, because this side's request
    // may be the one that completes the change.
    fireGamePluginEvent(STATE_CHANGE_REQUEST,
                        new StateChangeRequest(hex.getLoc(),hex.getSystem(),
                                               side.getName(),side.getAskedState().getDescription()));

    // Whether the state changes, check to see if the hex is ready and change it.
    if ( hex.isReadyToChangeState() )
     {
      changeBattleState(hex);

      sendAllBattleOrders(hex,side.getName());
     }
   }

  public void setVBIR(BattleHex hex)
   { int[] dice = Util.rollDice(1,6);
     int roll = dice[0];
     int vbir = 0;

     // Die to vbir: a 1 gives -2, a 2 gives -1, a 3 or 4 gives 0, a 5 gives +1 and a 6 gives +2.
     switch(roll)
      { case 1: vbir=-2;
            break;
        case 2: vbir=-1;
            break;
        case 5: vbir=1;
            break;
        case 6: vbir=2;
            break;
      }

     // Assign the vbir.
     hex.setVbir(vbir);

     // Show Message about what happened.
     sendMessage("A " + roll + " was rolled for a vbir of " + vbir,"Roll Dice");

     // Now readjust the vbir of the screen.
     ((FNEGamePanel)getGamePanel()).changeVBIR(hex);

     // Notify that an event occurred.
     fireGamePluginEvent(VBIR_CHANGE_EVENT, new VBIRChangeEvent(hex, roll, vbir) );
   }

  /**
   * Damage is a fraction of compot plus plusMinus. The fraction comes from the die roll plus bir,
   * clamped between 0.1 and 0.5. Example: roll 4, bir 2, compot 20, plusMinus 1 gives totalBir 6,
   * percentage 6*0.025+0.1 = 0.25, and damage 0.25*20+1 = 6.0. The message shows (int)damage,
   * which truncates toward zero.
   */
  public void rollForDamage(BattleHex hex, String sideName, int compot, int bir, int plusMinus, String comments)
   { int[] dice = Util.rollDice(1,6);
     int roll = dice[0];
     // A totalBir of 16 or more caps at 0.5, the same value the linear formula gives at exactly 16
     // (16*0.025+0.1). A totalBir of 0 or less floors at 0.1, so the steps are continuous at both
     // ends.
     int totalBir = roll + bir;
     double percentage = .1;

     // Determine the percentage modifier.
     if ( totalBir <= 0 )
      { percentage = .1;
      }
     else if ( totalBir >= 16 )
      { percentage = .5;
      }
     else
      { percentage = totalBir * .025 + .1;
      }

     // Determine the total damage after the roll.
     double damage = percentage * compot + plusMinus;

     // Show Message.
     String message = "BattleHex:" + getGameBoard().formatBoardLocation(hex.getLoc()) +
                      " Side:" + sideName + ": A damage roll of " + roll + " was rolled against a bir of " + bir +
                      " with compot of " + compot + " and adjusted by " + plusMinus + " for " + (int)damage + " damage. " +
                      "(" + percentage + "*" + compot + "=" + damage + ")";
     sendMessage(message,"Roll Dice");

     // If a comment was indicated on the die roll bring it up too.
     if ( !comments.equals("") )
      sendMessage("BattleHex:" + getGameBoard().formatBoardLocation(hex.getLoc()) +
                      " Side:" + sideName + ":" +
                      "A comment of " + comments + " was indicated.", "Roll Dice");
   }

//
// Classes and Structures
//

  static class VBIRChangeEvent implements Serializable
   { BoardLocation loc;
     public BoardLocation getLoc() { return loc; }

     String system="";
     public String getSystem() { return system; }

     int roll = 0;
     public int getRoll() { return roll; }

     int vbir = 0;
     public int getVBIR() { return vbir; }

     public VBIRChangeEvent(BattleHex hex, int roll, int vbir)
      { this.loc = hex.getLoc(); this.system = hex.getSystem();
        this.roll = roll; this.vbir = vbir;
      }
   }

  static class BattleHexEvent implements Serializable
   { BoardLocation loc;
     public BoardLocation getLoc() { return loc; }

     String system="";
     public String getSystem() { return system; }

     public BattleHexEvent(BattleHex hex)
      { this.loc = hex.getLoc(); this.system = hex.getSystem();
      }
   }

  static class BattleBoardEvent implements Serializable
   { BoardLocation loc;
     public BoardLocation getLoc() { return loc; }

     String system="";
     public String getSystem() { return system; }

     String side="";
     public String getSide() { return side; }

     public BattleBoardEvent(BattleHex hex,String side)
      { this.loc = hex.getLoc(); this.system = hex.getSystem();
        this.side = side;
      }
   }

  static class AddShipsToBattleEvent implements Serializable
   { BoardLocation loc;
     public BoardLocation getLoc() { return loc; }

     String system="";
     public String getSystem() { return system; }

     String side="";
     public String getSide() { return side; }

     Vector piecesVector = new Vector();
     /**
      * Only piece IDs travel in the event. The receiver resolves them against its own controller,
      * and an array slot is null where that ID is not found there.
      */
     public UnitGamePiece[] getPieces(GameController gc)
      { UnitGamePiece[] pieces = new UnitGamePiece[piecesVector.size()];
        for ( int i = 0; i < piecesVector.size(); i++ )
         { pieces[i] = (UnitGamePiece)gc.getGamePiece((String)piecesVector.get(i));
         }

        return pieces;
      }

     public AddShipsToBattleEvent(BattleHex hex,String side,UnitGamePiece[] array)
      { this.loc = hex.getLoc(); this.system = hex.getSystem();
        this.side = side;
        piecesVector = new Vector();
        for ( int i = 0; i < array.length; i++ )
         { piecesVector.add(array[i].getID());
         }
      }
   }

  static class RemoveShipsFromBattleEvent implements Serializable
   { BoardLocation loc;
     public BoardLocation getLoc() { return loc; }

     String system="";
     public String getSystem() { return system; }

     String side="";
     public String getSide() { return side; }

     Vector piecesVector = new Vector();
     public UnitGamePiece[] getPieces(GameController gc)
      { UnitGamePiece[] pieces = new UnitGamePiece[piecesVector.size()];
        for ( int i = 0; i < piecesVector.size(); i++ )
         { pieces[i] = (UnitGamePiece)gc.getGamePiece((String)piecesVector.get(i));
         }

        return pieces;
      }


     public RemoveShipsFromBattleEvent(BattleHex hex,String side,UnitGamePiece[] array)
      { this.loc = hex.getLoc(); this.system = hex.getSystem();
        this.side = side;
        piecesVector = new Vector();
        for ( int i = 0; i < array.length; i++ )
         { piecesVector.add(array[i].getID());
         }
      }
   }

  static class BattleOrders implements Serializable
   {
    StringBuffer orders;
    BoardLocation loc;
    String system;
    String side;

    public BattleOrders(Hashtable orders, BoardLocation loc, String system, String side)
     { this.loc = loc;
       this.system = system;
       this.orders = createStringBuffer(orders);
       this.side = side;
     }

    public BattleOrders(Hashtable orders, BattleHex hex, String side)
     { this(orders,hex.getLoc(),hex.getSystem(),side);
     }

    /**
     * Orders are flattened to "key;value,key;value" so they serialize as one string. Keys must
     * contain neither ';' nor ',', and values must not contain ','. The pair order follows
     * Hashtable enumeration, not insertion order. An empty table gives an empty buffer.
     */
    protected StringBuffer createStringBuffer(Hashtable orders)
     {
      Enumeration en1 = orders.keys();
      StringBuffer buf = new StringBuffer();
      while ( en1.hasMoreElements() )
       {
        String key = (String)en1.nextElement();
        buf.append(key);
        buf.append(";");
        buf.append((String)orders.get(key));
        buf.append(",");
       }

      // Remove the last comma.
      if ( buf.length() > 0 )
       buf.setLength(buf.length()-1);

      return buf;
     }

    public BoardLocation getBoardLocation() { return loc; }
    public String getSystem() { return system; }
    public String getSide() { return side; }

    public Hashtable getBattleOrders()
     { StringTokenizer tokenizer = new StringTokenizer(orders.toString(),",");
       Hashtable battleOrders = new Hashtable();
       while(tokenizer.hasMoreTokens())
        { int index;
          String str = tokenizer.nextToken();
          index = str.indexOf(';');
          // The split is at the first ';', so a value may itself contain ';'. Example:
          // "A;fire;now" parses to key "A" and value "fire;now".
          battleOrders.put(str.substring(0,index),str.substring(index+1)); }
       return battleOrders;
     }
   }

  static class StateChangeRequest implements Serializable
   { private BoardLocation loc;
     private String system;
     private String playingSide;
     private String stateRequested;

     public BoardLocation getLoc() { return loc; }
     public String getSystem() { return system; }
     public String getPlayingSide() { return playingSide; }
     public String getStateRequested() { return stateRequested; }

     public StateChangeRequest(BoardLocation loc, String system, String playingSide, String stateRequested)
      { this.loc = loc; this.system = system; this.playingSide = playingSide;
        this.stateRequested = stateRequested;
      }
   }
 }
