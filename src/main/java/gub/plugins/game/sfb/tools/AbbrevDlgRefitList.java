/*
 * Keeps the refit list of the SSD definition tool that owns it in step with a combo box, and edits
 * the selected refit's cost, designator, move cost and turn-mode offset. Combo index 0 is always
 * the Base entry, and combo index i stands for the tool's refit i-1. Add, delete and rename
 * therefore pass index-1 to the tool. Each change of selection writes the text fields back into
 * the refit named by prevValue, tells the tool the new index and then refills the fields.
 * prevValue must name the refit that the fields belong to whenever an item event fires.
 */
package gub.plugins.game.sfb.tools;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.Util;
import gub.plugins.game.sfb.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

/**
 * Refit list dialog
 *
 * Usage : new AbbrevDlgRefitList(owner) - create dlg class
 *           setListOfRefits(String list[]) - sets the refit list
 *           saveRefitInfo(); - saves the refit's info
 *           fillRefitInfo();
 *         int getSelectedRefit() - returns the selected refit, -1 if no refit is selected, 0 if base is selected,
 *           1 if first refit selected, etc...
 *         boolean isRaceBasedRefit() - returns true/false
 */
public class AbbrevDlgRefitList extends JDialog implements ActionListener, ItemListener
{
  private JButton add, delete, rename;
  private JCheckBox raceRefit;
  private JComboBox refitList;
  private JTextField bpvCost, moveCost, turnModeOffset;
  private JTextField designator;
  /**
   * Name of the refit whose values the text fields currently show; saveRefitInfo writes into it,
   * and null means nothing is written.
   */
  String prevValue;
  static final String BASE_REFIT = "Base";
  AbbrevSSDDefinitionTool tool;
 
  public AbbrevDlgRefitList(Frame owner)
  {
    super(owner,"Refits", false);
    // The owner frame is cast to AbbrevSSDDefinitionTool, so any other owner fails here with a
    // ClassCastException.
    tool = (AbbrevSSDDefinitionTool)owner;

    JPanel panel = (JPanel)FoamLoader.loadResource("forms/sfb/tools/RefitList.gui_xml");
    setContentPane(panel);

    add = (JButton)DialogResource.getComponentByName(panel,"add");
    rename = (JButton)DialogResource.getComponentByName(panel,"rename");
    delete = (JButton)DialogResource.getComponentByName(panel,"delete");

    raceRefit = (JCheckBox)DialogResource.getComponentByName(panel,"raceRefit");
  
    refitList = (JComboBox)DialogResource.getComponentByName(panel,"refitList");
    bpvCost = (JTextField)DialogResource.getComponentByName(panel,"bpvCost");
    moveCost = (JTextField)DialogResource.getComponentByName(panel,"moveCost");
    turnModeOffset = (JTextField)DialogResource.getComponentByName(panel,"turnModeOffset");
    designator = (JTextField)DialogResource.getComponentByName(panel,"designator");

    refitList.addItem(BASE_REFIT);
    refitList.addItemListener(this);

    add.addActionListener(this);
    delete.addActionListener(this);
    rename.addActionListener(this);
 
    // The fields stay read-only until fillRefitInfo finds a RefitInfo for the selected entry.
    bpvCost.setEditable(false);
    designator.setEditable(false);
    moveCost.setEditable(false);
    turnModeOffset.setEditable( false );

    pack();
    setLocationRelativeTo(owner);
    // Closing the window does not dispose it; RefListMonitor stores its bounds and hides it, so
    // the same dialog can be shown again.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    Util.restoreWindowBounds(this, "SSDDefinitionToolWin.RefitList");
    this.addWindowListener(new RefListMonitor());
  }

  public void actionPerformed(ActionEvent e)
  {
    DlgUtils.invokeHandler(this,e);
  }

  public void onadd()
  {
    String result = JOptionPane.showInputDialog( refitList, "Enter Refit Name");
    if( result != null ) {
      // The current fields are written back before the tool gains the new refit. Selecting the new
      // last entry then raises item events that load the fields from it.
      saveRefitInfo();
      tool.addRefit(result);
      refitList.addItem( result );
      refitList.setSelectedIndex( refitList.getItemCount()-1 );
    }
  }

  public void ondelete()
  {
    int index = refitList.getSelectedIndex();

    if( index < 0 ) 
      return;
    // Index 0 is Base, and Base has no refit in the tool, so it cannot be deleted.
    if( index == 0 ) {
      JOptionPane.showMessageDialog( refitList, "Sorry you are not allowed to delete the Base ship.");
      return;
    }

    int result = JOptionPane.showConfirmDialog( refitList, "Are you sure you want to delete "+refitList.getSelectedItem(), "Confirm Refit Deletion", JOptionPane.OK_CANCEL_OPTION );
    if( result == JOptionPane.OK_OPTION ) {
      // The combo index is one past the tool's index because of Base, e.g. combo entry 2 is refit
      // 1.
      tool.deleteRefit(index-1);
      refitList.removeItemAt(index);
    }
  }

