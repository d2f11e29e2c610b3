/*
 * Drives tournament games end to end over the network, with Kirk acting through the launcher and
 * game-frame windows and Spock acting through OnlinePlayTest's spock client, which joins rooms and
 * sends board events and messages directly. The class setup reuses OnlinePlayTest's start and logs
 * Kirk in. The tests run in name order because later ones reuse the #TOURN_Duel room and its
 * last-game file from the first. Every check waits on chat text, tab titles, piece locations or
 * impulse labels, since both players' updates arrive asynchronously.
 */
package gub.net;

import static gub.SwingHelper.*;
import static gub.net.OnlinePlayTest.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameBoardController;
import gub.GameController;
import gub.GameFrame;
import gub.event.BoardEvent;
import gub.gp.FacingGamePiece;
import gub.gp.GamePieceAttributes;
import gub.net.server.Room;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_tourn.SFBTournGameBoardController;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * The tournament games online: Kirk through the windows, Spock through the program's ircgame
 * server classes; each picks a ship in "Select Ship", then the saved game is restored, loaded
 * and converted.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TournamentOnlineTest
{
    /**
     * Runs OnlinePlayTest's setup, logs Kirk in, then waits until the login button reads Logout,
     * so every test starts with a live session.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        OnlinePlayTest.start();
        login("Kirk", "enterprise");
        AbstractButton btn = button(launcher, "ACTION_LOGIN_LOGOUT");
        waitFor(() -> "Logout".equals(btn.getText()));
    }

    /**
     * Stops the ircd once after the last test, because all tests share the one brought up by
     * start.
     */
    @AfterClass
    public static void stop()
    {
        ircd.stop();
    }

    /**
     * Refreshes the launcher's room list, finds the row for the given name, and double-clicks its
     * first cell. The cell rectangle is read on the event thread because it reads table state.
     * Returns the game frame that opens for the room.
     */
    static GameFrame joinFromTable(String name, String room) throws Exception
    {
        refresh();
        JTable rooms = find(launcher, JTable.class, 0);
        int r = row(rooms, name);
        doubleClick(rooms, onEdt(() -> rooms.getCellRect(r, 0, true)));
        return gameFrame(room);
    }

    /**
     * Waits until the main tabs exist and the selected one is Select Ship, which is how a new
     * tournament game opens; tests later wait for this tab to vanish as the sign that selection is
     * over.
     */
    static JTabbedPane selectShipTab(GameFrame frame) throws Exception
    {
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        waitFor(() -> tabs.getTabCount() > 0 && "Select Ship".equals(tabs.getTitleAt(tabs.getSelectedIndex())));
        return tabs;
    }

    /** Spock's ship reaches the room and his choice follows. */
    static void spockSelects(String pluginId, String room, String ship, String label, BoardLocation hex) throws Exception
    {
        // Builds the piece from the plug-in's own definition and gives it the ID Spock_<label> and
        // owner Spock. The board event is sent before the SELECT_SHIP message, so Kirk's side
        // holds the ship by the time the choice is announced.
        GamePlugin plugin = GUB.getGamePluginDefUsingId(pluginId).createPlugin();
        GamePieceAttributes attrs = plugin.getGamePieceDef(ship).createGamePieceAttribute();
        attrs.setID("Spock_" + label);
        attrs.setAttribute(GamePieceAttributes.LABEL, label, false);
        attrs.setAttribute(GamePieceAttributes.OWNER, "Spock", false);
        attrs.setAttribute(GamePieceAttributes.BOARD_LOCATION, hex, false);
        spock.send(room, new BoardEvent(null, "MsgBoardPcAdded", null, attrs));
        ((Room) spock.rooms.get(room)).sendObjectMessage(new GUBNetMessage("Spock", "SELECT_SHIP", "Spock has selected " + ship));
    }

    /**
     * Types the ship name into the first text field of the current tab on the event thread; with
     * no name set, Start Game raises the Name for Ship prompt instead, as test a shows.
     */
    static void setName(JTabbedPane tabs, String name) throws Exception
    {
        onEdt(() -> { find((java.awt.Container) tabs.getSelectedComponent(), JTextField.class, 0).setText(name); return null; });
    }

    @Test
    public void a_sfbTournamentShipsChosenByBothGoOnTheBoards() throws Exception
    {
        // Spock is already in the room when Kirk double-clicks it, so Start Game can become
        // enabled as soon as Kirk's frame opens.
        spock.join("#TOURN_Duel");
        GameFrame frame = joinFromTable("Duel", "#TOURN_Duel");
        GameController gc = frame.getGamePanel().getGameController();
        JTabbedPane tabs = selectShipTab(frame);
        AbstractButton startGame = button(frame, "Start Game");
        waitFor(() -> startGame.isEnabled());

        // Pressing Start Game before any name is set brings up the Name for Ship prompt; OK only
        // dismisses it.
        click(startGame);
        Window noName = waitForWindow("Name for Ship");
        click(button(noName, "OK"));

        // Random is pressed twice so the chat shows the repeated-press message before the name is
        // typed.
        click(button(frame, "Random"));
        click(button(frame, "Random"));
        waitFor(() -> chat(frame).contains("Kirk has pressed Random button pressed again"));
        setName(tabs, "Enterprise");
        click(startGame);
        // Kirk waits for Spock with his choice made: Start Game is off, so no second ship is made
        JComboBox ships = onEdt(() -> find((java.awt.Container) tabs.getSelectedComponent(), JComboBox.class, 0));
        waitFor(() -> !ships.isEnabled());
        assertTrue(onEdt(() -> tabs.indexOfTab("Select Ship") >= 0));
        assertFalse("Start Game after the choice", onEdt(() -> startGame.isEnabled()));
        // Kirk's choice is held, with the Select Ship tab still there, until Spock's selection at
        // hex 17,1 completes the pair.
        spockSelects("SFBTourn", "#TOURN_Duel", "Klingon TD7C", "Kronos", new BoardLocation(17, 1));

        waitFor(() -> piece(gc, "Enterprise") != null && piece(gc, "Kronos") != null);
        // Spock was in the room when Kirk joined, so Kirk's ship takes the other start hex, 25,30,
        // with facing 0. Compare test d, where Kirk is alone at first and keeps 17,1.
        assertEquals(new BoardLocation(25, 30), piece(gc, "Enterprise").getBoardLocation());
        assertEquals(0, ((FacingGamePiece) piece(gc, "Enterprise")).getFacing());
        assertEquals(new BoardLocation(17, 1), piece(gc, "Kronos").getBoardLocation());
        waitFor(() -> chat(frame).contains("Kirk randomly has selected ") && chat(frame).contains("Spock has selected Klingon TD7C"));
        // The Select Ship tab goes only after both choices are in; Spock's client must then
        // receive Enterprise at the same hex.
        waitFor(() -> tabs.indexOfTab("Select Ship") < 0);
        waitFor(() -> spock.piece("Enterprise") != null);
        assertEquals(new BoardLocation(25, 30), spock.piece("Enterprise").getBoardLocation());

        // Kirk's Next Imp moves his own board and pieces window on too
        click(button(frame, "Next Imp"));
        // One Next Imp moves the game to 1.2 of 32 impulses, and both the frame's label and the
        // Pieces - Duel window's label must show it.
        javax.swing.JLabel turnImp = label(frame, "Turn.Imp : ");
        waitFor(() -> "Turn.Imp : 1.2 (of 32)".equals(turnImp.getText()));
        assertEquals("Turn.Imp : 1.2 (of 32)", onEdt(() -> label(waitForWindow("Pieces - Duel"), "Turn.Imp : ").getText()));
    }

    @Test
    public void b_restoreGamePutsTheLastGameInANewRoom() throws Exception
    {
        // Moving Enterprise to 24,28 must rewrite the Duel game's last-game file, as its
        // modification time proves, so the restore below has a new position to check.
        GameController duel = gameFrame("#TOURN_Duel").getGamePanel().getGameController();
        File saved = new File(((GameBoardController) duel).getLastGameFile());
        waitFor(() -> saved.exists());
        long before = saved.lastModified();
        onEdt(() -> { piece(duel, "Enterprise").setBoardLocation(new BoardLocation(24, 28)); return null; });
        waitFor(() -> saved.lastModified() > before);

        // Spock joins the new Rematch room and his piece list is cleared, so the wait below proves
        // he received Enterprise from the restore and not from Duel.
        GameFrame frame = newGame("SFBTourn", "Rematch", "#TOURN_Rematch");
        JTabbedPane tabs = selectShipTab(frame);
        spock.join("#TOURN_Rematch");
        spock.pieces.clear();
        click(button(frame, "Restore Game"));
        GameController gc = frame.getGamePanel().getGameController();
        waitFor(() -> piece(gc, "Enterprise") != null && piece(gc, "Kronos") != null);
        // The restored Enterprise sits at 24,28, the saved move, not at its starting hex 25,30.
        assertEquals(new BoardLocation(24, 28), piece(gc, "Enterprise").getBoardLocation());
        waitFor(() -> tabs.indexOfTab("Select Ship") < 0);
        waitFor(() -> spock.piece("Enterprise") != null);
        // Spock sees GAME_LOADED and a SET_IMPULSE to 1.2, so both sides resume at the impulse
        // reached by test a's Next Imp.
        waitFor(() -> spock.text("#TOURN_Rematch").contains("[GAME_LOADED] Kirk has restored the last game"));
        // Spock's board is set to the saved impulse too
        assertTrue(spock.text("#TOURN_Rematch").contains("SET_IMPULSE,null,null,null->1.2]"));
        // the impulse bars show the saved impulse
        assertEquals("Turn.Imp : 1.2 (of 32)", onEdt(() -> label(frame, "Turn.Imp : ").getText()));
        assertEquals("Turn.Imp : 1.2 (of 32)", onEdt(() -> label(waitForWindow("Pieces - Rematch"), "Turn.Imp : ").getText()));
    }

    @Test
    public void c_loadGameAndTheJsonConverter() throws Exception
    {
        GameController duel = gameFrame("#TOURN_Duel").getGamePanel().getGameController();
        // Copies the last-game file to a temp file, so later saves of Duel cannot change what is
        // loaded here.
        File game = File.createTempFile("duel", ".game");
        Files.copy(new File(((GameBoardController) duel).getLastGameFile()).toPath(), game.toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        GameFrame frame = newGame("SFBTourn", "Replay", "#TOURN_Replay");
        JTabbedPane tabs = selectShipTab(frame);
        spock.join("#TOURN_Replay");
        // Load Game opens a dialog holding a file chooser; setting the copy and approving it on
        // the event thread loads the file with no user input.
        click(button(frame, "Load Game"));
        Window dlg = waitForWindow("Load Game");
        onEdt(() -> {
            JFileChooser chooser = find(dlg, JFileChooser.class, 0);
            chooser.setSelectedFile(game);
            chooser.approveSelection();
            return null;
        });
        GameController gc = frame.getGamePanel().getGameController();
        waitFor(() -> piece(gc, "Kronos") != null);
        // The loaded Enterprise has the position saved in test b, 24,28.
        assertEquals(new BoardLocation(24, 28), piece(gc, "Enterprise").getBoardLocation());
        waitFor(() -> tabs.indexOfTab("Select Ship") < 0);
        assertEquals("Turn.Imp : 1.2 (of 32)", onEdt(() -> label(frame, "Turn.Imp : ").getText()));
        waitFor(() -> spock.text("#TOURN_Replay").contains("SET_IMPULSE,null,null,null->1.2]"));

        // The converter main takes the game file and an output path and writes JSON naming both
        // ships. Called with one argument, it throws ArrayIndexOutOfBoundsException, which the
        // test expects.
        File json = File.createTempFile("duel", ".json");
        SFBTournGameBoardController.main(new String[] { game.getPath(), json.getPath() });
        String text = new String(Files.readAllBytes(json.toPath()));
        assertTrue(text.contains("Enterprise") && text.contains("Kronos"));
        try
        {
            SFBTournGameBoardController.main(new String[] { game.getPath() });
            fail("one argument");
        } catch(ArrayIndexOutOfBoundsException expected)
        {
        }
    }

    @Test
    public void c2_theOtherPlayersRestoreEndsKirksShipSelection() throws Exception
    {
        GameFrame frame = newGame("SFBTourn", "Again", "#TOURN_Again");
        JTabbedPane tabs = selectShipTab(frame);
        spock.join("#TOURN_Again");
        // Spock sends his ship and then a GAME_LOADED message, with no SELECT_SHIP. Kirk's side
        // must still treat this as the end of his own selection: it removes the tab, leaves the
        // first tab enabled, and shows the message in chat.
        GamePlugin plugin = GUB.getGamePluginDefUsingId("SFBTourn").createPlugin();
        GamePieceAttributes attrs = plugin.getGamePieceDef("Klingon TD7C").createGamePieceAttribute();
        attrs.setID("Spock_Kronos");
        attrs.setAttribute(GamePieceAttributes.LABEL, "Kronos", false);
        attrs.setAttribute(GamePieceAttributes.BOARD_LOCATION, new BoardLocation(17, 1), false);
        spock.send("#TOURN_Again", new BoardEvent(null, "MsgBoardPcAdded", null, attrs));
        ((Room) spock.rooms.get("#TOURN_Again")).sendObjectMessage(new GUBNetMessage("Spock", "GAME_LOADED", "Spock has restored the last game"));
        GameController gc = frame.getGamePanel().getGameController();
        waitFor(() -> piece(gc, "Kronos") != null);
        waitFor(() -> tabs.indexOfTab("Select Ship") < 0);
        assertTrue(onEdt(() -> tabs.isEnabledAt(0)));
        waitFor(() -> chat(frame).contains("Spock has restored the last game"));
    }

    @Test
    public void d_fcDuelStartsOnceBothAreInTheRoom() throws Exception
    {
        GameFrame frame = newGame("FCDuel", "Duel", "#FCDUEL_Duel");
        GameController gc = frame.getGamePanel().getGameController();
        JTabbedPane tabs = selectShipTab(frame);
        AbstractButton startGame = button(frame, "Start Game");
        // Waits 1.5 s to show that Start Game stays disabled while Kirk is alone in the FCDUEL
        // room; Spock's join then enables it.
        Thread.sleep(1500);
        assertFalse(onEdt(() -> startGame.isEnabled()));
        spock.join("#FCDUEL_Duel");
        waitFor(() -> startGame.isEnabled());

        click(startGame);
        Window noName = waitForWindow("Name for Ship");
        click(button(noName, "OK"));
        click(button(frame, "Random"));
        waitFor(() -> chat(frame).contains("Kirk has randomly picked "));
        setName(tabs, "Reliant");
        // Spock makes his choice at 25,30 before Kirk presses Start Game the second time.
        spockSelects("FCDuel", "#FCDUEL_Duel", "Klingon TD7", "Gorkon", new BoardLocation(25, 30));
        // Kirk makes Spock an operator: the line has no sender
        waitFor(() -> chat(frame).contains("sets mode +o"));
        // The operator mode line has no sender, so it must not be shown as coming from <null>.
        assertFalse(chat(frame).contains("<null>"));
        click(startGame);

        waitFor(() -> piece(gc, "Reliant") != null && piece(gc, "Gorkon") != null);
        // Kirk was alone in the room at the first look, so he keeps the first hex
        assertEquals(new BoardLocation(17, 1), piece(gc, "Reliant").getBoardLocation());
        assertEquals(new BoardLocation(25, 30), piece(gc, "Gorkon").getBoardLocation());
        waitFor(() -> chat(frame).contains("Kirk randomly has selected ") && chat(frame).contains("Spock has selected Klingon TD7"));
        waitFor(() -> tabs.indexOfTab("Select Ship") < 0);
        waitFor(() -> spock.piece("Reliant") != null);
    }
}
