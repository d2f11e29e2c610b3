/*
 * Board controller for the FC plugin: it creates an FCGameBoard and gives typed access to the
 * units and energy allocation panels by casting the generic game panel to FCGamePanel.
 */
package gub.plugins.game.fc;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.BoardEvent;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.ui.EnergyAllocationPanel;
import gub.plugins.game.fc.ui.UnitsTabPanel;

import java.util.Properties;

public class FCGameBoardController extends GameBoardController {
   private String     strImagePrefix;

   public FCGameBoardController(GenericMessageListener l, Properties p, GamePlugin plugin) {
      super(l, p, plugin);
   }

   public GameBoard createGameBoard() {
      return new FCGameBoard(this);
   }

   /**
    * The cast throws ClassCastException if the game panel is not an FCGamePanel.
    */
   public UnitsTabPanel getUnitsTabPanel() {
      FCGamePanel panel = (FCGamePanel)getGamePanel();
      return panel.getUnitsTabPanel();
   }

   public EnergyAllocationPanel getEnergyAllocationPanel() {
      FCGamePanel panel = (FCGamePanel)getGamePanel();
      return panel.getEnergyAllocationPanel();
   }

   /**
    * Only delegates to the superclass.
    */
   public void syncBoard(BoardEvent e) {
      super.syncBoard(e);
   }
}
