package gub;

import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;

import javax.swing.JFrame;

/**
 * The window of one game.
 */
public class GameFrame extends JFrame
{
    private GamePlugin plugin;
    private GamePanel gamePanel;

    public GameFrame(GamePlugin plugin, String name)
    {
        super(name);
        this.plugin = plugin;
        gamePanel = new GamePanel();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(gamePanel, BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public GamePanel getGamePanel()
    {
        return gamePanel;
    }

    public GamePlugin getGamePlugin()
    {
        return plugin;
    }
}
