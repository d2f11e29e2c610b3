/*
 * Plays a Single Player fc game through its windows: two ships are added, energy is allocated for
 * them, phases and impulses are stepped, and one ship is moved. The tests run in name order and
 * share the frame, board, controller and "Pieces - Duel" window made in start, and each test
 * builds on the state the one before it left: the ships from a_, the speeds from b_, and the
 * impulse reached in c_. The helpers answer option panes, read the board's phase on the event
 * thread, fire the game panel's Ctrl key bindings, and pick items from a piece's popup menu.
 */
package gub.plugins.game.fc;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.GameController;
import gub.GameFrame;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.ui.EnergyAllocationPanel;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * A Single Player (demo) game of the fc plug-in: ships added, energy allocated, phases stepped and
 * a ship moved, through the game's windows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FCTurnTest
{
    /**
     * Set once in start and used by every test; none of them are reset between tests.
     */
    static GameFrame frame;
    static FCGameBoard board;
    static GameController gc;
    static Window pieces;

    @BeforeClass
    public static void start() throws Exception
    {
        startAndLogin("Kirk");
        frame = newGame("FC", "Duel", "FC_Duel");
        board = (FCGameBoard) frame.getGamePanel().getGameBoard();
        gc = frame.getGamePanel().getGameController();
        pieces = waitForWindow("Pieces - Duel");
    }

    /** The text of the option pane with the title, answered with the button. */
    static String answer(String title, String buttonText) throws Exception
    {
        // Waits for the dialog and reads its message before clicking, because the pane goes away
        // with the click. It waits until the window is hidden, so the next step sees the state the
        // answer produced. A JTextArea message gives its text; any other message gives its string
        // form.
        Window w = waitForWindow(title);
        Object msg = onEdt(() -> find(w, JOptionPane.class, 0).getMessage());
        click(button(w, buttonText));
        waitFor(() -> !w.isShowing());
        return msg instanceof JTextArea ? ((JTextArea) msg).getText() : String.valueOf(msg);
    }

    static int phase() throws Exception
    {
        // The phase is read on the event thread, like other board state changed by the UI.
        return onEdt(() -> board.getCurrentPhase());
    }

    /** Runs what the game window binds to Ctrl and the key. */
    static void hotKey(int key) throws Exception
    {
        // The stroke is made with onKeyRelease set to true, so it matches only a binding made for
        // the key's release. The action is run with invokeLater and is not waited for, so callers
        // poll with waitFor.
        KeyStroke ks = KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK, true);
        JComponent panel = frame.getGamePanel();
        SwingUtilities.invokeLater(() -> {
            Action action = panel.getActionMap().get(panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks));
            SwingUtilities.notifyAction(action, ks, new KeyEvent(panel, KeyEvent.KEY_RELEASED,
                System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED), panel, 0);
        });
    }

    /** Opens the piece's popup on the board and picks the item. */
    static void popup(GamePiece gp, String label) throws Exception
    {
        openPopup(board, gp.getBoardLocation());
        menu(gp.getPopupMenu(), label);
    }

    @Test
    public void a_addShipsOfTheDemo() throws Exception
    {
        click(button(pieces, "Add..."));
        Window add = waitForWindow("Add Piece");
        JList list = find(add, JList.class, 0);
        // The demo offers exactly two pieces in its list. Each ship is added at a hex given as
        // text, then named in the "Ship" prompt.
        assertEquals(2, (int) onEdt(() -> list.getModel().getSize()));
        String[][] ships = { { "0505", "Ent" }, { "0508", "Kli" } };
        for(int i = 0; i < ships.length; i++)
        {
            // row is an effectively final copy of i, because the lambdas cannot capture the loop
            // variable.
            int row = i;
            onEdt(() -> {
                list.setSelectedIndex(row);
                find(add, JTextField.class, 0).setText(ships[row][0]);
                return null;
            });
            click(button(add, "Add"));
            Window prompt = waitForWindow("Ship");
            onEdt(() -> { find(prompt, JTextField.class, 0).setText(ships[row][1]); return null; });
            click(button(prompt, "OK"));
            waitFor(() -> piece(gc, ships[row][1]) != null);
        }
        click(button(add, "Close"));
        assertEquals(new BoardLocation(5, 5), piece(gc, "Ent").getBoardLocation());
        assertEquals(new BoardLocation(5, 8), piece(gc, "Kli").getBoardLocation());
        assertTrue(piece(gc, "Kli") instanceof FCShipGamePiece);
        // The chat line pairs the ship's name with its type and the hex it was added at.
        assertTrue(chat(frame).contains("Kli (Type:Klingon D7 (Squadron)) has been added at 0508"));
    }

    @Test
    public void b_energyAllocation() throws Exception
    {
        // Next Phase before energy allocation is refused with a message naming the player, and the
        // phase stays at 0.
        click(button(pieces, "Next Phase"));
        assertTrue(answer("Incomplete EA", "OK").contains("Kirk"));
        assertEquals(0, phase());

        EnergyAllocationPanel ea = find(frame, EnergyAllocationPanel.class, 0);
        click(button(ea, "Begin EA"));
        answer("Pre-Load Photons", "No");
        JTable table = find(ea, JTable.class, 0);
        waitFor(() -> table.isEnabled() && table.getRowCount() == 2);
        // Setting row 0's column 4 to 8 must lower column 3 by exactly 8; for example, a value of
        // 20 before would become 12.
        double before = onEdt(() -> Double.parseDouble(String.valueOf(table.getValueAt(0, 3))));
        onEdt(() -> { table.setValueAt("8", 0, 4); table.setValueAt("12", 1, 4); return null; });
        assertEquals(before - 8, onEdt(() -> Double.parseDouble(String.valueOf(table.getValueAt(0, 3)))), 0.01);
        // Kli's shield repair is still in the cell's editor when the EA is committed
        onEdt(() -> {
            table.editCellAt(1, table.getColumnCount() - 1);
            ((JTextField) table.getEditorComponent()).setText("2");
            return null;
        });

        click(button(ea, "Commit EA"));
        // The commit is confirmed with Yes. The chat then reports each ship's speed, and Kli's
        // shield repair of 2 shows that the value still held in the cell editor was taken at
        // commit.
        answer("Commit EAF", "Yes");
        waitFor(() -> chat(frame).contains("Ent is going 8."));
        assertTrue(chat(frame).contains("Kli is going 12."));
        assertEquals(8, ((FCShipGamePiece) piece(gc, "Ent")).getBaseSpeed());
        assertEquals(2, ((FCShipGamePiece) piece(gc, "Kli")).getShieldRepair());
    }

    @Test
    public void c_phasesStepWithChecks() throws Exception
    {
        // Ctrl+N and Next Phase both step the phase forward, and Prev Phase steps it back: 0 goes
        // to 1, back to 0, and then, through Next Phase and Ctrl+N, to phase 2 at impulse 0. Two
        // more Next Phase clicks reach impulse 2.
        hotKey(KeyEvent.VK_N);
        waitFor(() -> phase() == 1);
        click(button(pieces, "Prev Phase"));
        waitFor(() -> phase() == 0);
        click(button(pieces, "Next Phase"));
        hotKey(KeyEvent.VK_N);
        waitFor(() -> phase() == 2 && board.getCurrentImpulse() == 0);
        click(button(pieces, "Next Phase"));
        click(button(pieces, "Next Phase"));
        waitFor(() -> board.getCurrentImpulse() == 2);

        // Kli moves in this pulse and has not moved: the step waits for an answer
        click(button(pieces, "Next Phase"));
        // Answering No keeps impulse 2. The next Next Phase, answered Yes, moves on to impulse 3
        // while still in phase 2.
        assertTrue(answer("Next Impulse", "No").contains("Kli"));
        assertEquals(2, (int) onEdt(() -> board.getCurrentImpulse()));
        click(button(pieces, "Next Phase"));
        answer("Next Impulse", "Yes");
        waitFor(() -> board.getCurrentImpulse() == 3 && phase() == 2);
        // the window title tells the turn and impulse as the impulse panel does
        javax.swing.JLabel turnImp = onEdt(() -> {
            javax.swing.JLabel l;
            // Walks the labels by index until find returns null and keeps the first one whose text
            // starts with "Turn.Imp : ".
            for(int i = 0; (l = find(pieces, javax.swing.JLabel.class, i)) != null; i++)
                if(l.getText() != null && l.getText().startsWith("Turn.Imp : "))
                    return l;
            return null;
        });
        assertEquals("Turn.Imp : 1.1 (Pulse 4, Movement Phase)", onEdt(() -> turnImp.getText()));
        // The frame title must end with the same text as the label, following " - ".
        assertTrue(frame.getTitle(), frame.getTitle().endsWith(" - " + turnImp.getText()));
    }

    @Test
    public void d_shipMoves() throws Exception
    {
        FacingGamePiece ent = (FacingGamePiece) piece(gc, "Ent");
        // Each popup move is confirmed by its own chat line. The side-slip message uses the
        // location the board formats after the slip.
        popup(ent, "Move Forward");
        waitFor(() -> chat(frame).contains("Ent has moved to 0504A"));

        popup(ent, "Turn Right");
        waitFor(() -> chat(frame).contains("Ent has changed to facing B after 1 move(s)"));

        popup(ent, "Slip Left");
        answer("Select an Option", "Yes");
        waitFor(() -> chat(frame).contains("Ent has side-slipped to " + board.formatBoardLocation(ent.getBoardLocation())));

        popup(ent, "Cancel Move...");
        answer("Confirmation", "OK");
        waitFor(() -> chat(frame).contains("Move Cancelled for Ent"));
        // After the cancel, the ship must no longer move in impulse 3.
        assertFalse(((FCShipGamePiece) ent).movesImpulse(3));

        // moves are added in the first pulse of an impulse
        for(int i = 0; i < 6; i++)
            click(button(pieces, "Next Phase"));
        waitFor(() -> board.getCurrentImpulse() == 4 && phase() == 2);
        onEdt(() -> { board.setSelectedGamePiece(java.util.Collections.singletonList(ent)); return null; });
        click(button(pieces, "+1"));
        waitFor(() -> chat(frame).contains("Ent changed speed to 08+1"));
        // One added move does not yet make Ent move in impulse 6; a second "+1" in the same
        // sub-pulse does.
        assertFalse(((FCShipGamePiece) ent).movesImpulse(6));
        // a second move in the same sub-pulse plots the three-move pattern
        click(button(pieces, "+1"));
        waitFor(() -> chat(frame).contains("Ent changed speed to 08+2"));
        assertTrue(((FCShipGamePiece) ent).movesImpulse(6));
    }
}
