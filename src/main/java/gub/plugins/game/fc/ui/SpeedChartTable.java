/*
 * Shows a one-row speed chart as a table that the user cannot click. It marks speeds by selecting
 * their columns. currentSpeeds mirrors the speeds now marked, with no duplicates. Speeds that the
 * model cannot map to a column are ignored. Mouse events are turned off, and contains always
 * reports false, so only code can change the marking.
 */
package gub.plugins.game.fc.ui;

import java.awt.AWTEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class SpeedChartTable extends JTable {

	List currentSpeeds = new ArrayList();

    public SpeedChartTable() {
		super (new SpeedChartTableModel());
		// With mouse and mouse-motion events turned off, clicks and drags never change which
		// columns are selected.
		disableEvents (AWTEvent.MOUSE_EVENT_MASK);
		disableEvents (AWTEvent.MOUSE_MOTION_EVENT_MASK);
		setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Selection is kept to whole columns, so each marked speed highlights its column.
		setRowSelectionAllowed (false); // do not allow selecting rows
		setColumnSelectionAllowed (true);
    }

	/**
	 * We intercept this method because we do not want to allow any events
	 * to be processed on this table. 
	 * <p>
	 * Returning false to this method disables the events.
	 */
	public boolean contains (int x, int y) {
		return false;
	}
    public void clearSpeeds() {
		clearSelection();
		// Resets the marking to an empty list after clearing the table selection.
		currentSpeeds = new Vector();
    }
    public void setSpeeds (String[] speeds) {
		clearSpeeds();
		// A null array leaves no columns marked and sets currentSpeeds to null. A later setSpeed
		// creates a new list.
		if (speeds == null) {
			currentSpeeds = null;
			return;
		}

		for (int i = 0; i < speeds.length; i++) {
			setSpeed (speeds[i]);
		}
    }

    public void setSpeeds (java.util.List speeds) {
		clearSpeeds();
		if (speeds == null) {
			// speeds is null here, so this also leaves currentSpeeds null, just like the array
			// version.
			currentSpeeds = speeds;
			return;
		}
		for (int i = 0; i < speeds.size(); i++) {
			setSpeed ((String) speeds.get(i));
		}
    }

    public void setSpeed (String speed) {
		if (speed == null) return;

		SpeedChartTableModel model = (SpeedChartTableModel) getModel();
		int column = model.convertSpeedToColumn (speed);
		// Speeds the model does not know give -1 and are skipped. They are neither marked nor
		// recorded.
		if (column >=0 ) {
			addColumnSelectionInterval (column, column);
			if (currentSpeeds == null)
				currentSpeeds = new Vector();
			// Repeated calls with the same speed keep a single entry.
			if (currentSpeeds.contains (speed) == false)
				currentSpeeds.add (speed);
		}
    }
    public void clearSpeed (String speed) {
		SpeedChartTableModel model = (SpeedChartTableModel) getModel();
		int column = model.convertSpeedToColumn (speed);
		if (column >=0 ) {
			// A speed with no column leaves both the selection and the list unchanged.
			removeColumnSelectionInterval (column, column);
			if (currentSpeeds != null)
				currentSpeeds.remove (speed);
		}
    }
}
