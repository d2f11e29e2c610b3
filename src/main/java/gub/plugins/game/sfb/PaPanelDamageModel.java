/*
 * Edits a working copy of the panels from start to end, read from the SSD by
 * PaPanelUtil.getPanels. Edits change only these Panel objects, and a caller takes them with
 * getPanelAllocation. reset reads the SSD again and drops the edits. The current level caps each
 * panel's energy plus degradation.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

/**
 * The panels of a panel group, one row each with its energy and degradation; the energy is
 * editable up to the current level less the degradation.
 */
public class PaPanelDamageModel extends AbstractTableModel
{
  SSD ssd;
  int startPanel;
  int endPanel;
  /**
   * Stays at 10 until setCurrentLevel is called. Changing it does not recheck values already
   * entered.
   */
  int currentLevel = 10;
  PaPanelUtil.Panel[] panels;

  public PaPanelDamageModel(SSD ssd, int startPanel, int endPanel)
  {
    this.ssd = ssd;
    this.startPanel = startPanel;
    this.endPanel = endPanel;
    panels = PaPanelUtil.getPanels(ssd, startPanel, endPanel);
  }

  public int getStartPanel()
  {
    return startPanel;
  }

  public void setCurrentLevel(int level)
  {
    currentLevel = level;
  }

  /** Reads the panels from the SSD again, dropping the edits. */
  public void reset()
  {
    panels = PaPanelUtil.getPanels(ssd, startPanel, endPanel);
    fireTableDataChanged();
  }

  public PaPanelUtil.Panel[] getPanelAllocation()
  {
    // Returns the model's own array, so later edits also show in an array taken earlier.
    return panels;
  }

  public String getColumnName(int column)
  {
    switch (column)
      {
      case 0: return "Panel #";
      case 1: return "Energy";
      default: return "Deg.";
      }
  }

  public int getColumnCount()
  {
    return 3;
  }

  public int getRowCount()
  {
    return panels.length;
  }

  public Object getValueAt(int row, int col)
  {
    switch (col)
      {
      // The panel number is startPanel plus the row, so start 4 and row 2 show "6".
      case 0: return "" + (startPanel + row);
      case 1: return "" + panels[row].getEnergy();
      default: return "" + panels[row].getDegradation();
      }
  }

  public boolean isCellEditable(int row, int col)
  {
    return col == 1;
  }

  /** Values that are no number, negative or over the level less the degradation are ignored. */
  public void setValueAt(Object obj, int row, int col)
  {
    try
      {
        // A value that is not a String, or not a number, throws. The empty catch swallows it, and
        // the cell keeps its old value.
        int num = Integer.parseInt(((String) obj).trim());
        // With level 10 and degradation 3, an energy of 7 is accepted and 8 is rejected.
        if (num >= 0 && num + panels[row].getDegradation() <= currentLevel)
          {
            panels[row].setEnergy(num);
            fireTableRowsUpdated(row, row);
          }
      }
    catch (RuntimeException e)
      {
      }
  }
}
