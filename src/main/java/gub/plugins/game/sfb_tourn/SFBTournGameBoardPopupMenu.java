/*
 * Popup menu for the tournament board that loads its layout from a tournament XML file and removes
 * several board-layout entries from the inherited toolbar.
 */
package gub.plugins.game.sfb_tourn;

import gub.board.GameBoard;
import gub.plugins.game.sfb.SFBGameBoardPopupMenu;

import java.util.Vector;

public class SFBTournGameBoardPopupMenu extends SFBGameBoardPopupMenu {

  public SFBTournGameBoardPopupMenu(GameBoard gb) {
    super(gb);
  }

  public String getMenuFilename() {
    return "data/sfbol/menu/sfb_tourn_board_popup.xml";
  }

  /**
   * If any removal throws, the error is printed and the later removals are skipped, so the vector
   * comes back partly trimmed instead of breaking the menu.
   */
  protected Vector getToolbarItems() {
    Vector vec = super.getToolbarItems();
    try {
      super.removeToolbarItem(vec,"ACTION_CHANGE_BOARD_SIZE");
      super.removeToolbarItemSeparator(vec,1);
      super.removeToolbarItem(vec,"ACTION_CENTER_BOARD");
      super.removeToolbarItem(vec,"ACTION_CENTER_BOARD_ON_DOT");
      super.removeToolbarItem(vec,"FLOATING_WINDOWS");
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return vec;
  }
}
