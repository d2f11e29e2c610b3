/*
 * Presents one TurnModeChart.TurnMode as a table of one row whose columns come from the mode's
 * array. Replacing the mode fires a structure change, so a JTable that uses this model rebuilds
 * its columns and headers.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.TurnModeChart;

import javax.swing.table.AbstractTableModel;

/**
 * One row of a turn mode: column i is turn mode i + 1 and shows the speeds it holds for.
 */
public class TurnModeTableModel extends AbstractTableModel
{
    private TurnModeChart.TurnMode turnMode;

    public TurnModeTableModel(TurnModeChart.TurnMode turnMode)
    {
        this.turnMode = turnMode;
    }

    /** A null mode empties the table. */
    public void setTurnMode(TurnModeChart.TurnMode turnMode)
    {
        this.turnMode = turnMode;
        // A structure change rather than a data change, because the column count follows the
        // length of the new mode's array.
        fireTableStructureChanged();
    }

    public int getRowCount()
    {
        return 1;
    }

    public int getColumnCount()
    {
        if (turnMode == null || turnMode.getMode() == null)
            return 0;
        return turnMode.getMode().length;
    }

    public String getColumnName(int col)
    {
        // Headers count from 1, so column 0 is titled "1".
        return "" + (col + 1);
    }

    public Object getValueAt(int row, int col)
    {
        // Only columns that getColumnCount reported reach this call, so a null mode, which reports
        // zero columns, never gets here.
        return turnMode.getMode()[col].toString();
    }
}
