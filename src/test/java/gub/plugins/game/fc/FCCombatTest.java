/*
 * Plays a single-player FC game in which Kirk owns both a Federation CA and a Klingon D7, driving
 * the Units window, SSD panels and dialogs as a user would. The class setup creates the game and
 * both ships once. The tests run in name order because each builds on the state the last one left:
 * the phaser fired in a, the drone launched in b, and the energy allocation and phase steps of d.
 * Helpers find a ship's SSD panel, click an SSD box at its drawn centre, and pick a target in a
 * Units action window.
 */
package gub.plugins.game.fc;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GameController;
import gub.GameFrame;
import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.ui.DroneBoxStatusPanel;
import gub.plugins.game.fc.ui.EnergyAllocationPanel;
import gub.plugins.game.fc.ui.ShipPanel;
import gub.plugins.game.fc.ui.UnitsTabPanel;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * Combat in a Single Player FC game between a Federation CA and a Klingon D7: direct fire, a drone
 * launch, damage through the DAC and its undo, the end-of-turn dialog and the SSD view.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FCCombatTest
{
    /**
     * These fields are set once in start and shared by all tests, which depend on the changes
     * earlier tests made to the ships and the board.
     */
    static GameFrame frame;
    static FCGameBoard board;
    static GameController gc;
    static FCShipGamePiece fed;
    static FCShipGamePiece kli;

    @BeforeClass
    public static void start() throws Exception
    {
        startAndLogin("Kirk");
        frame = newGame("FC", "Battle", "FC_Battle");
        board = (FCGameBoard) frame.getGamePanel().getGameBoard();
        gc = frame.getGamePanel().getGameController();
        // Enterprise starts at 5,5 facing 0 and Devisor at 5,9 facing 3; both belong to Kirk, so
        // he can act for either side.
        fed = addShip("Federation CA (Fleet)", "Enterprise", new BoardLocation(5, 5), 0);
        kli = addShip("Klingon D7 (Fleet)", "Devisor", new BoardLocation(5, 9), 3);
    }

    /** Adds a ship from the plug-in's piece definitions, as the add-piece dialog and its prompt do. */
    static FCShipGamePiece addShip(String name, String label, BoardLocation loc, int facing) throws Exception
    {
        // Searches the controller's piece definitions by piece name and returns null if none
        // matches. The facing and the Label, owner and boardLocation attributes are set before
        // addPieceToBoard, so the piece enters the board complete.
        return onEdt(() -> {
            for(GamePlugin.GamePieceDefinition d : gc.getGamePieceDefs())
                if(name.equals(d.getPieceName()))
                {
                    FCShipGamePiece gp = (FCShipGamePiece) d.createGamePiece();
                    gp.setFacing(facing);
                    gp.getAttributeObject().setAttribute("Label", label, false);
                    gp.getAttributeObject().setAttribute("owner", "Kirk", false);
                    gp.getAttributeObject().setAttribute("boardLocation", loc, false);
                    gc.addPieceToBoard(gp);
                    return gp;
                }
            return null;
        });
    }

    static UnitsTabPanel units()
    {
        return ((FCGamePanel) frame.getGamePanel()).getUnitsTabPanel();
    }

    /** The ship's SSD panel in the Units window. */
    static SSDPanel ssdPanel(FCShipGamePiece ship) throws Exception
    {
        // Matches each ShipPanel's piece by identity and returns null if the ship has no panel.
        return onEdt(() -> {
            for(Object o : units().getShipPanels())
                if(((ShipPanel) o).getSSDPanel().getGamePiece() == ship)
                    return ((ShipPanel) o).getSSDPanel();
            return null;
        });
    }

    /** Clicks a box of the ship's SSD in the Units window. */
    static void clickBox(FCShipGamePiece ship, SSD.Box box) throws Exception
    {
        // Scales the box's bounding rectangle by the component's current scaling and sends one
        // left click at its centre, so the click lands where the box is actually drawn.
        SSDComponent comp = (SSDComponent) ssdPanel(ship).getSSDComponent();
        onEdt(() -> {
            Rectangle r = box.getBoundRectangle(comp.getScaling(), comp.getScaling());
            comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                (int) r.getCenterX(), (int) r.getCenterY(), 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Opens the window of a Units button, shows all units as targets and picks one. */
    static Window targetWindow(String action, String title, int targetCombo, String target) throws Exception
    {
        // The window's first check box is clicked to show all units. Then the combo at index
        // targetCombo takes the last entry whose text starts with target, so a prefix that matches
        // several entries picks the later one; test f reselects to avoid Devisor's drone.
        click(button(units(), action));
        Window w = waitForWindow(title);
        onEdt(() -> {
            find(w, JCheckBox.class, 0).doClick();
            JComboBox targets = find(w, JComboBox.class, targetCombo);
            for(int i = 0; i < targets.getItemCount(); i++)
                if(String.valueOf(targets.getItemAt(i)).startsWith(target))
                    targets.setSelectedIndex(i);
            return null;
        });
        return w;
    }

    static int destroyed(FCShipGamePiece ship)
    {
        // Counts SSD boxes in state 2; test c expects zero before damage, some after, and zero
        // again after undo.
        int n = 0;
        for(SSD.Box box : ship.getSSD().getSortedBoxes())
            if(box.getState() == 2)
                n++;
        return n;
    }

    @Test
    public void a_directFireChargesEnergyAndMarksTheWeapon() throws Exception
    {
        // Energy is read on the event thread before firing, so the cost can be checked afterwards.
        double energy = onEdt(() -> fed.getTotalEnergyLeft());
        Window fire = targetWindow("Fire", "Fire", 0, "Devisor");
        // The first box of kind 15 is the weapon clicked and fired.
        SSD.Box phaser = fed.getSSD().findBoxByKind(15)[0];
        clickBox(fed, phaser);
        click(button(fire, "ACTION_EXECUTE"));
        waitFor(() -> !fire.isShowing());

        // Firing costs exactly one unit of energy. The weapon's status records turn 0, impulse 0
        // as its last use, and the weapon status table has a row with its label and 1.1.
        assertEquals(energy - 1, fed.getTotalEnergyLeft(), 0.001);
        SystemBoxStatus status = null;
        for(SystemBoxStatus s : fed.getSystemBoxStatus())
            if(s.getLabel().equals(phaser.getLabel()))
                status = s;
        assertEquals(0, status.getLastUsedTurn());
        assertEquals(0, status.getLastUsedImpulse());
        JTable weapons = find(((FCGamePanel) frame.getGamePanel()).weaponStatusPanel, JTable.class, 0);
        assertTrue(onEdt(() -> {
            for(int r = 0; r < weapons.getRowCount(); r++)
                if(phaser.getLabel().equals(weapons.getValueAt(r, 1)) && "1.1".equals(weapons.getValueAt(r, 3)))
                    return true;
            return false;
        }));
        waitFor(() -> chat(frame).contains("Enterprise fires " + phaser.getLabel() + " at Devisor"));
    }

    @Test
    public void b_droneLaunchAddsACounter() throws Exception
    {
        // Drones are counted across all racks before the launch, so the loss of exactly one can be
        // checked.
        int loaded = dronesInRacks(kli);
        Window launch = targetWindow("Launch", "Launch", 1, "Enterprise");
        clickBox(kli, kli.getSSD().findBoxByKind(14)[0]);
        click(button(launch, "ACTION_EXECUTE"));
        FCSeekingWeaponGamePiece[] drone = { null };
        // Waits for a seeking-weapon piece on the board at Devisor's hex whose target attribute is
        // Enterprise; the one-slot array lets the lambda hand the piece out.
        waitFor(() -> {
            for(Object o : gc.getGamePieces(false))
                if(o instanceof FCSeekingWeaponGamePiece && gc.isOnBoard(((GamePiece) o).getID())
                   && kli.getBoardLocation().equals(((GamePiece) o).getBoardLocation())
                   && "Enterprise".equals(((FCSeekingWeaponGamePiece) o).getAttributeObject().getAttribute("target")))
                    drone[0] = (FCSeekingWeaponGamePiece) o;
            return drone[0] != null;
        });
        assertEquals(loaded - 1, dronesInRacks(kli));
        // the rack's Load bar in the Units window goes down
        JProgressBar load = onEdt(() -> {
            for(Object o : units().getShipPanels())
                if(((ShipPanel) o).getSSDPanel().getGamePiece() == kli)
                    return find(find((ShipPanel) o, DroneBoxStatusPanel.class, 0), JProgressBar.class, 0);
            return null;
        });
        // The rack's load bar reads 3 / 4 once one drone has left.
        waitFor(() -> "3 / 4".equals(load.getString()));
        assertEquals("Kirk", drone[0].getAttributeObject().getOwner());
        // the seeking weapons list shows where it is and which way it faces
        String pos = board.formatBoardLocation(kli.getBoardLocation()) + drone[0].getCurrentFacingString();
        waitFor(() -> {
            JTable t;
            for(int i = 0; (t = find(frame, JTable.class, i)) != null; i++)
                if("Pos.".equals(t.getColumnName(1)))
                    for(int r = 0; r < t.getRowCount(); r++)
                        if(drone[0].getLabel().equals(t.getValueAt(r, 0)) && pos.equals(t.getValueAt(r, 1)))
                            return true;
            return false;
        });
    }

    static int dronesInRacks(FCShipGamePiece ship)
    {
        int n = 0;
        for(Object rack : ship.getDroneRacks())
            n += ((ExpendableBox) rack).getNumOfExpendables();
        return n;
    }

    /**
     * Returns true if any system box status is negative; test c expects this after damage and not
     * after the undo.
     */
    static boolean weaponMarkedDestroyed(FCShipGamePiece ship)
    {
        for(SystemBoxStatus s : ship.getSystemBoxStatus())
            if(s.getStatus() < 0)
                return true;
        return false;
    }

    @Test
    public void c_damageThroughTheDacAndUndo() throws Exception
    {
        SSDPanel panel = ssdPanel(fed);
        assertEquals(0, destroyed(fed));
        // Choosing Allocate Damage in the panel's action combo and pressing Go!! opens the Damage
        // Allocation dialog, where 3 points are entered.
        onEdt(() -> { find(panel, JComboBox.class, 0).setSelectedItem("Allocate Damage"); return null; });
        click(button(panel, "Go!!"));
        Window dlg = waitForWindow("Damage Allocation");
        onEdt(() -> { find(dlg, JTextField.class, 0).setText("3"); return null; });
        click(button(dlg, "OK"));
        // the DAC asks about last boxes and equal choices; take the boxes it offers
        long end = System.currentTimeMillis() + 10000;
        while(!onEdt(() -> chat(frame).contains("Internal #3") && fed.getUndoDamageCount() > 0))
        {
            assertTrue(System.currentTimeMillis() < end);
            Window ask = onEdt(() -> showing("Damage Confirmation"));
            if(ask != null)
                click(button(ask, "No"));
            Window choose = onEdt(() -> showing("Choose System Box"));
            if(choose != null)
                click(button(choose, "OK"));
            Thread.sleep(100);
        }
        assertTrue(destroyed(fed) > 0);
        assertTrue(weaponMarkedDestroyed(fed));

        // Undo Damage with the dialog's default amount must bring the destroyed count back to zero
        // and clear the weapon mark.
        onEdt(() -> { find(panel, JComboBox.class, 0).setSelectedItem("Undo Damage"); return null; });
        click(button(panel, "Go!!"));
        click(button(waitForWindow("Select Amount to Undo"), "OK"));
        waitFor(() -> destroyed(fed) == 0);
        assertFalse(weaponMarkedDestroyed(fed));
    }

    @Test
    public void d_endOfTurnDialog() throws Exception
    {
        // Energy allocation is begun, with photons preloaded, and committed before the phases are
        // stepped.
        EnergyAllocationPanel ea = ((FCGamePanel) frame.getGamePanel()).getEnergyAllocationPanel();
        click(button(ea, "Begin EA"));
        click(button(waitForWindow("Pre-Load Photons"), "Yes"));
        waitFor(() -> button(ea, "Commit EA").isEnabled());
        click(button(ea, "Commit EA"));
        click(button(waitForWindow("Commit EAF"), "Yes"));
        waitFor(() -> button(ea, "Begin EA").isEnabled());

        AbstractButton next = button(frame, "Next Phase");
        // Presses Next Phase up to 200 times until End Of Turn Actions appears. Each press must
        // change the turn-impulse text or raise Next Impulse, which is answered Yes because test
        // b's drone has not moved.
        for(int n = 0; onEdt(() -> showing("End Of Turn Actions")) == null; n++)
        {
            assertTrue(n < 200);
            String before = onEdt(() -> board.getCurrentTurnImpulse().toUserString());
            click(next);
            waitFor(() -> !before.equals(board.getCurrentTurnImpulse().toUserString()) || showing("Next Impulse") != null);
            // the drone has not moved: go on anyway
            Window ask = onEdt(() -> showing("Next Impulse"));
            if(ask != null)
                click(button(ask, "Yes"));
            waitFor(() -> !before.equals(board.getCurrentTurnImpulse().toUserString()));
        }
        assertEquals("End Of Turn", FCGameBoardAttributes.phases[board.getCurrentPhase()]);
        Window eot = showing("End Of Turn Actions");
        JTable weapons = find(eot, JTable.class, 0);
        // The end-of-turn weapon table must have four rows, the first being Photon A (FA).
        assertEquals(4, (int) onEdt(() -> weapons.getRowCount()));
        assertEquals("Photon A (FA)", onEdt(() -> weapons.getValueAt(0, 1)));
        click(button(eot, "OK"));
        waitFor(() -> !eot.isShowing());
    }

    @Test
    public void e_shipPopupShowsItsSsd() throws Exception
    {
        // Devisor's SSD tab is selected and the main tabs are switched to Board, so the SSD panel
        // is hidden. The popup's SSD... entry must then show it again with Enterprise selected.
        MultishipSSDPanel ssds = find(frame, MultishipSSDPanel.class, 0);
        JTabbedPane ships = find(ssds, JTabbedPane.class, 0);
        onEdt(() -> { ships.setSelectedIndex(ships.indexOfTab("Devisor")); return null; });
        JTabbedPane main = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, board);
        onEdt(() -> { main.setSelectedIndex(main.indexOfTab("Board")); return null; });
        assertFalse(onEdt(() -> ssds.isShowing()));

        openPopup(board, fed.getBoardLocation());
        menu(fed.getPopupMenu(), "SSD...");
        waitFor(() -> ssds.isShowing() && "Enterprise".equals(ships.getTitleAt(ships.getSelectedIndex())));

        // editing stops on the sheet it started on, though another tab shows at the stop
        JComboBox actions = find(ssds, JComboBox.class, 0);
        SSDComponent sheet = onEdt(() -> find((java.awt.Container) ships.getSelectedComponent(), SSDComponent.class, 0));
        onEdt(() -> { actions.setSelectedItem("Start Edit Ship"); return null; });
        click(button(ssds, "Go!!"));
        // Start Edit Ship puts the captured Enterprise sheet in mode 1 and changes the action to
        // Stop Edit Ship. The second Go!! is pressed with Devisor's tab showing, yet Enterprise's
        // sheet must return to mode 0.
        waitFor(() -> sheet.getMode() == 1 && "Stop Edit Ship".equals(actions.getSelectedItem()));
        onEdt(() -> { ships.setSelectedIndex(ships.indexOfTab("Devisor")); return null; });
        click(button(ssds, "Go!!"));
        waitFor(() -> "Allocate Damage".equals(actions.getSelectedItem()));
        assertEquals(0, (int) onEdt(() -> sheet.getMode()));
    }

    @Test
    public void f_tractorChargesEnergy() throws Exception
    {
        // Energy is read before the tractor so the two-unit charge can be checked.
        double energy = onEdt(() -> fed.getTotalEnergyLeft());
        Window tractor = targetWindow("Transport/Tractor", "Transporter/Tractor", 1, "Devisor");
        // the ship itself, not its drone "Devisor-..."
        JComboBox targets = find(tractor, JComboBox.class, 1);
        onEdt(() -> {
            for(int i = 0; i < targets.getItemCount(); i++)
                if("Devisor".equals(String.valueOf(targets.getItemAt(i))))
                    targets.setSelectedIndex(i);
            return null;
        });
        // The first box of kind 8 is selected for the transport/tractor action.
        clickBox(fed, fed.getSSD().findBoxByKind(8)[0]);
        click(button(tractor, "ACTION_EXECUTE"));
        waitFor(() -> !tractor.isShowing());
        // The trailing newline makes the match name Devisor itself, not a drone label that begins
        // with Devisor.
        waitFor(() -> chat(frame).contains("Enterprise tractors Devisor\n"));
        // one for the tractor beam and one for slowing down with the tractored ship
        assertEquals(energy - 2, onEdt(() -> fed.getTotalEnergyLeft()), 0.001);
    }
}
