/*
 * Builds a table with one row per shuttle bay across the player's own ships, each row pairing the
 * ship with a ShuttleTargetSelection that the table edits in place. A bay starts from a fresh
 * selection unless the previous map holds one for that ship with the same bay number. Callers
 * should run validateTargeting before getTargetSelection, which groups the marked rows back into
 * arrays keyed by ship id.
 */
package gub.plugins.game.sfb.gp;

import gub.plugins.game.sfb.SFBGameBoardController;
import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The shuttles of the player's ships, one row per shuttle bay: which to launch, with name, facing
 * and speed. Launches given before (ship id to ShuttleTargetSelection[]) are shown again.
 */
public class MultiShipShuttleLaunchPanel extends JComponent
{
	static final String[] colNames = {"Ship","Bay","Launch","Name","Facing","Speed"};

	/**
	 * Rows run in ship order, then bay order; LaunchModel indexes this list directly by table row.
	 */
	List rows = new ArrayList(); // of Object[]{ship, ShuttleTargetSelection}
	JTable table;

	public MultiShipShuttleLaunchPanel(SFBGameBoardController gc,Map previous)
	{
		Vector mine = gc.getMyGamePieces(false);
		for (int i = 0; i < mine.size(); i++)
		{
			// Pieces that are not SFBShipGamePiece get no rows.
			if (!(mine.elementAt(i) instanceof SFBShipGamePiece)) continue;
			SFBShipGamePiece ship = (SFBShipGamePiece)mine.elementAt(i);
			Vector bays = ship.getShuttleBoxAssignments();
			// previous may be null, and a ship missing from it keeps fresh selections for all its
			// bays.
			ShuttleTargetSelection[] before = previous == null ? null : (ShuttleTargetSelection[])previous.get(ship.getID());
			for (int b = 0; b < bays.size(); b++)
			{
				// Bay numbers start at 1, so the first assignment is bay 1.
				ShuttleTargetSelection sel = new ShuttleTargetSelection(b+1,(ShuttleBoxAssignment)bays.elementAt(b));
				// If several previous selections share a bay number, the last one in the array
				// wins.
				for (int k = 0; before != null && k < before.length; k++)
					if (before[k].getBayNum() == b+1) sel = before[k];
				rows.add(new Object[]{ship,sel});
			}
		}
		table = new JTable(new LaunchModel());
		setLayout(new BorderLayout());
		add(new JScrollPane(table),BorderLayout.CENTER);
	}

	public JTable getTable()
	{
		return(table);
	}

	/**
	 * Every shuttle marked to launch needs a name and a facing A-F; the player is told otherwise.
	 */
	public boolean validateTargeting()
	{
		// Commits a cell still being edited so its value is checked too.
		if (table.isEditing()) table.getCellEditor().stopCellEditing();
		for (int i = 0; i < rows.size(); i++)
		{
			ShuttleTargetSelection sel = (ShuttleTargetSelection)((Object[])rows.get(i))[1];
			if (!sel.isLaunch()) continue;
			// The facing must be one letter from A to F, e.g. "B" passes but "G" or "AB" fail;
			// setValueAt has already trimmed and upper-cased it.
			if (sel.getName() == null || sel.getName().trim().length() == 0 || sel.getFacing() == null
				|| sel.getFacing().length() != 1 || "ABCDEF".indexOf(sel.getFacing()) < 0)
			{
				// Stops at the first bad row; later rows are not checked.
				JOptionPane.showMessageDialog(this,"Each shuttle launched needs a name and a facing (A-F)","User Error",
											  JOptionPane.ERROR_MESSAGE);
				return(false);
			}
		}
		return(true);
	}

	/**
	 * The shuttles to launch by ship id; null when none is marked.
	 */
	public Map getTargetSelection()
	{
		Map result = new HashMap();
		for (int i = 0; i < rows.size(); i++)
		{
			Object[] row = (Object[])rows.get(i);
			ShuttleTargetSelection sel = (ShuttleTargetSelection)row[1];
			if (!sel.isLaunch()) continue;
			String id = ((SFBShipGamePiece)row[0]).getID();
			// Grows the ship's array by one per marked bay, keeping row order, e.g. bays 1 and 3
			// marked give a two-element array [bay 1, bay 3].
			ShuttleTargetSelection[] old = (ShuttleTargetSelection[])result.get(id);
			ShuttleTargetSelection[] list = new ShuttleTargetSelection[old == null ? 1 : old.length+1];
			if (old != null) System.arraycopy(old,0,list,0,old.length);
			list[list.length-1] = sel;
			result.put(id,list);
		}
		// Null rather than an empty map when nothing is to launch.
		return(result.size() == 0 ? null : result);
	}

	class LaunchModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return(rows.size());
		}

		public int getColumnCount()
		{
			return(colNames.length);
		}

		public String getColumnName(int col)
		{
			return(colNames[col]);
		}

		/**
		 * Boolean makes Launch a checkbox and Integer gives Bay and Speed numeric editing in the
		 * JTable.
		 */
		public Class getColumnClass(int col)
		{
			if (col == 2) return(Boolean.class);
			if (col == 1 || col == 5) return(Integer.class);
			return(String.class);
		}

		public boolean isCellEditable(int row,int col)
		{
			// Ship and Bay columns are read-only.
			return(col >= 2);
		}

		public Object getValueAt(int row,int col)
		{
			Object[] r = (Object[])rows.get(row);
			ShuttleTargetSelection sel = (ShuttleTargetSelection)r[1];
			switch (col)
			{
				case 0: return(((SFBShipGamePiece)r[0]).getLabel());
				case 1: return(new Integer(sel.getBayNum()));
				case 2: return(Boolean.valueOf(sel.isLaunch()));
				case 3: return(sel.getName());
				case 4: return(sel.getFacing());
				default: return(new Integer(sel.getSpeed()));
			}
		}

		public void setValueAt(Object obj,int row,int col)
		{
			ShuttleTargetSelection sel = (ShuttleTargetSelection)((Object[])rows.get(row))[1];
			// A null value leaves the selection unchanged.
			if (obj == null) return;
			if (col == 2) sel.setLaunch(((Boolean)obj).booleanValue());
			else if (col == 3) sel.setName(obj.toString());
			else if (col == 4) sel.setFacing(obj.toString().trim().toUpperCase());
			else if (col == 5) sel.setSpeed(((Integer)obj).intValue());
			fireTableCellUpdated(row,col);
		}
	}
}
