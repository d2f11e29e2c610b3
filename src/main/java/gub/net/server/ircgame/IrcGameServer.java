/*
 * Server whose createRoom hook makes every room an IrcGameRoom, so rooms carry game object
 * commands.
 */
package gub.net.server.ircgame;

import gub.net.ServerConfiguration;
import gub.net.server.Room;
import gub.net.server.irc.IrcServer;

public class IrcGameServer extends IrcServer
{
    public IrcGameServer(ServerConfiguration conf)
    {
        super(conf);
    }

    protected Room createRoom(String name)
    {
        return new IrcGameRoom(name);
    }
}
