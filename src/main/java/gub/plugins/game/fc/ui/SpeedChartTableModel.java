/*
 * Supplies the speed chart as a read-only table with one row, one column per speed label, and the
 * label as both header and cell value. A negative speed maps to the same column as the positive
 * speed at the same position.
 */
package gub.plugins.game.fc.ui;

import javax.swing.table.AbstractTableModel;

public class SpeedChartTableModel extends AbstractTableModel {
	
	static final String[] speedsAvailable = {
			"24+1","24",
			"16+2","16+1","16",
			"08+3","08+2","08+1", "08",
			"00+4","00+3","00+2","00+1",
			"00",
	};
	/**
	 * Has the same length and order as speedsAvailable, so one index serves both arrays.
	 */
	static final String[] negativeSpeedsAvailable = {
			"-24+1","-24",
			"-16+2","-16+1","-16",
			"-08+3","-08+2","-08+1", "-08",
			"00+4","00+3","00+2","00+1",
			"00",
	};

	// Returns Column of speed. If not found, -1 is returned.
	public int convertSpeedToColumn (String speed) {
		// For example, "16+1" and "-16+1" both give column 3, "00" gives 13, and "12" gives -1.
		for (int i = 0; i < speedsAvailable.length; i++) {
			if (speedsAvailable[i].equals (speed)) return i;
			if (negativeSpeedsAvailable[i].equals (speed)) return i;
		}
		return -1;
	}
	public String getColumnName (int column) {
		return speedsAvailable[column];
	}

	public int getColumnCount() { return speedsAvailable.length; }
	/**
	 * Only one row is ever shown, so getValueAt ignores row.
	 */
	public int getRowCount() { return 1; }
	public Object getValueAt (int row, int col) {
		return speedsAvailable [col];
	}
	public boolean isCellEditable (int row, int col) {
		return false;
	}

}
