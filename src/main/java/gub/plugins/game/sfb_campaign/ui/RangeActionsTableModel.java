package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import javax.swing.table.AbstractTableModel;

/**
 * This is the TableModel used to assign types of actions to each range
 */
public class RangeActionsTableModel extends AbstractTableModel {
    /**
     * One value per range, each an index into SFBCampaignGameBoardAttributes.rangeActions.
     */
    int[] actions;

    public RangeActionsTableModel(int[] actions) {
        this.actions = actions;
    }

    /** 
     * Use this method to adjust the number of columns in the model.
     * If the number of ranges increase more columns will be added.  If
     * the ranges decreases the highest columns will be removed. 
     */
    public void setNumOfRanges(int num) {
        // Existing values keep their columns. Added columns start at 0, the first range action. An
        // unchanged count fires no event.
        if(actions == null) {
            actions = new int[num];
            fireTableStructureChanged();
            return;
        }
        if(num > actions.length) {
            int[] tmp = new int[num];
            System.arraycopy(actions, 0, tmp, 0, actions.length);
            actions = tmp;
            fireTableStructureChanged();
        } else if(num < actions.length) {
            int[] tmp = new int[num];
            System.arraycopy(actions, 0, tmp, 0, num);
            actions = tmp;
            fireTableStructureChanged();
        }
    }

    /**
     * Returns the array itself. A resize replaces it, so callers must fetch it again.
     */
    public int[] getRangeActions() {
        return actions;
    }

    // TableModel Interface
    public int getRowCount() {
        // A single row, with one column per range.
        return 1;
    }

    public int getColumnCount() {
        if(actions == null) {
            return 0;
        }
        return actions.length;
    }

    public String getColumnName(int col) {
        return "Range #" + (col+1);
    }

    public Object getValueAt(int row, int col) {
        return SFBCampaignGameBoardAttributes.rangeActions[actions[col]];
    }

    public boolean isCellEditable(int row, int col) {
        return true;
    }

    /** Stores the index of the range action matching the given String */
    public void setValueAt(Object obj, int row, int col) {
        // Text that matches no range action leaves the cell unchanged.
        if(obj == null) {
            return;
        }
        for(int i=0;i<SFBCampaignGameBoardAttributes.rangeActions.length;i++) {
            if(obj.equals(SFBCampaignGameBoardAttributes.rangeActions[i])) {
                actions[col] = i;
                fireTableCellUpdated(row, col);
                return;
            }
        }
    }
}
