/*
 * Board controller for the marines plugin that builds a standard game board whose popup menu is
 * read from the marines menu file; everything else comes from GameBoardController.
 */
package gub.plugins.game.sfm;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

/**
 * Controller for the marines plugin.
 */
public class StarFleetMarinesGameBoardController extends GameBoardController {
  public StarFleetMarinesGameBoardController(GenericMessageListener l, Properties p, GamePlugin plugin) {
    super(l, p, plugin);
  }

  /**
   * A core board whose popup menu adds the marines chart.
   */
  public GameBoard createGameBoard() {
    // An anonymous subclass, so only the popup menu differs from the core board.
    return new GameBoard(this) {
      public GameBoardPopupMenu createPopupMenu() {
        return new GameBoardPopupMenu(this) {
          public String getMenuFilename() {
            return "data/sfm/menu/sfm_board_popup.xml";
          }
        };
      }
    };
  }
}
