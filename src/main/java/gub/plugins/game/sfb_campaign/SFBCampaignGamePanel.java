package gub.plugins.game.sfb_campaign;

import gub.ChatFrame;
import gub.GUB;
import gub.GamePanel;
import gub.plugins.game.GamePlugin;

/**
 * Game panel of the campaign: the campaign board and the piece announcements.
 */
public class SFBCampaignGamePanel extends GamePanel {

    public SFBCampaignGamePanel(ChatFrame container, GamePanel.Configuration conf) {
        super(container, conf);
    }

    public void initGameBoardController(GamePlugin plugin) {
        controller = new SFBCampaignGameBoardController(null, GUB.getGUB().getProperties(), plugin);
        controller.addPieceListener(this);
        controller.addBoardListener(this);
    }
}
