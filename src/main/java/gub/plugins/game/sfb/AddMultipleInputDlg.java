/*
 * Modal dialog that asks for a prefix, a starting number and a piece count, stacking one labelled
 * text field per row above OK/Cancel buttons. The constructor builds, centers and shows the
 * dialog, and because it is modal show blocks until the user closes it; callers then read
 * wasCanceled and the three getters. cancelled starts true and only an OK action clears it, so
 * closing the window any other way counts as a cancel.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AddMultipleInputDlg extends JDialog implements ActionListener
  {

  JTextField prefixField;
  JTextField startingField;
  JTextField numOfUnitsField;
  boolean cancelled = true;

  public AddMultipleInputDlg(Frame frame, String title)
    {
    super(frame, title, true);
    init();
    }

  protected void init()
    {
    JPanel fieldPanel;
    JPanel panel = new JPanel();
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.NORTH);

    getContentPane().add(UIUtil.getOkCancelButtons(this, this),
       BorderLayout.SOUTH);

    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    JLabel lbl;

    fieldPanel = new JPanel();
    fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.X_AXIS));
    lbl = new JLabel("Enter Prefix:");
    prefixField = new JTextField(10);
    fieldPanel.add(lbl);
    fieldPanel.add(prefixField);
    panel.add(fieldPanel);
    panel.add(Box.createVerticalGlue());

    fieldPanel = new JPanel();
    fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.X_AXIS));
    lbl = new JLabel("Enter Starting Number :");
    startingField = new JTextField(3);
    fieldPanel.add(lbl);
    fieldPanel.add(startingField);
    panel.add(fieldPanel);
    panel.add(Box.createVerticalGlue());

    fieldPanel = new JPanel();
    fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.X_AXIS));
    lbl = new JLabel("Enter Number of Pieces:");
    numOfUnitsField = new JTextField(3);
    fieldPanel.add(lbl);
    fieldPanel.add(numOfUnitsField);
    panel.add(fieldPanel);

    pack();
    UIUtils.centerDialog(this);
    show();
    }

  public void actionPerformed(ActionEvent ae)
    {
    // OK clears the cancel flag before disposing; any other command leaves it true.
    if (ae.getActionCommand().equals("OK"))
      {
      cancelled = false;
      dispose();
      }
    dispose();
    }

  public String getPrefix()
    {
    return prefixField.getText();
    }

  /**
   * Parses the text as a decimal int; blank or non-numeric text such as "12a" yields 0 instead of
   * throwing.
   */
  public int numOfUnits()
    {
    try
      {
      return Integer.valueOf(numOfUnitsField.getText()).intValue();
      }
    catch (Throwable t)
      {
      return 0;
      }
    }

  /**
   * Same parsing rule as numOfUnits: unparsable text yields 0.
   */
  public int startingNumber()
    {
    try
      {
      return Integer.valueOf(startingField.getText()).intValue();
      }
    catch (Throwable t)
      {
      return 0;
      }
    }

  public boolean wasCanceled()
    {
    return cancelled;
    }
  }
