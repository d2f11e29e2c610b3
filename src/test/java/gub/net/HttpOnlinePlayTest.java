/*
 * Drives online play end to end: the client, started through GUB.main, works through its launcher
 * and game windows, while the second player, spock, is driven in-process through an
 * OnlinePlayTest.Peer on the program's own HttpServer or IrcGameServer. The tests run in name
 * order and share static state, so each one relies on what the earlier ones left: the launcher,
 * the login session, and the SFM_Boarding game frame that d_ opens and e_ uses again.
 * sharedEventsReachTheBoard is the common check; it runs over HTTP in e_ and over the IRC game
 * server in h_, after spock has been rebuilt on IrcGameServer.
 */
package gub.net;

import static gub.SwingHelper.*;
import static gub.net.OnlinePlayTest.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.board.GameBoard;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.LogEntryEvent;
import gub.event.PieceEvent;
import gub.event.TerrainEvent;
import gub.gp.GamePieceAttributes;
import gub.net.server.Room;
import gub.net.server.http.HttpRoom;
import gub.net.server.http.HttpServer;
import gub.net.server.ircgame.IrcGameRoom;
import gub.net.server.ircgame.IrcGameServer;
import gub.plugins.game.fne.FNEGameBoard;
import gub.plugins.game.fne.FNEGameBoardAttributes;
import gub.plugins.game.fne.TurnPhase;
import gub.tp.TerrainPieceAttributes;

import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;
import standin.HttpGameServerStandIn;
import standin.IrcGameServerStandIn;

