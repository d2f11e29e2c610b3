/*
 * Extends the SFB plugin for two-player tournament duels: it loads the tournament impulse lists
 * and ship option files once per process, supplies its own pieces file, panel and ship class, and
 * coordinates the ship choice. The selection panel calls selectShip; online, each choice travels
 * as a SELECT_SHIP message and is stored in msgs by author. postShipSelection waits until two
 * authors are present before placing the local ship and echoing every choice. A GAME_LOADED
 * message from the other player instead closes the selection panel and drops the pending ship.
 */
package gub.plugins.game.sfb_tourn;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GamePanel;
import gub.Util;
import gub.gp.GamePiece;
import gub.net.GUBNetMessage;
import gub.net.server.Result;
import gub.net.server.UserMode;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.sfb.ImpulseSegment;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The tournament duel: each of two players picks a ship in the "Select Ship" tab; once both
 * SELECT_SHIP messages are in, each places its own ship and the choices are echoed.
 */
public class SFBTournPlugin extends SFBPlugin
{
  public static final String PLUGIN_ID = "SFBTourn";

  public static final String SHIP_SELECTION_STYLE = "Ship Selection";
  public static final String SELECT_SHIP = "SELECT_SHIP";
  public static final String GAME_LOADED = "GAME_LOADED";

  public static final String TOURNAMENT_ACT_DECISION_LIST = "Tournament Activity Decision List";
  public static final String TOURNAMENT_IMP_ACT_LIST = "Tournament Impulse Activity List";

  /**
   * Set by the panel through setSelectionPanel; null once the ship is placed or a loaded game
   * replaces the choice.
   */
  protected SFBTournShipSelectionPanel selectionPanel;
  /**
   * The local choice, held until both players have chosen; null once it is placed.
   */
  protected GamePiece selectedShip;
  /** the selection message of each author, the local user's included */
  protected Hashtable msgs = new Hashtable(10);

  /**
   * Shared by all instances, so the static lists load once per process.
   */
  private static boolean loaded;

  public SFBTournPlugin()
  {
    // Without a plugin directory the files are looked up under the default data directory.
    load(getPluginDir() == null ? "data/sfbol" : getPluginDir());
  }

