package gub;

import javax.swing.JPanel;

/**
 * The panel of a game window.
 */
public class GamePanel extends JPanel
{
    private String channelName;

    public String getChannelName()
    {
        return channelName;
    }

    public void setChannelName(String channelName)
    {
        this.channelName = channelName;
    }
}
