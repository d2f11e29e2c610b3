// Stand-in for the outside library class pd.eirc.ChannelListener, written from its callers: what a
// ChannelBuffer or PrivateBuffer reports. Calls come from the engine's reader thread.
package pd.eirc;

public interface ChannelListener
{
    public void addNick(String nick);

    /** The mode is NickList.nicksMode of the nick as the server listed it. */
    public void addNick(String nick, int mode);

    public void removeNick(String nick);

    public void changeNick(String fromNick, String toNick);

    /** A member mode such as 'o' or 'v' was given or taken. */
    public void changeMode(String nick, char mode, boolean addState);

    public void changeTopic(String topic);

    /** A message arrived from someone else. */
    public void messageNotify(boolean notify);

    /** Text for this channel; the style is one of the gub.net.server.TextType codes. */
    public void output(String nick, String text, int style);

    public void output(String nick, String text);

    /** The buffer was closed: parted, kicked or disconnected. */
    public void close();

    public void addObject(String objId);

    public void removeObject(String objId);

    public void changeObject(String objId, String attr, String value);

    public void activateObject(String objId);

    public void removeAllObjects();
}
