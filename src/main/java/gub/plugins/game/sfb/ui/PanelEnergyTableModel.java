/*
 * Backs a table of panel groups with one PanelGroupEnergy row each, showing degradation, start and
 * end energy, capacity and an on/off flag. setPanelGroups builds the rows from an SSD. addEnergy,
 * changeLevel, setEnergy and resetEndEnergy then move end energy within the group's capacity,
 * firing an update for each changed cell. grabState and resetState copy and restore the whole row
 * array, and only the On/Off column is editable.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.PaPanelUtil;
import gub.plugins.game.sfb.SSD;

import java.io.Serializable;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.StreamUtil;

public class PanelEnergyTableModel extends AbstractTableModel
{
  static final int GROUP_COL = 0;

  static final int DEG_COL = 1;

  static final int START_COL = 2;

  static final int END_COL = 3;

  static final int CAPACITY_COL = 4;

  static final int ON_OFF_COL = 5;

  static String[] colNames = { "Group", "Deg.", "Start", "End", "Capacity", "On/Off" };

  PanelGroupEnergy[] panelGroups;

  public PanelEnergyTableModel(SSD ssd, PaPanelUtil.PanelGroup[] groups)
  {
    setPanelGroups(ssd, groups);
  }

  public void setPanelGroups(SSD ssd, PaPanelUtil.PanelGroup[] groups)
  {
    // Rebuilds every row and ends with one fireTableDataChanged, so the table redraws the whole
    // set at once.
    this.panelGroups = new PanelGroupEnergy[groups.length];
    for (int i = 0; i < panelGroups.length; i++)
    {
      PaPanelUtil.Panel[] panels = PaPanelUtil.getPanels(ssd, groups[i].getStartPanel(), groups[i].getEndPanel());
      int totalEnergy = 0;
      int numOfPanels = 0;
      int totalDegradation = 0;
      boolean on = (groups[i].getStatus() == PaPanelUtil.PANEL_ON);
      panelGroups[i] = new PanelGroupEnergy();
      for (int j = 0; j < panels.length; j++)
      {
        // Panels are numbered from the group's start panel: with start 3, j=1 is panel 4. Skipped
        // panels add nothing, so numOfPanels can end up lower than panels.length.
        int panelNo = j + groups[i].getStartPanel();
        final SSD.Box[] boxes = ssd.findBoxByDesignation(PaPanelUtil.PANEL_KIND, "" + panelNo);
        // Skip panels that are missing or destroyed
        if (boxes == null || boxes.length == 0 || boxes[0].getState("" + panelNo) == 2)
        {
          continue;
        }
        numOfPanels++;
        totalEnergy += panels[j].getEnergy();
        totalDegradation += panels[j].getDegradation();
      }
      panelGroups[i].setNumOfPanels(panels.length);
      panelGroups[i].setStartEnergy(totalEnergy);
      panelGroups[i].setEndEnergy(totalEnergy);
      // Stored as name; getGroupName appends "(" + count + ")" to this stored text when it builds
      // the displayed name.
      panelGroups[i].setGroupName(groups[i].getName() + " (" + numOfPanels + ")");
      panelGroups[i].setStartingOn(on);
      panelGroups[i].setOn(on);
      // The count that passed the check above replaces panels.length, which was set earlier.
      panelGroups[i].setNumOfPanels(numOfPanels);
      panelGroups[i].setDegradation(totalDegradation);
      // A group with start panel 1 and end panel 6 gets 4 here.
      panelGroups[i].setMaxNumOfPanels(groups[i].getEndPanel() - groups[i].getStartPanel() - 1);
    }
    fireTableDataChanged();
  }

  public void resetEndEnergy()
  {
    for (int i = 0; i < panelGroups.length; i++)
    {
      panelGroups[i].setEndEnergy(panelGroups[i].getStartEnergy());
      fireTableCellUpdated(i, END_COL);
    }
  }

  public int getRowCount()
  {
    if (panelGroups == null)
    {
      return 0;
    }
    return panelGroups.length;
  }

  public String getColumnName(int colIndex)
  {
    return colNames[colIndex];
  }

  public int getColumnCount()
  {
    return colNames.length;
  }

  public Class getColumnClass(int colIndex)
  {
    if (colIndex == ON_OFF_COL)
    {
      return Boolean.class;
    }
    else
    {
      return super.getColumnClass(colIndex);
    }
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    switch (columnIndex)
    {
    case GROUP_COL:
      return panelGroups[rowIndex].getGroupName();
    case DEG_COL:
      return "" + panelGroups[rowIndex].getDegradation();
    case START_COL:
      return "" + panelGroups[rowIndex].getStartEnergy();
    case END_COL:
      return "" + panelGroups[rowIndex].getEndEnergy();
    case CAPACITY_COL:
      // Shows standard/reinforced capacity, 6 or 10 units per counted panel minus degradation: 2
      // panels with 1 degradation show 11/19.
      return "" + panelGroups[rowIndex].getStandardCapacity() + "/" + panelGroups[rowIndex].getReinforcedCapacity();
    case ON_OFF_COL:
      return panelGroups[rowIndex].isOn();
    }
    return "";
  }

  /**
   * Only On/Off is editable, so the value is always taken as the Boolean for the on flag; end
   * energy is left as it is.
   */
  public void setValueAt(Object obj, int rowIndex, int columnIndex)
  {
    panelGroups[rowIndex].setOn(((Boolean) obj).booleanValue());
    fireTableCellUpdated(rowIndex, columnIndex);
  }

  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    if (columnIndex == ON_OFF_COL)
    {
      return true;
    }
    return false;
  }

  public PanelGroupEnergy getGroup(int row)
  {
    return panelGroups[row];
  }

  public void setEnergy(int row, int energy)
  {
    panelGroups[row].setEndEnergy(energy);
    fireTableCellUpdated(row, END_COL);
  }

  public void setNumOfPanels(int row, int panels)
  {
    panelGroups[row].setNumOfPanels(panels);
    fireTableCellUpdated(row, GROUP_COL);
    fireTableCellUpdated(row, CAPACITY_COL);
  }

  /**
   * Copies the rows through StreamUtil.cloneViaSerialization, so later edits to this model do not
   * reach the copy. The transient groupName does not survive serialization and is rebuilt on first
   * use.
   */
  public PanelGroupEnergy[] grabState()
  {
    return (PanelGroupEnergy[]) StreamUtil.cloneViaSerialization(panelGroups);
  }

  /**
   * Adopts the given array itself, for example one from grabState, and redraws the whole table.
   */
  public void resetState(PanelGroupEnergy[] groups)
  {
    this.panelGroups = groups;
    fireTableDataChanged();
  }

  /**
   * 
   * @param row
   * @param panelLevel
   * @return units of released energy (due to change in max capacity)
   */
  public int changeLevel(int row, int panelLevel)
  {
    // Capacity is panels × level − degradation. With 3 panels at level 6 and 2 degradation the cap
    // is 16, so an end energy of 20 is cut to 16 and 4 is returned. At or below the cap, nothing
    // changes and 0 is returned.
    PanelGroupEnergy group = panelGroups[row];
    int released = 0;
    int maxEnergy = (group.getNumOfPanels() * panelLevel) - group.getDegradation();
    if (group.getEndEnergy() > maxEnergy)
    {
      released = group.getEndEnergy() - maxEnergy;
      if (maxEnergy != group.getEndEnergy())
      {
        group.setEndEnergy(maxEnergy);
        fireTableCellUpdated(row, END_COL);
      }
    }
    return released;
  }

  /**
   * 
   * @param row
   * @param panelLevel -
   *          energy units per panel (6 standard, 10 reinforced)
   * @param energy
   *          number of units to add
   * @return units of energy actually added (limited by max capacity)
   */
  public int addEnergy(int row, int panelLevel, int energy)
  {
    // Caps the new end energy at panels × level − degradation. With 3 panels at level 10, 2
    // degradation and end energy 25, adding 5 would reach 30, over the cap of 28, so end becomes
    // 28 and 3 is returned. Adding 2 instead sets 27 and returns 2.
    PanelGroupEnergy group = panelGroups[row];
    int energyAdded = energy;
    int maxEnergy = (group.getNumOfPanels() * panelLevel) - group.getDegradation();
    int newEnergyLevel = energyAdded + group.getEndEnergy();
    // When the group is off the cap is 0, so end energy drops to 0 and the return value is minus
    // the energy it held, for example −25 above.
    if (!group.isOn())
    {
      maxEnergy = 0; // We will always exceed the max energy if it is not on.
    }
    if (newEnergyLevel > maxEnergy)
    {
      energyAdded = maxEnergy - group.getEndEnergy();
      if (group.getEndEnergy() != maxEnergy)
      {
        group.setEndEnergy(maxEnergy);
        fireTableCellUpdated(row, END_COL);
      }
    }
    else if (group.getEndEnergy() != newEnergyLevel)
    {
      group.setEndEnergy(newEnergyLevel);
      fireTableCellUpdated(row, END_COL);
    }

    return energyAdded;
  }

  /**
   * Serializable so that grabState can copy it; groupName is transient and only caches the
   * displayed name.
   */
  public static class PanelGroupEnergy implements Serializable
  {
    private transient String groupName;

    private String name;

    private int degradation;

    private int startEnergy;

    private int endEnergy;

    private boolean on;

    private boolean startingOn;

    private int numOfPanels;

    private int maxNumOfPanels;

    /**
     * Uses 6 and 10 units per panel, the standard and reinforced levels named in addEnergy's
     * documentation.
     */
    public int getStandardCapacity()
    {
      return 6 * getNumOfPanels() - getDegradation();
    }

    public int getReinforcedCapacity()
    {
      return 10 * getNumOfPanels() - getDegradation();
    }

    /**
     * Builds the name plus the count in parentheses on first use and caches it; setNumOfPanels
     * clears the cache so the count shown stays current.
     */
    public String getGroupName()
    {
      if (groupName == null)
      {
        groupName = name + "(" + getNumOfPanels() + ")";
      }
      return groupName;
    }

    public void setGroupName(String groupName)
    {
      this.name = groupName;
    }

    public int getDegradation()
    {
      return degradation;
    }

    public void setDegradation(int degradation)
    {
      this.degradation = degradation;
    }

    public int getStartEnergy()
    {
      return startEnergy;
    }

    public void setStartEnergy(int startEnergy)
    {
      this.startEnergy = startEnergy;
    }

    public int getEndEnergy()
    {
      return endEnergy;
    }

    public void setEndEnergy(int endEnergy)
    {
      this.endEnergy = endEnergy;
    }

    public boolean isOn()
    {
      return on;
    }

    public void setOn(boolean on)
    {
      this.on = on;
    }

    public int getNumOfPanels()
    {
      return numOfPanels;
    }

    public void setNumOfPanels(int numOfPanels)
    {
      this.numOfPanels = numOfPanels;
      groupName = null;
    }

    public boolean isStartingOn()
    {
      return startingOn;
    }

    public void setStartingOn(boolean startingOn)
    {
      this.startingOn = startingOn;
    }

    public int getMaxNumOfPanels()
    {
      return maxNumOfPanels;
    }

    public void setMaxNumOfPanels(int maxNumOfPanels)
    {
      this.maxNumOfPanels = maxNumOfPanels;
    }

  }
}
