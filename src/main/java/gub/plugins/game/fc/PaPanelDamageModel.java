/*
 * Table model for one panel group's energy, read from an SSD through PaPanelUtil.getPanel. Row 0
 * shows the designation and its editable energy, and row 1 is a read-only Total showing the same
 * value. An edit is applied only when it does not exceed currentLevel, and reset rebuilds the
 * Panel from the SSD, which drops any edits.
 */
package gub.plugins.game.fc;

import javax.swing.table.AbstractTableModel;

public class PaPanelDamageModel extends AbstractTableModel
{
  PaPanelUtil.Panel panel;
  String designation;
  /**
   * Upper bound for edited energy, 10 unless setCurrentLevel changes it.
   */
  int currentLevel = 10;
  SSD ssd;

  public PaPanelDamageModel(SSD ssd, String desig)
  {
    this.ssd = ssd;
    designation = desig;
    panel = PaPanelUtil.getPanel(ssd, desig);
  }

  public String getDesignation()
  {
    return designation;
  }

  public void setCurrentLevel(int level)
  {
    currentLevel = level;
  }

  public void reset()
  {
    panel = PaPanelUtil.getPanel(ssd, getDesignation());
    fireTableDataChanged();
  }

  public String getColumnName(int column)
  {
    switch (column)
      {
      case 0: return "Panel #";
      case 1: return "Energy";
      default: return "";
      }
  }

  public int getColumnCount()
  {
    return 2;
  }

  public int getRowCount()
  {
    // getPanel gives null when the SSD lacks the needed boxes, and that shows as an empty table.
    if (panel == null) return 0;
    return 2;
  }

  public Object getValueAt(int row, int col)
  {
    if (row >= 1)
      {
        switch (col)
          {
          case 0: return "Total";
          default: return new Integer(panel.getEnergy()).toString();
          }
      }
    switch (col)
      {
      case 0:  return getDesignation();
      case 1:  return new Integer(panel.getEnergy()).toString();
      default: return "";
      }
  }

  public void setValueAt(Object obj, int row, int col)
  {
    int num;
    String str = (String)obj;
    if (str == null || str.length() == 0) return;
    switch (col)
      {
      case 1:
        try
          {
            num = Integer.valueOf(str).intValue();
            // Values above the limit are dropped without notice. At level 10, entering 12 leaves
            // the energy as it was, while 7 is stored and both the edited row and the Total row
            // repaint.
            if (num <= currentLevel)
              {
                panel.setEnergy(num);
                fireTableRowsUpdated(row, row);
                fireTableRowsUpdated(1,1);
              }
          }
        catch (Throwable t)
          {
            // Text that is not a number ends up here and is only logged.
            t.printStackTrace();
          }
        break;
      }
  }
  
  public boolean isCellEditable(int row, int col)
  {
    if (row >= 1) return false;
    switch (col)
      {
      // Only column 1 of row 0 can be edited, since the model has just two columns.
      case 1: case 2: return true;
      case 0: case 3: return false;
      default: return false;
      }
  }
  
  public PaPanelUtil.Panel getPanelAllocation()
  {
    return panel;
  }
  
  public void setPanelAllocation(PaPanelUtil.Panel panel)
  {
    this.panel = panel;
    fireTableDataChanged();
  }
}
