/*
 * Declares what game code may call on a window that hosts a game control panel: panel and
 * action-bar access, chat handling, board display and title, on top of ChatFrame.
 */
package gub.board;

import gub.ChatFrame;

import javax.swing.JComponent;

public interface GameControlUI extends ChatFrame {
    public GameControlPanel getGameControlPanel();

    public JComponent getActionBar();

    public void setEnabledActionButtons(boolean b);

    public void gameRestored();

    public void initChatBuffer();

    public void updateChatStyles();

    // prepend the given log but don't erase the current log
    public void prependChatLog(String log);

    public void setBoardAsImage(boolean b);

    /**
     * The signature matches setTitle on AWT frames and dialogs, so window implementations can meet
     * it with their inherited method.
     */
    public void setTitle(String t);
}
