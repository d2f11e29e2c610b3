package gub.net;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.board.GameBoard;
import gub.event.BoardEvent;
import gub.event.PieceEvent;
import gub.event.TerrainEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.event.RoomListener;
import gub.net.server.event.ServerListener;
import gub.net.server.ircgame.IrcGameServer;
import gub.plugins.game.GamePlugin;
import gub.tp.TerrainPieceAttributes;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;
import standin.IrcGameServerStandIn;

/**
 * Online play on the IRC game server stand-in: this client through its windows, the other
 * player through the program's own ircgame server classes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlinePlayTest
{
    static IrcGameServerStandIn ircd;
    static Peer spock;
    static Window launcher;

    /** The other player: a server of the program whose rooms keep their text and the pieces they carry. */
    static class Peer implements ServerListener, Callback
    {
        /**
         * The rooms are keyed by name. Text is kept per room, while pieces, terrain and board
         * attributes are shared by all of the peer's rooms and keyed by piece id, terrain id and
         * attribute name.
         */
        Server server;
        Hashtable rooms = new Hashtable();
        Hashtable text = new Hashtable();
        Hashtable pieces = new Hashtable();
        Hashtable terrain = new Hashtable();
        Hashtable board = new Hashtable();
        /**
         * Volatile, because the server's callback sets it on its own thread while waitFor reads it
         * on the test thread.
         */
        volatile Result login;

        /**
         * The peer listens before it logs in, so openRoom catches the first room. It then waits
         * for the callback, which holds the Result whether the login succeeded or failed;
         * bothLogIn checks it for an exception.
         */
        Peer(Server server, String nick, String pass) throws Exception
        {
            this.server = server;
            server.addListener(this);
            server.login(nick, pass, nick, this, this);
            waitFor(() -> login != null);
        }

        public void call(Result r)
        {
            login = r;
        }

        public void statusMsgReceived(String fromWhere, String msg, int type)
        {
        }

        /**
         * The room's text buffer exists before the listener is added, so textRecieved always finds
         * it. The room goes into rooms last, so that join sees the room only once its listener is
         * in place.
         */
        public void openRoom(final Room room, boolean privRoom)
        {
            text.put(room.getName(), new StringBuffer());
            room.addListener(new RoomListener()
            {
                public void textRecieved(String from, String str, int type)
                {
                    ((StringBuffer) text.get(room.getName())).append("<" + from + "> " + str + "\n");
                }

                // Terrain ADDs are stored by id, and later terrain changes are not applied here.
                // MsgBoardSetAttribute values are stored by attribute name, and the latest wins.
                // Every non-piece object is also logged to the room's text as "[type] object"
                // before returning. PieceEvents keep the pieces: ADD stores the attributes, UPDATE
                // sets one attribute on the stored ones, and REMOVE drops them.
                public void objectRecieved(GUBNetMessage msg)
                {
                    if(msg.getObject() instanceof TerrainEvent && TerrainEvent.ADD.equals(((TerrainEvent) msg.getObject()).getType()))
                        terrain.put(((TerrainEvent) msg.getObject()).getId(), ((TerrainEvent) msg.getObject()).getObject());
                    if(msg.getObject() instanceof BoardEvent && "MsgBoardSetAttribute".equals(((BoardEvent) msg.getObject()).getType()))
                        board.put(((BoardEvent) msg.getObject()).getAttribute(), ((BoardEvent) msg.getObject()).getObject());
                    if(!(msg.getObject() instanceof PieceEvent))
                    {
                        ((StringBuffer) text.get(room.getName())).append("[" + msg.getType() + "] " + msg.getObject() + "\n");
                        return;
                    }
                    PieceEvent pe = (PieceEvent) msg.getObject();
                    if(PieceEvent.PIECE_ADD.equals(pe.getType()))
                        pieces.put(pe.getId(), pe.getObject());
                    else if(PieceEvent.PIECE_UPDATE.equals(pe.getType()))
                        ((GamePieceAttributes) pieces.get(pe.getId())).setAttribute(pe.getAttribute(), pe.getNewValue(), false);
                    else if(PieceEvent.PIECE_REMOVE.equals(pe.getType()))
                        pieces.remove(pe.getId());
                }

                public void addUser(String username, int mode)
                {
                }

                public void removeUser(String username)
                {
                }

                public void changeUsername(String fromUser, String toUser)
                {
                }

                public void changeMode(String user, char mode, boolean addState)
                {
                }

                public void changeTopic(String topic)
                {
                }

                public void closeRoom()
                {
                }
            });
            rooms.put(room.getName(), room);
        }

        Room join(String name) throws Exception
        {
            // from the Swing thread, as the program joins: the room's listeners are in before the events it gets
            onEdt(() -> {
                server.startRoom(name, false);
                return null;
            });
            // Waits until openRoom has recorded the room, then returns it.
            waitFor(() -> rooms.get(name) != null);
            return (Room) rooms.get(name);
        }

        String text(String room)
        {
            // A room the peer never opened reads as empty text.
            Object buf = text.get(room);
            return buf == null ? "" : buf.toString();
        }

        /**
         * Searches every room's pieces by label and returns the first match in Hashtable order, or
         * null if none has that label.
         */
        GamePieceAttributes piece(String label)
        {
            for(Object o : pieces.values())
                if(label.equals(((GamePieceAttributes) o).getLabel()))
                    return (GamePieceAttributes) o;
            return null;
        }

        void send(String room, Object event)
        {
            ((Room) rooms.get(room)).sendObjectMessage(new GUBNetMessage("Spock", GUBNetMessage.FIRE_EVENT, event));
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        System.setProperty("gub.home", java.nio.file.Files.createTempDirectory("gubhome").toString());
        ircd = new IrcGameServerStandIn(0);
        // Spock logs in through the program's IrcGameServer before the GUI starts, so he is online
        // when Kirk logs in.
        spock = new Peer(new IrcGameServer(new ServerConfiguration("ircgame", "Game Server", "127.0.0.1:" + ircd.getPort())),
            "Spock", "vulcan");
        // Slot 0 is the one behind the "Online - Game Server" entry that login(nick, pass) picks.
        GUB.initializeClient().getServerConfigurations().set(0,
            new ServerConfiguration("ircgame", "Game Server", "127.0.0.1:" + ircd.getPort()));
        GUB.main(new String[0]);
        launcher = waitForWindow("Games");
    }

    @AfterClass
    public static void stop()
    {
        ircd.stop();
    }

    static void login(String nick, String pass) throws Exception
    {
        login(nick, pass, "Online - Game Server");
    }

    /**
     * Fills the dialog's fields by position: nick, password, then a third field that is always
     * "James Kirk". The combo box picks the server entry by its shown text.
     */
    static void login(String nick, String pass, String entry) throws Exception
    {
        Window dlg = waitForWindow("Login Dialog");
        onEdt(() -> {
            find(dlg, JTextField.class, 0).setText(nick);
            find(dlg, JTextField.class, 1).setText(pass);
            find(dlg, JTextField.class, 2).setText("James Kirk");
            find(dlg, JComboBox.class, 0).setSelectedItem(entry);
            return null;
        });
        click(button(dlg, "Login"));
    }

    /**
     * Sends a single MOUSE_CLICKED event with a click count of 2, two pixels inside the rectangle,
     * on the Swing thread; listeners that read the click count take it as a double click.
     */
    static void doubleClick(Component c, Rectangle r) throws Exception
    {
        onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /**
     * postActionEvent fires the field's action listeners as Enter would, so the line is sent as
     * typed.
     */
    static void type(Window w, String line) throws Exception
    {
        onEdt(() -> {
            JTextField field = find(w, JTextField.class, 0);
            field.setText(line);
            field.postActionEvent();
            return null;
        });
    }

    static void refresh() throws Exception
    {
        click(button(launcher, "Refresh"));
    }

    /** The row of the room table showing the room, once Refresh lists it. */
    static int row(JTable rooms, String name) throws Exception
    {
        // Polls the table from the test thread until a first-column value equals the name; if
        // several rows match, the last one found is returned.
        int[] row = { -1 };
        waitFor(() -> {
            for(int r = 0; r < rooms.getRowCount(); r++)
                if(name.equals(rooms.getValueAt(r, 0)))
                    row[0] = r;
            return row[0] >= 0;
        });
        return row[0];
    }

    static GamePieceAttributes squad(String id, String label, BoardLocation at) throws Exception
    {
        GamePlugin sfm = GUB.getGamePluginDefUsingId("StarFleetMarines").createPlugin();
        // A StarFleetMarines "Marine Squad" with the given id, label and location, ready to be
        // sent in a MsgBoardPcAdded event.
        GamePieceAttributes squad = sfm.getGamePieceDef("Marine Squad").createGamePieceAttribute();
        squad.setID(id);
        squad.setAttribute(GamePieceAttributes.LABEL, label, false);
        squad.setAttribute(GamePieceAttributes.BOARD_LOCATION, at, false);
        return squad;
    }

    /** The peer's room in the room table, its user and this one in the user list. */
    static void refreshListsRoomsAndUsers(Window launcher, Peer peer, String room) throws Exception
    {
        peer.join(room);
        click(button(launcher, "Refresh"));
        JList users = find(launcher, JList.class, 0);
        JTable rooms = find(launcher, JTable.class, 0);
        // a list request still under way may empty the table again: read the row where it is seen
        waitFor(() -> users.getModel().getSize() == 2 && rooms.getRowCount() == 1
            && "Bridge".equals(rooms.getValueAt(0, 0)) && "Spock".equals(rooms.getValueAt(0, 1)));
    }

    /** A line typed in the window reaches the peer's room, and the peer's answer shows in the window. */
    static void talk(Window w, Peer peer, String room, String line, String answer) throws Exception
    {
        type(w, line);
        // The peer's text records Kirk's line as "<Kirk> line"; each line must then show exactly
        // once in the window.
        waitFor(() -> peer.text(room).contains("<Kirk> " + line));
        ((Room) peer.rooms.get(room)).sendTextMessage(answer);
        waitFor(() -> chat(w).contains(answer));
        shownOnce(chat(w), line);
        shownOnce(chat(w), answer);
    }

    /** The line shows once in the text, with no empty line after it. */
    static void shownOnce(String text, String line)
    {
        // With the quoted line as the pattern and limit -1, there is one more part than there are
        // matches, so "a x b" split on "x" gives 2 parts and 1 match.
        assertEquals(text, 1, text.split(java.util.regex.Pattern.quote(line), -1).length - 1);
        assertFalse(text, text.contains(line + "\n\n"));
    }

    /** The peer's line shows once in the game window and once in the pieces window's Chat tab. */
    static void heardInTheGame(GameFrame frame, Peer peer, String room, String line) throws Exception
    {
        ((Room) peer.rooms.get(room)).sendTextMessage(line);
        // The same line must reach both the game frame's first text pane and the chat panel of the
        // pieces dialog.
        for(java.awt.Container c : new java.awt.Container[] {frame, frame.getGamePanel().getPieceDlg().getChatPanel()})
        {
            // The text pane is read on the Swing thread, inside the polling condition.
            waitFor(() -> onEdt(() -> find(c, JTextPane.class, 0).getText()).contains(line));
            shownOnce(onEdt(() -> find(c, JTextPane.class, 0).getText()), line);
        }
    }

    /** Double-clicks the user in the launcher's user list; the private chat window opens. */
    static Window openPrivate(Window launcher, String nick) throws Exception
    {
        JList users = find(launcher, JList.class, 0);
        int index = onEdt(() -> {
            for(int i = 0; i < users.getModel().getSize(); i++)
                if(nick.equals(users.getModel().getElementAt(i)))
                    return i;
            return -1;
        });
        doubleClick(users, onEdt(() -> users.getCellBounds(index, index)));
        return waitForWindow(nick);
    }

    /** Fills the game's add-piece dialog (the first kind, at the hex, with the label if given) and adds. */
    static Window addPiece(String game, String hex, String label) throws Exception
    {
        // Waits for the game's "Pieces - " window, opens Add..., picks the first kind in the list
        // and puts the hex in the first field. When a label is given, it goes in the second field.
        Window pieces = waitForWindow("Pieces - " + game);
        click(button(pieces, "Add..."));
        Window add = waitForWindow("Add Piece");
        onEdt(() -> {
            find(add, JList.class, 0).setSelectedIndex(0);
            find(add, JTextField.class, 0).setText(hex);
            if(label != null)
                find(add, JTextField.class, 1).setText(label);
            return null;
        });
        click(button(add, "Add"));
        return add;
    }

    /** The peer logged in; this client logs in through the login dialog's entry. */
    static void bothLogIn(Window launcher, Peer peer, String entry) throws Exception
    {
        // The peer's stored login Result must hold no exception before Kirk logs in.
        assertNull(peer.login.getException());
        login("Kirk", "enterprise", entry);
        AbstractButton btn = button(launcher, "ACTION_LOGIN_LOGOUT");
        waitFor(() -> "Logout".equals(btn.getText()));
    }

    static void logoutClearsTheLauncher(Window launcher) throws Exception
    {
        AbstractButton btn = button(launcher, "ACTION_LOGIN_LOGOUT");
        click(btn);
        waitFor(() -> "Login".equals(btn.getText()));
        JList users = find(launcher, JList.class, 0);
        // After logout the user list is empty and Refresh is disabled.
        assertEquals(0, (int) onEdt(() -> users.getModel().getSize()));
        assertFalse(onEdt(() -> button(launcher, "Refresh").isEnabled()));
    }

    @Test
    public void a_bothLogInOnline() throws Exception
    {
        bothLogIn(launcher, spock, "Online - Game Server");
        assertFalse(GUB.getGUB().isWorkOffline());
    }

    @Test
    public void b_refreshListsRoomsAndUsers() throws Exception
    {
        // On IRC the room name keeps its '#', and the table still shows "Bridge".
        refreshListsRoomsAndUsers(launcher, spock, "#SFMChat_Bridge");
    }

    @Test
    public void c_predefinedChatRoom() throws Exception
    {
        // The "#Lobby" window opens by itself after login.
        Window lobby = waitForWindow("#Lobby");
        spock.join("#Lobby");
        talk(lobby, spock, "#Lobby", "hello Spock", "hello Jim");
        assertTrue(chat(lobby).contains("<Spock> hello Jim"));
    }

    @Test
    public void d_pluginChatRoom() throws Exception
    {
        // joined from the room table, where Refresh listed it
        JTable rooms = find(launcher, JTable.class, 0);
        // Clicks row 0, which is the only row b_ left in the table.
        doubleClick(rooms, onEdt(() -> rooms.getCellRect(0, 0, true)));
        Window bridge = waitForWindow("#SFMChat_Bridge");
        talk(bridge, spock, "#SFMChat_Bridge", "status?", "all well");
        assertTrue(chat(bridge).contains("<Spock> all well"));
    }

    @Test
    public void e_privateChat() throws Exception
    {
        // On the peer's side, the private room is named after Kirk.
        talk(openPrivate(launcher, "Spock"), spock, "Kirk", "a word, Spock", "of course");
    }

    @Test
    public void ea_roomOfNoPluginJoinsNothing() throws Exception
    {
        spock.join("#Other_Room");
        refresh();
        JTable rooms = find(launcher, JTable.class, 0);
        // "#Other_Room" is listed as "Room". It is selected and joined through the Join button,
        // and the assertion shows that no window opens for it.
        int row = row(rooms, "Room");
        onEdt(() -> {
            rooms.setRowSelectionInterval(row, row);
            button(launcher, "Join").doClick();
            return null;
        });
        assertFalse(onEdt(() -> GUB.getGUB().getUI().doesWindowExist("#Other_Room")));
    }

    @Test
    public void f_sfmGameJoinedFromTheRoomTableGetsTheBoard() throws Exception
    {
        spock.join("#SFM_Boarding");
        // The squad is on the board before Kirk joins, so the frame must receive it on joining.
        spock.send("#SFM_Boarding", new BoardEvent(null, "MsgBoardPcAdded", null, squad("Spock_1", "Red", new BoardLocation(3, 4))));

        refresh();
        JTable rooms = find(launcher, JTable.class, 0);
        int row = row(rooms, "Boarding");
        doubleClick(rooms, onEdt(() -> rooms.getCellRect(row, 0, true)));
        GameController gc = gameFrame("#SFM_Boarding").getGamePanel().getGameController();
        waitFor(() -> piece(gc, "Red") != null);
        assertEquals(new BoardLocation(3, 4), piece(gc, "Red").getBoardLocation());

        spock.send("#SFM_Boarding", new PieceEvent("Spock_1", PieceEvent.PIECE_CHANGE, "boardLocation",
            new BoardLocation(3, 4), new BoardLocation(6, 6), true));
        waitFor(() -> new BoardLocation(6, 6).equals(piece(gc, "Red").getBoardLocation()));
        // A remote move is also announced in the game's chat with the new hex.
        waitFor(() -> chat(gameFrame("#SFM_Boarding")).contains("Red has moved to 0606"));
        heardInTheGame(gameFrame("#SFM_Boarding"), spock, "#SFM_Boarding", "boarding now");
    }

    @Test
    public void g_pieceAddedMovedRenamedAndRemovedShowsInTheOther() throws Exception
    {
        GameFrame frame = gameFrame("#SFM_Boarding");
        GameController gc = frame.getGamePanel().getGameController();
        Window add = addPiece("Boarding", "0505", "Blue");
        waitFor(() -> spock.piece("Blue") != null);
        click(button(add, "Close"));
        assertEquals(new BoardLocation(5, 5), spock.piece("Blue").getBoardLocation());
        // The first kind in the add dialog's list is a Marine Squad.
        assertEquals("Marine Squad", spock.piece("Blue").getPieceName());

        GamePiece blue = piece(gc, "Blue");
        // Kirk's move goes through the piece itself, on the Swing thread, and must reach the
        // peer's stored attributes.
        onEdt(() -> { blue.setBoardLocation(new BoardLocation(8, 5)); return null; });
        waitFor(() -> new BoardLocation(8, 5).equals(spock.piece("Blue").getBoardLocation()));
        // renamed in the pieces window's table
        renameInTable("Pieces - Boarding", "Blue", "Azure");
        waitFor(() -> spock.piece("Azure") != null);

        // Run through invokeLater, so the test thread stays free to answer the confirm dialog that
        // removePiece opens.
        SwingUtilities.invokeLater(() -> blue.removePiece(frame));
        Window confirm = waitForWindow("Remove Piece");
        click(button(confirm, "Yes"));
        waitFor(() -> spock.piece("Azure") == null);
    }

    @Test
    public void h_fcGameSeenByAPlayerJoiningLate() throws Exception
    {
        newGame("FC", "Duel", "#FC_Duel");
        // With no label given, the FC game opens its "Ship" prompt, which supplies the name "Ent".
        Window add = addPiece("Duel", "0505", null);
        Window prompt = waitForWindow("Ship");
        onEdt(() -> { find(prompt, JTextField.class, 0).setText("Ent"); return null; });
        click(button(prompt, "OK"));
        waitFor(() -> !prompt.isShowing());
        click(button(add, "Close"));

        spock.join("#FC_Duel");
        // The peer joins after the ship exists and asks for a resync; Kirk's client answers with
        // the ship's full attributes.
        spock.send("#FC_Duel", new BoardEvent(null, "MsgBoardPcResync", null, null));
        waitFor(() -> spock.piece("Ent") != null);
        assertEquals(new BoardLocation(5, 5), spock.piece("Ent").getBoardLocation());
        // The resent attributes keep the FC ship's own attributes class.
        assertTrue(spock.piece("Ent").getClass().getName().endsWith("FCShipGamePieceAttributes"));
    }

    @Test
    public void h2_fneScenarioTerrainReachesTheOther() throws Exception
    {
        GameBoard board = newGame("FNE", "Border", "#FNE_Border").getGamePanel().getGameBoard();
        spock.join("#FNE_Border");
        openPopup(board, new BoardLocation(1, 1));
        menu(board.getPopupMenu(), "Load Game File...");
        chooseFile("Open", new File("src/main/resources/data/fne/scenarios/border_clash.FNEGR").getAbsoluteFile());
        // its three planets reach the other
        waitFor(() -> {
            java.util.Vector planets = new java.util.Vector();
            for(Object o : spock.terrain.values())
                if(((TerrainPieceAttributes) o).getAttribute("planetType") != null)
                    planets.addElement(((TerrainPieceAttributes) o).getBoardLocation());
            return planets.containsAll(Arrays.asList(new BoardLocation(2, 3), new BoardLocation(10, 8), new BoardLocation(8, 8)));
        });
    }

    @Test
    public void i_logoutClearsTheLauncher() throws Exception
    {
        logoutClearsTheLauncher(launcher);
    }

    @Test
    public void j_loginAgainRejoinsTheGameRoom() throws Exception
    {
        // After i_ logged out, the duel's frame is still open but has no room.
        GameFrame duel = gameFrame("#FC_Duel");
        assertNull(duel.getGamePanel().getRoom());
        AbstractButton btn = button(launcher, "ACTION_LOGIN_LOGOUT");
        click(btn);
        login("Kirk", "enterprise");
        waitFor(() -> "Logout".equals(btn.getText()));
        refresh();
        JTable rooms = find(launcher, JTable.class, 0);
        int row = row(rooms, "Duel");
        doubleClick(rooms, onEdt(() -> rooms.getCellRect(row, 0, true)));
        // Rejoining from the room table hands the same frame a room again, and text from it
        // reaches the peer.
        waitFor(() -> duel.getGamePanel().getRoom() != null);
        onEdt(() -> { duel.getGamePanel().processText("back again"); return null; });
        waitFor(() -> spock.text("#FC_Duel").contains("<Kirk> back again"));
        click(btn);
        waitFor(() -> "Login".equals(btn.getText()));
    }

    @Test
    public void k_nickInUseWithAnotherPasswordIsRefused() throws Exception
    {
        AbstractButton btn = button(launcher, "ACTION_LOGIN_LOGOUT");
        click(btn);
        // Spock is still logged in as the peer with "vulcan", so this login is refused with the
        // nick-in-use message.
        login("Spock", "romulan");
        Window msg = waitForWindow("Login");
        assertEquals("Login refused: Spock is in use with another password",
            onEdt(() -> find(msg, JOptionPane.class, 0).getMessage()));
        click(button(msg, "OK"));
        waitFor(() -> "Login".equals(btn.getText()) && btn.isEnabled());
        // The refused login leaves the peer's own connection in place: it is still in "#Lobby",
        // which it joined in c_.
        assertTrue(((IrcGameServer) spock.server).getIrcEngine().getChannel("#Lobby") != null);
    }
}
