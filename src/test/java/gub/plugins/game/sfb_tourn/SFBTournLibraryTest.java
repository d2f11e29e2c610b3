/*
 * Checks the SFBTourn add-piece dialog's Library tab: a demo account sees a fixed message, and a
 * registered account is offered library ships of its own ship's race. addPiece begins every game
 * the same way: it waits for the Select Ship tab, names the ship "Kronos", starts the game, opens
 * the Piece Selection Dialog and switches to its fourth tab. Tests run in name order so that the
 * demo check comes before test b registers a user and logs in again. Test b's first game only
 * triggers the background list fetch, and its second game adds the same ship twice. The server's
 * download count shows one download, with the second add served from the cache.
 */
package gub.plugins.game.sfb_tourn;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.LibraryStandIn;
import gub.plugins.game.sfb.AbbrevSSD;
import gub.plugins.game.sfb.SFBGamePieceSelectorDlg;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.Window;
import java.io.File;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tournament's library ships from the download server stand-in: the demo message for a demo
 * account, listed, added and cached for a registered one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SFBTournLibraryTest extends LibraryStandIn
{
    /** Starts the game with a tournament ship and opens its add-piece dialog on the Library tab. */
    static Window addPiece(String game) throws Exception
    {
        GameFrame frame = gameFrame("TOURN_" + game);
        JTabbedPane main = frame.getGamePanel().getTabsMain();
        // Both conditions are needed: there must be at least one tab, and the selected tab must be
        // Select Ship, before the selection panel can be found and filled.
        waitFor(() -> main.getTabCount() > 0 && "Select Ship".equals(main.getTitleAt(main.getSelectedIndex())));
        SFBTournShipSelectionPanel select = find(frame, SFBTournShipSelectionPanel.class, 0);
        // Only the name is set, so the ship stays at the combo box's default selection, and that
        // ship's race decides the library list later.
        onEdt(() -> { find(select, JTextField.class, 0).setText("Kronos"); return null; });
        click(button(select, "Start Game"));
        click(button(waitForWindow("Pieces - " + game), "Add..."));
        Window add = waitForWindow("Piece Selection Dialog");
        JTabbedPane tabs = find(add, JTabbedPane.class, 0);
        // Checking the title first ensures that index 3 really is the Library tab before it is
        // selected.
        assertEquals("Library", onEdt(() -> tabs.getTitleAt(3)));
        onEdt(() -> { tabs.setSelectedIndex(3); return null; });
        return add;
    }

    @Test
    public void a_demoAccountGetsTheDemoMessage() throws Exception
    {
        newGame("SFBTourn", "Demo", "TOURN_Demo");
        Window add = addPiece("Demo");
        // The message must match exactly, including the embedded newline.
        assertEquals("Sorry Demo Mode does not \nhave access to the library",
            onEdt(() -> find(add, JTextArea.class, 0).getText()));
        click(button(add, "Close"));
        // No library list file is written for a demo account.
        assertFalse(listFile("SFBTourn").exists());
    }

    @Test
    public void b_registeredAccountAddsLibraryShips() throws Exception
    {
        server.registerUser("Spock", "secret");
        relogin(launcher, "Spock");
        // the first use of the library fetches its list in the background
        newGame("SFBTourn", "First", "TOURN_First");
        // The dialog is closed at once, since this first game is only there to start the fetch.
        click(button(addPiece("First"), "Close"));
        // The wait needs both the list file and the ships directory before the second game opens.
        waitFor(() -> listFile("SFBTourn").exists() && new File(GUB.getLibraryDir("SFBTourn") + "ships").isDirectory());

        GameController gc = newGame("SFBTourn", "Second", "TOURN_Second").getGamePanel().getGameController();
        Window add = addPiece("Second");
        // Index 3 picks the fourth JList in the dialog, and the assertions below depend on that
        // list being the library list.
        JList list = find(add, JList.class, 3);
        // the library ships of the race of the player's ship
        assertEquals(1, (int) onEdt(() -> list.getModel().getSize()));
        assertEquals("Federation CC - Command Cruiser",
            onEdt(() -> ((SFBGamePieceSelectorDlg.LibraryGamePiece) list.getModel().getElementAt(0)).getPieceName()));

        int downloads = 0;
        String[] labels = { "Excalibur", "Excalibur2" };
        for(int i = 0; i < labels.length; i++)
        {
            String label = labels[i];
            // The second text field of the dialog takes the location, here 0505.
            onEdt(() -> { list.setSelectedIndex(0); find(add, JTextField.class, 1).setText("0505"); return null; });
            click(button(add, "Add"));
            // Each library add opens a prompt asking for the ship's label.
            Window prompt = waitForWindow("Add User-Defined Ship");
            onEdt(() -> { find(prompt, JTextField.class, 0).setText(label); return null; });
            click(button(prompt, "OK"));
            waitFor(() -> piece(gc, label) != null);
            SFBShipGamePiece ship = (SFBShipGamePiece) piece(gc, label);
            // the library's abbreviated SSD, not the plug-in's text SSD of the TCC
            assertTrue(ship.getSSD() instanceof AbbrevSSD);
            // A library ship is not flagged as a tournament ship.
            assertFalse(ship.getSSD().getTournamentShip());
            if(i == 0)
                downloads = server.getDownloadCount();
        }
        // the ship file came from the stand-in once, then from the cache
        assertEquals(1, downloads);
        assertEquals(downloads, server.getDownloadCount());
        click(button(add, "Close"));
    }
}
