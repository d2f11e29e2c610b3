/*
 * Checks the SFBCampaign add-piece dialog across account types: a demo account sees only the
 * built-in pieces, and a registered account gains library units after the library list has been
 * fetched once. Tests run in name order because test a needs the demo login and test b then
 * registers and logs in again. Test b's first game only triggers the background fetch, and its
 * second game adds a library unit twice. The download counter shows the counter image was fetched
 * once and then read from the cache. addPieceNames is shared by both tests and hands the dialog
 * back through an array so the caller can close it.
 */
package gub.plugins.game.sfb_campaign;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.LibraryStandIn;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The campaign's library units from the download server stand-in: none for a demo account,
 * listed, added and cached for a registered one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SFBCampaignLibraryTest extends LibraryStandIn
{
    /** Opens the game's add-piece dialog and returns the names its list holds. */
    static List<String> addPieceNames(String game, Window[] add) throws Exception
    {
        // The pieces window is found by its title, "Pieces - " plus the game name given to
        // newGame.
        click(button(waitForWindow("Pieces - " + game), "Add..."));
        add[0] = waitForWindow("Add Piece");
        JList list = find(add[0], JList.class, 0);
        // The list model is read on the event thread, and every element is cast to
        // GamePieceDefinition, so any other element type fails the test with a ClassCastException.
        return onEdt(() -> {
            List<String> n = new ArrayList<String>();
            for(int i = 0; i < list.getModel().getSize(); i++)
                n.add(((GamePlugin.GamePieceDefinition) list.getModel().getElementAt(i)).getPieceName());
            return n;
        });
    }

    @Test
    public void a_demoAccountHasNoLibraryUnits() throws Exception
    {
        newGame("SFBCampaign", "Demo", "Campaign_Demo");
        // A one-element array lets addPieceNames return the names and also pass back the dialog
        // window for closing.
        Window[] add = new Window[1];
        List<String> names = addPieceNames("Demo", add);
        click(button(add[0], "Close"));
        // 17 is the built-in piece count, which test b relies on as its baseline.
        assertEquals(17, names.size());
        assertFalse(names.contains("Gorn - CA"));
        // No library list file is written while the account is a demo.
        assertFalse(listFile("SFBCampaign").exists());
    }

    @Test
    public void b_registeredAccountAddsLibraryUnits() throws Exception
    {
        Window[] add = new Window[1];
        server.registerUser("Spock", "secret");
        relogin(launcher, "Spock");
        // the first use of the library fetches its list in the background
        newGame("SFBCampaign", "First", "Campaign_First");
        // The first game's dialog still lists only the 17 built-in pieces, because the fetch it
        // starts has not finished when the list fills.
        assertEquals(17, addPieceNames("First", add).size());
        click(button(add[0], "Close"));
        // The wait needs both the list file and the counters directory, so the second game is
        // built with the library in place.
        waitFor(() -> listFile("SFBCampaign").exists() && new File(GUB.getLibraryDir("SFBCampaign") + "counters").isDirectory());

        GameController gc = newGame("SFBCampaign", "Second", "Campaign_Second").getGamePanel().getGameController();
        List<String> names = addPieceNames("Second", add);
        // the library's two units in order, and a fleet for its new race before them
        assertEquals(20, names.size());
        assertEquals(names.indexOf("Federation - CA(Y)") + 1, names.indexOf("Federation - CL"));
        assertEquals(names.indexOf("Gorn Fleet") + 1, names.indexOf("Gorn - CA"));

        JList list = find(add[0], JList.class, 0);
        int downloads = 0;
        String[] labels = { "Hawk", "Hawk2" };
        for(int i = 0; i < labels.length; i++)
        {
            String label = labels[i];
            onEdt(() -> {
                // The index comes from names, which was read before the loop, so this assumes the
                // list order stays the same between the two adds.
                list.setSelectedIndex(names.indexOf("Gorn - CA"));
                find(add[0], JTextField.class, 0).setText("0505");
                find(add[0], JTextField.class, 1).setText(label);
                return null;
            });
            click(button(add[0], "Add"));
            // The add completes later than the click, so the test polls until a piece with this
            // label exists.
            waitFor(() -> piece(gc, label) != null);
            UnitGamePiece unit = (UnitGamePiece) piece(gc, label);
            assertEquals("Gorn", unit.getUnitAttributes().getRace());
            // the 40x40 counter of the library, not the 48x48 placeholder
            assertEquals(40, (int) onEdt(() -> unit.getImageIcon().getIconWidth()));
            // The counter is recorded only after the first add, so the second add must leave it
            // unchanged.
            if(i == 0)
                downloads = server.getDownloadCount();
        }
        // the counter came from the stand-in once, then from the cache
        assertEquals(1, downloads);
        assertEquals(downloads, server.getDownloadCount());
        click(button(add[0], "Close"));
    }
}
