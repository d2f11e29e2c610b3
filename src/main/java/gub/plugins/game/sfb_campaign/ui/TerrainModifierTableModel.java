package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.TerrainVisibility;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * table model which depicts the terrain type and modifier.
 */
public class TerrainModifierTableModel extends AbstractTableModel {
    public static final String[]columns={"Terrain Name","Modifier"};
    List modifiers;
    
    /**
     * The list is held as given, so cell edits change the caller's TerrainVisibility objects
     * directly.
     */
    public TerrainModifierTableModel(List modifiers) {
        this.modifiers=modifiers;
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        if(modifiers==null)return 0;
        return modifiers.size();
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return columns.length;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int col) {
        return columns[col];
    }
    /**
     * get the value at the location in the table.
     */
    public Object getValueAt(int row, int col) {
        TerrainVisibility terrain = (TerrainVisibility) modifiers.get(row);
        switch(col) {
        case 0: return terrain.getName();
        case 1: return terrain.getModifier()+"";
        // Not reached while there are only two columns.
        default: return "";
        }
    }
    /**
     * update the value at location in the table
     */
    public void setValueAt(Object obj, int row, int col) {
        TerrainVisibility terrain = (TerrainVisibility) modifiers.get(row);
        try {
            // Sets the modifier whatever col is, relying on isCellEditable to allow only column 1.
            // Text that is not an integer throws and is discarded, so the old modifier stays.
            terrain.setModifier(Integer.valueOf((String)obj).intValue());
            fireTableRowsUpdated(row,col);
        }catch (Throwable t) {}
    }
    /**
     * Only the terrain column is non-editable.
     */
    public boolean isCellEditable(int row, int col) {
        return col==1;
    }
    
    public void setTerrainModifiers(List list) {
        modifiers = list;
        fireTableDataChanged();
    }
    
    public List getTerrainModifiers() {
        return modifiers;
    }
}
