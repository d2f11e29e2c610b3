/*
 * Modal dialog for editing squadron speed, EW or loaned EW in a table. kind picks the title and
 * the table model. init builds the table, restores saved window bounds and shows the dialog, so
 * the constructor returns only after the dialog closes. OK commits any open cell edit and has the
 * model push the values to the fighters. Both OK and Cancel save the bounds and dispose; other
 * commands are ignored.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.Util;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.UIUtil;

public class ChangeSquadronInfoDlg extends JDialog 
implements ActionListener {
    
    JTable table;
    
    /**
     * Values for kind. EW and LOANED_EW share one model class, and the lent flag is set only for
     * LOANED_EW.
     */
    static final int SPEED = 0;
    static final int EW = 1;
    static final int LOANED_EW = 2;
    

    public ChangeSquadronInfoDlg(Frame frame,GameController gc, List ids, int kind) {
        super(frame,(kind==SPEED)?"Change Squadron Speed":
            ((kind==EW)?"Change Squadron EW":"Change Squadron Loaned EW"),
            true);
        init(gc,ids,kind);
    }
    
    
    protected void init(GameController gc, List ids, int kind) {
        ChangeFighterSquadronTableModel model = null;
        if (kind == SPEED) {
            model = new ChangeSquadronSpeedTableModel(gc,ids);
        } else {
            model = new ChangeSquadronEWTableModel(gc,ids,(kind == LOANED_EW));
        }
        table = new JTable(model);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
        getContentPane().add(UIUtil.getOkCancelButtons(this,this),BorderLayout.SOUTH);
        // Sizes the viewport to the full table before pack, so the packed dialog fits all rows.
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        pack();
        // Runs after pack, so any bounds it restores are not overridden by pack.
        Util.restoreWindowBounds(this, "ChangeSquadronInfoDlg.Rect");
        show();
    }
    
    
    /**
     *  Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if ("OK".equals(e.getActionCommand())) {
            // Text in an active editor has not reached the model yet. Stopping the edit writes it
            // in, so submitChanges sees it.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            ChangeFighterSquadronTableModel model = 
                (ChangeFighterSquadronTableModel) table.getModel();
            model.submitChanges();
            Util.saveWindowBounds(this, "ChangeSquadronInfoDlg.Rect");
            dispose();
        } else if ("CANCEL".equals(e.getActionCommand())) {
            Util.saveWindowBounds(this, "ChangeSquadronInfoDlg.Rect");
            dispose();
        }
    }

}
