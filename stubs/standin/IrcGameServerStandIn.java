// Stand-in for the game's IRC server, written from what the client (pd.eirc.IRCEngine, used by
// gub.net.server.irc and ircgame) sends and expects. It listens on 127.0.0.1 and speaks the part
// of IRC the client uses: PASS/NICK/USER, the custom LOGIN user pass, NAMES, JOIN, PART, PRIVMSG,
// NOTICE, TOPIC, MODE (+o/-o/+v/-v/+i/-i), INVITE, KICK, AWAY, QUIT, PING/PONG, and the game
// object commands, which it relays to the other members of the channel and keeps in a per-channel
// store:
//   ADDOBJ #room id / SETATTR #room id attr :value / ACTIVATEOBJ #room id / DELOBJ #room id /
//   DELOBJS #room / LISTOBJS #room [attr :value]
// LISTOBJS replays ADDOBJ, each SETATTR and ACTIVATEOBJ (if activated) of every stored object,
// optionally only those whose attribute equals the value, to the asker only. Lines have no length
// limit. A nick in use is taken over (the old connection closed) by a login with the same
// password; with another password LOGIN is answered with 522 and the link is closed.
// Run: java standin.IrcGameServerStandIn [port]   (default 6667)
package standin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IrcGameServerStandIn
{
    public static final int DEFAULT_PORT = 6667;
    static final String NAME = "standin.irc";

    private ServerSocket serverSocket;
    private List<Client> clients = new ArrayList<Client>();
    private Map<String, Chan> channels = new LinkedHashMap<String, Chan>();

    public static void main(String[] args) throws IOException
    {
        IrcGameServerStandIn server = new IrcGameServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("IRC game server stand-in listening on 127.0.0.1:" + server.getPort());
    }

    /** Starts listening at once; port 0 takes any free port. */
    public IrcGameServerStandIn(int port) throws IOException
    {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "IrcGameServerStandIn accept");
        acceptor.start();
    }

    public int getPort()
    {
        return serverSocket.getLocalPort();
    }

    public void stop()
    {
        try
        {
            serverSocket.close();
        } catch(IOException e)
        {
        }
        List<Client> all;
        synchronized(this)
        {
            all = new ArrayList<Client>(clients);
        }
        for(Client c : all)
            drop(c, "Server shutting down");
    }

    private void accept()
    {
        while(!serverSocket.isClosed())
        {
            try
            {
                Client c = new Client(serverSocket.accept());
                synchronized(this)
                {
                    clients.add(c);
                }
                Thread t = new Thread(c, "IrcGameServerStandIn client");
                t.setDaemon(true);
                t.start();
            } catch(IOException e)
            {
            }
        }
    }

    static class Obj
    {
        String id;
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        boolean activated;
    }

    static class Chan
    {
        String name;
        String topic;
        boolean inviteOnly;
        /** Members and their prefix: "@", "+" or "". */
        Map<Client, String> members = new LinkedHashMap<Client, String>();
        Set<String> invited = new HashSet<String>();
        Map<String, Obj> objects = new LinkedHashMap<String, Obj>();

        String names()
        {
            StringBuilder sb = new StringBuilder();
            for(Map.Entry<Client, String> e : members.entrySet())
                sb.append(sb.length() > 0 ? " " : "").append(e.getValue()).append(e.getKey().nick);
            return sb.toString();
        }
    }

    class Client implements Runnable
    {
        Socket socket;
        Writer out;
        String nick, user, pass, away;
        boolean registered, closed;

        Client(Socket socket) throws IOException
        {
            this.socket = socket;
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        String prefix()
        {
            return nick + "!" + user + "@" + socket.getInetAddress().getHostAddress();
        }

        void send(String line)
        {
            synchronized(out)
            {
                try
                {
                    out.write(line + "\r\n");
                    out.flush();
                } catch(IOException e)
                {
                    try
                    {
                        socket.close();
                    } catch(IOException e2)
                    {
                    }
                }
            }
        }

        void reply(String numeric, String text)
        {
            send(":" + NAME + " " + numeric + " " + (nick == null ? "*" : nick) + " " + text);
        }

        public void run()
        {
            try
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while((line = in.readLine()) != null)
                {
                    if(line.length() > 0)
                        handle(this, line);
                }
            } catch(IOException e)
            {
            }
            drop(this, "Connection closed");
        }
    }

    /** Removes the client from the server and tells the other members of its channels. */
    private void drop(Client c, String reason)
    {
        synchronized(this)
        {
            if(c.closed)
                return;
            c.closed = true;
            clients.remove(c);
            Set<Client> told = new HashSet<Client>();
            for(Chan ch : new ArrayList<Chan>(channels.values()))
            {
                if(ch.members.remove(c) == null)
                    continue;
                for(Client m : ch.members.keySet())
                    if(c.registered && told.add(m))
                        m.send(":" + c.prefix() + " QUIT :" + reason);
                if(ch.members.isEmpty())
                    channels.remove(ch.name.toLowerCase());
            }
        }
        c.send("ERROR :Closing Link: " + reason);
        try
        {
            c.socket.close();
        } catch(IOException e)
        {
        }
    }

    private Client findNick(String nick)
    {
        for(Client c : clients)
            if(c.nick != null && c.nick.equalsIgnoreCase(nick))
                return c;
        return null;
    }

    private static List<String> parse(String line)
    {
        List<String> parts = new ArrayList<String>();
        if(line.startsWith(":"))
            line = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
        while(line.length() > 0)
        {
            if(line.startsWith(" "))
                line = line.substring(1);
            else if(line.startsWith(":") && !parts.isEmpty())
            {
                parts.add(line.substring(1));
                break;
            } else
            {
                int sp = line.indexOf(' ');
                parts.add(sp < 0 ? line : line.substring(0, sp));
                line = sp < 0 ? "" : line.substring(sp);
            }
        }
        return parts;
    }

    private synchronized void handle(Client c, String line)
    {
        List<String> p = parse(line);
        if(p.isEmpty() || c.closed)
            return;
        String cmd = p.remove(0).toUpperCase();
        int n = p.size();
        if(cmd.equals("PASS") && n > 0)
            c.pass = p.get(0);
        else if(cmd.equals("NICK") && n > 0)
            nick(c, p.get(0));
        else if(cmd.equals("USER") && n > 0)
        {
            c.user = p.get(0);
            register(c);
        } else if(cmd.equals("LOGIN") && n > 1)
            login(c, p.get(0), p.get(1));
        else if(cmd.equals("PING"))
            c.send(":" + NAME + " PONG " + NAME + " :" + (n > 0 ? p.get(n - 1) : ""));
        else if(cmd.equals("PONG"))
            return;
        else if(cmd.equals("QUIT"))
            drop(c, n > 0 ? p.get(0) : "Quit");
        else if(!c.registered)
            c.reply("451", ":You have not registered");
        else if(cmd.equals("JOIN") && n > 0)
            for(String name : p.get(0).split(","))
                join(c, name);
        else if(cmd.equals("PART") && n > 0)
            for(String name : p.get(0).split(","))
                part(c, name, n > 1 ? p.get(1) : c.nick);
        else if(cmd.equals("NAMES"))
        {
            List<Chan> list = new ArrayList<Chan>();
            if(n == 0)
                list.addAll(channels.values());
            else
                for(String name : p.get(0).split(","))
                    if(channels.containsKey(name.toLowerCase()))
                        list.add(channels.get(name.toLowerCase()));
            for(Chan ch : list)
                c.reply("353", "= " + ch.name + " :" + ch.names());
            c.reply("366", (n == 0 ? "*" : p.get(0)) + " :End of NAMES list");
        } else if((cmd.equals("PRIVMSG") || cmd.equals("NOTICE")) && n > 1)
            message(c, cmd, p.get(0), p.get(1));
        else if(cmd.equals("AWAY"))
        {
            c.away = n > 0 && p.get(0).length() > 0 ? p.get(0) : null;
            c.reply(c.away == null ? "305" : "306", c.away == null ? ":You are no longer marked as being away" : ":You have been marked as being away");
        } else if(cmd.equals("MODE") && n > 0)
            mode(c, p);
        else if(cmd.equals("INVITE") && n > 1)
        {
            Client target = findNick(p.get(0));
            Chan ch = channels.get(p.get(1).toLowerCase());
            if(target == null)
                c.reply("401", p.get(0) + " :No such nick");
            else if(ch != null && !ch.members.containsKey(c))
                c.reply("442", ch.name + " :You're not on that channel");
            else if(ch != null && ch.inviteOnly && !"@".equals(ch.members.get(c)))
                c.reply("482", ch.name + " :You're not channel operator");
            else
            {
                if(ch != null)
                    ch.invited.add(target.nick.toLowerCase());
                c.reply("341", target.nick + " " + p.get(1));
                target.send(":" + c.prefix() + " INVITE " + target.nick + " " + p.get(1));
            }
        } else
            channelCommand(c, cmd, p);
    }

    /** Commands that need a channel the client is on: TOPIC, KICK and the object commands. */
    private void channelCommand(Client c, String cmd, List<String> p)
    {
        int n = p.size();
        if(!cmd.equals("TOPIC") && !cmd.equals("KICK") && !cmd.endsWith("OBJ") && !cmd.endsWith("OBJS")
           && !cmd.equals("SETATTR"))
        {
            c.reply("421", cmd + " :Unknown command");
            return;
        }
        Chan ch = n > 0 ? channels.get(p.get(0).toLowerCase()) : null;
        if(ch == null)
        {
            c.reply(n > 0 ? "403" : "461", (n > 0 ? p.get(0) : cmd) + " :No such channel");
            return;
        }
        if(!ch.members.containsKey(c))
        {
            c.reply("442", ch.name + " :You're not on that channel");
            return;
        }
        if(cmd.equals("TOPIC"))
        {
            if(n == 1)
                c.reply(ch.topic == null ? "331" : "332", ch.name + " :" + (ch.topic == null ? "No topic is set" : ch.topic));
            else
            {
                ch.topic = p.get(1);
                toChannel(ch, null, ":" + c.prefix() + " TOPIC " + ch.name + " :" + ch.topic);
            }
        } else if(cmd.equals("KICK") && n > 1)
        {
            Client target = findNick(p.get(1));
            if(!"@".equals(ch.members.get(c)))
                c.reply("482", ch.name + " :You're not channel operator");
            else if(target == null || !ch.members.containsKey(target))
                c.reply("441", p.get(1) + " " + ch.name + " :They aren't on that channel");
            else
            {
                toChannel(ch, null, ":" + c.prefix() + " KICK " + ch.name + " " + target.nick + " :" + (n > 2 ? p.get(2) : c.nick));
                leave(ch, target);
            }
        } else if(objectCommand(c, ch, cmd, p))
        {
            // Relay to the others in the form the client sent, with the sender as prefix.
            StringBuilder sb = new StringBuilder(":" + c.prefix() + " " + cmd + " " + ch.name);
            for(int i = 1; i < n; i++)
                sb.append(i == 3 && cmd.equals("SETATTR") ? " :" : " ").append(p.get(i));
            toChannel(ch, c, sb.toString());
        }
    }

    /** Updates the channel's object store; returns whether the command is to be relayed. */
    private boolean objectCommand(Client c, Chan ch, String cmd, List<String> p)
    {
        int n = p.size();
        String id = n > 1 ? p.get(1) : null;
        Obj obj = id == null ? null : ch.objects.get(id);
        if(cmd.equals("ADDOBJ") && id != null)
        {
            obj = new Obj();
            obj.id = id;
            ch.objects.put(id, obj);
        } else if(cmd.equals("SETATTR") && n > 2)
        {
            if(obj != null)
                obj.attrs.put(p.get(2), n > 3 ? p.get(3) : "");
        } else if(cmd.equals("ACTIVATEOBJ") && id != null)
        {
            if(obj != null)
                obj.activated = true;
        } else if(cmd.equals("DELOBJ") && id != null)
            ch.objects.remove(id);
        else if(cmd.equals("DELOBJS"))
            ch.objects.clear();
        else if(cmd.equals("LISTOBJS"))
        {
            String from = ":" + NAME + " ";
            for(Obj o : ch.objects.values())
            {
                if(n > 2 && !p.get(2).equals(o.attrs.get(p.get(1))))
                    continue;
                c.send(from + "ADDOBJ " + ch.name + " " + o.id);
                for(Map.Entry<String, String> a : o.attrs.entrySet())
                    c.send(from + "SETATTR " + ch.name + " " + o.id + " " + a.getKey() + " :" + a.getValue());
                if(o.activated)
                    c.send(from + "ACTIVATEOBJ " + ch.name + " " + o.id);
            }
            return false;
        } else
        {
            c.reply("461", cmd + " :Not enough parameters");
            return false;
        }
        return true;
    }

    private void toChannel(Chan ch, Client except, String line)
    {
        for(Client m : ch.members.keySet())
            if(m != except)
                m.send(line);
    }

    private void nick(Client c, String nick)
    {
        Client other = findNick(nick);
        if(other == c)
            return;
        if(other != null && c.pass != null && c.pass.equals(other.pass))
            drop(other, "Ghosted by a new login of " + nick);
        else if(other != null)
        {
            c.reply("433", nick + " :Nickname is already in use");
            return;
        }
        if(c.registered)
        {
            String line = ":" + c.prefix() + " NICK :" + nick;
            Set<Client> told = new HashSet<Client>();
            told.add(c);
            c.send(line);
            for(Chan ch : channels.values())
                if(ch.members.containsKey(c))
                    for(Client m : ch.members.keySet())
                        if(told.add(m))
                            m.send(line);
        }
        c.nick = nick;
        register(c);
    }

    private void register(Client c)
    {
        if(c.registered || c.nick == null || c.user == null)
            return;
        c.registered = true;
        c.reply("001", ":Welcome to the game server " + c.prefix());
    }

    /**
     * The nick's password check: a nick in use with the same password is taken over, with another
     * password it is refused with 522 and the link closed.
     */
    private void login(Client c, String user, String pass)
    {
        Client other = findNick(user);
        if(other != null && other != c && !pass.equals(other.pass))
        {
            c.reply("522", user + " :Nick/password pair does not match");
            drop(c, "Bad nick/password pair");
            return;
        }
        c.pass = pass;
        nick(c, user);
        c.send(":" + NAME + " NOTICE " + c.nick + " :You are logged in as " + user);
    }

    private void join(Client c, String name)
    {
        if(!name.matches("[#&][^\\s,:\\x07]{1,49}"))
        {
            c.reply("403", name + " :No such channel");
            return;
        }
        Chan ch = channels.get(name.toLowerCase());
        if(ch == null)
        {
            ch = new Chan();
            ch.name = name;
            channels.put(name.toLowerCase(), ch);
        }
        if(ch.inviteOnly && !ch.members.containsKey(c) && !ch.invited.remove(c.nick.toLowerCase()))
        {
            c.reply("473", ch.name + " :Cannot join channel (+i)");
            return;
        }
        // A member joining again only gets the names list again.
        if(!ch.members.containsKey(c))
        {
            ch.members.put(c, ch.members.isEmpty() ? "@" : "");
            toChannel(ch, null, ":" + c.prefix() + " JOIN " + ch.name);
        }
        if(ch.topic != null)
            c.reply("332", ch.name + " :" + ch.topic);
        c.reply("353", "= " + ch.name + " :" + ch.names());
        c.reply("366", ch.name + " :End of NAMES list");
    }

    private void part(Client c, String name, String msg)
    {
        Chan ch = channels.get(name.toLowerCase());
        if(ch == null || !ch.members.containsKey(c))
        {
            c.reply("442", name + " :You're not on that channel");
            return;
        }
        toChannel(ch, null, ":" + c.prefix() + " PART " + ch.name + " :" + msg);
        leave(ch, c);
    }

    private void leave(Chan ch, Client c)
    {
        ch.members.remove(c);
        if(ch.members.isEmpty())
            channels.remove(ch.name.toLowerCase());
    }

    private void message(Client c, String cmd, String target, String text)
    {
        if(target.startsWith("#") || target.startsWith("&"))
        {
            Chan ch = channels.get(target.toLowerCase());
            if(ch == null || !ch.members.containsKey(c))
            {
                if(cmd.equals("PRIVMSG"))
                    c.reply("404", target + " :Cannot send to channel");
                return;
            }
            toChannel(ch, c, ":" + c.prefix() + " " + cmd + " " + ch.name + " :" + text);
            return;
        }
        Client to = findNick(target);
        if(to == null)
        {
            if(cmd.equals("PRIVMSG"))
                c.reply("401", target + " :No such nick");
            return;
        }
        to.send(":" + c.prefix() + " " + cmd + " " + to.nick + " :" + text);
        if(to.away != null && cmd.equals("PRIVMSG"))
            c.reply("301", to.nick + " :" + to.away);
    }

    private void mode(Client c, List<String> p)
    {
        String target = p.get(0);
        if(!target.startsWith("#") && !target.startsWith("&"))
        {
            if(!target.equalsIgnoreCase(c.nick))
                c.reply("502", ":Cannot change mode for other users");
            else if(p.size() > 1)
                c.send(":" + c.nick + " MODE " + c.nick + " :" + p.get(1));
            else
                c.reply("221", "+");
            return;
        }
        Chan ch = channels.get(target.toLowerCase());
        if(ch == null)
        {
            c.reply("403", target + " :No such channel");
            return;
        }
        if(p.size() == 1)
        {
            c.reply("324", ch.name + " +" + (ch.inviteOnly ? "i" : ""));
            return;
        }
        if(!"@".equals(ch.members.get(c)))
        {
            c.reply("482", ch.name + " :You're not channel operator");
            return;
        }
        boolean add = true;
        int arg = 2;
        StringBuilder modes = new StringBuilder();
        StringBuilder args = new StringBuilder();
        for(char m : p.get(1).toCharArray())
        {
            if(m == '+' || m == '-')
            {
                add = m == '+';
                continue;
            }
            if(m == 'i')
                ch.inviteOnly = add;
            else if((m == 'o' || m == 'v') && arg < p.size())
            {
                Client who = findNick(p.get(arg++));
                if(who == null || !ch.members.containsKey(who))
                {
                    c.reply("441", p.get(arg - 1) + " " + ch.name + " :They aren't on that channel");
                    continue;
                }
                String prefix = ch.members.get(who);
                if(m == 'o')
                    ch.members.put(who, add ? "@" : "");
                else if(!"@".equals(prefix))
                    ch.members.put(who, add ? "+" : "");
                args.append(' ').append(who.nick);
            } else
            {
                c.reply("472", m + " :is unknown mode char to me");
                continue;
            }
            modes.append(add ? '+' : '-').append(m);
        }
        if(modes.length() > 0)
            toChannel(ch, null, ":" + c.prefix() + " MODE " + ch.name + " " + modes + args);
    }
}
