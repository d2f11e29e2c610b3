// Stand-in for the outside library class pd.eirc.IRCEngine, written from its callers: an IRC client
// connection. A reader thread parses the server's lines into IRCListener and ChannelListener
// calls; status-window commands ("/join #r" ...) are turned into IRC commands. Besides standard
// IRC it speaks the game server's LOGIN command and its channel object commands ADDOBJ, SETATTR,
// ACTIVATEOBJ, DELOBJ, DELOBJS and LISTOBJS.
package pd.eirc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Consumer;

public class IRCEngine
{
    private Vector listeners = new Vector();
    /** Open buffers by lower-case channel name or nick. */
    private Hashtable buffers = new Hashtable();
    /** Channels of a NAMES reply still in progress. */
    private Map<String, Channel> names = new LinkedHashMap<String, Channel>();

    private Socket socket;
    private Writer out;
    private String nick;
    private boolean registered;
    private boolean quitting;

    public IRCEngine(IRCListener listener)
    {
        addIRCListener(listener);
    }

    public void addIRCListener(IRCListener listener)
    {
        if(!listeners.contains(listener))
            listeners.addElement(listener);
    }

    public static boolean validChannelName(String name)
    {
        if(name == null || name.length() < 2 || name.length() > 50 || !isChannel(name))
            return false;
        for(int i = 1; i < name.length(); i++)
            if(" ,:\007\r\n\0".indexOf(name.charAt(i)) >= 0)
                return false;
        return true;
    }

    static boolean isChannel(String name)
    {
        return name.startsWith("#") || name.startsWith("&");
    }

    String getNick()
    {
        return nick;
    }

