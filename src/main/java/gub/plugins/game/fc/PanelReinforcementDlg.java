/*
 * Lets the user spread incoming damage over each group of PA panels listed in the piece's
 * pa_panels attribute, then commits the result to the SSD. init builds one block per group: a
 * damage field whose Apply Damage button fills that group's table model with absorbed energy and
 * writes the overflow into the group's internals field. Every model update re-totals the inherited
 * totalInternals field. OK first pushes any half-edited table cell into its model, then defers
 * allocateDamage and dispose to the event queue. createDACAllocator adds a listener that, during
 * automatic allocation, lowers a hit group's panel count and releases energy above the new cap.
 */
package gub.plugins.game.fc;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.event.DamageEvent;
import gub.plugins.game.fc.event.DamageListener;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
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

public class PanelReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
	JButton reinforceBtn;
	JComboBox directed;

	/**
	 * Per-group widgets and model, kept in groups so that allocateDamage, updateTotalInternals and
	 * the OK handler can walk every group in the order init built them.
	 */
	class PanelGroup
	{
		public String name;
		public JTextField internals;
		public JTextField appliedDamage;
		public JTable table;
		public PaPanelDamageModel model;
	}

	Vector groups = new Vector();

	public PanelReinforcementDlg(Frame frame, GamePieceAttributes attribs, FCPlugin plugin)
	{
		super(frame, attribs, plugin);
		init();
	}

	public void init()
	{
		JPanel panelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		{ // PA Panel Reinforcement
			// The cast assumes the attribute holds a PaPanelUtil.PanelGroup array. Each element
			// yields one block in panelPanel, and the blocks flow left to right.
			PaPanelUtil.PanelGroup	panelGroups[] = (PaPanelUtil.PanelGroup[]) attribs.getAttribute("pa_panels");
			for (int i = 0; i < panelGroups.length; i++)
			{
				JPanel innerPanel = new JPanel(new BorderLayout());
				JPanel actionPanel = new JPanel(new BorderLayout());

				PanelGroup group = new PanelGroup();
				group.model = new PaPanelDamageModel(ssd, panelGroups[i].getDesignation());
				group.table = new PaPanelTable(group.model);
				JScrollPane scroller = new JScrollPane(group.table);
				// Sizes the viewport to the table's full preferred size, so the scroller asks for
				// room to show every row.
				group.table.setPreferredScrollableViewportSize(group.table.getPreferredSize());
				group.appliedDamage = new JTextField(5);
				group.internals = new JTextField(5);
				group.name = panelGroups[i].getName();

				JPanel	damagePanel = new JPanel(new BorderLayout());
				JPanel	wrapAction = new JPanel(new BorderLayout());
				JPanel	wrapped = new JPanel(new BorderLayout());
				wrapped.add(new JLabel("Internals :", SwingConstants.LEFT), BorderLayout.WEST);
				wrapped.add(group.internals, BorderLayout.CENTER);
				damagePanel.add(new JLabel(group.name, SwingConstants.LEFT), BorderLayout.WEST);
				damagePanel.add(group.appliedDamage, BorderLayout.CENTER);
				wrapAction.add(damagePanel, BorderLayout.WEST);
				wrapAction.add(wrapped, BorderLayout.EAST);
				actionPanel.add(wrapAction, BorderLayout.CENTER);

				JButton btn = new JButton("Apply Damage");
				actionPanel.add(btn, BorderLayout.EAST);
				// Each button gets its own ApplyDamage bound to this group's model and fields, so
				// groups are applied independently of one another.
				btn.addActionListener(new ApplyDamage(group.model, group.appliedDamage, group.internals));
				innerPanel.add(actionPanel, BorderLayout.NORTH);

				groups.addElement(group);
				// Once registered, later cell edits in this group re-total the internals through
				// tableChanged.
				group.model.addTableModelListener(this);

				innerPanel.add(scroller, BorderLayout.CENTER);
				panelPanel.add(innerPanel);
			}
		}

		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));

		JPanel panel = new JPanel();

		// total internals
		directed = new JComboBox(directedModes);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("Total Internals:"));
		panel.add(totalInternals);
		panel.add(Box.createHorizontalGlue());
		outerPanel.add(panel);

		// type of allocation
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("Type Of Allocation:"));
		panel.add(directed);
		panel.add(Box.createHorizontalGlue());
		outerPanel.add(panel);

		// bottom buttons
		panel = new JPanel();

		JButton btn = new JButton("OK");
		btn.setActionCommand("OK");
		btn.addActionListener(this);
		btn.setDefaultCapable(true);
		// Makes Enter in the dialog trigger OK.
		getRootPane().setDefaultButton(btn);

		// spread them out with glue
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());

		btn = new JButton("Cancel");
		btn.setActionCommand("CANCEL");
		btn.addActionListener(this);
		panel.add(btn);
		panel.add(Box.createHorizontalGlue());
		outerPanel.add(panel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panelPanel, BorderLayout.CENTER);
		getContentPane().add(outerPanel, BorderLayout.SOUTH);
		if(reinforceBtn != null)
			getContentPane().add(reinforceBtn, BorderLayout.NORTH);
		setSize(300, 200);
	}

	/**
	 * Keeps the inherited allocator and adds a PanelDegradationDamage bound to the same SSD and
	 * plugin, so automatic hit allocation also degrades PA panels.
	 */
	public DACAllocator createDACAllocator()
	{
		DACAllocator	dac = super.createDACAllocator();

		dac.addDamageListener(new PanelDegradationDamage(ssd, plugin));

		return dac;
	}

	public static class PanelDegradationDamage implements DamageListener
	{
		/**
		 * Energy released since the last startDamage; endDamage reports this sum.
		 */
		int		totalEnergy;
		SSD	ssd;
		FCPlugin	plugin;

		public PanelDegradationDamage(SSD ssd, FCPlugin plugin)
		{
			this.ssd = ssd;
			this.plugin = plugin;
		}


		public void startDamage()
		{
			totalEnergy = 0;
		}

		public void endDamage()
		{
			plugin.sendMessage("Total Energy Released = " + totalEnergy, "Damage Allocation");
		}

		/**
		 * Only boxes of the PA panel kind are handled, and a designation with no panel record is
		 * ignored. Each hit removes one panel and caps energy at ten per remaining panel. For
		 * example, a group with 4 panels holding 35 energy drops to 3 panels with a cap of 30, so
		 * 5 is released and 30 kept. Energy at or under the cap releases 0, but the message is
		 * still sent.
		 */
		public void hitAllocated(DamageEvent e)
		{
			SSD.Box		box = e.getBox();

			// PA panel box
			if (box.getKind() == 46)
			{
				String	desig = box.getDesignation();

				PaPanelUtil.Panel	panel = PaPanelUtil.getPanel(ssd, desig);
				if (panel == null)
					return;

				panel.decrementNumOfPanels();

				// if maxEnergy exceeded, then we give extra energy away
				int	maxEnergy = panel.getNumOfPanels() * 10;

				int	energyReleased = 0;

				if (panel.getEnergy() > maxEnergy)
				{
					energyReleased = panel.getEnergy() - maxEnergy;
					panel.setEnergy(maxEnergy);
				}

				totalEnergy += energyReleased;

				plugin.sendMessage("PA Panel " + desig + " Group releases " + energyReleased + " point(s) of energy", "Damage Allocation");

				// Writes the changed panel back under its designation, which is what makes the hit
				// visible on the SSD.
				PaPanelUtil.setPanelEnergy(ssd, desig, panel);
			}
		}
	}

	/**
	 * Starts editing the table's selected cell, with its text selected, after a navigation key or
	 * Enter is released.
	 */
	class FieldSelect extends KeyAdapter
	{
		JTable table;

		public FieldSelect(JTable table)
		{
			this.table = table;
		}

		public void keyReleased(KeyEvent keyEvent)
		{
			if (keyEvent.getKeyCode() == KeyEvent.VK_UP ||
				keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
				keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
				keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
				keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
				keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
				keyEvent.getKeyCode() == KeyEvent.VK_ENTER)
			{
				table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
				JTextField jt = (JTextField)table.getEditorComponent();
				if(jt != null)
					jt.selectAll();
			}
		}
	}

	/**
	 * Writes each group's table allocation to the SSD while the SSD records changes, stores that
	 * record as the piece's undo damage, and sends one summary message. Internals text that does
	 * not parse as an integer counts as 0, so a blank field adds nothing to the total.
	 */
	protected void allocateDamage()
	{
		StringBuffer panelBuffer = new StringBuffer();
		int		totalDamage = 0;

		// enable recording the changes done to the SSD
		ssd.setChangeBuffer(new StringBuffer());

		for (int i = 0; i < groups.size(); i++)
		{
			PanelGroup g = (PanelGroup) groups.elementAt(i);

			panelBuffer.append(g.name + " Panel : ");

			PaPanelUtil.Panel panel = g.model.getPanelAllocation();

			panelBuffer.append("" + panel.getEnergy());
			panelBuffer.append("e");

			PaPanelUtil.setPanelEnergy(ssd, g.model.getDesignation(), panel);

			int	total = 0;
			try
			{
				total = Integer.valueOf(g.internals.getText()).intValue();
			}
			catch(Throwable t)
			{
			}

			panelBuffer.append("\nInternals through ");
			panelBuffer.append(g.name);
			panelBuffer.append(" Panel = ");
			panelBuffer.append("" + total);
			panelBuffer.append("\n\n");

			totalDamage += total;
		}
		panelBuffer.append("Total Internals = ");
		panelBuffer.append("" + totalDamage);

		((FCShipGamePieceAttributes)attribs).setUndoDamage(ssd.getChangeBuffer());
		// Clearing the buffer stops later SSD edits from being recorded into this undo entry.
		ssd.setChangeBuffer(null);

		plugin.sendMessage(panelBuffer.toString(), "Damage Allocation");
	}

	protected int getDirectedTargetting()
	{
		return directed.getSelectedIndex();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			for (int i = 0; i < groups.size(); i++)
			{
				PanelGroup g = (PanelGroup) groups.elementAt(i);

				// A cell still being edited has not reached its model yet, so copying the editor
				// text in keeps the last typed value. getEditorComponent is null when no cell is
				// being edited.
				JTextField jt = (JTextField)g.table.getEditorComponent();
				if (jt != null)
					g.table.getModel().setValueAt(
							jt.getText(),
							g.table.getSelectedRow(),
							g.table.getSelectedColumn());
			}

			totalInternals.requestFocus();
			// Cleared before the deferred allocation runs. Any other command just disposes and
			// leaves cancelled as it was.
			cancelled = false;
			// Deferred so allocation and dispose run after events already queued, such as those
			// from the focus change above.
			SwingUtilities.invokeLater(new DisposeWindow());
		}
		else
			dispose();
	}

	class ApplyDamage implements ActionListener
	{
		PaPanelDamageModel model;
		JTextField	damageText;
		JTextField	internals;

		public ApplyDamage(PaPanelDamageModel model, JTextField damage, JTextField internals)
		{
			this.model = model;
			this.damageText = damage;
			this.internals = internals;
		}

		/**
		 * Damage text that is not an integer leaves everything unchanged. Energy restarts from the
		 * panel's starting energy on each press, so a new value replaces the earlier one instead
		 * of adding to it. Example: 3 panels give a cap of 30; starting energy 12 plus damage 25
		 * is 37, so energy becomes 30 and 7 goes to internals. Damage 10 would instead give energy
		 * 22 and internals 0.
		 */
		public void actionPerformed(ActionEvent e)
		{
			int damage;

			try
			{
				damage = Integer.valueOf(damageText.getText()).intValue();
			}
			catch(Throwable t)
			{
				return;
			}

			PaPanelUtil.Panel panel = model.getPanelAllocation();

			int maxEnergy = panel.getNumOfPanels() * 10;

			panel.setEnergy(panel.getStartingEnergy());

			int		totalEnergy = damage + panel.getEnergy();

			if (totalEnergy > maxEnergy)
			{
				damage = totalEnergy - maxEnergy;
				panel.setEnergy(maxEnergy);
			}
			else
			{
				panel.setEnergy(totalEnergy);
				damage = 0;
			}

			model.setPanelAllocation(panel);

			internals.setText("" + damage);

			// The internals field is set directly, not through the model, so the total has to be
			// refreshed here.
			updateTotalInternals();
		}
	}

	/**
	 * Sums every group's internals field, treating text that does not parse as 0.
	 */
	protected void updateTotalInternals()
	{
		// total the internals
		int	total = 0;

		for (int i = 0; i < groups.size(); i++)
		{
			try
			{
				total += Integer.valueOf(((PanelGroup)groups.elementAt(i)).internals.getText()).intValue();
			}
			catch(Throwable t)
			{
			}
		}

		totalInternals.setText("" + total);
	}

	class DisposeWindow implements Runnable
	{
		public void run()
		{
			allocateDamage();
			dispose();
		}
	}


	// Interface TableModelListener
	public void tableChanged(TableModelEvent e)
	{
		// Only UPDATE events re-total; inserted or deleted rows do not.
		if (e.getType() == TableModelEvent.UPDATE)
			updateTotalInternals();
	}

	/**
	 * Table that puts the selected cell straight into edit mode with its text selected, so typing
	 * replaces the value.
	 */
	class PaPanelTable extends JTable
	{
		public PaPanelTable(TableModel model)
		{
			super(model);
			setCellEditor();
		}

		public void setCellEditor()
		{
			// Resolves to the nested FieldSelect below, which shadows the dialog-level class of
			// the same name.
			addKeyListener(new FieldSelect());
		}

		public void valueChanged(ListSelectionEvent e)
		{
			super.valueChanged(e);
			// Runs after the default selection handling so that the newly selected row and column
			// are the ones edited.
			editCellAt(getSelectedRow(), getSelectedColumn());
			JTextField jt = (JTextField)getEditorComponent();
			if(jt != null)
				jt.selectAll();
		}

		class FieldSelect extends KeyAdapter
		{
			public void keyReleased(KeyEvent keyEvent)
			{
				// Arrow and page keys move the selection, and re-entering edit mode on release
				// keeps the cell moved to editable. Unlike the dialog-level FieldSelect, Enter is
				// not handled here.
				if (keyEvent.getKeyCode() == KeyEvent.VK_UP ||
					keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
					keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
					keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
					keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
					keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
				{
					editCellAt(getSelectedRow(), getSelectedColumn());
					JTextField jt = (JTextField)getEditorComponent();
					if(jt != null)
						jt.selectAll();
				}
			}
		}
	}
}
