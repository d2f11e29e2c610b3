/*
 * Hosts one game control panel in a top-level frame, mirroring the dialog variant of the board
 * piece window. The constructor stores the controller, then init gets the panel from the
 * controller's game plugin, connects it to this frame and fills the content pane centre with it.
 * Chat, action-bar, map and board-display calls all delegate to that panel. The frame also acts as
 * an action listener, and any action event delivered to it closes the frame.
 */
package gub.board;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GameController;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import pd.pfranz.map.Map;
import pd.pfranz.ui.frame.GenericJFrame;

public class GameBoardPieceFrame extends GenericJFrame implements ChatFrame,
        ActionListener, MiniMapUI, GameControlUI {
    GameControlPanel panel;
    GameController gc;

    public GameBoardPieceFrame(GameController gc, String maptitle) {
        super(maptitle);
        // Set before init, since createPanel needs the controller to reach the plugin.
        this.gc = gc;
        init();
    }

    public ChatPanel getChatPanel() {
        return panel.getChatPanel();
    }

    public GameControlPanel getGameControlPanel() {
        return panel;
    }

    public JComponent getActionBar() {
        return panel.getActionBar();
    }

    /**
     * The plugin is handed this frame as the host for the new panel.
     */
    protected GameControlPanel createPanel() {
        return gc.getGamePlugin().createGameControlPanel(this);
    }

    /**
     * The given ChatPanel is not consulted; the frame itself closes.
     */
    public void close(ChatPanel panel) {
        close();
    }

    public void setEnabledActionButtons(boolean b) {
        panel.setEnabledActionButtons(b);
    }

    protected void init() {
        getContentPane().setLayout(new BorderLayout());
        panel = createPanel();
        panel.connectToWindow(this);
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    /**
     * The event's command is never checked, so every action received here closes the window.
     */
    public void actionPerformed(ActionEvent e) {
        close();
    }

    public void gameRestored() {
        panel.gameRestored();
    }

    public void initChatBuffer() {
        panel.initChatBuffer();
    }

    public void updateChatStyles() {
        panel.updateChatStyles();
    }

    /**
     * prepend the given log but don't erase the current log
     */
    public void prependChatLog(String log) {
        panel.prependChatLog(log);
    }

    /**
     * Hides the panel's notification before the frame is hidden by the superclass.
     */
    public void hide() {
        panel.hideNotification();
        super.hide();

    }

    public Map getMap() {
        return panel.getMap();
    }

    public void setBoardAsImage(boolean ai) {
        panel.setBoardAsImage(ai);
    }

}
