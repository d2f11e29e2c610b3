/*
 * Shows a modal dialog listing every slot of one SSD box with its state and lets the user change
 * the states in a StatusList. On OK it copies each state back into the box unless the dialog was
 * opened read-only. Cancel closes the dialog without writing anything.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.SSD;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class StatusLineDlg extends JDialog implements ActionListener
{
  
  SSD.Box box;
  StatusList list;
  boolean readOnly;

  public StatusLineDlg(Frame frame, SSD.Box box, boolean readOnly)
  {
    super(frame, "Change Status for " + box.getLabel(), true);
    this.box = box;
    this.readOnly = readOnly; 
    // init reads box and readOnly, so it must run after both fields are assigned.
    init();
  }
  
  protected void init()
  {
    StatusText[] status = new StatusText[box.getMaxNumOfBoxes()];
    for (int i = 0; i < box.getMaxNumOfBoxes(); i++)
    {
      // Each slot's label comes from SSD.getLabel, using the box kind, that slot's designation and
      // the firing arc.
      status[i] = new StatusText(SSD.getLabel(box.getKind(), box.getDesignation(i), box.getFiringArc()), box.getState(i));
    }
    list = new StatusList(status, readOnly);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
    
    
    getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);
    
    pack();
    UIUtils.centerDialog(this);
  }
  
  public void actionPerformed(ActionEvent actionEvent)
  {
    if (actionEvent.getActionCommand().equals("CANCEL"))
    {
      dispose();
    }
    else
    if (actionEvent.getActionCommand().equals("OK"))
    {
      if (!readOnly)
      {
        for (int i = 0; i < box.getMaxNumOfBoxes(); i++)
        {
          box.setState(i, list.getStatusLineModel().getState(i));
        }
      }
      dispose();
    }
  }
}
