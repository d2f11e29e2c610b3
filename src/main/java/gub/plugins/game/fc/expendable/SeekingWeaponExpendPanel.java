/*
 * Builds a panel for one ship with tables for its drone racks, plasma launchers and plasma racks.
 * Each table is created only when the matching list in the attributes is non-empty, and its field
 * stays null otherwise. Edits fire table model events, which tableChanged passes on as change
 * notices to the attributes. startGame, startEnergyAllocation and finishEnergyAllocation switch
 * the rack tables between editable and read-only.
 */
package gub.plugins.game.fc.expendable;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;
import pd.pfranz.ui.ListCellEditor;

public class SeekingWeaponExpendPanel extends JPanel
	implements ActionListener, ListSelectionListener, TableModelListener {
	
	private static final int MAX_TYPE_DRONES = 99;
	FCShipGamePieceAttributes attribs;
	JTable droneRacks;
	JTable plasmaRacks;
	JTable plasmaLaunchers;
	/**
	 * Uses of the four buttons are guarded only by a null check on xferToBtn, so the other three
	 * must be set together with it.
	 */
	JButton xferToBtn;
	JButton xferFromBtn;
	JButton fillBtn;
	JButton clearBtn;
	JPanel btnPanel;
	
	/**
	 * The attributes must be FCShipGamePieceAttributes, or the cast throws. The tables are built
	 * at once.
	 */
	public SeekingWeaponExpendPanel(GamePieceAttributes attribs) {
		this.attribs = (FCShipGamePieceAttributes)attribs;
		init();
	}
	
	/**
	 * The plasma launcher and plasma rack panels sit side by side in the NORTH area. The drone
	 * rack table fills CENTER.
	 */
	protected void init() {
		FCPlugin plugin = (FCPlugin)attribs.getGameController().getGamePlugin();
		Vector droneListeners = new Vector();
		JPanel all = new JPanel();
		JPanel racks = new JPanel(new BorderLayout());
		btnPanel = new JPanel();
		setLayout(new BorderLayout());
		add(all, BorderLayout.NORTH);
		add(racks, BorderLayout.CENTER);
		
		if (attribs.getDroneRacks() != null && attribs.getDroneRacks().size() > 0) {
			JPanel left = new JPanel();
			left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
			JPanel droneRack = new JPanel(new BorderLayout());
			droneRacks = new ExpendableTable(
	                new ExpendableTableModel(plugin, attribs.getDroneRacks()));

		    // The selection listener is added only here, so valueChanged is only called with
		    // droneRacks set.
		    droneRacks.getSelectionModel().addListSelectionListener(this);
	        droneRacks.getModel().addTableModelListener(this);

	        TableColumnModel cmodel = droneRacks.getTableHeader().getColumnModel();
	        // One editor listing the drone wrappers serves every column from 1 on. Column 0 keeps
	        // the default editor.
	        ListCellEditor editor = new ListCellEditor(Drone.getDroneWrapperList());
	        for (int i = 1; i < cmodel.getColumnCount(); i++) {
	            TableColumn col = cmodel.getColumn(i);
	            col.setCellEditor(editor);
	        }
	        
	        left.add(droneRack);
	        droneRack.add(new JLabel("Drone Racks/Missile Launchers : "), BorderLayout.NORTH);
	        droneRack.add(new JScrollPane(droneRacks), BorderLayout.CENTER);
	        racks.add(left, BorderLayout.CENTER);
		    // Sizing the viewport to the whole table shows all rows without scrolling at first.
		    droneRacks.setPreferredScrollableViewportSize(
		            droneRacks.getPreferredSize());
		}

		all.setLayout(new BoxLayout(all, BoxLayout.X_AXIS));
		
		if (attribs.getPlasmaLaunchers() != null &&
			attribs.getPlasmaLaunchers().size() > 0) {
			
			JPanel plasmaLauncherPanel = new JPanel(new BorderLayout());
			all.add(plasmaLauncherPanel);
			plasmaLauncherPanel.add(new JLabel("Plasma Launchers : "), BorderLayout.NORTH);
			plasmaLaunchers = new JTable(new PlasmaLauncherTableModel(attribs.getPlasmaLaunchers()));
			TableColumn col = plasmaLaunchers.getTableHeader().getColumnModel().getColumn(1);
			// Only column 1 gets the per-row editor. GetAmmo supplies a different choice list for
			// each launcher row.
			col.setCellEditor(new DynamicListCellEditor(new GetAmmo(attribs.getPlasmaLaunchers())));
			plasmaLauncherPanel.add(new JScrollPane(plasmaLaunchers), BorderLayout.WEST);
			plasmaLaunchers.setPreferredScrollableViewportSize(
		            plasmaLaunchers.getPreferredSize());
			plasmaLaunchers.getModel().addTableModelListener(this);
		}
		if (attribs.getPlasmaRacks() != null &&
			attribs.getPlasmaRacks().size() > 0) {
			
			JPanel plasmaRackPanel = new JPanel(new BorderLayout());
			all.add(plasmaRackPanel);
			plasmaRackPanel.add(new JLabel("Plasma Racks : "), BorderLayout.NORTH);
			plasmaRacks = new JTable(new ExpendableTableModel(plugin, attribs.getPlasmaRacks()));
			TableColumnModel cmodel = plasmaRacks.getTableHeader().getColumnModel();
	        // Rack slots choose between the empty wrapper and D torpedoes.
	        ListCellEditor editor = new ListCellEditor(Plasma.getPlasmaRackWrapperList());
	        for (int i = 1; i < cmodel.getColumnCount(); i++) {
	            TableColumn col = cmodel.getColumn(i);
	            col.setCellEditor(editor);
	        }
			plasmaRackPanel.add(new JScrollPane(plasmaRacks), BorderLayout.WEST);
			plasmaRacks.setPreferredScrollableViewportSize(
		            plasmaRacks.getPreferredSize());
			plasmaRacks.getModel().addTableModelListener(this);
			// Reached only when plasma racks exist. setupButtons then calls startGame, which makes
			// both rack tables editable.
			setupButtons();
		}
	}
	
	/**
	 * Takes a snapshot of each launcher's choices when it is built, in the order of the launcher
	 * vector, so model rows must keep that order. The lists are not rebuilt later.
	 */
	class GetAmmo implements DynamicListCellEditor.ListChooser {
		Vector launchers;
		public GetAmmo(Vector launchers) {
			init(launchers);
		}
		protected void init(Vector launchers) {
			this.launchers = new Vector();
			for (int i = 0; i < launchers.size(); i++) {
				Object[] array = null;
				PlasmaLauncher launcher = (PlasmaLauncher)launchers.elementAt(i);
				// getAmmo builds the launcher's ammo list if it is still empty.
				Vector ammo = launcher.getAmmo();
				// With no ammo, the choice list is a one-element array holding null.
				if (ammo == null || ammo.size() == 0) {
					array = new ExpendableTypeDef[1];
				} else {
					Vector av = new Vector();
					// A blank def comes first so that the user can pick no load, which setValueAt
					// treats as unloading.
					av.addElement(new ExpendableTypeDef());
					for (int j = 0; j < ammo.size(); j++)
						av.addElement(ammo.elementAt(j));
					array = new ExpendableTypeDef[av.size()];
					// The array's runtime type is ExpendableTypeDef[], so every ammo element must
					// be an ExpendableTypeDef, or copyInto throws ArrayStoreException.
					av.copyInto((Object[])array);
				}
				this.launchers.addElement(array);
			}
		}
		
		public Object[] getList(int modelRow, int col) {
			return (Object[])launchers.elementAt(modelRow);
		}
	}
	
	/**
	 * The local btnPanel shadows the field, so the returned panel holds a new empty vertical
	 * panel, and valueChanged keeps using the field.
	 */
	protected JPanel createButtons() {
		FCPlugin plugin = (FCPlugin)attribs.getGameController().getGamePlugin();
		JPanel all = new JPanel(new BorderLayout());
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
		setupButtons();
		all.add(btnPanel, BorderLayout.NORTH);
		return all;
	}
	
	protected JButton createButton(String txt, String action, char mnemonic) {
		JButton btn = new JButton(txt);
		btn.setMnemonic(mnemonic);
		btn.setActionCommand(action);
		btn.addActionListener(this);
		return btn;
	}

	/**
	 * Does nothing when neither rack table exists; otherwise the rack tables become editable.
	 */
	protected void setupButtons()  {
		FCShipGamePieceAttributes attribs = this.attribs;

		if (droneRacks == null && plasmaRacks == null)
			return;

		startGame();
	}

	/**
	 * The drone table becomes read-only while the buttons are enabled. The plasma racks are left
	 * as they were.
	 */
	public void startEnergyAllocation() {
		if (droneRacks != null) {
			((ExpendableTableModel)droneRacks.getModel()).setEditable(false);
			if (xferToBtn != null) {
				xferToBtn.setEnabled(true); xferFromBtn.setEnabled(true);
				fillBtn.setEnabled(true); clearBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Both rack tables become read-only and the buttons are disabled. The launcher table's
	 * loaded-with column stays editable, because its model always allows it.
	 */
	public void finishEnergyAllocation() {
		if (droneRacks != null) {
			((ExpendableTableModel)droneRacks.getModel()).setEditable(false);
			if (xferToBtn != null) {
				xferToBtn.setEnabled(false); xferFromBtn.setEnabled(false);
				fillBtn.setEnabled(false); clearBtn.setEnabled(false);
			}
		}
		if (plasmaRacks != null)
			((ExpendableTableModel)plasmaRacks.getModel()).setEditable(false);
	}

	/**
	 * Both rack tables become editable and the buttons are enabled.
	 */
	public void startGame() {
		if (droneRacks != null) {
			((ExpendableTableModel)droneRacks.getModel()).setEditable(true);
			if (xferToBtn != null) {
				xferToBtn.setEnabled(true); xferFromBtn.setEnabled(true);
				fillBtn.setEnabled(true); clearBtn.setEnabled(true);
			}
		}
		if (plasmaRacks != null)
			((ExpendableTableModel)plasmaRacks.getModel()).setEditable(true);
	}
	
	protected JPanel createButtonPanel(JButton btn) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(btn, BorderLayout.CENTER);
		return panel;
	}

	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Returns early with no selection or when the selected box has no definition. Otherwise the
	 * button panel from init is laid out again and repainted.
	 */
	public void valueChanged(ListSelectionEvent e) {
		int index = droneRacks.getSelectedRow();
		if (index < 0)
			return;
		
		ExpendableBox box = ((ExpendableTableModel)droneRacks.getModel()).getExpendableBox(index);
		ExpendableBoxDef ebd = ExpendableBoxDef.getDefinition(box.getBoxType());
		if (ebd == null)
			return;
		
		btnPanel.validate();
		btnPanel.repaint();
	}

	/**
	 * The event source is matched by identity against each table's model to pick which change
	 * notice the attributes fire.
	 */
	public void tableChanged(TableModelEvent evt) {
		if (droneRacks != null && evt.getSource() == droneRacks.getModel())
			attribs.fireDroneRacksChange();
		else if (plasmaRacks != null && evt.getSource() == plasmaRacks.getModel())
			attribs.firePlasmaRacksChange();
		else if (plasmaLaunchers != null && evt.getSource() == plasmaLaunchers.getModel())
			attribs.firePlasmaLaunchersChange();
	}
}
