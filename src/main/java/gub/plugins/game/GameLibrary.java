/*
 * Builds the server's CGI URLs once from a base address and sends each game operation (save,
 * fetch, delete, check, list, quota) as a separate HTTP request. Every request carries pluginId,
 * user and password; the GET requests encode them into a query string and the save sends them as
 * POST form fields. updateGameList stores the parsed entries, which getGameEntries returns; until
 * it or processList runs, that is null.
 */
package gub.plugins.game;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.http.HttpPost;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

/**
 * Abstracts the HTTP calls involved in the loading, saving,
 * and deleting games.
 */
public
class GameLibrary {

    String pluginId;
    String downloadUrl;
    String uploadUrl;
    String deleteUrl;
    String listUrl;
    String checkUrl;
    String maxGamesUrl;

    /**
     * Null until updateGameList or processList runs; replaced as a whole on each run.
     */
    GameEntry[] entries;
    long lastUpdate;

    /**
     * Leaves every URL and pluginId null, so the network methods need the two-argument
     * constructor.
     */
    public GameLibrary() {
    }

    public GameLibrary(String pluginId, String server) {
        this.pluginId = pluginId;
        downloadUrl = server + "/cgi-bin/get_game.cgi";
        uploadUrl = server + "/cgi-bin/save_game.cgi";
        deleteUrl = server + "/cgi-bin/delete_game.cgi";
        checkUrl = server + "/cgi-bin/check_game.cgi";
        listUrl = server + "/cgi-bin/list_games.cgi";
        maxGamesUrl = server + "/cgi-bin/max_games.cgi";
    }

    // URL-encodes a value for use in a query string
    static String encodeParam(String value) throws UnsupportedEncodingException {
        // A null value is sent as the literal text "null" rather than being left out.
        if (value == null) return "null";
        return URLEncoder.encode(value, "UTF-8");
    }

    public boolean validGameName(String gameName) {
        if (gameName == null) return false;

        // certain characters are not allowed in game names

        // cannot have a space
        if (gameName.indexOf(' ')>=0) return false;

        // cannot have a plus sign
        if (gameName.indexOf('+')>=0) return false;

        // cannot have an ampersand
        if (gameName.indexOf('&')>=0) return false;

        // cannot have a quote
        if (gameName.indexOf('"')>=0) return false;

        // cannot have an single quote
        if (gameName.indexOf("'")>=0) return false;

        return true;
    }

    public static class GameEntry {
        String gameName;
        String lastUpdated;

        public GameEntry(String game, String update) {
            gameName = game;
            lastUpdated = update;
        }

        public String getGameName()   { return gameName; }
        public String getLastUpdate() { return lastUpdated; }
        public String toString() {
            return gameName + " (" + lastUpdated + ")";
        }
    }

    public void saveGame(String user, String pass, String name, String game) throws MalformedURLException, IOException, FileNotFoundException {
        // Hashtable rejects null values, so every argument and pluginId must be non-null here.
        Hashtable params = new Hashtable();
        params.put("user", user);
        params.put("pass", pass);
        params.put("name", name);
        params.put("pluginId", pluginId);
        params.put("game", game);
        HttpPost.post(uploadUrl, params);
    }

    public String getGame(String user, String pass, String game) throws MalformedURLException, IOException {
        String params = "?pluginId=" + encodeParam(pluginId) + "&user=" + encodeParam(user) + "&pass=" + encodeParam(pass) + "&game=" + encodeParam(game);
        byte[] bytes = StreamUtil.downloadUrl(downloadUrl + params);
        // The response is decoded with the platform default charset.
        return new String(bytes);
    }

    public int getMaxGamesAllowed(String user, String pass) throws MalformedURLException, IOException {
        String params = "?pluginId=" + encodeParam(pluginId) + "&user=" + encodeParam(user) + "&pass=" + encodeParam(pass);
        byte[] bytes = StreamUtil.downloadUrl(maxGamesUrl + params);
        int maxGames = 0;
        try {
            maxGames = Integer.valueOf(new String(bytes));
        } catch (Throwable t) {
            // Any body that does not parse as an integer (including surrounding whitespace) falls
            // back to 5 instead of failing.
            maxGames = 5;
        }
        return maxGames;
    }

    public boolean canBeSaved(String user, String pass, String game) throws MalformedURLException, IOException  {
        String params = "?pluginId=" + encodeParam(pluginId) + "&user=" + encodeParam(user) + "&pass=" + encodeParam(pass) + "&game=" + encodeParam(game);
        byte[] bytes = StreamUtil.downloadUrl(checkUrl + params);
        String str = new String(bytes);
        System.out.println("canBeSave result = <" + str + ">");
        // True only when the body is exactly "1"; a trailing newline or any other text gives
        // false.
        return "1".equals(str);
    }

    public void deleteGame(String user, String pass, String game) throws MalformedURLException, IOException {
        String params = "?pluginId=" + encodeParam(pluginId) + "&user=" + encodeParam(user) + "&pass=" + encodeParam(pass) + "&game=" + encodeParam(game);
        // The response body is ignored; only I/O errors reach the caller.
        StreamUtil.downloadUrl(deleteUrl + params);
    }

    public void updateGameList(String user, String pass) throws MalformedURLException, IOException, FileNotFoundException {
        String params = "?pluginId=" + encodeParam(pluginId) + "&user=" + encodeParam(user) + "&pass=" + encodeParam(pass);
        byte[] bytes = StreamUtil.downloadUrl(listUrl + params);
        processList(new String(bytes));
    }

    public void processList(String data) {
        // game-name,last-update\n
        Vector lines = StringSplitter.splitString(data, "\n");
        ArrayList games = new ArrayList();
        if (lines == null) {
            entries = new GameEntry[0];
            return;
        }
        String line;
        Vector parts;
        for (int i=0; i<lines.size(); i++) {
            line = (String)lines.elementAt(i);
            parts = StringSplitter.splitString(line, ",");
            // Lines with fewer than two comma-separated parts are skipped and parts beyond the
            // second are ignored; for example, "g1,x" gives the entry "g1 (x)".
            if (parts.size()<2) continue;
            games.add(new GameEntry( (String)parts.elementAt(0), (String)parts.elementAt(1) ));
        }
        // Always leaves an array, possibly empty, once parsing has run.
        entries = (GameEntry[])games.toArray(new GameEntry[0]);
    }

    public GameEntry[] getGameEntries() {
        return entries;
    }
}
