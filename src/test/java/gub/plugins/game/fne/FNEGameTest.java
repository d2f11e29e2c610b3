/*
 * Plays one fne game through its Swing windows. The tests run in name order, so each
 * letter-prefixed test builds on the board the earlier ones left: the scenario loaded in b
 * supplies the fleets moved in e and f, the DD loosened in f and crippled in h, and the crippled
 * E4 that the Klingon economics, repair and ship-equivalent tests count. One login and game in
 * start fill the shared frame, board and controller. Helpers turn hexes into popups, drags and
 * clicks. Component reads go through onEdt so Swing state is touched on the event thread, and
 * waitFor polls until an action's result shows in chat or a component.
 */
package gub.plugins.game.fne;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GameController;
import gub.GameFrame;

import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fne.tp.PlanetPiece;
import gub.tp.TerrainPiece;

import gub.plugins.game.fne.battle.BattleBoardIcon;
import gub.plugins.game.fne.gp.FNEPiecesSummary;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.dlg.SelectedInfoPanel;

import com.cim.dlgedit.loader.DialogResource;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import pd.pfranz.form.FormPanel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * A Single Player game of the fne plug-in, played through its windows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FNEGameTest
{
    /**
     * Filled once in start and shared by every test, so a later test sees whatever tabs, pieces
     * and chat the earlier ones produced.
     */
    static GameFrame frame;
    /**
     * Cast to FNEGameBoard so fne-only calls such as getHexOwner and captureBoard are reachable.
     */
    static FNEGameBoard board;
    /**
     * Used to look pieces up by name or attribute, independent of what the board currently draws.
     */
    static GameController gc;

    @BeforeClass
    public static void start() throws Exception
    {
        // The user is Kirk, which is why the move and battle messages checked later name Kirk.
        startAndLogin("Kirk");
        frame = newGame("FNE", "Border", "FNE_Border");
        board = (FNEGameBoard) frame.getGamePanel().getGameBoard();
        gc = frame.getGamePanel().getGameController();
    }

    @Test
    public void a_gameWindowHasBoardInfoPanelAndSelectedInformation() throws Exception
    {
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        // The board must stay tab 0, because later tests return to it with setSelectedIndex(0).
        assertEquals("Board", onEdt(() -> tabs.getTitleAt(0)));
        assertTrue(onEdt(() -> tabs.indexOfTab("Selected Information")) > 0);
        assertTrue(onEdt(() -> find(frame, FNEInfoPanel.class, 0) != null));
    }

    /** Picks the file in the chooser the board popup's "Load Game File..." opens. */
    static void loadGameFile(File file) throws Exception
    {
        // Hex 1,1 only anchors the popup; the item is taken from the board's own popup menu, not
        // from a piece's.
        openPopup(board, new BoardLocation(1, 1));
        menu(board.getPopupMenu(), "Load Game File...");
        Window w = waitForWindow("Open");
        // approveSelection acts like pressing Open, so no button lookup in the chooser is needed.
        onEdt(() -> {
            JFileChooser chooser = find(w, JFileChooser.class, 0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        // This returns once the chooser is gone; callers still wait on chat for the load itself to
        // finish.
        waitFor(() -> !w.isShowing());
    }

    static String turnPhase() throws Exception
    {
        // Gives the full label text, e.g. "Turn/Phase : Alliance 1(Construction)", so callers
        // match on its end.
        return onEdt(() -> find(frame, FNEInfoPanel.class, 0).turnImpLabel.getText());
    }

    /** Drags the top piece of one hex to another. */
    static void drag(BoardLocation from, BoardLocation to) throws Exception
    {
        // The board sees a move only when press, drag and release arrive in this order, the press
        // on the source hex and the other two on the target.
        mouse(board, MouseEvent.MOUSE_PRESSED, from, MouseEvent.BUTTON1, false);
        mouse(board, MouseEvent.MOUSE_DRAGGED, to, MouseEvent.BUTTON1, false);
        mouse(board, MouseEvent.MOUSE_RELEASED, to, MouseEvent.BUTTON1, false);
    }

    @Test
    public void b_scenarioFileSizesBoardAndPlacesFactionsFleetsPlanetsProvinces() throws Exception
    {
        // The relative path is made absolute against the working directory, which must be the
        // project root.
        loadGameFile(new File("src/main/resources/data/fne/scenarios/border_clash.FNEGR").getAbsoluteFile());
        // Polling for the province line keeps the checks below from running before the loaded
        // pieces exist.
        waitFor(() -> chat(frame).contains("has added Province at 1008,1009,0908"));
        assertEquals(new BoardLocation(12, 10), board.getBoardSize());
        assertEquals(Arrays.asList("Federation", "Klingon"),
            ((FNEGameBoardAttributes) board.getBoardAttributeObject()).getFactionList());
        GamePiece home = piece(gc, "Home Fleet");
        assertEquals(new BoardLocation(4, 5), home.getBoardLocation());
        // The four ships stacked under Home Fleet; test f changes this count.
        assertEquals(4, home.getAllStackPieceIds().size());
        // The PDU's stack piece is the planet's ID, which is how the planet under it is reached.
        GamePiece pdu = (GamePiece) gc.findGamePieceExistsByAttribute(GamePieceAttributes.PIECE_NAME, "Federation - PDU",
            GameController.ON_BOARD_PILE).elementAt(0);
        TerrainPiece planet = gc.getTerrainPiece(pdu.getStackPiece());
        assertEquals("Major Planet", planet.getAttributes().getAttribute("planetType"));
        assertEquals(new BoardLocation(2, 3), ((PlanetPiece) planet).getAttributes().getBoardLocation());
        assertEquals(2, gc.findTerrainPieceExistsByAttribute("type", "Province", false).size());
        // The crippled E4 announced here is the ship the repair and ship-equivalent tests count
        // later.
        assertTrue(chat(frame).contains("Klingon E4 from Normal to Crippled"));
    }

    @Test
    public void c_nextAndPrevPhaseStepTheTurnAndPhase() throws Exception
    {
        assertTrue(turnPhase().endsWith(" 1(Economics)"));
        click(button(frame, "Next Phase"));
        // Chat is waited on first; the label is then compared in full.
        waitFor(() -> chat(frame).contains("Phase Alliance 1(Construction): "));
        assertEquals("Turn/Phase : Alliance 1(Construction)", turnPhase());
        click(button(frame, "Prev Phase"));
        // Stepping back leaves the game in Economics for the tests that follow.
        waitFor(() -> turnPhase().endsWith("Alliance 1(Economics)"));
    }

    @Test
    public void d_phasesWrapToTheNextSideAndTurn() throws Exception
    {
        // Side numbers as strings map to the names nextPhase and previousPhase display.
        Map<String, String> sides = new HashMap<String, String>();
        sides.put("0", "Alliance");
        sides.put("1", "Coalition");
        // A detached TurnPhase is used, so these steps never touch the game's own turn label.
        TurnPhase tp = new TurnPhase("Alliance", 0, 0, 4);
        onEdt(() -> { tp.nextPhase(gc, sides); return null; });
        assertEquals("Coalition 1(Economics)", tp.toUserString());
        // Phase 4 is the last one: Coalition at phase 4 wraps to Alliance and turn 2, and stepping
        // back from there lands on Coalition 1 at its last phase, Retreat.
        tp.phase = 4;
        onEdt(() -> { tp.nextPhase(gc, sides); return null; });
        assertEquals("Alliance 2(Economics)", tp.toUserString());
        onEdt(() -> { tp.previousPhase(gc, sides); return null; });
        assertEquals("Coalition 1(Retreat)", tp.toUserString());
    }

    @Test
    public void e_fleetMovesAreReported() throws Exception
    {
        // Moves Strike Force one hex, from 6,6 to 7,6.
        drag(new BoardLocation(6, 6), new BoardLocation(7, 6));
        waitFor(() -> chat(frame).contains("has moved Klingon Strike Force"));
        assertTrue(chat(frame).contains("Kirk has moved Klingon Strike Force"));
        GamePiece strike = piece(gc, "Strike Force");
        // The fleet's first ship reports the fleet's new hex, so ships stacked in a fleet move
        // with it.
        assertEquals(new BoardLocation(7, 6), gc.getGamePiece((String) strike.getStackPieceIds().elementAt(0)).getBoardLocation());
        // The longer drag from 8,8 to 8,4 is reported as a strategic move, with the hex written as
        // two-digit column then row, 0804.
        drag(new BoardLocation(8, 8), new BoardLocation(8, 4));
        waitFor(() -> chat(frame).contains("strategically to 0804"));
    }

    /** Clicks the counter of the piece in the Manage Fleets window with the modifier keys. */
    static void clickCounter(Window w, GamePiece gp, int modifiers) throws Exception
    {
        onEdt(() -> {
            // The loop has no end test; it stops at the first label whose name is the piece's ID.
            for (int i = 0;; i++) {
                JLabel counter = find(w, JLabel.class, i);
                if (gp.getID().equals(counter.getName())) {
                    // A single click with button 1 at 5,5 inside the counter, carrying the
                    // caller's modifier mask.
                    counter.dispatchEvent(new MouseEvent(counter, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        modifiers, 5, 5, 1, false, MouseEvent.BUTTON1));
                    return null;
                }
            }
        });
    }

    @Test
    public void f_manageFleetMovesShipsBetweenFleets() throws Exception
    {
        GamePiece home = piece(gc, "Home Fleet");
        GamePiece second = piece(gc, "Second Fleet");
        // The first two ships of Second Fleet, the CV and the DD.
        GamePiece cv = gc.getGamePiece((String) second.getStackPieceIds().elementAt(0));
        GamePiece dd = gc.getGamePiece((String) second.getStackPieceIds().elementAt(1));
        // The top piece is taken first, because Manage Fleet sits on that piece's popup, not the
        // board's.
        GamePiece top = onEdt(() -> board.getTopPieceAt(new BoardLocation(4, 5)));
        openPopup(board, new BoardLocation(4, 5));
        menu(top.getPopupMenu(), "Manage Fleet...");
        Window w = waitForWindow("Manage Fleets");
        // As the asserts below show, the shift-click moves the CV into Home Fleet and the
        // alt-click takes the DD out to stand alone on the board.
        clickCounter(w, cv, InputEvent.SHIFT_DOWN_MASK);
        clickCounter(w, dd, InputEvent.ALT_DOWN_MASK);
        click(button(w, "OK"));
        waitFor(() -> chat(frame).contains("Fleet reorganization has occurred in hex 0405"));
        assertEquals(home.getID(), cv.getStackPiece());
        // 4 ships + the CV = 5; Second Fleet is left with none.
        assertEquals(5, home.getAllStackPieceIds().size());
        assertEquals(0, second.getAllStackPieceIds().size());
        assertTrue(onEdt(() -> board.getGamePieces(true).contains(dd)));
    }

    @Test
    public void g_changeOwnershipRecoloursTheHex() throws Exception
    {
        BoardLocation hex = new BoardLocation(9, 9);
        openPopup(board, hex);
        menu(board.getPopupMenu(), "Change Ownership...");
        Window w = waitForWindow("Which race?");
        onEdt(() -> { find(w, JComboBox.class, 0).setSelectedItem("Klingon"); return null; });
        click(button(w, "OK"));
        // The owner is waited on so the colour below is sampled after the hex repainted.
        waitFor(() -> "Klingon".equals(board.getHexOwner(hex)));
        // the Klingon hex colour, 200,200,200, half see-through over the white board
        java.awt.Point centre = board.getMap().getCenter(hex);
        // The pixel is read from a captured image of the board at the hex's centre.
        int rgb = onEdt(() -> ((java.awt.image.BufferedImage) board.captureBoard()).getRGB(centre.x, centre.y));
        // Half of 200 plus half of the white board's 255 is 227.5, which the render gives as 227
        // in each channel.
        assertEquals(new Color(227, 227, 227), new Color(rgb));
    }

    /** The text of the label starting with the prefix. */
    static String label(java.awt.Container root, String prefix) throws Exception
    {
        return onEdt(() -> {
            for (int i = 0;; i++) {
                // Labels are read in order until the first with the prefix; there is no end test.
                String text = find(root, JLabel.class, i).getText();
                if (text.startsWith(prefix))
                    return text;
            }
        });
    }

    static int attack(String label)
    {
        // E.g. "Attack: 5" gives 5.
        return Integer.parseInt(label.substring("Attack: ".length()));
    }

    @Test
    public void h_crippledStatusChangesTheSelectedInformation() throws Exception
    {
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab("Selected Information")); return null; });
        // Add creates the SelectedInfoPanel read below; the wait covers its appearance.
        click(button(tabs, "Add"));
        waitFor(() -> find(tabs, SelectedInfoPanel.class, 0) != null);
        SelectedInfoPanel info = onEdt(() -> find(tabs, SelectedInfoPanel.class, 0));
        // Read while the DD is still at full strength, as the baseline for the drop.
        String before = label(info, "Attack: ");
        // The DD left loose in test f is now the top piece at 4,5.
        GamePiece dd = onEdt(() -> board.getTopPieceAt(new BoardLocation(4, 5)));
        assertEquals("Federation - DD", dd.getPieceName());
        // The board tab is selected again so the popup opens on a visible board.
        onEdt(() -> { tabs.setSelectedIndex(0); return null; });
        openPopup(board, new BoardLocation(4, 5));
        menu(dd.getPopupMenu(), "Crippled");
        waitFor(() -> "Crippled".equals(dd.getAttribute("status")));
        // The panel shows the new status only after Refresh.
        click(button(info, "Refresh"));
        // the DD's attack goes from its full 5 to its crippled 2
        waitFor(() -> label(info, "Attack: ").equals("Attack: " + (attack(before) - 3)));
    }

    @Test
    public void i_economicsFormStartsAndSubmitsATurn() throws Exception
    {
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        onEdt(() -> { tabs.setSelectedIndex(tabs.indexOfTab("Economics Form")); return null; });
        EconomicsFormPanel econ = onEdt(() -> find(tabs, EconomicsFormPanel.class, 0));
        // Choosing Klingon here makes this the Klingon form used by the construction and repair
        // tests.
        click(button(econ, "Add"));
        Window w = waitForWindow("Which empire?");
        onEdt(() -> { find(w, JComboBox.class, 0).setSelectedItem("Klingon"); return null; });
        click(button(w, "OK"));
        waitFor(() -> find(econ, FormPanel.class, 0) != null);
        JTable table = onEdt(() -> find(find(econ, FormPanel.class, 0), JTable.class, 0));
        // Start adds the "Turn 1" column as the last column, which takes the inputs below.
        click(button(econ, "Start"));
        waitFor(() -> table.getColumnName(table.getColumnCount() - 1).equals("Turn 1"));
        int col = table.getColumnCount() - 1;
        onEdt(() -> {
            // Rows 1, 2, 3 and 6 are inputs; rows 4 and 10 are computed on Submit.
            table.setValueAt("30", 1, col);
            table.setValueAt("10", 2, col);
            table.setValueAt("260", 3, col);
            table.setValueAt("12", 6, col);
            return null;
        });
        click(button(econ, "Submit"));
        // Submit makes the turn column read-only, which serves as the sign it finished.
        waitFor(() -> !table.isCellEditable(1, table.getColumnCount() - 1));
        // off-map income of 260 is 10; treasury = 0 carried + 30 + 10 + 10 - 12
        assertEquals("10.00", onEdt(() -> table.getValueAt(4, col)));
        assertEquals("38.00", onEdt(() -> table.getValueAt(10, col)));
    }

    static String text(Window w, String name) throws Exception
    {
        // Looks the label up by its name in the dialog resource, not by position.
        return onEdt(() -> ((JLabel) DialogResource.getComponentByName(w, name)).getText());
    }

    @Test
    public void j_constructionKeepsRunningBuildAndConversionTotals() throws Exception
    {
        // The Klingon form created in test i.
        EconomicsFormPanel econ = onEdt(() -> find(frame.getGamePanel().getTabsMain(), EconomicsFormPanel.class, 0));
        click(button(econ, "Construction"));
        Window w = waitForWindow("Build/Activate Fleets - Klingon");
        JTable build = onEdt(() -> (JTable) DialogResource.getComponentByName(w, "constructionTable"));
        JTable convert = onEdt(() -> (JTable) DialogResource.getComponentByName(w, "conversionTable"));
        onEdt(() -> {
            ((AbstractButton) DialogResource.getComponentByName(w, "AddConstruction")).doClick();
            ((AbstractButton) DialogResource.getComponentByName(w, "AddConversion")).doClick();
            // two D6 built and converted to D7: (7 + 1) x 2
            build.setValueAt("D6", 0, 2);
            // Column 2 is the ship type, 1 the count and 4 the type it becomes; column 3 fills
            // with the D6's unit cost.
            build.setValueAt("2", 0, 1);
            build.setValueAt("D7", 0, 4);
            // three E4 converted to F5: 1 x 3
            convert.setValueAt("E4", 0, 1);
            convert.setValueAt("F5", 0, 2);
            // Column 1 is the ship converted, 2 its new type and 0 the count; column 3 fills with
            // the unit cost.
            convert.setValueAt("3", 0, 0);
            return null;
        });
        // The unit costs 7 for the D6 and 1 for the E4-to-F5 conversion.
        assertEquals("7 1", onEdt(() -> build.getValueAt(0, 3) + " " + convert.getValueAt(0, 3)));
        assertEquals("Total: 16", text(w, "constructionTotal"));
        assertEquals("Total: 3", text(w, "conversionTotal"));
        // 16 + 3 = 19.
        assertEquals("Grand Total: 19", text(w, "grandTotal"));
        // activated ships are only converted: 1 x 2
        onEdt(() -> { build.setValueAt(Boolean.TRUE, 0, 0); return null; });
        // Ticking column 0 drops the build part: 1 x 2 + 3 = 5.
        assertEquals("Grand Total: 5", text(w, "grandTotal"));
        // a unit cost of 1.5 for two is 3, not 1 x 2, in either table
        onEdt(() -> {
            convert.setValueAt("2", 0, 0);
            // Costs are entered as text in the base+fighter form used by the ship table.
            convert.setValueAt("1.5+0", 0, 3);
            build.setValueAt("1.5+0", 0, 5);
            return null;
        });
        // 1.5 x 2 = 3 in both rows; the conversion table shows it as "3" and the build table as
        // "3.0".
        assertEquals("3 3.0", onEdt(() -> convert.getValueAt(0, 4) + " " + build.getValueAt(0, 6)));
        assertEquals("Total: 3", text(w, "conversionTotal"));
        assertEquals("Total: 3", text(w, "constructionTotal"));
        // Cancel discards the entries, so nothing from this test reaches the form.
        click(button(w, "Cancel"));
        waitFor(() -> !w.isShowing());
    }

    @Test
    public void k_repairCostsFullLessCrippledDefence() throws Exception
    {
        EconomicsFormPanel econ = onEdt(() -> find(frame.getGamePanel().getTabsMain(), EconomicsFormPanel.class, 0));
        click(button(econ, "Repair"));
        Window w = waitForWindow("Repair");
        JTable ships = onEdt(() -> (JTable) DialogResource.getComponentByName(w, "shipTable"));
        // The only row is the crippled E4, the one damaged ship the Klingon form lists.
        assertEquals(1, (int) onEdt(() -> ships.getRowCount()));
        assertEquals("E4", onEdt(() -> ships.getValueAt(0, 2)));
        // Column 3 marks the ship for repair and column 4 gives its cost.
        onEdt(() -> { ships.setValueAt(Boolean.TRUE, 0, 3); return null; });
        // the E4's defence is 3 full and 2 crippled
        assertEquals("1", onEdt(() -> ships.getValueAt(0, 4)));
        assertEquals("Total: 1", text(w, "shipsTotal"));
        // an unticked ship is not charged
        onEdt(() -> { ships.setValueAt(Boolean.FALSE, 0, 3); return null; });
        assertEquals("Total: 0", text(w, "shipsTotal"));
        click(button(w, "Cancel"));
        waitFor(() -> !w.isShowing());
    }

    @Test
    public void l_normalBattleSetsBirRollsDamageAndAnnouncesIt() throws Exception
    {
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        onEdt(() -> { tabs.setSelectedIndex(0); return null; });
        // Strike Force, moved to 7,6 in test e, joins the Federation ships at 4,5.
        drag(new BoardLocation(7, 6), new BoardLocation(4, 5));
        waitFor(() -> chat(frame).contains("strategically to 0405"));
        GamePiece top = onEdt(() -> board.getTopPieceAt(new BoardLocation(4, 5)));
        openPopup(board, new BoardLocation(4, 5));
        menu(top.getPopupMenu(), "Resolve Normal Battle");
        waitFor(() -> find(tabs, BattleBoardPanel.class, 0) != null);
        BattlePanel battle = onEdt(() -> find(tabs, BattlePanel.class, 0));
        BattleBoardPanel kirk = onEdt(() -> find(battle, BattleBoardPanel.class, 0));
        // the ships of both factions at the hex, not their fleets
        assertEquals(10, (int) onEdt(() -> shipsOnBoard(kirk)));
        // Add Board gives the same user a second side, named "Kirk_1" in the battle hex.
        click(button(battle, "Add Board"));
        JTabbedPane boards = onEdt(() -> find(battle, JTabbedPane.class, 0));
        waitFor(() -> boards.getTabCount() == 2);
        BattleBoardPanel other = onEdt(() -> (BattleBoardPanel) boards.getComponentAt(1));
        FNEGamePlugin plugin = (FNEGamePlugin) gc.getGamePlugin();
        BattleHex hex = plugin.getBattleHex(new BoardLocation(4, 5), "");
        submitBir(kirk, 3);
        submitBir(other, 2);
        // Each board submits its own BIR, so both sides must be checked.
        waitFor(() -> hex.getSide("Kirk").getBir() == 3 && hex.getSide("Kirk_1").getBir() == 2);
        click(button(kirk, "Roll Damage"));
        Window roll = waitForWindow("Roll For Damage");
        click(button(roll, "Roll"));
        waitFor(() -> chat(frame).contains("BattleHex:0405 Side:Kirk: A damage roll of "));
        // the damage percentage stays within 10% and 50%
        onEdt(() -> { plugin.rollForDamage(hex, "Kirk", 40, 20, 0, ""); return null; });
        onEdt(() -> { plugin.rollForDamage(hex, "Kirk", 40, -10, 0, ""); return null; });
        waitFor(() -> chat(frame).contains("(0.5*40=20.0)") && chat(frame).contains("(0.1*40=4.0)"));
        // the D7 crippled from its battle board popup is named when both sides move on
        BattleBoardIcon d7 = onEdt(() -> {
            // The loop stops at the first icon whose piece has designator D7; there is no end
            // test.
            for (int i = 0;; i++) {
                BattleBoardIcon icon = find(kirk, BattleBoardIcon.class, i);
                if ("D7".equals(((UnitGamePiece) gc.getGamePiece(icon.getName())).getDesignator()))
                    return icon;
            }
        });
        onEdt(() -> {
            // A right-button press flagged as a popup trigger opens kirk.popup.
            d7.dispatchEvent(new MouseEvent(d7, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        menu(kirk.popup, "Crippled");
        waitFor(() -> "Crippled".equals(gc.getGamePiece(d7.getName()).getAttribute("status")));
        // The damage is posted only once both sides have submitted.
        click(button(kirk, "Submit"));
        click(button(other, "Submit"));
        waitFor(() -> chat(frame).contains("Kirk resolved damage:"));
        // Only the first line after the marker is compared, so later chat cannot disturb the
        // result.
        String posted = chat(frame).substring(chat(frame).indexOf("Kirk resolved damage:"));
        assertEquals("Kirk resolved damage: Crippled Klingon-D7", posted.split("\n")[0].trim());
    }

    /** The number of ships with an icon on the board. */
    static int shipsOnBoard(BattleBoardPanel board)
    {
        java.util.Set<String> ids = new java.util.HashSet<String>();
        // find gives null past the last icon; the set counts each ship once even if it has several
        // icons.
        for (int i = 0; find(board, BattleBoardIcon.class, i) != null; i++)
            ids.add(find(board, BattleBoardIcon.class, i).getName());
        return ids.size();
    }

    /** Picks the BIR on the side's board and submits it. */
    static void submitBir(BattleBoardPanel side, int bir) throws Exception
    {
        onEdt(() -> {
            for (int i = 0;; i++) {
                JComboBox combo = find(side, JComboBox.class, i);
                // The BIR combo is the one whose first item is "Not Selected", so the index
                // selected equals the BIR.
                if ("Not Selected".equals(combo.getItemAt(0))) {
                    combo.setSelectedIndex(bir);
                    return null;
                }
            }
        });
        click(button(side, "Submit"));
    }

    static UnitGamePiece crippled(String designator)
    {
        // Returns the first crippled on-board piece with the designator, of either faction, or
        // null if there is none.
        for (Object gp : gc.findGamePieceExistsByAttribute("status", "Crippled", GameController.ON_BOARD_PILE))
            if (designator.equals(((UnitGamePiece) gp).getDesignator()))
                return (UnitGamePiece) gp;
        return null;
    }

    @Test
    public void m_shipEquivalentsCountCrippledHalfAndFightersBySix() throws Exception
    {
        FNEPiecesSummary summary = new FNEPiecesSummary();
        // Home Fleet's five ships after test f.
        for (Object id : piece(gc, "Home Fleet").getAllStackPieceIds())
            summary.addShip((UnitGamePiece) gc.getGamePiece((String) id));
        // five ships and the CV's six fighters
        assertEquals(6, summary.getShipEquivalents());
        summary.addShip(crippled("DD"));
        // The crippled DD adds a half, and the whole-number result stays 6.
        assertEquals(6, summary.getShipEquivalents());
        summary.addShip(crippled("E4"));
        // A second half brings it to 7.
        assertEquals(7, summary.getShipEquivalents());
    }

    @Test
    public void n_outOfSupplyHalvesTheAttack() throws Exception
    {
        // The CA is Home Fleet's first ship.
        UnitGamePiece ca = (UnitGamePiece) gc.getGamePiece((String) piece(gc, "Home Fleet").getStackPieceIds().elementAt(0));
        assertEquals(8, ca.getAttack());
        onEdt(() -> { ca.setInSupply(false); return null; });
        // 8 ÷ 2 = 4.
        assertEquals(4, ca.getAttack());
    }

    @Test
    public void o_scenarioShipsReadCountCrippleRaceAndType() throws Exception
    {
        GameReader reader = new GameReader(gc);
        // ProcessedShip is an inner class, so it is created through a reader.
        GameReader.ProcessedShip ship = reader.new ProcessedShip("3xKlingon-F5");
        assertEquals(3, ship.getCount());
        assertEquals("Klingon", ship.getRaceAbbr());
        assertEquals("F5", ship.getSitType());
        assertFalse(ship.isCrippled());
        // Parentheses mark the ship as crippled, and with no count prefix the count is 1.
        ship = reader.new ProcessedShip("(E4)");
        assertEquals(1, ship.getCount());
        assertTrue(ship.isCrippled());
        assertEquals("E4", ship.getSitType());
    }

    @Test
    public void p_aFileThatIsNoScenarioGivesTheReadersError() throws Exception
    {
        File notes = new File("target/notes.FNEGR").getAbsoluteFile();
        // The file has the scenario extension but holds plain text, so it reaches the reader.
        Files.write(notes.toPath(), "These are my notes, not a game.\n".getBytes());
        int pieces = gc.getGamePieces(false).size();
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard error is captured with autoflush so waitFor sees the reader's output as soon as
        // it is written.
        System.setErr(new PrintStream(captured, true));
        try {
            // The board tab is selected so loadGameFile's popup reaches the board.
            onEdt(() -> { frame.getGamePanel().getTabsMain().setSelectedIndex(0); return null; });
            loadGameFile(notes);
            waitFor(() -> captured.toString().contains("in the game notes.FNEGR"));
        } finally {
            // The real stream is restored even when the wait fails.
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("I do not understand"));
        // The failed read added no pieces.
        assertEquals(pieces, gc.getGamePieces(false).size());
    }
}
