/*
 * Backs a Swing table with one row per ship piece, showing its movement cost, available power, the
 * power its speed plot needs and the power left over. The constructor wraps each piece in a Ship
 * row that holds the current speed plot and impulse flag alongside their starting values. Edits go
 * through setSpeedPlot and setUsingImpulse: Ship recomputes power for moving, and the model then
 * fires updates for every column that depends on it. isCellEditable is not overridden, so the
 * table itself cannot edit any cell.
 */
package gub.plugins.game.sfb.ui;

import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.SpeedPlot;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.ValueUtil;

public class MultiSpeedPlotTableModel extends AbstractTableModel
{
  /**
   * Column indexes into columns; getValueAt and getColumnClass switch on them, so their order must
   * match the headers.
   */
  public final int NAME_COLUMN = 0;
  public final int MOVEMENT_COST = 1;
  public final int TOTAL_POWER = 2;
  public final int POWER_FOR_MOVEMENT = 3;
  public final int POWER_LEFT = 4;
  public final int USE_IMPULSE = 5;
  public final int SPEED_PLOT = 6;

  public final String[] columns = { "Name", "MC(TM)", "Avail. Power", "Power for Moving", "Power Left", "Use Imp.", "Speed Plot" };

  /**
   * Holds Ship rows rather than the pieces passed in; getShips hands out this list.
   */
  List ships;

  public MultiSpeedPlotTableModel(List ships)
  {
    processShips(ships);
  }

  /**
   * Every element of the given list must be an SFBShipGamePiece, or the cast throws
   * ClassCastException.
   */
  protected void processShips(List ships)
  {
    this.ships = new ArrayList<Ship>();
    for (int i = 0; i < ships.size(); i++)
    {
      SFBShipGamePiece gp = (SFBShipGamePiece) ships.get(i);
      Ship ship = new Ship();
      // Available power is the piece's TPA entry from getEaf(), converted to a double; it never
      // changes afterwards, only power for moving does.
      double totalAvail = ValueUtil.getDoubleValue(gp.getEaf().getValue("TPA"));
      // The piece and the impulse flag are set before the speed plot because Ship.setSpeedPlot
      // casts the piece and reads the flag to compute power for moving.
      ship.setPiece(gp);
      ship.setStartingPower(totalAvail);
      ship.setUsingImpulse(gp.getUseImpulse());
      ship.setSpeedPlot(gp.getSpeedPlot());
      // The originals are set only here, so they keep the values read at construction while the
      // current plot and flag change.
      ship.setOriginalUsingImpulse(gp.getUseImpulse());
      ship.setOriginalSpeedPlot(gp.getSpeedPlot());
      this.ships.add(ship);
    }
  }

  public int getRowCount()
  {
    if (ships == null)
    {
      return 0;
    }
    return ships.size();
  }

  public int getColumnCount()
  {
    return columns.length;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Ship ship = (Ship) ships.get(rowIndex);
    switch (columnIndex)
    {
    case NAME_COLUMN:
      return ship.getPiece().getLabel();

    // Shows the movement cost, passed through Util.round with 3, followed by the turn mode in
    // parentheses; the piece must also be an SFBMovingGamePiece.
    case MOVEMENT_COST:
    {
      SFBMovingGamePiece moving = (SFBMovingGamePiece) ship.getPiece();
      return "" + Util.round(moving.getMovementCost(), 3) + " (" + moving.getTurnMode() + ")";
    }

    case TOTAL_POWER:
      return "" + Util.round(ship.getStartingPower(), 3);

    case POWER_FOR_MOVEMENT:
      return "" + Util.round(ship.getPowerForMoving(), 3);

    case POWER_LEFT:
      return "" + Util.round(ship.getPowerLeft(), 3);

    case USE_IMPULSE:
      // Returned as a Boolean, and getColumnClass reports Boolean, so a JTable draws a check box
      // here.
      return ship.isUsingImpulse();

    case SPEED_PLOT:
      return ship.getSpeedPlot();

    }
    return "";
  }

  public List getShips()
  {
    return ships;
  }

  public void setSpeedPlot(int row, String speedPlot)
  {
    Ship ship = (Ship) ships.get(row);
    ship.setSpeedPlot(speedPlot);
    // A new plot changes power for moving, so both power columns are refreshed along with the plot
    // cell.
    fireTableCellUpdated(row, SPEED_PLOT);
    fireTableCellUpdated(row, POWER_LEFT);
    fireTableCellUpdated(row, POWER_FOR_MOVEMENT);
  }

  public String getSpeedPlot(int row)
  {
    Ship ship = (Ship) ships.get(row);
    return ship.getSpeedPlot();
  }

