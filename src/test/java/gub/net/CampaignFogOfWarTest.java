package gub.net;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.event.BoardEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.net.server.ircgame.IrcGameServer;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.awt.Window;
import java.util.Vector;

import javax.swing.AbstractButton;

import org.junit.AfterClass;
import org.junit.Test;

import pd.pfranz.map.BoardLocation;
import standin.IrcGameServerStandIn;

/**
 * Online campaign on the IRC game server stand-in: Kirk, the game master, through the program's
 * ircgame server classes; Spock through this client's windows, whose board shows Kirk's units as
 * the visibility rules say.
 */
public class CampaignFogOfWarTest
{
    static IrcGameServerStandIn ircd;

    @AfterClass
    public static void stop()
    {
        ircd.stop();
    }

    /**
     * Sends one MsgBoardSetAttribute event from Kirk into the room, with the attribute's name set
     * on the event and the value as its object; the client applies it to its board, as the later
     * wait on getPulsesPerTurn shows.
     */
    static void setRule(OnlinePlayTest.Peer kirk, String room, String name, Object value)
    {
        BoardEvent be = new BoardEvent(null, "MsgBoardSetAttribute", null, value);
        be.setAttribute(name);
        kirk.send(room, be);
    }

    /**
     * Builds the unit's attributes from the SFBCampaign plugin's piece definition of the given
     * kind, gives it the id "Kirk_" plus the label and makes Kirk its owner. It sends the unit as
     * a MsgBoardPcAdded event; "player" and "visible_to" are what the client's rules read to
     * decide how, or whether, Spock sees it.
     */
    static void sendUnit(OnlinePlayTest.Peer kirk, String room, String kind, String label, BoardLocation at,
        String player, Vector visibleTo)
    {
        GamePlugin plugin = GUB.getGamePluginDefUsingId("SFBCampaign").createPlugin();
        GamePieceAttributes unit = plugin.getGamePieceDef(kind).createGamePieceAttribute();
        unit.setID("Kirk_" + label);
        unit.setAttribute(GamePieceAttributes.LABEL, label, false);
        unit.setAttribute(GamePieceAttributes.BOARD_LOCATION, at, false);
        unit.setAttribute(GamePieceAttributes.OWNER, "Kirk", false);
        unit.setAttribute("player", player, false);
        unit.setAttribute("visible_to", visibleTo, false);
        kirk.send(room, new BoardEvent(null, "MsgBoardPcAdded", null, unit));
    }

    /**
     * The visibility list for one user: empty for RANGE_ACTION_UNSEEN, so the unit names nobody,
     * otherwise one UserAction pairing the user with the action.
     */
    static Vector sees(String user, int action)
    {
        Vector list = new Vector();
        if(action != SFBCampaignGameBoardAttributes.RANGE_ACTION_UNSEEN)
            list.addElement(new GamePieceAttributes.UserAction(user, action));
        return list;
    }

