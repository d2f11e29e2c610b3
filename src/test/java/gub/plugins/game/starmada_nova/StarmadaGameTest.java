/*
 * Drives one Single Player Starmada game through a series of tests run in name order, which share
 * the static frame and controller. Test a creates the game from the menu. Test b adds two ships
 * and checks the chat messages and the ship card contents. Test c renames a ship and changes its
 * owner, and test d removes the other ship. Each of these tests depends on the pieces left by the
 * one before it. Test e stands alone and decodes a ship-file path that leaves the plug-in
 * directory. cards and cardTitles find the main tab whose title names the owner and list the cards
 * under it.
 */
package gub.plugins.game.starmada_nova;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePiece;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;
import gub.plugins.game.starmada_nova.shipcard.ShipCardImagePanel;

import java.awt.Window;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.tabwin.TabWindow;

/**
 * A Single Player game of the Starmada plug-in: ships added, their cards per owner, renamed,
 * given away and removed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StarmadaGameTest
{
    /**
     * Test a sets these fields and later tests read them, so they stay null if test a fails or is
     * skipped.
     */
    static GameFrame frame;
    static GameController gc;

    @BeforeClass
    public static void start() throws Exception
    {
        // One login serves every test in the class.
        startAndLogin("Kirk");
    }

    /** The ship cards of the main tab with the title, or null when there is no such tab. */
    static MultiShipCardPanel cards(String title) throws Exception
    {
        // The main tab holds a TabWindow whose component is cast to MultiShipCardPanel, so any
        // other content fails the cast.
        return onEdt(() -> {
            JTabbedPane tabs = frame.getGamePanel().getTabsMain();
            int i = tabs.indexOfTab(title);
            return i < 0 ? null : (MultiShipCardPanel) ((TabWindow) tabs.getComponentAt(i)).getComponent();
        });
    }

    /**
     * Joins the card tab titles with commas, giving for example "Valiant,Spite". It returns null
     * when there is no such main tab and an empty string when the panel has no tabs.
     */
    static String cardTitles(String tabTitle) throws Exception
    {
        MultiShipCardPanel panel = cards(tabTitle);
        return panel == null ? null : onEdt(() -> {
            JTabbedPane tabs = find(panel, JTabbedPane.class, 0);
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < tabs.getTabCount(); i++)
                buf.append(i == 0 ? "" : ",").append(tabs.getTitleAt(i));
            return buf.toString();
        });
    }

    @Test
    public void a_newGameFromMenuOpensHexBoard() throws Exception
    {
        menu(GUB.getGUB().getUI().getJMenuBar(), "Starmada");
        Window input = waitForWindow("New Game");
        onEdt(() -> { find(input, JTextField.class, 0).setText("Fleet"); return null; });
        click(button(input, "OK"));
        // The frame is looked up as "Starmada_" plus the name typed in the New Game dialog.
        frame = gameFrame("Starmada_Fleet");
        gc = frame.getGamePanel().getGameController();
        assertTrue(frame.getGamePanel() instanceof StarmadaGamePanel);
        assertTrue(onEdt(() -> gc.getGameBoard() instanceof StarmadaGameBoard && gc.getGameBoard().isShowing()));
        assertEquals(new BoardLocation(43, 30), gc.getGameBoard().getBoardSize());
    }

    @Test
    public void b_addedShipsAreAnnouncedAndGetCards() throws Exception
    {
        Window pieces = waitForWindow("Pieces - Fleet");
        click(button(pieces, "Add..."));
        Window add = waitForWindow("Add Piece");
        // Each row gives the piece type to select, the location and the label.
        for(String[] p : new String[][] { { "Terran Cruiser", "0505", "Valiant" }, { "Vorn Raider", "1010", "Spite" } })
        {
            onEdt(() -> {
                JList list = find(add, JList.class, 0);
                // The type is chosen by matching toString, and if nothing matches, the list keeps
                // its previous selection.
                for(int i = 0; i < list.getModel().getSize(); i++)
                    if(p[0].equals(list.getModel().getElementAt(i).toString()))
                        list.setSelectedIndex(i);
                find(add, JTextField.class, 0).setText(p[1]);
                find(add, JTextField.class, 1).setText(p[2]);
                return null;
            });
            click(button(add, "Add"));
            // Each ship must exist before the next one is entered, which keeps the card order
            // equal to the order the ships were added.
            waitFor(() -> piece(gc, p[2]) != null);
        }
        click(button(add, "Close"));
        assertTrue(chat(frame).contains("Valiant (Type:Terran Cruiser) has been added at 0505, direction A, speed 0"));
        assertTrue(chat(frame).contains("Spite (Type:Vorn Raider) has been added at 1010, direction A, speed 0"));
        assertEquals("Valiant,Spite", cardTitles("My Ship Cards (Kirk)"));

        // the card shows what the ship file gives
        ShipCardImagePanel card = find(cards("My Ship Cards (Kirk)"), ShipCardImagePanel.class, 0);
        StarmadaShipGamePieceAttributes attrs = card.getAttrs();
        assertEquals("Terran", attrs.getAttribute("race"));
        assertArrayEquals(new int[] { 3, 2 }, attrs.getShieldTrack());
        assertArrayEquals(new int[] { 5, 5, 4 }, attrs.getHullTrack());
        assertArrayEquals(new int[] { 6, 5, 4, 3, 2, 1 }, attrs.getEngineTrack());
        assertEquals("Armor Plating, Marines(2)", attrs.getSpecialTraits());
        assertEquals("[F][P][S]", attrs.getWeaponBatteries()[0].createArcSummary());
        assertEquals("Repeating", attrs.getWeaponBatteries()[1].getModes()[1].getWeaponTraitsLine());
        // A preferred size above 100 in both width and height shows that the card has laid itself
        // out from the loaded attributes.
        assertTrue(onEdt(() -> card.getPreferredSize().width > 100 && card.getPreferredSize().height > 100));
    }

    @Test
    public void c_renameRetitlesAndOwnerMovesTheCard() throws Exception
    {
        GamePiece valiant = piece(gc, "Valiant");
        // renamed in the pieces window's table
        renameInTable("Pieces - Fleet", "Valiant", "Defiant");
        // The rename changes the label of this same piece object.
        assertEquals("Defiant", valiant.getLabel());
        waitFor(() -> "Defiant,Spite".equals(cardTitles("My Ship Cards (Kirk)")));

        // Changing the owner to Spock moves the card to an "Opponent Ship Cards (Spock)" tab.
        onEdt(() -> { valiant.getAttributeObject().setAttribute("owner", "Spock"); return null; });
        waitFor(() -> "Defiant".equals(cardTitles("Opponent Ship Cards (Spock)")));
        assertEquals("Spite", cardTitles("My Ship Cards (Kirk)"));
    }

    @Test
    public void d_removedShipIsAnnouncedAndEmptyTabGoes() throws Exception
    {
        GamePiece spite = piece(gc, "Spite");
        // removePiece is started with invokeLater, because it opens a confirm dialog that the test
        // thread must then click.
        SwingUtilities.invokeLater(() -> spite.removePiece(gc.getGameBoard()));
        Window confirm = waitForWindow("Remove Piece");
        click(button(confirm, "Yes"));
        waitFor(() -> piece(gc, "Spite") == null);
        assertTrue(chat(frame).contains("Spite has been removed"));
        // The last card left the player's tab, so that tab is removed and cards returns null.
        assertNull(cards("My Ship Cards (Kirk)"));
        assertEquals("Defiant", cardTitles("Opponent Ship Cards (Spock)"));
    }

    @Test
    public void e_shipFileOutsideThePluginDirIsRefused() throws Exception
    {
        StarmadaShipGamePieceAttributes attrs = (StarmadaShipGamePieceAttributes) new StarmadaShipGamePiece().getAttributeObject();
        // The path is kept as the ship file name, but nothing is loaded from it, which leaves race
        // empty and the hull track empty.
        attrs.decode("facing=0|current_speed=0|../sfm/marines.pieces", "Starmada");
        assertEquals("../sfm/marines.pieces", attrs.getShipDefFilename());
        assertEquals("", attrs.getAttribute("race"));
        assertEquals(0, attrs.getHullTrack().length);
    }
}
