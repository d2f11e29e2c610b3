/*
 * Game board for tournament games that uses its own popup menu and holds back the pieces list
 * until markInitialized has been called.
 */
package gub.plugins.game.sfb_tourn;

import gub.GameController;
import gub.board.GameBoardPopupMenu;
import gub.plugins.game.sfb.SFBGameBoard;

public class SFBTournGameBoard extends SFBGameBoard {

  boolean initialized = false;

  public SFBTournGameBoard(GameController gc) {
    super(gc);
  }

  public GameBoardPopupMenu createPopupMenu() {
    return new SFBTournGameBoardPopupMenu(this);
  }

  public void markInitialized() {
    initialized = true;
  }

  /**
   * Does nothing while the flag is false, then defers to the inherited pieces list.
   */
  public void showPiecesList() {
    if(!initialized) {
      return;
    }
    super.showPiecesList();
  }
}
