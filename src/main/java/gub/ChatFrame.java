/*
 * A window that owns one chat panel and can close it on request.
 */
package gub;

/**
 * A window that holds a chat panel.
 */
public interface ChatFrame
{
    public ChatPanel getChatPanel();

    public void close(ChatPanel panel);
}
