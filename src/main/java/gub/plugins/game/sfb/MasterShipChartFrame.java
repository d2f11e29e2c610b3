/*
 * Shows a read-only table of the chart that is current when the frame is built. The entries are
 * copied and sorted once, and each cell is read from its entry by the key at the column's index.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

/**
 * Shows the entries of the master ship chart, sorted by race and ship type.
 */
public class MasterShipChartFrame extends JFrame
{
    /**
     * columns and keys are parallel arrays: the header at an index names the column whose key sits
     * at that index.
     */
    static final String[]
        columns = { "Race", "Ship Type", "BPV", "Move Cost", "MSC Notes" },
        keys = { "race", "ship_type", "bpv", "move_cost", "msc_notes" };

    public MasterShipChartFrame()
    {
        super("Master Ship Chart");

        // getAllEntries returns a new Vector, so the sort does not reorder the chart's own list. A
        // later reload is not seen by a frame that is already open.
        final Vector
            entries = MasterShipChart.getMasterShipChart().getAllEntries();

        SortUtil.bubbleSort(entries, MasterShipChart.getSorting());

        JTable
            table = new JTable(new AbstractTableModel()
            {
                public int getRowCount()
                { return entries.size(); }

                public int getColumnCount()
                { return columns.length; }

                public String getColumnName(int col)
                { return columns[col]; }

                public Object getValueAt(int row, int col)
                {
                    String
                        value = ((MasterShipChart.Entry)entries.elementAt(row)).getValue(keys[col]);

                    // A missing value shows as a blank cell.
                    return value == null ? "" : value;
                }
            });

        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        setSize(500, 400);
    }
}
