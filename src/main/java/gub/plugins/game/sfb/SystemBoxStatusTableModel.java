/*
 * Flattens a map of piece ID to box status array into a list of rows: one header row per piece
 * with no box, followed by a row for each of its boxes, all carrying the piece ID and label. Eight
 * columns show the box label and the previous and last use as turn.impulse, used-as kind and mode.
 * Add, remove, update and lookup find a piece's rows by scanning for its ID, relying on each
 * piece's rows being contiguous, which holds because they are always added together. With
 * hideSWLastUsed set, firing details for some kinds are blanked.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePieceAttributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class SystemBoxStatusTableModel extends AbstractTableModel {
    
    /**
     * Column indices, matching the order of colNames.
     */
    public static final int UNITNAME_COLUMN = 0;
    public static final int BOX_LABEL_COLUMN = 1;
    public static final int PREVUSED_TURNIMP_COLUMN = 2;
    public static final int PREVUSEDAS_COLUMN = 3;
    public static final int PREV_MODE_COLUMN = 4;
    public static final int LASTUSED_TURNIMP_COLUMN = 5;
    public static final int LASTUSEDAS_COLUMN = 6;
    public static final int LAST_MODE_COLUMN = 7;
    
    static String[] colNames = new String[]{"Unit", "System", "Prev Used", "Prev Used As", "Prev Mod", "Last Used", "Used As", "Mode"};
  
    ArrayList rows;
    GameController gc;
    boolean hideSWLastUsed;
    
    public SystemBoxStatusTableModel(GameController gc, HashMap shipSystems, boolean hideSWLastUsed) {
        this.gc = gc;
        this.hideSWLastUsed = hideSWLastUsed;
        setShipSystems(shipSystems);
    }

    /**
     * Always starts a new list, so earlier rows are discarded; a null map gives an empty table.
     * The controller must be non-null for a non-empty map, and a piece it doesn't know is labelled
     * by its ID.
     */
    public void setShipSystems(HashMap shipSystems) {
        rows = new ArrayList();
        if (shipSystems == null) {
            fireTableDataChanged();
            return;
        }
        Iterator iter = shipSystems.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            SystemBoxStatus[] status = (SystemBoxStatus[])shipSystems.get(key);
            GamePiece gp = gc.getGamePiece(key);
            String name;
            if (gp == null) name = key;
            else name = gp.getLabel();
            // Header row first, then the boxes, keeping each piece's rows together.
            rows.add(new BoxRow(key, name, null));
            for (int i=0; i<status.length; i++) {
                rows.add(new BoxRow(key, name, status[i]));
            }
        }
        fireTableDataChanged();
    }
    
    /**
     * Fires no events itself, leaving that to the caller. A null array adds nothing, not even a
     * header row.
     */
    protected void addPiece(String id, SystemBoxStatus[] status) {
        if (status == null) return;
        GamePiece gp = gc.getGamePiece(id);
        String name;
        if (gp == null) name = id;
        else name = gp.getLabel();
        rows.add(new BoxRow(id, name, null));
        for (int i=0; i<status.length; i++) {
            rows.add(new BoxRow(id, name, status[i]));
        }
    }
    
    public void addPiece(SFBMovingGamePieceAttributes gp) {
        // The old size is the first new index: with 10 rows, a piece with 3 boxes adds 4 rows and
        // reports rows 10 to 13 inserted.
        int end = rows.size();
        // An ID already listed is ignored, so a piece is never shown twice.
        if (isPieceListed(gp.getID())) return;
        addPiece(gp.getID(), gp.getSystemBoxStatus());
        if (rows.size() > end) this.fireTableRowsInserted(end, rows.size()-1);
    }
    
    public void removePiece(String id) {
        int start = -1, numOfRows = 0;
        for (int i=0; i<rows.size(); i++) {
            BoxRow row = (BoxRow)rows.get(i);
            if (id.equals(row.id)) {
                if (start == -1) start = i;
                numOfRows = numOfRows + 1;
                // Stepping i back after removing keeps the next row from being skipped; the single
                // range reported works because the piece's rows are contiguous, e.g. rows 4 to 7
                // removed gives a deleted range of 4 to 7.
                rows.remove(i);
                i--;
            }
        }
        if (start != -1) this.fireTableRowsDeleted(start, start + numOfRows - 1);
    }
    
    /**
     * Refreshes the label on every row of the piece and points each box row at the matching object
     * in the piece's current status array, leaving row order unchanged. The piece must still be
     * known to the controller as an SFBMovingGamePiece.
     */
    public void updatePiece(String id) {
        int start = -1, numOfRows = 0;
        System.out.println("SystemBoxStatus.updatePiece : id = "+id);
        for (int i=0; i<rows.size(); i++) {
            BoxRow row = (BoxRow)rows.get(i);
            if (id.equals(row.id)) {
                if (start == -1) start = i;
                numOfRows = numOfRows + 1;
                SFBMovingGamePiece gp = (SFBMovingGamePiece)gc.getGamePiece(row.id);
                row.name = gp.getLabel();
                if (row.box != null) {
                    SystemBoxStatus[] status = gp.getSystemBoxStatus();
                    if (status != null) {
                        for (int j=0; j<status.length; j++)
                            if (row.box.equals(status[j])) {
                                row.box = status[j];
                                break;
                            }
                    }
                }
            }
        }
        System.out.println("SystemBoxStatus.updatePiece : start = "+start+" numRows = "+numOfRows);
        if (start != -1)
            this.fireTableRowsUpdated(start, start + numOfRows - 1);
    }

    public boolean isPieceListed(String id) {
        for (int i=0; i<rows.size(); i++) {
            BoxRow row = (BoxRow)rows.get(i);
            if (id.equals(row.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Header rows, which have no box, are the ones drawn inverted.
     */
    public boolean isInverse(int rowIndex) {
        BoxRow row = (BoxRow)rows.get(rowIndex);
        if (row.box == null) return true;
        return false;
    }

    public boolean isBoxDestroyed(int rowIndex) {
        BoxRow row = (BoxRow)rows.get(rowIndex);
        if (row.box == null) return false;
        // A negative status counts as destroyed; header rows never do.
        return row.box.getStatus() < 0;
    }

    public int getRowCount() {
        if (rows == null) return 0;
        return rows.size();
    }

    public int getColumnCount() {
        return colNames.length;
    }

    public String getColumnName(int col) {
        return colNames[col];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        BoxRow row = (BoxRow)rows.get(rowIndex);
        // Header rows show only the unit name.
        if (row.box == null) {
            if (columnIndex == UNITNAME_COLUMN) return row.name;
            return "";
        }
        switch (columnIndex) {
        case UNITNAME_COLUMN:
            return row.name;
        case BOX_LABEL_COLUMN:
            return row.box.getLabel();
        case PREVUSED_TURNIMP_COLUMN:
            // When hiding, kinds SSD marks as all-fire-info-hidden show blank; the other columns
            // below follow the same rule.
            if (hideSWLastUsed) {
                if (SSD.isAllFireInfoHidden(row.box.getKind())) return "";
                return row.box.getPrevUsedTurnImpulse();
            }
            else
                return row.box.getPrevUsedTurnImpulse();
        case PREVUSEDAS_COLUMN:
            if (hideSWLastUsed) {
                if (SSD.isAllFireInfoHidden(row.box.getKind())) return "";
                return SSD.getKindName(row.box.getPrevUsedAs());
            }
            else
                return SSD.getKindName(row.box.getPrevUsedAs());
        case PREV_MODE_COLUMN:
            if (hideSWLastUsed) {
                // The mode columns are also blanked for drone, plasma and plasma rack boxes.
                if (SSD.isDroneBox(row.box.getKind()) || SSD.isPlasmaBox(row.box.getKind()) || 
                    SSD.isPlasmaRackBox(row.box.getKind()) || SSD.isAllFireInfoHidden(row.box.getKind()))
                    return "";
                else
                    return row.box.getPrevUsedMode();
            }
            else
                return row.box.getPrevUsedMode();
        case LASTUSED_TURNIMP_COLUMN:
            if (hideSWLastUsed) {
                if (SSD.isAllFireInfoHidden(row.box.getKind())) return "";
                return row.box.getLastUsedTurnImpulse();
            }
            else
                return row.box.getLastUsedTurnImpulse();
        case LASTUSEDAS_COLUMN:
            if (hideSWLastUsed) {
                if (SSD.isAllFireInfoHidden(row.box.getKind())) return "";
                return SSD.getKindName(row.box.getUsedAs());
            }
            else
                return SSD.getKindName(row.box.getUsedAs());
        case LAST_MODE_COLUMN:
            if (hideSWLastUsed) {
                if (SSD.isDroneBox(row.box.getKind()) || SSD.isPlasmaBox(row.box.getKind()) || 
                    SSD.isPlasmaRackBox(row.box.getKind()) || SSD.isAllFireInfoHidden(row.box.getKind()))
                    return "";
                else
                    return row.box.getLastUsedMode();
            }
            else
                return row.box.getLastUsedMode();
        default:
            return "";
        }
    }

    /**
     * A table row: box is null for a piece's header row, and name is rewritten by updatePiece.
     */
    class BoxRow {

        public String id, name;
        public SystemBoxStatus box;

        public BoxRow(String id, String name, SystemBoxStatus box) {
            this.id = id;
            this.name = name;
            this.box = box;
        }
    }
}
