/*
 * Plays a Single Player game of the StarFleetMarines plug-in through its windows, one step per
 * test in name order. The static frame, board and controller set in b_ carry the game to the later
 * tests. c_ places Red and Blue, d_ moves and turns Red, f_ and g_ move Blue by writing its
 * boardLocation attribute directly, and h_ removes Red, so each test relies on those before it.
 * Hexes are typed as four digits; "0508" is read back as BoardLocation(5, 8).
 */
package gub;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.board.GameBoard;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;

import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pd.pfranz.map.BoardLocation;

/**
 * A Single Player game of the sfm plug-in, worked through its windows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameWindowTest
{
    static GameFrame frame;
    static GameBoard board;
    static GameController gc;

    @BeforeClass
    public static void start() throws Exception
    {
        // Starts the client and logs in to Single Player Mode before any test opens a game.
        startAndLogin("Kirk");
    }

    @Test
    public void a_badNameIsRefused() throws Exception
    {
        // The # in "a#b" must be refused with a message naming the room; the message is closed so
        // no stray window is left for later tests.
        createGame("StarFleetMarines", "a#b");
        Window msg = waitForWindow("Message");
        assertEquals("I am sorry but a#b is not a valid room name",
            onEdt(() -> find(msg, JOptionPane.class, 0).getMessage()));
        click(button(msg, "OK"));
        waitFor(() -> !msg.isShowing());
    }

    @Test
    public void b_newGameOpensBoardChatAndPieces() throws Exception
    {
        // The room window is titled "SFM_Alpha", while the pieces window uses the game name:
        // "Pieces - Alpha".
        frame = newGame("StarFleetMarines", "Alpha", "SFM_Alpha");
        board = frame.getGamePanel().getGameBoard();
        gc = frame.getGamePanel().getGameController();
        assertTrue(onEdt(() -> board.isShowing()));
        assertNotNull(find(frame, JTextPane.class, 0));
        waitForWindow("Pieces - Alpha");
    }

    @Test
    public void c_addTwoPieces() throws Exception
    {
        Window pieces = waitForWindow("Pieces - Alpha");
        click(button(pieces, "Add..."));
        Window add = waitForWindow("Add Piece");
        // For each pair, the first list entry is chosen as the piece type, the first text field
        // takes the hex and the second the label. The loop waits for each piece to appear in the
        // controller before adding the next.
        for(String[] p : new String[][] { { "0505", "Red" }, { "0508", "Blue" } })
        {
            onEdt(() -> {
                find(add, JList.class, 0).setSelectedIndex(0);
                find(add, JTextField.class, 0).setText(p[0]);
                find(add, JTextField.class, 1).setText(p[1]);
                return null;
            });
            click(button(add, "Add"));
            waitFor(() -> piece(gc, p[1]) != null);
        }
        assertEquals(new BoardLocation(5, 5), piece(gc, "Red").getBoardLocation());
        assertEquals(new BoardLocation(5, 8), piece(gc, "Blue").getBoardLocation());
        click(button(add, "Close"));
    }

    @Test
    public void d_selectMoveTurnAndInfo() throws Exception
    {
        GamePiece red = piece(gc, "Red");
        // Pressing the left button on Red's hex selects it; dragging and releasing at (7, 5) moves
        // it there, and g_ later builds on that hex.
        mouse(board, MouseEvent.MOUSE_PRESSED, new BoardLocation(5, 5), MouseEvent.BUTTON1, false);
        assertTrue(onEdt(() -> board.getSelectedGamePieces().contains(red)));
        mouse(board, MouseEvent.MOUSE_DRAGGED, new BoardLocation(7, 5), MouseEvent.BUTTON1, false);
        mouse(board, MouseEvent.MOUSE_RELEASED, new BoardLocation(7, 5), MouseEvent.BUTTON1, false);
        waitFor(() -> new BoardLocation(7, 5).equals(red.getBoardLocation()));

        // The board popup is opened at Red's hex, and the item is then found in the piece's own
        // popup menu; Turn Right must leave a facing of 1.
        openPopup(board, new BoardLocation(7, 5));
        menu(red.getPopupMenu(), "Turn Right");
        waitFor(() -> ((FacingGamePiece) red).getFacing() == 1);

        menu(red.getPopupMenu(), "Info...");
        Window info = waitForWindow("Marine Squad Info");
        JTable table = find(info, JTable.class, 0);
        // Passes when any cell of the info table shows the label, whatever its row or column.
        assertTrue(onEdt(() -> {
            for(int r = 0; r < table.getRowCount(); r++)
                for(int c = 0; c < table.getColumnCount(); c++)
                    if("Red".equals(String.valueOf(table.getValueAt(r, c))))
                        return true;
            return false;
        }));
    }

    @Test
    public void e_boardPopup() throws Exception
    {
        openPopup(board, new BoardLocation(10, 10));
        // The roll shows only in the chat text, so the test waits for "rolled" to appear there.
        menu(board.getPopupMenu(), "Roll 2 Dice");
        waitFor(() -> chat(frame).contains("rolled"));
    }

    @Test
    public void f_chartAndRangeTracker() throws Exception
    {
        openPopup(board, new BoardLocation(12, 12));
        menu(board.getPopupMenu(), "Marines Chart");
        waitForWindow("Marines Chart - SFM_Alpha");

        click(button(frame, "Range Tracker..."));
        Window tracker = waitForWindow("Range Tracker");
        click(button(tracker, "Add"));
        Window add = waitForWindow("Add Entry");
        // The second entry of the second combo is picked, and the new row's third column must
        // equal the map range between Red and Blue.
        onEdt(() -> { find(add, javax.swing.JComboBox.class, 1).setSelectedIndex(1); return null; });
        click(button(add, "OK"));
        JTable table = find(tracker, JTable.class, 0);
        waitFor(() -> table.getRowCount() == 1);
        int range = board.getMap().range(piece(gc, "Red").getBoardLocation(), piece(gc, "Blue").getBoardLocation());
        assertEquals(String.valueOf(range), onEdt(() -> String.valueOf(table.getValueAt(0, 2))));

        // Blue is moved by writing its attribute on the event thread rather than by the mouse. The
        // new range is first checked to differ from the old one, so the wait proves that the
        // tracker updated.
        onEdt(() -> { piece(gc, "Blue").getAttributeObject().setAttribute("boardLocation", new BoardLocation(5, 12)); return null; });
        int moved = board.getMap().range(piece(gc, "Red").getBoardLocation(), new BoardLocation(5, 12));
        assertNotEquals(range, moved);
        waitFor(() -> String.valueOf(moved).equals(String.valueOf(table.getValueAt(0, 2))));
    }

    @Test
    public void g_piecesAtOneHex() throws Exception
    {
        // Blue is put on Red's hex (7, 5), so two pieces share it; a press and release there comes
        // before opening Pieces At This Hex.
        onEdt(() -> { piece(gc, "Blue").getAttributeObject().setAttribute("boardLocation", new BoardLocation(7, 5)); return null; });
        mouse(board, MouseEvent.MOUSE_PRESSED, new BoardLocation(7, 5), MouseEvent.BUTTON1, false);
        mouse(board, MouseEvent.MOUSE_RELEASED, new BoardLocation(7, 5), MouseEvent.BUTTON1, false);
        click(button(frame, "Pieces At This Hex..."));
        Window list = waitForWindow("Pieces at 0705");
        assertEquals(2, (int) onEdt(() -> find(list, JTable.class, 0).getRowCount()));
    }

    @Test
    public void ga_alarmListAddAndDelete() throws Exception
    {
        // ga_ sorts between g_ and h_ because '_' comes before 'a'. An alarm is added with the
        // second entry of the second combo, a name and the value 3. It is then deleted after
        // confirmation, leaving the list empty.
        click(button(frame, "Alarms..."));
        Window list = waitForWindow("Alarm List");
        click(button(list, "Add..."));
        Window type = waitForWindow("Type of Alarms");
        click(button(type, "OK"));
        Window edit = waitForWindow("Range Alarm");
        onEdt(() -> {
            find(edit, javax.swing.JComboBox.class, 1).setSelectedIndex(1);
            find(edit, JTextField.class, 0).setText("close");
            find(edit, JTextField.class, 1).setText("3");
            return null;
        });
        click(button(edit, "OK"));
        JTable table = find(list, JTable.class, 0);
        waitFor(() -> table.getRowCount() == 1);

        onEdt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        click(button(list, "Delete"));
        Window confirm = waitForWindow("Delete Alarm");
        click(button(confirm, "OK"));
        waitFor(() -> table.getRowCount() == 0);
    }

    @Test
    public void h_removePiece() throws Exception
    {
        GamePiece red = piece(gc, "Red");
        // removePiece opens a modal confirmation, so it is queued on the event thread and the Yes
        // button is answered from here; Blue must remain.
        SwingUtilities.invokeLater(() -> red.removePiece(board));
        Window confirm = waitForWindow("Remove Piece");
        click(button(confirm, "Yes"));
        waitFor(() -> piece(gc, "Red") == null);
        assertNotNull(piece(gc, "Blue"));
    }
}
