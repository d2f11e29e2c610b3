/*
 * Checks how the expendable table accepts and refuses rack loads, both from picks in each cell's
 * drop-down list and from pasted or cut text. A fresh frame with three racks is built before each
 * test and disposed after it. pick and paste run later on the event thread, because a refusal
 * opens a modal dialog that would block an onEdt call. The tests then wait for the load or for the
 * dialog, which refusal reads and closes.
 */
package gub.plugins.game.sfb.expendable;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rack loads in the expendable table: drone racks of kinds 14 (4 spaces, containers up to 2),
 * 47 (containers of 1 or 2) and 61 (containers up to 1), with the drones of TournDrone.lib.
 */
public class ExpendableTableTest
{
    /**
     * Rebuilt by open for each test and disposed by close.
     */
    JFrame frame;
    ExpendableTable table;

    @Before
    public void open() throws Exception
    {
        Vector boxes = new Vector();
        boxes.addElement(new ExpendableBox(14, "A"));
        boxes.addElement(new ExpendableBox(47, "B"));
        boxes.addElement(new ExpendableBox(61, "C"));
        // The table and frame are created and shown on the event thread.
        onEdt(() -> {
            table = new ExpendableTable(new SFBPlugin(), boxes);
            table.setEditable(true);
            frame = new JFrame("Racks");
            frame.add(new JScrollPane(table));
            frame.pack();
            frame.setVisible(true);
            return null;
        });
    }

    @After
    public void close() throws Exception
    {
        onEdt(() -> { frame.dispose(); return null; });
    }

    /** Picks the choice from the cell's drop-down list, later on the event thread as a refusal shows a modal dialog. */
    void pick(int row, int col, String choice)
    {
        SwingUtilities.invokeLater(() -> {
            table.editCellAt(row, col);
            JComboBox combo = (JComboBox) table.getEditorComponent();
            // Items are matched by their String.valueOf text. A choice with no matching item
            // leaves the selection as it was.
            for(int i = 0; i < combo.getItemCount(); i++)
                if(choice.equals(String.valueOf(combo.getItemAt(i))))
                    combo.setSelectedIndex(i);
            // The edit is committed only if the table is still editing.
            if(table.isEditing())
                table.getCellEditor().stopCellEditing();
        });
    }

    /** Pastes the text at the row through the table's transfer handler, later on the event thread. */
    void paste(int row, Transferable text)
    {
        SwingUtilities.invokeLater(() -> {
            table.setRowSelectionInterval(row, row);
            // The row is selected first, because the import works on the selected row.
            table.getTransferHandler().importData(new TransferHandler.TransferSupport(table, text));
        });
    }

    /** The message of the error dialog with the title, closed with OK. */
    static Object refusal(String title) throws Exception
    {
        Window w = waitForWindow(title);
        Object msg = onEdt(() -> find(w, JOptionPane.class, 0).getMessage());
        click(button(w, "OK"));
        // Waits until the dialog is gone so the next step does not run under it.
        waitFor(() -> !w.isShowing());
        return msg;
    }

    String load(int row) throws Exception
    {
        return onEdt(() -> table.exportLoad(row));
    }

    @Test
    public void rackSizeChecks() throws Exception
    {
        pick(0, 1, "IV M");
        pick(0, 2, "IV M");
        // The picks run later, so the test waits until the load shows both drones.
        waitFor(() -> "Type-IV M|Type-IV M".equals(table.exportLoad(0)));
        pick(0, 3, "I M");
        // A third drone in row 0 is refused and the row keeps its two drones.
        assertEquals("Drone/Missile selected will not fit in the rack. Not enough room", refusal("Not Enough Room"));
        assertEquals("Type-IV M|Type-IV M", load(0));

        pick(1, 1, "VI M");
        assertEquals("Drone/Missile selected is too small for the rack. Too small.", refusal("Too Small to fit"));
        assertEquals("", load(1));

        // the pasted lines are matched against row B's choices; row C takes no heavy drone
        paste(1, new StringSelection("Type-IV F\nType-IV F"));
        // Only the first pasted line is taken, and the second is refused as too large.
        assertEquals("Drone/Missile selected is too large for the rack. Too Large.", refusal("Too Large to fit"));
        assertEquals("Type-IV F", load(1));
        assertEquals("", load(2));
    }

    @Test
    public void cutAndPasteLoad() throws Exception
    {
        pick(0, 1, "I M");
        pick(0, 2, "ADD");
        waitFor(() -> "Type-I M|ADD".equals(table.exportLoad(0)));
        Clipboard clip = new Clipboard("racks");
        onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            // MOVE empties row 0 once its load is on the clipboard.
            table.getTransferHandler().exportToClipboard(table, clip, TransferHandler.MOVE);
            return null;
        });
        assertEquals("", load(0));
        paste(2, clip.getContents(null));
        waitFor(() -> "Type-I M|ADD".equals(table.exportLoad(2)));
    }
}
