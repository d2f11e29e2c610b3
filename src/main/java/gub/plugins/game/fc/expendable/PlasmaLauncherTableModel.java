/*
 * Swing table model with one row per PlasmaLauncher in the vector. Column 0 shows the designator,
 * column 1 the loaded def, and each further column a Boolean for one PPT, up to the largest total
 * among the launchers.
 */
package gub.plugins.game.fc.expendable;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PlasmaLauncherTableModel extends AbstractTableModel {
	/**
	 * Shown in column 1 for an unloaded launcher, so the editor has an empty def rather than null.
	 */
	public final static ExpendableTypeDef empty = new ExpendableTypeDef();
	Vector tubes;
	int maxCols;
	public PlasmaLauncherTableModel(Vector tubes) {
		this.tubes = tubes;
		// The vector must be non-null here, because calcMaxCol iterates it. The column count is
		// fixed at this point, so later changes to the launchers are not reflected.
		calcMaxCol();
	}
	
	protected void calcMaxCol() {
		maxCols = 0;
		for (int i = 0; i < tubes.size(); i++) {
			PlasmaLauncher tube = (PlasmaLauncher)tubes.elementAt(i);
			maxCols = Math.max(maxCols, tube.getTotalPpts());
			tube = null;
		}
	}
	
	public Class getColumnClass(int col) { 
		if (col > 1)
			return java.lang.Boolean.class;
		else
			return java.lang.Object.class;
	}
	
	public String getColumnName(int col) { 
		if (col == 0)
			return "Launcher";
		if (col == 1)
			return "Loaded With";
		return "PPT Used";
	}

	public int getColumnCount() {
		if (tubes == null)
			return 0;
		return maxCols + 2;
	}
	
	public int getRowCount() {
		if (tubes == null)
			return 0;
		return tubes.size();
	}
	
	public Object getValueAt(int row, int col) {
		PlasmaLauncher tube = (PlasmaLauncher)tubes.elementAt(row);
		if (col == 0)
			return tube.getDesignator();
		if (col == 1) {
			if (tube.getLoadedWith() == null)
				return empty;
			return tube.getLoadedWith();
		}
		// PPTs used is total minus left, and the first numUsed Boolean columns are checked. For
		// total 3 and 1 left, numUsed is 2, so columns 2 and 3 are true and column 4 is false.
		// Launchers with smaller totals show false in the extra columns.
		int numUsed = ((int)tube.getTotalPpts()) - ((int)tube.getNumPptsLeft());
		if (col >= numUsed + 2)
			return false;
		return true;
	}
	
	/**
	 * Only the loaded-with column is editable, so through a JTable the PPT checkboxes only
	 * display.
	 */
	public boolean isCellEditable(int row, int col) {
		if (col == 1)
			return true;
		return false;
	}

	/**
	 * Null or an empty def unloads the launcher. In PPT columns, true uses a PPT and false returns
	 * one, with no bounds check. The update event reaches the panel's tableChanged.
	 */
	public void setValueAt(Object value, int row, int col) {
		PlasmaLauncher tube = (PlasmaLauncher)tubes.elementAt(row);
		if (col == 1) {
			ExpendableTypeDef def = (ExpendableTypeDef)value;
			if (def == null || def.isEmpty())
				tube.setLoadedWith(null);
			else
				tube.setLoadedWith((ExpendableTypeDef)value);
		} else if (col > 1) {
			Boolean b = (Boolean)value;
			if (b.booleanValue())
				tube.setNumPptsLeft(tube.getNumPptsLeft() - 1);
			else
				tube.setNumPptsLeft(tube.getNumPptsLeft() + 1);
		}
		fireTableCellUpdated(row, col);
	}
}
