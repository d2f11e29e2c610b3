/*
 * Presents, as a two-column table model, the armor left per shield number across a set of SSDs.
 * The constructor fixes the shield range and totals each shield's armor boxes once. The table then
 * reads only that array, so damage done later shows only in a newly built model.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Directional armor of the ships' SSDs: the armor boxes (kind ARMOR_KIND) designated by shield
 * number, one row per shield from the start to the end shield (-1: the last shield with armor),
 * with the armor left.
 */
public class DirArmorTableModel extends AbstractTableModel {
    public static final int ARMOR_KIND = 30;

    Vector ssds;
    int startShield;
    int[] armorLeft;

    public DirArmorTableModel(Vector ssds, int startShield, int endShield) {
        this.ssds = ssds;
        this.startShield = startShield;
        SSD.Box[] boxes = MultiSSD.findBoxByKind(ssds, ARMOR_KIND, true);
        if (endShield < 0) {
            // Example: start 1 with armor designated 1, 2 and 6 gives end 6 and rows for shields 1
            // to 6, with 0 where a shield has none. Designations that are not numbers are skipped;
            // with no armor the table has no rows.
            endShield = startShield - 1;
            for (int i = 0; i < boxes.length; i++) {
                for (String desig : boxes[i].getDesignations()) {
                    try {
                        endShield = Math.max(endShield, Integer.parseInt(desig.trim()));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        armorLeft = new int[Math.max(0, endShield - startShield + 1)];
        for (int row = 0; row < armorLeft.length; row++) {
            for (SSD.Box box : getArmorBoxes(row))
                armorLeft[row] += box.getNumOfBoxes();
        }
    }

    SSD.Box[] getArmorBoxes(int row) {
        Vector vec = new Vector();
        for (int i = 0; i < ssds.size(); i++)
            vec.addAll(java.util.Arrays.asList(((SSD) ssds.elementAt(i)).findBoxByDesignation(ARMOR_KIND, "" + (startShield + row))));
        return (SSD.Box[]) vec.toArray(new SSD.Box[vec.size()]);
    }

    public String getColumnName(int col) {
        switch (col) {
            case 0:
                return "Shield #";
            default:
                return "Armor";
        }
    }

    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        return armorLeft.length;
    }

    public Object getValueAt(int row, int col) {
        switch (col) {
            case 0:
                return "" + (startShield + row);
            default:
                return "" + armorLeft[row];
        }
    }
}
