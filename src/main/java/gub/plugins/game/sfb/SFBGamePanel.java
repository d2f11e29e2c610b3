/*
 * Hosts the sfb game: it builds an SFBGameBoardController and listens to its piece and board
 * events, keeping per-owner EAF and squadron containers in step with the board. Added or changed
 * pieces go through showEaf and showSquadron into showPanel, which makes one container per owner
 * the first time and then updates the piece in it. Removed pieces are taken out of both owner maps
 * and out of the weapon status tabs. The impulse chart and the two weapon status tabs are made
 * lazily when the floating windows are set up, and net messages are offered to the plugin before
 * the base sees them.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.Util;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.net.GUBNetMessage;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JComponent;

import pd.pfranz.ui.tabwin.TabWindow;

/**
 * Game panel of the sfb plugins: the impulse chart tab and the EAFs of each owner's ships, in a
 * tab or in a window per owner.
 */
public class SFBGamePanel extends GamePanel implements PieceListener, BoardListener
{
  /**
   * Maps an owner name to that owner's EAF container, a tab or a window; a null owner is stored
   * under the empty string.
   */
  protected HashMap eafs = new HashMap();
  /**
   * Maps an owner name to that owner's squadron tab, keyed the same way as eafs.
   */
  protected HashMap squadrons = new HashMap();
  protected static Image eafImage;
  protected SFBImpulseChart impulseChart;
  /**
   * Made together in initFloatingWindows and null before then, which boardEvent checks before
   * using them.
   */
  protected SystemBoxStatusPanel weaponStatusPanel;
  protected SystemBoxStatusPanel oppWeaponStatusPanel;

  public SFBGamePanel(ChatFrame container, GamePanel.Configuration conf) {
    super(container, conf);
  }

  public void initGameBoardController(GamePlugin plugin) {
    controller = new SFBGameBoardController(null, GUB.getGUB().getProperties(), plugin);
    // Registered as both listeners, so pieceEvent and boardEvent below keep the EAF and squadron
    // views in step with the board.
    controller.addPieceListener(this);
    controller.addBoardListener(this);
  }

  protected void postInit() {
    super.postInit();
  }

  /**
   * The pieces window, then the impulse chart tab.
   */
  protected void initFloatingWindows() {
    super.initFloatingWindows();
    // Called for its side effect: it makes the chart and its tab when they are missing.
    getImpulseChart();
    // The null check keeps repeated calls from adding the weapon status tabs twice; the panel made
    // with false is the one boardEvent fills with non-local pieces.
    if (weaponStatusPanel == null) {
      weaponStatusPanel = new SystemBoxStatusPanel(getGameController());
      getTabsMain().addTab("Weapon Status", weaponStatusPanel);
      oppWeaponStatusPanel = new SystemBoxStatusPanel(getGameController(), false);
      getTabsMain().addTab("Opponent Weapon Status", oppWeaponStatusPanel);
    }
  }

  /**
   * Made on first use and put in a tab of its own.
   */
  public SFBImpulseChart getImpulseChart() {
    if (impulseChart == null) {
      impulseChart = new SFBImpulseChart((SFBPlugin)getGamePlugin());
      getTabsMain().addTab("Impulse Chart", impulseChart);
    }
    return impulseChart;
  }

  /**
   * Messages that are not board events go to the plugin first.
   */
  public void objectRecieved(GUBNetMessage msg) {
    // When processMessage returns true, the message is consumed and the base never sees it;
    // SFBPlugin's own processMessage returns false, so every message passes on there.
    if (getGamePlugin() instanceof SFBPlugin && ((SFBPlugin)getGamePlugin()).processMessage(msg))
      return;
    super.objectRecieved(msg);
  }

