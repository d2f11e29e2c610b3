/*
 * A JTable over a MultiTargetTableModel whose constructor uses the mode to choose which columns
 * get drop-down editors. Launch modes get a fixed facing list in column 4. Shuttle size mode also
 * gets a fixed size list in column 5. Plasma size mode (column 5) and direct fire mode (column 4)
 * get a per-row list computed from that row's weapon state. The remaining public methods forward
 * to the model, so the model must stay a MultiTargetTableModel. Per-row lists come through the
 * inner ModeList, which asks the model's getModes for the row being edited.
 */
package gub.plugins.game.fc.ui;

import gub.gp.GamePieceListInfo;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class MultiTargetTable extends JTable {

	/**
	 * The leading blank entry lets the user pick no facing; MultiTargetSelection.getNumFacing maps
	 * it to -1.
	 */
	static String[] facings = { " ", "A", "B", "C", "D", "E", "F" };

	static String[] sizes = { "0", "3", "6", "9", "12", "15", "18" };

	static String[] plasmaSizes = { "10", "20", "30", "50" };

	/**
	 * SYSTEM_MODE matches no branch, so its columns keep the table's default editors.
	 */
	public MultiTargetTable(int mode) {
		super(new MultiTargetTableModel(mode));
		if (mode == MultiTargetTableModel.LAUNCH_MODE ||
		    mode == MultiTargetTableModel.FIGHTER_LAUNCH_MODE  ) {
		  	this.initSeekingWeaponsCellEditors();
		} else if (mode == MultiTargetTableModel.SIZE_LAUNCH_MODE) {
			this.initSeekingWeaponsCellEditors();
            this.initShuttleSizesCellEditors();
		} else if (mode == MultiTargetTableModel.PLASMA_SIZE_LAUNCH_MODE) {
			this.initSeekingWeaponsCellEditors();
            this.initPlasmaSizesCellEditors();
		} else if (mode == MultiTargetTableModel.DIRECT_FIRE_MODE) {
            this.initDirectFireCellEditors();
        }
	}

	protected void initSeekingWeaponsCellEditors() {
		// Columns are looked up in the header's column model, which already holds the model's
		// columns because the super constructor installed the model before these helpers run.
		TableColumnModel colModel = this.getTableHeader().getColumnModel();

		// Set up the editor for the Facing
		// cells.
		ListCellEditor cellEditor = new ListCellEditor(facings);
		TableColumn col = colModel.getColumn(MultiTargetTableModel.FACING_COLUMN);
		col.setCellEditor(cellEditor);
	}

	protected void initShuttleSizesCellEditors() {
		initSizesCellEditors(sizes);
	}

	/**
	 * Offers fire modes computed per row rather than a fixed list. The model's setValueAt turns
	 * the chosen mode into a new state and reads the size from that state's extra info.
	 */
	protected void initPlasmaSizesCellEditors() {
 		TableColumnModel colModel = this.getTableHeader().getColumnModel();

		TableColumn col = colModel.getColumn(MultiTargetTableModel.SIZE_COLUMN);
		col.setCellEditor(new DynamicListCellEditor(new ModeList()));
	}

	protected void initSizesCellEditors(String[] sizes) {
 		TableColumnModel colModel = this.getTableHeader().getColumnModel();

		// Set up the editor for the Size
		// cells.
		ListCellEditor cellEditor = new ListCellEditor(sizes);
		TableColumn col = colModel.getColumn(MultiTargetTableModel.SIZE_COLUMN);
		col.setCellEditor(cellEditor);
	}

	protected void initDirectFireCellEditors() {
		// Index 4 is the model's FACING_COLUMN/MODE_COLUMN, which direct fire mode labels "Mode".
		TableColumn col = this.getTableHeader().getColumnModel().getColumn(4);
		col.setCellEditor(new DynamicListCellEditor(new ModeList()));
	}

	public void setCurrentTarget(GamePieceListInfo target) {
		((MultiTargetTableModel)this.getModel()).setCurrentTarget(target);
	}

	public void addTarget(MultiTargetSelection target) {
		((MultiTargetTableModel)this.getModel()).addTarget(target);
	}

	public void removeTarget(int row) {
		((MultiTargetTableModel)this.getModel()).removeTarget(row);
	}

	public void clearTargets() {
		((MultiTargetTableModel)this.getModel()).clearTargets();
	}

	public void removeAllTargets() {
		((MultiTargetTableModel)this.getModel()).removeAllTargets();
	}

	public MultiTargetSelection getTarget(int row) {
		return ((MultiTargetTableModel)this.getModel()).getTarget(row);
	}

	public List getTargetSelection() {
		return ((MultiTargetTableModel)this.getModel()).getTargetSelection();
	}

	public String[] getModes(int row) {
		return ((MultiTargetTableModel)this.getModel()).getModes(row);
	}

	public void setMode(int row, String mode) {
		((MultiTargetTableModel)this.getModel()).setMode(row, mode);
	}

	/**
	 * Lets DynamicListCellEditor fetch choices at edit time, so each row's list follows that row's
	 * starting status.
	 */
	class ModeList implements DynamicListCellEditor.ListChooser {

		public Object[] getList(int row, int col) {
			return MultiTargetTable.this.getModes(row);
		}
	}
}
