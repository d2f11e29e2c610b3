/*
 * Game panel for the marines plugin; it differs from the core panel only in the board controller
 * it creates.
 */
package gub.plugins.game.sfm;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;

/**
 * Game panel for Star Fleet Marines: the core game window on the marines board controller.
 */
public class StarFleetMarinesGamePanel extends GamePanel {
  public StarFleetMarinesGamePanel(ChatFrame container, GamePanel.Configuration conf) {
    super(container, conf);
  }

  public void initGameBoardController(GamePlugin plugin) {
    controller = new StarFleetMarinesGameBoardController(null, GUB.getGUB().getProperties(), plugin);
    // Registers this panel for the new controller's piece and board events, as the core panel
    // expects.
    controller.addPieceListener(this);
    controller.addBoardListener(this);
  }
}
