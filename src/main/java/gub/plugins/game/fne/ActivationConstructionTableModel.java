/*
 * Adapts a Vector of ActivationConstructionEntry rows for one race to a Swing table with seven
 * columns, indexed by the column constants. Rows are added with the model's race and removed by
 * index, and each change fires the matching table event so views refresh. getValueAt shows costs
 * formatted by the entry, and setValueAt parses edited strings back into it. Edits to any column
 * that feeds the total also refresh the total cell, and getTotal sums the row totals into an int.
 */
package gub.plugins.game.fne;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ActivationConstructionTableModel extends AbstractTableModel {

	/**
	 * Column indices shared by getColumnName, getValueAt, setValueAt and isCellEditable;
	 * getColumnCount returns 7 to match them.
	 */
	public static final int ACTIVATION_COLUMN = 0;
	public static final int NUMBER_COLUMN = 1;
	public static final int TYPE_COLUMN = 2;
	public static final int BUILD_COST_COLUMN = 3;
	public static final int CONVERT_TO_COLUMN = 4;
	public static final int CONVERT_COST_COLUMN = 5;
	public static final int TOTAL_COLUMN = 6;
				
	/**
	 * Holds ActivationConstructionEntry objects; getShips returns this same Vector, and changes
	 * made through it fire no table events.
	 */
	Vector ships = new Vector(); 
	String race;
	
	public ActivationConstructionTableModel(String race) {
		this.race = race;		
	}
	public Vector getShips() {
		return ships;
	}
	
	public void addRow() {
		ActivationConstructionEntry ace = new ActivationConstructionEntry();
		ace.setRace(race);
		ships.addElement(ace);
		// The new row is always last, so the insert event covers only index size-1.
		fireTableRowsInserted(ships.size() - 1, ships.size() - 1);
	}
	
	public void deleteRow(int row) {
		ships.removeElementAt(row);
		fireTableRowsDeleted(row, row);
	}
	
	/**
	 * Sets only the base and fighter conversion parts, leaving the heavy fighter part as it was;
	 * the total cell is refreshed because it depends on them.
	 */
	public void setConversionCost(int row, float cost, float fighterCost) {
		ActivationConstructionEntry ace = (ActivationConstructionEntry) ships.elementAt(row);
		ace.setConvertCost(cost);
		ace.setConvertFighterCost(fighterCost);
		fireTableCellUpdated(row,CONVERT_COST_COLUMN);
		fireTableCellUpdated(row,TOTAL_COLUMN);
	}

	public void setBuildCost(int row, float cost, float fighterCost) {
		ActivationConstructionEntry ace = (ActivationConstructionEntry) ships.elementAt(row);
		ace.setBuildCost(cost);
		ace.setBuildFighterCost(fighterCost);
		fireTableCellUpdated(row,BUILD_COST_COLUMN);
		fireTableCellUpdated(row,TOTAL_COLUMN);
	}

	
	/**
	 * Each float row total is added into an int, so fractions drop at every step: two rows of 2.5
	 * give 2 after the first and 4 after the second, not 5.
	 */
	public int getTotal() {
		int total = 0;
		for (int i = 0; i < ships.size(); i++) {
			ActivationConstructionEntry ace = (ActivationConstructionEntry) ships.elementAt(i);
			total += ace.getTotalCost();
		}
		return total;
	}
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return ships.size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case ACTIVATION_COLUMN:
				return "Activated";
			case NUMBER_COLUMN:
			return "#";
			case TYPE_COLUMN:
				return "Type";
			case BUILD_COST_COLUMN:
				return "Cost";
			case CONVERT_TO_COLUMN:
				return "Convert To";
			case CONVERT_COST_COLUMN:
				return "Cost";
			case TOTAL_COLUMN:
				return "Total";				
			default:
				return "";
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return 7;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		ActivationConstructionEntry ace = (ActivationConstructionEntry) ships.elementAt(rowIndex);
		switch (columnIndex) {
			case ACTIVATION_COLUMN:
				// Boxed as a Boolean, which matches the Boolean.class from getColumnClass so the
				// table can render a checkbox.
				return ace.isActivation() ? Boolean.TRUE : Boolean.FALSE;
			case NUMBER_COLUMN:
				return new Integer(ace.getNumOfType());
			case TYPE_COLUMN:
				return ace.getType();
			case BUILD_COST_COLUMN:
				return ace.getFormattedBuildCost();
			case CONVERT_TO_COLUMN:
				return ace.getConvertTo();
			case CONVERT_COST_COLUMN:
				return ace.getFormattedConversionCost();
			case TOTAL_COLUMN:
				return new Float(ace.getTotalCost());				
			default:
				return "";
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		ActivationConstructionEntry ace = (ActivationConstructionEntry) ships.elementAt(rowIndex);
		switch (columnIndex) {
			case ACTIVATION_COLUMN:
				ace.setActivation(((Boolean) aValue).booleanValue());
				break;
			case NUMBER_COLUMN:
				// The edited count arrives as a String. A non-numeric value is swallowed and the
				// old count stays. shortValue keeps only the low 16 bits, so 70000 becomes 4464.
				try {
					ace.setNumOfType(Integer.valueOf((String) aValue).shortValue());
				} catch (Throwable t) {
				}
				break;
			case TYPE_COLUMN:				
				ace.setType((String) aValue);
				break;
			case BUILD_COST_COLUMN:
				// Any exception from parsing the build cost is ignored, so the previous cost
				// remains.
				try {	
					ace.setBuildCost((String) aValue);
				} catch (Throwable t) {
				}
				break;
			case CONVERT_TO_COLUMN:
				ace.setConvertTo((String) aValue);
				break;
			case CONVERT_COST_COLUMN:
				try {	
					ace.setConversionCost((String) aValue);
				} catch (Throwable t) {
				}
				break;
			case TOTAL_COLUMN:
			// fired event should recalculate and change display
				
			default:
						
		}				
		// Fires even when the edit was rejected, so the view repaints the value actually stored.
		fireTableCellUpdated(rowIndex, columnIndex);	
		// Activation, count, build cost and conversion cost all feed getTotalCost, so the total
		// cell must be redrawn after any of them changes.
		if ((columnIndex == ACTIVATION_COLUMN) || (columnIndex == BUILD_COST_COLUMN) || (columnIndex == CONVERT_COST_COLUMN) || (columnIndex == NUMBER_COLUMN)){
			fireTableCellUpdated(rowIndex, TOTAL_COLUMN);
		}					
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		ActivationConstructionEntry ace = (ActivationConstructionEntry) ships.elementAt(rowIndex);
		if (columnIndex == TOTAL_COLUMN) {
			return false;
		}
		// An activated row's total ignores build cost, so its build cost cell is locked.
		if (columnIndex == BUILD_COST_COLUMN && ace.isActivation()) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int columnIndex) {
		if (columnIndex == ACTIVATION_COLUMN) {
			return Boolean.class;
		}
		return Object.class;
	}


}
