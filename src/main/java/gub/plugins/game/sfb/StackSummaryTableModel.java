/*
 * Read-only two-column table over an array of stacked box summaries supplied through
 * setStackedSummary. For kinds that SSD treats as stacked, a row shows the kind name and the
 * designation list; other rows show their label and box count.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class StackSummaryTableModel extends AbstractTableModel {

    SSD.StackedSystemBoxSummary[] rows;

    public StackSummaryTableModel() {
    }

    /**
     * Replaces the whole row array and repaints; passing null yields an empty table.
     */
    public void setStackedSummary(SSD.StackedSystemBoxSummary[] ss) {
        rows = ss;
        fireTableDataChanged();
    }

    public SSD.StackedSystemBoxSummary getRow(int index) {
        return rows[index];
    }

    public int getRowCount() {
        if (rows == null) return 0;
        return rows.length;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int col) {
        if (col == 0) return "System";
        return "Number";
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                if (SSD.isStackedSummaryBox(rows[rowIndex].getKind()))
                    return SSD.getKindName(rows[rowIndex].getKind());
                return rows[rowIndex].getLabel();
            case 1:
                if (SSD.isStackedSummaryBox(rows[rowIndex].getKind()))
                    return rows[rowIndex].getDesignationList();
                // The count is returned as text, matching the String form the stacked rows use for
                // this column.
                return "" + rows[rowIndex].getNumOfBoxes();
            default:
                return "";
        }
    }
}
