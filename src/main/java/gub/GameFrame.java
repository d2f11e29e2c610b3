/*
 * Holds one game's panel in a window and passes chat calls on to it. The constructor only stores
 * the plug-in and name; init() then has the plug-in build the panel and calls the panel's
 * postInit. The panel registers itself through setGamePanel while it is being built, so gamePanel
 * can already be set before createGamePanel returns. Disposing the window fires windowClosed,
 * which lets the panel close its floating windows and leave its room.
 */
package gub;

import gub.plugins.game.GamePlugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The window of one game; its panel comes from the game's plug-in.
 */
public class GameFrame extends JFrame implements ChatFrame
{
    private GamePlugin plugin;
    private String name;
    /**
     * Null until a panel registers. The close listener checks for that; message() does not.
     */
    GamePanel gamePanel;

    public GameFrame(GamePlugin plugin, String name)
    {
        super(name);
        this.plugin = plugin;
        this.name = name;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                if(gamePanel != null)
                    gamePanel.close();
            }
        });
    }

    /**
     * Builds the plug-in's game panel; the frame must already be known to GUBUI, since the
     * plug-in's controller may look for it.
     */
    public void init(boolean newGame)
    {
        setGamePanel(plugin.createGamePanel(this, new GamePanel.Configuration(plugin, name, newGame)));
        gamePanel.postInit();
    }

    /**
     * The panel calls this itself first thing, so that its frame is known while it is built.
     */
    void setGamePanel(GamePanel panel)
    {
        // A component added again to the same container is moved rather than shown twice. So
        // registering the same panel a second time from init still leaves one panel in the centre.
        gamePanel = panel;
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    public GamePanel getGamePanel()
    {
        return gamePanel;
    }

    public GamePlugin getGamePlugin()
    {
        return plugin;
    }

    public Component getContainer()
    {
        return this;
    }

    public void message(int type, String text, String style)
    {
        gamePanel.message(type, text, style);
    }

    public ChatPanel getChatPanel()
    {
        return gamePanel;
    }

    public void close(ChatPanel panel)
    {
        // Closing the chat closes the whole window, and the windowClosed listener then closes the
        // panel.
        dispose();
    }
}
