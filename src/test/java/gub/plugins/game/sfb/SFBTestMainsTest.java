/*
 * Runs the package's test mains and checks what they produce, either the text they print or the
 * windows they open. output captures a main's System.out for the console mains. The Swing mains
 * are started on the event thread, and then their buttons, tables and dialogs are driven through
 * SwingHelper, waiting on the model state after each click because the work happens on the event
 * thread.
 */
package gub.plugins.game.sfb;

import static gub.SwingHelper.*;
import static org.junit.Assert.*;

import gub.plugins.game.sfb.test.TestEAF;
import gub.plugins.game.sfb.test.TestEAFTable;
import gub.plugins.game.sfb.test.TestWeapons;
import gub.plugins.game.sfb.ui.PanelBox;
import gub.plugins.game.sfb.ui.PanelDegradationUI;
import gub.plugins.game.sfb_cadet.ai.TestRobotPlayer;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The sfb test mains, started as the README says (from the repository root).
 */
public class SFBTestMainsTest
{
    /**
     * A lambda that can throw checked exceptions, which Runnable cannot.
     */
    interface Main
    {
        void run() throws Exception;
    }

    /**
     * Swaps System.out for an auto-flushing stream over a byte buffer and restores the old stream
     * in finally, even if main throws. It returns what was printed, decoded with the default
     * charset.
     */
    static String output(Main main) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try
        {
            main.run();
        } finally
        {
            System.setOut(out);
        }
        return bytes.toString();
    }

    @Test
    public void testEafPrintsComputedValues() throws Exception
    {
        String out = output(() -> TestEAF.main(new String[0]));
        assertTrue(out, out.contains("Total = 8\nTorpA = 2"));
    }

    /**
     * Starts editing the cell, puts the text in its text field editor and commits it with
     * stopCellEditing. The assertTrue fails if the cell cannot be edited.
     */
    static void type(JTable table, int row, int col, String text) throws Exception
    {
        onEdt(() -> {
            assertTrue(table.editCellAt(row, col));
            ((JTextField) table.getEditorComponent()).setText(text);
            return table.getCellEditor().stopCellEditing();
        });
    }

    @Test
    public void testEafTableSaveAndLoad() throws Exception
    {
        onEdt(() -> { TestEAFTable.main(new String[0]); return null; });
        EafTableModel model = TestEAFTable.eafModel;
        JTable table = TestEAFTable.eaf;
        click(TestEAFTable.button);
        waitFor(() -> model.getColumnCount() == 2);
        type(table, 0, 1, "24");
        // The value typed in the table's first row is stored in the model's row 3, so the view and
        // model rows differ here.
        assertEquals("24", model.getValueAt(3, 1));

        click(TestEAFTable.submit);
        // After submit the model is in its during-turn state: row 0 is locked and row 8 can still
        // be edited.
        waitFor(() -> model.getDuringTurn());
        assertFalse(model.isCellEditable(0, 1));
        assertTrue(model.isCellEditable(8, 1));
        click(TestEAFTable.save);
        // str becomes non-null once the save has run, and the load below depends on it.
        waitFor(() -> TestEAFTable.str != null);

        click(TestEAFTable.button);
        waitFor(() -> model.getColumnCount() == 3);
        type(table, 0, 2, "30");
        click(TestEAFTable.load);
        // Loading returns to the two columns that were saved, with the 24 typed earlier, and drops
        // the third column and its 30.
        waitFor(() -> model.getColumnCount() == 2);
        assertEquals("24", model.getValueAt(0, 1));
        assertTrue(model.getDuringTurn());
    }

    @Test
    public void testWeaponsOpensCharts() throws Exception
    {
        onEdt(() -> { TestWeapons.main(new String[0]); return null; });
        click(button(TestWeapons.w, "Weapons"));
        Window charts = waitForWindow("Weapons Charts");
        JTabbedPane tabs = find(charts, JTabbedPane.class, 0);
        assertEquals("Phasers", tabs.getTitleAt(0));
        assertEquals("Heavy Weapons", tabs.getTitleAt(1));
        assertNotNull(find(charts, JTable.class, 0));
    }

    @Test
    public void panelDegradationShowsItsBoxes() throws Exception
    {
        onEdt(() -> { PanelDegradationUI.main(new String[0]); return null; });
        Window w = null;
        for (Window each : Window.getWindows())
            if (each.isShowing() && find(each, PanelDegradationUI.class, 0) != null)
                w = each;
        // The expected status of each of the ten boxes, in the order find returns them. The check
        // at the end makes sure there is no eleventh box.
        int[] status = {0, 0, 0, 2, 2, 2, 1, 1, 1, 1};
        for (int i = 0; i < status.length; i++)
        {
            PanelBox box = find(w, PanelBox.class, i);
            assertEquals(status[i], box.getStatus());
            Rectangle r = SwingUtilities.convertRectangle(box.getParent(), box.getBounds(), w);
            // Converts each box's bounds to window coordinates and checks that its bottom-left
            // pixel lies inside the window on screen.
            assertTrue("box " + i + " inside the window", w.getBounds().contains(r.x + w.getX(), r.y + r.height - 1 + w.getY()));
        }
        assertNull(find(w, PanelBox.class, 10));
    }

    @Test
    public void robotPlayerShieldAndArcChecks() throws Exception
    {
        String out = output(() -> TestRobotPlayer.main(new String[0]));
        assertTrue(out, out.contains("Range 5 complete"));
        assertTrue(out, out.contains("Adjusted Angle = 240"));
        // Besides the expected lines, the output must never contain "Failed".
        assertFalse(out, out.contains("Failed"));
    }
}
