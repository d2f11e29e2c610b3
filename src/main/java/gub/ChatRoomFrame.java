/*
 * A frame for a chat room or a private chat, holding one full ChatPanel that is named after the
 * room and joined to it. Closing the frame, by its window button or by close, disposes it; that
 * fires windowClosed, and the panel leaves the room.
 */
package gub;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * The window of a chat room or a private chat: a chat panel attached to the
 * room of that name. Closing the window leaves the room.
 */
public class ChatRoomFrame extends JFrame implements ChatFrame
{
    private ChatPanel panel;

    public ChatRoomFrame(String roomName)
    {
        super(roomName);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        panel = new ChatPanel(this, new ChatPanel.Configuration(true, true, true));
        getContentPane().add(panel, BorderLayout.CENTER);
        panel.setChannelName(roomName);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                panel.leaveRoom();
            }
        });
    }

    public ChatPanel getChatPanel()
    {
        return panel;
    }

    public void close(ChatPanel p)
    {
        dispose();
    }
}
