/*
 * Table model for ShipTypeVisibility rows, with two fixed columns, Race and Type, followed by one
 * editable column per range. The model keeps the list it is given. The constructor sets every
 * entry to the model's range count and sorts the list with the shared comparator, and
 * setShipTypeList sorts a new list again. Range cells parse integers on edit, and setRange updates
 * one range on every row matching a race and type.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.ShipTypeVisibility;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class ShipTypeVisibilityTableModel extends AbstractTableModel {
    public final static String[] columns={"Race", "Type"};
    List shipTypes;
    int numOfRanges;
    public ShipTypeVisibilityTableModel(List list, int numOfRanges) {
        this.numOfRanges = numOfRanges;
        shipTypes = list;
        // Every entry is set to this model's range count before sorting, so rows built elsewhere
        // match the number of range columns.
        updateRange();
        SortUtil.bubbleSort(shipTypes, ShipTypeVisibility.getCompare());
    }

    protected void updateRange() {
        for(int i = 0; i < shipTypes.size(); i++) {
            ShipTypeVisibility shipType = (ShipTypeVisibility) shipTypes.get(i);
            shipType.setNumOfRanges(numOfRanges);
        }
    }

    public int getRowCount() {
        if(shipTypes == null) {
            return 0;
        }
        return shipTypes.size();
    }

    public int getColumnCount() {
        return columns.length + numOfRanges;
    }

    public String getColumnName(int col) {
        if(col >= columns.length) {
            // Range columns are numbered from 1: column 2 gives 2 - (2 - 1) = 1, Range #1, while
            // getValueAt and setValueAt read the same column as range index col - 2 = 0.
            return "Range #" + (col-(columns.length-1));
        }
        return columns[col];
    }

    public Object getValueAt(int row, int col) {
        ShipTypeVisibility shipType = (ShipTypeVisibility) shipTypes.get(row);
        switch(col) {
            case 0:
                return shipType.getRace();
            case 1:
                return shipType.getType();
            default:
                return ""+shipType.getRange(col-2);
        }
    }

    /**
     * Text that is not an integer, or any failure in setRange, is swallowed: the value stays as it
     * was and no event fires.
     */
    public void setValueAt(Object obj, int row, int col) {
        ShipTypeVisibility shipType = (ShipTypeVisibility) shipTypes.get(row);
        try {
            shipType.setRange(col-2, Integer.valueOf((String) obj).intValue());
            fireTableCellUpdated(row, col);
        } catch(Throwable e) {
        }
    }

    /** Only the ranges can be edited */
    public boolean isCellEditable(int row, int col) {
        return col>1;
    }

    /**
     * A null race or type matches every row on that field. Each matching row gets range num set
     * and column num + 2 refreshed, so num 0 refreshes column 2.
     */
    public void setRange(String race, String type, int num, int range) {
        if(shipTypes == null) {
            return;
        }
        for(int i = 0; i < shipTypes.size(); i++) {
            ShipTypeVisibility shipType = (ShipTypeVisibility) shipTypes.get(i);
            if((race == null || race.equals(shipType.getRace())) && (type == null || type.equals(shipType.getType()))) {
                shipType.setRange(num, range);
                fireTableCellUpdated(i, num + 2);
            }
        }
    }

    public List getShipTypeList() {
        return shipTypes;
    }

    /**
     * The new list is sorted before the table is told that all its data changed.
     */
    public void setShipTypeList(List list) {
        shipTypes = list;
        SortUtil.bubbleSort(shipTypes, ShipTypeVisibility.getCompare());
        fireTableDataChanged();
    }
}
