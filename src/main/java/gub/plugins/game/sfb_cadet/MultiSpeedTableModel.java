/*
 * Backs the multi-speed table with a list of Ship rows built from SFBCadetShipGamePiece objects:
 * available power read from the piece's "TPA" value, the impulse flag and the current speed.
 * Setters change only the Ship rows and fire cell updates for the changed cell and the derived
 * power columns. Copying values back to the pieces is left to the caller via getShips.
 */
package gub.plugins.game.sfb_cadet;

import gub.Util;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_cadet.gp.SFBCadetShipGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.ValueUtil;

public class MultiSpeedTableModel extends AbstractTableModel {
	
	public final int NAME_COLUMN = 0;
	public final int TOTAL_POWER = 1;
	public final int POWER_FOR_MOVEMENT = 2;
	public final int POWER_LEFT = 3;
	public final int USE_IMPULSE = 4;
	public final int SPEED = 5;
	
	public final String []columns = new String []{"Name", "Avail. Power", "Power for Moving", "Power Left", "Use Imp.", "Speed"};
	
	List<Ship> ships;
	
	public MultiSpeedTableModel(List ships) {
		processShips(ships);
	}
	
	/**
	 * The impulse flag is set before the speed, so setSpeed sees the piece's flag when it computes
	 * moving power. The list passed in must hold only SFBCadetShipGamePiece objects.
	 */
	protected void processShips(List ships) {
		this.ships = new ArrayList<Ship>();
		for (int i =0; i < ships.size(); i++) {
			SFBCadetShipGamePiece gp = (SFBCadetShipGamePiece)ships.get(i);
			Ship ship = new Ship();
			double totalAvail = ValueUtil.getDoubleValue(gp.getEaf().getValue("TPA"));
			ship.setPiece(gp);
			ship.setStartingPower(totalAvail);
			ship.setUsingImpulse(gp.getUseImpulse());
			ship.setSpeed(gp.getActualSpeed());
			this.ships.add(ship);
		}
	}

	@Override
	public int getRowCount() {
		// Guards against the list not yet being built.
		if (ships == null) return 0;
		return ships.size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Ship ship = ships.get(rowIndex);
		
		switch (columnIndex) {
		case NAME_COLUMN:
			return ship.getPiece().getLabel();
		case TOTAL_POWER:
			// The power columns are rounded to 3 places and returned as strings. The impulse
			// column is returned as a Boolean, and the speed column as an Integer.
			return "" + Util.round(ship.getStartingPower(),3);
		case POWER_FOR_MOVEMENT:
			return "" + Util.round(ship.getPowerForMoving(),3);
		case POWER_LEFT:
			return "" + Util.round(ship.getPowerLeft(),3);
		case USE_IMPULSE:
			return ship.isUsingImpulse();
		case SPEED:
			return ship.getSpeed();
		default:
			return "";
		}		
	}
	
	public List<Ship> getShips() {
		return ships;
	}
	
	/**
	 * Speed changes also refresh the two power columns, because power for moving is recomputed
	 * only inside Ship.setSpeed.
	 */
	public void setSpeed(int row, int speed) {
		ships.get(row).setSpeed(speed);
		fireTableCellUpdated(row, SPEED);
		fireTableCellUpdated(row, POWER_LEFT);
		fireTableCellUpdated(row, POWER_FOR_MOVEMENT);
	}
	
	public int getSpeed(int row) {
		return ships.get(row).getSpeed();
	}
	
	/**
	 * At speed 0 the flag is always set to false instead of flipped.
	 */
	public void toggleUsingImpulse(int row) {
		Ship ship = ships.get(row);
		
		if (ship.getSpeed() != 0) {
			setUsingImpulse(row, !isUsingImpulse(row));
		} else {
			setUsingImpulse(row,false );
		}		
	}
	
	/**
	 * The Ship's stored power for moving is not recomputed here, so the refreshed power cells
	 * still show the values from the last setSpeed.
	 */
	public void setUsingImpulse(int row, boolean usingImpulse) {
		Ship ship = ships.get(row);				
		ship.setUsingImpulse(usingImpulse);
		fireTableCellUpdated(row, USE_IMPULSE);
		fireTableCellUpdated(row, POWER_LEFT);
		fireTableCellUpdated(row, POWER_FOR_MOVEMENT);
	}	
	
	public boolean isUsingImpulse(int row) {
		Ship ship = ships.get(row);
		return ship.isUsingImpulse();
	}
	
	public double getStartingPower(int row) {
		Ship ship = ships.get(row);
		return ship.getStartingPower();
	}
	
	@Override
	public String getColumnName(int column) {
		return columns[column];
	}
	
	/**
	 * Declaring Boolean for the impulse column makes JTable render it as a check box.
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		Class retValue;    
		switch(columnIndex) {
		default:
			retValue = super.getColumnClass(columnIndex);         
			break;
		case USE_IMPULSE:
			retValue = Boolean.class;         
			break;
		}
		return retValue;       		
	}
	
	public static class Ship {
		
		private GamePiece piece;
		private double startingPower;
		private double powerForMoving;
		private int speed;
		private boolean usingImpulse;
		
		public GamePiece getPiece() {
			return piece;
		}
		
		public void setPiece(GamePiece piece) {
			this.piece = piece;
		}
		
		public double getStartingPower() {
			return startingPower;
		}
		
		public void setStartingPower(double startingPower) {
			this.startingPower = startingPower;
		}
		
		public double getPowerForMoving() {
			return powerForMoving;
		}
		
		public void setPowerForMoving(double powerForMoving) {
			this.powerForMoving = powerForMoving;
		}
		
		/**
		 * Derived on every call, for example 20 available minus 8 for moving leaves 12.
		 */
		public double getPowerLeft() {
			return getStartingPower() - getPowerForMoving();
		}
		
		public int getSpeed() {
			return speed;
		}
		
		/**
		 * A positive speed sets power for moving from the speed. For example, speed 8 gives 8-1+1
		 * = 8 with impulse on and 8 with it off. Zero or a negative speed gives 0.0.
		 */
		public void setSpeed(int speed) {
			this.speed = speed;
			if (speed > 0) {
				setPowerForMoving(speed - (isUsingImpulse() ? 1 : 0) + (isUsingImpulse() ? 1 : 0));
			} else {
				setPowerForMoving(0.0);
			}
		}
		
		public boolean isUsingImpulse() {
			return usingImpulse;
		}
		
		public void setUsingImpulse(boolean usingImpulse) {
			this.usingImpulse = usingImpulse;
		}
		
	}

}
