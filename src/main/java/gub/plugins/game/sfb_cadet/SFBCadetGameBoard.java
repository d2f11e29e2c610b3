/*
 * Adapts the SFB game board for the cadet game by supplying cadet attributes and a cadet popup
 * menu. It suppresses the pieces list until markInitialized is called. It keeps the impulse count
 * and the EAS flag in the shared board attributes, and setNumberOfImpulses also pushes the count
 * to the action bar and impulse chart.
 */
package gub.plugins.game.sfb_cadet;

import gub.GameController;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGamePanel;
import gub.plugins.game.sfb.SFBImpulsePanel;

public class SFBCadetGameBoard extends SFBGameBoard {

   /**
    * Stays false until markInitialized; in the code here, only SFBCadetGamePanel's observer path
    * sets it.
    */
   boolean initialized = false;
   
   public SFBCadetGameBoard(GameController gc) {
      super(gc);
   }
   
   public GameBoardAttributes createAttributes() {
      // The attributes are keyed by the plugin definition id.
      return new SFBCadetGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
   }
   
   public GameBoardPopupMenu createPopupMenu() {
      return new SFBCadetGameBoardPopupMenu(this);
   }

   public void markInitialized() {
      initialized = true;
   }
   
   public void showPiecesList() {
      if (!initialized) return;
      super.showPiecesList();
   }

   public int getNumberOfImpulses() {
      return ((SFBCadetGameBoardAttributes)getBoardAttributeObject()).getNumberOfImpulses();
   }
   
   public void setNumberOfImpulses(int numOfImpulses) {
      // The action bar and game panel may be null, so each is updated only when present, while the
      // attribute is always stored.
      if (getActionBar() != null) {
         ((SFBImpulsePanel)(Object)getActionBar()).setNumberOfImpulses(numOfImpulses);
      }
      if (getGamePanel() != null) {
         ((SFBGamePanel)getGamePanel()).getImpulseChart().setNumberOfImpulses(numOfImpulses);
      }
      ((SFBCadetGameBoardAttributes)getBoardAttributeObject()).setNumberOfImpulses(numOfImpulses);
   }
   
   public boolean usesEas() {
      return ((SFBCadetGameBoardAttributes)getBoardAttributeObject()).usesEas();
   }
   public void setUsesEas(boolean usesEas) {
      ((SFBCadetGameBoardAttributes)getBoardAttributeObject()).setUsesEas(usesEas);
   }
}
