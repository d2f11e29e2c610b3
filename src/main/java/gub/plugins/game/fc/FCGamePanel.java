/*
 * Builds the FC game window around a board controller whose piece and board events this panel
 * receives. Each piece's attributes are routed into several views: one SSD panel and one
 * fighter-squadron panel per owner, held in the owner-keyed maps ssds and squadrons; a units
 * panel; an energy-allocation panel; and two weapon-status panels, one for local pieces and one
 * for other players' pieces. The board attributes decide whether each view is a popup frame or a
 * tab in the main tab set. The convert methods switch a view between those two forms.
 * initGameBoardController and the container setup must run before events arrive, because the event
 * handlers use weaponStatusPanel and oppWeaponStatusPanel without a null check.
 */
package gub.plugins.game.fc;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GamePanel;
import gub.Util;
import gub.board.NamedTabFrame;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.FacingGamePiece;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.gp.FCBaseGamePiece;
import gub.plugins.game.fc.gp.FCMiscGamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePieceAttributes;
import gub.plugins.game.fc.gp.FCSeekingWeaponGamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;
import gub.plugins.game.fc.gp.FCShuttleGamePieceAttributes;
import gub.plugins.game.fc.ui.EnergyAllocationPanel;
import gub.plugins.game.fc.ui.UnitsTabPanel;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;

/**
 *  Game panel for the FC game plugin
 */
public class FCGamePanel extends GamePanel implements PieceListener, BoardListener
{

  /**
   * Simple constructor to create an FCGamePanel
   *
   * @param container the chat frame holding this panel
   * @param conf panel configuration
   */
  public FCGamePanel(ChatFrame container, GamePanel.Configuration conf) {
    super(container, conf);
  }

  /**
   * Creates the FC controller and registers this panel as both its piece listener and its board
   * listener, so that controller changes reach pieceEvent and boardEvent.
   */
  public void initGameBoardController(GamePlugin plugin) {
    controller = new FCGameBoardController(null, GUB.getGUB().getProperties(), plugin);
    controller.addPieceListener(this);
    controller.addBoardListener(this);
  }

  /**
   * Runs the base floating-window setup first, then builds the weapon-status containers, the units
   * container and the EA container in that order.
   */
  protected void initFloatingWindows() {
    super.initFloatingWindows();
    initWeaponStatusContainer();
    initUnitsPanelContainer();
    initEaPanelContainer();
  }

  /**
   * Calls initWeaponStatusContainer again after base initialisation; the null guards inside it
   * mean this only builds panels that do not exist yet.
   */
  protected void postInit() {
    super.postInit();
    initWeaponStatusContainer();
  }

  /**
   * Builds the local and opponent weapon-status views once each; a second call leaves any existing
   * panel and container as they are.
   */
  protected void initWeaponStatusContainer() {
    if (weaponStatusPanel == null ) {
      // The one-argument panel holds local pieces; the opponent panel below is built with false
      // and receives every non-local moving piece.
      weaponStatusPanel = new SystemBoxStatusPanel(getGameController());

      // A popup becomes a NamedTabFrame, otherwise a tab in the main tab set; the same board flag
      // decides the form of both weapon-status views.
      if (getFCGameAttributes().isWeaponStatusWindowPopup() ) {
        weaponStatusContainer = new NamedTabFrame("Weapon Status", weaponStatusPanel,
                                                  "WeaponStatus");
      }
      else {
        weaponStatusContainer = new WindowTab(getTabsMain(), "Weapon Status",
                                              weaponStatusPanel);
      }

      weaponStatusContainer.makeVisible();
      // Only popup frames are registered as floating windows; tabs live inside the main tab set
      // and are not registered.
      if (weaponStatusContainer instanceof Window)
        addFloatingWindow(((Window)weaponStatusContainer));
    }

    if (oppWeaponStatusPanel == null ) {
      oppWeaponStatusPanel = new SystemBoxStatusPanel(getGameController(), false);

      if (getFCGameAttributes().isWeaponStatusWindowPopup() ) {
        oppWeaponStatusContainer = new NamedTabFrame("Opponent Weapon Status",
                                                     oppWeaponStatusPanel,
                                                     "OppWeaponStatus");
      }
      else {
        oppWeaponStatusContainer = new WindowTab(getTabsMain(), "Opponent Weapon Status",
                                                 oppWeaponStatusPanel);
      }

      oppWeaponStatusContainer.makeVisible();
      if (oppWeaponStatusContainer instanceof Window)
        addFloatingWindow(((Window)oppWeaponStatusContainer));
    }
  }

  /**
   * Unlike the weapon-status views, this has no guard, so every call replaces unitsPanel and
   * unitsContainer with new instances.
   */
  protected void initUnitsPanelContainer() {
    unitsPanel = new UnitsTabPanel(getGameController());

    if (getFCGameAttributes().isUnitsPanelWindowPopup() ) {
      unitsContainer = new NamedTabFrame("Units",
                                         unitsPanel,
                                         "UnitsPanel");
      // Only the popup form is adjusted, because the tab form has no window of its own.
      Util.adjustWindow((Window)unitsContainer);
    }
    else {
      unitsContainer = new WindowTab(getTabsMain(), "Units",
                                     unitsPanel);
    }

    unitsContainer.makeVisible();
    if (unitsContainer instanceof Window)
      addFloatingWindow(((Window)unitsContainer));
  }

  /**
   * Builds the energy-allocation view; each call replaces eaPanel and actionContainer, and the
   * popup form is packed to its preferred size.
   */
  protected void initEaPanelContainer() {
    eaPanel = new EnergyAllocationPanel(getGameController());

    if (getFCGameAttributes().isEaPanelWindowPopup() ) {
      actionContainer = new NamedTabFrame("EA",
                                         eaPanel,
                                         "EAPanel");
      ((Window)actionContainer).pack();
    }
    else {
      actionContainer = new WindowTab(getTabsMain(), "EA",
                                     eaPanel);
    }

    actionContainer.makeVisible();
    if (actionContainer instanceof Window)
      addFloatingWindow(((Window)actionContainer));
  }

