package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that contains information about the game pieces.
 * This doesn't make ANY attempts at dynamically changing information in the board
 * based on changing values in the model.  It just displays the values.
 *
 * If the user edits the model, submitChanges propagates the changes back to the game pieces
 */
public class ShipSquadronTableModel extends AbstractTableModel {
    /**
     * Compile-time constants even though they are instance fields, which is why they can be used
     * as case labels.
     */
    public final int UNIT_NAME_COLUMN = 0;
    public final int SQUADRON_NAME_COLUMN = 1;

    static String[] colNames = new String[] { "Name", "Squadron" };

    Ship[] fighters;
    
    public ShipSquadronTableModel(GameController controller, List fightersIds) {
        super();

        // With a null ID list, fighters stays null and the table shows no rows.
        if (fightersIds != null) {
            ArrayList shuttles = new ArrayList();
            SFBShipGamePiece shuttle;
            String id;
            
            for (int i = 0; i < fightersIds.size(); i++) {
                id = (String)fightersIds.get(i);
                
                try {
                    // IDs with no piece, and any lookup or cast failure (for example a piece that
                    // is not a ship), are skipped without notice.
                    shuttle = (SFBShipGamePiece)controller.getGamePiece(id);
                    if (shuttle != null) {
                        Ship unit = new Ship();
                        unit.gp = shuttle;
                        // The squadron name is copied so edits stay in the model until
                        // submitChanges.
                        unit.squadron = shuttle.getSquadronName();
                        shuttles.add(unit);
                    }
                }catch(Throwable t) {}
            }
            
            fighters = new Ship[shuttles.size()];
            shuttles.toArray(fighters);
        }
    }

    /** Returns the number of columns in the model */
    public int getColumnCount() {
        return colNames.length;
    }
    public String getColumnName(int col) {
        return colNames[col];
    }
    
    /** Returns the number of rows in the model */
    public int getRowCount() {
        if (fighters == null) return 0;
        return fighters.length;
    }

    /**
     * Returns an attribute value for the cell at col and row.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object value = null;
        
        switch(columnIndex) {
            // rowIndex must be below getRowCount; there is no bounds check.
            case UNIT_NAME_COLUMN: value = fighters[rowIndex].gp.getLabel(); break;
            case SQUADRON_NAME_COLUMN: value = fighters[rowIndex].squadron; break;
        }
        
        return value;
    }
    
    public boolean isCellEditable(int row, int col) {
        switch(col) {
            case UNIT_NAME_COLUMN: return false;
            default: return true;
        }
    }
    
    public void setValueAt(Object obj, int rowIndex, int columnIndex) {
        switch(columnIndex) {
            // Only the squadron column is stored; values for other columns are ignored.
            case SQUADRON_NAME_COLUMN: fighters[rowIndex].squadron = (String)obj; fireTableCellUpdated(rowIndex, columnIndex); break;
        }
    }
    
    /**
     * Writes back every row's squadron, whether or not it was edited.
     */
    public void submitChanges() {
        if (fighters == null) return;
        for (int i = 0; i < fighters.length; i++) {
            fighters[i].gp.setSquadronName(fighters[i].squadron);
        }
    }
    
    static class Ship {
        public SFBShipGamePiece gp;
        public String squadron;
    }
}
