/*
 * Backs the ship visibility table. Column 0 shows each ship's name and each further column shows
 * one range, so column c maps to range index c-1. The ship list is ordered with
 * ShipVisibility.getCompare() at construction and again whenever setShipList replaces it. Edits
 * write straight into the ShipVisibility objects held in that list.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.ShipVisibility;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class ShipVisibilityTableModel extends AbstractTableModel {
    public static final String[] columns={"Name"};
    List ships;//all of the ships
    int numOfRanges;

    public ShipVisibilityTableModel(List ships,int numOfRanges) {
        this.ships=ships;
        this.numOfRanges=numOfRanges;
        SortUtil.bubbleSort(ships,ShipVisibility.getCompare());
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        if(ships==null)return 0;
        return ships.size();
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        //we need one column for each range visible.
        return columns.length+numOfRanges;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int col) {
        // Range headers count from zero: column 1 is "Range #0" and column 2 is "Range #1".
        if(col>=columns.length)return "Range #"+(col-1);
        return columns[col];
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int col) {
        ShipVisibility ship = (ShipVisibility) ships.get(row);
        switch(col) {
        case 0: return ship.getName();
        default:
            // A range the ship has not defined shows as an empty cell rather than a number.
            if(!ship.isRangeDefined(col-1))return "";
            return ship.getRange(col-1)+"";
        }
    }

    /**
     * change the range value.
     */
    public void setValueAt(Object obj, int row, int col) {
        ShipVisibility ship = (ShipVisibility) ships.get(row);
        try {
            // Input that is not an integer, such as "abc", throws inside the try and is silently
            // ignored, so the old value stays.
            ship.setRange(col-1, Integer.valueOf((String)obj).intValue() );
            fireTableRowsUpdated(row,col);
        }catch (Throwable t) {}
    }
    /**
     * Only the name column is non-editable.
     */
    public boolean isCellEditable(int row, int col) {
        // Column 0 holds the name, and all range columns accept edits.
        return col>0;
    }
    
    public List getShipList() {
        return ships;
    }
    
    public void setShipList(List list) {
        this.ships=list;
        SortUtil.bubbleSort(ships,ShipVisibility.getCompare());
        fireTableDataChanged();
    }
}