  /**
   * Keeps every view in step with a changed piece: PIECE_UPDATE_ALL re-homes the piece as a whole,
   * while PIECE_UPDATE and PIECE_CHANGE are handled by the name of the attribute that changed.
   */
  public void pieceEvent(PieceEvent pe) {
    if (PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType()) ) {
      GameController gc = getGameController();
      // The piece may already be gone from the controller by the time the event is handled, in
      // which case nothing is updated.
      GamePiece      gp = gc.getGamePiece(pe.getId());
      if (gp == null) {
        return;
      }

      GamePieceAttributes attribs = gp.getAttributeObject();
      // The event's old value is the full previous attribute object, so its owner is the owner
      // whose panels still list the piece.
      GamePieceAttributes oldAttr = (GamePieceAttributes)pe.getOldValue();
      String owner = oldAttr.getOwner();

      // Removes the piece under the old owner before showing it under the current one; a change of
      // owner therefore moves the piece from one per-owner panel to another instead of listing it
      // twice.
      removeSsd(attribs, owner);
      removeSquadron(attribs, owner);

      // updateOnly true and bringToFront false refresh the piece without raising or selecting its
      // panel.
      showSsd(attribs, true, false);
      showSquadron(attribs, true, false);

      // The piece is removed from both status lists and then added to exactly one of them, chosen
      // by isLocal, so it changes side when ownership changes.
      if (attribs instanceof FCMovingGamePieceAttributes) {
        weaponStatusPanel.removePiece(gp.getID());
        oppWeaponStatusPanel.removePiece(gp.getID());
        if (attribs.isLocal() ) {
          weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);
        }
        else {
          oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);
        }
      }

      attribs = null;
      oldAttr = null;
    }
    else if (PieceEvent.PIECE_UPDATE.equals(pe.getType()) || PieceEvent.PIECE_CHANGE.equals(pe.getType())) {
      // For single-attribute events the old and new values are that attribute's values, for
      // example the previous owner name or the previous label.
      GameController gc = getGameController();
      GamePiece      gp = gc.getGamePiece(pe.getId());
      if (gp == null) {
        return;
      }

      // Same re-homing as PIECE_UPDATE_ALL, except that the old owner is the event's old value and
      // the units panel is refreshed as well.
      if ("owner".equals(pe.getAttribute()))
      {
        GamePieceAttributes attribs = gp.getAttributeObject();
        removeSsd(attribs, (String)pe.getOldValue());
        removeSquadron(attribs, (String)pe.getOldValue());

        // unitsPanel is checked because boardEvent and pieceEvent may run before
        // initUnitsPanelContainer has created it.
        if ( unitsPanel != null ) {
          unitsPanel.removePiece(attribs);
        }

        showSsd(attribs, true, false);
        showSquadron(attribs, true, false);

        if ( unitsPanel != null ) {
          unitsPanel.addPiece(attribs);
        }

        if (attribs instanceof FCMovingGamePieceAttributes) {
          weaponStatusPanel.removePiece(gp.getID());
          oppWeaponStatusPanel.removePiece(gp.getID());
          if (attribs.isLocal() ) {
            weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);
          }
          else {
            oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);
          }
        }

        attribs = null;
      }
      else if ("Label".equals(pe.getAttribute()))
      {
        GamePieceAttributes attribs = gp.getAttributeObject();

        // The SSD and squadron panels are keyed by owner, so a label change renames the entry
        // inside the owner's panel, using the old and new label strings.
        renameSsd(attribs, (String)pe.getOldValue(), (String)pe.getNewValue());
        renameSquadron(attribs, (String)pe.getOldValue(), (String)pe.getNewValue());

        if ( unitsPanel != null ) {
          // The units panel has no rename step here, so the entry is removed and re-added under
          // the new label.
          unitsPanel.removePiece(attribs);
          unitsPanel.addPiece(attribs);
        }

        // The status panel is chosen by isLocalOwner; the piece itself stays in whichever list it
        // is already in.
        if ( gp.isLocalOwner() )
          weaponStatusPanel.updatePiece(gp.getID());
        else
          oppWeaponStatusPanel.updatePiece(gp.getID());
      }
      else if ("hidden_user_exemptions".equals(pe.getAttribute()))
      {
        // Parses the old and new exemption strings; any Throwable raised while parsing is caught
        // and discarded, so a malformed value never stops event handling.
        try {
          // check for change in exemption for EAFs or normal players
          GamePieceAttributes.HiddenExemptions hide = new GamePieceAttributes.HiddenExemptions("Eaf");
          System.out.println("Hidden Exemptions old = <" + pe.getOldValue() + "> new = <" + pe.getNewValue() + ">");
          Vector               oldExemp = GamePieceAttributes.createHiddenExemptionsFromString((String)pe.getOldValue());
          Vector               newExemp = GamePieceAttributes.createHiddenExemptionsFromString((String)pe.getNewValue());
          int                  index = newExemp.indexOf(hide);
          GamePieceAttributes.HiddenExemptions eafOld = null;
          GamePieceAttributes.HiddenExemptions eafNew = null;
          if (index >= 0 ) {
            eafNew = (GamePieceAttributes.HiddenExemptions)newExemp.get(index);
            if (! eafNew.isHidden(GUB.getGUB().getUserName())) {
              eafNew = null;
            }
          }
          else {
            eafNew = hide;
          }

          index = oldExemp.indexOf(hide);
          if (index >= 0 ) {
            eafOld = (GamePieceAttributes.HiddenExemptions)oldExemp.get(index);
            if (! eafOld.isHidden(GUB.getGUB().getUserName())) {
              eafOld = null;
            }
          }
          else {
            eafOld = hide;
          }
        }
        catch (Throwable e) {}
      }
      else if ("SSD".equals(pe.getAttribute()) ) {
        // A newly set SSD can make a ship eligible for an SSD panel for the first time, because
        // showSsd skips ships whose SSD is null.
        showSsd(gp.getAttributeObject(), true, false);
        if ( unitsPanel != null ) {
          unitsPanel.addPiece(gp.getAttributeObject());
        }
      }
      else if ("fighter_ssd".equals(pe.getAttribute()) ) {
        // Both a new fighter SSD and a new squadron name cause the squadron panel to refresh the
        // piece.
        showSquadron(gp.getAttributeObject(), true, false);
      }
      else if ("squadron_name".equals(pe.getAttribute()) ) {
        showSquadron(gp.getAttributeObject(), true, false);
      }
      else if ("system_box_status".equals(pe.getAttribute()) ) {
        if ( gp.isLocalOwner() )
          weaponStatusPanel.updatePiece(gp.getID());
        else
          oppWeaponStatusPanel.updatePiece(gp.getID());
      }
      else if ("current_speed".equals(pe.getAttribute()) ) {
        // Casts to FCMovingGamePiece, so a current_speed change is only expected on moving pieces.
        message(1,
                gp.getLabel() + " changed speed to " + ((FCMovingGamePiece)gp).getCurrentSpeed(),
                "Speed Announcements");
      }
      else if ("evasive_manuevers".equals(pe.getAttribute()) ) {
        // The new value is a Boolean; true announces the start of evasive manoeuvres and false
        // announces their end.
        Boolean evasive = (Boolean)pe.getNewValue();
        if (evasive.booleanValue() )
          message(1,
                  gp.getLabel() + " is now using Evasive Manuevers",
                  "Speed Announcements");
        else
          message(1,
                  gp.getLabel() + " has stopped sing Evasive Manuevers",
                  "Speed Announcements");
      }
      else if ("facing".equals(pe.getAttribute()) ) {
        // Facing changes are only handled for ship pieces.
        if (gp instanceof FCShipGamePiece) {
          // A locally owned ship that is sitting still is told about the turn with a null
          // argument.
          if (gp.isLocalOwner() && ((FCShipGamePiece)gp).isSittingStill() )
            ((FCShipGamePiece)gp).notifyTurn(null);

          if ( gp instanceof FCMovingGamePiece) {
            // The announcement is skipped for undo and during playback. This keeps replayed or
            // taken-back turns from re-announcing and from clearing the move count. For example, a
            // turn after 3 moves reports 3 and then resets the counter to 0.
            if (! pe.isUndo() && gp.isLocalOwner() &&
                ! getGameBoard().getGameController().isPlayingBack() ) {
              getGamePlugin().sendMessage(gp.getLabel() +
                              " has changed to facing " +
                              gp.getAttributeObject().getFormattedAttribute("facing") +
                              " after " +
                              ((FCMovingGamePiece)gp).getNumOfMoves() +
                              " move(s)",
                              "Movement Count Announcements");
              ((FCMovingGamePiece)gp).setNumOfMoves(0);
            }
          }
        }
      }
      else if ("boardLocation".equals(pe.getAttribute()) ) {
        // Reports a position change as a take-back, a side-slip, a turn or a plain move. Only
        // shown pieces are reported, and only when the board does not suppress the movement echo.
        boolean sideSlip = false;
        boolean echoMovement = ! ((FCGameBoard)getGameBoard()).isSuppressMovementEcho();

        if (gp.isShown()) {
          if (gp instanceof FacingGamePiece) {
            FacingGamePiece facingPiece = (FacingGamePiece)gp;
            // Side-slip detection applies only to pieces with a facing. It compares the old and
            // new locations against the current facing.
            if ( SFBPlugin.isSideSlip((BoardLocation)pe.getOldValue(),
                                      (BoardLocation)pe.getNewValue(),
                                      facingPiece.getFacing()) ) {
              sideSlip = true;
            }
            facingPiece = null;
          }

          if ( echoMovement ) {
            // Slip and turn marker pieces leave the method without any announcement.
            if (gp instanceof FCMiscGamePiece) {
              FCMiscGamePiece misc = (FCMiscGamePiece)gp;
              if ("Point of Slip".equals(misc.getType())) {
                return;
              }
              if ("Point of Turn".equals(misc.getType())) {
                return;
              }
            }

            // Undo is checked before the side-slip and turn tests, so a take-back is always
            // reported as such, even if it also looks like a slip.
            if (pe.isUndo() ) {
              message(1,
                      gp.getLabel() +
                      " has taken back move to " +
                      gp.getAttributeObject().getFormattedAttribute("boardLocation") +
                      gp.getAttributeObject().getFormattedAttribute("facing"),
                      "Movement Announcements");
              return;
            }

            if ( sideSlip ) {
              message(1,
                      gp.getLabel() +
                      " has side-slipped to " +
                      gp.getAttributeObject().getFormattedAttribute("boardLocation") +
                      gp.getAttributeObject().getFormattedAttribute("facing"),
                      "Movement Announcements");
            }
            else {
              // Relies on every reported piece being an FCBaseGamePiece. The saved facing
              // differing from the current facing is what marks the move as a turn.
              FCBaseGamePiece base = (FCBaseGamePiece)gp;
              if (base.getSavedFacing() != base.getFacing()) {
                message(1,
                        gp.getLabel() +
                        " has turned to " +
                        gp.getAttributeObject().getFormattedAttribute("boardLocation") +
                        gp.getAttributeObject().getFormattedAttribute("facing"),
                        "Movement Announcements");
              }
              else {
                message(1,
                        gp.getLabel() +
                        " has moved to " +
                        gp.getAttributeObject().getFormattedAttribute("boardLocation") +
                        gp.getAttributeObject().getFormattedAttribute("facing"),
                        "Movement Announcements");
              }
              base = null;
            }
          }
        }
      }
    }
  }

  /**
   * Maps an owner name, with "" standing for a null owner, to that owner's SSD container. Each
   * container is both a TabWindow and a MultiPiecePanel holding all of that owner's ships.
   */
  HashMap                 ssds = new HashMap();
  /**
   * Same owner-keyed layout as ssds, for fighter-squadron containers.
   */
  HashMap                 squadrons = new HashMap();
  /**
   * Lists local moving pieces, while oppWeaponStatusPanel lists every other moving piece;
   * pieceEvent and boardEvent keep each moving piece in one of the two.
   */
  SystemBoxStatusPanel    weaponStatusPanel;
  SystemBoxStatusPanel    oppWeaponStatusPanel;
  TabWindow               weaponStatusContainer;
  TabWindow               oppWeaponStatusContainer;
  TabWindow               mainContainer;
  UnitsTabPanel           unitsPanel;
  TabWindow               unitsContainer;
  EnergyAllocationPanel   eaPanel;
  TabWindow               actionContainer;

  /**
   * Reacts to pieces being added, re-added or removed, and to the whole board being loaded. Each
   * case updates the per-owner panels, the units panel and the weapon-status panels, and posts
   * announcements where needed.
   */
  public void boardEvent(BoardEvent e) {
    // The added piece's attributes come from the event object. It is listed first and only
    // announced if it is shown.
    if ("MsgBoardPcAdded".equals(e.getType())) {
      GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
      showSsd(attribs, true, false);
      showSquadron(attribs, true, false);

      if ( unitsPanel != null ) {
        unitsPanel.addPiece(attribs);
      }

      if (attribs instanceof FCMovingGamePieceAttributes) {
        if (attribs.isLocal() )
          weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);
        else
          oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);
      }

      // A moving piece's announcement also carries direction and base speed, plus the target for a
      // seeking weapon. For example: "X (Type:Y) has been added at <location>, direction <facing>,
      // speed 8".
      if (attribs != null && attribs.isShown() ) {
        if (attribs instanceof FCMovingGamePieceAttributes) {
          FCMovingGamePieceAttributes moving = (FCMovingGamePieceAttributes)attribs;
          StringBuffer buf = new StringBuffer(attribs.getLabel());
          buf.append(" (Type:");
          buf.append(attribs.getPieceName());
          buf.append(") has been added at ");
          buf.append(attribs.getFormattedAttribute("boardLocation"));
          buf.append(", direction ");
          buf.append(FacingGamePieceAttributes.getFacingString(moving.getFacing()));
          buf.append(", speed ");
          buf.append(moving.getBaseSpeed());
          if (attribs instanceof FCSeekingWeaponGamePieceAttributes) {
            FCSeekingWeaponGamePieceAttributes sw = (FCSeekingWeaponGamePieceAttributes)attribs;
            buf.append(" targeted on ");
            buf.append(sw.getTarget());
          }
          message(1,
                  buf.toString(),
                  "Game Piece Announcements");
        }
        else {
          message(1,
                  attribs.getLabel() + " (Type:" + attribs.getPieceName() + ") has been added at " +
                  attribs.getFormattedAttribute("boardLocation"),
                  "Game Piece Announcements");
        }
      }
    }
    else if ("MsgBoardPcReAdded".equals(e.getType()) && ! e.isLocal()) {
      // A re-add is handled only when it comes from elsewhere, and the isPieceListed checks stop a
      // piece that is already in a status list from being added twice.
      GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
      showSsd(attribs, true, false);
      showSquadron(attribs, true, false);

      if ( unitsPanel != null ) {
        unitsPanel.addPiece(attribs);
      }

      if ((attribs instanceof FCMovingGamePieceAttributes) &&
          ! weaponStatusPanel.isPieceListed(attribs.getID())) {
        if (attribs.isLocal() )
          weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);
      }
      if ((attribs instanceof FCMovingGamePieceAttributes) &&
          ! oppWeaponStatusPanel.isPieceListed(attribs.getID())) {
        if (! attribs.isLocal() ) {
          oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);

        }
      }
    }
    else if ("MsgBoardPcRemoved".equals(e.getType()) ) {
      // removeSsd and removeSquadron look up the panel by the piece's current owner. The piece is
      // then taken out of both status lists, since it may sit in either.
      GamePieceAttributes attribs = (GamePieceAttributes)e.getObject();
      removeSsd(attribs);
      removeSquadron(attribs);

      if (attribs != null) {
        weaponStatusPanel.removePiece(attribs.getID());
        oppWeaponStatusPanel.removePiece(attribs.getID());

        if ( unitsPanel != null ) {
          unitsPanel.removePiece(attribs);
        }
      }

      if (attribs != null && attribs.isShown() ) {
        // An old value of Boolean true marks a discard rather than a plain removal; a null old
        // value counts as removal.
        if (e.getOldValue() != null && ((Boolean)e.getOldValue()).booleanValue()) {
          message(1, attribs.getLabel() + " has been discarded", "Game Piece Announcements");
        }
        else {
          message(1, attribs.getLabel() + " has been removed", "Game Piece Announcements");
        }
      }
    }
    else if ("MsgBoardLoaded".equals(e.getType()) && e.isLocal() ) {
      // walk the game pieces and launch ssds
      Vector vec = controller.getGamePieces(true);
      // Fills every view from the freshly loaded board. Only the locally triggered load is
      // handled, so the views are populated once per local load.
      if (vec != null) {
        for (int i = 0; i < vec.size(); i++) {
          GamePiece    pc = (GamePiece)vec.elementAt(i);
          GamePieceAttributes attribs = pc.getAttributeObject();

          showSsd(pc.getAttributeObject(), true, false);
          showSquadron(pc.getAttributeObject(), true, false);

          if ( unitsPanel != null ) {
            unitsPanel.addPiece(attribs);
          }

          if (attribs instanceof FCMovingGamePieceAttributes) {
            if (attribs.isLocal() )
              weaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);
            else
              oppWeaponStatusPanel.addPiece((FCMovingGamePieceAttributes)attribs);
          }
        }
      }
      // Off-board pieces get SSD, squadron and units entries but are not added to either
      // weapon-status list.
      vec = controller.getOffBoardGamePieces(true);
      if (vec != null) {
        for (int i = 0; i < vec.size(); i++) {
          GamePiece    pc = (GamePiece)vec.elementAt(i);

          showSsd(pc.getAttributeObject(), true, false);
          showSquadron(pc.getAttributeObject(), true, false);

          if ( unitsPanel != null ) {
            unitsPanel.addPiece(pc.getAttributeObject());
          }
        }
      }

      // After loading, each container is converted to the popup or tab form that the loaded board
      // attributes request.
      convertWeaponStatus(getFCGameAttributes().isWeaponStatusWindowPopup() );
      convertOpponentWeaponStatus(getFCGameAttributes().isWeaponStatusWindowPopup() );
      convertUnitsPanel(getFCGameAttributes().isUnitsPanelWindowPopup() );
      convertActionPanel(getFCGameAttributes().isEaPanelWindowPopup() );
    }
  }

  /** The game window's title shows the current turn and impulse. */
  public void updateImpulseTurn() {
    // Assumes the game board is an FCGameBoard.
    FCGameBoard board = (FCGameBoard) getGameBoard();
    // The turn and impulse text is appended to whatever title updateTitle leaves on the frame.
    updateTitle();
    getFrame().setTitle(getFrame().getTitle() + " - Turn.Imp : "
        + board.getCurrentTurnImpulse().toUserString());
  }

  /**
   * Builds the saved-window name for an opponent's popup from an owner name. which selects the
   * kind of window: 1 SSD, 2 EAF, 3 Exp, 4 squadron, anything else the misc prefix.
   */
  class FCWindowNameResolver implements GamePanel.WindowNameResolver
  {
    int   which;

    public FCWindowNameResolver(int which)
    {
      this.which = which;
    }

    public String getName(String owner)
    {
      switch (which)
      {
        case 1:
          // The number comes from the board, so each opponent's window of a kind gets a name such
          // as OppSsd plus that opponent's number.
          return "OppSsd" + ((FCGameBoard)getGameBoard()).getOpponentSsdNumber(owner);

        case 2:
          return "OppEaf" + ((FCGameBoard)getGameBoard()).getOpponentEafNumber(owner);

        case 3:
          return "OppExp" + ((FCGameBoard)getGameBoard()).getOpponentExpNumber(owner);

        case 4:
          return "OppSquad"+ ((FCGameBoard)getGameBoard()).getOpponentSquadronNumber(owner);

        default:
          // Unlike the other cases, this one appends the owner name itself rather than a
          // board-assigned number.
          return "OopMisc" + owner;
      }
    }
  }



  // Convert the dialog from/to a tab/popup
  public void convertOpponentWeaponStatus(boolean toPopup)
  {
    // The old container is unregistered before conversion because convertPopup may hand back a
    // different object; the result is registered only if it is a Window.
    if (oppWeaponStatusContainer instanceof Window)
      removeFloatingWindow(((Window)oppWeaponStatusContainer));

    // The title is kept unchanged in both directions. The last argument is the name under which
    // the popup window is stored.
    oppWeaponStatusContainer = convertPopup(toPopup,
                                            oppWeaponStatusContainer,
                                            new GamePanel.ConvertPanel(this)
                                            {
                                              public String convertTitle(String oldTitle, boolean toPopup)
                                              {
                                                return oldTitle;
                                              }
                                            }, "OppWeaponStatus");
    if (oppWeaponStatusContainer instanceof Window)
      addFloatingWindow(((Window)oppWeaponStatusContainer));
  }

  /**
   * Same conversion as the opponent weapon-status view, for the local status container, with the
   * title left as it is.
   */
  public void convertWeaponStatus(boolean toPopup)
  {
    if (weaponStatusContainer instanceof Window)
      removeFloatingWindow(((Window)weaponStatusContainer));

    weaponStatusContainer = convertPopup(toPopup,
                                         weaponStatusContainer,
                                         new GamePanel.ConvertPanel(this)
                                         {
                                           public String convertTitle(String oldTitle, boolean toPopup)
                                           {
                                             return oldTitle;
                                           }
                                         }, "WeaponStatus");
    if (weaponStatusContainer instanceof Window)
      addFloatingWindow(((Window)weaponStatusContainer));
  }
  /**
   * Converts the units container; its title carries no channel suffix, so convertTitle returns it
   * unchanged.
   */
  public void convertUnitsPanel(boolean toPopup)
  {
    if (unitsContainer instanceof Window)
      removeFloatingWindow(((Window)unitsContainer));

    unitsContainer = convertPopup(toPopup,
                                  unitsContainer,
                                  new GamePanel.ConvertPanel(this)
                                  {
                                    public String convertTitle(String oldTitle, boolean toPopup)
                                    {
                                      return oldTitle;
                                    }
                                  }, "UnitsPanel");

    if (unitsContainer instanceof Window)
      addFloatingWindow(((Window)unitsContainer));
  }
  /**
   * Converts the EA container under the stored name ActionPanel. This differs from the EAPanel
   * name used when it is first built as a popup.
   */
  public void convertActionPanel(boolean toPopup)
  {
    if (actionContainer instanceof Window)
      removeFloatingWindow(((Window)actionContainer));

    actionContainer = convertPopup(toPopup,
                                   actionContainer,
                                   new GamePanel.ConvertPanel(this)
                                   {
                                     public String convertTitle(String oldTitle, boolean toPopup)
                                     {
                                       return oldTitle;
                                     }
                                   }, "ActionPanel");

    if (actionContainer instanceof Window)
      addFloatingWindow(((Window)actionContainer));
  }

  /**
   * Converts every owner's SSD container in ssds at once, naming opponent popups through resolver
   * kind 1.
   */
  public void convertSsd(boolean toPopup)
  {
    convertPopup(toPopup,
                 ssds,
                 new GamePanel.ConvertMultiPiecePanel(this)
    {
      public String convertTitle(String oldTitle, boolean toPopup)
      {
        // Going to a popup appends " - " and the channel name. Going back to a tab cuts at the
        // first dash and also drops the space before it. For example, "My SSDs (ann) - room1" has
        // its dash at index 14 and becomes "My SSDs (ann)".
        if (toPopup)
          return oldTitle + " - " + getChannelName();

        int  index = oldTitle.indexOf("-");
        // A title without a dash is returned unchanged.
        if (index < 0)
          return oldTitle;

        return oldTitle.substring(0, index - 1);
      }
      public Image getIconImage()
      {
        return shipImage;
      }
    },
    new FCWindowNameResolver(1));
  }

  /**
   * The squadron equivalent of convertSsd, using the squadron icon and resolver kind 4.
   */
  public void convertSquadrons(boolean toPopup)
  {
    convertPopup(toPopup,
                 squadrons,
                 new GamePanel.ConvertMultiPiecePanel(this)
    {
      public String convertTitle(String oldTitle, boolean toPopup)
      {
        if (toPopup)
          return oldTitle + " - " + getChannelName();

        int  index = oldTitle.indexOf("-");
        if (index < 0)
          return oldTitle;

        return oldTitle.substring(0, index - 1);
      }
      public Image getIconImage()
      {
        return squadImage;
      }
    },
    new FCWindowNameResolver(4));
  }

  public UnitsTabPanel getUnitsTabPanel()   { return unitsPanel; }
  public EnergyAllocationPanel getEnergyAllocationPanel() { return eaPanel; }

  /**
   * Loaded once when the class is initialised and shared by all panels; the icons stay null if
   * loading fails.
   */
  static Image swImage;
  static Image shipImage;
  static Image squadImage;

  static
  {
    try
    {
      swImage    = Util.loadImage("data/sfbol/icons/swicon.gif", true).getImage();
      shipImage  = Util.loadImage("data/sfbol/icons/shipicon.gif", true).getImage();
      squadImage = Util.loadImage("data/sfbol/icons/squadicon.gif", true).getImage();
    }
    catch (Throwable e)
    {
      // icons are optional; ignore load failures
    }
  }

  //--------------------------------------------------------------------
  public FCGameBoardAttributes getFCGameAttributes()
  {
    // Assumes the board is an FCGameBoard whose attribute object is FCGameBoardAttributes. Every
    // popup-or-tab decision in this class reads from it.
    FCGameBoard board = (FCGameBoard)getGameBoard();
    return (FCGameBoardAttributes)board.getBoardAttributeObject();
  }

  public void showUnit(GamePieceAttributes attribs)
  {
    showUnit(attribs, false, true);
  }

  /**
   * Only shown, labelled ship attributes reach the units view. The board's units popup flag picks
   * which of the two routines is used.
   */
  public void showUnit(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront)
  {
    if (attribs == null || attribs.getLabel() == null || ! attribs.isShown())
      return;

    if ( ! (attribs instanceof FCShipGamePieceAttributes) )
      return;

    if (getFCGameAttributes().isUnitsPanelWindowPopup() )
      showUnitDialog(attribs, updateOnly, bringToFront);
    else
      showUnitTab(attribs, updateOnly, bringToFront);
  }

  /**
   * Assumes the units container's component is a MultiPiecePanel. The piece is always refreshed,
   * but only selected and raised when bringToFront is true.
   */
  protected void showUnitTab(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront)
  {
    if ( bringToFront)
      unitsContainer.makeVisible();

    ((MultiPiecePanel)unitsContainer.getComponent()).updatePiece(attribs);
    if (bringToFront) {
      ((MultiPiecePanel)unitsContainer.getComponent()).selectPiece(attribs);
      unitsContainer.bringToFront();
    }
  }

  /**
   * Acts on the same unitsContainer, with the same steps as the tab form.
   */
  protected void showUnitDialog(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront)
  {
    if ( bringToFront)
      unitsContainer.makeVisible();

    ((MultiPiecePanel)unitsContainer.getComponent()).updatePiece(attribs);
    if (bringToFront) {
      ((MultiPiecePanel)unitsContainer.getComponent()).selectPiece(attribs);
      unitsContainer.bringToFront();
    }
  }

  public void showSsd(GamePieceAttributes attribs)
  {
    showSsd(attribs, false, true);
  }

  /**
   * showSsd with one argument raises and selects the panel. The event handlers pass updateOnly
   * true and bringToFront false so that background changes do not take focus.
   */
  public void showSsd(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront)
  {
    // Only shown, labelled ships that carry an SSD get an SSD panel.
    if (attribs == null || attribs.getLabel() == null || ! attribs.isShown())
      return;

    if ( ! (attribs instanceof FCShipGamePieceAttributes) )
      return;

    if ( ((FCShipGamePieceAttributes)attribs).getSSD() == null )
      return;

    // The board's SSD popup flag decides between a per-owner frame and a per-owner tab.
    if ( getFCGameAttributes().isSsdWindowPopup() )
      showSsdDialog(attribs, updateOnly, bringToFront);
    else
      showSsdTab(attribs, updateOnly, bringToFront);
  }

  /**
   * The tab form has no window name. Its title marks the owner as "My" when the owner matches the
   * current user name, and as "Opponent" otherwise.
   */
  protected void showSsdTab(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront)
  {
    showPanel(attribs,
              updateOnly,
              bringToFront,
              new PanelAction(this, null)
    {
      public String getTitle(String owner)
      {
        if ( owner.equals(GUB.getGUB().getUserName()) )
          return "My SSDs (" + owner + ")";
        else
          return "Opponent SSDs (" + owner + ")";
      }

      public JComponent createComponent(GamePlugin plugin, boolean local)
      {
        // Assumes the game plugin is an FCPlugin; local tells the SSD panel whether it shows the
        // user's own ships.
        return new MultishipSSDPanel((FCPlugin)plugin, local);
      }

      public TabWindow createContainer(String title, JComponent comp)
      {
        // The tab container is placed in the main tab set and must also be a MultiPiecePanel,
        // since showPanel casts it to one.
        return new MultiPieceJPanel(FCGamePanel.this, getTabsMain(), title, comp);
      }

      public HashMap getHash() { return ssds; }
    });
  }

  /**
   * The popup form adds the channel to the title. Its window name is MySsd for local pieces, or
   * OppSsd plus the board's number for that opponent.
   */
  protected void showSsdDialog(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront)
  {
    String  windowName;
    if (attribs.isLocal() )
      windowName = "MySsd";
    else
      windowName = "OppSsd" + ((FCGameBoard)getGameBoard()).getOpponentSsdNumber(attribs.getOwner());

    showPanel(attribs,
              updateOnly,
              bringToFront,
              new PanelAction(this, windowName)
    {
      public String getTitle(String owner)
      {
        if ( owner.equals(GUB.getGUB().getUserName()) )
          return "My SSDs (" + owner + ") - " + getChannelName();
        else
          return "Opponent SSDs (" + owner + ") - " + getChannelName();
      }

      public JComponent createComponent(GamePlugin plugin, boolean local)
      {
        return new MultishipSSDPanel((FCPlugin)plugin, local);
      }

      public TabWindow createContainer(String title, JComponent comp)
      {
        MultiPiecePanelFrame win = new MultiPiecePanelFrame(FCGamePanel.this, title, comp, name);
        win.setIconImage(shipImage);
        return win;
      }

      public HashMap getHash() { return ssds; }
    });
  }

  /**
   * The owner argument lets a caller remove the piece from a panel other than the one its current
   * owner maps to, as when ownership has just changed.
   */
  public void removeSsd(GamePieceAttributes attribs, String owner)
  {
    removeTab(attribs, ssds, owner);
  }

  public void removeSsd(GamePieceAttributes attribs)
  {
    removeTab(attribs, ssds);
  }

  public void renameSsd(GamePieceAttributes attribs, String fromName, String toName, String owner)
  {
    renameTab(attribs, ssds, fromName, toName, owner);
  }

  public void renameSsd(GamePieceAttributes attribs, String fromName, String toName)
  {
    renameTab(attribs, ssds, fromName, toName);
  }

  public void showSquadron(GamePieceAttributes attribs)
  {
    showSquadron(attribs, false, true);
  }

  /**
   * Only shown, labelled shuttle attributes that carry a fighter SSD get a squadron panel.
   */
  public void showSquadron(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront)
  {
    if (attribs == null || attribs.getLabel() == null || ! attribs.isShown())
      return;

    if ( ! (attribs instanceof FCShuttleGamePieceAttributes) )
      return;

    if ( ((FCShuttleGamePieceAttributes)attribs).getFighterSSD() == null )
      return;

    // The board's squadron popup flag decides between frame and tab, as the SSD flag does for
    // SSDs.
    if ( getFCGameAttributes().isSquadronWindowPopup() )
      showSquadronDialog(attribs, updateOnly, bringToFront);
    else
      showSquadronTab(attribs, updateOnly, bringToFront);
  }

  /**
   * Tab form of the squadron view, stored in squadrons and titled "My" or "Opponent" by comparing
   * the owner with the current user name.
   */
  protected void showSquadronTab(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront)
  {
    showPanel(attribs,
              updateOnly,
              bringToFront,
              new PanelAction(this, null)
    {
      public String getTitle(String owner)
      {
        if ( owner.equals(GUB.getGUB().getUserName()) )
          return "My Fighter Squadrons (" + owner + ")";
        else
          return "Opponent Fighter Squadrons (" + owner + ")";
      }

      public JComponent createComponent(GamePlugin plugin, boolean local)
      {
        return new MultiSquadronPanel((FCPlugin)plugin, local);
      }

      public TabWindow createContainer(String title, JComponent comp)
      {
        return new MultiPieceJPanel(FCGamePanel.this, getTabsMain(), title, comp);
      }

      public HashMap getHash() { return squadrons; }
    });
  }

  /**
   * The popup window name is MySquadrons for local pieces, or OppSquadrons plus the board's
   * squadron number for that opponent; the frame uses the squadron icon.
   */
  protected void showSquadronDialog(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront)
  {
    String  windowName;
    if (attribs.isLocal() )
      windowName = "MySquadrons";
    else
      windowName = "OppSquadrons" + ((FCGameBoard)getGameBoard()).getOpponentSquadronNumber(attribs.getOwner());

    showPanel(attribs,
              updateOnly,
              bringToFront,
              new PanelAction(this, windowName)
    {
      public String getTitle(String owner)
      {
        if ( owner.equals(GUB.getGUB().getUserName()) )
          return "My Fighter Squadrons (" + owner + ") - " + getChannelName();
        else
          return "Opponent Fighter Squadrons (" + owner + ") - " + getChannelName();
      }

      public JComponent createComponent(GamePlugin plugin, boolean local)
      {
        return new MultiSquadronPanel((FCPlugin)plugin, local);
      }

      public TabWindow createContainer(String title, JComponent comp)
      {
        MultiPiecePanelFrame win = new MultiPiecePanelFrame(FCGamePanel.this, title, comp, name);
        win.setIconImage(squadImage);
        return win;
      }

      public HashMap getHash() { return squadrons; }
    });
  }

  /**
   * Removal and rename delegate to the shared tab helpers with the squadrons map, just as the SSD
   * versions use ssds.
   */
  public void removeSquadron(GamePieceAttributes attribs, String owner)
  {
    removeTab(attribs, squadrons, owner);
  }

  public void removeSquadron(GamePieceAttributes attribs)
  {
    removeTab(attribs, squadrons);
  }

  public void renameSquadron(GamePieceAttributes attribs, String fromName, String toName, String owner)
  {
    renameTab(attribs, squadrons, fromName, toName, owner);
  }

  public void renameSquadron(GamePieceAttributes attribs, String fromName, String toName)
  {
    renameTab(attribs, squadrons, fromName, toName);
  }

  /**
   * Shared path for SSD and squadron views. It finds or builds the owner's container through the
   * action, refreshes the piece in it, and raises it when asked.
   */
  protected void showPanel(GamePieceAttributes attribs, boolean updateOnly, boolean bringToFront, PanelAction action)
  {
    TabWindow  panel;
    // A container that is created here is always made visible, even when bringToFront is false.
    // For example, the first ship of a new owner pops up its panel unselected, while later ships
    // of that owner are only updated.
    boolean    makeVisible = bringToFront;

    if (attribs == null)
      return;

    String   owner = attribs.getOwner();
    String   shipName = attribs.getLabel();
    if (shipName == null)
      return;

    // A null owner is stored under "", so all ownerless pieces share one container.
    if (owner == null)
      owner = "";

    panel = null;
    try {
      // A failure while reading the map is printed and aborts the call without creating anything.
      panel = (TabWindow)action.getHash().get(owner);
    }
    catch (Throwable e) {
    e.printStackTrace();
      return;
    }

    if (panel == null )
    {
      String    title = action.getTitle(owner);
      boolean   local;
      // Whether the container is local depends only on the owner matching the current user name.
      if ( owner.equals(GUB.getGUB().getUserName()) )
        local = true;
      else
        local = false;

      panel = action.createContainer(title,
                                     action.createComponent((FCPlugin)getGamePlugin(), local));
      // Popup containers are registered as floating windows before being stored, so the map and
      // the floating-window list name the same object.
      if (panel instanceof Window)
        addFloatingWindow((java.awt.Window)panel);

      action.getHash().put(owner, panel);
      makeVisible = true;
    }

    if ( makeVisible )
      panel.makeVisible();

    ((MultiPiecePanel)panel).updatePiece(attribs);
    if ( bringToFront ) {
      ((MultiPiecePanel)panel).selectPiece(attribs);
      panel.bringToFront();
    }

    // Invalidating and repainting makes the refreshed entry appear without waiting for another
    // layout pass.
    panel.getComponent().invalidate();
    panel.getComponent().repaint();
  }

  public void removeTab(GamePieceAttributes attribs, HashMap hash)
  {
    removeTab(attribs, hash, null);
  }

  /**
   * The owner argument takes priority over the piece's own owner; null falls back to it and then
   * to "". A piece without a label, or an owner without a container, is left alone.
   */
  public void removeTab(GamePieceAttributes attribs, HashMap hash, String owner)
  {
    MultiPiecePanel panel;

    if (attribs == null)
      return;

    if (owner == null)
      owner = attribs.getOwner();

    String shipName = attribs.getLabel();
    if (shipName == null)
      return;

    if (owner == null)
      owner = "";

    // The map is expected to hold MultiPiecePanel containers, as showPanel stores them.
    panel = (MultiPiecePanel)hash.get(owner);
    if (panel != null)
    {
      panel.removePiece(attribs);
    }
  }

  public void renameTab(GamePieceAttributes attribs, HashMap hash, String fromName, String toName)
  {
    renameTab(attribs, hash, fromName, toName, null);
  }

  /**
   * Same owner resolution as removeTab. Only the entry named fromName in the owner's container is
   * renamed to toName.
   */
  public void renameTab(GamePieceAttributes attribs, HashMap hash, String fromName, String toName,
                        String owner)
  {
    MultiPiecePanel panel;

    if (attribs == null)
      return;

    if (owner == null)
      owner = attribs.getOwner();

    String shipName = attribs.getLabel();
    if (shipName == null)
      return;

    if (owner == null)
      owner = "";

    panel = (MultiPiecePanel)hash.get(owner);
    if (panel != null)
      panel.renamePiece(fromName, toName);
  }

  /**
   * Messages that are not board events go to the plugin first.
   */
  public void objectRecieved(gub.net.GUBNetMessage msg) {
    // An FCPlugin that reports the message as processed consumes it; any other message, or any
    // other plugin, falls through to the base handling.
    if (getGamePlugin() instanceof FCPlugin && ((FCPlugin)getGamePlugin()).processMessage(msg))
      return;
    super.objectRecieved(msg);
  }
}
