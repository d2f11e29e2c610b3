/*
 * Plays one SFBTourn game in Single Player mode and then restores it in a new game. The player
 * picks the Klingon ship, which is placed on the board at once with its starting position, facing
 * and drone load checked. The Tournament tab of the add-piece dialog is then limited to that race.
 * Pressing Next Imp saves the game file. The frame is then disposed, and a fresh game restores
 * that file and must show impulse 1.2.
 */
package gub.plugins.game.sfb_tourn;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GameController;
import gub.GameFrame;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Test;

import pd.pfranz.map.BoardLocation;

/**
 * A tournament game in Single Player mode (a demo account): the ship goes on the board at once.
 */
public class SFBTournOfflineTest
{
    @Test
    public void shipSelectedOfflineIsPlacedAtOnce() throws Exception
    {
        startAndLogin("Kirk");
        GameFrame frame = newGame("SFBTourn", "Solo", "TOURN_Solo");
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        waitFor(() -> tabs.getTabCount() > 0 && "Select Ship".equals(tabs.getTitleAt(tabs.getSelectedIndex())));
        SFBTournShipSelectionPanel select = find(frame, SFBTournShipSelectionPanel.class, 0);
        JComboBox ships = find(select, JComboBox.class, 0);
        // the demo lists the Federation and Klingon tournament ships only
        assertEquals(2, (int) onEdt(() -> ships.getItemCount()));
        AbstractButton startGame = button(select, "Start Game");
        // Start Game is already enabled before a name is typed.
        assertTrue(onEdt(() -> startGame.isEnabled()));
        onEdt(() -> {
            ships.setSelectedItem("Klingon TD7C");
            find(select, JTextField.class, 0).setText("Kronos");
            return null;
        });
        click(startGame);
        GameController gc = frame.getGamePanel().getGameController();
        waitFor(() -> piece(gc, "Kronos") != null);
        SFBShipGamePiece kronos = (SFBShipGamePiece) piece(gc, "Kronos");
        // The expected board location and facing, (17, 1) facing 3, are fixed values for the
        // Klingon ship.
        assertEquals(new BoardLocation(17, 1), kronos.getBoardLocation());
        assertEquals(3, kronos.getFacing());
        // a Klingon launches seeking weapons without its launcher; each drone rack holds six drones
        assertEquals("0", gc.getGameBoard().getProperty("SFB.LaunchSeekingWeapon.includeLauncher"));
        assertEquals(2, kronos.getDroneRacks().size());
        // getDroneRacks is read like a Vector through elementAt, and its first entry is cast to
        // ExpendableBox to read its count.
        assertEquals(6, ((gub.plugins.game.sfb.expendable.ExpendableBox) kronos.getDroneRacks().elementAt(0)).getNumOfExpendables());
        // The Select Ship tab is removed once the ship has been placed.
        waitFor(() -> tabs.indexOfTab("Select Ship") < 0);

        // the add-piece dialog's Tournament tab lists the tournament ships
        click(button(waitForWindow("Pieces - Solo"), "Add..."));
        java.awt.Window add = waitForWindow("Piece Selection Dialog");
        JTabbedPane addTabs = find(add, JTabbedPane.class, 0);
        assertEquals("Tournament", onEdt(() -> addTabs.getTitleAt(0)));
        javax.swing.JList tournShips = find((java.awt.Container) addTabs.getComponentAt(0), javax.swing.JList.class, 0);
        // The Tournament list fills some time after the dialog opens, so the test polls until it
        // has entries.
        waitFor(() -> tournShips.getModel().getSize() > 0);
        // limited to the race of the player's ship
        assertEquals("Klingon TD7C", String.valueOf(onEdt(() -> tournShips.getModel().getElementAt(0))));
        click(button(add, "Close"));

        // Next Imp alone is saved: leaving the game and restoring it brings back 1.2
        java.io.File saved = new java.io.File(((gub.GameBoardController) gc).getLastGameFile());
        waitFor(() -> saved.exists());
        // The timestamp is taken before Next Imp, so the next wait only passes on a newer write.
        long before = saved.lastModified();
        click(button(frame, "Next Imp"));
        waitFor(() -> saved.lastModified() > before);
        // The frame is disposed on the event thread before the new game starts, so the restore
        // cannot see the old frame.
        onEdt(() -> { frame.dispose(); return null; });
        GameFrame again = newGame("SFBTourn", "Solo2", "TOURN_Solo2");
        // The new game shows Select Ship again, and its Restore Game button loads the saved file.
        waitFor(() -> again.getGamePanel().getTabsMain().indexOfTab("Select Ship") >= 0);
        click(button(again, "Restore Game"));
        waitFor(() -> piece(again.getGamePanel().getGameController(), "Kronos") != null);
        // The label is found by its "Turn.Imp : " prefix, and its whole text must match.
        assertEquals("Turn.Imp : 1.2 (of 32)", onEdt(() -> label(again, "Turn.Imp : ").getText()));
    }
}
