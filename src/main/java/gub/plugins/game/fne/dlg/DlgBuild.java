/*
 * Modal dialog in which a race orders new construction or activation of ships and conversions of
 * ships, priced from a ShipInfoTable. Each of the two editable tables has its own model. Choosing
 * a ship or a conversion in a cell fires a listener that looks the designators up and writes their
 * costs back into that model. Updates to a cost column refresh that table's total label and the
 * grand total. Ship cells offer the race's designators, and conversion cells offer choices built
 * from the ship in another column of the same row. Callers check wasCancelled, then read entries
 * and totals from the models.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.fne.ActivationConstructionEntry;
import gub.plugins.game.fne.ActivationConstructionTableModel;
import gub.plugins.game.fne.ConversionEntry;
import gub.plugins.game.fne.ConversionTableModel;
import gub.plugins.game.fne.ShipInfoTable;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

import pd.foam.FoamLoader;
import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class DlgBuild extends JDialog implements ActionListener {

	private JButton ok, cancel, addConstruction, removeConstruction, addConversion, removeConversion;
	private JTable constructionTable, conversionTable;
	private JLabel constructionTotal, conversionTotal, grandTotal;
	private ActivationConstructionTableModel constructionModel;
	private ConversionTableModel conversionModel;
	private String race;
	private ShipInfoTable sit;
	/**
	 * Stays true until onOk, so Cancel or closing the window leaves the dialog reported as
	 * cancelled.
	 */
	private boolean wasCancelled = true;

	public DlgBuild(Frame owner, String theRace, ShipInfoTable infoTable) {
		super(owner, "Build/Activate Fleets - " + theRace, true);

		race = theRace;
		sit = infoTable;

		JPanel panel = (JPanel) FoamLoader.loadResource("forms/fne/Build.gui_xml");
		setContentPane(panel);

		ok = (JButton) DialogResource.getComponentByName(panel, "Ok");
		cancel = (JButton) DialogResource.getComponentByName(panel, "Cancel");
		addConstruction = (JButton) DialogResource.getComponentByName(panel, "AddConstruction");
		removeConstruction = (JButton) DialogResource.getComponentByName(panel, "RemoveConstruction");
		addConversion = (JButton) DialogResource.getComponentByName(panel, "AddConversion");
		removeConversion = (JButton) DialogResource.getComponentByName(panel, "RemoveConversion");

		constructionTable = (JTable) DialogResource.getComponentByName(panel, "constructionTable");
		conversionTable = (JTable) DialogResource.getComponentByName(panel, "conversionTable");

		constructionTotal = (JLabel) DialogResource.getComponentByName(panel, "constructionTotal");
		conversionTotal = (JLabel) DialogResource.getComponentByName(panel, "conversionTotal");
		grandTotal = (JLabel) DialogResource.getComponentByName(panel, "grandTotal");

		constructionModel = new ActivationConstructionTableModel(race);
		constructionTable.setModel(constructionModel);
		conversionModel = new ConversionTableModel();
		conversionTable.setModel(conversionModel);

		ok.addActionListener(this);
		cancel.addActionListener(this);
		addConstruction.addActionListener(this);
		removeConstruction.addActionListener(this);
		addConversion.addActionListener(this);
		removeConversion.addActionListener(this);

		// In the construction table, column 2 picks the ship and column 4 picks its conversion,
		// with choices built from column 2 of the same row. These column numbers must agree with
		// ConstructionTableChangeListener and with the model's layout.
		ListCellEditor editor = createShipCellEditor();
		TableColumn col = constructionTable.getTableHeader().getColumnModel().getColumn(2);
		col.setCellEditor(editor);
		col = constructionTable.getTableHeader().getColumnModel().getColumn(4);
		col.setCellEditor(createConversionCellEditor(constructionTable, 2));

		constructionModel.addTableModelListener(new ConstructionTableChangeListener());

		// The conversion table follows the same pattern: column 1 picks the ship, and column 2
		// picks the conversion built from column 1. Each table gets its own new ship editor.
		editor = createShipCellEditor();
		col = conversionTable.getTableHeader().getColumnModel().getColumn(1);
		col.setCellEditor(editor);
		col = conversionTable.getTableHeader().getColumnModel().getColumn(2);
		col.setCellEditor(createConversionCellEditor(conversionTable, 1));
		conversionModel.addTableModelListener(new ConversionTableChangeListener());

		pack();

		setLocationRelativeTo(owner);
		getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Builds a fixed choice list: a blank first entry, then every designator the info table gives
	 * for this race, in that order. For example, two ships give three choices.
	 */
	protected ListCellEditor createShipCellEditor() {
		Vector ships = sit.getEntriesForRace(race);
		Vector vec = new Vector();
		vec.addElement("");
		for (int i = 0; i < ships.size(); ++i) {
			ShipInfoTable.Entry entry = (ShipInfoTable.Entry) ships.elementAt(i);
			vec.addElement(entry.getDesignator());
		}
		return new ListCellEditor(vec);
	}

	/**
	 * Supplies a conversion cell's choices on demand, based on the designator in column fromColumn
	 * of the same row. The last list is cached together with the designator it was built for, so
	 * opening cells with the same source value skips the info-table lookup.
	 */
	class GetConversionList implements DynamicListCellEditor.ListChooser {
		JTable table;
		int fromColumn;
		String lastValue;
		String[] convs;

		public GetConversionList(JTable t, int col) {
			table = t;
			fromColumn = col;
		}

		public Object[] getList(int row, int col) {
			// reuse the cached list while the source cell is unchanged
			if (convs != null && lastValue.equals(table.getValueAt(row, fromColumn))) {
				return convs;
			}
			lastValue = (String) table.getValueAt(row, fromColumn);
			// Each Cost returned for this race and source designator adds its getFrom value. As in
			// the ship list, a blank entry comes first.
			Vector conversions = sit.getEntriesForConversion(race, (String) table.getValueAt(row, fromColumn));
			Vector vec = new Vector();
			vec.addElement("");
			for (int i = 0; i < conversions.size(); ++i) {
				ShipInfoTable.Cost cost = (ShipInfoTable.Cost) conversions.elementAt(i);
				vec.addElement(cost.getFrom());
			}
			convs = new String[vec.size()];
			vec.copyInto(convs);
			return convs;
		}

	}

	protected DynamicListCellEditor createConversionCellEditor(JTable table, int column) {
		return new DynamicListCellEditor(new GetConversionList(table, column));
	}

	class ConstructionTableChangeListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			JTable table = constructionTable;
			// Only cell updates are handled; inserts and deletes are ignored here, so the totals
			// refresh only when column 6 reports an update.
			if (e.getType() != TableModelEvent.UPDATE)
				return;
			// Column 6 is the cost column. The grand total adds both models, so an edit to
			// construction also refreshes it.
			if (e.getColumn() == 6) {
				constructionTotal.setText("Total: " + constructionModel.getTotal());
				grandTotal.setText("Grand Total: " + (constructionModel.getTotal() + conversionModel.getTotal()));
			} else if (e.getColumn() == 2) {
				// New ship selected from listcelleditor
				int row = e.getFirstRow();
				// An unknown or blank designator gives no entry, and the row's costs stay as they
				// were.
				ShipInfoTable.Entry entry = sit.getEntry(race, (String) table.getValueAt(row, 2));
				if (entry == null)
					return;
				ShipInfoTable.Cost[] buildCost = entry.getBuildCosts();
				// Only the first build cost is used, and both its cost and its fighter cost are
				// written into the row.
				constructionModel.setBuildCost(row, buildCost[0].getCost(), buildCost[0].getFighterCost());
			} else if (e.getColumn() == 4) {
				// New conversion selected from listcelleditor
				int row = e.getFirstRow();
				// The cost is found by taking the entry for the column-4 designator and asking it
				// for the cost of converting from the column-2 ship. If either lookup fails, the
				// row is left unchanged.
				ShipInfoTable.Entry entry = sit.getEntry(race, (String) table.getValueAt(row, 4));
				if (entry == null)
					return;
				ShipInfoTable.Cost cost = entry.findConversionCost((String) table.getValueAt(row, 2));
				if (cost == null)
					return;
				constructionModel.setConversionCost(row, cost.getCost(), cost.getFighterCost());
			}
		}
	}

	/**
	 * Same scheme for the conversion table: column 4 is the cost column, column 1 the source ship,
	 * and column 2 the conversion target.
	 */
	class ConversionTableChangeListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			JTable table = conversionTable;
			if (e.getType() != TableModelEvent.UPDATE)
				return;
			if (e.getColumn() == 4) {
				conversionTotal.setText("Total: " + conversionModel.getTotal());
				grandTotal.setText("Grand Total: " + (constructionModel.getTotal() + conversionModel.getTotal()));
			} else if (e.getColumn() == 2) {
				// New ship selected from listcelleditor
				int row = e.getFirstRow();
				ShipInfoTable.Entry entry = sit.getEntry(race, (String) table.getValueAt(row, 2));
				if (entry == null)
					return;
				ShipInfoTable.Cost cost = entry.findConversionCost((String) table.getValueAt(row, 1));
				if (cost == null)
					return;
				conversionModel.setConversionCost(row, cost.getCost(), cost.getFighterCost());
			}
		}
	}

	/**
	 * Dispatches through DlgUtils.invokeHandler; the on-methods below end with the same names as
	 * the components Ok, Cancel, AddConstruction, RemoveConstruction, AddConversion and
	 * RemoveConversion.
	 */
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}

	public void onOk() {
		wasCancelled = false;
		dispose();
	}

	public void onCancel() {
		dispose();
	}

	public void onAddConstruction() {
		constructionModel.addRow();
	}

	public void onRemoveConstruction() {
		// Passes the selected row through unchanged. With no selection, getSelectedRow returns -1,
		// and what happens then depends on deleteRow.
		constructionModel.deleteRow(constructionTable.getSelectedRow());
	}

	public void onAddConversion() {
		conversionModel.addRow();
	}

	public void onRemoveConversion() {
		conversionModel.deleteRow(conversionTable.getSelectedRow());
	}

	public boolean wasCancelled() {
		return wasCancelled;
	}

	/**
	 * Copies the model's Vector into a typed array. Every element must be a ConversionEntry, or
	 * copyInto throws ArrayStoreException.
	 */
	public ConversionEntry[] getConversions() {
		Vector vec = conversionModel.getShips();
		ConversionEntry[] array = new ConversionEntry[vec.size()];
		vec.copyInto(array);
		return array;
	}

	public ActivationConstructionEntry[] getConstructions() {
		Vector vec = constructionModel.getShips();
		ActivationConstructionEntry[] array = new ActivationConstructionEntry[vec.size()];
		vec.copyInto(array);
		return array;
	}

	public int getConstructionTotalCost() {
		return constructionModel.getTotal();
	}

	public int getConversionTotalCost() {
		return conversionModel.getTotal();
	}

	/**
	 * Gives the same sum as the grand-total label, but recomputes it from both models on each
	 * call.
	 */
	public int getTotalCost() {
		return getConversionTotalCost() + getConstructionTotalCost();
	}
}
