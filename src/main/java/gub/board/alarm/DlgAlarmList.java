/*
 * Non-modal dialog that shows the controller's alarms in a table and lets the user add, edit or
 * delete them. actionPerformed routes every button press through DlgUtils.invokeHandler to the
 * handler methods below. Each handler changes the AlarmController first and then tells the
 * AlarmTableModel, which keeps the table rows matching the alarm list by index. The table model
 * keeps a reference to the controller's registered list, taken when the dialog is built.
 */
package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.board.RestoreSavePosition;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;

/**
 * dialog that lists all the registered alarms in a 
 * given alarm controller and lets the user add, edit or delete them.
 *
 * @see AlarmController
 *
 */
public class DlgAlarmList extends JDialog 
                                  implements ActionListener,
                                             RestoreSavePosition {
  private JButton add;
  private JButton edit;
  private JButton delete;
  private JButton close;

  private JTable alarms;

  AlarmDefinition [] defs;
  AlarmController ac;
  AlarmTableModel model;

  public DlgAlarmList(Frame owner, AlarmController ac) {
    super(owner, "Alarm List", false);
    this.ac = ac;

    defs = ac.getGameController().getGamePlugin().getAlarmDefinitions();
    // Definitions let the model show kind names; if the controller has no list yet (null), the
    // model reports zero rows and makes its own list on the first add.
    model = new AlarmTableModel(defs, ac.getRegisteredAlarms());

    JPanel panel = (JPanel) FoamLoader.loadResource("forms/base/alarm/AlarmList.gui_xml");
    setContentPane(panel);

    add = (JButton) DialogResource.getComponentByName(panel, "add");
    edit = (JButton) DialogResource.getComponentByName(panel, "edit");
    delete = (JButton) DialogResource.getComponentByName(panel, "delete");
    close = (JButton) DialogResource.getComponentByName(panel, "close");
    alarms = (JTable) DialogResource.getComponentByName(panel, "alarms");

    alarms.setModel(model);

    add.addActionListener(this);
    edit.addActionListener(this);
    delete.addActionListener(this);
    close.addActionListener(this);

    pack();
    setLocationRelativeTo(owner);
    // The dialog is only hidden, never disposed, so it can be shown again; onclose does the same.
    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
  }

  // ---------------------------------------------------------------------------
  // implement RestoreSavePosition
  public String getWindowName() {
    return "AlarmList";
  }

  public void actionPerformed(ActionEvent e) {
    DlgUtils.invokeHandler(this, e);
  }

  public void onadd() {
    // The definitions appear by their toString, which is their description; cancelling returns
    // null.
    AlarmDefinition result  = (AlarmDefinition) JOptionPane.showInputDialog(
        alarms, "Select Alarm", "Type of Alarms", 
        JOptionPane.WARNING_MESSAGE, 
        null, 
        defs, null);

    if (result == null) {
      JOptionPane.showMessageDialog(alarms, "Nothing Selected");
      return;
    }
     
    // Null here means the definition has no class name or its class could not be loaded or
    // instantiated.
    Alarm alarm = result.createAlarm();

    if (alarm == null) {
      JOptionPane.showMessageDialog(alarms, "Problem with creating the alarm");
      return;
    }

    // create the edit panel, show it.
    AlarmEditDlg dlg = alarm.editDialog((Frame)getOwner(), ac);

    if (dlg == null) {
      JOptionPane.showMessageDialog(alarms, "Problem with creating the alarm edit dialog");
      return;
    }

    // Only an alarm whose dialog was not cancelled joins the controller and table; otherwise the
    // new alarm is dropped.
    dlg.show();

    if (!dlg.wasCancelled()) {
      try {
        // The controller registers the alarm and hands its list to the game board before the row
        // is added; any error is printed and swallowed.
        ac.addAlarm(alarm);
        model.addAlarm(alarm);
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  public void onedit() {
    // get index of alarm
    int index = alarms.getSelectedRow();
    // getSelectedRow gives -1 when nothing is selected.
    if (index < 0) return;

    // get model of alarm
    Alarm alarm = model.getAlarm(index);

    if (alarm == null) {
      JOptionPane.showMessageDialog(alarms, 
          "Problem with creating the alarm");
      return;
    }
    try {
      // let alarm create new edit dialog
      AlarmEditDlg dlg = alarm.editDialog((Frame)getOwner(), ac);

      if (dlg == null) {
        JOptionPane.showMessageDialog(alarms, "Problem with creating the alarm edit dialog");
        return;
      }

      dlg.show();

      // if user didn't cancel it, then changed it, so let the update happen.
      if (!dlg.wasCancelled()) {

        // Calls unregisteredHandler then registeredHandler on the alarm with this controller, then
        // repaints the row.
        ac.editAlarm(alarm);
        
        // tell table model update was done.
        model.updateAlarm(index);
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public void ondelete() {
    int index = alarms.getSelectedRow();
    if (index < 0) return;

    // get model of alarm
    Alarm alarm = model.getAlarm(index);

    // The prompt uses the alarm's toString; OK_OPTION has the same value as YES_OPTION, so the
    // check below accepts OK.
    int result = JOptionPane.showConfirmDialog(alarms,
        "Are you sure you want to delete \""+alarm+"\"?",
        "Delete Alarm",
        JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE,
        null);

    if (result == JOptionPane.YES_OPTION) {
      // The controller calls unregisteredHandler before removing the alarm; the row is then
      // removed at the same index.
      ac.deleteAlarm(alarm);
      model.deleteAlarm(index);
    }
  }

  public void onclose() {
    hide();
  }
}
