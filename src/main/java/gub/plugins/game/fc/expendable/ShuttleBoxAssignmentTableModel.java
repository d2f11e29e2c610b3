/*
 * Presents a Vector of ShuttleBoxAssignment rows as a three-column Swing table, with box, kind and
 * mission columns. The Vector is held by reference, so rows are read from it on every call. Kind
 * and mission cells are edited through setValueAt, which writes the new string into the assignment
 * and fires a cell update. Code that changes an assignment some other way calls updateShuttleBox
 * to have views redraw that row.
 */
package gub.plugins.game.fc.expendable;

import gub.GameController;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ShuttleBoxAssignmentTableModel extends AbstractTableModel {
	Vector bays;
	GameController gc;
	public static final int BOX_COLUMN = 0;
	public static final int KIND_COLUMN = 1;
	public static final int MISSION_COLUMN = 2;

	public ShuttleBoxAssignmentTableModel(Vector bays, GameController gc) {
		this.bays = bays;
		this.gc = gc;

	}
	
	public ShuttleBoxAssignment getShuttleBox(int row)
	{
		return (ShuttleBoxAssignment) bays.elementAt(row);
	}

	public void updateShuttleBox(int row) {
		fireTableRowsUpdated(row,row);
	}
	
	public Class getColumnClass(int column) {
		return Object.class;
	}
	
	public ShuttleBoxAssignment getAssignment(int row) {
		return (ShuttleBoxAssignment) bays.elementAt(row);
	}

	public String getColumnName(int column) {
		if (column == 0) return "Box";
		if (column == 1) return "Kind";
		return "Mission";
	}
	public int getColumnCount() {
		// A null Vector reports zero columns and zero rows, so the table shows up empty instead of
		// failing.
		if (bays == null) return 0;
		return 3;
	}
	
	public int getRowCount() {
		if (bays == null) return 0;
		return bays.size();
	}
	
	public Object getValueAt(int row, int col) {
		ShuttleBoxAssignment bay = (ShuttleBoxAssignment) bays.elementAt(row);
		// Joins box type and bay number, for example type "Shuttle" and bay 2 give "Shuttle #2".
		if (col == BOX_COLUMN) return bay.getBoxType()+" #"+bay.getBay();
		if (col == KIND_COLUMN) return bay.getKind();
		if (col == MISSION_COLUMN) return bay.getMission();
		return null;
	}

	public boolean isCellEditable(int row, int col) {
		ShuttleBoxAssignment bay = (ShuttleBoxAssignment) bays.elementAt(row);
		// The box label is built from two fields, so it has no single value that setValueAt could
		// write back.
		if (col == BOX_COLUMN) return false;
		return true;
	}

	public void setValueAt(Object obj, int row, int col) {
		ShuttleBoxAssignment bay = (ShuttleBoxAssignment) bays.elementAt(row);
		if (col == BOX_COLUMN) {
			return;
		} else if (col == KIND_COLUMN) {
			// The cast means a non-String editor value throws ClassCastException before anything
			// is stored.
			bay.setKind((String)obj);
		} else if (col == MISSION_COLUMN) {
			bay.setMission((String)obj);
		}
		fireTableCellUpdated(row,col);
	}

}
