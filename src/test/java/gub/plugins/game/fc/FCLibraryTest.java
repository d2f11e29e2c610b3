/*
 * Drives the fc Add Piece dialog to check the piece library served by the test server. A demo
 * account sees an empty Library tab and gets no list file. A registered account has the list
 * fetched in the background, then adds ships whose definition and counter image are downloaded
 * once and served from cache afterwards. A password containing & and + still reaches the library.
 * The tests run in name order and share state: b opens FC_Second, which c looks up, and b's cached
 * list file is what d deletes.
 */
package gub.plugins.game.fc;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.LibraryStandIn;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.fc.gp.FCGenericUnit;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.Window;
import java.io.File;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The fc plug-in's library from the download server stand-in: none for a demo account, listed,
 * added and cached for a registered one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FCLibraryTest extends LibraryStandIn
{
    @BeforeClass
    public static void compressed()
    {
        // Set once before any game starts, so every test in the class runs with
        // compressed.download turned on.
        GUB.getGUB().getProperties().setProperty("compressed.download", "true");
    }

    /** Opens the game's add-piece dialog on its Library tab and returns the tab's list. */
    static JList libraryList(String game, Window[] add) throws Exception
    {
        click(button(waitForWindow("Pieces - " + game), "Add..."));
        add[0] = waitForWindow("Add Piece");
        JTabbedPane tabs = find(add[0], JTabbedPane.class, 0);
        // The list lookup below relies on Library being tab 2, so this assert fails early if the
        // dialog's tab order changes.
        assertEquals("Library", onEdt(() -> tabs.getTitleAt(2)));
        onEdt(() -> { tabs.setSelectedIndex(2); return null; });
        // The Library list is the third JList in the dialog, at index 2. The dialog window is
        // returned through add[0] so callers can press its buttons.
        return find(add[0], JList.class, 2);
    }

    @Test
    public void a_demoAccountHasNoLibrary() throws Exception
    {
        newGame("FC", "Demo", "FC_Demo");
        Window[] add = new Window[1];
        JList list = libraryList("Demo", add);
        assertEquals(0, (int) onEdt(() -> list.getModel().getSize()));
        click(button(add[0], "Close"));
        // Nothing was fetched for the demo account, so b is the first test to create this file.
        assertFalse(listFile("FC").exists());
    }

    @Test
    public void b_registeredAccountAddsLibraryShips() throws Exception
    {
        server.registerUser("Spock", "secret");
        relogin(launcher, "Spock");

        // the first use of the library fetches its list in the background
        newGame("FC", "First", "FC_First");
        Window[] add = new Window[1];
        libraryList("First", add);
        click(button(add[0], "Close"));
        // Waits for both the list file and the ships directory, so the second game's dialog has
        // the fetched list to show.
        waitFor(() -> listFile("FC").exists() && new File(GUB.getLibraryDir("FC") + "ships").isDirectory());

        GameFrame frame = newGame("FC", "Second", "FC_Second");
        GameController gc = frame.getGamePanel().getGameController();
        JList list = libraryList("Second", add);
        assertEquals(2, (int) onEdt(() -> list.getModel().getSize()));
        assertEquals("Federation CA+ (Squadron) - Heavy Cruiser Refit",
            onEdt(() -> ((FCGamePieceSelectorDlg.LibraryGamePiece) list.getModel().getElementAt(0)).getPieceName()));
        // the list shows each ship by its name, with its counter
        JLabel row = onEdt(() -> (JLabel) list.getCellRenderer().getListCellRendererComponent(list,
            list.getModel().getElementAt(0), 0, false, false));
        assertEquals("Federation CA+ (Squadron) - Heavy Cruiser Refit", row.getText());
        assertNotNull(row.getIcon());

        // Holds the server's download count after the first add; the second add, labelled Ref2,
        // must leave that count unchanged.
        int downloads = 0;
        String[] labels = { "Ref", "Ref2" };
        for(int i = 0; i < labels.length; i++)
        {
            String label = labels[i];
            // 0505 goes into the dialog's first text field as the placement; the label is typed
            // later in the Generic Ship prompt.
            onEdt(() -> { list.setSelectedIndex(0); find(add[0], JTextField.class, 0).setText("0505"); return null; });
            click(button(add[0], "Add"));
            Window prompt = waitForWindow("Generic Ship");
            onEdt(() -> { find(prompt, JTextField.class, 0).setText(label); return null; });
            click(button(prompt, "OK"));
            waitFor(() -> piece(gc, label) != null);
            FCShipGamePiece ship = (FCShipGamePiece) piece(gc, label);
            assertEquals("ships/fed_cap_squadron.def", ship.getShipDefFilename());
            // A box found at 90,10 shows that the definition file was read and parsed, not merely
            // named.
            assertNotNull(ship.getSSD().findBoxByExactLocation(90, 10));
            assertEquals("ships/fed_cap_squadron.gif", ((FCGenericUnit) ship).getCounterFile());
            if(i == 0)
                downloads = server.getDownloadCount();
        }
        // the ship file and its image came from the stand-in once, then from the cache
        assertTrue(downloads >= 2);
        assertEquals(downloads, server.getDownloadCount());

        // another race clears the selected ship, so Add then adds nothing
        onEdt(() -> { find(add[0], JComboBox.class, 1).setSelectedItem("Klingon"); return null; });
        // Klingon has one entry, and refilling the list drops the selection to -1.
        assertEquals(1, (int) onEdt(() -> list.getModel().getSize()));
        assertEquals(-1, (int) onEdt(() -> list.getSelectedIndex()));
        int pieces = onEdt(() -> gc.getGamePieces(false).size());
        click(button(add[0], "Add"));
        assertNull(onEdt(() -> showing("Generic Ship")));
        assertEquals(pieces, (int) onEdt(() -> gc.getGamePieces(false).size()));
        click(button(add[0], "Close"));
    }

    @Test
    public void c_fileNotInTheLibraryFails() throws Exception
    {
        // Reuses the FC_Second game left open by b, so this test must run after it.
        FCPlugin plugin = (FCPlugin) gameFrame("FC_Second").getGamePanel().getGameController().getGamePlugin();
        // An entry built by hand for a path the library lacks: createGamePiece returns null rather
        // than throwing, while the cache lookup itself throws IOException.
        FCPlugin.LibraryGamePiece gone = onEdt(() -> plugin.new LibraryGamePiece("Federation CL - Gone", "CL",
            "Federation", "ships/fed_cl_squadron.def", null, "Ship"));
        assertNull(onEdt(() -> gone.createGamePiece()));
        GamePluginLibrary lib = GUB.getGamePluginDefUsingId("FC").getPluginLibrary();
        assertThrows(IOException.class, () -> lib.getCache().get("ships/fed_cl_squadron.def"));
    }

    @Test
    public void d_passwordWithAmpersandAndPlusGetsTheLibrary() throws Exception
    {
        server.registerUser("Uhura", "p&ss+1");
        // Deleting b's cached list forces a fresh fetch for Uhura; a false return would mean b
        // never wrote the file.
        assertTrue(listFile("FC").delete());
        relogin(launcher, "Uhura", "p&ss+1");

        // the list is fetched again for the new account
        newGame("FC", "Third", "FC_Third");
        Window[] add = new Window[1];
        JList list = libraryList("Third", add);
        // The list file reappearing shows that the fetch succeeded with the & and + password; the
        // already open list then fills with both ships.
        waitFor(() -> listFile("FC").exists());
        assertEquals(2, (int) onEdt(() -> list.getModel().getSize()));
        click(button(add[0], "Close"));
    }
}
