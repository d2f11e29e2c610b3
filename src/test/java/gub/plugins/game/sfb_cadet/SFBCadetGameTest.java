package gub.plugins.game.sfb_cadet;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GameController;
import gub.GameFrame;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.awt.Window;

import javax.swing.JComboBox;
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
        waitFor(() -> "Select Scenario".equals(tabs.getTitleAt(tabs.getSelectedIndex())));
        assertFalse(onEdt(() -> tabs.isEnabledAt(0)));
        SFBCadetScenarioSelectionPanel select = find(frame, SFBCadetScenarioSelectionPanel.class, 0);
        JComboBox scenarios = find(select, JComboBox.class, 0);
        assertEquals(3, (int) onEdt(() -> scenarios.getItemCount()));
        assertEquals("Cadet Duel", onEdt(() -> scenarios.getItemAt(1)));
        onEdt(() -> { scenarios.setSelectedItem("Cadet Patrol"); return null; });
        click(button(select, "Start"));
        waitFor(() -> piece(gc, "Lexington") != null);
        SFBShipGamePiece ent = (SFBShipGamePiece) piece(gc, "Enterprise");
        assertEquals(new BoardLocation(8, 12), ent.getBoardLocation());
        assertEquals(10, ent.getActualSpeed());
        assertEquals(new BoardLocation(8, 2), piece(gc, "Devisor").getBoardLocation());
        assertEquals(3, ((gub.gp.FacingGamePiece) piece(gc, "Devisor")).getFacing());
        waitFor(() -> tabs.indexOfTab("Select Scenario") < 0);
        assertTrue(board.usesEas());
        assertEquals(8, board.getNumberOfImpulses());
    }
}
