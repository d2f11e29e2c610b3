/*
 * Table model behind the energy allocation table: one row per FCShipGamePiece the player owns,
 * each wrapped in an EnergyAllocationLine that holds and checks that ship's choices. Five fixed
 * columns come first, then one column per designated box of each weapon kind used for energy
 * allocation, then a last repair column. processShips derives that layout from every ship's SSD
 * and must run whenever the ship list changes; names, values, editability and edits are then
 * routed by comparing the column index with the layout. startEa and endEa bracket an allocation
 * phase, and endEa applies nothing unless every line is valid.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.WeaponStateDiagram;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**  Columns:
 *   Ship Name, Btty, Double?, Avail., Speed, {one column per designated box of each EA weapon type}, Repair
 */
public class EnergyAllocationTableModel extends AbstractTableModel {
	public static final int SHIPNAME_COLUMN = 0;		// Shows name of ship, not editable
	public static final int BTTY_COLUMN = 1;		  	// Btty energy to use
	public static final int DOUBLE_ENERGY = 2;			// checkbox
	public static final int AVAIL_ENERGY_COLUMN = 3;	// not editable
	public static final int BASE_SPEED_COLUMN = 4;		// list of possible speeds
	
	final static String colNames[] = { "Ship Name", "Btty", "Double?", "Avail.", "Speed"
		};
	
	/**
	 * Column layout set by processShips; repairColumn starts at 0 and is compared with its new
	 * value to detect a change in layout.
	 */
	private int repairColumn;
	private int startBoxTypeColumn;
	private int endBoxTypeColumn;
	
	ArrayList ships;
	int maxColumn;

	private List boxTypeColumns;	// List<BoxTypeColumn>
		
	public EnergyAllocationTableModel(GameController gc) {
		addAllShips(gc);
	}
	
	/**
	 * Rebuilds the row list from scratch, keeping only FCShipGamePiece entries in the order the
	 * controller returns them, then recomputes the columns.
	 */
	protected void addAllShips(GameController gc) {
		Vector list = gc.getMyGamePieces(false);
		ships = new ArrayList();
		
		for(int i=0;i<list.size();i++) {
			if(list.get(i) instanceof FCShipGamePiece) {
				FCShipGamePiece gp = (FCShipGamePiece)list.get(i);
				EnergyAllocationLine line = new EnergyAllocationLine(gp);
				ships.add(line);
			}
		}
		
		processShips();
	}

