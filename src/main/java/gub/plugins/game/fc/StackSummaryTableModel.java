/*
 * A two-column table model over an array of SSD stacked-system box summaries, replaced as a whole
 * by `setStackedSummary`, which notifies listeners. Rows whose kind SSD treats as a stacked
 * summary box show the kind name and the designation list. Other rows show their label and box
 * count. A null array gives no rows.
 */
package gub.plugins.game.fc;

import javax.swing.table.AbstractTableModel;

public class StackSummaryTableModel extends AbstractTableModel
{
	SSD.StackedSystemBoxSummary[] rows;
	public void setStackedSummary(SSD.StackedSystemBoxSummary summary[])
	{
		rows = summary;
		fireTableDataChanged();
	}
	public int getRowCount()
	{
		if(rows == null)
			return 0;
		else
			return rows.length;
	}
	public int getColumnCount()
	{
		return 2;
	}
	/**
	 * Indexes the array directly, so the row must be within 0 to `getRowCount()` - 1.
	 */
	public SSD.StackedSystemBoxSummary getRow(int row)
	{
		return rows[row];
	}
	public String getColumnName(int col)
	{
		if(col == 0)
			return "System";
		else
			return "Number";
	}
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		switch(columnIndex)
		{
			case 0:
				// The same kind test chooses the text for both columns, so each row shows either a
				// kind with designations or a label with a count.
				if(SSD.isStackedSummaryBox(rows[rowIndex].getKind()))
					return SSD.getKindName(rows[rowIndex].getKind());
				else
					return rows[rowIndex].getLabel();

			case 1:
				if(SSD.isStackedSummaryBox(rows[rowIndex].getKind()))
					return rows[rowIndex].getDesignationList();
				else
					return "" + rows[rowIndex].getNumOfBoxes();

			default:
				return "";
		}
	}
}
