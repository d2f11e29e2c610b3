// Stand-in for the outside HTTP game-room client org.franzgames.game.GameServer, written from its
// callers (gub.net.server.http): the link to an HTTP game server, here the stand-in
// standin.HttpGameServerStandIn at the URL of the connection string. Each call is a form POST to
// <url>/<command>; a reply is "OK" or "REFUSED" and then lines of data. After login a poll thread
// asks <url>/events for what the other users sent; each event line is URL-encoded fields split by
// spaces (message room from type text / add|update room from id attributes / remove room from id),
// and goes to the listeners of the room it is for on the Swing event thread (dropped if this user
// has not joined it).
package org.franzgames.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer
{
    private String url;
    private String username;
    private volatile String session;
    private Map<String, GameRoom> rooms = new HashMap<String, GameRoom>();

    public GameServer(String url)
    {
        this.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * False when the server refuses the user; an unreachable server throws IllegalStateException.
     */
    public boolean login(String user, String pass)
    {
        List<String> reply = call("login", "user", user, "pass", pass);
        if(reply == null)
            return false;
        username = user;
        session = reply.get(0);
        String id = session;
        Thread poller = new Thread(() -> poll(id), "GameServer events " + user);
        poller.setDaemon(true);
        poller.start();
        return true;
    }

    public void logout()
    {
        String id = session;
        session = null;
        synchronized(rooms)
        {
            rooms.clear();
        }
        if(id == null)
            return;
        try
        {
            post("logout", new String[] {"session", id});
        } catch(IOException e)
        {
        }
    }

    public String getUsername()
    {
        return username;
    }

    /**
     * Creates the room or joins it; a private room is the caller's with the occupants, and each
     * of them knows it by the names of the others.
     */
    public boolean createRoom(String name, String kind, List<String> occupants)
    {
        List<String> args = new ArrayList<String>(Arrays.asList("room", name, "kind", kind));
        if(occupants != null)
            occupants.forEach(o -> { args.add("occupant"); args.add(o); });
        if(call("join", args.toArray(new String[0])) == null)
            return false;
        synchronized(rooms)
        {
            rooms.putIfAbsent(name, new GameRoom());
        }
        return true;
    }

    public List<String> listOfRooms()
    {
        List<String> reply = call("rooms");
        return reply == null ? new ArrayList<String>() : reply;
    }

    public List<String> listOccupants(String room)
    {
        List<String> reply = call("occupants", "room", room);
        return reply == null ? new ArrayList<String>() : reply;
    }

    public GameRoom getRoom(String name)
    {
        synchronized(rooms)
        {
            return rooms.get(name);
        }
    }

    public void message(String room, String text, String type)
    {
        call("message", "room", room, "type", type, "text", text);
    }

    public void addObject(String room, String objId, Map<String, String> attributes)
    {
        call("add", "room", room, "id", objId, "attributes", encode(attributes));
    }

    public void updateObject(String room, String objId, Map<String, String> attributes)
    {
        call("update", "room", room, "id", objId, "attributes", encode(attributes));
    }

    public void removeObject(String room, String objId)
    {
        call("remove", "room", room, "id", objId);
    }

    public void removeAllObjects(String room)
    {
        call("removeall", "room", room);
    }

    /**
     * The reply's lines after "OK", or null when the server refused.
     */
    private List<String> call(String command, String... args)
    {
        List<String> all = new ArrayList<String>();
        if(!"login".equals(command))
        {
            if(session == null)
                throw new IllegalStateException("not logged in");
            all.add("session");
            all.add(session);
        }
        all.addAll(Arrays.asList(args));
        try
        {
            List<String> lines = post(command, all.toArray(new String[0]));
            if(lines.isEmpty() || !"OK".equals(lines.get(0)))
                return null;
            return new ArrayList<String>(lines.subList(1, lines.size()));
        } catch(IOException e)
        {
            throw new IllegalStateException("game server " + url + ": " + e, e);
        }
    }

    private List<String> post(String command, String[] args) throws IOException
    {
        StringBuilder form = new StringBuilder();
        for(int i = 0; i + 1 < args.length; i += 2)
            form.append(form.length() > 0 ? "&" : "").append(enc(args[i])).append('=').append(enc(args[i + 1]));
        HttpURLConnection con = (HttpURLConnection) new URL(url + "/" + command).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try(OutputStream out = con.getOutputStream())
        {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try(InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream())
        {
            if(in != null)
                in.transferTo(buf);
        }
        List<String> lines = new ArrayList<String>();
        for(String line : buf.toString(StandardCharsets.UTF_8).split("\n"))
            if(line.length() > 0)
                lines.add(line);
        return lines;
    }

    /**
     * Asks for events until the session ends (logout, or the server no longer knows it).
     */
    private void poll(String id)
    {
        while(id.equals(session))
        {
            List<String> lines;
            try
            {
                lines = post("events", new String[] {"session", id});
            } catch(IOException e)
            {
                return;
            }
            if(lines.isEmpty() || !"OK".equals(lines.get(0)))
                return;
            // on the Swing thread, after what it is doing: a room it is opening has its listeners
            for(String line : lines.subList(1, lines.size()))
                java.awt.EventQueue.invokeLater(() -> {
                    if(id.equals(session))
                        dispatch(line.split(" "));
                });
        }
    }

    private void dispatch(String[] f)
    {
        for(int i = 0; i < f.length; i++)
            f[i] = URLDecoder.decode(f[i], StandardCharsets.UTF_8);
        String from = f[2];
        GameRoom room = getRoom(f[1]);
        if(room == null)
            return;
        if("message".equals(f[0]))
            room.deliver(l -> l.message(from, f[4], f[3]));
        else if("add".equals(f[0]))
            room.deliver(l -> l.addObject(from, f[3], decode(f[4])));
        else if("update".equals(f[0]))
            room.deliver(l -> l.updateObject(from, f[3], decode(f[4])));
        else if("remove".equals(f[0]))
            room.deliver(l -> l.removeObject(from, f[3]));
    }

    static String enc(String s)
    {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    static String encode(Map<String, String> attributes)
    {
        StringBuilder sb = new StringBuilder();
        attributes.forEach((k, v) -> sb.append(sb.length() > 0 ? "&" : "").append(enc(k)).append('=').append(enc(v)));
        return sb.toString();
    }

    /** A new map each time, as each listener may keep or change it. */
    static Map<String, String> decode(String form)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for(String pair : form.split("&"))
        {
            int eq = pair.indexOf('=');
            if(eq > 0)
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