/**
 * Online play on the HTTP game server stand-in: this client through its windows, the other player
 * through the program's own http server classes; and the shared terrain, log, board-list and wipe
 * events over both server kinds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HttpOnlinePlayTest
{
    /**
     * Both servers are created with port 0 and read back through getPort, so they must be running
     * before any ServerConfiguration is built from them.
     */
    static HttpGameServerStandIn httpd;
    static IrcGameServerStandIn ircd;
    /**
     * Replaced in h_sharedEventsOverIrc by a peer on the IRC game server, so any test after h_
     * talks to spock over IRC.
     */
    static OnlinePlayTest.Peer spock;
    static Window launcher;

    /**
     * Built again on each call from httpd's current port. The same entry serves spock's and
     * McCoy's HttpServer and slot 2 of the client's configurations.
     */
    static ServerConfiguration http()
    {
        return new ServerConfiguration("http", "HTTP Game Server", "http://127.0.0.1:" + httpd.getPort());
    }

    @BeforeClass
    public static void start() throws Exception
    {
        // Set before the client is initialized, so a home directory taken from this property is a
        // new, empty temporary directory on every run.
        System.setProperty("gub.home", java.nio.file.Files.createTempDirectory("gubhome").toString());
        httpd = new HttpGameServerStandIn(0);
        ircd = new IrcGameServerStandIn(0);
        spock = new OnlinePlayTest.Peer(new HttpServer(http()), "Spock", "vulcan");
        // Slot 0 is read back in h_ to build spock's IRC peer. Slot 2's name, "HTTP Game Server",
        // is the one the login choice "Online - HTTP Game Server" refers to.
        GUB.initializeClient().getServerConfigurations().set(0,
            new ServerConfiguration("ircgame", "Game Server", "127.0.0.1:" + ircd.getPort()));
        GUB.getGUB().getServerConfigurations().set(2, http());
        // main runs only after both slots are set, so the launcher starts with these servers.
        // waitForWindow then blocks until the "Games" window shows.
        GUB.main(new String[0]);
        launcher = waitForWindow("Games");
    }

    @AfterClass
    public static void stop()
    {
        httpd.stop();
        ircd.stop();
    }

    static void refresh()
    {
        click(button(launcher, "Refresh"));
    }

    @Test
    public void a_bothLogInThroughTheHttpEntry() throws Exception
    {
        // The class check confirms that the HTTP entry, and not the IRC one in slot 0, carried the
        // login.
        bothLogIn(launcher, spock, "Online - HTTP Game Server");
        assertTrue(GUB.getGUB().getServer() instanceof HttpServer);
    }

    @Test
    public void b_refreshListsRoomsAndUsers() throws Exception
    {
        refreshListsRoomsAndUsers(launcher, spock, "SFMChat_Bridge");
    }

    @Test
    public void c_chatRoomAndPrivateChatCarryTextBothWays() throws Exception
    {
        // The lobby window is expected to be open already after a_'s login. spock joins before
        // talk so that lines sent from either side reach the other.
        Window lobby = waitForWindow("#Lobby");
        spock.join("#Lobby");
        talk(lobby, spock, "#Lobby", "hello Spock", "hello Jim");
        // the other opens the private chat too
        Window priv = openPrivate(launcher, "Spock");
        // The other side of a private chat is a room named after the other user, here "Kirk",
        // which spock opens himself before lines are exchanged.
        spock.server.startRoom("Kirk", true);
        talk(priv, spock, "Kirk", "a word, Spock", "of course");
    }

    @Test
    public void d_sfmGameJoinedFromTheRoomTableSharesPieces() throws Exception
    {
        // spock joins and sends before this client joins. The Gold and Silver pieces and Silver's
        // move from (1,2) to (2,4) can therefore only arrive as the room's state at join time, and
        // Silver must show its final location.
        spock.join("SFM_Boarding");
        // two pieces are on the board before this player joins, one of them moved
        spock.send("SFM_Boarding", new BoardEvent(null, "MsgBoardPcAdded", null, squad("Spock_3", "Gold", new BoardLocation(1, 1))));
        spock.send("SFM_Boarding", new BoardEvent(null, "MsgBoardPcAdded", null, squad("Spock_4", "Silver", new BoardLocation(1, 2))));
        spock.send("SFM_Boarding", new PieceEvent("Spock_4", PieceEvent.PIECE_CHANGE, "boardLocation",
            new BoardLocation(1, 2), new BoardLocation(2, 4), true));
        // Refresh so the room table lists the game; the row is found by "Boarding", and a
        // double-click inside its first cell joins it.
        refresh();
        JTable rooms = find(launcher, JTable.class, 0);
        int row = row(rooms, "Boarding");
        doubleClick(rooms, onEdt(() -> rooms.getCellRect(row, 0, true)));
        GameController gc = gameFrame("SFM_Boarding").getGamePanel().getGameController();
        // The join loads the pieces asynchronously, so the checks wait for both pieces to appear.
        waitFor(() -> piece(gc, "Gold") != null && piece(gc, "Silver") != null);
        assertEquals(new BoardLocation(1, 1), piece(gc, "Gold").getBoardLocation());
        assertEquals(new BoardLocation(2, 4), piece(gc, "Silver").getBoardLocation());

        // Unlike Gold and Silver, Red is added, moved and removed while this client is in the
        // room, so each step must arrive as a live event.
        GamePieceAttributes red = squad("Spock_1", "Red", new BoardLocation(3, 4));
        spock.send("SFM_Boarding", new BoardEvent(null, "MsgBoardPcAdded", null, red));
        waitFor(() -> piece(gc, "Red") != null);
        spock.send("SFM_Boarding", new PieceEvent("Spock_1", PieceEvent.PIECE_CHANGE, "boardLocation",
            new BoardLocation(3, 4), new BoardLocation(6, 6), true));
        waitFor(() -> new BoardLocation(6, 6).equals(piece(gc, "Red").getBoardLocation()));
        spock.send("SFM_Boarding", new BoardEvent(null, "MsgBoardPcRemoved", null, red));
        waitFor(() -> piece(gc, "Red") == null);

        // Added at hex "0505", the piece must reach spock at BoardLocation(5,5). The Add window is
        // closed only after spock has the piece.
        Window add = addPiece("Boarding", "0505", "Blue");
        waitFor(() -> spock.piece("Blue") != null);
        click(button(add, "Close"));
        assertEquals(new BoardLocation(5, 5), spock.piece("Blue").getBoardLocation());
        heardInTheGame(gameFrame("SFM_Boarding"), spock, "SFM_Boarding", "boarding now");
    }

    /**
     * The peer's terrain, log entry, board-list entry and wipe reach the game's board.
     */
    static void sharedEventsReachTheBoard(String room, GameController gc) throws Exception
    {
        // The log entry, board-list entry, terrain add and change, and the Green piece are all
        // sent before any wait, so they test events arriving in a row.
        EventLog.Entry entry = new EventLog.Entry("lock", "shown", "Spock boards", true);
        spock.send(room, new LogEntryEvent(entry.getUniqueId(), LogEntryEvent.LOG_ADD, null, null, entry));
        BoardListEntry owner = new BoardListEntry("0304", "Klingon");
        spock.send(room, new BoardListEntryEvent(owner.getUniqueId(), BoardListEntryEvent.ITEM_ADD, null, null, owner));
        final java.util.Vector heard = new java.util.Vector();
        // The listener is registered before the terrain events are sent, so it records exactly the
        // ADD and the CHANGE, in that order.
        gc.addTerrainListener(te -> heard.addElement(te.getType()));
        TerrainPieceAttributes planet = new TerrainPieceAttributes(null);
        planet.setAttribute(TerrainPieceAttributes.ID, "planet1", false);
        spock.send(room, new TerrainEvent("planet1", TerrainEvent.ADD, null, null, planet, true));
        spock.send(room, new TerrainEvent("planet1", TerrainEvent.CHANGE, "owner", null, "Federation", true));
        spock.send(room, new BoardEvent(null, "MsgBoardPcAdded", null, squad("Spock_2", "Green", new BoardLocation(2, 2))));
        // The wait ends only when the owner reads "Federation", which shows the CHANGE was applied
        // after the ADD had created the piece.
        waitFor(() -> gc.getTerrainPiece("planet1") != null
            && "Federation".equals(gc.getTerrainPiece("planet1").getAttributes().getAttribute("owner")));
        waitFor(() -> heard.size() == 2);
        assertEquals(TerrainEvent.ADD, heard.firstElement());
        assertEquals("Spock boards", gc.getEventLog().getEntry(entry.getUniqueId()).getAttribute("event"));
        assertEquals("Klingon", gc.getBoardListEntry(owner.getUniqueId()).getValue());
        waitFor(() -> piece(gc, "Green") != null);

        // a removed piece leaves the room's store too
        GamePieceAttributes amber = squad("Spock_5", "Amber", new BoardLocation(3, 3));
        spock.send(room, new BoardEvent(null, "MsgBoardPcAdded", null, amber));
        waitFor(() -> piece(gc, "Amber") != null);
        spock.send(room, new BoardEvent(null, "MsgBoardPcRemoved", null, amber));
        waitFor(() -> piece(gc, "Amber") == null);
        // The helper serves both kinds of server, so the room is cast to whichever class it is.
        // Its object store keys a piece by "gp*" and the piece id.
        Room r = gameFrame(room).getGamePanel().getRoom();
        assertNull(r instanceof HttpRoom ? ((HttpRoom) r).getObjectStore().getObject("gp*Spock_5")
            : ((IrcGameRoom) r).getObjectStore().getObject("gp*Spock_5"));

        // a class of no game is not made from what a peer sends; what comes after it is
        final java.util.Vector notes = new java.util.Vector();
        // The listener collects the payloads of "MsgBoardNote" events and of events whose
        // attribute is "odd". The string "read", sent last, shows that later messages still
        // arrive; no collected payload may be an AtomicInteger.
        gc.addBoardListener(be -> {
            if("MsgBoardNote".equals(be.getType()) || "odd".equals(be.getAttribute()))
                notes.addElement(be.getObject());
        });
        BoardEvent odd = new BoardEvent(null, "MsgBoardSetAttribute", null, new AtomicInteger(7));
        odd.setAttribute("odd");
        spock.send(room, odd);
        spock.send(room, new BoardEvent(null, "MsgBoardNote", null, new AtomicInteger(7)));
        spock.send(room, new BoardEvent(null, "MsgBoardNote", null, "read"));
        // Waits for "read" and at least one more collected payload before checking their types.
        waitFor(() -> notes.contains("read") && notes.size() >= 2);
        for(Object note : notes)
            assertFalse(note instanceof AtomicInteger);

        // A single wipe must clear the pieces, the terrain and the board-list entries alike.
        spock.send(room, new BoardEvent(null, "MsgBoardPcWipe", null, null));
        waitFor(() -> piece(gc, "Green") == null && gc.getTerrainPiece("planet1") == null);
        assertNull(gc.getBoardListEntry(owner.getUniqueId()));
    }

    @Test
    public void e_sharedEventsOverHttp() throws Exception
    {
        // Relies on the SFM_Boarding frame that d_ opened and that is still open.
        sharedEventsReachTheBoard("SFM_Boarding", gameFrame("SFM_Boarding").getGamePanel().getGameController());
    }

    @Test
    public void e2_fneScenarioSizeAndPhaseReachThePlayersAndOneJoiningLater() throws Exception
    {
        // Here this client creates the game and spock joins it. Loading the scenario file must
        // send the board size of 12 by 10, and Next Phase must send the current turn phase, to
        // spock's copy of the board attributes.
        GameFrame frame = newGame("FNE", "Border", "FNE_Border");
        GameBoard board = frame.getGamePanel().getGameBoard();
        spock.join("FNE_Border");
        openPopup(board, new BoardLocation(1, 1));
        menu(board.getPopupMenu(), "Load Game File...");
        chooseFile("Open", new File("src/main/resources/data/fne/scenarios/border_clash.FNEGR").getAbsoluteFile());
        BoardLocation size = new BoardLocation(12, 10);
        waitFor(() -> size.equals(spock.board.get(GameBoard.BOARD_SIZE)));
        click(button(frame, "Next Phase"));
        Object phase = onEdt(() -> ((FNEGameBoard) board).getCurrentTurnPhase());
        waitFor(() -> phase.equals(spock.board.get("current_turn_phase")));
        String sides = "{0=Alliance, 1=Coalition}";
        assertEquals(sides, String.valueOf(spock.board.get(FNEGameBoardAttributes.ALLIANCES_LIST)));

        // McCoy joins after all of this, so he must get the phase, size and sides from the room's
        // stored state. He logs out afterwards so that only spock remains in the room.
        OnlinePlayTest.Peer mccoy = new OnlinePlayTest.Peer(new HttpServer(http()), "McCoy", "bones");
        mccoy.join("FNE_Border");
        waitFor(() -> phase.equals(mccoy.board.get("current_turn_phase")) && size.equals(mccoy.board.get(GameBoard.BOARD_SIZE)));
        assertEquals(sides, String.valueOf(mccoy.board.get(FNEGameBoardAttributes.ALLIANCES_LIST)));
        mccoy.server.logout();

        // Spock's scenario names side 0 otherwise, and his Next Phase comes without its transient
        // team: Kirk's window names it from the sides it was sent
        HashMap<String, String> renamed = new HashMap<String, String>();
        renamed.put("0", "Federation");
        BoardEvent be = new BoardEvent(null, "MsgBoardSetAttribute", null, renamed);
        be.setAttribute(FNEGameBoardAttributes.ALLIANCES_LIST);
        spock.send("FNE_Border", be);
        // next is the object held in spock's board map, so incrementing its phase also changes
        // that map entry. It is sent as a new turn phase.
        TurnPhase next = (TurnPhase) spock.board.get("current_turn_phase");
        next.phase++;
        be = new BoardEvent(null, "MsgBoardSetAttribute", null, next);
        be.setAttribute("current_turn_phase");
        spock.send("FNE_Border", be);
        JLabel turnPhase = label(waitForWindow("Pieces - Border"), "Turn/Phase : ");
        // The turn label and the chat must show the side named "Federation", which comes from the
        // renamed sides spock sent just before.
        waitFor(() -> "Turn/Phase : Federation 1(Movement)".equals(turnPhase.getText()));
        assertTrue(chat(frame).contains("Phase Federation 1(Movement):"));
    }

    @Test
    public void f_logoutClearsTheLauncher() throws Exception
    {
        logoutClearsTheLauncher(launcher);
    }

    @Test
    public void g_loginWithAnotherPasswordIsRefused() throws Exception
    {
        // The button logs in here because f_ has logged out. "romulan" is not the password
        // "vulcan" that spock logged in with, so the server must refuse it, and the button must
        // return to an enabled "Login".
        AbstractButton btn = button(launcher, "ACTION_LOGIN_LOGOUT");
        click(btn);
        login("Spock", "romulan", "Online - HTTP Game Server");
        Window msg = waitForWindow("Login");
        assertEquals("Login refused for Spock", onEdt(() -> find(msg, JOptionPane.class, 0).getMessage()));
        click(button(msg, "OK"));
        waitFor(() -> "Login".equals(btn.getText()) && btn.isEnabled());
    }

    @Test
    public void h_sharedEventsOverIrc() throws Exception
    {
        // spock leaves the HTTP server and comes back on the IRC game server configured in slot 0.
        // This client then logs in again using the two-argument login, without naming a server.
        spock.server.logout();
        spock = new OnlinePlayTest.Peer(new IrcGameServer(
            (ServerConfiguration) GUB.getGUB().getServerConfigurations().get(0)), "Spock", "vulcan");
        AbstractButton btn = button(launcher, "ACTION_LOGIN_LOGOUT");
        click(btn);
        login("Kirk", "enterprise");
        waitFor(() -> "Logout".equals(btn.getText()));
        // Room names on the IRC game server carry a leading "#", so the game is created and joined
        // as "#SFM_Duel".
        GameController gc = newGame("StarFleetMarines", "Duel", "#SFM_Duel").getGamePanel().getGameController();
        spock.join("#SFM_Duel");
        sharedEventsReachTheBoard("#SFM_Duel", gc);
    }
}
