/*
 * Board controller for tournament games that creates an SFBTournGameBoard, and can also run on its
 * own to convert a saved game file into a JSON game file.
 */
package gub.plugins.game.sfb_tourn;

import gub.GUB;
import gub.board.GameBoard;
import gub.event.GenericMessageListener;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGameBoardController;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SFBTournGameBoardController extends SFBGameBoardController {

  public SFBTournGameBoardController(GenericMessageListener l, Properties p, GamePlugin plugin) {
    super(l, p, plugin);
  }

  public GameBoard createGameBoard() {
    return new SFBTournGameBoard(this);
  }


  /**
   * argv[0] is the game file to load and argv[1] is the JSON file to write, so fewer than two
   * arguments throw ArrayIndexOutOfBoundsException. A failed load skips the save, and both load
   * and write errors are only logged at SEVERE, not rethrown.
   */
  public static void main(String argv[]) {
    GUB.initializeClient();
    SFBTournGameBoardController gc = new SFBTournGameBoardController(null, new Properties(), new SFBTournPlugin());
    try {
      gc.loadGameFile(argv[0], true);
      gc.saveJsonGameFile(argv[1]);
    } catch (LoadFailedException ex) {
      Logger.getLogger(SFBGameBoardController.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IOException ex) {
      Logger.getLogger(SFBGameBoardController.class.getName()).log(Level.SEVERE, null, ex);
    }
  }

}
