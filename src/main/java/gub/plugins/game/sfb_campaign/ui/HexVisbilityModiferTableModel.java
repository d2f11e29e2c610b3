/*
 * Holds editable copies of the hex visibility modifiers for a table: column 0 shows the hex
 * location formatted by the map, column 1 the modifier as text. Rows are added, removed or
 * replaced through the model so the table is told of each change, and getModifiers hands back the
 * edited list for saving.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.HexVisbilityModifer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.map.Map;

/**
 * The hex modifiers: the hex, and its modifier, which can be edited.
 */
public class HexVisbilityModiferTableModel extends AbstractTableModel {
    public static final String[] columns = {"Hex", "Modifier"};
    /**
     * Holds the copies made in the constructor, or whatever list setModifiers last passed in.
     */
    List modifiers;
    Map map;

    /**
     * Works on copies of the rows, so the board keeps its rows until they are saved.
     */
    public HexVisbilityModiferTableModel(List modifiers, Map map) {
        this.modifiers = new ArrayList();
        // A null list gives an empty table.
        for (int i = 0; modifiers != null && i < modifiers.size(); i++) {
            HexVisbilityModifer hex = (HexVisbilityModifer) modifiers.get(i);
            HexVisbilityModifer copy = new HexVisbilityModifer();
            copy.setLocation(hex.getLocation());
            copy.setModifier(hex.getModifier());
            this.modifiers.add(copy);
        }
        this.map = map;
    }

    public void addModifier(HexVisbilityModifer modifier) {
        modifiers.add(modifier);
        // The new row is appended, so its index is the last one; adding a third modifier fires an
        // insert of row 2.
        fireTableRowsInserted(modifiers.size() - 1, modifiers.size() - 1);
    }

    public void removeModifier(int row) {
        modifiers.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Takes the given list itself, not a copy, so later edits change the caller's objects.
     */
    public void setModifiers(List list) {
        modifiers = list;
        fireTableDataChanged();
    }

    /**
     * The live list with all edits; a caller that keeps it shares it with this model.
     */
    public List getModifiers() {
        return modifiers;
    }

    public int getRowCount() {
        return modifiers.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int col) {
        return columns[col];
    }

    public Object getValueAt(int row, int col) {
        HexVisbilityModifer hex = (HexVisbilityModifer) modifiers.get(row);
        // The modifier is shown as a String, the same form setValueAt parses back.
        return col == 0 ? map.formatBoardLocation(hex.getLocation()) : hex.getModifier() + "";
    }

    public boolean isCellEditable(int row, int col) {
        return col == 1;
    }

    /**
     * Text that is not a whole number leaves the modifier as it was.
     */
    public void setValueAt(Object obj, int row, int col) {
        try {
            ((HexVisbilityModifer) modifiers.get(row)).setModifier(Integer.parseInt(((String) obj).trim()));
            fireTableCellUpdated(row, col);
        } catch (NumberFormatException e) {
        }
    }
}
