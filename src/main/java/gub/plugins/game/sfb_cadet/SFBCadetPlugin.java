/*
 * Adds tournament-rule data and a two-player ship-selection handshake on top of the base SFB
 * plugin. A static block builds the drone, anti-drone and plasma type tables when the class loads.
 * The constructor reads the impulse-segment lists, option selections and scenario list from the
 * plugin directory once per JVM. Impulse count and EA use are stored on the SFBCadetGameBoard, and
 * the impulse count is fixed at 16 until markInitialized is called. For ship selection, selectShip
 * records and broadcasts the local choice and processMessage records remote ones. Once at least
 * two players' choices are held, the chosen ship goes on the board.
 */
package gub.plugins.game.sfb_cadet;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.gp.GamePiece;
import gub.net.GUBNetMessage;
import gub.net.server.Result;
import gub.net.server.UserMode;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.ActivityDecisionDlg;
import gub.plugins.game.sfb.ActivityDecisionShortDlg;
import gub.plugins.game.sfb.ImpulseSegment;
import gub.plugins.game.sfb.SFBGamePieceSelectorDlg;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb_cadet.data.Scenario;

import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class SFBCadetPlugin extends SFBPlugin
{
  public static final String PLUGIN_ID="SFBCadet";

  public static final String SHIP_SELECTION_STYLE="Ship Selection";
  public static final String SELECT_SHIP="SELECT_SHIP";


  public static final String TOURNAMENT_ACT_DECISION_ABBREV_LIST="Tournament Activity Decision Abbrev. List";
  public static final String TOURNAMENT_ACT_DECISION_LIST="Tournament Activity Decision List";
  public static final String TOURNAMENT_IMP_ACT_LIST="Tournament Impulse Activity List";

  /**
   * Filled once by the static block and returned directly by the static getters, so callers share
   * these collections.
   */
  static Vector tournamentDrones;
  static Vector tournamentAntiDrones;
  static Hashtable tournamentPlasma;
  protected SFBCadetShipSelectionPanel selectionPanel;
  protected GamePiece selectedShip;
  /**
   * Ship-selection messages keyed by author name. A repeat message from the same author replaces
   * the earlier one, so the size counts distinct players.
   */
  protected Hashtable msgs=new Hashtable(10);

  public static String[] plasmaTypes={"Standard", "Enveloper", "Pseudo"};
  public static String[] plasmas={"R", "S", "G", "F"};

  static {
    // Static initializers run in textual order, so plasmas and plasmaTypes are already set here.
    // Moving their declarations below this block would leave them null when the loop runs.
    tournamentAntiDrones=new Vector();
    tournamentDrones=new Vector();
    tournamentPlasma=new Hashtable();
    tournamentDrones.addElement(new ExpendableTypeDef("Type-I", "M", null));
    tournamentDrones.addElement(new ExpendableTypeDef("Type-IV", "M", null));
    tournamentDrones.addElement(new ExpendableTypeDef("Type-I", "F", null));
    tournamentDrones.addElement(new ExpendableTypeDef("Type-IV", "F", null));

    tournamentAntiDrones.addElement(new ExpendableTypeDef("Type-VI", "M", null));
    tournamentAntiDrones.addElement(new ExpendableTypeDef("Type-VI", "F", null));

    for (int i=0; i<plasmas.length; i++) {
      tournamentPlasma.put(plasmas[i], createPlasmaTypeDefs(plasmas[i]));
    }
  };

  boolean initialized=false;

  public SFBCadetPlugin()
  {
    load(getPluginDir());
  }

  public ActivityDecisionDlg createActivityDlg(String listName, String segment)
  {
    // Both the last segment and this player's impulse action come from the board, so the dialog
    // opens with the board's current state.
    return new ActivityDecisionShortDlg(this, listName, ((SFBCadetGameBoard)getGameBoard()).getLastSegment(), ((SFBCadetGameBoard)getGameBoard()).getMyImpulseAction(), segment);
  }

  public void markInitialized()
  {
    initialized=true;
    ((SFBCadetGameBoard)getGameBoard()).markInitialized();
  }

  public int getNumberOfImpulses()
  {
    // Until markInitialized runs, the board may not hold a scenario's value yet, so the default is
    // 16.
    if(!initialized) return 16;
    return ((SFBCadetGameBoard)getGameBoard()).getNumberOfImpulses();
  }

  public void setNumberOfImpulses(int num)
  {
    ((SFBCadetGameBoard)getGameBoard()).setNumberOfImpulses(num);
  }

  public void setUsesEas(boolean ea)
  {
    ((SFBCadetGameBoard)getGameBoard()).setUsesEas(ea);
  }

  protected boolean checkForUnSubmittedEas(String title)
  {
    // When the board does not use EAs, the parent's check is skipped and true is returned.
    if(((SFBCadetGameBoard)getGameBoard()).usesEas()) {
      return super.checkForUnSubmittedEas(title);
    }
    return true;
  }

  public String getActivityDecisionAbbrevList()
  {
    return TOURNAMENT_ACT_DECISION_ABBREV_LIST;
  }

  public String getActivityDecisionList()
  {
    return TOURNAMENT_ACT_DECISION_ABBREV_LIST;
  }

  public String getSelectImpSegmentList()
  {
    return TOURNAMENT_IMP_ACT_LIST;
  }


  private static boolean loaded;

  /**
   * The pieces file is read from the plugin's directory.
   */
  protected String getPiecesFilename()
  {
    GamePluginDefinition def=getGamePluginDefinition();
    if(def==null) return null;
    return def.getDir()+"/cadet.pieces";
  }


  private static synchronized boolean isLoaded()
  {
    return loaded;
  }


  /**
   * The method is static and synchronized, so concurrent constructors load only once. isLoaded
   * takes the same class lock, which is reentrant.
   */
  private static synchronized void load(String baseDir)
  {
    if(isLoaded()) return;

    try {
      ImpulseSegment.loadImpulseSegments(TOURNAMENT_IMP_ACT_LIST, Util.getFullPath(baseDir, "tourn_imp.act", GUB.loadFilesAsResource()));
      ImpulseSegment.loadImpulseSegments(TOURNAMENT_ACT_DECISION_LIST, Util.getFullPath(baseDir, "tourn_decision.act", GUB.loadFilesAsResource()));
      ImpulseSegment.loadImpulseSegments(TOURNAMENT_ACT_DECISION_ABBREV_LIST, Util.getFullPath(baseDir, "tourn_dec_abbrev.act", GUB.loadFilesAsResource()));

      OptionSelection.loadOptionSelection("Orion TCA (Playtest)", Util.getFullPath(baseDir, "orion_tca.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Orion TBR", Util.getFullPath(baseDir, "orion.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Wyn TAxBC", Util.getFullPath(baseDir, "wynaux.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Wyn GBS", Util.getFullPath(baseDir, "wyngbs.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionAbbreviations(Util.getFullPath(baseDir, "option.letters", GUB.loadFilesAsResource()));

      Scenario.loadScenarioList(Util.getFullPath(baseDir, "scenarios.txt", GUB.loadFilesAsResource()));
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
    // This is set even when a file failed and the Throwable was only printed. Later plugin
    // instances therefore never retry the load.
    loaded=true;
  }

  public DroneDefLibrary loadDroneLibrary(String type) throws FileNotFoundException, IOException{
    DroneDefLibrary lib=new DroneDefLibrary();
    GamePluginDefinition def=getGamePluginDefinition();
    if(def==null) return null;

    // The file name is "Tourn", then the type, then ".lib", resolved in the plugin's directory.
    lib.load(Util.getFullPath(def.getDir(), "Tourn"+type+".lib", true), true);

    return lib;
  }

  public boolean isDroneLibraryEditable(String type)
  {
    // Tournament drone libraries are never editable, whatever the type.
    return false;
  }

  public static ExpendableTypeDef createDefaultDrone()
  {
    Vector packages=new Vector();
    packages.addElement("x");
    return new ExpendableTypeDef("Type-I", "M", packages);
  }

  public static ExpendableTypeDef createDefaultDogfightDrone()
  {
    Vector packages=new Vector();
    packages.addElement("e");
    return new ExpendableTypeDef("Type-VI", "M", packages);
  }

  public static ExpendableTypeDef createDefaultAntiDrone()
  {
    return new ExpendableTypeDef("ADD", " ", null);
  }

  /**
   * Starts at the given letter in plasmas and includes every later letter. F gets no Enveloper,
   * and only the first letter processed gets a Pseudo. Tracing "S": S gets Standard, Enveloper and
   * Pseudo, G gets Standard and Enveloper, F gets Standard, giving 6 defs. "R" gives 3+2+2+1=8,
   * and "F" gives Standard and Pseudo. A type not in plasmas yields an empty Vector.
   */
  public static Vector createPlasmaTypeDefs(String type)
  {
    boolean create=false;
    Vector v, tournamentPlasma=new Vector();
    boolean first=true;

    for(int i=0; i<plasmas.length; i++) {
      if(type.equals(plasmas[i])) create=true;
      if(!create) continue;
      for(int j=0; j<plasmaTypes.length; j++) {
        v=new Vector();
        if(!plasmas[i].equals("F")||!plasmaTypes[j].equals("Enveloper")) {
          if(plasmaTypes[j].equals("Pseudo")) { // only one Pseudo-Plasma.
            if(first) first=false;
            else continue;
          }
          v.addElement(plasmaTypes[j]);
          tournamentPlasma.addElement(new ExpendableTypeDef("Plasma-"+plasmas[i], " ", v));
          v=null;
        }
      }
    }
    return tournamentPlasma;
  }

  public static Vector getTournamentDrones()
  {
    return tournamentDrones;
  }

  public static Vector getTournamentAntiDrones()
  {
    return tournamentAntiDrones;
  }

  public static Vector getTournamentPlasma(String type)
  {
    return(Vector)tournamentPlasma.get(type);
  }

  public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf)
  {
    return new SFBCadetGamePanel(container, conf);
  }

  public void selectPiece(Frame parent)
  {
    GamePiece piece=null;
    GameFrame gf=GUB.getGUB().getUI().getGameFrame(this);

    // An existing dialog is reopened and pointed at the board's pending add location instead of
    // being rebuilt.
    if(selectorDlg!=null) {
      selectorDlg.setVisible(true);
      if(getGameBoard().getAddPieceLocation()!=null) {
        selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
      }
      return;
    }
    if(gf==null) return;
    GameController gc=gf.getGamePanel().getGameController();
    selectorDlg=
        new SFBGamePieceSelectorDlg(parent, gc, (String)getGameBoard().getProperty("SFB:filterPieceList"), false,
                                    false);
  }

  public String getVersion()
  {
    return "4.1.1";
  }

  public boolean processMessage(GUBNetMessage msg)
  {
    if(super.processMessage(msg)==true) return true;

    if(msg.getType().equals(SELECT_SHIP)) {
      // sync is true when this author had already sent a selection. After the pieces are placed,
      // the board is then resynced.
      boolean sync=msgs.containsKey(msg.getAuthor());
      msgs.put(msg.getAuthor(), msg.getObject());

      // Other players are made room operators. The callback adds them only if the resulting mode
      // is not already operator.
      if(!msg.getAuthor().equals(GUB.getGUB().getUserName())) { // no need to set op for myself.
        getGamePanel().requestUserMode(new SetOperatorCallback(), msg.getAuthor());
      }

      // Placement touches Swing components, so it is deferred to the event thread.
      SwingUtilities.invokeLater(new PostShipSelection(sync));

      return true;
    }

    return false;
  }

  /**
   * Runs after the user-mode request. If the user did not end up in operator mode, it registers
   * them as a room operator.
   */
  class SetOperatorCallback extends ChatPanel.ModeCallback
  {
    public void call(Result result)
    {
      super.call(result);
      if(getMode()!=UserMode.OPERATOR_MODE) {
        GUB.getGUB().addRoomOperator(getRoomName(), getUsername());
      }
    }
  }

  public Vector getTextStyles()
  {
    Vector vec=super.getTextStyles();

    // This registers the style that postShipSelection uses to echo each player's selection
    // message.
    vec.addElement(SHIP_SELECTION_STYLE);

    return vec;
  }

  class PostShipSelection implements Runnable
  {
    boolean sync;

    public PostShipSelection(boolean sync)
    {
      this.sync=sync;
    }

    public void run()
    {
      postShipSelection(sync);
    }
  }

  protected void postShipSelection(boolean sync)
  {
    // At least two entries are needed, meaning the local player plus at least one other. A lone
    // local selection waits until a remote SELECT_SHIP arrives.
    if(msgs.size()>=2) {
      putShipOnBoard();

      // Every stored message is echoed, the local one included, and the map is not cleared
      // afterwards.
      for(Enumeration enum_=msgs.elements(); enum_.hasMoreElements();) {
        echoMessage((String)enum_.nextElement(), SHIP_SELECTION_STYLE);
      }
      if(sync)getGameBoard().syncBoard();
    }
  }

  /**
   * Relies on setSelectionPanel having been called before a ship is chosen. Clearing selectedShip
   * at the end makes later calls do nothing, so the ship is placed once.
   */
  protected void putShipOnBoard()
  {
    if(selectedShip!=null) {
      getGameController().addPieceToBoard(selectedShip);
      selectionPanel.shutDown();
      selectionPanel=null;
      getGameBoard().setCurrentGamePiece(selectedShip, true);
      // Later piece selection in selectPiece is limited to counters related to this ship.
      getGameBoard().setProperty("SFB:filterPieceList", ((SFBShipGamePiece)selectedShip).getRelatedCounterPrefix());

      if(!getGameBoard().isChatAreaShown()) {
        getGamePanel().removeMessagePanel();
      }
      selectedShip=null;
    }
  }

  public void setSelectionPanel(SFBCadetShipSelectionPanel panel)
  {
    selectionPanel=panel;
  }

  public void selectShip(GamePiece ship, String msg)
  {
    selectedShip=ship;

    // Offline play skips the handshake and places the ship at once.
    if(GUB.getGUB().isWorkOffline()) {
      putShipOnBoard();
    }
    else {
      // The message is stored under the local user name before sending, so postShipSelection
      // counts it. The ship is placed now only if another player's choice has already arrived.
      msgs.put(GUB.getGUB().getUserName(), msg);
      sendMessageObject(SELECT_SHIP, msg);
      postShipSelection(false);
    }
  }

  public String getMassiveAddClass()
  {
    // The same class name is used by SFBCadetScenarioPanel to decide which piece definitions count
    // as ships.
    return "gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece";
  }
}
