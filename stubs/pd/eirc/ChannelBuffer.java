// Stand-in for the outside library class pd.eirc.ChannelBuffer, written from its callers: a joined
// channel of an IRCEngine and its member list.
package pd.eirc;

public class ChannelBuffer extends ChatBuffer
{
    private Channel channel;

    ChannelBuffer(IRCEngine engine, String name)
    {
        super(engine, name);
        channel = new Channel(name);
    }

    Channel getChannel()
    {
        return channel;
    }

    public void addChannelListener(ChannelListener listener)
    {
        addChatListener(listener);
    }
}
