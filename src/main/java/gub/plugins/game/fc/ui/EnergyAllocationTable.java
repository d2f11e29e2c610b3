/*
 * Swing table for allocating each turn's energy across the player's ships, backed by
 * EnergyAllocationTableModel, which holds the rows and the column layout. The table itself only
 * installs cell editors and passes ship and phase calls on to the model. Adding ships can change
 * the number of weapon columns, and the model then fires a structure change, which makes JTable
 * rebuild its columns and drop their editors; loadShips and addShip re-run initEditors for that
 * reason. Weapon and battery cells use list editors that ask the model for their choices per row
 * and column.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class EnergyAllocationTable extends JTable {
	
	/**
	 * Fixed choices for the speed column; the model stores "Stopped" as -1, kept apart from "0".
	 */
	static final String speeds[] = {
		"-24", "-16", "-8", "Stopped", "0", "8", "16", "24"
	};

	public EnergyAllocationTable(GameController gc) {
		super(new EnergyAllocationTableModel(gc));
		initEditors();
	}
	
	/**
	 * Columns are looked up by index through the header's column model, so this must run after the
	 * model has laid out its columns: speed gets the fixed list, every box-type column from start
	 * to end inclusive gets a state list, repair gets free text, and battery gets a level list.
	 */
	protected void initEditors() {
		TableColumn col = getTableHeader().getColumnModel().getColumn(EnergyAllocationTableModel.BASE_SPEED_COLUMN);
		EnergyAllocationTableModel model = (EnergyAllocationTableModel) getModel();
		col.setCellEditor(new ListCellEditor(speeds));
		
		for(int i=model.getStartBoxTypeColumn(); i<=model.getEndBoxTypeColumn(); i++) {
			col = getTableHeader().getColumnModel().getColumn(i);
			model.findColumnType(i);
			col.setCellEditor(new DynamicListCellEditor(new WeaponStatusListChoose()));			
		}
		
		col = getTableHeader().getColumnModel().getColumn(model.getRepairColumn());
		col.setCellEditor(new DefaultCellEditor(new JTextField()));

		col = getTableHeader().getColumnModel().getColumn(EnergyAllocationTableModel.BTTY_COLUMN);
		col.setCellEditor(new DynamicListCellEditor(new BttyAvailableChoose()));
		
	}
		
	public void loadShips(GameController gc) {
		((EnergyAllocationTableModel)getModel()).loadShips(gc);
		initEditors();
	}
	
	public void addShip(FCShipGamePiece gp) {
		((EnergyAllocationTableModel)getModel()).addShip(gp);
		initEditors();
	}
	

	/**
	 * Deleting a row does not rebuild the columns, so the editors stay in place and initEditors is
	 * not re-run.
	 */
	public void removeShip(String id) {
		((EnergyAllocationTableModel)getModel()).removeShip(id);
	}
	
	public void preloadESGs() {
		((EnergyAllocationTableModel)getModel()).preloadESGs();
	}

	public boolean shipHasESGs() {
		return ((EnergyAllocationTableModel)getModel()).shipHasESGs();
	}

	public void preloadPhotons() {
		((EnergyAllocationTableModel)getModel()).preloadPhotons();
	}

	public boolean shipHasPhotons() {
		return ((EnergyAllocationTableModel)getModel()).shipHasPhotons();
	}
	
	public void preloadPlasma() {
		((EnergyAllocationTableModel)getModel()).preloadPlasma();
	}

	public boolean shipHasPlasma() {
		return ((EnergyAllocationTableModel)getModel()).shipHasPlasma();
	}

	
	
	public void startEa() {
		((EnergyAllocationTableModel)getModel()).startEa();
	}

	public void endEa(int turn) {
		((EnergyAllocationTableModel)getModel()).endEa(turn);
	}
	
	/**
	 * The choices come from the model's getStates for the edited ship and box, so they differ by
	 * row and column.
	 */
	class WeaponStatusListChoose implements pd.pfranz.ui.DynamicListCellEditor.ListChooser {
		
		public Object [] getList(int row, int col) {
			List list = ((EnergyAllocationTableModel)EnergyAllocationTable.this.getModel()).getStates(row, col);
			return list.toArray(new String[0]);
		}
	}

	/**
	 * Choices are the battery levels the model builds for the edited ship's row.
	 */
	class BttyAvailableChoose implements pd.pfranz.ui.DynamicListCellEditor.ListChooser {
		
		public Object [] getList(int row, int col) {
			List list = ((EnergyAllocationTableModel)EnergyAllocationTable.this.getModel()).getBttyLevel(row, col);
			return list.toArray(new String[0]);
		}
	}
	
	
}
