// Stand-in for the game maker's web server: the registration check that the Single Player Mode
// login asks whether an account is registered, and the download server of the plug-in libraries.
// It listens on 127.0.0.1 and answers every account "2", a demo account; only a test's own call
// to registerUser makes it answer "1" for that account. Registered accounts get the library of a
// plug-in from <library dir>/<plugin id>: its list (library.csv, sent with the path and checksum
// columns first) and its files; demo accounts get none.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RegistrationServer
{
    public static final int DEFAULT_PORT = 8321;
    public static final String DEFAULT_LIBRARY_DIR = "stubs/standin/library";
    public static final String LIST_FILE = "library.csv";

    private HttpServer server;
    private File libraryDir;
    private Map<String, String> registered = new HashMap<String, String>();
    private int downloads;

    public RegistrationServer(int port) throws IOException
    {
        this(port, new File(DEFAULT_LIBRARY_DIR));
    }

    public RegistrationServer(int port, File libraryDir) throws IOException
    {
        this.libraryDir = libraryDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/registered_user.cgi", this::answer);
        server.createContext("/cgi-bin/getlist.cgi", this::list);
        server.createContext("/cgi-bin/download.cgi", this::download);
        server.createContext("/cgi-bin/access.cgi", this::access);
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

    public synchronized void registerUser(String user, String pass)
    {
        registered.put(user, pass);
    }

    /**
     * The number of library files sent so far.
     */
    public synchronized int getDownloadCount()
    {
        return downloads;
    }

    private static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if(raw != null)
        {
            for(String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if(eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private synchronized boolean isRegistered(Map<String, String> query)
    {
        String pass = registered.get(query.get("user"));
        return pass != null && pass.equals(query.get("pass"));
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        send(exchange, 200, (isRegistered(query(exchange)) ? "1" : "2").getBytes(StandardCharsets.US_ASCII), false);
    }

    /**
     * The library file the query names, or null when it is not a file of the plug-in's library.
     */
    private File libraryFile(Map<String, String> query, String path) throws IOException
    {
        String id = query.get("pluginId");
        if(id == null || path == null || id.contains("/") || id.contains("\\") || id.startsWith("."))
            return null;
        File dir = new File(libraryDir, id).getCanonicalFile();
        File file = new File(dir, path).getCanonicalFile();
        if(!file.getPath().startsWith(dir.getPath() + File.separator) || !file.isFile())
            return null;
        return file;
    }

    private void list(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = query(exchange);
        File listFile = isRegistered(query) ? libraryFile(query, LIST_FILE) : null;
        if(listFile == null)
        {
            send(exchange, 404, new byte[0], false);
            return;
        }
        List<String> lines = Files.readAllLines(listFile.toPath(), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for(int i = 0; i < lines.size(); i++)
        {
            String line = lines.get(i);
            if(line.trim().length() == 0)
                continue;
            int comma = line.indexOf(',');
            String path = comma < 0 ? line : line.substring(0, comma);
            String rest = comma < 0 ? "" : line.substring(comma);
            if(i == 0)
            {
                out.append(path).append(",checksum").append(rest).append('\n');
                continue;
            }
            File file = libraryFile(query, path);
            if(file == null)
                continue;
            CRC32 crc = new CRC32();
            crc.update(Files.readAllBytes(file.toPath()));
            out.append(path).append(',').append(crc.getValue()).append(rest).append('\n');
        }
        send(exchange, 200, out.toString().getBytes(StandardCharsets.UTF_8), "1".equals(query.get("zip")));
    }

    private void download(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = query(exchange);
        File file = isRegistered(query) ? libraryFile(query, query.get("file")) : null;
        if(file == null)
        {
            send(exchange, 404, new byte[0], false);
            return;
        }
        synchronized(this)
        {
            downloads++;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()), "1".equals(query.get("zip")));
    }

    private void access(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = query(exchange);
        boolean found = isRegistered(query) && libraryFile(query, query.get("file")) != null;
        send(exchange, 200, (found ? "1" : "0").getBytes(StandardCharsets.US_ASCII), false);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, boolean zip) throws IOException
    {
        if(zip)
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bytes);
            gz.write(body);
            gz.close();
            body = bytes.toByteArray();
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : DEFAULT_LIBRARY_DIR);
        new RegistrationServer(port, dir);
        System.out.println("Registration stand-in listening on 127.0.0.1:" + port + ", library " + dir.getAbsolutePath());
    }
}
