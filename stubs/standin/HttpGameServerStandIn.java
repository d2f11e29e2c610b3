// Stand-in for the HTTP game server that gub.net.server.http reaches through the game-room client
// org.franzgames.game.GameServer. It listens on 127.0.0.1 and takes form POSTs to /<command>:
//   login user pass (an account is made by its first login; another password is refused) / logout /
//   join room kind [occupant...] / rooms / occupants room / message room type text /
//   add|update room id attributes / remove room id / removeall room / events
// every one but login with the session that login answered. Replies are "OK" or "REFUSED" and
// lines of data. Each room keeps its occupants and its objects; what a user sends goes to the
// other occupants (not back to the sender) through their long poll of /events, as lines of
// URL-encoded fields; one who joins a room gets its objects as adds. removeall reaches the others
// as one remove per object. A private room is the room of its occupants; each of them knows it by
// the names of the others.
// Run: java standin.HttpGameServerStandIn [port]   (default 8380)
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpGameServerStandIn
{
    public static final int DEFAULT_PORT = 8380;
    static final long POLL_MILLIS = 20000;

    private HttpServer server;
    private Map<String, String> accounts = new HashMap<String, String>();
    /** session id -> user, and user -> the events waiting for the user's poll */
    private Map<String, String> sessions = new HashMap<String, String>();
    private Map<String, List<String>> events = new HashMap<String, List<String>>();
    private Map<String, Room> rooms = new LinkedHashMap<String, Room>();

    public static void main(String[] args) throws IOException
    {
        HttpGameServerStandIn s = new HttpGameServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("HTTP game server stand-in listening on http://127.0.0.1:" + s.getPort());
    }

    /** Starts listening at once; port 0 takes any free port. */
    public HttpGameServerStandIn(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "HttpGameServerStandIn");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    static class Room
    {
        String name;
        boolean priv;
        TreeSet<String> occupants = new TreeSet<String>();
        /** object id -> its attributes, URL-encoded pairs */
        Map<String, String> objects = new LinkedHashMap<String, String>();

        /** The name the user knows the room by. */
        String nameFor(String user)
        {
            if(!priv)
                return name;
            TreeSet<String> others = new TreeSet<String>(occupants);
            others.remove(user);
            return String.join(",", others);
        }
    }

    private void handle(HttpExchange ex) throws IOException
    {
        Map<String, List<String>> form = new HashMap<String, List<String>>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for(String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if(eq > 0)
                form.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    k -> new ArrayList<String>()).add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String command = ex.getRequestURI().getPath().substring(1);
        List<String> reply;
        try
        {
            reply = "events".equals(command) ? poll(arg(form, "session")) : answer(command, form);
        } catch(InterruptedException e)
        {
            reply = null;
        }
        StringBuilder sb = new StringBuilder(reply == null ? "REFUSED\n" : "OK\n");
        if(reply != null)
            reply.forEach(line -> sb.append(line).append('\n'));
        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 403 : 200, bytes.length);
        try(OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    static String arg(Map<String, List<String>> form, String name)
    {
        List<String> values = form.get(name);
        return values == null ? null : values.get(0);
    }

    private synchronized List<String> answer(String command, Map<String, List<String>> form)
    {
        List<String> reply = new ArrayList<String>();
        if("login".equals(command))
        {
            String user = arg(form, "user"), pass = arg(form, "pass");
            if(user == null || user.isEmpty() || pass == null || !pass.equals(accounts.computeIfAbsent(user, u -> pass)))
                return null;
            // a new login takes the user's place from an older session
            leave(user);
            sessions.values().remove(user);
            String id = UUID.randomUUID().toString();
            sessions.put(id, user);
            events.put(user, new ArrayList<String>());
            reply.add(id);
            return reply;
        }
        String user = sessions.get(arg(form, "session"));
        if(user == null)
            return null;
        String name = arg(form, "room");
        if("logout".equals(command))
        {
            sessions.remove(arg(form, "session"));
            events.remove(user);
            leave(user);
            notifyAll();
        } else if("join".equals(command))
        {
            Room room = find(user, name);
            if(room == null && "private".equals(arg(form, "kind")))
            {
                room = new Room();
                room.priv = true;
                room.occupants.add(user);
                room.occupants.addAll(form.getOrDefault("occupant", new ArrayList<String>()));
                room.name = "private:" + String.join(",", room.occupants);
                Room same = rooms.get(room.name);
                room = same != null ? same : room;
                rooms.put(room.name, room);
            } else if(room == null)
            {
                room = new Room();
                room.name = name;
                rooms.put(name, room);
            }
            // one who joins gets the room's objects, each as an add with all its attributes
            if(room.occupants.add(user))
                for(Map.Entry<String, String> o : room.objects.entrySet())
                    queue(user, room, "server", "add", o.getKey(), o.getValue());
            notifyAll();
        } else if("rooms".equals(command))
        {
            for(Room room : rooms.values())
                if(!room.priv && !room.occupants.isEmpty())
                    reply.add(room.name);
        } else if("occupants".equals(command))
        {
            Room room = find(user, name);
            if(room != null)
                reply.addAll(room.occupants);
        } else
        {
            Room room = find(user, name);
            if(room == null || !room.occupants.contains(user))
                return null;
            String id = arg(form, "id");
            if("message".equals(command))
                send(room, user, "message", arg(form, "type"), arg(form, "text"));
            else if("add".equals(command) || "update".equals(command))
            {
                // kept as sent: the pairs of an update follow those of the add, and the last wins
                String attributes = arg(form, "attributes");
                String before = "add".equals(command) ? null : room.objects.get(id);
                room.objects.put(id, before == null ? attributes : before + "&" + attributes);
                send(room, user, command, id, attributes);
            } else if("remove".equals(command))
            {
                room.objects.remove(id);
                send(room, user, "remove", id);
            } else if("removeall".equals(command))
            {
                for(String objId : room.objects.keySet())
                    send(room, user, "remove", objId);
                room.objects.clear();
            } else
                return null;
        }
        return reply;
    }

    /** The room the user knows by the name: one of the user's private rooms, or a public room. */
    private Room find(String user, String name)
    {
        for(Room room : rooms.values())
            if(room.priv && room.occupants.contains(user) && room.nameFor(user).equals(name))
                return room;
        Room room = rooms.get(name);
        return room == null || room.priv ? null : room;
    }

    private void leave(String user)
    {
        for(Room room : rooms.values())
            if(!room.priv)
                room.occupants.remove(user);
    }

    /** Queues the event for the room's other occupants that are logged in. */
    private void send(Room room, String from, String kind, String... fields)
    {
        for(String user : room.occupants)
            if(!user.equals(from))
                queue(user, room, from, kind, fields);
        notifyAll();
    }

    /** Queues the event for the user, if logged in. */
    private void queue(String user, Room room, String from, String kind, String... fields)
    {
        List<String> queue = events.get(user);
        if(queue == null)
            return;
        StringBuilder line = new StringBuilder(kind);
        line.append(' ').append(enc(room.nameFor(user))).append(' ').append(enc(from));
        for(String f : fields)
            line.append(' ').append(enc(f));
        queue.add(line.toString());
    }

    /** The user's waiting events; waits for some up to POLL_MILLIS. */
    private synchronized List<String> poll(String session) throws InterruptedException
    {
        long end = System.currentTimeMillis() + POLL_MILLIS;
        while(true)
        {
            String user = sessions.get(session);
            if(user == null)
                return null;
            List<String> queue = events.get(user);
            long left = end - System.currentTimeMillis();
            if(!queue.isEmpty() || left <= 0)
            {
                events.put(user, new ArrayList<String>());
                return queue;
            }
            wait(left);
        }
    }

    static String enc(String s)
    {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