  public String getOriginalSpeedPlot(int row)
  {
    Ship ship = (Ship) ships.get(row);
    return ship.getOriginalSpeedPlot();
  }

  /**
   * Changing the flag recomputes power for moving from the current plot.
   */
  public void setUsingImpulse(int row, boolean usingImpulse)
  {
    Ship ship = (Ship) ships.get(row);
    ship.setUsingImpulse(usingImpulse);
    // Reassigning the same plot is what triggers the recomputation; Ship.setUsingImpulse on its
    // own only stores the flag.
    ship.setSpeedPlot(ship.getSpeedPlot());
    fireTableCellUpdated(row, USE_IMPULSE);
    fireTableCellUpdated(row, POWER_LEFT);
    fireTableCellUpdated(row, POWER_FOR_MOVEMENT);
  }

  public boolean isUsingImpulse(int row)
  {
    Ship ship = (Ship) ships.get(row);
    return ship.isUsingImpulse();
  }

  public boolean isOriginalUsingImpulse(int row)
  {
    Ship ship = (Ship) ships.get(row);
    return ship.isOriginalUsingImpulse();
  }

  public double getMovementCost(int row)
  {
    Ship ship = (Ship) ships.get(row);
    SFBMovingGamePiece moving = (SFBMovingGamePiece) ship.getPiece();
    return moving.getMovementCost();

  }

  public String getColumnName(int column)
  {
    return columns[column];
  }

  public Class getColumnClass(int columnIndex)
  {
    Class retValue;

    // Determine which datatype the column cells require.
    switch (columnIndex)
    {
    case USE_IMPULSE:
      retValue = Boolean.class;
      break;
    default:
      retValue = super.getColumnClass(columnIndex);
    }

    // Return an object representing that datatype.
    return retValue;
  }

  /**
   * One table row: the piece, its fixed starting power, the current plot and impulse flag, the
   * power for moving derived from them, and the original plot and flag.
   */
  public static class Ship
  {
    private GamePiece piece;

    private double startingPower;

    private double powerForMoving;

    private String speedPlot;

    private boolean usingImpulse;

    private String originalSpeedPlot;

    private boolean originalUsingImpulse;

    public GamePiece getPiece()
    {
      return piece;
    }

    public void setPiece(GamePiece piece)
    {
      this.piece = piece;
    }

    public double getStartingPower()
    {
      return startingPower;
    }

    public void setStartingPower(double startingPower)
    {
      this.startingPower = startingPower;
    }

    public double getPowerForMoving()
    {
      return powerForMoving;
    }

    public void setPowerForMoving(double powerForMoving)
    {
      this.powerForMoving = powerForMoving;
    }

    /**
     * Goes negative when the plot costs more than the starting power; nothing here limits it.
     */
    public double getPowerLeft()
    {
      return getStartingPower() - getPowerForMoving();
    }

    public String getSpeedPlot()
    {
      return speedPlot;
    }

    /**
     * SpeedPlot parses the plot to count its moves. Power for moving is (moves − i) × movement
     * cost + i, where i is 1 when using impulse and 0 otherwise. For example, 10 moves at cost 0.5
     * gives 5.5 with impulse and 5.0 without.
     */
    public void setSpeedPlot(String speedPlot)
    {
      this.speedPlot = speedPlot;

      // Compute power for moving
      SpeedPlot sp = new SpeedPlot(speedPlot);
      SFBMovingGamePiece moving = (SFBMovingGamePiece) getPiece();
      int numMoves = sp.numOfMoves();
      // A plot with no moves costs 0. Without this branch, a zero-move plot with impulse would
      // come out as 1 − cost.
      if (numMoves > 0)
      {
        this.setPowerForMoving((sp.numOfMoves() - (isUsingImpulse() ? 1 : 0)) * moving.getMovementCost() + (isUsingImpulse() ? 1 : 0));
      }
      else
      {
        this.setPowerForMoving(0);
      }
    }

    public boolean isUsingImpulse()
    {
      return usingImpulse;
    }

    public void setUsingImpulse(boolean usingImpulse)
    {
      this.usingImpulse = usingImpulse;
    }

    public String getOriginalSpeedPlot()
    {
      return originalSpeedPlot;
    }

    public void setOriginalSpeedPlot(String originalSpeedPlot)
    {
      this.originalSpeedPlot = originalSpeedPlot;
    }

    public boolean isOriginalUsingImpulse()
    {
      return originalUsingImpulse;
    }

    public void setOriginalUsingImpulse(boolean originalUsingImpulse)
    {
      this.originalUsingImpulse = originalUsingImpulse;
    }

  }

}
