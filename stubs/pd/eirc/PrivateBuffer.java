// Stand-in for the outside library class pd.eirc.PrivateBuffer, written from its callers: a
// private conversation with one nick.
package pd.eirc;

public class PrivateBuffer extends ChatBuffer
{
    PrivateBuffer(IRCEngine engine, String nick)
    {
        super(engine, nick);
    }
}
