/*
 * Backs a Swing table for choosing repair points per base. Each BaseInfo is wrapped in a
 * RepairBase row, and the user edits the repair and cost columns. Setting repair points caps them
 * at the damage the base has taken and resets the row's cost to the same number. getBaseRepairs
 * then returns the rows with repair above zero, and getTotal sums the cost of every row.
 */
package gub.plugins.game.fne;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RepairBaseTableModel extends AbstractTableModel {
  public RepairBaseTableModel(BaseInfo[] infos, ShipInfoTable sit) {
    this.sit = sit;
    if (infos!=null)
    {
      this.bases = new RepairBase[infos.length];
      for (int i = 0; i < infos.length; i++) 
        bases[i] = new RepairBase(infos[i]);
    }
  }
  
  /**
   * Returns null when the model was built with null infos, and an empty array when no row has
   * repair above zero; rows keep table order.
   */
  public RepairBase[] getBaseRepairs() {
    if (bases==null) return null;
    Vector vec = new Vector();
    for (int i = 0; i < bases.length; i++)
      if (bases[i].getRepair() > 0)
        vec.addElement(bases[i]);
    RepairBase[] array = new RepairBase[vec.size()];
    vec.copyInto(array);
    return array;
  }

  /**
   * Every row is summed, not just rows with repair above zero, so a cost typed into a row with no
   * repair still counts toward the total.
   */
  public int getTotal() {
    int total = 0;
    if (bases==null)
      return 0;
    for (int i = 0; i < bases.length; i++)
      total += bases[i].getCost();
    return total;
  }

  // table model stuff
  public int getColumnCount() {
    return 4;
  }

  public String getColumnName(int col) {
    switch (col) {
      case LOCATION_COLUMN: return "Location";
      case KIND_COLUMN: return "Type of Base";
      case REPAIR_COLUMN: return "Repair Points";
      case COST_COLUMN: return "Cost";
      default: return "";
    }
  }

  public int getRowCount() {
    if (bases==null) return 0;
    return bases.length;
  }

  /**
   * Repair and cost are handed out as strings, the same form setValueAt parses back with
   * Integer.valueOf.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    RepairBase repair = bases[rowIndex];
    switch (columnIndex) {
      case LOCATION_COLUMN: return repair.getInfo().getLocation();
      case KIND_COLUMN: return repair.getKind();
      case REPAIR_COLUMN: return ""+repair.getRepair();
      case COST_COLUMN: return ""+repair.getCost();
      default: return "";
    }
  }

  /**
   * A non-numeric string makes Integer.valueOf throw NumberFormatException. Editing repair also
   * rewrites cost, so both cells are refreshed.
   */
  public void setValueAt(Object obj, int rowIndex, int columnIndex) {
    RepairBase repair = bases[rowIndex];
    switch (columnIndex) {
      case REPAIR_COLUMN:
        repair.setRepair(Integer.valueOf( (String) obj).intValue());
        fireTableCellUpdated(rowIndex, columnIndex);
        fireTableCellUpdated(rowIndex, COST_COLUMN);
        break;
      case COST_COLUMN:
        repair.setCost(Integer.valueOf( (String) obj).intValue());
        fireTableCellUpdated(rowIndex, columnIndex);
        break;
      }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (columnIndex==LOCATION_COLUMN || columnIndex==KIND_COLUMN)
      return false;
    return true;
  }

  // data
  RepairBase[] bases;
  ShipInfoTable sit;
  
  // column indexes
  public static final int LOCATION_COLUMN = 0;
  public static final int KIND_COLUMN = 1;
  public static final int REPAIR_COLUMN = 2;
  public static final int COST_COLUMN = 3;
  
  // helper class
  public static class RepairBase 
  {
    public RepairBase(BaseInfo info) { this.info = info;}
    
    public BaseInfo getInfo() { return info; }
    
    public String getKind() { return BaseInfo.getKind(info.getBaseType()); }
    
    public int getRepair() { return repair; }
    
    /**
     * The request is capped at the damage taken, and cost is reset to match, replacing any earlier
     * setCost: with damage 5, a request of 8 gives repair 5 and cost 5.
     */
    public void setRepair(int amount) { 
      if (amount>info.getDamageTaken())
        amount = info.getDamageTaken();
      repair = amount;
      cost = amount;
    }
    
    public int getCost() { return cost; }
    
    public void setCost(int amount) { cost = amount; }
    
    // data
    BaseInfo info;
    int repair;
    int cost;
  }
  
}
