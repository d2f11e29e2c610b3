/*
 * Builds the range alarm editor from a form resource and fills both piece choosers with the pieces
 * on the board. It pre-selects the alarm's current pieces, criteria and message. Accepting checks
 * the two pieces, the numbers and the message, writes them back to the RangeAlarm, re-arms it and
 * clears wasCancelled. Cancelling only disposes the dialog. Button clicks reach these handlers
 * through DlgUtils.invokeHandler.
 */
package gub.board.alarm;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.gp.GamePiece;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import pd.foam.FoamLoader;

//------------------------------------------------------------------------------
//
/**
*	Edits the two pieces, the range criteria and the message of a RangeAlarm.
*
*	foamml file: forms/base/alarm/RangeAlarm.gui_xml
*/
//
//------------------------------------------------------------------------------
public class DlgRangeAlarm extends AlarmEditDlg implements ActionListener {
  // no initializers: init runs from the super constructor
  private JButton ok, cancel;
  private JComboBox piece1;
  private JComboBox piece2;
  private JTextField msg;
  private CriteriaPanel criteria;

  //---------------------------------------------------------------------------
  public DlgRangeAlarm(Frame owner, String title, Alarm alarm, AlarmController ac) {
    super(owner, title, alarm, ac);
  }

  protected void init(Alarm alarm) {
    // The component names looked up below must match the names used in this form resource.
    JPanel panel = (JPanel) FoamLoader.loadResource("forms/base/alarm/RangeAlarm.gui_xml");
    setContentPane(panel);

    ok = (JButton) DialogResource.getComponentByName(panel, "ok");
    cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");
    piece1 = (JComboBox) DialogResource.getComponentByName(panel, "piece1");
    piece2 = (JComboBox) DialogResource.getComponentByName(panel, "piece2");
    msg = (JTextField) DialogResource.getComponentByName(panel, "msg");

    criteria = new CriteriaPanel();
    ((JPanel) DialogResource.getComponentByName(panel, "criteria")).add(criteria, BorderLayout.CENTER);

    // Both choosers list the same pieces, those returned by getGamePieces(true).
    Vector pieces = ac.getGameController().getGamePieces(true);
    piece1.setModel(new DefaultComboBoxModel(pieces));
    piece2.setModel(new DefaultComboBoxModel(pieces));

    RangeAlarm range = (RangeAlarm) alarm;
    // A stored id that matches no listed piece leaves the chooser on its default item.
    select(piece1, range.getPiece1());
    select(piece2, range.getPiece2());
    if (alarm.getMessage() != null)
      msg.setText(alarm.getMessage());
    if (alarm.getCriteria() != null) {
      RangeAlarmCriteria crit = (RangeAlarmCriteria) alarm.getCriteria();
      criteria.setCompareType(crit.getCompareType());
      // The second value is shown even for comparisons that use only one value.
      criteria.setValue1(String.valueOf(crit.getValue1()));
      criteria.setValue2(String.valueOf(crit.getValue2()));
    }

    ok.addActionListener(this);
    cancel.addActionListener(this);

    pack();
    setLocationRelativeTo(getOwner());
    getRootPane().setDefaultButton(ok);
    DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  }

  /** select the piece with the given id, if it is still on the board */
  private void select(JComboBox box, String id) {
    for (int i = 0; i < box.getItemCount(); i++) {
      // When several items share the id, the last of them stays selected; a null stored id matches
      // nothing.
      if (((GamePiece) box.getItemAt(i)).getID().equals(id))
        box.setSelectedIndex(i);
    }
  }

  public void actionPerformed(ActionEvent e) {
    DlgUtils.invokeHandler(this, e);
  }

  //---------------------------------------------------------------------------
  public void onok() {
    GamePiece gp1 = (GamePiece) piece1.getSelectedItem();
    GamePiece gp2 = (GamePiece) piece2.getSelectedItem();

    // Rejects an empty chooser, and the same piece chosen in both choosers.
    if (gp1 == null || gp2 == null || gp1 == gp2) {
      JOptionPane.showMessageDialog(msg, "You must choose two different pieces.");
      return;
    }

    // value2 stays 0 unless the comparison takes two values. For example, "< 5" is stored with
    // value1 5 and value2 0.
    int value1, value2 = 0;
    try {
      value1 = criteria.getValueNumber1();
      if (criteria.isTwoValuedCriteria())
        value2 = criteria.getValueNumber2();
    }
    catch (NumberFormatException e) {
      // A parse failure in either field shows this message and leaves the dialog open for
      // correction.
      JOptionPane.showMessageDialog(msg, "The range must be a whole number.");
      return;
    }

    // Only an empty message is rejected; a message of spaces passes this check.
    if (msg.getText().length() == 0) {
      JOptionPane.showMessageDialog(msg, "You must specify a notification message.");
      return;
    }

    RangeAlarm range = (RangeAlarm) alarm;
    // The pieces are stored by id, not by object, and are looked up again whenever the range is
    // measured.
    range.setPieces(gp1.getID(), gp2.getID());
    range.setCriteria(new RangeAlarmCriteria(criteria.getCompareType(), value1, value2));
    range.setMessage(msg.getText());
    // the user is asked after each match whether to see it again
    range.setRepeating(true);
    // an edited alarm is armed again
    range.reset();

    // This is the only path that marks the dialog as accepted.
    wasCancelled = false;
    dispose();
  }

  public void oncancel() {
    dispose();
  }
}
