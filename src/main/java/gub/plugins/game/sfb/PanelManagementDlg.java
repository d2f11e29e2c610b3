/*
 * Modal dialog for editing a ship's PA panel groups: one overall panel level (Off, Standard or
 * Reinforced, used as the limits 0, 6 and 10) plus an On/Off status and a table of panels for each
 * group. It works on a copy of the groups taken from the piece attributes, so nothing is stored
 * until OK. Changing the level or a group's status caps each panel at its group's limit, moves the
 * excess into panels below the limit through releaseEnergy, and adds whatever cannot be placed to
 * the Energy Released field. OK hands off to DisposeWindow, which writes the result back, logs it
 * through the plugin and fires change events; Cancel just disposes.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class PanelManagementDlg extends JDialog implements ActionListener, TableModelListener {

	public static final String ACTION_RESET = "ACTION_RESET";
	
	/**
	 * Starts true and only the OK path clears it, so any close other than OK leaves wasCancelled()
	 * returning true.
	 */
	private boolean cancelled = true;
	SSD ssd;
	GamePieceAttributes attribs;
	/**
	 * Compared against each panel's degradation plus energy; a group that is switched off uses 0
	 * instead of this value.
	 */
	int currentLevel = 0; //10 = Reinforced, 6 = Standard, 0 = Off
	JComboBox panelLevel;
	/**
	 * Set for the length of reset() so both item listeners ignore the combo selections that reset
	 * makes itself; otherwise those selections would run releaseEnergy and alter panels and the
	 * released total.
	 */
	boolean processReset = false;
	/**
	 * Working copy of the stored groups; element i is bound to groups element i and is what
	 * DisposeWindow stores on OK.
	 */
	PaPanelUtil.PanelGroup[] panelGroups;
	
	/**
	 * Widgets and table model for one panel group; one is built per panelGroups element, in the
	 * same index order.
	 */
	class PanelGroup {
		public String name;
		public JTable table;
		public JComboBox onOff;
		PaPanelUtil.PanelGroup panelGroup;
		public PaPanelDamageModel model;
	}
	Vector groups = new Vector();
	JTextField energyReleased = new JTextField(5);
	SFBPlugin plugin;
	
	/**
	 * attribs must be an SFBShipGamePieceAttributes holding an SSD under "SSD", since init and
	 * reset cast to both; the whole dialog is built before the constructor returns.
	 */
	public PanelManagementDlg(Frame f, GamePieceAttributes attribs, SFBPlugin plugin) {
		super(f,"PA Panel Management",true);
		ssd = (SSD)attribs.getAttribute("SSD");
		this.attribs = attribs;
		this.plugin = plugin;
		init();
	}


	/**
	 * Rereads the stored level and a fresh copy of the groups, so every unsaved change is
	 * discarded. Stored level 1 maps to limit 6 and combo index 1, level 2 to 10 and index 2, any
	 * other value to 0 and index 0.
	 */
	protected void reset() {
		processReset = true;
		int levelNum = ((SFBShipGamePieceAttributes)attribs).getPanelLevel();
		int i;
		int l;
		int selected = 0;
		panelGroups = ((SFBShipGamePieceAttributes)attribs).getPanelGroupsCopy();
		currentLevel = 0;
		if (levelNum == 1) {
			currentLevel = 6;
			selected = 1;
		} else if (levelNum == 2) {
			currentLevel = 10;
			selected = 2;
		}
		panelLevel.setSelectedIndex(selected);
		// Binds each existing group to the fresh copy by index, which relies on the copy having
		// the same groups in the same order as when init built the tables.
		for (i = 0; i < groups.size(); i++) {
			PanelGroup group = (PanelGroup)groups.elementAt(i);
			group.panelGroup = panelGroups[i];
			// The model is reset before its level is set, so the new limit applies to the restored
			// panel values.
			group.model.reset();
			group.onOff.setSelectedIndex(group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF ? 0 : 1);
			l = currentLevel;
			group.table.clearSelection();
			if (group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
				l = 0;
			}
			group.model.setCurrentLevel(l);
		}
		// Panels are back to their stored values, so nothing counts as released.
		energyReleased.setText("0");
		processReset = false;
	}
	
	
	public void init() {
		int i;

		JPanel panelPanel;
		String levels[] = { "Off","Standard","Reinforced"};
		String[] toggle = {
				"Off",
				"On"
		};
		
		panelPanel = new JPanel();
		panelPanel.setLayout(new BoxLayout(panelPanel,BoxLayout.X_AXIS));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelPanel,BorderLayout.CENTER);
		// Only used to build the tables; reset at the end of init replaces it with another fresh
		// copy.
		panelGroups = ((SFBShipGamePieceAttributes)attribs).getPanelGroupsCopy();
		panelLevel = new JComboBox(levels);
		panelLevel.addItemListener(new PanelLevelSwitch());
		PanelGroup group;
		Dimension dimension = null;
		for (i = 0; i < panelGroups.length; i++) {
			JPanel newPanel = new JPanel(new BorderLayout());
			JPanel groupActionPanel = new JPanel(new BorderLayout());
			
			group = new PanelGroup();
			group.panelGroup = panelGroups[i];
			// Each model covers the SSD panels from the group's start panel to its end panel.
			group.model = new PaPanelDamageModel(ssd,panelGroups[i].getStartPanel(),panelGroups[i].getEndPanel());
			group.table = new PaPanelTable(group.model);
			JScrollPane scrollPane = new JScrollPane(group.table);		
			// The viewport is sized to the table's preferred size so the scroll pane shows the
			// whole table; this is done again after the group's panels are assembled.
			dimension = group.table.getPreferredSize();
			group.table.setPreferredScrollableViewportSize(dimension);
			group.onOff = new JComboBox(toggle);
			group.onOff.addItemListener(new OnOffSwitch(group));
			group.name = panelGroups[i].getName();
			JPanel panel1 = new JPanel(new BorderLayout());
			JPanel panel2 = new JPanel(new BorderLayout());
			JPanel panel3 = new JPanel(new BorderLayout());
			panel3.add(new JLabel("Panel Status:",SwingConstants.LEFT),BorderLayout.WEST);
			panel3.add(group.onOff,BorderLayout.CENTER);
			panel1.add(new JLabel(group.name,SwingConstants.LEFT),BorderLayout.WEST);
			panel2.add(panel1,BorderLayout.WEST);
			panel2.add(panel3,BorderLayout.EAST);
			groupActionPanel.add(panel2,BorderLayout.CENTER);
			
			newPanel.add(scrollPane,BorderLayout.CENTER);
			newPanel.add(groupActionPanel,BorderLayout.NORTH);
			
			// The dialog is registered on every model, but tableChanged does nothing.
			group.model.addTableModelListener(this);
			JPanel surroundPanel = new JPanel();
			surroundPanel.setLayout(new BorderLayout());
			surroundPanel.add(newPanel,BorderLayout.NORTH);
			surroundPanel.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
			panelPanel.add(surroundPanel);
			dimension = group.table.getPreferredSize();
			group.table.setPreferredScrollableViewportSize(dimension);
			
			groups.addElement(group);
		}
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
		
		JPanel panel = new JPanel(new BorderLayout());
		JPanel topPan = new JPanel(new BorderLayout());
		panel.add(panelLevel,BorderLayout.WEST);
		
		topPan.add(new JLabel("Panel Level : ",SwingConstants.LEFT),BorderLayout.WEST);
		topPan.add(panel,BorderLayout.CENTER);
		mainPanel.add(topPan);
		
		panel = new JPanel(new BorderLayout());
		topPan = new JPanel(new BorderLayout());
		panel.add(energyReleased,BorderLayout.WEST);
		topPan.add(new JLabel("Energy Released : ",SwingConstants.LEFT),BorderLayout.WEST);
		topPan.add(panel,BorderLayout.CENTER);
		mainPanel.add(topPan);
		
		
		JButton btn;
		
		panel = new JPanel();

		btn = new JButton("OK");
		btn.setActionCommand("OK");
		btn.addActionListener(this);
		btn.setDefaultCapable(true);
		// Enter in the dialog triggers OK.
		this.getRootPane().setDefaultButton(btn);
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());
		
		btn = new JButton("Reset");
		btn.setActionCommand(ACTION_RESET);
		btn.addActionListener(this);
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());
		
		btn = new JButton("Cancel");
		btn.setActionCommand("CANCEL");
		btn.addActionListener(this);
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());
		mainPanel.add(panel);
		
		getContentPane().add(mainPanel,BorderLayout.SOUTH);
		// reset must run after every combo and model exists, since it sets all of them.
		reset();
		setSize(300,200);
	}
	
	/**
	 * On an arrow, page or Enter key release, starts editing the selected cell and selects the
	 * editor's text; the editor is cast to JTextField, so the cell editor is expected to be a text
	 * field.
	 */
	class FieldSelect extends KeyAdapter {        
		JTable table;

		public FieldSelect(JTable table) {
			this.table = table;
		}
		public void keyReleased(KeyEvent keyEvent) {
			if (keyEvent.getKeyCode() == KeyEvent.VK_UP ||
					keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
					keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
					keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
					keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
					keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
					keyEvent.getKeyCode() == KeyEvent.VK_ENTER			
			) {
				table.editCellAt(table.getSelectedRow(),table.getSelectedColumn());
				JTextField jt = (JTextField)(table.getEditorComponent());
				if (jt != null) {
					jt.selectAll();
				}
			}
		}
	};
	
	public boolean wasCancelled() {
		return cancelled;
	}
	
	
	/**
	 * Dispatches on the command strings set in init: "OK", "CANCEL" and ACTION_RESET.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("OK")) {
			for (int i = 0; i < groups.size(); i++) {
				PanelGroup group = (PanelGroup)groups.elementAt(i);
				// A non-null editor component means a cell is still being edited; its text is
				// written into the model at the selected cell so a typed value that was never
				// committed still counts.
				JTextField jt = (JTextField)(group.table.getEditorComponent());
				if (jt != null) {
					group.table.getModel().setValueAt(jt.getText(),group.table.getSelectedRow(),group.table.getSelectedColumn());
				}
				group = null;
			}
			
			cancelled = false;
			// The write-back runs later on the event thread, after this handler returns; the
			// attributes are only changed there.
			SwingUtilities.invokeLater(new DisposeWindow());
				    
		} else if (e.getActionCommand().equals("CANCEL")) {
			// Cancel leaves the attributes untouched and cancelled stays true.
			dispose();
		} else if (e.getActionCommand().equals(ACTION_RESET)) {
			reset();
		}
	}

	/**
	 * Caps every panel at its group's limit (0 for an Off group) and spreads the excess over
	 * panels below that limit, returning only the energy that found no place. For example, at
	 * limit 6 a panel with degradation 2 and energy 6 loses 2, and both units go to a panel at
	 * total 0, so 0 is returned; at limit 0 every panel loses all its energy and nothing can take
	 * it back, so all of it is returned.
	 */
	protected int releaseEnergy() {
		int i, j, min, select, level, groupReleased, released = 0, removed;
		for (i = 0; i < groups.size(); i++) {
			PanelGroup group = (PanelGroup)groups.elementAt(i);
			PaPanelUtil.Panel[] panels = group.model.getPanelAllocation();
			level = currentLevel;
			groupReleased = 0;
			group.table.clearSelection();
			if (group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
				level = 0;
			}
			for (j = 0; j < panels.length; j++) {
				if (panels[j].getDegradation() + panels[j].getEnergy() > level) {
					// Degradation alone reaches the limit, so the panel keeps no energy; otherwise
					// only the part above the limit is removed, leaving degradation plus energy
					// equal to the limit.
					if (panels[j].getDegradation() >= level) {
						groupReleased += panels[j].getEnergy();
						panels[j].setEnergy(0);
					} else {
						removed = (panels[j].getDegradation() + panels[j].getEnergy()) - level;
						groupReleased += removed;
						panels[j].setEnergy(panels[j].getEnergy() - removed);
					}
				}
			}
			
			// put released energy back into panels below the level, empty ones first, then the lowest
			while (groupReleased > 0) {
				select = -1;
				min = -1;
				for (j = 0; j < panels.length; j++) {
					if (panels[j].getDegradation() + panels[j].getEnergy() >= level) {
						continue;
					}
					// An empty panel is taken at once; failing that, the lowest total wins, and
					// the strict comparison keeps the first panel among equal totals.
					if (panels[j].getDegradation() + panels[j].getEnergy() == 0) {
						select = j;
						break;
					}
					if (select == -1 ||
						panels[j].getDegradation() + panels[j].getEnergy() < min) {
						min = panels[j].getDegradation() + panels[j].getEnergy();
						select = j;
					}
				}
				// No panel is below the limit, so the rest of this group's energy stays released.
				if (select == -1) {
					break;
				}
				panels[select].incrementEnergy();
				groupReleased--;
				// The table is refreshed after every single unit placed.
				group.model.fireTableDataChanged();
			}
			released += groupReleased;
		}
		invalidate();
		repaint();
		return released;
	}

	/**
	 * Text that does not parse counts as 0, so the field keeps a running total across switches
	 * until reset puts it back to "0".
	 */
	public void addReleasedEnergy(int energy) {
		int startEnergy = 0;
		try {
			startEnergy = Integer.valueOf(energyReleased.getText());
		} catch (Throwable e) {};
		energyReleased.setText("" + (energy + startEnergy));
	}
	
	/**
	 * Writes the dialog's results back to the attributes, posts before and after logs through the
	 * plugin, then disposes the dialog.
	 */
	class DisposeWindow implements Runnable {
		public void run() {
			boolean changed = false;
			String prevStatus = "";
			// Taken before setPanelGroups below so the before-status still shows the stored
			// values.
			PaPanelUtil.PanelGroup[] originalGroups = ((SFBShipGamePieceAttributes)attribs).getPanelGroupsCopy();
			List<String> beforeLogs = new ArrayList<String>();
			List<String> afterLogs = new ArrayList<String>();
			
			// The stored level is read for the log before setPanelLevel overwrites it.
			if (((SFBShipGamePieceAttributes)attribs).getPanelLevel() == 0) {
				prevStatus = "Off";
			} else if (((SFBShipGamePieceAttributes)attribs).getPanelLevel() == 1) {
				prevStatus = "Standard";
			} else if (((SFBShipGamePieceAttributes)attribs).getPanelLevel() == 2) {
				prevStatus = "Reinforced";
			}
			
			beforeLogs.add("PA Panel Level = " + prevStatus);
			
			if (panelLevel.getSelectedIndex() == 0) {
				((SFBShipGamePieceAttributes)attribs).setPanelLevel(0);
				afterLogs.add("PA Panel Level = Off");
			} else if (panelLevel.getSelectedIndex() == 1) {
				((SFBShipGamePieceAttributes)attribs).setPanelLevel(1);
				afterLogs.add("PA Panel Level = Standard");
			} else if (panelLevel.getSelectedIndex() == 2) {
				((SFBShipGamePieceAttributes)attribs).setPanelLevel(2);
				afterLogs.add("PA Panel Level = Reinforced");
			}
			
			for (int i = 0; i < groups.size(); i++) {
				PanelGroup group = (PanelGroup)groups.elementAt(i);
				StringBuffer before = new StringBuffer();
				StringBuffer after = new StringBuffer();
				int beforeEnergy = 0;
				int beforeDeg = 0;
				int afterEnergy = 0;
				int afterDeg = 0;
				boolean result;
				
				beforeLogs.add("");
				// The stored status is counted as On only when it equals 1.
				beforeLogs.add(group.name + " Panels (Status = " + (originalGroups[i].status == 1? "On" : "Off") + ") : ");
				
				afterLogs.add("");
				afterLogs.add(group.name + " Panels (Status = " + (group.panelGroup.getStatus() == PaPanelUtil.PANEL_ON ? "On" : "Off") + ") : ");
				
				PaPanelUtil.Panel[] panels = group.model.getPanelAllocation();
			
				// Panel texts are joined with commas and their energy and degradation summed;
				// panels with energy 3 and 1 and degradation 2 and 0 give "= 4e/2d".
				for (int j = 0; j < panels.length; j++) {
					if (j != 0) {
						before.append(",");
						after.append(",");
					}
					
					before.append(panels[j].getStartingString());
					after.append(panels[j].toString());
					beforeEnergy += panels[j].getStartingEnergy();
					beforeDeg += panels[j].getStartingDegradation();
					afterEnergy += panels[j].getEnergy();
					afterDeg += panels[j].getDegradation();
				}
				
				// Writes the panels back into the SSD from the group's start panel; the "SSD"
				// event below fires only if some group call returned true.
				result = PaPanelUtil.setPanelDegradation(ssd,group.model.getStartPanel(), panels);
				changed = result || changed;
				beforeLogs.add(before.toString() + " = " + beforeEnergy + "e/" + beforeDeg + "d");
				afterLogs.add(after.toString() + " = " + afterEnergy + "e/" + afterDeg + "d");

				group = null;
			}
			
			// Posted in order under "Damage Allocation": the before block, the after block, a
			// blank line and the Energy Released total.
			plugin.sendMessage("Before:","Damage Allocation");
			plugin.sendMessage("-------","Damage Allocation");
			for(String str : beforeLogs) {
				plugin.sendMessage(str,"Damage Allocation");
			}
			plugin.sendMessage("After:","Damage Allocation");
			plugin.sendMessage("------","Damage Allocation");
			for(String str : afterLogs) {
				plugin.sendMessage(str,"Damage Allocation");
			}
			plugin.sendMessage("","Damage Allocation");
			plugin.sendMessage("Energy Released = " + energyReleased.getText(),"Damage Allocation");
						
			if (changed) {
				attribs.firePieceChangeEvent("SSD");
			}
			((SFBShipGamePieceAttributes)attribs).setPanelGroups(panelGroups);
			attribs.firePieceChangeEvent("pa_panel");
			
			PanelManagementDlg.this.dispose();
		}
	}
	
	
	public void tableChanged(TableModelEvent e) {
	}


	/**
	 * Returns early on deselect events, since a combo change also reports the item it leaves, and
	 * on selections made by reset.
	 */
	class PanelLevelSwitch implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() != ItemEvent.SELECTED || processReset) {
				return;
			}
			int selected = ((JComboBox)e.getSource()).getSelectedIndex();
			// Index 0 gives limit 0, index 1 gives 6, index 2 gives 10; Off groups still get 0.
			if (selected == 0) {
				currentLevel = 0;
			} else if (selected == 1) {
				currentLevel = 6;
			} else if (selected == 2) {
				currentLevel = 10;	
			}
			int j;
			for (j = 0; j < groups.size(); j++) {
				PanelGroup group = (PanelGroup)groups.elementAt(j);
				int l = currentLevel;
				group.table.clearSelection();
				if (group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
					l = 0;
				}
				group.model.setCurrentLevel(l);
			}
			System.out.println("currentLevel = " + currentLevel);
			// Rebalances every group at the new limit and adds what could not be placed to the
			// running total.
			addReleasedEnergy(releaseEnergy());
		}
	}

	/**
	 * Applies one group's combo: index 0 sets the group Off and its model to limit 0, index 1 sets
	 * it On at currentLevel.
	 */
	class OnOffSwitch implements ItemListener {
		PanelGroup group;
		public OnOffSwitch(PanelGroup group) {
			this.group = group;
		}
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() != ItemEvent.SELECTED || processReset) {
				return;
			}
			group.panelGroup.setStatus(((JComboBox)e.getSource()).getSelectedIndex() == 0 ? PaPanelUtil.PANEL_OFF : PaPanelUtil.PANEL_ON);
			group.model.setCurrentLevel(group.panelGroup.getStatus() == PaPanelUtil.PANEL_ON ? currentLevel : 0);
			System.out.println("switch = " + ((JComboBox)e.getSource()).getSelectedIndex());
			// releaseEnergy walks every group, not only the switched one.
			addReleasedEnergy(releaseEnergy());
		}	
	}

	/**
	 * Table that starts editing whichever cell becomes selected and selects its text, so typing
	 * replaces the value.
	 */
	class PaPanelTable extends JTable {
		
		public PaPanelTable(TableModel model) {
			super(model);
			setCellEditor();
		}
		
		public void setCellEditor() {
			this.addKeyListener(new FieldSelect());
		}
		
		/**
		 * Runs on every selection change, including ones made by mouse clicks.
		 */
		public void valueChanged(ListSelectionEvent e) {
			super.valueChanged(e);
			editCellAt(getSelectedRow(),getSelectedColumn());
			JTextField jt = (JTextField)(getEditorComponent());
			if (jt != null) {
				jt.selectAll();
			}
		}
		
		/**
		 * Same as the outer FieldSelect except that Enter does not start an edit.
		 */
		class FieldSelect extends KeyAdapter {        
			public void keyReleased(KeyEvent keyEvent) {
				if (keyEvent.getKeyCode() == KeyEvent.VK_UP ||
						keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
						keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
						keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
						keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
						keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN			
				) {
					PaPanelTable.this.editCellAt(getSelectedRow(),getSelectedColumn());
					JTextField jt = (JTextField)(getEditorComponent());
					if (jt != null) {
						jt.selectAll();
					}
				}
			}
		};

	}
	
}
