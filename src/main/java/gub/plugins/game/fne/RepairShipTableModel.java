/*
 * Backs a Swing table listing ships that may be repaired, with one inner RepairShip row per
 * UnitGamePiece. Ticking or unticking the Repair? checkbox recomputes the row's cost from the
 * ShipInfoTable entry for the piece's race and designator. getShipRepairs returns the ticked
 * pieces and getTotal sums their costs. RepairShip is an inner, non-static class because setRepair
 * reads the outer sit field, so sit must be non-null before any row is ticked.
 */
package gub.plugins.game.fne;

import gub.plugins.game.fne.gp.UnitGamePiece;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RepairShipTableModel extends AbstractTableModel {
  public RepairShipTableModel(UnitGamePiece[] pieces, ShipInfoTable sit) {
    this.sit= sit;
    if (pieces!=null) {
      this.ships = new RepairShip[pieces.length];
      for (int i = 0; i < pieces.length; i++) 
        ships[i] = new RepairShip(pieces[i]);
    }
  }
  
  /**
   * Returns null when built with null pieces; otherwise it returns the ticked pieces in row order,
   * which may be an empty array.
   */
  public UnitGamePiece[] getShipRepairs() {
    if (ships==null) return null;
    Vector vec = new Vector();
    for (int i = 0; i < ships.length; i++)
      if (ships[i].isRepair())
        vec.addElement(ships[i].getPiece());
    UnitGamePiece[] array = new UnitGamePiece[vec.size()];
    vec.copyInto(array);
    return array;
  }

  /**
   * Sums the cost of ticked rows only; unticking a row recomputes the cost rather than zeroing
   * it.
   */
  public int getTotal() {
    int total = 0;
    if (ships==null) return 0;
    for (int i = 0; i < ships.length; i++)
      if (ships[i].isRepair())
        total += ships[i].getCost();
    return total;
  }

  // table model stuff
  public int getColumnCount() {
    return 5;
  }

  public String getColumnName(int col) {
    switch (col) {
      case LOCATION_COLUMN: return "Location";
      case RACE_COLUMN: return "Race";
      case DESIGNATOR_COLUMN: return "Designation";
      case REPAIR_COLUMN: return "Repair?";
      case COST_COLUMN: return "Cost";
      default: return "";
    }
  }

  public int getRowCount() {
    if (ships==null) return 0;
    return ships.length;
  }

  /**
   * Reporting Boolean for the repair column makes JTable draw and edit it as a checkbox; the value
   * from getValueAt is autoboxed to match.
   */
  public Class getColumnClass(int column)
  {
    if (column==REPAIR_COLUMN) return Boolean.class;
    return Object.class;
  }
    
  public Object getValueAt(int rowIndex, int columnIndex) {
    RepairShip repair = ships[rowIndex];
    switch (columnIndex) {
      case LOCATION_COLUMN: return repair.getPiece().getBoardLocationString();
      case RACE_COLUMN: return repair.getPiece().getRace();
      case DESIGNATOR_COLUMN: return repair.getPiece().getDesignator();
      case REPAIR_COLUMN: return repair.isRepair();
      case COST_COLUMN: return ""+repair.getCost();
      default: return "";
    }
  }

  /**
   * The checkbox editor delivers a Boolean. The cost editor delivers a String, which is parsed as
   * an int and then narrowed to short, so 40000 is stored as -25536.
   */
  public void setValueAt(Object obj, int rowIndex, int columnIndex) {
    RepairShip repair = ships[rowIndex];
    switch (columnIndex) {
      case REPAIR_COLUMN:
        Boolean bool = (Boolean) obj;
        repair.setRepair(bool.booleanValue());
        fireTableCellUpdated(rowIndex, columnIndex);
        fireTableCellUpdated(rowIndex, COST_COLUMN);
        break;
      case COST_COLUMN:
        repair.setCost((Integer.valueOf( (String) obj).shortValue()));
        fireTableCellUpdated(rowIndex, columnIndex);
        break;
      }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (columnIndex==LOCATION_COLUMN || columnIndex==RACE_COLUMN ||
        columnIndex==DESIGNATOR_COLUMN)
      return false;
    return true;
  }

  // data
  RepairShip[] ships;
  ShipInfoTable sit;
  
  // column indexes
  public static final int LOCATION_COLUMN = 0;
  public static final int RACE_COLUMN = 1;
  public static final int DESIGNATOR_COLUMN = 2;
  public static final int REPAIR_COLUMN = 3;
  public static final int COST_COLUMN = 4;
  
  // helper class
  public class RepairShip 
  {
    public RepairShip(UnitGamePiece gp) { 
      piece = gp;
    }
    
    public UnitGamePiece getPiece() {return piece; }
    
    public boolean isRepair() { return repair; }
    
    /**
     * The cost is the entry's defensive potential minus its crippled defensive potential, e.g. 12
     * - 7 = 5. When no entry matches, the flag still changes but the cost keeps its previous
     * value.
     */
    public void setRepair(boolean b) { 
      repair = b; 
      ShipInfoTable.Entry entry = sit.getEntry(piece.getRace(),piece.getDesignator());
      if (entry==null) return;
      cost = (short)(entry.getDefensivePotential()-entry.getCrippledDefensivePotential());
    }
    
    public short getCost() { return cost; }
    
    public void setCost(short amount) { cost = amount; }
    
    // data
    UnitGamePiece piece;
    boolean repair;
    short cost;
  }
  
}