    /**
     * Opens the connection, given as "host:port" (port 6667 if left out), and starts reading.
     */
    public void connect(String conn) throws IOException
    {
        String host = conn.trim();
        int port = 6667;
        int colon = host.lastIndexOf(':');
        if(colon >= 0)
        {
            port = Integer.parseInt(host.substring(colon + 1).trim());
            host = host.substring(0, colon);
        }
        final Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), 15000);
        final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        Socket old;
        synchronized(this)
        {
            old = socket;
            socket = s;
            out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            registered = false;
            quitting = false;
        }
        if(old != null)
            old.close();
        Thread reader = new Thread(() -> read(s, in), "IRCEngine reader " + conn);
        reader.setDaemon(true);
        reader.start();
    }

    public void login(String nick, String pass, String realName)
    {
        this.nick = nick;
        if(pass != null && pass.length() > 0)
            send("PASS " + pass);
        send("NICK " + nick);
        send("USER " + nick + " 0 * :" + (realName == null || realName.length() == 0 ? nick : realName));
    }

    /** Sends QUIT; the connection ends when the server closes it (or after 5 seconds). */
    public void disconnect()
    {
        Socket s;
        synchronized(this)
        {
            s = socket;
            quitting = true;
        }
        if(s == null)
            return;
        send("QUIT :Leaving");
        try
        {
            s.setSoTimeout(5000);
        } catch(IOException e)
        {
        }
    }

    /**
     * A status-window command line: "/login user pass", "/away [msg]", "/names [#a,#b]",
     * "/join #r", "/msg nick text", "/quit"; any other "/cmd args" goes out as "CMD args".
     */
    public void processText(String text)
    {
        text = text.trim();
        if(!text.startsWith("/"))
        {
            fireIrc(l -> l.output(null, "Not in a channel", ChatBuffer.ERROR_STYLE));
            return;
        }
        int sp = text.indexOf(' ');
        String cmd = (sp < 0 ? text.substring(1) : text.substring(1, sp)).toLowerCase();
        String rest = sp < 0 ? "" : text.substring(sp + 1).trim();
        if(cmd.equals("away"))
            send(rest.length() == 0 ? "AWAY" : "AWAY :" + rest);
        else if(cmd.equals("msg") && rest.indexOf(' ') > 0)
            send("PRIVMSG " + rest.substring(0, rest.indexOf(' ')) + " :" + rest.substring(rest.indexOf(' ') + 1));
        else if(cmd.equals("quit"))
            disconnect();
        else if(rest.length() == 0)
            send(cmd.toUpperCase());
        else
            send(cmd.toUpperCase() + " " + rest);
    }

    void send(String line)
    {
        Socket s;
        synchronized(this)
        {
            if(out == null)
                return;
            s = socket;
            try
            {
                out.write(line + "\r\n");
                out.flush();
                return;
            } catch(IOException e)
            {
                out = null;
            }
        }
        // The reader thread sees the closed socket and reports the end of the connection.
        try
        {
            s.close();
        } catch(IOException e)
        {
        }
    }

    public ChannelBuffer getChannel(String name)
    {
        Object buf = name == null ? null : buffers.get(name.toLowerCase());
        return buf instanceof ChannelBuffer ? (ChannelBuffer) buf : null;
    }

    public PrivateBuffer getPrivate(String nick)
    {
        Object buf = nick == null ? null : buffers.get(nick.toLowerCase());
        return buf instanceof PrivateBuffer ? (PrivateBuffer) buf : null;
    }

    public void closeChannel(String name)
    {
        ChannelBuffer buf = getChannel(name);
        if(buf == null)
            return;
        buffers.remove(name.toLowerCase());
        send("PART " + buf.getName());
        buf.fire(l -> l.close());
    }

    public void openPrivate(String nick)
    {
        PrivateBuffer buf = privateBuffer(nick);
        fireIrc(l -> l.openPrivate(buf.getName(), buf));
    }

    public void closePrivate(String nick)
    {
        PrivateBuffer buf = getPrivate(nick);
        if(buf == null)
            return;
        buffers.remove(nick.toLowerCase());
        buf.fire(l -> l.close());
    }

    private PrivateBuffer privateBuffer(String nick)
    {
        synchronized(buffers)
        {
            PrivateBuffer buf = getPrivate(nick);
            if(buf == null)
            {
                buf = new PrivateBuffer(this, nick);
                buffers.put(nick.toLowerCase(), buf);
            }
            return buf;
        }
    }

    private void fireIrc(Consumer<IRCListener> call)
    {
        Object[] ls = listeners.toArray();
        for(int i = 0; i < ls.length; i++)
        {
            try
            {
                call.accept((IRCListener) ls[i]);
            } catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    private void read(Socket s, BufferedReader in)
    {
        try
        {
            String line;
            while((line = in.readLine()) != null)
            {
                if(line.length() == 0)
                    continue;
                try
                {
                    handleLine(line);
                } catch(Throwable t)
                {
                    t.printStackTrace();
                }
            }
        } catch(IOException e)
        {
        }
        boolean wasRegistered;
        boolean forced;
        synchronized(this)
        {
            if(socket != s)
                return;
            socket = null;
            out = null;
            wasRegistered = registered;
            forced = !quitting;
            registered = false;
        }
        try
        {
            s.close();
        } catch(IOException e)
        {
        }
        Object[] bufs = buffers.values().toArray();
        buffers.clear();
        for(int i = 0; i < bufs.length; i++)
            ((ChatBuffer) bufs[i]).fire(l -> l.close());
        if(wasRegistered)
            fireIrc(l -> l.logout(forced));
        else
            fireIrc(l -> l.login(false));
        fireIrc(l -> l.close());
    }

    private void handleLine(String line)
    {
        String prefix = null;
        if(line.startsWith(":"))
        {
            int sp = line.indexOf(' ');
            if(sp < 0)
                return;
            prefix = line.substring(1, sp);
            line = line.substring(sp + 1);
        }
        Vector parts = new Vector();
        while(line.length() > 0)
        {
            if(line.startsWith(" "))
                line = line.substring(1);
            else if(line.startsWith(":") && parts.size() > 0)
            {
                parts.addElement(line.substring(1));
                break;
            } else
            {
                int sp = line.indexOf(' ');
                parts.addElement(sp < 0 ? line : line.substring(0, sp));
                line = sp < 0 ? "" : line.substring(sp);
            }
        }
        if(parts.isEmpty())
            return;
        final String command = ((String) parts.remove(0)).toUpperCase();
        final String[] p = new String[parts.size()];
        parts.copyInto(p);
        final String from = prefix;
        fireIrc(l -> l.processMessage(command, from, p));
        String who = prefix == null ? null : prefix.indexOf('!') >= 0 ? prefix.substring(0, prefix.indexOf('!')) : prefix;
        handle(command, who, p);
    }

    private String last(String[] p)
    {
        return p.length == 0 ? "" : p[p.length - 1];
    }

    private boolean isMe(String who)
    {
        return who != null && who.equalsIgnoreCase(nick);
    }

    private void handle(String command, final String who, final String[] p)
    {
        ChannelBuffer chan = p.length > 0 ? getChannel(p[0]) : null;
        if(command.equals("PING"))
            send("PONG :" + last(p));
        else if(command.equals("001"))
        {
            synchronized(this)
            {
                registered = true;
                nick = p[0];
            }
            fireIrc(l -> l.login(true));
            fireIrc(l -> l.output(who, last(p), ChatBuffer.INFO_STYLE));
        } else if(command.equals("353") && p.length >= 4)
        {
            Channel listed = names.computeIfAbsent(p[2].toLowerCase(), k -> new Channel(p[2]));
            ChannelBuffer buf = getChannel(p[2]);
            String[] nicks = p[3].trim().split(" +");
            for(int i = 0; i < nicks.length; i++)
            {
                final String n = nicks[i];
                if(n.length() == 0)
                    continue;
                listed.setNick(n);
                if(buf != null && buf.getChannel().findNick(NickList.canonicalize(n)) == null)
                {
                    buf.getChannel().setNick(n);
                    buf.fire(l -> l.addNick(NickList.canonicalize(n), NickList.nicksMode(n)));
                }
            }
        } else if(command.equals("366"))
        {
            Object[] listed = names.values().toArray();
            names.clear();
            for(int i = 0; i < listed.length; i++)
            {
                Channel c = (Channel) listed[i];
                fireIrc(l -> l.addChannel(c.getName(), c));
            }
            fireIrc(l -> l.endOfChannelList());
        } else if(command.equals("332") && p.length >= 3)
        {
            ChannelBuffer buf = getChannel(p[1]);
            if(buf != null)
                buf.fire(l -> l.changeTopic(p[2]));
        } else if(command.equals("JOIN") && p.length > 0)
        {
            if(isMe(who))
            {
                ChannelBuffer buf;
                synchronized(buffers)
                {
                    buf = getChannel(p[0]);
                    if(buf == null)
                    {
                        buf = new ChannelBuffer(this, p[0]);
                        buffers.put(p[0].toLowerCase(), buf);
                    }
                }
                final ChannelBuffer opened = buf;
                fireIrc(l -> l.openChannel(opened.getName(), opened));
            } else if(chan != null && chan.getChannel().setNick(who))
                chan.fire(l -> l.addNick(who));
        } else if(command.equals("PART") && chan != null)
        {
            if(isMe(who))
            {
                buffers.remove(p[0].toLowerCase());
                chan.fire(l -> l.close());
            } else if(chan.getChannel().removeNick(who))
                chan.fire(l -> l.removeNick(who));
        } else if(command.equals("KICK") && chan != null && p.length >= 2)
        {
            final String text = p[1] + " was kicked by " + who + (p.length > 2 ? " (" + p[2] + ")" : "");
            chan.fire(l -> l.output(null, text, ChatBuffer.INFO_STYLE));
            if(isMe(p[1]))
            {
                buffers.remove(p[0].toLowerCase());
                fireIrc(l -> l.output(who, text + " from " + p[0], ChatBuffer.INFO_STYLE));
                chan.fire(l -> l.close());
            } else if(chan.getChannel().removeNick(p[1]))
                chan.fire(l -> l.removeNick(p[1]));
        } else if(command.equals("QUIT"))
        {
            Object[] bufs = buffers.values().toArray();
            for(int i = 0; i < bufs.length; i++)
            {
                if(bufs[i] instanceof ChannelBuffer && ((ChannelBuffer) bufs[i]).getChannel().removeNick(who))
                    ((ChannelBuffer) bufs[i]).fire(l -> l.removeNick(who));
                else if(bufs[i] instanceof PrivateBuffer && ((PrivateBuffer) bufs[i]).getName().equalsIgnoreCase(who))
                    ((PrivateBuffer) bufs[i]).fire(l -> l.output(null, who + " has quit (" + last(p) + ")", ChatBuffer.INFO_STYLE));
            }
        } else if(command.equals("NICK") && p.length > 0)
        {
            final String to = p[0];
            if(isMe(who))
                nick = to;
            Object[] bufs = buffers.values().toArray();
            for(int i = 0; i < bufs.length; i++)
            {
                ChatBuffer buf = (ChatBuffer) bufs[i];
                if(buf instanceof ChannelBuffer)
                {
                    Channel c = ((ChannelBuffer) buf).getChannel();
                    String listed = c.findNick(who);
                    if(listed == null)
                        continue;
                    c.removeNick(who);
                    c.setNick(NickList.modeToString(NickList.nicksMode(listed)) + to);
                } else if(buf.getName().equalsIgnoreCase(who))
                {
                    buffers.remove(who.toLowerCase());
                    buf.setName(to);
                    buffers.put(to.toLowerCase(), buf);
                } else
                    continue;
                buf.fire(l -> l.changeNick(who, to));
            }
        } else if(command.equals("MODE") && p.length >= 2)
        {
            if(chan == null)
            {
                fireIrc(l -> l.output(who, "Mode " + p[0] + " " + p[1], ChatBuffer.INFO_STYLE));
                return;
            }
            boolean add = true;
            int arg = 2;
            for(int i = 0; i < p[1].length(); i++)
            {
                final char m = p[1].charAt(i);
                if(m == '+' || m == '-')
                    add = m == '+';
                else if((m == 'o' || m == 'v') && arg < p.length)
                {
                    final String target = p[arg++];
                    final boolean state = add;
                    Channel c = chan.getChannel();
                    String listed = c.findNick(target);
                    if(listed != null && (m == 'o' || !listed.startsWith("@")))
                        c.setNick((state ? (m == 'o' ? "@" : "+") : "") + NickList.canonicalize(listed));
                    chan.fire(l -> l.changeMode(target, m, state));
                } else if((m == 'b' || m == 'k' || (m == 'l' && add)) && arg < p.length)
                    arg++;
            }
            String text = who + " sets mode " + String.join(" ", java.util.Arrays.copyOfRange(p, 1, p.length));
            chan.fire(l -> l.output(null, text, ChatBuffer.INFO_STYLE));
        } else if(command.equals("TOPIC") && chan != null && p.length >= 2)
        {
            chan.fire(l -> l.changeTopic(p[1]));
            chan.fire(l -> l.output(null, who + " sets the topic: " + p[1], ChatBuffer.INFO_STYLE));
        } else if((command.equals("PRIVMSG") || command.equals("NOTICE")) && p.length >= 2)
        {
            boolean notice = command.equals("NOTICE");
            if(p[1].startsWith("\001"))
                return;
            if(isChannel(p[0]))
            {
                if(chan == null)
                    return;
                chan.fire(l -> l.messageNotify(true));
                chan.fire(l -> l.output(who, p[1], notice ? ChatBuffer.NOTICE_STYLE : ChatBuffer.DEFAULT_STYLE));
            } else if(notice && getPrivate(who) == null)
                fireIrc(l -> l.output(who, p[1], ChatBuffer.PERSONAL_NOTICE_STYLE));
            else
            {
                boolean opened = getPrivate(who) == null;
                PrivateBuffer buf = privateBuffer(who);
                if(opened)
                    fireIrc(l -> l.openPrivate(buf.getName(), buf));
                buf.fire(l -> l.messageNotify(true));
                buf.fire(l -> l.output(who, p[1], notice ? ChatBuffer.NOTICE_STYLE : ChatBuffer.PRIVMSG_STYLE));
            }
        } else if(command.equals("ADDOBJ") && chan != null && p.length >= 2)
            chan.fire(l -> l.addObject(p[1]));
        else if(command.equals("SETATTR") && chan != null && p.length >= 3)
            chan.fire(l -> l.changeObject(p[1], p[2], p.length > 3 ? p[3] : ""));
        else if(command.equals("ACTIVATEOBJ") && chan != null && p.length >= 2)
            chan.fire(l -> l.activateObject(p[1]));
        else if(command.equals("DELOBJ") && chan != null && p.length >= 2)
            chan.fire(l -> l.removeObject(p[1]));
        else if(command.equals("DELOBJS") && chan != null)
            chan.fire(l -> l.removeAllObjects());
        else if(command.equals("INVITE") && p.length >= 2)
            fireIrc(l -> l.output(who, who + " invites you to " + p[1], ChatBuffer.INFO_STYLE));
        else if(command.equals("ERROR"))
            fireIrc(l -> l.output(who, last(p), ChatBuffer.ERROR_STYLE));
        else if(command.length() == 3 && Character.isDigit(command.charAt(0))
                 && p.length > 0)
        {
            // Other numeric replies go to the status window; 4xx and 5xx are errors.
            String text = String.join(" ", java.util.Arrays.copyOfRange(p, 1, p.length));
            int style = command.charAt(0) >= '4' ? ChatBuffer.ERROR_STYLE : ChatBuffer.INFO_STYLE;
            fireIrc(l -> l.output(who, text, style));
        }
    }
}