    @Test
    public void nonMasterSeesUnitsAsTheRulesSay() throws Exception
    {
        // A fresh temporary gub.home, set before the client is initialised, so every run starts
        // from an empty home directory.
        System.setProperty("gub.home", java.nio.file.Files.createTempDirectory("gubhome").toString());
        ircd = new IrcGameServerStandIn(0);
        // Kirk logs in through the program's own IrcGameServer before the GUI starts; the Peer
        // constructor returns only once the login callback has answered.
        OnlinePlayTest.Peer kirk = new OnlinePlayTest.Peer(
            new IrcGameServer(new ServerConfiguration("ircgame", "Game Server", "127.0.0.1:" + ircd.getPort())), "Kirk", "ent");
        GUB.initializeClient().getServerConfigurations().set(0,
            new ServerConfiguration("ircgame", "Game Server", "127.0.0.1:" + ircd.getPort()));
        GUB.main(new String[0]);
        Window launcher = waitForWindow("Games");
        OnlinePlayTest.login("Spock", "vulcan");
        AbstractButton btn = button(launcher, "ACTION_LOGIN_LOGOUT");
        waitFor(() -> "Logout".equals(btn.getText()));

        GameFrame frame = newGame("SFBCampaign", "Sector", "#Campaign_Sector");
        GameController gc = frame.getGamePanel().getGameController();
        String room = "#Campaign_Sector";
        kirk.join(room);
        // With Kirk as owner, Spock is not the game master, so the visibility rules apply to his
        // board.
        setRule(kirk, room, "gameOwner", "Kirk");
        setRule(kirk, room, "numOfRanges", Integer.valueOf(2));
        setRule(kirk, room, "actions", new int[] { 0, 1 });
        // Three cases: Ent is Spock's own unit and is seen normally, Kli is seen only as a
        // contact, and Kang is not seen at all.
        sendUnit(kirk, room, "Federation - CA", "Ent", new BoardLocation(5, 5), "Spock",
            sees("Spock", SFBCampaignGameBoardAttributes.RANGE_ACTION_NORMAL));
        sendUnit(kirk, room, "Klingon - D7", "Kli", new BoardLocation(5, 8), "Kirk",
            sees("Spock", SFBCampaignGameBoardAttributes.RANGE_ACTION_CONTACT));
        sendUnit(kirk, room, "Klingon - F5", "Kang", new BoardLocation(9, 9), "Kirk",
            sees("Spock", SFBCampaignGameBoardAttributes.RANGE_ACTION_UNSEEN));

        waitFor(() -> piece(gc, "Ent") != null && piece(gc, "Contact #1") != null);
        assertEquals(new BoardLocation(5, 5), piece(gc, "Ent").getBoardLocation());
        GamePiece contact = piece(gc, "Contact #1");
        assertEquals(new BoardLocation(5, 8), contact.getBoardLocation());
        // The contact stands at Kli's location but carries the generic contact piece name, so
        // nothing of the real unit is shown.
        assertEquals("General - CONTACT", contact.getPieceName());
        assertNull(piece(gc, "Kli"));
        assertNull(piece(gc, "Kang"));
        // Exactly two pieces (Ent and the contact) prove that neither hidden unit reached the
        // board under another label.
        assertEquals(2, (int) onEdt(() -> gc.getGamePieces(false).size()));

        // after one more event: one line per add, none naming a unit Spock does not see
        setRule(kirk, room, "pulsesPerTurn", Integer.valueOf(5));
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        // Once this later attribute has been applied, every earlier add has been processed, so the
        // chat read next is complete.
        waitFor(() -> board.getPulsesPerTurn() == 5);
        String chat = chat(frame);
        // Splitting with limit -1 gives one more part than there are matches, so 2 means Ent's add
        // line appears exactly once.
        assertEquals(chat, 2, chat.split("Ent \\(Type:Federation - CA\\) has been added at 0505", -1).length);
        assertFalse(chat, chat.contains("Kli") || chat.contains("Kang"));

        // made game master Spock sees every unit; handing it back to Kirk hides them again at once
        setRule(kirk, room, "gameOwner", "Spock");
        waitFor(() -> piece(gc, "Kli") != null && piece(gc, "Kang") != null);
        // Spock, now game master, opens the board popup at 0101 and hands the role back through
        // "Change Game Master..."; the dialog's first text field takes the new master's name.
        openPopup(board, new BoardLocation(1, 1));
        menu(board.getPopupMenu(), "Change Game Master...");
        Window input = waitForWindow("Change Game Master");
        onEdt(() -> { find(input, javax.swing.JTextField.class, 0).setText("Kirk"); return null; });
        click(button(input, "OK"));
        // With no further event from Kirk, the two units vanish again and the contact returns.
        waitFor(() -> piece(gc, "Kli") == null && piece(gc, "Kang") == null && piece(gc, "Contact #1") != null);
    }
}