  /**
   * Once per process: the impulse-segment lists, the option mounts of the ships that have them
   * and the option letters. A failing file is printed and the rest are skipped.
   */
  private static synchronized void load(String baseDir)
  {
    if (loaded) return;
    try {
      ImpulseSegment.loadImpulseSegments(TOURNAMENT_IMP_ACT_LIST, Util.getFullPath(baseDir, "tourn_imp.act", GUB.loadFilesAsResource()));
      ImpulseSegment.loadImpulseSegments(TOURNAMENT_ACT_DECISION_LIST, Util.getFullPath(baseDir, "tourn_decision.act", GUB.loadFilesAsResource()));

      OptionSelection.loadOptionSelection("Orion TCA (Playtest)", Util.getFullPath(baseDir, "orion_tca.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Orion TBR", Util.getFullPath(baseDir, "orion.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection(SFBTournShipSelectionPanel.WYN_AUX_BOX, Util.getFullPath(baseDir, "wynaux.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionSelection("Wyn GBS", Util.getFullPath(baseDir, "wyngbs.options", GUB.loadFilesAsResource()));
      OptionSelection.loadOptionAbbreviations(Util.getFullPath(baseDir, "option.letters", GUB.loadFilesAsResource()));
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    // Set even after a failure, so later instances do not retry the load.
    loaded = true;
  }

  protected String getPiecesFilename()
  {
    GamePluginDefinition def = getGamePluginDefinition();
    // No definition means no pieces file; callers get null.
    if (def == null) return null;
    return def.getDir() + "/tournament.pieces";
  }

  public String getActivityDecisionList()
  {
    return TOURNAMENT_ACT_DECISION_LIST;
  }

  public String getSelectImpSegmentList()
  {
    return TOURNAMENT_IMP_ACT_LIST;
  }

  // ---------- the default loads of a tournament ship's racks

  public static ExpendableTypeDef createDefaultDrone()
  {
    Vector packages = new Vector();
    packages.addElement("x");
    return new ExpendableTypeDef("Type-I", "M", packages);
  }

  public static ExpendableTypeDef createDefaultDogfightDrone()
  {
    Vector packages = new Vector();
    packages.addElement("e");
    return new ExpendableTypeDef("Type-VI", "M", packages);
  }

  public static ExpendableTypeDef createDefaultDeathBolt()
  {
    // The non-drone loads take no packages, passed as null.
    return new ExpendableTypeDef("Death Bolt", " ", null);
  }

  public static ExpendableTypeDef createDefaultMassDriver()
  {
    return new ExpendableTypeDef("Mass Driver", " ", null);
  }

  public static ExpendableTypeDef createDefaultTEM()
  {
    return new ExpendableTypeDef("TEM", " ", null);
  }

  public GamePanel createGamePanel(ChatFrame container, GamePanel.Configuration conf)
  {
    return new SFBTournGamePanel(container, conf);
  }

  protected String getShipClassName()
  {
    return "gub.plugins.game.sfb_tourn.gp.SFBTournamentShipGamePiece";
  }

  public String getVersion()
  {
    return "4.1.1";
  }

  public Vector getTextStyles()
  {
    Vector vec = super.getTextStyles();
    // The ship-selection style is appended to the inherited ones so echoMessage can use it.
    vec.addElement(SHIP_SELECTION_STYLE);
    return vec;
  }

  // ---------- ship selection

  public void setSelectionPanel(SFBTournShipSelectionPanel panel)
  {
    selectionPanel = panel;
  }

  /**
   * Offline the ship goes on the board at once; online the choice is sent to the room and the
   * ship waits for the other player's.
   */
  public void selectShip(GamePiece ship, String msg)
  {
    selectedShip = ship;
    if (GUB.getGUB().isWorkOffline()) {
      putShipOnBoard();
      return;
    }
    // Stored under the local user's name so it counts toward the two entries; a later SELECT_SHIP
    // under the same name is treated as a repeat and triggers a board sync.
    msgs.put(GUB.getGUB().getUserName(), msg);
    sendMessageObject(SELECT_SHIP, msg);
    // With only the local entry this returns at once; it places the ship if the other player's
    // choice arrived first.
    postShipSelection(false);
  }

  public boolean processMessage(final GUBNetMessage msg)
  {
    // The base plugin gets first claim on every message.
    if (super.processMessage(msg)) return true;
    // Only another player's GAME_LOADED is handled; the local user's own falls through and ends up
    // unhandled.
    if (GAME_LOADED.equals(msg.getType()) && !msg.getAuthor().equals(GUB.getGUB().getUserName())) {
      // Runs on the event thread because it changes Swing components and the chat area.
      SwingUtilities.invokeLater(new Runnable() {
        public void run()
        {
          echoMessage((String)msg.getObject(), SHIP_SELECTION_STYLE);
          // the other player's saved game replaces the ship selection here too
          if (selectionPanel == null) return;
          selectionPanel.shutDown();
          selectionPanel = null;
          selectedShip = null;
        }
      });
      return true;
    }
    if (!SELECT_SHIP.equals(msg.getType())) return false;

    // a second choice of the same player resyncs the board once the ships are placed
    final boolean sync = msgs.containsKey(msg.getAuthor());
    // Keyed by author, so a repeat choice replaces the old one instead of counting twice.
    msgs.put(msg.getAuthor(), msg.getObject());
    // For the other player's message the room mode is queried, and SetOperatorCallback adds them
    // as operator if needed.
    if (!msg.getAuthor().equals(GUB.getGUB().getUserName()))
      getGamePanel().requestUserMode(new SetOperatorCallback(), msg.getAuthor());
    // Placement and echo run on the event thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run()
      {
        postShipSelection(sync);
      }
    });
    return true;
  }

  /**
   * The other player becomes an operator of the room unless the server reports that mode
   * (OPERATOR_MODE) already.
   */
  class SetOperatorCallback extends ChatPanel.ModeCallback
  {
    public void call(Result result)
    {
      super.call(result);
      if (getMode() != UserMode.OPERATOR_MODE)
        GUB.getGUB().addRoomOperator(getRoomName(), getUsername());
    }
  }

  protected void postShipSelection(boolean sync)
  {
    // Waits for two entries; after only the local selectShip the size is 1 and nothing happens
    // until the other player's message arrives.
    if (msgs.size() < 2) return;
    // Places the local ship if one is still held; putShipOnBoard returns at once when selectedShip
    // is null, as after a repeat message.
    putShipOnBoard();
    // Echoes every stored choice, the local one included, in Hashtable order rather than arrival
    // order.
    for (Enumeration e = msgs.elements(); e.hasMoreElements();)
      echoMessage((String)e.nextElement(), SHIP_SELECTION_STYLE);
    // A repeat choice from a player already in msgs asks the board to resync.
    if (sync) getGameBoard().syncBoard();
  }

  protected void putShipOnBoard()
  {
    // Null after placement or a loaded game, so repeated calls do nothing.
    if (selectedShip == null) return;
    getGameController().addPieceToBoard(selectedShip);
    // The selection panel is closed and dropped as soon as the ship is added.
    selectionPanel.shutDown();
    selectionPanel = null;
    getGameBoard().setCurrentGamePiece(selectedShip, true);
    // Filters the piece list by the chosen ship's related-counter prefix; the selected piece must
    // be an SFBShipGamePiece.
    getGameBoard().setProperty("SFB:filterPieceList", ((SFBShipGamePiece)selectedShip).getRelatedCounterPrefix());
    // The message panel is removed unless the board shows the chat area.
    if (!getGameBoard().isChatAreaShown())
      getGamePanel().removeMessagePanel();
    // Cleared last so a second call does nothing.
    selectedShip = null;
  }
}
