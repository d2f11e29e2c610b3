/*
 * Differs from the SFB controller only in creating an SFBCadetGameBoard, bound to this controller,
 * as its game board.
 */
package gub.plugins.game.sfb_cadet;

import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGameBoardController;

import java.util.Properties;

public class SFBCadetGameBoardController extends SFBGameBoardController {
   public SFBCadetGameBoardController(GenericMessageListener listener, Properties properties, GamePlugin plugin) {
        super(listener,properties,plugin);
    }

    public GameBoard createGameBoard() {
        return new SFBCadetGameBoard(this);
    }
    
}
