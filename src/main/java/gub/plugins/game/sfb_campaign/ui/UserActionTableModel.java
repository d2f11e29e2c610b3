package gub.plugins.game.sfb_campaign.ui;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table Model which depics a table where the first column is 
 * a user name and the second column displays the allowed action for a user.
 */
public class UserActionTableModel extends AbstractTableModel {
    static final String [] colNames={"User","Action"};
    /**
     * list of users and actions.
     */
    List users;

    /**
     * create a new table with a list of users and actions.
     * @param users users and actions.
     */
    public UserActionTableModel(List users) {
        // Held by reference, so addRow and cell edits change the caller's list and objects when it
        // is non-null. A null list shows as zero rows.
        this.users=users;
    }
    /**
     * add a row to the table.
     */
    public void addRow() {
        // Created on first add so a model built with null can still grow.
        if(users==null)
            users = new ArrayList();
        // New rows start with an empty name and action 0, the first entry of rangeActions.
        // getActionsList omits them until a name is entered.
        users.add(new GamePieceAttributes.UserAction("",0));
        fireTableRowsInserted(users.size()-1,users.size()-1);
    }
    /**
     * delete a row 
     */
    public void deleteRow(int row) {
        users.remove(row);
        fireTableRowsDeleted(row,row);
    }
    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        if(users==null) return 0;
        return users.size();
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return colNames.length;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int col) {
        return colNames[col];
    }
    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int col) {
        GamePieceAttributes.UserAction user = (GamePieceAttributes.UserAction) users.get(row);
        switch(col) {
        case 0:return user.getUsername();
        // The stored action is an index into rangeActions, so it must stay within that array's
        // bounds.
        case 1: return SFBCampaignGameBoardAttributes.rangeActions[user.getAction()];
        default:return "";
        }
    }
    /**
     * We can edit the users actions.
     */
    public boolean isCellEditable(int row, int col) {
        return true;
    }
    /**
     * rename a user or set a users action value.
     * @param obj value to set
     * @param row row position
     * @param col column position
     */
    public void setValueAt(Object obj, int row, int col) {
        GamePieceAttributes.UserAction user = (GamePieceAttributes.UserAction) users.get(row);
        // Null edits are ignored.
        if(obj==null)return;
        if(col==0) {
            user.setUsername((String)obj);
            fireTableCellUpdated(row,col);
        } else if(col==1 ) {
            // The editor supplies the action's display text, so it is mapped back to its index.
            // Text matching no entry leaves the action unchanged.
            for(int i=0;i<SFBCampaignGameBoardAttributes.rangeActions.length;i++) {
                if(obj.equals(SFBCampaignGameBoardAttributes.rangeActions[i])) {
                    user.setAction(i);
                    fireTableCellUpdated(row,col);
                    return;
                }                
            }
        }
    }
    /**
     * get the list of users and actions.
     * @return the list of users and their actions.
     */
    public List getActionsList() {
        // Returns a new list each time, so changing the returned list does not change the table's
        // rows.
        List list = new ArrayList();
        if(users==null)return list;
        for(int i=0;i<users.size();i++) {
            GamePieceAttributes.UserAction user = (GamePieceAttributes.UserAction) users.get(i);
            // Rows with empty or null names are left out, so blank rows from addRow are never
            // returned.
            if(!"".equals(user.getUsername()) && user.getUsername()!=null)
                list.add(user);
        }
        return list;
    }
}
