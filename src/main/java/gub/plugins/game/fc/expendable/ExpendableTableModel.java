/*
 * Table model behind ExpendableTable: each row is one ExpendableBox from the caller's Vector,
 * column 0 its label and columns 1 to N its loaded entries, N being the largest container count
 * among the boxes' definitions. Edits arrive as ExpendableTypeWrapper values in setValueAt, which
 * removes, appends or replaces an entry after checking the box definition's limits and shows an
 * error dialog when a check fails. Cells accept edits only after setEditable(true) and only up to
 * each row's own capacity.
 */
package gub.plugins.game.fc.expendable;

import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ExpendableTableModel extends AbstractTableModel {
   /**
    * The caller's Vector of ExpendableBox, held by reference, so boxes the caller adds appear as
    * rows.
    */
   Vector boxes;
   /**
    * Computed only in the constructor; changing the boxes afterwards leaves the column count as it
    * was.
    */
   int maxCols;
   boolean editable;
   /**
    * Parent for error dialogs; null until setTable is called.
    */
   JTable table;
   FCPlugin plugin;

   public ExpendableTableModel(FCPlugin plugin, Vector boxes) {
      this.boxes = boxes;
      this.plugin = plugin;
      calcMaxCol();
   }
   public FCPlugin getPlugin() { return plugin; }
   public void setTable(JTable table) { this.table = table; }

	/**
	 * Box type decides the list; drone is tested first and plasma rack before plasma, so a type
	 * matching several tests gets the earliest list.
	 */
	public ExpendableTypeWrapper[] getExpendableList(int row) {
      ExpendableBox box = getExpendableBox(row);
      ExpendableTypeWrapper[] result = null;

		if (SSD.isDroneBox(box.getBoxType()))
			return Drone.getDroneWrapperList();
		if (SSD.isPlasmaRackBox(box.getBoxType()))
			return Plasma.getPlasmaRackWrapperList();
		if (SSD.isPlasmaBox(box.getBoxType()))
			return Plasma.getPlasmaWrapperList();
		return ExpendableTypeWrapper.getEmptyWrapperList();
	}
	protected void calcMaxCol() {
		maxCols = 0;
		if (boxes == null) return;
		for (int i=0; i<boxes.size(); i++) {
			ExpendableBox box = (ExpendableBox)boxes.elementAt(i);
			ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
			if (def == null) continue;
			// Boxes without a registered definition add no columns.
			maxCols = Math.max(maxCols, (int)(def.getMaxNumOfContainers()+.5));
			box = null;
		}
	}
   /**
    * Per-row capacity that isCellEditable uses to lock columns beyond it.
    */
   protected int getMaxColumn(int row) {
		if (boxes == null) return 0;

		ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
		ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
      if (def == null)  return 0;
      return (int)(def.getMaxNumOfContainers()+.5);
   }
   public ExpendableBox getExpendableBox(int row) {
      return (ExpendableBox)boxes.elementAt(row);
   }
   /**
    * Here column is a zero-based entry index, not a table column, which is offset by one for the
    * designator.
    */
   public ExpendableTypeDef getExpendableTypeDef(int row, int column) {
      ExpendableBox box = getExpendableBox(row);
      if (box == null) return null;
      if (box.getNumOfExpendables() <= column) return null;
      return box.getExpendable(column);
   }
   public void removeExpendableTypeDef(int row, int column) {
      ExpendableBox box = getExpendableBox(row);
      if (box == null) return;
      if (box.getNumOfExpendables() <= column) return;
      box.removeExpendable(column);
      fireTableRowsUpdated(row, row);
   }
   public void addExpendableTypeDef(int row, ExpendableTypeDef def) {
      ExpendableBox box = getExpendableBox(row);
      if (box == null) return;
      box.addExpendable(def);
      fireTableRowsUpdated(row, row);
   }
   public void setExpendableTypeDef(int row, int column, ExpendableTypeDef def) {
      ExpendableBox box = getExpendableBox(row);
      if (box == null) return;
      // An index past the end appends, and a row update is fired because the row's shape changes.
      if (box.getNumOfExpendables() <= column) {
         box.addExpendable(def);
         fireTableRowsUpdated(row, row);
      }
      else {
         box.setExpendable(column, def);
         fireTableCellUpdated(row, column);
      }
   }
	public String getColumnName(int col) {
		if (col == 0) return "Designator";
		return ""+col;
	}
	public int getColumnCount() {
		if (boxes == null) return 0;
		// One designator column plus maxCols slot columns.
		return maxCols+1;
	}
	public int getRowCount() {
		if (boxes == null) return 0;
		return boxes.size();
	}
	public Object getValueAt(int row, int col) {
		ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
		if (col == 0) return box.getLabel();
		// Column c shows entry c-1: with two entries, columns 1 and 2 show them and column 3
		// onward shows the empty wrapper.
		if (col > box.getNumOfExpendables())
			return ExpendableTypeWrapper.emptyWrapper;
		return new ExpendableTypeWrapper(box.getExpendable(col-1));
	}
	public boolean isCellEditable(int row, int col) {
		if (col == 0)
			return false;
      if (editable) {
         // With capacity 2 and maxCols 4, columns 1 and 2 are editable while 3 and 4 stay locked.
         if (col <= getMaxColumn(row))
            return true;
         return false;
      }
      return false;
	}
	public boolean isInverse(int row, int col) {
		if (col == 0)
			return false;
      if (editable) {
         // Marks exactly the slot columns locked by row capacity, and only while editing, so the
         // renderer shades them.
         return !isCellEditable(row, col);
      }
      return false;
	}
	public void clearExpendables(int row) {
		ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
		while (box.getNumOfExpendables() > 0) {
         box.removeExpendable(0);
		}
		fireTableRowsUpdated(row, row);
	}
	/**
	 * Checks only total size and count, without the min and max container size checks addDrone
	 * applies, and shows no dialog.
	 */
	public boolean isRoomForDrone(int row, ExpendableTypeDef typeDef) {
		ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
		ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());

		if (typeDef == null) return false;
		if (def == null) return false;

		ExpendableType type = ExpendableType.getType(def.getExpendableType());
		// Box size 6 with 4 used fits a size 2 entry (6 is not below 6) but rejects size 3.
		if (def.getSize() < (box.getTotalSizeUsed() + typeDef.getSize()))
			return false;
		if (box.getNumOfExpendables()+1 > def.getMaxNumOfContainers())
			return false;
		return true;
	}
	/**
	 * Checks run in order and the dialog reports only the first failure; on success the entry is
	 * appended and the row refreshed.
	 */
	public boolean addDrone(int row, ExpendableTypeDef typeDef) {
		ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
		ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
		if (typeDef == null) return false;
		if (def == null) return false;

		ExpendableType type = ExpendableType.getType(def.getExpendableType());
		if (def.getSize() < (box.getTotalSizeUsed() + typeDef.getSize())) {
			JOptionPane.showMessageDialog(table, "Drone/Missile selected will not fit in the rack. Not enough room",
				"Not Enough Room", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (typeDef.getSize() > def.getMaxContainerSize()) {
			JOptionPane.showMessageDialog(table, "Drone/Missile selected is too large for the rack. Too Large.",
				"Too Large to fit", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (typeDef.getSize() < def.getMinContainerSize()) {
			JOptionPane.showMessageDialog(table, "Drone/Missile selected is too small for the rack. Too small.",
				"Too Small to fit", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (box.getNumOfExpendables()+1 > def.getMaxNumOfContainers()) {
			JOptionPane.showMessageDialog(table, "Drone/Missile selected will not fit in the rack. Not more spaces left",
					"No Space Left", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		box.addExpendable(typeDef);
		fireTableRowsUpdated(row, row);
		return true;
	}
	public boolean setDrone(int row, int col, ExpendableTypeDef newTypeDef) {
		ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
		ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
		// Replaces entry col-1 in place, so no count check is needed.
		ExpendableTypeDef typeDef = box.getExpendable(col-1);
		if (def != null) {
         ExpendableType type = ExpendableType.getType(def.getExpendableType());
			float oldSize = typeDef.getSize();
			// Size used is recomputed without the old entry: box size 6, 6 used, old 2, new 3
			// gives 7 and is rejected.
			if (def.getSize() < (box.getTotalSizeUsed() - oldSize + newTypeDef.getSize())) {
				JOptionPane.showMessageDialog(table, "Drone/Missile selected will not fit in the rack. Not enough room",
					"Not Enough Room", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (newTypeDef.getSize() > def.getMaxContainerSize()) {
				System.out.println("container.size = "+newTypeDef.getSize()+" Box Def max size = "+def.getMaxContainerSize());
				JOptionPane.showMessageDialog(table, "Drone/Missile selected is too large for the rack. Too Large.",
				"Too Large to fit", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (newTypeDef.getSize() < def.getMinContainerSize()) {
				JOptionPane.showMessageDialog(table, "Drone/Missile selected is too small for the rack. Too small.",
					"Too Small to fit", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// No event is fired here; setValueAt fires it after a true result.
			box.setExpendable(col-1, newTypeDef);
			return true;
		}
		return false;
	}
	public void setValueAt(Object obj, int row, int col) {
		ExpendableBox box = (ExpendableBox)boxes.elementAt(row);
		ExpendableTypeWrapper wrap = (ExpendableTypeWrapper)obj;
		ExpendableTypeDef def;
		if (wrap == null)
			return;
		def = wrap.getDef();
		// A wrapper without a definition counts as choosing empty.
		if (def == null) {
			def = ExpendableTypeDef.emptyDef;
		}
		// Choosing empty in a slot past the last entry changes nothing.
		if (def.isEmpty() && col > box.getNumOfExpendables())
			return;
		if (def.isEmpty()) {
			// Removing shifts later entries left, so the row's following columns move down by one.
			box.removeExpendable(col-1);
			fireTableRowsUpdated(row, row);
		}
		else if (col > box.getNumOfExpendables()) {
			// Any column past the end appends at the end: with one entry, a choice in column 3
			// lands in column 2.
			if (addDrone(row, def)) fireTableRowsUpdated(row, row);
		}
		else {
			if (setDrone(row, col, def)) fireTableRowsUpdated(row, row);
		}
	}
   public boolean isEditable() { return editable; }
   public void setEditable(boolean value) { editable = value; }
}
