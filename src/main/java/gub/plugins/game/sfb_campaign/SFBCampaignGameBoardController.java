/*
 * Supplies the campaign board and makes sure games are loaded with campaign attributes, converting
 * plain board attributes first.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameBoardController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.event.GenericMessageListener;
import gub.plugins.game.GamePlugin;

import java.util.Properties;

import pd.pfranz.util.BeanUtils;

public class SFBCampaignGameBoardController extends GameBoardController {
  public SFBCampaignGameBoardController(GenericMessageListener l, Properties p,
      GamePlugin plugin) {
    super(l, p,plugin);
  }

  public GameBoard createGameBoard() {
    return new SFBCampaignGameBoard(this);
  }

  @Override
  public void loadGame(GameBoardAttributes attrs, boolean uploadAll) {
    // Plain attributes are copied field by field into a new campaign instance; null goes through
    // unchanged, and on IllegalAccessException the trace is printed and the original attributes
    // are loaded.
    if ( attrs!= null  && !(attrs instanceof SFBCampaignGameBoardAttributes) ) {
      SFBCampaignGameBoardAttributes newAttrs = new SFBCampaignGameBoardAttributes(getGamePlugin().getPluginId());
      try {
        BeanUtils.copyBeanFields(attrs, newAttrs);
        attrs = newAttrs;
      } catch ( IllegalAccessException e ) {
        e.printStackTrace();
      }
    }
    super.loadGame(attrs, uploadAll);
  }
}
