/*
 * Modal dialog that shows a FighterSquadronTableModel built from the game controller and the given
 * piece ids in a scrolling table with OK/Cancel buttons. Its bounds are restored under
 * "ChangeFighterSquadronDlg.Rect" after packing and saved again on either button. OK hands the
 * edits to the model's submitChanges before closing.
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

public class ChangeFighterSquadronDlg extends JDialog implements ActionListener
{
  public ChangeFighterSquadronDlg(Frame frame, GameController gc, List ids)
  {
    super(frame, "Change Squadron", true);
    init(gc, ids);
  }

  protected void init(GameController gc, List ids)
  {
    FighterSquadronTableModel model = new FighterSquadronTableModel(gc, ids);
    table = new JTable(model);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    
    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
    
    // Sizes the viewport to the whole table so pack fits every row without scrolling.
    table.setPreferredScrollableViewportSize(table.getPreferredSize());
    
    pack();
    Util.restoreWindowBounds(this, "ChangeFighterSquadronDlg.Rect");
    // Modal, so show blocks and the constructor returns only after the dialog closes.
    show();
  }
  
  public void actionPerformed(ActionEvent e)
  {
    if("OK".equals(e.getActionCommand()))
    {
      // Without stopping the editor, a value still being typed would not be in the model when
      // submitChanges runs.
      if(table.isEditing())
      {
        table.getCellEditor().stopCellEditing();
      }
      FighterSquadronTableModel model = (FighterSquadronTableModel)table.getModel();
      model.submitChanges();

      // save position
      Util.saveWindowBounds(this, "ChangeFighterSquadronDlg.Rect");

      dispose();
    }
    else if("CANCEL".equals(e.getActionCommand()))
    {
      // save position
      Util.saveWindowBounds(this, "ChangeFighterSquadronDlg.Rect");

      dispose();
    }
  }

  JTable table;
}
