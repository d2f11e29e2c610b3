/*
 * Drives one cadet patrol through the Swing UI and checks combat results in chat text, piece state
 * and table models. The class setup logs in, opens a new game, picks "Cadet Patrol" in the
 * scenario selection panel and starts it. It leaves the frame, board and controller in static
 * fields that every test shares. Tests run in name order because later ones build on earlier ones:
 * the shuttle launched in b_activityLaunchesAShuttle is renamed and given a new speed in
 * g_squadronSpeed. Small helpers type chat commands, add pieces through their own prompts, apply
 * damage and count tractor rows in Fleet Info.
 */
package gub.plugins.game.sfb_cadet;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;
import static gub.plugins.game.sfb.CombatRulesTest.destroyed;

import gub.GameController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.MultiSquadronPanel;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.gp.MultiShipShuttleLaunchPanel;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.ui.WeaponsFirePanel;

import java.awt.Window;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * Combat in a Single Player cadet patrol: fire and activity decisions, damage by the damage
 * allocation chart, PA panels, a launched drone's damage, tractors and a squadron's speed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SFBCadetCombatTest
{
    /**
     * Set once in start and never reset, so each test sees the board exactly as the previous test
     * left it.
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
        // The scenario panel appears only after the new game is built, so its combo box can't be
        // touched before this wait.
        waitFor(() -> find(frame, SFBCadetScenarioSelectionPanel.class, 0) != null);
        // The selection is by item string, so the combo must hold "Cadet Patrol". It runs on the
        // event thread because it changes Swing state.
        onEdt(() -> { find(find(frame, SFBCadetScenarioSelectionPanel.class, 0), JComboBox.class, 0).setSelectedItem("Cadet Patrol"); return null; });
        click(button(find(frame, SFBCadetScenarioSelectionPanel.class, 0), "Start"));
        // Lexington's arrival marks that the scenario's pieces are on the board. The tests after
        // this look pieces up by label.
        waitFor(() -> piece(gc, "Lexington") != null);
    }

    /** Types the chat command into the pieces window; a decision first asks about the EAFs not submitted. */
    static Window decision(String command, String title) throws Exception
    {
        // The command goes into the first text field of the pieces window. The title names the
        // confirmation that asks about EAFs not yet submitted.
        return decision(find(waitForWindow("Pieces - Patrol"), JTextField.class, 0), command, title);
    }

    /** The same, typed into the chat line of the game window itself. */
    static Window decisionInGameWindow(String command, String title) throws Exception
    {
        // Walks the frame's text fields by index and picks the one that has the game panel among
        // its action listeners, which tells the chat line apart from other fields. Returns null if
        // none matches.
        JTextField line = onEdt(() -> {
            JTextField f;
            for(int i = 0; (f = find(frame, JTextField.class, i)) != null; i++)
                if(java.util.Arrays.asList(f.getActionListeners()).contains(frame.getGamePanel()))
                    return f;
            return null;
        });
        return decision(line, command, title);
    }

    /**
     * Shared by both chat routes. It types the command, answers Yes in the window titled title,
     * and returns the next window titled "Activity Decision".
     */
    static Window decision(JTextField field, String command, String title) throws Exception
    {
        // The action is posted without waiting, so the test thread stays free to find and answer
        // the confirmation window that the command opens.
        SwingUtilities.invokeLater(() -> {
            field.setText(command);
            field.postActionEvent();
        });
        Window confirm = waitForWindow(title);
        click(button(confirm, "Yes"));
        // For /activity, the confirmation and the dialog after it share one title. The
        // confirmation must be gone before the next lookup, or that lookup could return the
        // confirmation again.
        waitFor(() -> !confirm.isShowing());
        return waitForWindow("Activity Decision");
    }

    /**
     * Returns the first row whose column 0 equals unit and whose column 1 text starts with weapon,
     * or -1 when no row matches. The prefix match lets the caller name a weapon kind rather than a
     * full box label.
     */
    static int row(TableModel model, String unit, String weapon)
    {
        for(int r = 0; r < model.getRowCount(); r++)
            if(unit.equals(model.getValueAt(r, 0)) && String.valueOf(model.getValueAt(r, 1)).startsWith(weapon))
                return r;
        return -1;
    }

    @Test
    public void a_phaserFireIsRecorded() throws Exception
    {
        Window dlg = decisionInGameWindow("/fire", "Fire Decision");
        SFBShipGamePiece ent = (SFBShipGamePiece) piece(gc, "Enterprise");
        GamePiece kli = piece(gc, "Devisor");
        WeaponsFirePanel panel = find(dlg, WeaponsFirePanel.class, 0);
        // Column 4 takes the target piece. Column 1 holds the weapon's box label, which is read
        // back so the fired box can be found among the ship's system boxes.
        String box = onEdt(() -> {
            TableModel model = panel.getTable().getModel();
            int r = row(model, "Enterprise", "Phaser-1");
            model.setValueAt(kli, r, 4);
            return (String) model.getValueAt(r, 1);
        });
        click(button(dlg, "OK"));
        // The chat line shows the fire was processed. Only then does the phaser capacitor read 1.0
        // for one Phaser-1 shot.
        waitFor(() -> chat(frame).contains("Enterprise fires 1 Phaser-1 at Devisor - Phaser Cap Used = 1.0"));
        assertEquals(1.0, ent.getPhaserCapacitorUsed(), 0.001);
        // Matches the system box by the label read from the table. fired stays null if no label
        // matched.
        SystemBoxStatus fired = null;
        for(SystemBoxStatus s : ent.getSystemBoxStatus())
            if(s.getLabel().equals(box))
                fired = s;
        // marked with the current turn and impulse
        assertEquals("1.1", fired.getLastUsedTurnImpulse());
    }

    @Test
    public void b_activityLaunchesAShuttle() throws Exception
    {
        Window dlg = decision("/activity", "Activity Decision");
        JComboBox segments = find(dlg, JComboBox.class, 0);
        assertTrue(onEdt(() -> segments.getItemCount()) > 2);
        // The first combo lists impulse segments and the second the activity kind. Choosing
        // "Launch Shuttles" brings in the launch panel that the next line waits for.
        onEdt(() -> { find(dlg, JComboBox.class, 1).setSelectedItem("Launch Shuttles"); return null; });
        waitFor(() -> find(dlg, MultiShipShuttleLaunchPanel.class, 0) != null);
        onEdt(() -> {
            TableModel model = find(dlg, MultiShipShuttleLaunchPanel.class, 0).getTable().getModel();
            // Targets the Enterprise row whose second column starts with "1". Column 2 ticks the
            // launch, column 3 names the shuttle "Shuttle1" that later tests look up, and column 4
            // takes "A".
            int r = row(model, "Enterprise", "1");
            model.setValueAt(Boolean.TRUE, r, 2);
            model.setValueAt("Shuttle1", r, 3);
            model.setValueAt("A", r, 4);
            return null;
        });
        click(button(dlg, "OK"));
        waitFor(() -> piece(gc, "Shuttle1") != null);
        // A launched shuttle starts in its carrier's hex.
        assertEquals(piece(gc, "Enterprise").getBoardLocation(), piece(gc, "Shuttle1").getBoardLocation());
        assertTrue(chat(frame).contains("Enterprise is launching 1 shuttle(s)"));
        // the launched shuttle shows in its owner's squadron tab
        JTabbedPane tabs = frame.getGamePanel().getTabsMain();
        waitFor(() -> tabs.indexOfTab("My Fighter Squadrons (Kirk)") >= 0);
    }

    @Test
    public void c_damageByTheDacAndUndo() throws Exception
    {
        // The popup must be opened at the ship's hex first, so that its menu holds the "Damage..."
        // item.
        SFBShipGamePiece lex = (SFBShipGamePiece) piece(gc, "Lexington");
        openPopup(board, lex.getBoardLocation());
        menu(lex.getPopupMenu(), "Damage...");
        Window dlg = waitForWindow("Damage Allocation");
        // a roll that is not a number: OK leaves the dialog open and places nothing
        onEdt(() -> {
            find(dlg, JTextField.class, 0).setText("2");
            // The first field takes the internal count and the second the comma-separated rolls;
            // "7,x" contains a roll that is not a number.
            find(dlg, JTextField.class, 1).setText("7,x");
            return null;
        });
        click(button(dlg, "OK"));
        assertTrue("the dialog stays open", onEdt(() -> dlg.isShowing()));
        assertFalse(chat(frame).contains("Allocation of damage for: Lexington"));
        // The rejected input reached the SSD in no way: the count for 7 stays 0 and no change
        // buffer was opened.
        assertEquals(0, destroyed(lex.getSSD(), 7));
        assertNull(lex.getSSD().getChangeBuffer());
        onEdt(() -> {
            // Rolls 4 and 7 fill the two internals, which gives "(2 of 2 internals)" in the chat.
            find(dlg, JTextField.class, 1).setText("4,7");
            return null;
        });
        click(button(dlg, "OK"));
        // roll 4 hits a phaser: the player picks which
        Window pick = waitForWindow("Choose System Box");
        // Picks the last listed box; the counts checked afterwards don't depend on which box is
        // chosen.
        onEdt(() -> { JComboBox c = find(pick, JComboBox.class, 0); c.setSelectedIndex(c.getItemCount() - 1); return null; });
        click(button(pick, "OK"));
        waitFor(() -> chat(frame).contains("Allocation of damage for: Lexington (2 of 2 internals)"));
        // Each of the two rolls destroyed one box, counted by destroyed under 15 and 7.
        assertEquals(1, destroyed(lex.getSSD(), 15));
        assertEquals(1, destroyed(lex.getSSD(), 7));

        openPopup(board, lex.getBoardLocation());
        // Undo reverts the whole allocation, so the sum of both counts returns to zero.
        menu(lex.getPopupMenu(), "Undo Damage");
        waitFor(() -> chat(frame).contains("Damage undone for: Lexington"));
        assertEquals(0, destroyed(lex.getSSD(), 15) + destroyed(lex.getSSD(), 7));
    }

    /**
     * Posted without waiting because the add prompt is a window the test must fill in. The
     * location is set before addPieceWithPrompt so the new piece lands at that hex.
     */
    static Window addWithPrompt(String kind, BoardLocation loc, String title) throws Exception
    {
        SwingUtilities.invokeLater(() -> {
            board.setAddPieceLocation(loc);
            gc.addPieceWithPrompt(frame, gc.getGamePlugin().getGamePieceDef(kind).createGamePiece(), false);
        });
        return waitForWindow(title);
    }

    static GamePiece addPiece(String kind, BoardLocation loc, String title, String label) throws Exception
    {
        // The label typed into the prompt's first field becomes the key that piece uses to find
        // the new piece.
        Window prompt = addWithPrompt(kind, loc, title);
        onEdt(() -> { find(prompt, JTextField.class, 0).setText(label); return null; });
        click(button(prompt, "OK"));
        waitFor(() -> piece(gc, label) != null);
        return piece(gc, label);
    }

    @Test
    public void d_paPanelLevel() throws Exception
    {
        // Added at (20,20) through its own prompt, since the patrol itself has no Andromedan ship.
        SFBShipGamePiece andro = (SFBShipGamePiece) addPiece("Andromedan Intruder", new BoardLocation(20, 20), "Add Andromedan Intruder", "Andro");
        openPopup(board, andro.getBoardLocation());
        menu(andro.getPopupMenu(), "PA Panel Management...");
        Window dlg = waitForWindow("PA Panel Management");
        onEdt(() -> {
            JComboBox c;
            // The level combo is told apart from other combos by having exactly three items, and
            // every such combo gets "Reinforced".
            for(int i = 0; (c = find(dlg, JComboBox.class, i)) != null; i++)
                if(c.getItemCount() == 3)
                    c.setSelectedItem("Reinforced");
            return null;
        });
        click(button(dlg, "OK"));
        waitFor(() -> chat(frame).contains("PA Panel Level = Reinforced"));
        // "Reinforced" is stored as panel level 2.
        assertEquals(2, ((gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes) andro.getAttributeObject()).getPanelLevel());
    }

    /**
     * Opens the piece's popup, enters the amount in "Damage Taken" and waits for the window to
     * close. That way the damage is applied by the time this returns.
     */
    static void applyDamage(GamePiece gp, String amount) throws Exception
    {
        openPopup(board, gp.getBoardLocation());
        menu(gp.getPopupMenu(), "Apply Damage...");
        Window w = waitForWindow("Damage Taken");
        onEdt(() -> { find(w, JTextField.class, 0).setText(amount); return null; });
        click(button(w, "OK"));
        waitFor(() -> !w.isShowing());
    }

    @Test
    public void e_launchedDroneTakesDamage() throws Exception
    {
        GamePiece kli = piece(gc, "Devisor");
        // Launch acts on the selected piece, so Devisor must be selected first.
        onEdt(() -> { board.setSelectedGamePiece(Collections.singletonList(kli)); return null; });
        click(button(waitForWindow("Pieces - Patrol"), "Launch"));
        click(button(waitForWindow("Launch Drone"), "OK"));
        Window prompt = waitForWindow("Seeking Weapon Settings");
        onEdt(() -> { find(prompt, JTextField.class, 0).setText("Drone2"); return null; });
        click(button(prompt, "OK"));
        waitFor(() -> piece(gc, "Drone2") != null);
        SFBSeekingWeaponGamePiece drone = (SFBSeekingWeaponGamePiece) piece(gc, "Drone2");
        // After 3 damage the drone stays on the board with 3 taken. The second application of 4
        // removes it.
        applyDamage(drone, "3");
        assertEquals(3, drone.getDamageTaken());
        assertNotNull(piece(gc, "Drone2"));
        applyDamage(drone, "4");
        waitFor(() -> piece(gc, "Drone2") == null);
    }

    /**
     * Opens Fleet Info from the board popup at (30,25) and returns the row count of its first
     * table, which lists tractor links.
     */
    static int tractorRows() throws Exception
    {
        openPopup(board, new BoardLocation(30, 25));
        menu(board.getPopupMenu(), "Fleet Info...");
        Window info = waitForWindow("Fleet Info");
        int rows = onEdt(() -> find(info, JTable.class, 0).getRowCount());
        click(button(info, "Close"));
        // The window is closed and its closing waited out, so a later call cannot find this window
        // again.
        waitFor(() -> !info.isShowing());
        return rows;
    }

    @Test
    public void f_tractorAttachedAndReleased() throws Exception
    {
        GamePiece ent = piece(gc, "Enterprise");
        onEdt(() -> { board.setSelectedGamePiece(Collections.singletonList(ent)); return null; });
        click(button(waitForWindow("Pieces - Patrol"), "Tractor"));
        // Attach asks for a target in a combo. Release, further down, needs no further prompt and
        // releases all the ship's tractors.
        click(button(waitForWindow("Tractor/Release Selection"), "Attach Tractor"));
        Window which = waitForWindow("Tractor");
        onEdt(() -> { find(which, JComboBox.class, 0).setSelectedItem(piece(gc, "Lexington")); return null; });
        click(button(which, "OK"));
        waitFor(() -> chat(frame).contains("Enterprise has a tractor on Lexington"));
        // One row while the link holds and none after release.
        assertEquals(1, tractorRows());

        click(button(waitForWindow("Pieces - Patrol"), "Tractor"));
        click(button(waitForWindow("Tractor/Release Selection"), "Release Tractor"));
        waitFor(() -> chat(frame).contains("Enterprise has released its tractors"));
        assertEquals(0, tractorRows());
    }

    @Test
    public void g_squadronSpeed() throws Exception
    {
        // "Shuttle1" exists only because b_activityLaunchesAShuttle ran first.
        SFBShuttleGamePiece fighter = (SFBShuttleGamePiece) piece(gc, "Shuttle1");
        MultiSquadronPanel squadrons = find(frame, MultiSquadronPanel.class, 0);
        // The squadron panel picks an action by combo item and runs it with "Go!!". Renaming comes
        // first so that the squadron gets the "Alpha" tab.
        onEdt(() -> { find(squadrons, JComboBox.class, 0).setSelectedItem("Change Squadron/Damage"); return null; });
        click(button(squadrons, "Go!!"));
        Window names = waitForWindow("Change Squadron");
        onEdt(() -> { find(names, JTable.class, 0).setValueAt("Alpha", 0, 1); return null; });
        click(button(names, "OK"));
        waitFor(() -> "Alpha".equals(fighter.getSquadronName()));
        JTabbedPane squadronTabs = find(squadrons, JTabbedPane.class, 0);
        waitFor(() -> squadronTabs.indexOfTab("Alpha") >= 0);
        onEdt(() -> { find(squadrons, JComboBox.class, 0).setSelectedItem("Change Speed"); return null; });
        click(button(squadrons, "Go!!"));
        Window dlg = waitForWindow("Change Squadron Speed");
        // Cell (0,1) is the first squadron's speed. It is entered as the string "8" and later read
        // from the panel's table as Integer 8.
        onEdt(() -> { find(dlg, JTable.class, 0).setValueAt("8", 0, 1); return null; });
        click(button(dlg, "OK"));
        waitFor(() -> fighter.getActualSpeed() == 8);
        JTable row = find(squadrons, JTable.class, 0);
        waitFor(() -> Integer.valueOf(8).equals(row.getValueAt(0, 1)));
    }
}
