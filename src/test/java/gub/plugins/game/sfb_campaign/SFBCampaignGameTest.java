/*
 * Exercises a campaign game through menus, popups and dialogs, checking board attributes, unit
 * attributes and table cells. a_newGameFromMenuOpensCampaignBoard creates the game and fills the
 * static frame, controller and board used by every later test.
 * b_addPieceListsChartAndFleetsAndAddsUnits adds the units Ent and Kli, whose hexes, owners and
 * types the visibility, move and report tests depend on. c_gameMasterClaimedOnceEnablesOwnerItems
 * makes the logged-in player game master, which enables the owner items used afterwards, so tests
 * must run in name order. Helpers open the board popup, read a dialog tab's table, find rows, and
 * export then re-import a tab through a temporary CSV file.
 */
package gub.plugins.game.sfb_campaign;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePieceAttributes;
import gub.plugins.game.sfb_campaign.ui.ApplyVisibilityRulesDlg;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * A Single Player campaign game: the window, the units, the game master and the popup's dialogs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SFBCampaignGameTest
{
    /**
     * These stay null until a_newGameFromMenuOpensCampaignBoard runs; every later test reads them.
     */
    static GameFrame frame;
    static GameController gc;
    static SFBCampaignGameBoard board;

    @BeforeClass
    public static void start() throws Exception
    {
        startAndLogin("Kirk");
    }

    static void popup(String label) throws Exception
    {
        // Every board-level dialog in these tests is reached from the popup opened at this hex.
        openPopup(board, new BoardLocation(20, 15));
        menu(board.getPopupMenu(), label);
    }

    @Test
    public void a_newGameFromMenuOpensCampaignBoard() throws Exception
    {
        // Choosing "SFB Campaign" asks for a name. "Sector" gives the frame "Campaign_Sector" and
        // the pieces window "Pieces - Sector".
        menu(GUB.getGUB().getUI().getJMenuBar(), "SFB Campaign");
        Window input = waitForWindow("New Game");
        onEdt(() -> { find(input, JTextField.class, 0).setText("Sector"); return null; });
        click(button(input, "OK"));
        frame = gameFrame("Campaign_Sector");
        gc = frame.getGamePanel().getGameController();
        board = (SFBCampaignGameBoard) gc.getGameBoard();
        assertTrue(frame.getGamePanel() instanceof SFBCampaignGamePanel);
        assertTrue(onEdt(() -> board.isShowing()));
    }

    @Test
    public void b_addPieceListsChartAndFleetsAndAddsUnits() throws Exception
    {
        click(button(waitForWindow("Pieces - Sector"), "Add..."));
        Window add = waitForWindow("Add Piece");
        JList list = find(add, JList.class, 0);
        // Collects the piece names of the list's GamePieceDefinition entries so that items can be
        // selected by name.
        List<String> names = onEdt(() -> {
            List<String> n = new ArrayList<String>();
            for(int i = 0; i < list.getModel().getSize(); i++)
                n.add(((GamePlugin.GamePieceDefinition) list.getModel().getElementAt(i)).getPieceName());
            return n;
        });
        // 13 chart entries and a fleet for each of the 4 races, the fleet before the race's ships
        assertEquals(17, names.size());
        assertEquals("Federation Fleet", names.get(names.indexOf("Federation - CA") - 1));
        assertTrue(names.contains("Klingon Fleet") && names.contains("General - CONTACT"));
        // Each row holds a list entry, a hex, a label and an owner. Hex "0505" becomes (5,5), as
        // the Modifiers and move checks rely on. The owner is set directly on the unit's
        // attributes after the add.
        String[][] units = { { "Federation - CA", "0505", "Ent", "Kirk" }, { "Klingon - D7", "0508", "Kli", "Kang" } };
        for(String[] u : units)
        {
            onEdt(() -> {
                list.setSelectedIndex(names.indexOf(u[0]));
                find(add, JTextField.class, 0).setText(u[1]);
                find(add, JTextField.class, 1).setText(u[2]);
                return null;
            });
            click(button(add, "Add"));
            waitFor(() -> piece(gc, u[2]) != null);
            onEdt(() -> { ((UnitGamePiece) piece(gc, u[2])).getUnitAttributes().setPlayer(u[3]); return null; });
        }
        click(button(add, "Close"));
        UnitGamePieceAttributes kli = ((UnitGamePiece) piece(gc, "Kli")).getUnitAttributes();
        assertEquals("Klingon", kli.getRace());
        assertEquals("D7", kli.getUnitType());
        // The D7's bpv attribute comes out as 121.
        assertEquals(121, kli.getIntAttribute("bpv"));
        assertEquals("Kang", kli.getPlayer());
    }

    @Test
    public void c_gameMasterClaimedOnceEnablesOwnerItems() throws Exception
    {
        openPopup(board, new BoardLocation(20, 15));
        // Before a game master exists, "Rules..." is disabled. Claiming makes the logged-in player
        // owner and enables it along with "Change Game Master...".
        assertFalse(onEdt(() -> findItem(board.getPopupMenu(), "Rules...").isEnabled()));
        menu(board.getPopupMenu(), "Game Master");
        waitFor(() -> "Kirk".equals(board.getGameOwner()));
        openPopup(board, new BoardLocation(20, 15));
        assertTrue(onEdt(() -> findItem(board.getPopupMenu(), "Rules...").isEnabled()
            && findItem(board.getPopupMenu(), "Change Game Master...").isEnabled()));
        // A second claim is refused with an error naming the current master, even when the same
        // player makes it.
        menu(board.getPopupMenu(), "Game Master");
        Window msg = waitForWindow("Error Assigning Game Master");
        assertEquals("Sorry Game Master is already assigned to Kirk",
            onEdt(() -> find(msg, JOptionPane.class, 0).getMessage()));
        click(button(msg, "OK"));
    }

    @Test
    public void d_rulesSetPulsesDistanceRangesAndActions() throws Exception
    {
        popup("Rules...");
        Window dlg = waitForWindow("Rules");
        onEdt(() -> {
            // Field 0 sets pulses per turn to 4 and field 1 moves per pulse to 2, and the spinner
            // makes two ranges. Ranges are columns, so row 0, column 1 gives the second range the
            // contact action while the first stays normal. The terrain option becomes Target.
            find(dlg, JTextField.class, 0).setText("4");
            find(dlg, JTextField.class, 1).setText("2");
            find(dlg, JSpinner.class, 0).setValue(2);
            find(dlg, JTable.class, 0).getModel().setValueAt("Use Contact Counter", 0, 1);
            find(dlg, JComboBox.class, 0).setSelectedItem("Target");
            return null;
        });
        click(button(dlg, "OK"));
        waitFor(() -> board.getNumOfRanges() == 2);
        assertEquals(4, board.getPulsesPerTurn());
        assertEquals(2, board.getMovesPerPulse());
        assertArrayEquals(new int[] { SFBCampaignGameBoardAttributes.RANGE_ACTION_NORMAL,
            SFBCampaignGameBoardAttributes.RANGE_ACTION_CONTACT }, board.getActions());
        assertEquals(SFBCampaignGameBoardAttributes.TERRAIN_MOD_TARGET, board.getTerrainModOption());
    }

    static JTable tabTable(Window dlg, int tab) throws Exception
    {
        // Returns the first table inside the given tab of the dialog's first tabbed pane.
        return onEdt(() -> find((java.awt.Container) find(dlg, JTabbedPane.class, 0).getComponentAt(tab), JTable.class, 0));
    }

    /**
     * Exports the dialog's tab to a file, sets the cell to another value, adds a malformed row to
     * the file and imports it back: the exported value returns and the malformed row is dropped.
     */
    static void roundTrip(Window dlg, int tab, String title, int row, int col, String other, String malformed) throws Exception
    {
        // A fresh temporary file on each call, so a non-zero length shows that this export has
        // been written.
        File file = File.createTempFile("campaign", ".csv");
        onEdt(() -> { find(dlg, JTabbedPane.class, 0).setSelectedIndex(tab); return null; });
        JTable table = tabTable(dlg, tab);
        Object value = onEdt(() -> table.getValueAt(row, col));
        // The row count before export; the malformed line must not add a row on import.
        int rows = onEdt(() -> table.getRowCount());
        click(button(dlg, "Export..."));
        chooseFile("Export " + title, file);
        waitFor(() -> file.length() > 0);
        // The cell is changed after exporting, so the import has to restore the exported value,
        // not merely leave the old one.
        onEdt(() -> { table.getModel().setValueAt(other, row, col); return null; });
        // Append mode keeps the exported rows and adds the malformed line after them.
        try(FileWriter out = new FileWriter(file, true))
        {
            out.write(malformed + "\n");
        }
        click(button(dlg, "Import..."));
        chooseFile("Import " + title, file);
        waitFor(() -> value.equals(table.getValueAt(row, col)));
        assertEquals(rows, (int) onEdt(() -> table.getRowCount()));
    }

    @Test
    public void e_modifiersEditExportAndImportTerrainAndHexes() throws Exception
    {
        // The one-line file "Nebula,0" gives the terrain tab its one row through Import.
        File nebula = File.createTempFile("terrain", ".csv");
        try(FileWriter out = new FileWriter(nebula))
        {
            out.write("Nebula,0\n");
        }
        popup("Modifiers...");
        Window dlg = waitForWindow("Modifiers");
        JTable terrain = find(dlg, JTable.class, 0);
        click(button(dlg, "Import..."));
        chooseFile("Import Terrain", nebula);
        waitFor(() -> terrain.getRowCount() == 1);
        // The modifier is set to 2 before the round trip. roundTrip overwrites it with 7, and the
        // import restores 2, the value the board keeps after OK. The line "Asteroids,many" has a
        // modifier that is not a number.
        onEdt(() -> { terrain.getModel().setValueAt("2", 0, 1); return null; });
        roundTrip(dlg, 0, "Terrain", 0, 1, "7", "Asteroids,many");
        onEdt(() -> { find(dlg, JTabbedPane.class, 0).setSelectedIndex(1); return null; });
        JTable hexes = tabTable(dlg, 1);
        // Pairs of hex and modifier: 0505 gets 1 and 0508 gets 2. i steps by 2, so each pair lands
        // in row i/2, rows 0 and 1.
        String[] hexModifiers = { "0505", "1", "0508", "2" };
        for(int i = 0; i < hexModifiers.length; i += 2)
        {
            // Copied into an effectively final local so the lambdas can use it.
            int at = i;
            click(button(dlg, "Add..."));
            Window input = waitForWindow("Input");
            onEdt(() -> { find(input, JTextField.class, 0).setText(hexModifiers[at]); return null; });
            click(button(input, "OK"));
            waitFor(() -> hexes.getRowCount() == at / 2 + 1);
            onEdt(() -> { hexes.getModel().setValueAt(hexModifiers[at + 1], at / 2, 1); return null; });
        }
        // The hex round trip restores 1 over 9. The appended "0506" carries no modifier and adds
        // no row.
        roundTrip(dlg, 1, "Hex", 0, 1, "9", "0506");
        click(button(dlg, "OK"));
        // OK writes both lists to the board, and the first hex modifier is at (5,5) with 1.
        waitFor(() -> board.getHexVisibility() != null && board.getTerrainVisibility() != null);
        assertEquals(2, TerrainVisibility.find(board.getTerrainVisibility(), "Nebula").getModifier());
        HexVisbilityModifer hex = (HexVisbilityModifer) board.getHexVisibility().get(0);
        assertEquals(new BoardLocation(5, 5), hex.getLocation());
        assertEquals(1, hex.getModifier());
        // Cancel leaves the board as it was
        popup("Modifiers...");
        Window again = waitForWindow("Modifiers");
        JTable hexRows = tabTable(again, 1);
        onEdt(() -> {
            // Both tables get values the checks would catch, 9 and 8, and Cancel then discards
            // them.
            find(again, JTable.class, 0).getModel().setValueAt("9", 0, 1);
            hexRows.getModel().setValueAt("8", 0, 1);
            return null;
        });
        click(button(again, "Cancel"));
        assertEquals(2, TerrainVisibility.find(board.getTerrainVisibility(), "Nebula").getModifier());
        // hex is the object read before the dialog opened again, so this also shows Cancel did not
        // change it in place.
        assertEquals(1, hex.getModifier());
    }

    static Object kindOfShip(String name)
    {
        // Finds the entry of ShipTypeVisibilityPanel.kind whose toString equals name, or null if
        // none does.
        for(Object kind : gub.plugins.game.sfb_campaign.ui.ShipTypeVisibilityPanel.kind)
            if(name.equals(kind.toString()))
                return kind;
        return null;
    }

    static int row(JTable table, String col0, String col1) throws Exception
    {
        // Returns the first row whose column 0 equals col0 and whose column 1 equals col1, with a
        // null col1 matching any row. Returns -1 when nothing matches.
        return onEdt(() -> {
            for(int r = 0; r < table.getRowCount(); r++)
                if(col0.equals(table.getValueAt(r, 0)) && (col1 == null || col1.equals(table.getValueAt(r, 1))))
                    return r;
            return -1;
        });
    }

    @Test
    public void f_visibilityEditExportAndImportTypeAndShipRanges() throws Exception
    {
        popup("Visibility...");
        Window dlg = waitForWindow("Visibility");
        JTable types = find(dlg, JTable.class, 0);
        int d7 = row(types, "Klingon", "D7");
        int ca = row(types, "Federation", "CA");
        onEdt(() -> {
            // The Klingon D7 gets 4 in column 2 and 5 in column 3, which later read back as ranges
            // {4, 5}. The Federation CA gets 3 in column 3.
            types.getModel().setValueAt("4", d7, 2);
            types.getModel().setValueAt("5", d7, 3);
            types.getModel().setValueAt("3", ca, 3);
            return null;
        });
        JComboBox setFor = find(dlg, JComboBox.class, 0);
        // Selecting the kind opens the "Select Range for Scouts" prompt, so the selection is
        // posted and the test answers the prompt.
        javax.swing.SwingUtilities.invokeLater(() -> setFor.setSelectedItem(kindOfShip("Scouts")));
        Window range = waitForWindow("Select Range for Scouts");
        onEdt(() -> {
            // Index 1 with value 9 puts 9 into column 3 of each scout type, here Federation GSC
            // and Klingon D7S.
            find(range, JComboBox.class, 0).setSelectedIndex(1);
            find(range, JTextField.class, 0).setText("9");
            return null;
        });
        click(button(range, "OK"));
        int gsc = row(types, "Federation", "GSC");
        waitFor(() -> "9".equals(types.getValueAt(gsc, 3)) && "9".equals(types.getValueAt(row(types, "Klingon", "D7S"), 3)));
        // The D7 round trip restores 5 over 8. The row count stays the same although
        // "Klingon,D7,x,y" was appended.
        roundTrip(dlg, 0, "Type", d7, 3, "8", "Klingon,D7,x,y");
        JTable ships = tabTable(dlg, 1);
        int ent = row(ships, "Ent", null);
        // Ent's first range becomes 2. The appended "Nobody,1,2" matches no unit and adds no row.
        onEdt(() -> { ships.getModel().setValueAt("2", ent, 1); return null; });
        roundTrip(dlg, 1, "Ships", ent, 1, "6", "Nobody,1,2");
        click(button(dlg, "OK"));
        waitFor(() -> board.getShipTypeVisibility() != null);
        assertArrayEquals(new int[] { 4, 5 },
            ShipTypeVisibility.find(board.getShipTypeVisibility(), "Klingon", "D7").getRanges());
        // The ship tab's values reach the unit itself as {2, -1}, and the unset second range stays
        // -1.
        assertArrayEquals(new int[] { 2, -1 }, ((UnitGamePiece) piece(gc, "Ent")).getVisibility());
    }

    /**
     * Kirk's Ent (0505, a hex +1) sees Kang's Kli (0508, a hex +2) at distance 3;
     * D7 ranges 4 and 5.
     */
    @Test
    public void g_rangeBandFromDistanceAndModifiersOfTargetViewerAndBoth() throws Exception
    {
        UnitGamePiece kli = (UnitGamePiece) piece(gc, "Kli");
        // Computes the band once for each terrain option 0, 1 and 2, then sets option 0 back so
        // later tests see the board as before.
        int[] bands = onEdt(() -> {
            int[] b = new int[3];
            for(int option = 0; option < 3; option++)
            {
                ((SFBCampaignGameBoardAttributes) board.getBoardAttributeObject()).setTerrainModOption(option);
                b[option] = ApplyVisibilityRulesDlg.getRangeBand(gc, kli, "Kirk");
            }
            ((SFBCampaignGameBoardAttributes) board.getBoardAttributeObject()).setTerrainModOption(0);
            return b;
        });
        // target: 3 + 2 = 5, the second band; viewer: 3 + 1 = 4, the first; both: 6, beyond the ranges
        assertArrayEquals(new int[] { 1, 0, -1 }, bands);
        // When Kli is viewed by its own owner Kang, the band is 0.
        assertEquals(0, (int) onEdt(() -> ApplyVisibilityRulesDlg.getRangeBand(gc, kli, "Kang")));
    }

    @Test
    public void h_applyVisibilityRulesStoresEachPlayersAction() throws Exception
    {
        // Range #1 counts units; the owners still see their own units normally
        popup("Rules...");
        Window rules = waitForWindow("Rules");
        // Row 0, column 0 holds range #1's action.
        onEdt(() -> { find(rules, JTable.class, 0).getModel().setValueAt("Use Num Of Units", 0, 0); return null; });
        click(button(rules, "OK"));
        waitFor(() -> board.getActions()[0] == SFBCampaignGameBoardAttributes.RANGE_ACTION_NUMBER);
        popup("Apply Visibility Rules...");
        Window dlg = waitForWindow("Apply Visibility Rules");
        JTable table = find(dlg, JTable.class, 0);
        // Rows pair a unit with a viewing player; column 2 names the range band and column 3 the
        // action. Kli, seen by the other player, falls in "Range #2" and takes its contact
        // counter. Ent uses the normal counter for its owner and is unseen by Kang.
        int kli = row(table, "Kli", "Kirk");
        assertEquals("Range #2", onEdt(() -> table.getValueAt(kli, 2)));
        assertEquals("Use Contact Counter", onEdt(() -> table.getValueAt(kli, 3)));
        assertEquals("Use Normal Counter", onEdt(() -> table.getValueAt(row(table, "Ent", "Kirk"), 3)));
        assertEquals("Unseen", onEdt(() -> table.getValueAt(row(table, "Ent", "Kang"), 3)));
        click(button(dlg, "Apply"));
        UnitGamePieceAttributes attrs = ((UnitGamePiece) piece(gc, "Kli")).getUnitAttributes();
        // Apply stores one action per viewer, so Kli ends up with two entries, one for each
        // player.
        waitFor(() -> attrs.getVisibleTo().size() == 2);
        assertEquals(SFBCampaignGameBoardAttributes.RANGE_ACTION_CONTACT, attrs.getVisibilityAction("Kirk"));
        assertEquals(SFBCampaignGameBoardAttributes.RANGE_ACTION_NORMAL, attrs.getVisibilityAction("Kang"));
        assertEquals(SFBCampaignGameBoardAttributes.RANGE_ACTION_UNSEEN,
            ((UnitGamePiece) piece(gc, "Ent")).getUnitAttributes().getVisibilityAction("Kang"));
    }

    @Test
    public void i_enterMovesPlotsAPathPerPulse() throws Exception
    {
        popup("Enter Moves...");
        Window dlg = waitForWindow("Enter Moves");
        JTable table = find(dlg, JTable.class, 0);
        // The table has six columns; for Ent, columns 2 to 4 take the hex of each move.
        assertEquals(6, (int) onEdt(() -> table.getColumnCount()));
        int ent = row(table, "Ent", null);
        onEdt(() -> {
            table.setValueAt("0506", ent, 2);
            table.setValueAt("0507", ent, 3);
            table.setValueAt("0508", ent, 4);
            return null;
        });
        GamePiece gp = piece(gc, "Ent");
        // Setting the cells moves the unit at once. It ends at the last hex (5,8), and its path
        // keeps the hexes from (5,5) through (5,7).
        waitFor(() -> new BoardLocation(5, 8).equals(gp.getBoardLocation()));
        assertEquals(java.util.Arrays.asList(new BoardLocation(5, 5), new BoardLocation(5, 6), new BoardLocation(5, 7)),
            gp.getMovementPath());
        click(button(dlg, "Close"));
    }

    @Test
    public void j_conflictReportAndMasterShipChartWindows() throws Exception
    {
        popup("Conflict Report");
        Window report = waitForWindow("Conflict Report");
        String text = onEdt(() -> find(report, JTextArea.class, 0).getText());
        // After the moves above, Ent shares Kli's hex, so the report begins with 0508 and lists
        // both units there.
        assertTrue(text, text.startsWith("0508:") && text.contains("Kli (Kang)") && text.contains("Ent (Kirk)"));
        popup("Master Ship Chart");
        Window msc = waitForWindow("Master Ship Chart");
        JTable table = find(msc, JTable.class, 0);
        // One row for each of the 13 chart entries also seen in the add list. Column 4 for the
        // Federation GSC reads "t".
        assertEquals(13, (int) onEdt(() -> table.getRowCount()));
        assertEquals("t", onEdt(() -> table.getValueAt(row(table, "Federation", "GSC"), 4)));
    }

    @Test
    public void k_oldSavedBoardLoadsAsCampaignBoard() throws Exception
    {
        // Builds plain GameBoardAttributes holding one Romulan KR unit and a "gameOwner" shared
        // attribute. Loading it yields campaign attributes that keep the owner and the unit, and
        // Ent is no longer on the board.
        gub.board.GameBoardAttributes old = new gub.board.GameBoardAttributes("SFBCampaign");
        GamePieceAttributes unit = gc.getGamePlugin().getGamePieceDef("Romulan - KR").createGamePieceAttribute();
        // The ID and label are set explicitly because the loaded unit is looked up by the label
        // "Hawk".
        unit.setID("Kirk_Hawk");
        unit.setAttribute(GamePieceAttributes.LABEL, "Hawk", false);
        unit.setAttribute(GamePieceAttributes.BOARD_LOCATION, new BoardLocation(3, 3), false);
        old.onBoardPieces.addElement(unit);
        old.setSharedAttribute("gameOwner", "Kirk");
        onEdt(() -> { ((gub.GameBoardController) gc).loadGame(old, false); return null; });
        assertTrue(board.getBoardAttributeObject() instanceof SFBCampaignGameBoardAttributes);
        assertEquals("Kirk", board.getGameOwner());
        assertEquals(new BoardLocation(3, 3), piece(gc, "Hawk").getBoardLocation());
        assertNull(piece(gc, "Ent"));
    }

    @Test
    public void l_limitToLibrarySavedInUserSettings() throws Exception
    {
        // A snapshot of the user settings file, so the test can show Cancel leaves it exactly as
        // it was.
        java.nio.file.Path file = new File(GUB.getHomeDir(), "userinfo.properties").toPath();
        String before = java.nio.file.Files.readString(file);
        java.io.PrintStream stdout = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // Runs Cancel first and OK second. The box is selected again on the second pass, which
        // shows Cancel discarded the cleared box, and only OK saves it.
        for(String action : new String[] { "Cancel", "OK" })
        {
            // Standard output is captured only while the dialog opens, then restored before any
            // check runs, so a failing check can't leave it redirected.
            System.setOut(new java.io.PrintStream(printed, true));
            menu(GUB.getGUB().getUI().getJMenuBar(), "Options...");
            Window dlg = waitForWindow("Options");
            System.setOut(stdout);
            // SFM, with no settings page, is not asked for one
            assertFalse(printed.toString(), printed.toString().contains("Can not find class"));
            onEdt(() -> {
                JTabbedPane tabs = find(dlg, JTabbedPane.class, 0);
                assertTrue(tabs.indexOfTab("FC") >= 0 && tabs.indexOfTab("SFM") < 0);
                JCheckBox box = find((java.awt.Container) tabs.getComponentAt(tabs.indexOfTab("SFB Campaign")), JCheckBox.class, 0);
                assertEquals("Limit Pieces to Library Only", box.getText());
                assertTrue(box.isSelected());
                box.setSelected(false);
                return null;
            });
            click(button(dlg, action));
            waitFor(() -> !dlg.isShowing());
            if(action.equals("Cancel"))
                assertEquals(before, java.nio.file.Files.readString(file));
        }
        java.util.Properties saved = new java.util.Properties();
        saved.load(new java.io.StringReader(java.nio.file.Files.readString(file)));
        assertEquals("false", saved.getProperty("SFBCampaign.limitToLibrary"));
        // A campaign game created after the change is checked through its Add Piece list, which is
        // expected to hold 0 entries.
        createGame("SFBCampaign", "Limited");
        click(button(waitForWindow("Pieces - Limited"), "Add..."));
        JList list = find(waitForWindow("Add Piece"), JList.class, 0);
        assertEquals(0, (int) onEdt(() -> list.getModel().getSize()));
    }
}
