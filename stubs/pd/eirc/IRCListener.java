// Stand-in for the outside library class pd.eirc.IRCListener, written from its callers: what an
// IRCEngine reports about its connection. Calls come from the engine's reader thread.
package pd.eirc;

public interface IRCListener
{
    /** We joined a channel; its buffer is already registered with the engine. */
    public void openChannel(String name, ChannelBuffer channel);

    /** A private conversation was opened; its buffer is already registered with the engine. */
    public void openPrivate(String name, PrivateBuffer privChannel);

    /** One channel of a NAMES reply, with its members. */
    public void addChannel(String name, Channel channel);

    /** The end of a NAMES reply (numeric 366). */
    public void endOfChannelList();

    /** Status window text; the style is one of the gub.net.server.TextType codes. */
    public void output(String nick, String text, int style);

    public void output(String nick, String text);

    /** Registration with the server succeeded (001) or the connection ended before it did. */
    public void login(boolean success);

    /** The connection ended; forced unless disconnect() asked for it. */
    public void logout(boolean forced);

    public void close();

    /** Every line read from the server, before the engine handles it. */
    public void processMessage(String command, String prefix, String[] params);
}
