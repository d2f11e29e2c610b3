/*
 * Connects an FNE game to the FNEServerStandIn through the board popup's "Connect To FNE
 * Server..." item and checks how the two stay in step. The tests run in name order on one shared
 * frame, board and controller. A rejected login loads nothing. A good login loads the server's
 * fleets and ships, with their stacks and status. Moves and chat flow both ways, read back with
 * standIn.command("show 1") or driven with other commands. A failed login after a good one must
 * not load the game a second time.
 */
package gub.plugins.game.fne;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.server.FNEServer;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;
import standin.FNEServerStandIn;

/**
 * An FNE game joined to the stand-in FNE server through the board popup's connect item.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FNEServerTest
{
    static FNEServerStandIn standIn;
    static GameFrame frame;
    static FNEGameBoard board;
    static GameController gc;

    @BeforeClass
    public static void start() throws Exception
    {
        // Started on port 0; the "fne_server" property is set from its port before the game is
        // created.
        standIn = new FNEServerStandIn(0);
        startAndLogin("Kirk");
        GUB.getGUB().getProperties().setProperty("fne_server", "http://127.0.0.1:" + standIn.getPort());
        frame = newGame("FNE", "Online", "FNE_Online");
        board = (FNEGameBoard) frame.getGamePanel().getGameBoard();
        gc = frame.getGamePanel().getGameController();
    }

    /** Connects through the board popup and logs in to the first game the dialog lists. */
    static void connect(String user, String password) throws Exception
    {
        openPopup(board, new BoardLocation(1, 1));
        menu(board.getPopupMenu(), "Connect To FNE Server...");
        Window dlg = waitForWindow("F&E Server Login");
        JComboBox games = find(dlg, JComboBox.class, 0);
        // The dialog must list exactly these two games, in this order. The login goes to whichever
        // one is selected, here the first.
        assertEquals("Border Clash (Federation against Klingon), Patrol",
            onEdt(() -> games.getItemAt(0) + ", " + games.getItemAt(1)));
        onEdt(() -> {
            find(dlg, JTextField.class, 0).setText(user);
            find(dlg, JPasswordField.class, 0).setText(password);
            return null;
        });
        click(button(dlg, "OK"));
    }

    static BoardLocation location(String label) throws Exception
    {
        GamePiece gp = piece(gc, label);
        // Gives null when no piece has the label, so waits can poll before a piece exists.
        return gp == null ? null : gp.getBoardLocation();
    }

    /** Connects as the user; the load fails with the plug-in's message. */
    static void connectFails(String user, String password) throws Exception
    {
        // A rejected login gives only the plug-in's "Problem loading game" message, which the
        // caller dismisses.
        connect(user, password);
        Window msg = waitForWindow("Message");
        assertEquals("Problem loading game Border Clash (Federation against Klingon)",
            onEdt(() -> find(msg, JOptionPane.class, 0).getMessage()));
        click(button(msg, "OK"));
    }

    @Test
    public void a_aUserTheGameDoesNotKnowGetsNoPlayerAndTheLoadFails() throws Exception
    {
        connectFails("Nobody", "enterprise");
        // After the failed login, none of the game's fleets are on the board.
        assertNull(piece(gc, "Home Fleet"));
    }

    @Test
    public void b_loginLoadsTheServersFleetsAndShips() throws Exception
    {
        connect("Kirk", "enterprise");
        waitFor(() -> piece(gc, "Strike Force") != null);
        assertEquals(new BoardLocation(4, 5), location("Home Fleet"));
        // "Home Fleet" is a stack of 2 pieces, and "Federation/CA-1" names the fleet's id as its
        // stack.
        assertEquals(2, piece(gc, "Home Fleet").getAllStackPieceIds().size());
        assertEquals(piece(gc, "Home Fleet").getID(), piece(gc, "Federation/CA-1").getStackPiece());
        assertEquals(new BoardLocation(6, 6), location("Klingon/F5-4"));
        assertEquals("Crippled", ((UnitGamePiece) piece(gc, "Klingon/F5-4")).getStatus());
    }

    @Test
    public void c_boardMovesReachTheServerAndServerMovesTheBoard() throws Exception
    {
        // The drag from (4,5) to (5,5) must be recorded on the server as fleet 1 at "0505", with a
        // matching MOVE entry. The chat reports the fleet once, not each ship in it.
        mouse(board, MouseEvent.MOUSE_PRESSED, new BoardLocation(4, 5), MouseEvent.BUTTON1, false);
        mouse(board, MouseEvent.MOUSE_DRAGGED, new BoardLocation(5, 5), MouseEvent.BUTTON1, false);
        mouse(board, MouseEvent.MOUSE_RELEASED, new BoardLocation(5, 5), MouseEvent.BUTTON1, false);
        waitFor(() -> standIn.command("show 1").contains("FLEETNUM=\"1\" HEX=\"0505\""));
        assertTrue(standIn.command("show 1").contains("USERNAME=\"Kirk\" ENTRY=\"1\" LOG=\"MOVE 1 B\""));
        waitFor(() -> chat(frame).contains("Kirk has moved Federation Home Fleet consisting of 2 Ships"));
        assertFalse(chat(frame).contains("has moved Federation CA"));

        // Server-side moves must move both the fleet and the ship stacked in it: first to (6,7),
        // then by stratmove to (9,9).
        standIn.command("move 1 2 D");
        waitFor(() -> new BoardLocation(6, 7).equals(location("Strike Force")));
        waitFor(() -> new BoardLocation(6, 7).equals(location("Klingon/D7-3")));
        standIn.command("stratmove 1 2 0909");
        waitFor(() -> new BoardLocation(9, 9).equals(location("Klingon/D7-3")));
        // Running an empty task on the event thread lets the event-queue work ahead of it finish
        // before the server state is read.
        onEdt(() -> null);
        String state = standIn.command("show 1");
        assertTrue(state.contains("FLEETNUM=\"2\" HEX=\"0909\""));
        assertFalse(state.contains("ENTRY=\"4\""));
    }

    @Test
    public void d_chatReachesTheServerAndComesBackAsChatlog() throws Exception
    {
        List<FNEServer.FNEServerEvent> events = Collections.synchronizedList(new ArrayList<FNEServer.FNEServerEvent>());
        FNEGamePlugin plugin = (FNEGamePlugin) board.getGamePlugin();
        // The listener is added before the text is sent, so the first event it records is the
        // server's CHATLOG echo of the comment.
        plugin.server.addListener(events::add);
        onEdt(() -> { frame.getGamePanel().processText("Holding at the border"); return null; });
        waitFor(() -> standIn.command("show 1").contains("USERNAME=\"Kirk\" ENTRY=\"1\" COMMENT=\"Holding at the border\""));
        waitFor(() -> events.size() > 0);
        FNEServer.ChatLogEvent back = (FNEServer.ChatLogEvent) events.get(0);
        assertEquals("CHATLOG Kirk Holding at the border",
            back.getType() + " " + back.getUsername() + " " + back.getComment());

        // Chat sent by the server must appear in this game's chat.
        standIn.command("chat 1 Strike Force closing");
        waitFor(() -> chat(frame).contains("Strike Force closing"));
    }

    @Test
    public void e_aFailedLoginAfterAGoodOneLoadsNothingMore() throws Exception
    {
        connectFails("Kirk", "qapla");
        connectFails("", "");
        // After two more rejected logins, exactly one "Home Fleet" piece exists, so nothing was
        // loaded twice.
        assertEquals(1, onEdt(() -> gc.findGamePieceExistsByAttribute("Label", "Home Fleet", 0xFF).size()).intValue());
    }
}
