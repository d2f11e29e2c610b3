/*
 * Gives the GameBoardController base an SFBGameBoard bound to this controller, so boards made
 * through it use the sfb attributes, popup menu and impulse bar.
 */
package gub.plugins.game.sfb;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

/**
 * Controller for the sfb plugins. It builds an SFBGameBoard.
 */
public class SFBGameBoardController extends GameBoardController {

   public SFBGameBoardController(GenericMessageListener l, Properties p, GamePlugin plugin) {
      super(l, p, plugin);
   }

   public GameBoard createGameBoard() {
      return new SFBGameBoard(this);
   }
}
