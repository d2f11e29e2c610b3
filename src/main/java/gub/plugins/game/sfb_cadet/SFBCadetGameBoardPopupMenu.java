/*
 * Trims the inherited toolbar by removing the board-size, centering and floating-windows actions
 * and one separator.
 */
package gub.plugins.game.sfb_cadet;

import gub.board.GameBoard;
import gub.plugins.game.sfb.SFBGameBoardPopupMenu;

import java.util.Vector;

public class SFBCadetGameBoardPopupMenu extends SFBGameBoardPopupMenu {

   public SFBCadetGameBoardPopupMenu(GameBoard board) {
      super(board);
   }

   protected Vector getToolbarItems() {
      Vector vec = super.getToolbarItems();
      // Any failure while removing items is printed, and the partly trimmed vector is still
      // returned.
      try {
         removeToolbarItem(vec, "ACTION_CHANGE_BOARD_SIZE");
         removeToolbarItemSeparator(vec, 1);
         removeToolbarItem(vec, "ACTION_CENTER_BOARD");
         removeToolbarItem(vec, "ACTION_CENTER_BOARD_ON_DOT");
         removeToolbarItem(vec, "FLOATING_WINDOWS");
      } catch (Throwable e) {
         e.printStackTrace();
      }
      return vec;
   }

}