  public void onrename()
  {
    int index = refitList.getSelectedIndex();

    if( index < 0 ) 
      return;
    if( index == 0 ) {
      JOptionPane.showMessageDialog( refitList, "Sorry you are not allowed to rename the Base ship.");
      return;
    }

    String result = JOptionPane.showInputDialog( refitList, "Enter Refit Name", refitList.getSelectedItem() );
    if( result != null ) {
      // Both set before the list changes, so item events raised by the remove, insert and select
      // below save the typed fields under the new name.
      prevValue = result;
      tool.renameRefit(result,index-1);
      refitList.removeItemAt(index);
      refitList.insertItemAt(result,index);
      refitList.setSelectedIndex(index);
    }
  }

  public void saveRefitInfo()
  {
    // Base and an unset name have no RefitInfo, so the fields are not written anywhere.
    if( prevValue == null )
      return;
    if( BASE_REFIT.equals(prevValue) )
      return;
    SSD.RefitInfo info = tool.getRefitInfo(prevValue);

    if( info == null ) 
      return;

    // A value that does not parse, e.g. "abc", leaves the stored BPV cost unchanged; surrounding
    // spaces are trimmed first, so " 12 " gives 12.
    try { info.setBpvCost( Integer.valueOf(bpvCost.getText().trim()).intValue() ); }catch(Throwable t){}
    info.setDesignator(designator.getText());

    // The turnModeOffset field feeds setTurnMoveOffset; a bad number keeps the old value and
    // prints the stack trace.
    try {
      info.setTurnMoveOffset(Integer.valueOf(turnModeOffset.getText().trim()).intValue());
    }catch(Throwable t) {
      t.printStackTrace();
    }

    try { info.setMoveCost(Double.valueOf(moveCost.getText().trim()).doubleValue()); } catch(Throwable t){t.printStackTrace();}
  }
  
  public void fillRefitInfo()
  {
    // prevValue is set even when no RefitInfo exists, e.g. for Base, so the next save finds
    // nothing to write.
    prevValue = (String)refitList.getSelectedItem();
    SSD.RefitInfo info= tool.getRefitInfo(prevValue); 

    // For Base or an unknown name, only BPV cost and designator are cleared, but all four fields
    // become read-only.
    if( info == null ) {
      bpvCost.setText("");
      designator.setText("");
      bpvCost.setEditable(false);
      designator.setEditable(false);
      moveCost.setEditable(false);
      turnModeOffset.setEditable(false);
      return;
    }
    bpvCost.setText(""+info.getBpvCost());
    designator.setText(info.getDesignator());
    moveCost.setText(""+info.getMoveCost());
    turnModeOffset.setText(""+info.getTurnModeOffset());

    bpvCost.setEditable(true);
    designator.setEditable(true);
    moveCost.setEditable(true);
    turnModeOffset.setEditable(true);
  }

  /**
   * Returns the raw combo index: -1 with no selection, 0 for Base, 1 for the first refit.
   */
  public int getSelectedRefit()
  {
    return refitList.getSelectedIndex();
  }

  public boolean isRaceBasedRefit()
  {
    return raceRefit.isSelected();
  }

  public void setRaceBasedRefit(boolean tf)
  {
    raceRefit.setSelected(tf);
  }

  /**
   * Swing raises a deselect and a select event for one change, and both run this. The first saves
   * the fields under the old name and loads the new refit; the second writes those just-loaded
   * values back to the new refit.
   */
  public void itemStateChanged(ItemEvent e)
  {
    saveRefitInfo();
    tool.setSelectedRefit(refitList.getSelectedIndex());
    fillRefitInfo();
  }

  public void setListOfRefits(String list[])
  {
    // Cleared first so the fields showing a refit from the old list are not saved into the new
    // one.
    prevValue = null;
    refitList.setModel( new DefaultComboBoxModel(list) );
    // The new model already selects index 0, so no item event fires here and the fields are
    // filled directly below. An empty list makes this throw IllegalArgumentException.
    refitList.setSelectedIndex(0);
    tool.setSelectedRefit(refitList.getSelectedIndex());
    fillRefitInfo();
    // After filling, BPV cost and designator are made read-only again, even when the first entry
    // has a RefitInfo.
    bpvCost.setEditable(false);
    designator.setEditable(false);
  }
  
  public void savePosition()
  {
    // Uses the same key that the constructor restores from, so the next dialog opens where this
    // one was.
    Util.saveWindowBounds(this, "SSDDefinitionToolWin.RefitList");
  }

  class RefListMonitor extends WindowAdapter
  {
    public void windowClosing(WindowEvent e)
    {
      savePosition();
      hide();
    }
  }
}
