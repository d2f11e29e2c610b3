/*
 * Supplies the sfb board's own attributes, popup menu and impulse action bar through the create
 * methods. Installing a new attributes object refreshes every turn/impulse display at once. All
 * turn, segment and impulse-action state lives in the SFBGameBoardAttributes and is reached
 * through getSFBGameAttributes, so the other methods only read or write that object. Each player's
 * impulse action is keyed by the local user name.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.Window;

import javax.swing.JComponent;

/**
 * Board of the sfb plugins. Its action bar is the impulse panel; the board attributes keep the
 * turn and impulse, the last activity segment and each player's impulse action.
 */
public class SFBGameBoard extends GameBoard {

   public SFBGameBoard(GameController gc) {
      super(gc);
   }

   public GameBoardAttributes createAttributes() {
      return new SFBGameBoardAttributes(getGamePlugin().getPluginId());
   }

   public GameBoardPopupMenu createPopupMenu() {
      return new SFBGameBoardPopupMenu(this);
   }

   public JComponent createActionBar(boolean onPiecesDlg) {
      // The onPiecesDlg flag is not used, so the board and its pieces window each get their own
      // SFBImpulsePanel; updateTurnImpulse refreshes both.
      return new SFBImpulsePanel((SFBPlugin)getGamePlugin(), this);
   }

   public void setBoardAttributeObject(GameBoardAttributes obj) {
      super.setBoardAttributeObject(obj);
      // Runs after the base has stored the new object, so the labels and chart show the turn of
      // the attributes just installed.
      updateTurnImpulse();
   }

   /**
    * Shows the turn and impulse on the board's bar, the pieces window's bar and the impulse chart.
    */
   public void updateTurnImpulse() {
      // The pieces window may not exist yet; its slot is then null, and the instanceof test below
      // skips it, as it skips any bar that is not an impulse panel.
      JComponent[] bars = {getActionBar(), getPieceDlg() == null ? null : getPieceDlg().getActionBar()};
      for (int i = 0; i < bars.length; i++) {
         if (bars[i] instanceof SFBImpulsePanel) ((SFBImpulsePanel)bars[i]).updateTurnImpulse();
      }
      // The chart counts impulses from 1 while the stored impulse counts from 0, hence the +1:
      // stored impulse 4 shows as 5.
      if (getGamePanel() instanceof SFBGamePanel)
         ((SFBGamePanel)getGamePanel()).getImpulseChart().setImpulse(getSFBGameAttributes().getCurrentTurnImpulse().impulse + 1);
   }

   public SFBGameBoardAttributes getSFBGameAttributes() {
      return (SFBGameBoardAttributes)getBoardAttributeObject();
   }

   /**
    * Shows the pieces window of the game.
    */
   public void showPiecesList() {
      if (getGamePanel() != null && getGamePanel().getPieceDlg() instanceof Window) {
         ((Window)getGamePanel().getPieceDlg()).setVisible(true);
      }
   }

   public String getLastSegment() {
      return getSFBGameAttributes().getLastSegment();
   }

   /**
    * The impulse action this player gave last, or null.
    */
   public ImpulseAction getMyImpulseAction() {
      // The key is "impulse_action:" plus the local user name, so each player reads and writes
      // only their own entry in the shared attributes; setMyImpulseAction below uses the same key.
      return (ImpulseAction)getSFBGameAttributes().getSharedAttribute("impulse_action:" + GUB.getGUB().getUserName());
   }

   public void setMyImpulseAction(ImpulseAction action) {
      getSFBGameAttributes().setSharedAttribute("impulse_action:" + GUB.getGUB().getUserName(), action);
   }

   public int getOpponentEafNumber(String name) {
      return getSFBGameAttributes().getOpponentEafNumber(name);
   }

   public boolean isHideMiscCounters() {
      return getSFBGameAttributes().isHideMiscCounters();
   }
}
