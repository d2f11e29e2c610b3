/*
 * Walks one demo cadet patrol through its game flow with the Swing UI, checking piece getters,
 * labels, table cells and chat text. Setup only opens the game; a_scenarioStartsOnTheBoard picks
 * and starts the scenario, and every later test relies on that. Tests run in name order and share
 * the static frame, board and controller, so state carries over. For example, the speed of 6 set
 * in b_eafsAndSetSpeed is read back in the speed plot, and the Hood added in
 * e_addPieceDialogAddsAShip is the unsubmitted EAF flagged by the /activity command.
 */
package gub.plugins.game.sfb_cadet;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GameController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.ImpulseSegment;
import gub.plugins.game.sfb.SSDComponent;
import gub.plugins.game.sfb.SystemBoxStatusTable;
import gub.plugins.game.sfb.expendable.ExpendableBox;
import gub.plugins.game.sfb.gp.SFBEsgGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.SpeedPlotPanel;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.JTextField;
import javax.swing.JTabbedPane;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * A Single Player (demo) cadet game: the scenario picked and started, the EAFs and speeds, the
 * impulse steps, the ship popups, the add-piece dialog, the dice and the fleet info.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SFBCadetGameTest
{
    /**
     * Set once in start; every test reads them and none resets them.
     */
    static GameFrame frame;
    static SFBCadetGameBoard board;
    static GameController gc;

    @BeforeClass
    public static void start() throws Exception
    {
        startAndLogin("Kirk");
        frame = newGame("SFBCadet", "Patrol", "CADET_Patrol");
        board = (SFBCadetGameBoard) frame.getGamePanel().getGameBoard();
        gc = frame.getGamePanel().getGameController();
    }

    @Test
    public void a_scenarioStartsOnTheBoard() throws Exception
    {
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        // The new game opens on the scenario tab, and the first tab stays disabled until a
        // scenario starts.
        waitFor(() -> "Select Scenario".equals(tabs.getTitleAt(tabs.getSelectedIndex())));
        assertFalse(onEdt(() -> tabs.isEnabledAt(0)));
        SFBCadetScenarioSelectionPanel select = find(frame, SFBCadetScenarioSelectionPanel.class, 0);
        JComboBox scenarios = find(select, JComboBox.class, 0);
        // There are three scenarios, with "Cadet Duel" second. Selecting "Cadet Patrol" fills the
        // units panel before Start is pressed.
        assertEquals(3, (int) onEdt(() -> scenarios.getItemCount()));
        assertEquals("Cadet Duel", onEdt(() -> scenarios.getItemAt(1)));
        onEdt(() -> { scenarios.setSelectedItem("Cadet Patrol"); return null; });
        // the scenario's units are laid out in the tab at once
        waitFor(() -> {
            SFBCadetScenarioPanel units = find(select, SFBCadetScenarioPanel.class, 0);
            return units != null && units.getWidth() > 0 && units.getHeight() > 0;
        });
        click(button(select, "Start"));
        waitFor(() -> piece(gc, "Lexington") != null);
        SFBShipGamePiece ent = (SFBShipGamePiece) piece(gc, "Enterprise");
        assertEquals(new BoardLocation(8, 12), ent.getBoardLocation());
        // the 8-impulse patrol starts its units at speed 8
        assertEquals(8, ent.getActualSpeed());
        assertEquals(new BoardLocation(8, 2), piece(gc, "Devisor").getBoardLocation());
        assertEquals(3, ((gub.gp.FacingGamePiece) piece(gc, "Devisor")).getFacing());
        // Once the game is running the scenario tab is removed. The board then has usesEas true
        // and 8 impulses per turn.
        waitFor(() -> tabs.indexOfTab("Select Scenario") < 0);
        assertTrue(board.usesEas());
        assertEquals(8, board.getNumberOfImpulses());
    }

    @Test
    public void b_eafsAndSetSpeed() throws Exception
    {
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        waitFor(() -> tabs.indexOfTab("My EAFs (Kirk)") >= 0);
        SFBCadetMultishipEafPanel eafs = find(frame, SFBCadetMultishipEafPanel.class, 0);
        // The EAF panel holds three pieces, one tab per ship.
        assertEquals(3, eafs.getNumOfPieces());
        // the player has put power into the Enterprise's warp engines
        SFBShipGamePiece ent = (SFBShipGamePiece) piece(gc, "Enterprise");
        JTabbedPane shipTabs = find(eafs, JTabbedPane.class, 0);
        // The Enterprise's EAF table is the first JTable inside its own tab.
        JTable entEaf = onEdt(() -> find((java.awt.Container) shipTabs.getComponentAt(shipTabs.indexOfTab("Enterprise")), JTable.class, 0));
        // Writes "30" into column 1 of the row that getLineNo("Warp") returns.
        onEdt(() -> { entEaf.setValueAt("30", ent.getEaf().getLineNo("Warp"), 1); return null; });
        click(button(eafs, "Set Speed (s)"));
        Window dlg = waitForWindow("Set Ship Speed(s)");
        JTable ships = find(dlg, JTable.class, 0);
        // Selecting rows 0 to 2 takes in all three ships, so one entry sets every speed. Column 5
        // of the last row reading 6 confirms it reached each selected row.
        onEdt(() -> { ships.setRowSelectionInterval(0, 2); return null; });
        click(button(dlg, "Set Speed"));
        Window input = waitForWindow("Speed");
        onEdt(() -> { find(input, JTextField.class, 0).setText("6"); return null; });
        click(button(input, "OK"));
        waitFor(() -> Integer.valueOf(6).equals(ships.getValueAt(2, 5)));
        click(button(dlg, "OK"));
        // OK writes the speed into the EAF's "Movement" line as "6.0" and sets the ship's actual
        // speed to 6.
        waitFor(() -> "6.0".equals(ent.getEaf().getValue("Movement")));
        assertEquals(6, ent.getActualSpeed());
        click(button(eafs, "Submit EAFs"));
        waitFor(() -> chat(frame).contains("EAFs submitted for "));
        // After submitting, the Enterprise's EAF reports getDuringTurn true.
        assertTrue(ent.getEaf().getDuringTurn());
    }

    @Test
    public void c_impulsePanelSteps() throws Exception
    {
        // the patrol has 8 impulses: the ninth step starts turn 2
        for(int i = 0; i < 8; i++)
            click(button(frame, "Next Imp"));
        // The frame and the pieces window each have a Turn.Imp label, and both must agree.
        JLabel turnImp = label(frame, "Turn.Imp : ");
        JLabel piecesTurnImp = label(waitForWindow("Pieces - Patrol"), "Turn.Imp : ");
        waitFor(() -> "Turn.Imp : 2.1 (of 8)".equals(turnImp.getText()));
        assertEquals("Turn.Imp : 2.1 (of 8)", onEdt(() -> piecesTurnImp.getText()));
        // Prev Imp steps back across the turn boundary to impulse 8 of turn 1 and reports it in
        // chat.
        click(button(waitForWindow("Pieces - Patrol"), "Prev Imp"));
        waitFor(() -> "Turn.Imp : 1.8 (of 8)".equals(turnImp.getText()));
        assertEquals("Turn.Imp : 1.8 (of 8)", onEdt(() -> piecesTurnImp.getText()));
        assertTrue(chat(frame).contains("Turn.Imp : 1.8"));
    }

    @Test
    public void d_shipPopupOpensSsdAndSpeedPlot() throws Exception
    {
        GamePiece ent = piece(gc, "Enterprise");
        openPopup(board, ent.getBoardLocation());
        // The cadet ship popup has no "Change Speed Plot..." item but offers "Speed Plot...".
        assertNull(findItem(ent.getPopupMenu(), "Change Speed Plot..."));
        menu(ent.getPopupMenu(), "Show SSD...");
        Window ssd = waitForWindow("SSD - Enterprise");
        assertNotNull(find(ssd, SSDComponent.class, 0));
        onEdt(() -> { ssd.dispose(); return null; });

        openPopup(board, ent.getBoardLocation());
        menu(ent.getPopupMenu(), "Speed Plot...");
        Window plot = waitForWindow("Speed Plot - Enterprise");
        SpeedPlotPanel panel = find(plot, SpeedPlotPanel.class, 0);
        // the patrol's 8 impulses at the speed set in the EAF
        assertEquals("1-8=6", ((SFBShipGamePiece) ent).getSpeedPlot());
        // The panel's own plot string runs 1-32 at the same speed 6.
        assertEquals("1-32=6", onEdt(() -> panel.getSpeedPlot()));
        click(button(plot, "Cancel"));
        // The plot window must be gone so that a later waitForWindow cannot return it.
        waitFor(() -> !plot.isShowing());
    }

    @Test
    public void e_addPieceDialogAddsAShip() throws Exception
    {
        Window pieces = waitForWindow("Pieces - Patrol");
        click(button(pieces, "Add..."));
        Window add = waitForWindow("Piece Selection Dialog");
        // The selection dialog has no tabbed pane, only a single list.
        assertNull(find(add, JTabbedPane.class, 0));
        JList list = find(add, JList.class, 0);
        // demo mode: the Federation and Klingon pieces only, no library
        assertEquals(2, (int) onEdt(() -> list.getModel().getSize()));
        onEdt(() -> {
            list.setSelectedIndex(0);
            // The second text field takes the hex "1515", which is read as column 15, row 15, as
            // the location check after the add confirms.
            find(add, JTextField.class, 1).setText("1515");
            return null;
        });
        click(button(add, "Add"));
        // Adding opens the piece's own name prompt, titled after the chosen kind.
        Window prompt = waitForWindow("Add Federation CA");
        onEdt(() -> { find(prompt, JTextField.class, 0).setText("Hood"); return null; });
        click(button(prompt, "OK"));
        waitFor(() -> piece(gc, "Hood") != null);
        click(button(add, "Close"));
        assertEquals(new BoardLocation(15, 15), piece(gc, "Hood").getBoardLocation());
        assertNotNull(((SFBShipGamePiece) piece(gc, "Hood")).getSSD());
        // the new ship's weapons are listed in the weapon status
        SystemBoxStatusTable status = find(frame, SystemBoxStatusTable.class, 0);
        // The weapon status table fills after the add, so the test waits for a Hood row whose
        // weapon starts with "Phaser-1".
        waitFor(() -> {
            for(int r = 0; r < status.getRowCount(); r++)
                if("Hood".equals(status.getValueAt(r, 0)) && String.valueOf(status.getValueAt(r, 1)).startsWith("Phaser-1"))
                    return true;
            return false;
        });
        // each unit has its name row and a row per system box, the last unit's last box too
        java.util.Map<String, Integer> rows = new java.util.TreeMap<>(), expected = new java.util.TreeMap<>();
        // Counts rows per unit in column 0 and expects, for that unit, its system box count plus
        // one for the name row; a unit with 10 boxes should have 11 rows. Every column 0 value
        // must name a piece, since piece(gc, unit) is cast and dereferenced.
        onEdt(() -> {
            for(int r = 0; r < status.getRowCount(); r++)
            {
                String unit = (String) status.getValueAt(r, 0);
                rows.merge(unit, 1, Integer::sum);
                expected.put(unit, ((SFBMovingGamePiece) piece(gc, unit)).getSystemBoxStatus().length + 1);
            }
            return null;
        });
        assertEquals(expected, rows);
    }

    @Test
    public void f_controlButtons() throws Exception
    {
        Window pieces = waitForWindow("Pieces - Patrol");
        click(button(pieces, "ROLL_2DICE"));
        // Only the chat prefix is checked, since the dice values vary.
        waitFor(() -> chat(frame).contains("Kirk rolled 2 6-sided dice: "));

        GamePiece ent = piece(gc, "Enterprise");
        // Chg Speed acts on the selected piece. Its window has a table and a text field, and the
        // field's value becomes the actual speed.
        onEdt(() -> { board.setSelectedGamePiece(java.util.Collections.singletonList(ent)); return null; });
        click(button(pieces, "Chg Speed"));
        Window speed = waitForWindow("New Speed");
        assertNotNull(find(speed, JTable.class, 0));
        onEdt(() -> { find(speed, JTextField.class, 0).setText("4"); return null; });
        click(button(speed, "OK"));
        waitFor(() -> ((SFBShipGamePiece) ent).getActualSpeed() == 4);
    }

    @Test
    public void g_tractorShowsInFleetInfo() throws Exception
    {
        GamePiece ent = piece(gc, "Enterprise");
        onEdt(() -> { board.setSelectedGamePiece(java.util.Collections.singletonList(ent)); return null; });
        click(button(waitForWindow("Pieces - Patrol"), "Tractor"));
        click(button(waitForWindow("Tractor/Release Selection"), "Attach Tractor"));
        Window which = waitForWindow("Tractor");
        onEdt(() -> { find(which, JComboBox.class, 0).setSelectedItem(piece(gc, "Lexington")); return null; });
        click(button(which, "OK"));
        waitFor(() -> chat(frame).contains("Enterprise has a tractor on Lexington"));

        // Fleet Info opens from the board popup. The tractor attached above stays attached, so it
        // shows there.
        openPopup(board, new BoardLocation(30, 25));
        menu(board.getPopupMenu(), "Fleet Info...");
        Window info = waitForWindow("Fleet Info");
        // Fleet Info has two tables; the first lists tractors and holds the target in column 1.
        assertEquals(2, countTables(info));
        JTable tractors = find(info, JTable.class, 0);
        assertEquals(1, tractors.getRowCount());
        assertEquals("Lexington", tractors.getValueAt(0, 1));
        click(button(info, "Close"));
        waitFor(() -> !info.isShowing());
    }

    /**
     * Counts the JTables by probing find with rising indexes until it returns null.
     */
    static int countTables(Window w) throws Exception
    {
        return onEdt(() -> {
            int n = 0;
            while(find(w, JTable.class, n) != null)
                n++;
            return n;
        });
    }

    /** Puts a new piece of the kind at the hex through the piece's own add prompt. */
    static Window addWithPrompt(String kind, BoardLocation loc, String title) throws Exception
    {
        // Posted without waiting because the prompt is a window the test must fill. The location
        // is set before addPieceWithPrompt so the piece is placed there.
        SwingUtilities.invokeLater(() -> {
            board.setAddPieceLocation(loc);
            gc.addPieceWithPrompt(frame, gc.getGamePlugin().getGamePieceDef(kind).createGamePiece(), false);
        });
        return waitForWindow(title);
    }

    /**
     * Fills the first text field of the window titled title, presses OK and waits for it to close.
     * The value entered has therefore taken effect when this returns it.
     */
    static String answerInput(String title, String value) throws Exception
    {
        Window w = waitForWindow(title);
        onEdt(() -> { find(w, JTextField.class, 0).setText(value); return null; });
        click(button(w, "OK"));
        waitFor(() -> !w.isShowing());
        return value;
    }

    @Test
    public void h_seekingWeaponTakesDamage() throws Exception
    {
        Window prompt = addWithPrompt("General Drone", new BoardLocation(10, 10), "Seeking Weapon Settings");
        // The drone's settings prompt has no label starting with "Special Orders".
        assertNull(onEdt(() -> {
            JLabel l;
            for(int i = 0; (l = find(prompt, JLabel.class, i)) != null; i++)
                if(l.getText().startsWith("Special Orders"))
                    return l;
            return null;
        }));
        onEdt(() -> { find(prompt, JTextField.class, 0).setText("Drone1"); return null; });
        click(button(prompt, "OK"));
        waitFor(() -> piece(gc, "Drone1") != null);
        GamePiece drone = piece(gc, "Drone1");
        openPopup(board, drone.getBoardLocation());
        menu(drone.getPopupMenu(), "Apply Damage...");
        // A single 4 damage removes the newly added drone from the board.
        answerInput("Damage Taken", "4");
        waitFor(() -> piece(gc, "Drone1") == null);
    }

    @Test
    public void i_activityCommand() throws Exception
    {
        Window pieces = waitForWindow("Pieces - Patrol");
        JTextField command = find(pieces, JTextField.class, 0);
        // Posted without waiting, because the command opens a confirmation that this thread has to
        // answer.
        SwingUtilities.invokeLater(() -> {
            command.setText("/activity");
            command.postActionEvent();
        });
        // the Hood came later and its EAF is not submitted: the player is asked
        Window confirm = waitForWindow("Activity Decision");
        assertTrue(onEdt(() -> String.valueOf(find(confirm, JOptionPane.class, 0).getMessage())).contains("Hood"));
        click(button(confirm, "Yes"));
        // The confirmation and the activity dialog share a title. Waiting for the confirmation to
        // close keeps the next lookup from returning it.
        waitFor(() -> !confirm.isShowing());
        Window dlg = waitForWindow("Activity Decision");
        JComboBox segments = find(dlg, JComboBox.class, 0);
        // Index 1's ImpulseSegment key is read on the event thread. The test then expects that key
        // both in the chat line and as the board's last segment.
        String key = onEdt(() -> {
            segments.setSelectedIndex(1);
            find(dlg, JTextArea.class, 0).setText("speed change to 4");
            return ((ImpulseSegment) segments.getItemAt(1)).getKey();
        });
        click(button(dlg, "OK"));
        waitFor(() -> chat(frame).contains("Kirk activity at " + key + ": speed change to 4"));
        assertEquals(key, board.getLastSegment());
    }

    @Test
    public void j_ewStatusAndEsg() throws Exception
    {
        SFBShipGamePiece ent = (SFBShipGamePiece) piece(gc, "Enterprise");
        openPopup(board, ent.getBoardLocation());
        menu(ent.getPopupMenu(), "Change EW Status...");
        // The EW status is entered as the text "2/1" and stored as that same string.
        answerInput("EW Status", "2/1");
        assertEquals("2/1", ent.getEWStatus());

        Window prompt = addWithPrompt("General ESG", new BoardLocation(12, 12), "ESG Settings");
        // Fields are picked by index: 0 takes the label, 4 the radius and 5 the strength, as the
        // checks after OK show.
        onEdt(() -> {
            find(prompt, JTextField.class, 0).setText("Sphere");
            find(prompt, JTextField.class, 4).setText("2");
            find(prompt, JTextField.class, 5).setText("6");
            return null;
        });
        click(button(prompt, "OK"));
        waitFor(() -> piece(gc, "Sphere") != null);
        SFBEsgGamePiece esg = (SFBEsgGamePiece) piece(gc, "Sphere");
        assertEquals(2, esg.getRadius());
        assertEquals(6, esg.getStrengthLeft());
        openPopup(board, esg.getBoardLocation());
        menu(esg.getPopupMenu(), "Change Strength Left...");
        // Read back at once, since answerInput waits for the input window to close.
        answerInput("Strength Left", "3");
        assertEquals(3, esg.getStrengthLeft());
    }

    @Test
    public void k_launchDroneFromARack() throws Exception
    {
        SFBShipGamePiece kli = (SFBShipGamePiece) piece(gc, "Devisor");
        // The first drone rack starts with 6. One launch from it leaves 5 and puts the drone in
        // Devisor's hex.
        ExpendableBox rack = (ExpendableBox) kli.getDroneRacks().elementAt(0);
        assertEquals(6, rack.getNumOfExpendables());
        onEdt(() -> { board.setSelectedGamePiece(java.util.Collections.singletonList(kli)); return null; });
        Window pieces = waitForWindow("Pieces - Patrol");
        click(button(pieces, "Launch"));
        Window from = waitForWindow("Launch Drone");
        click(button(from, "OK"));
        Window prompt = waitForWindow("Seeking Weapon Settings");
        onEdt(() -> { find(prompt, JTextField.class, 0).setText("Drone2"); return null; });
        click(button(prompt, "OK"));
        waitFor(() -> piece(gc, "Drone2") != null);
        assertEquals(kli.getBoardLocation(), piece(gc, "Drone2").getBoardLocation());
        assertEquals(5, ((ExpendableBox) kli.getDroneRacks().elementAt(0)).getNumOfExpendables());
        assertTrue(chat(frame).contains("Devisor launched "));
    }
}
