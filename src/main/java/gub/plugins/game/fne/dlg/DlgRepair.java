/*
 * Modal dialog that lists ships and bases needing repair in two tables. Each table has its own
 * repair model, built from the given pieces or bases and the ShipInfoTable. An update to a table's
 * cost column refreshes that table's total and a grand total that adds both models. After the
 * dialog closes, callers check wasCancelled and read the chosen repairs and the total cost
 * straight from the models.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.fne.BaseInfo;
import gub.plugins.game.fne.RepairBaseTableModel;
import gub.plugins.game.fne.RepairShipTableModel;
import gub.plugins.game.fne.ShipInfoTable;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import pd.foam.FoamLoader;

public class DlgRepair extends JDialog implements ActionListener {

	private JButton ok, cancel;
	private JTable shipTable, basesTable;
	private JLabel shipsTotal, basesTotal, grandTotal;
	/**
	 * Starts true, and only onok clears it, so pressing cancel or closing the window counts as
	 * cancelled.
	 */
	boolean wasCancelled = true;

	public DlgRepair(Frame owner, UnitGamePiece[] piecesToRepair, BaseInfo[] bases, ShipInfoTable sit) {
		super(owner, "Repair", true);

		JPanel panel = (JPanel) FoamLoader.loadResource("forms/fne/Repair.gui_xml");
		setContentPane(panel);

		ok = (JButton) DialogResource.getComponentByName(panel, "ok");
		cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");

		shipsTotal = (JLabel) DialogResource.getComponentByName(panel, "shipsTotal");
		basesTotal = (JLabel) DialogResource.getComponentByName(panel, "basesTotal");
		grandTotal = (JLabel) DialogResource.getComponentByName(panel, "grandTotal");

		shipTable = (JTable) DialogResource.getComponentByName(panel, "shipTable");
		basesTable = (JTable) DialogResource.getComponentByName(panel, "basesTable");

		// The listeners and getters below cast the table models back to these concrete classes, so
		// replacing a model with another type would make those casts fail.
		basesTable.setModel(new RepairBaseTableModel(bases, sit));
		shipTable.setModel(new RepairShipTableModel(piecesToRepair, sit));

		basesTable.getModel().addTableModelListener(new RepairBaseTableChangeListener());
		shipTable.getModel().addTableModelListener(new RepairShipTableChangeListener());

		ok.addActionListener(this);
		cancel.addActionListener(this);

		pack();

		setLocationRelativeTo(owner);
		getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	class RepairBaseTableChangeListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			if (e.getType() != TableModelEvent.UPDATE)
				return;
			// In the bases table, column 3 is the cost column; updates to other columns leave the
			// totals alone. The grand total is recomputed from both models each time, not adjusted
			// by the change.
			if (e.getColumn() == 3) {
				basesTotal.setText("Total: " + ((RepairBaseTableModel) basesTable.getModel()).getTotal());
				grandTotal.setText("Grand Total: " + (((RepairBaseTableModel) basesTable.getModel()).getTotal() + ((RepairShipTableModel) shipTable
						.getModel()).getTotal()));
			}
		}
	}

	class RepairShipTableChangeListener implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			if (e.getType() != TableModelEvent.UPDATE)
				return;
			// In the ship table the cost column is 4, one column later than in the bases table.
			if (e.getColumn() == 4) {
				shipsTotal.setText("Total: " + ((RepairShipTableModel) shipTable.getModel()).getTotal());
				grandTotal.setText("Grand Total: " + (((RepairBaseTableModel) basesTable.getModel()).getTotal() + ((RepairShipTableModel) shipTable
						.getModel()).getTotal()));
			}
		}
	}

	/**
	 * Routes to onok or oncancel through DlgUtils.invokeHandler; those method names end with the
	 * same names as the components ok and cancel.
	 */
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}

	public void onok() {
		wasCancelled = false;
		dispose();
	}

	public void oncancel() {
		dispose();
	}

	/**
	 * Recomputed from both models on each call, so it matches the grand-total label whenever the
	 * listeners have run.
	 */
	public int getTotal() {
		return ((RepairBaseTableModel) basesTable.getModel()).getTotal() + ((RepairShipTableModel) shipTable.getModel()).getTotal();
	}

	public UnitGamePiece[] getShipRepairs() {
		return ((RepairShipTableModel) shipTable.getModel()).getShipRepairs();
	}

	public RepairBaseTableModel.RepairBase[] getBaseRepairs() {
		return ((RepairBaseTableModel) basesTable.getModel()).getBaseRepairs();
	}
}
