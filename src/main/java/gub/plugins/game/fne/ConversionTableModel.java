/*
 * Backs a five-column JTable with a list of ConversionEntry rows. Each edit goes through
 * setValueAt, which parses the text into the entry. It then fires updates for the edited cell and
 * for the derived Total column. getTotal adds up the whole-number totals of every row.
 */
package gub.plugins.game.fne;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ConversionTableModel extends AbstractTableModel {

	/**
	 * These indices are shared by getColumnName, getValueAt, setValueAt and isCellEditable. Their
	 * count must match the 5 returned by getColumnCount.
	 */
	public static final int NUMBER_COLUMN = 0;
	public static final int TYPE_COLUMN   = 1;
	public static final int CONVERT_TO_COLUMN  = 2;
	public static final int CONVERT_COST_COLUMN = 3;
	public static final int TOTAL_COLUMN = 4;
	
	/**
	 * A row's table index is its index in this vector. Changes made through getShips fire no table
	 * events.
	 */
	Vector ships = new Vector();
	
	public Vector getShips() {
		return ships;
	}

	public void addRow() {
		ships.addElement(new ConversionEntry());
		// New rows are always appended, so the inserted index is size-1. Adding to two rows
		// reports row 2.
		fireTableRowsInserted(ships.size()-1, ships.size()-1);
	}
	
	public void deleteRow(int row) {
		ships.removeElementAt(row);
		fireTableRowsDeleted(row,row);
	}

	/**
	 * The heavy fighter cost is not touched here and keeps its earlier value.
	 */
	public void setConversionCost(int row, float cost, float fighterCost) {
		ConversionEntry entry = (ConversionEntry) ships.elementAt(row);
		entry.setConvertCost(cost);
		entry.setConvertFighterCost(fighterCost);
		fireTableCellUpdated(row,CONVERT_COST_COLUMN);
		fireTableCellUpdated(row,TOTAL_COLUMN);
	}

	/**
	 * Each row is truncated to an int before it is added. Two rows with a unit sum of 1.5 and a
	 * count of 1 give 1+1=2, not 3.
	 */
	public int getTotal() {
		int total = 0;
		for (int i = 0; i < ships.size(); i++) {
			ConversionEntry entry = (ConversionEntry) ships.elementAt(i);
			total += entry.getTotalConvertCost();
		}
		return total;
	}
	
	@Override
	public int getRowCount() {
		return ships.size();
	}
	
	@Override
	public String getColumnName(int column) {
		switch (column) {
		case NUMBER_COLUMN:			return "#";
		case TYPE_COLUMN:			return "Type";
		case CONVERT_TO_COLUMN:		return "Convert To";
		case CONVERT_COST_COLUMN:	return "Cost";
		case TOTAL_COLUMN:			return "Total";
		}
		return "";
	}
	
	@Override
	public int getColumnCount() {
		return 5;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		ConversionEntry entry = (ConversionEntry) ships.elementAt(row);
		switch (col) {
		case NUMBER_COLUMN:			return (new Integer(entry.getNumOfType()));
		case TYPE_COLUMN:			return entry.getType();
		case CONVERT_TO_COLUMN:		return entry.getConvertTo();
		case CONVERT_COST_COLUMN:	return entry.getFormattedConversionCost();
		case TOTAL_COLUMN:			return (new Integer(entry.getTotalConvertCost()));
		}
		return "";
	}
	
	public void setValueAt(Object obj, int row, int col) {
		ConversionEntry entry = (ConversionEntry) ships.elementAt(row);
		switch (col) {
			case NUMBER_COLUMN:
				try{
					// shortValue narrows the parsed int, so an input of 70000 is stored as 4464.
					// Text that is not a number throws, the catch swallows it, and the count stays
					// as it was.
					entry.setNumOfType(Integer.valueOf((String)obj).shortValue());
				}catch(Throwable t){
					//TODO: this was stopping the crash, but now the old ( incorrect ) value remains
				}
				break;
			case TYPE_COLUMN:
				entry.setType((String)obj);
				break;
			case CONVERT_TO_COLUMN:
				entry.setConvertTo((String) obj);
				break;
			case CONVERT_COST_COLUMN:
				try{
					// Cost text that cannot be parsed leaves the entry's costs unchanged.
					entry.setConversionCost((String)obj);
				}catch(Throwable t){
					//TODO: this was stopping the crash, but now the old ( incorrect ) value remains
				}
				break;
			default:
				
		}
		fireTableCellUpdated(row,col);
		// Total is derived from the count and the cost, so it is refreshed only when one of these
		// two changes.
		if (col == CONVERT_COST_COLUMN || col == NUMBER_COLUMN) {
			fireTableCellUpdated(row,TOTAL_COLUMN);
		}
	}
	
	public boolean isCellEditable(int row, int col) {
		// Total is computed and never stored, so it is the only read-only column.
		if (col == TOTAL_COLUMN)
			return false;
		else
			return true;
	}
}
