// Stand-in for the game maker's registration server, which the Single Player Mode login asks
// whether an account is registered. It listens on 127.0.0.1 and answers every account "2", a demo
// account; only a test's own call to registerUser makes it answer "1" for that account.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RegistrationServer
{
    public static final int DEFAULT_PORT = 8321;

    private HttpServer server;
    private Map<String, String> registered = new HashMap<String, String>();

    public RegistrationServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi-bin/registered_user.cgi", this::answer);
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

    private synchronized void answer(HttpExchange exchange) throws IOException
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
        String pass = registered.get(query.get("user"));
        byte[] body = (pass != null && pass.equals(query.get("pass")) ? "1" : "2").getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new RegistrationServer(port);
        System.out.println("Registration stand-in listening on 127.0.0.1:" + port);
    }
}