  public void pieceEvent(PieceEvent pe) {
    super.pieceEvent(pe);
    // Only change and update events refresh the views.
    if (PieceEvent.PIECE_CHANGE.equals(pe.getType()) || PieceEvent.PIECE_UPDATE.equals(pe.getType())
        || PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType())) {
      GamePiece gp = getGameController().getGamePiece(pe.getId());
      // The null check skips ids the controller has no piece for; passing false for bringToFront
      // updates the piece without selecting or raising it, unless its container is new.
      if (gp != null)
        showEaf(gp.getAttributeObject(), true, false);
      if (gp != null)
        showSquadron(gp.getAttributeObject(), true, false);
    }
  }

  public void boardEvent(BoardEvent e) {
    super.boardEvent(e);
    if ("MsgBoardPcAdded".equals(e.getType()) && e.getObject() instanceof GamePieceAttributes) {
      GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
      showEaf(attribs, true, false);
      showSquadron(attribs, true, false);
      // Only moving pieces that carry a system box status are listed; local ones go to the
      // player's panel and all others to the opponents' panel.
      if (weaponStatusPanel != null && attribs instanceof SFBMovingGamePieceAttributes
          && ((SFBMovingGamePieceAttributes)attribs).getSystemBoxStatus() != null)
        (attribs.isLocal() ? weaponStatusPanel : oppWeaponStatusPanel).addPiece((SFBMovingGamePieceAttributes)attribs);
    }
    else if ("MsgBoardPcRemoved".equals(e.getType()) && e.getObject() instanceof GamePieceAttributes) {
      // The piece is removed from both maps; removeTab ignores owners that have no container.
      removeTab((GamePieceAttributes)e.getObject(), eafs);
      removeTab((GamePieceAttributes)e.getObject(), squadrons);
      // Both status panels are made together, so checking one guards both.
      if (weaponStatusPanel != null) {
        weaponStatusPanel.removePiece(((GamePieceAttributes)e.getObject()).getID());
        oppWeaponStatusPanel.removePiece(((GamePieceAttributes)e.getObject()).getID());
      }
    }
  }

  /**
   * Shown, labelled ships with an EAF get a tab in their owner's EAF panel.
   */
  public void showEaf(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
    // Hidden or unlabelled pieces are skipped, so a piece gets no EAF view until a later event
    // finds it shown.
    if (attribs == null || attribs.getLabel() == null || !attribs.isShown())
      return;
    if (!(attribs instanceof SFBShipGamePieceAttributes) || ((SFBShipGamePieceAttributes)attribs).getEaf() == null)
      return;
    // The per-plugin user setting "<pluginId>.eafWindowPopup", false by default, picks a separate
    // window per owner instead of a tab.
    if (GUB.getUserInfoPropBoolean(getGamePlugin().getPluginId() + ".eafWindowPopup", false))
      showEafDialog(attribs, selectOnly, bringToFront);
    else
      showEafTab(attribs, selectOnly, bringToFront);
  }

  protected void showEafTab(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
    // The anonymous PanelAction tells showPanel how to title, build and store the container; the
    // second argument is the window name, which only the window variant uses.
    showPanel(attribs, selectOnly, bringToFront, new PanelAction(this, null) {
      public String getTitle(String owner) {
        // The owner is compared with the local user name, so the player's own ships get the "My
        // EAFs" title.
        if (owner.equals(GUB.getGUB().getUserName()))
          return "My EAFs (" + owner + ")";
        return "Opponent EAFs (" + owner + ")";
      }
      public JComponent createComponent(GamePlugin plugin, boolean local) {
        return new MultishipEafPanel((SFBPlugin)plugin, local);
      }
      public TabWindow createContainer(String title, JComponent comp) {
        return new MultiPieceJPanel(SFBGamePanel.this, getTabsMain(), title, comp);
      }
      public HashMap getHash() { return eafs; }
    });
  }

  protected void showEafDialog(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
    // The local player's window is named MyEaf; each opponent gets OppEaf plus its number from the
    // board attributes, e.g. OppEaf1 for the first opponent asked for.
    String windowName;
    if (attribs.isLocal())
      windowName = "MyEaf";
    else
      windowName = "OppEaf" + ((SFBGameBoard)getGameBoard()).getOpponentEafNumber(attribs.getOwner());
    showPanel(attribs, selectOnly, bringToFront, new PanelAction(this, windowName) {
      public String getTitle(String owner) {
        if (owner.equals(GUB.getGUB().getUserName()))
          return "My EAFs (" + owner + ") - " + getChannelName();
        return "Opponent EAFs (" + owner + ") - " + getChannelName();
      }
      public JComponent createComponent(GamePlugin plugin, boolean local) {
        return new MultishipEafPanel((SFBPlugin)plugin, local);
      }
      public TabWindow createContainer(String title, JComponent comp) {
        // name is the window name passed to this PanelAction above.
        MultiPiecePanelFrame win = new MultiPiecePanelFrame(SFBGamePanel.this, title, comp, name);
        win.setIconImage(eafImage);
        return win;
      }
      public HashMap getHash() { return eafs; }
    });
  }

  /**
   * Shown, labelled shuttles of a squadron get a row in their owner's squadron tab.
   */
  public void showSquadron(GamePieceAttributes attribs, boolean selectOnly, boolean bringToFront) {
    if (attribs == null || attribs.getLabel() == null || !attribs.isShown())
      return;
    // Only shuttles that have a squadron name are listed.
    if (!(attribs instanceof SFBShuttleGamePieceAttributes) || ((SFBShuttleGamePieceAttributes)attribs).getSquadronName() == null)
      return;
    showPanel(attribs, selectOnly, bringToFront, new PanelAction(this, null) {
      public String getTitle(String owner) {
        if (owner.equals(GUB.getGUB().getUserName()))
          return "My Fighter Squadrons (" + owner + ")";
        return "Opponent Fighter Squadrons (" + owner + ")";
      }
      public JComponent createComponent(GamePlugin plugin, boolean local) {
        return new MultiSquadronPanel((SFBPlugin)plugin, local);
      }
      public TabWindow createContainer(String title, JComponent comp) {
        return new MultiPieceJPanel(SFBGamePanel.this, getTabsMain(), title, comp);
      }
      public HashMap getHash() { return squadrons; }
    });
  }

  /**
   * The owner's container is made the first time; the piece is then added or updated in it.
   */
  protected void showPanel(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront, PanelAction action) {
    // makeVisible starts as bringToFront and is forced on for a newly made container, so a new
    // owner's view always appears.
    boolean makeVisible = bringToFront;
    if (attribs == null || attribs.getLabel() == null)
      return;
    String owner = attribs.getOwner();
    // A null owner maps to "", so such pieces still share one container.
    if (owner == null)
      owner = "";
    TabWindow panel = (TabWindow)action.getHash().get(owner);
    if (panel == null) {
      // local decides whether the component is built as the player's own view or an opponent's.
      boolean local = owner.equals(GUB.getGUB().getUserName());
      panel = action.createContainer(action.getTitle(owner), action.createComponent(getGamePlugin(), local));
      // Only window containers are registered as floating windows; tab containers stay in the
      // tabs.
      if (panel instanceof Window)
        addFloatingWindow((Window)panel);
      action.getHash().put(owner, panel);
      makeVisible = true;
    }
    // The container must also be a MultiPiecePanel, and updatePiece runs on every call, whether
    // the container is new or not.
    if (makeVisible)
      panel.makeVisible();
    ((MultiPiecePanel)panel).updatePiece(attribs);
    // Only a raise selects the piece and brings the container forward; plain updates leave the
    // selection and focus alone.
    if (bringToFront) {
      ((MultiPiecePanel)panel).selectPiece(attribs);
      panel.bringToFront();
    }
    // Invalidate, then repaint, so the container lays itself out again after its rows change.
    panel.getComponent().invalidate();
    panel.getComponent().repaint();
  }

  public void removeTab(GamePieceAttributes attribs, HashMap hash) {
    if (attribs == null || attribs.getLabel() == null)
      return;
    // Uses the same owner-to-key rule as showPanel, so removal finds the container the piece was
    // shown in.
    String owner = attribs.getOwner() == null ? "" : attribs.getOwner();
    MultiPiecePanel panel = (MultiPiecePanel)hash.get(owner);
    if (panel != null)
      panel.removePiece(attribs);
  }
}