	/**
	 * Figure out what boxes of what type are on each ship
	 */
	protected boolean processShips() {
		
		// One BoxTypeColumn per weapon kind from WeaponStateDiagram; each one widens its
		// designator range over the boxes of every ship, skipping null and empty designations.
		boxTypeColumns = new ArrayList();
		int weaponList[] = WeaponStateDiagram.getWeaponListForEA();

		for(int i=0;i<weaponList.length;i++) {
			BoxTypeColumn col = new BoxTypeColumn(weaponList[i]);
			getBoxTypeColumns().add(col);
		}
		
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);	
			FCShipGamePiece gp = line.getGamePiece();
			SSD ssd = gp.getSSD();
			for(int k=0;k<getBoxTypeColumns().size();k++) {
				BoxTypeColumn col = (BoxTypeColumn)getBoxTypeColumns().get(k);
				System.out.println("col.boxType = " + col.getBoxType() );
				SSD.Box[] boxes = ssd.findBoxByKind(col.getBoxType(), false);
				if(boxes != null) {
					System.out.println("  num of boxes = " + boxes.length);
					for(int j=0;j<boxes.length;j++) {
						System.out.println("    boxes[j].desig = <" + boxes[j].getDesignation() +">");
						if(boxes[j].getDesignation() != null && boxes[j].getDesignation().length() > 0 )
							col.setDesignator(boxes[j].getDesignation());
					}
				}
			}
		}
		
		boolean changed;
		
		// Worked layout: columns 0 to 4 are fixed, so box columns start at 5. A kind spanning A to
		// C (3 columns) and a next kind spanning 1 to 2 (2 columns) get 5-7 and 8-9, repair
		// becomes 10 and the column count 11.
		startBoxTypeColumn = 5;
		
		// box types no ship has are dropped; the rest get consecutive columns
		int prevStart = getStartBoxTypeColumn();
		for(int k=0;k<getBoxTypeColumns().size();k++) {
			BoxTypeColumn col = (BoxTypeColumn)getBoxTypeColumns().get(k);
			// A count of -1 means no ship had a designated box of this kind; k-- keeps the loop
			// from skipping the entry that moves into the removed slot.
			if(col.getNumOfColumns() < 0) {
				getBoxTypeColumns().remove(k);
				k--;
			} else {
				col.setStartColumn(prevStart);
				prevStart += col.getNumOfColumns();
				col.setEndColumn(prevStart -1 );
			}
		}

		endBoxTypeColumn = prevStart -1;

		System.out.println("startBoxTypeColumn =" + (startBoxTypeColumn));
		System.out.println("endBoxTypeColumn =" + (endBoxTypeColumn));
		// True when the repair column moved, meaning the number of box columns changed; addShip
		// uses it to choose between a structure change and a row insertion.
		changed = (getRepairColumn() != prevStart);
		repairColumn = prevStart; 
		
		maxColumn = getRepairColumn()+1;
		System.out.println("changed =" + changed);

		return changed;
	}
	
	public int getStartBoxTypeColumn() {
		return startBoxTypeColumn;
	}

	public int getRepairColumn() {
		return repairColumn;
	}

	/**
	 * Compares row and column counts before and after the rebuild: the same shape fires a data
	 * change, otherwise a structure change, after which the view must reinstall its editors.
	 */
	public void loadShips(GameController gc) {
		int rowCount = getRowCount();
		int colCount = getColumnCount();
		
		addAllShips(gc);
		
		if(rowCount == getRowCount() && colCount == getColumnCount())
			fireTableDataChanged();
		else
			fireTableStructureChanged();
	}
	
	/**
	 * A piece whose ID already has a row is ignored, so a ship appears once; otherwise it is
	 * appended and the layout redone, since the new ship may add box columns.
	 */
	public void addShip(FCShipGamePiece gp) {
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
					
			if(line.getGamePiece().getID().equals(gp.getID()))	return;
		}
		

		EnergyAllocationLine line = new EnergyAllocationLine(gp);
		ships.add(line);
		
		boolean changed = processShips();
		if( changed )
			fireTableStructureChanged();
		else
			fireTableRowsInserted(ships.size()-1, ships.size()-1);
	}

	public void removeShip(String id) {
		// A null ID is ignored; a matching row is removed and reported as deleted at its index.
		if(id == null) return;
		
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			
			if(id.equals(line.getGamePiece().getID())) {
				ships.remove(i);
				fireTableRowsDeleted(i,i);
			}
		}
	}

	/**
	 * Only ships whose line reports this weapon are preloaded, and only their rows are refreshed;
	 * preloadPhotons and preloadPlasma follow the same pattern.
	 */
	public void preloadESGs() {
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			
			if(line.hasESGs()) {
				line.preLoadESGs();
				fireTableRowsUpdated(i, i);
			}
		}
	}

	/**
	 * True as soon as any row has the weapon; false for an empty ship list.
	 */
	public boolean shipHasESGs() {
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			if(line.hasESGs()) return true;
		}

		return false;
	}

	public void preloadPhotons() {
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			
			if(line.hasPhotons()) {
				line.preLoadPhotons();
				fireTableRowsUpdated(i, i);
			}
		}
	}

	public boolean shipHasPhotons() {
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			if(line.hasPhotons()) return true;
		}

		return false;
	}
	
	public void preloadPlasma() {
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			
			if(line.hasPlasma()) {
				line.preLoadPlasma();
				fireTableRowsUpdated(i, i);
			}
		}
	}

	public boolean shipHasPlasma() {
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			if(line.hasPlasma()) return true;
		}

		return false;
	}

	
	public void startEa() {
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			line.start();
		}
	}

	/**
	 * Every line is checked before any is ended, so one invalid line throws IllegalStateException
	 * and no line applies its changes for the turn.
	 */
	public void endEa(int turn) {
		// make sure everything is valid
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			if(!line.isValid()) {
				throw new IllegalStateException("Energy Allocation was Invalid");
			}
		}
		// now apply changes
		for(int i=0;i<ships.size();i++) {
			EnergyAllocationLine line = (EnergyAllocationLine)ships.get(i);
			line.end(turn);
		}
	}

	public int getColumnCount() {
		return maxColumn;
	}

	public int getRowCount() {
		if(ships == null) return 0;
		
		return ships.size();
	}

	/**
	 * Linear search for the BoxTypeColumn whose inclusive range holds col; null for the fixed and
	 * repair columns.
	 */
	BoxTypeColumn findColumnType(int col) {
		for(int i=0;i<getBoxTypeColumns().size();i++) {
			BoxTypeColumn type = (BoxTypeColumn)getBoxTypeColumns().get(i);
			if(col >= type.getStartColumn() && col <= type.getEndColumn())
				return type;
		}
		
		return null;
		
	}

	static String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/**
	 * Sequence of designators: positions in it decide how many columns a range spans and which
	 * designator each column shows.
	 */
	static final String ORDER = "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	
	/**
	 * Fixed columns take their names from colNames; a box column joins the kind name with that
	 * column's designator, for example the kind name followed by "B".
	 */
	public String getColumnName(int col) {
		if(col < getStartBoxTypeColumn())
			return colNames[col];
		if(col == getRepairColumn())
			return "Repair";

		if(col >= getStartBoxTypeColumn() && col <= getEndBoxTypeColumn() ) {
			BoxTypeColumn type = findColumnType(col);
			return SSD.getKindName(type.getBoxType()) + " " + type.getDesignation(col);
		}
		
		return "";
	}

	/**
	 * Base speed -1 is shown as "Stopped"; available energy, speed and repair are returned as
	 * strings, and the double column's value is rendered as a checkbox because getColumnClass
	 * reports Boolean.
	 */
	public Object getValueAt(int row, int col) {
		EnergyAllocationLine line = (EnergyAllocationLine)ships.get(row);
		
		switch(col) {
		case SHIPNAME_COLUMN:
			return line.getGamePiece().getLabel();
		case BTTY_COLUMN:
			return line.getBttyEnergy();
		case DOUBLE_ENERGY:
			return line.isDoubleEnergy();
		case AVAIL_ENERGY_COLUMN:
			return ""+line.getAvailableEnergy();
		case BASE_SPEED_COLUMN:
			if(line.getBaseSpeed() == -1)
				return "Stopped";
			return "" + line.getBaseSpeed();
		default:
			if(col >= getStartBoxTypeColumn() && col <= getEndBoxTypeColumn() ) {
				BoxTypeColumn type = findColumnType(col);
				return line.getStatus(type.getBoxType(), type.getDesignation(col));
			} else if(col == getRepairColumn()) {
				return "" + line.getShieldRepair();
			}
			break;
		}
		
		return "";
	}

	public List getStates(int row, int col) {
		EnergyAllocationLine line = (EnergyAllocationLine)ships.get(row);
		
		if(col >= getStartBoxTypeColumn() && col <= getEndBoxTypeColumn() ) {
			BoxTypeColumn type = findColumnType(col);
			return line.getLinkedStates(type.getBoxType(), type.getDesignation(col));
		}

		return null;
	}

	/**
	 * Levels run in steps of 0.5 from the ship's starting battery energy up to the amount
	 * available; for example, 1.0 and 2.0 give "1.0", "1.5" and "2.0".
	 */
	public List getBttyLevel(int row, int col) {
		EnergyAllocationLine line = (EnergyAllocationLine)ships.get(row);

		List levels = new ArrayList();
		for(double level=line.getStartingBttyEnergy(); level<=line.getBttyAvailable();level += .5d) {
			levels.add(""+level);
		}
		
		if(line.getStartingBttyEnergy() == line.getBttyAvailable())
			levels.add(""+line.getStartingBttyEnergy());
		
		return levels;
	}
	
	public Class getColumnClass(int column) {
		if(column == DOUBLE_ENERGY)
			return Boolean.class;
		return Object.class;
	}
		
	/**
	 * Values arrive as editor strings: speed is parsed with Integer.valueOf unless it is "Stopped"
	 * (-1), battery with Double.valueOf; any failure while parsing or setting repair is swallowed,
	 * so the old repair value stays.
	 */
	public void setValueAt(Object obj, int row, int col) {
		EnergyAllocationLine line = (EnergyAllocationLine)ships.get(row);
		
		switch(col) {
		case SHIPNAME_COLUMN: break; // not allowed
		case BASE_SPEED_COLUMN:
			if(obj == null) break;
			if("Stopped".equals(obj))
				line.setBaseSpeed(-1);
			else
				line.setBaseSpeed(Integer.valueOf((String)obj));
			fireTableRowsUpdated(row, row);
			break;
		case BTTY_COLUMN:
			if(obj != null) {
				line.setBttyEnergy(Double.valueOf((String)obj));
				fireTableRowsUpdated(row, row);
			}
			break;
		case AVAIL_ENERGY_COLUMN:  break; // computed value, not allowed
		case DOUBLE_ENERGY:
			line.setDoubleEnergy(((Boolean)obj).booleanValue());
			fireTableRowsUpdated(row, row);
			break;
		default:
			if(obj == null) break;
			if(col >= getStartBoxTypeColumn() && col <= getEndBoxTypeColumn() ) {
				BoxTypeColumn type = findColumnType(col);
				line.setStatus(type.getBoxType(), type.getDesignation(col), (String)obj);
			} else if(col == getRepairColumn()) {
				try {
					line.setShieldRepair(Integer.valueOf((String)obj));
				} catch(Throwable t) {}
			}
		}
	}

	/**
	 * Speed, battery and repair are always editable; the double checkbox only when the ship allows
	 * energy doubling; a box column only while that box on that ship is not destroyed; name and
	 * available energy never.
	 */
	public boolean isCellEditable(int row, int col) {
		EnergyAllocationLine line = (EnergyAllocationLine)ships.get(row);

		if(col == BASE_SPEED_COLUMN) return true;
		if(col == BTTY_COLUMN) return true;

		if(col == DOUBLE_ENERGY) return line.gp.isEnergyDoublingAvailable();
		
		if(col > BASE_SPEED_COLUMN) {
			if(col >= getStartBoxTypeColumn() && col <= getEndBoxTypeColumn() ) {
				BoxTypeColumn type = findColumnType(col);
				return !line.isDestroyed(type.getBoxType(), type.getDesignation(col));
			} else if(col == getRepairColumn()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * One weapon kind's run of columns: the lowest and highest designator seen across all ships,
	 * and the table columns they were given.
	 */
	public static class BoxTypeColumn {
		private int boxType;
		private int startColumn;
		private int endColumn;
		private String startDesig;
		private String endDesig;
		
		public BoxTypeColumn(int type) {
			setBoxType(type);
		}
		
		public int getBoxType() {
			return boxType;
		}
		public void setBoxType(int boxType) {
			this.boxType = boxType;
		}
		
		public int getStartColumn() {
			return startColumn;
		}
		public void setStartColumn(int startColumn) {
			this.startColumn = startColumn;
		}
		
		/**
		 * Widens the range with String.compareTo; for one-character designators from ORDER, digits
		 * sort before capital letters, so this follows ORDER's sequence.
		 */
		public void setDesignator(String desig) {
			if(getStartDesig() == null ) {
				setStartDesig(desig);
				setEndDesig(desig);
			} else {
				if(getStartDesig().compareTo(desig) > 0)
					setStartDesig(desig);
				if(getEndDesig().compareTo(desig) < 0)
					setEndDesig(desig);
			}
		}

		public String getStartDesig() {
			return startDesig;
		}

		public void setStartDesig(String startDesig) {
			this.startDesig = startDesig;
		}

		public String getEndDesig() {
			return endDesig;
		}

		public void setEndDesig(String endDesig) {
			this.endDesig = endDesig;
		}
		/**
		 * Spans from the first to the last designator by position in ORDER, counting unused ones
		 * between them, so A to C gives 3; -1 when nothing was recorded.
		 */
		public int getNumOfColumns() {
			if(getStartDesig() == null) return -1;
			int first = ORDER.indexOf(getStartDesig());
			int last = ORDER.indexOf(getEndDesig());
			return last - first + 1; 
		}
		
		/**
		 * The column's offset from startColumn is added to the start designator's position in
		 * ORDER: with start A at column 5, column 6 shows B.
		 */
		public String getDesignation(int col) {
			if("".equals(getStartDesig())) return "";
			
			int index = ORDER.indexOf(getStartDesig());
			if(index < 0 ) return "";
			
			index += col - getStartColumn();
			return ORDER.substring(index, index+1);
		}

		public int getEndColumn() {
			return endColumn;
		}

		public void setEndColumn(int endColumn) {
			this.endColumn = endColumn;
		}
	}

	public List getBoxTypeColumns() {
		return boxTypeColumns;
	}

	public int getEndBoxTypeColumn() {
		return endBoxTypeColumn;
	}

}
