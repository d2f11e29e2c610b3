// Stand-in for the FNE game server, written from what its client
// gub.plugins.game.fne.server.FNEServer sends and reads. It listens on 127.0.0.1 and holds two
// small games in memory. <base>/nph-remote-client2.cgi takes one posted form field "request"
// (<feonlinereq VER='2.0' [PLAYER='p']><cmd .../></feonlinereq>) and answers XML: dumpgames,
// login (a Player element for a player the game knows with that player's PASSWORD, an ERROR element
// otherwise; kirk/enterprise, kang/qapla), dumpraces,
// dumpsit, dumpplanets, dumpowner, dumpbases, dumpships (with LASTLOG and LASTCHATLOG), dumpfleets,
// mlog LAST, CREATEFLEET (SUCCESS with the new fleet's id) and the changes: move, stratmove,
// CRIPPLE/REPAIR/DESTROY/MOTHBALL/ACTIVATE/DEACTIVATESHIPS, REASSIGNSHIPS, MERGEFLEETS,
// CHANGESYSTEM, RENAMEFLEET, the *COMMENT requests, NEXTPHASE, PREVPHASE, CHAT, CAPTUREHEX and
// CAPTUREPLANET. Requests after login must carry the PLAYER the login gave, or get HTTP 403.
// Each change is logged as an MLOG entry (CHAT as a CHATLOG entry); <base>/nph-log-push.cgi
// (<LOG MLAST='m' CLAST='c'/>) keeps the reply open and writes a <FEONLINE> line, then one line
// per entry after m and c, as they come. Hexes are numbered x*100+y.
// Commands on standard input (and command()): games, show <game>, move <game> <fleet> <A-F>,
// stratmove <game> <fleet> <hex>, chat <game> <text>, send <game> <request XML>; they act as
// user "Server".
// Run: java standin.FNEServerStandIn [port]   (default 8322)
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FNEServerStandIn
{
    public static final int DEFAULT_PORT = 8322;
    static final String SERVER_USER = "Server";
    static final String DIRS = "ABCDEF";
    static final int PHASES = 5;
    static final Pattern ENVELOPE = Pattern.compile("<feonlinereq([^>]*)>(.*)</feonlinereq>", Pattern.DOTALL);
    static final Pattern TAG = Pattern.compile("<(\\w+)([^>]*?)/?>");
    static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*'([^']*)'");
    static final Map<String, String> DUMPS = Map.of("DUMPRACES", "RACES", "DUMPSIT", "SIT", "DUMPPLANETS", "PLANET",
        "DUMPOWNER", "OWNER", "DUMPBASES", "BASE", "DUMPSHIPS", "SHIP", "DUMPFLEETS", "FLEET");
    static final Map<String, String> PASSWORDS = Map.of("kirk", "enterprise", "kang", "qapla");
    static final Pattern ID_CHILD = Pattern.compile("<(?:SHIP|FLEET)\\s+ID='(\\d+)'");

    private HttpServer server;
    private volatile boolean stopped;
    private Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
    private Map<String, Session> sessions = new HashMap<String, Session>();

    public static void main(String[] args) throws IOException
    {
        FNEServerStandIn standIn = new FNEServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("FNE server stand-in listening on 127.0.0.1:" + standIn.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for(String line; (line = in.readLine()) != null;)
            System.out.println(standIn.command(line));
    }

    /** Starts listening at once; port 0 takes any free port. */
    public FNEServerStandIn(int port) throws IOException
    {
        Game g = new Game(1, "Border Clash", "Alliance", "Coalition", "Federation against Klingon");
        g.players.put("kirk", "federation");
        g.players.put("kang", "klingon");
        g.add("RACES", "RACE", "federation", "SIDE", "Alliance", "SHORTRACE", "F", "SHIPYARD", "0203", "EP", "120");
        g.add("RACES", "RACE", "klingon", "SIDE", "Coalition", "SHORTRACE", "K", "SHIPYARD", "1008", "EP", "100");
        sit(g, "F-CA", "10", "8", "10", "4", "5");
        sit(g, "F-DD", "8", "5", "6", "2", "3");
        sit(g, "K-D7", "10", "8", "9", "4", "4");
        sit(g, "K-F5", "7", "4", "5", "2", "2");
        g.add("FLEET", "NAME", "Home Fleet", "OWNER", "federation", "COMMENT", "", "FLEETNUM", "1", "HEX", "0405");
        g.add("FLEET", "NAME", "Strike Force", "OWNER", "klingon", "COMMENT", "", "FLEETNUM", "2", "HEX", "0606");
        ship(g, 1, "F-CA", " ", "federation", 1);
        ship(g, 2, "F-DD", " ", "federation", 1);
        ship(g, 3, "K-D7", " ", "klingon", 2);
        ship(g, 4, "K-F5", "C", "klingon", 2);
        g.add("PLANET", "TYPE", "major", "OWNER", "federation", "HEX", "0203", "ID", "1", "PDU", "1", "IGCE", "0",
            "DAMAGEPOINTS", "0", "TURNDEVESTATED", "0", "FIGHTERS", "0", "COMMENT", "");
        g.add("PLANET", "TYPE", "capitol", "OWNER", "klingon", "HEX", "1008", "ID", "2", "PDU", "2", "IGCE", "0",
            "DAMAGEPOINTS", "0", "TURNDEVESTATED", "0", "FIGHTERS", "0", "COMMENT", "");
        g.add("BASE", "TYPE", "sb", "OWNER", "federation", "COMMENT", "", "HEX", "0203", "BASEID", "1", "SIDS", "0");
        g.add("OWNER", "ORIG_OWNER", "federation", "CURRENT_OWNER", "federation", "HEX", "0203");
        g.add("OWNER", "ORIG_OWNER", "klingon", "CURRENT_OWNER", "klingon", "HEX", "1008");
        games.put(g.id, g);
        g = new Game(2, "Patrol", "Alliance", "Coalition", "");
        g.players.put("kirk", "federation");
        g.add("RACES", "RACE", "federation", "SIDE", "Alliance", "SHORTRACE", "F", "SHIPYARD", "0101", "EP", "50");
        g.add("FLEET", "NAME", "Patrol", "OWNER", "federation", "COMMENT", "", "FLEETNUM", "1", "HEX", "0302");
        ship(g, 1, "F-FF", " ", "federation", 1);
        games.put(g.id, g);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "FNEServerStandIn");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::answer);
        server.start();
    }

    static void sit(Game g, String type, String cr, String attack, String defense, String cAttack, String cDefense)
    {
        g.add("SIT", "SHIPTYPE", type, "CR", cr, "MP", "6", "CLASS", "N", "COST", attack, "ATTACK", attack,
            "DEFENSE", defense, "SPECIAL", "", "FIGHTERS", "0", "CRIPPLEDATTACK", cAttack, "CRIPPLEDDEFENSE", cDefense,
            "CRIPPLEDSPECIAL", "", "CRIPPLEDFIGHTERS", "0");
    }

    static void ship(Game g, int num, String type, String status, String owner, int fleet)
    {
        g.add("SHIP", "TYPE", type, "STATUS", status, "OWNER", owner, "COMMENT", "", "MP", "6", "FLEET", "" + fleet,
            "FIGHTERS", "0", "SHIPNUM", "" + num);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        stopped = true;
        for(Game g : games.values())
            synchronized(g)
            {
                g.notifyAll();
            }
        server.stop(0);
    }

    /** One command of the stand-in's own, as typed on its standard input; returns what it prints. */
    public String command(String line)
    {
        String[] w = line.trim().split("\\s+", 3);
        if("games".equals(w[0]))
            return gameList();
        Game g = w.length > 1 ? games.get(Integer.valueOf(w[1])) : null;
        if(g == null)
            return "usage: games | show <game> | move <game> <fleet> <A-F> | stratmove <game> <fleet> <hex>"
                + " | chat <game> <text> | send <game> <request XML>";
        String[] a = w.length > 2 ? w[2].split("\\s+") : new String[0];
        switch(w[0])
        {
        case "show":
            synchronized(g)
            {
                return "GAME " + g.id + " turn " + g.turn + " phase " + g.phase + "\n"
                    + elements(g, "FLEET", "SHIP", "PLANET", "BASE", "OWNER") + log(g, 0, 0);
            }
        case "move":
            return apply(g, SERVER_USER, "<move ID='" + a[0] + "' DIR='" + a[1] + "'/>");
        case "stratmove":
            return apply(g, SERVER_USER, "<stratmove ID='" + a[0] + "' HEX='" + a[1] + "'/>");
        case "chat":
            return apply(g, SERVER_USER, "<CHAT>" + escape(w[2]) + "</CHAT>");
        case "send":
            return apply(g, SERVER_USER, w[2]);
        }
        return "unknown command " + w[0];
    }

    private void answer(HttpExchange ex) throws IOException
    {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = ENVELOPE.matcher(body);
        String reply;
        Session s = null;
        if(m.find())
        {
            String player = attrs(m.group(1)).get("PLAYER");
            synchronized(this)
            {
                s = player == null ? null : sessions.get(player);
            }
            String request = m.group(2).trim();
            String name = request.startsWith("<") ? tagName(request) : "";
            if(ex.getRequestURI().getPath().endsWith("nph-log-push.cgi") && s != null)
            {
                push(ex, s.game, attrs(request));
                return;
            }
            if("DUMPGAMES".equals(name))
                reply = gameList();
            else if("LOGIN".equals(name))
                reply = login(attrs(request));
            else if(s != null)
                reply = apply(s.game, s.user, request);
            else
                reply = null;
        } else
            reply = null;
        byte[] out = (reply == null ? "no such player" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(reply == null ? 403 : 200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private String gameList()
    {
        StringBuilder b = new StringBuilder("<FEONLINE>\n");
        for(Game g : games.values())
            synchronized(g)
            {
                element(b, "GAME", "name", g.name, "side1", g.side1, "side2", g.side2, "description", g.description,
                    "id", "" + g.id, "turn", "" + g.turn, "phase", "" + g.phase);
            }
        return b.append("</FEONLINE>\n").toString();
    }

    private String login(Map<String, String> a)
    {
        Game g = games.get(Integer.valueOf(a.get("GAME")));
        String user = a.get("USERNAME");
        if(g == null || user == null || !g.players.containsKey(user.toLowerCase())
            || !PASSWORDS.get(user.toLowerCase()).equals(a.get("PASSWORD")))
            return "<FEONLINE><ERROR>" + escape(user) + " plays in no game " + a.get("GAME") + "</ERROR></FEONLINE>\n";
        String token = user + "@" + g.id;
        synchronized(this)
        {
            sessions.put(token, new Session(g, user));
        }
        return "<FEONLINE><Player>" + escape(token) + "</Player></FEONLINE>\n";
    }

    /**
     * Answers one request of a player (or of the stand-in's own commands) in the game.
     */
    String apply(Game g, String user, String request)
    {
        String name = tagName(request);
        Map<String, String> a = attrs(request);
        List<String> ids = new ArrayList<String>();
        for(Matcher m = ID_CHILD.matcher(request); m.find();)
            ids.add(m.group(1));
        String text = content(request, name);
        String reply = "<FEONLINE><SUCCESS>1</SUCCESS></FEONLINE>\n";
        synchronized(g)
        {
            Map<String, String> fleet = g.find("FLEET", "FLEETNUM", a.get("ID"));
            if(DUMPS.containsKey(name))
            {
                String kind = DUMPS.get(name);
                reply = "<FEONLINE>\n" + elements(g, kind) + ("SHIP".equals(kind)
                    ? "<LASTLOG ENTRY='" + g.mlog.size() + "'/>\n<LASTCHATLOG ENTRY='" + g.chat.size() + "'/>\n" : "")
                    + "</FEONLINE>\n";
            } else if("MLOG".equals(name))
            {
                int last = Integer.parseInt(a.get("LAST"));
                reply = "<FEONLINE>\n" + log(g, last, last) + "</FEONLINE>\n";
            } else if("MOVE".equals(name) && fleet != null)
            {
                fleet.put("HEX", hex(step(Integer.parseInt(fleet.get("HEX")), DIRS.indexOf(a.get("DIR")))));
                g.log(user, "MOVE " + a.get("ID") + " " + a.get("DIR"));
            } else if("STRATMOVE".equals(name) && fleet != null)
            {
                String hex = hex(Integer.parseInt(a.get("HEX")));
                if(!hex.equals(fleet.get("HEX")))
                    g.log(user, "STRATMOVE " + a.get("ID") + " " + hex);
                fleet.put("HEX", hex);
            } else if(name.endsWith("SHIPS") && !"REASSIGNSHIPS".equals(name))
            {
                String verb = name.substring(0, name.length() - 5);
                String status = "REPAIR".equals(verb) || "ACTIVATE".equals(verb) ? " " : "CRIPPLE".equals(verb) ? "C"
                    : "DESTROY".equals(verb) ? "D" : "M";
                for(String id : ids)
                {
                    Map<String, String> ship = g.find("SHIP", "SHIPNUM", id);
                    if(ship != null && !status.equals(ship.get("STATUS")))
                    {
                        ship.put("STATUS", status);
                        g.log(user, verb + " " + id);
                    }
                }
            } else if("REASSIGNSHIPS".equals(name) || "MERGEFLEETS".equals(name))
            {
                boolean merge = "MERGEFLEETS".equals(name);
                for(Map<String, String> ship : g.list("SHIP"))
                    if(ids.contains(ship.get(merge ? "FLEET" : "SHIPNUM")))
                        ship.put("FLEET", a.get("FLEET"));
                if(merge)
                    g.list("FLEET").removeIf(f -> ids.contains(f.get("FLEETNUM")) && !f.get("FLEETNUM").equals(a.get("FLEET")));
                g.log(user, (merge ? "MERGE " : "CHANGEFLEET ") + a.get("FLEET") + " " + String.join(",", ids));
            } else if("CHANGESYSTEM".equals(name))
            {
                for(String id : ids)
                {
                    Map<String, String> f = g.find("FLEET", "FLEETNUM", id);
                    if(f != null)
                    {
                        f.put("SYSTEM", a.get("SYSTEM"));
                        g.log(user, "SYSTEM " + id + " '" + a.get("SYSTEM") + "'");
                    }
                }
            } else if("RENAMEFLEET".equals(name) && fleet != null)
            {
                fleet.put("NAME", a.get("NAME"));
                g.log(user, "RENAME " + a.get("ID") + " '" + a.get("NAME") + "' '" + fleet.get("COMMENT") + "'");
            } else if(name.endsWith("COMMENT"))
            {
                String kind = name.substring(0, name.length() - 7);
                Map<String, String> target = "FLEET".equals(kind) ? fleet
                    : "BASE".equals(kind) ? g.find("BASE", "BASEID", a.get("ID"))
                    : "PLANET".equals(kind) ? g.find("PLANET", "ID", a.get("ID")) : g.find("SHIP", "SHIPNUM", a.get("ID"));
                if(target != null)
                {
                    target.put("COMMENT", text);
                    g.log(user, ("FLEET".equals(kind) ? "" : kind) + "COMMENT (" + a.get("ID") + ") '" + text + "'");
                }
            } else if("NEXTPHASE".equals(name) || "PREVPHASE".equals(name))
            {
                int p = g.turn * PHASES + g.phase + ("NEXTPHASE".equals(name) ? 1 : -1);
                g.turn = p / PHASES;
                g.phase = p % PHASES;
                g.log(user, "PHASE " + g.turn + " " + g.phase);
            } else if("CREATEFLEET".equals(name))
            {
                int num = 0;
                for(Map<String, String> f : g.list("FLEET"))
                    num = Math.max(num, Integer.parseInt(f.get("FLEETNUM")));
                String hex = hex(Integer.parseInt(a.get("HEX")));
                g.add("FLEET", "NAME", a.get("NAME"), "OWNER", a.get("OWNER"), "COMMENT", "", "FLEETNUM", "" + (num + 1),
                    "HEX", hex, "SYSTEM", a.get("SYSTEM"));
                g.log(user, "CREATEFLEET " + (num + 1) + " " + a.get("OWNER") + " " + hex + " '" + a.get("NAME") + "'");
                reply = "<FEONLINE><SUCCESS>" + (num + 1) + "</SUCCESS></FEONLINE>\n";
            } else if("CHAT".equals(name))
            {
                g.chat.add(new String[] { user, text });
                g.notifyAll();
            } else if("CAPTUREHEX".equals(name))
            {
                String hex = hex(Integer.parseInt(a.get("HEX")));
                Map<String, String> owner = g.find("OWNER", "HEX", hex);
                if(owner == null)
                    owner = g.add("OWNER", "ORIG_OWNER", "", "CURRENT_OWNER", "", "HEX", hex);
                owner.put("CURRENT_OWNER", a.get("OWNER"));
                g.log(user, "OWNER " + hex + " " + a.get("OWNER"));
            } else if("CAPTUREPLANET".equals(name) && g.find("PLANET", "ID", a.get("PLANET")) != null)
            {
                g.find("PLANET", "ID", a.get("PLANET")).put("OWNER", a.get("OWNER"));
                g.log(user, "CAPTUREPLANET " + a.get("PLANET") + " " + a.get("OWNER"));
            } else
                reply = "<FEONLINE><ERROR>unknown request " + escape(request) + "</ERROR></FEONLINE>\n";
        }
        return reply;
    }

    /**
     * Keeps the reply open and writes every log entry after mlast and clast, one a line.
     */
    private void push(HttpExchange ex, Game g, Map<String, String> a) throws IOException
    {
        int m = Integer.parseInt(a.get("MLAST"));
        int c = Integer.parseInt(a.get("CLAST"));
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        try
        {
            os.write("<FEONLINE VER='2.0'>\n".getBytes(StandardCharsets.UTF_8));
            os.flush();
            while(!stopped)
            {
                String lines;
                synchronized(g)
                {
                    while(!stopped && m >= g.mlog.size() && c >= g.chat.size())
                        g.wait(1000);
                    lines = log(g, m, c);
                    m = g.mlog.size();
                    c = g.chat.size();
                }
                os.write(lines.getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch(IOException | InterruptedException e)
        {
        } finally
        {
            ex.close();
        }
    }

    /** The MLOG entries after mlast and the CHATLOG entries after clast, one element a line. */
    static String log(Game g, int mlast, int clast)
    {
        StringBuilder b = new StringBuilder();
        for(int i = Math.max(mlast, 0); i < g.mlog.size(); i++)
            element(b, "MLOG", "USERNAME", g.mlog.get(i)[0], "ENTRY", "" + (i + 1), "LOG", g.mlog.get(i)[1]);
        for(int i = Math.max(clast, 0); i < g.chat.size(); i++)
            element(b, "CHATLOG", "USERNAME", g.chat.get(i)[0], "ENTRY", "" + (i + 1), "COMMENT", g.chat.get(i)[1]);
        return b.toString();
    }

    static String elements(Game g, String... kinds)
    {
        StringBuilder b = new StringBuilder();
        for(String kind : kinds)
            for(Map<String, String> e : g.list(kind))
            {
                List<String> kv = new ArrayList<String>();
                for(Map.Entry<String, String> en : e.entrySet())
                {
                    kv.add(en.getKey());
                    kv.add(en.getValue());
                }
                element(b, kind, kv.toArray(new String[0]));
            }
        return b.toString();
    }

    static void element(StringBuilder b, String name, String... kv)
    {
        b.append('<').append(name);
        for(int i = 0; i < kv.length; i += 2)
            b.append(' ').append(kv[i]).append("=\"").append(escape(kv[i + 1])).append('"');
        b.append("/>\n");
    }

    /** The hex one step in the direction (0=A up, then clockwise), columns offset by parity. */
    static int step(int hex, int dir)
    {
        int x = hex / 100;
        int y = hex % 100;
        boolean odd = x % 2 == 1;
        if(dir == 0 || (odd && (dir == 1 || dir == 5)))
            y--;
        if(dir == 3 || (!odd && (dir == 2 || dir == 4)))
            y++;
        if(dir == 1 || dir == 2)
            x++;
        if(dir == 4 || dir == 5)
            x--;
        return x * 100 + y;
    }

    static String hex(int hex)
    {
        return String.format("%04d", hex);
    }

    static String tagName(String request)
    {
        Matcher m = TAG.matcher(request);
        return m.find() ? m.group(1).toUpperCase() : "";
    }

    /** The attributes of the first tag, names in capitals. */
    static Map<String, String> attrs(String request)
    {
        Map<String, String> a = new HashMap<String, String>();
        Matcher t = TAG.matcher(request);
        String attrText = t.find() ? t.group(2) : request;
        for(Matcher m = ATTR.matcher(attrText); m.find();)
            a.put(m.group(1).toUpperCase(), unescape(m.group(2)));
        return a;
    }

    /** The text between the first tag and its closing tag, or "". */
    static String content(String request, String name)
    {
        int start = request.indexOf('>') + 1;
        int end = request.toUpperCase().indexOf("</" + name + ">");
        return start > 0 && end >= start ? unescape(request.substring(start, end)) : "";
    }

    static String escape(String s)
    {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
    }

    static String unescape(String s)
    {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
            .replace("&apos;", "'").replace("&amp;", "&");
    }

    static class Session
    {
        Game game;
        String user;

        Session(Game game, String user)
        {
            this.game = game;
            this.user = user;
        }
    }

    /** One game: its elements by kind, each an attribute map, and its two logs. */
    static class Game
    {
        int id;
        int turn = 1;
        int phase;
        String name, side1, side2, description;
        Map<String, String> players = new HashMap<String, String>();
        Map<String, List<Map<String, String>>> elements = new HashMap<String, List<Map<String, String>>>();
        List<String[]> mlog = new ArrayList<String[]>();
        List<String[]> chat = new ArrayList<String[]>();

        Game(int id, String name, String side1, String side2, String description)
        {
            this.id = id;
            this.name = name;
            this.side1 = side1;
            this.side2 = side2;
            this.description = description;
        }

        List<Map<String, String>> list(String kind)
        {
            return elements.computeIfAbsent(kind, k -> new ArrayList<Map<String, String>>());
        }

        Map<String, String> add(String kind, String... kv)
        {
            Map<String, String> e = new LinkedHashMap<String, String>();
            for(int i = 0; i < kv.length; i += 2)
                e.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            list(kind).add(e);
            return e;
        }

        Map<String, String> find(String kind, String idAttr, String id)
        {
            for(Map<String, String> e : list(kind))
                if(id != null && id.equals(e.get(idAttr)))
                    return e;
            return null;
        }

        void log(String user, String text)
        {
            mlog.add(new String[] { user, text });
            notifyAll();
        }
    }
}
