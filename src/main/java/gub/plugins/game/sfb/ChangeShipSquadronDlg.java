/*
 * Modal dialog, laid out like the fighter squadron dialog, that shows a ShipSquadronTableModel
 * built from the game controller and piece ids with OK/Cancel buttons. Window bounds are restored
 * under "ChangeShipSquadronDlg.Rect" after packing and saved on both OK and Cancel.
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

public class ChangeShipSquadronDlg extends JDialog implements ActionListener
{
  public ChangeShipSquadronDlg(Frame frame, GameController gc, List ids)
  {
    super(frame, "Change Squadron", true);
    init(gc, ids);
  }

  protected void init(GameController gc, List ids)
  {
    ShipSquadronTableModel model = new ShipSquadronTableModel(gc, ids);
    table = new JTable(model);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

    table.setPreferredScrollableViewportSize(table.getPreferredSize());

    pack();
    Util.restoreWindowBounds(this, "ChangeShipSquadronDlg.Rect");
    // Modal, so show blocks and the constructor returns only after the dialog closes.
    show();
  }

  public void actionPerformed(ActionEvent e)
  {
    if ("OK".equals(e.getActionCommand()))
      {
      // Commits an in-progress cell edit so submitChanges sees the latest value.
      if (table.isEditing())
        {
        table.getCellEditor().stopCellEditing();
        }
      ShipSquadronTableModel model = (ShipSquadronTableModel)table.getModel();
      model.submitChanges();

      // save position
      Util.saveWindowBounds(this, "ChangeShipSquadronDlg.Rect");

      dispose();
      }
    else if ("CANCEL".equals(e.getActionCommand()))
      {
      // save position
      Util.saveWindowBounds(this, "ChangeShipSquadronDlg.Rect");

      dispose();
      }
  }

  JTable table;
}
