/*
 * Collects per-shield damage and reinforcement in a ShieldReinforcementModel table built from the
 * piece's SSD. On OK it spends energy and marks damaged shield boxes. Table edits update the
 * inherited totalInternals field through tableChanged. OK commits any in-progress cell edit and
 * defers DisposeWindow, which first checks and spends reinforcement energy. Only if that succeeds
 * does it mark boxes, report the allocation, clear cancelled and close. When energy is short, the
 * dialog stays open for correction.
 */
package gub.plugins.game.fc;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ReinforcementDlg extends DamageDlg implements ActionListener, TableModelListener
{
	JTable	table;
	ShieldReinforcementModel	model;
	JComboBox directed;

	public ReinforcementDlg(Frame frame, GamePieceAttributes attribs, FCPlugin plugin)
	{
		super(frame, attribs, plugin);
		init();
	}

	public void init()
	{
		// The model is built from the SSD, and its row count decides the layout at the end of
		// init.
		model = new ShieldReinforcementModel(getSSD());

		table = new ShieldTable(model);
		directed = new JComboBox(directedModes);
		JScrollPane scroller = new JScrollPane(table);

		model.addTableModelListener(this);

		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));

		// total internals
		JPanel panel = new JPanel();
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
		// With no shield rows, only the bottom controls are shown; pack finds the height they need
		// while the width stays 300.
		if (model.getRowCount() > 0)
			getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(outerPanel, BorderLayout.SOUTH);
		if (model.getRowCount() > 0)
			setSize(300, 200);
		else
		{
			pack();
			Dimension dim = getSize();
			setSize(300, (int)dim.getHeight());
		}
	}

	/**
	 * Dialog-level key handler for the table. ShieldTable registers its own nested FieldSelect
	 * instead.
	 */
	class FieldSelect extends KeyAdapter
	{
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
	 * Returns false, after an error box, when the summed reinforcement exceeds the energy left,
	 * and nothing is spent in that case. Example: reinforcements of 3 and 3 fail against 5.5
	 * energy left, but against 6.0 they pass and 6 is spent. A null allocation spends nothing and
	 * succeeds.
	 */
	protected boolean allocateShieldReinforcement()
	{
		ShieldReinforcementModel.Shield[]	shields = model.getShieldAllocation();
		int					totalReinforcement = 0;
		double			energyLeft = ((FCShipGamePieceAttributes)attribs).getTotalEnergyLeft();

		if (shields == null)
			return true;

		for (int j = 0; j < shields.length; j++)
			totalReinforcement += shields[j].reinforcement;

		if (totalReinforcement > energyLeft)
		{
			JOptionPane.showMessageDialog(
				table,
				"Not Enough Energy Available. Energy Available = " + energyLeft + " Total Reinforcement = " + totalReinforcement,
				"Low Energy",
				JOptionPane.ERROR_MESSAGE, null);
			return false;
		}
		((FCShipGamePieceAttributes)attribs).useEnergy(totalReinforcement);

		return true;
	}

	/**
	 * Marks shield boxes damaged while the SSD records changes, saves the record as undo damage,
	 * and reports damage, reinforcement and remaining shield per shield, separated by slashes.
	 * Both early returns also store the record and stop recording, so each call leaves its own
	 * undo entry.
	 */
	protected void allocateShieldDamage()
	{
		ShieldReinforcementModel.Shield[]	shields = model.getShieldAllocation();

		// enable recording the changes done to the SSD
		getSSD().setChangeBuffer(new StringBuffer());

		if (shields == null)
		{
			((FCShipGamePieceAttributes)attribs).setUndoDamage(getSSD().getChangeBuffer());
			getSSD().setChangeBuffer(null);
			return;
		}

		// shield boxes
		SSD.Box[] boxes = getSSD().findBoxByHit(29, true);
		if(boxes == null || boxes.length == 0)
		{
			((FCShipGamePieceAttributes)attribs).setUndoDamage(getSSD().getChangeBuffer());
			getSSD().setChangeBuffer(null);
			return;
		}
		StringBuffer damageBuffer = new StringBuffer();
		StringBuffer	reinfBuffer = new StringBuffer();
		StringBuffer	shieldBuffer = new StringBuffer();
		int			totalDamage = 0;

		damageBuffer.append("Damage: ");
		reinfBuffer.append("Shield Reinforcement: ");
		shieldBuffer.append("Remaining Shield: ");

		for (int j = 0; j < shields.length; j++)
		{
			// damage, from getShieldDamage, is how many boxes to mark. The damage field feeds the
			// report and the total, and the total adds it before any leak adjustment: with a leak
			// and 4 entered, the line shows 3 but the total still gains 4.
			int	damage = shields[j].getShieldDamage();
			int	shieldDamage = shields[j].damage;
			int damageAllocated = 0;
			totalDamage += shieldDamage;

			// with leak damage, the leak point is removed from the shield's reported load
			if (shields[j].isLeakDamage())
				shieldDamage--;

			damageBuffer.append(shieldDamage);
			reinfBuffer.append(shields[j].reinforcement);
			shieldBuffer.append(shields[j].getRemainingShield());

			// Adds a separator only between shields, so three shields print as a/b/c.
			if ((j + 1) < shields.length)
			{
				damageBuffer.append("/");
				reinfBuffer.append("/");
				shieldBuffer.append("/");
			}

			if (damage > 0)
			{
				// A box belongs to shield j when its designation parses to j+1, so shields count
				// from 1. Non-numeric designations become 0 and match no shield. At most damage
				// boxes are marked; if fewer match, all matching boxes are marked.
				for (int i = 0; i < boxes.length; i++)
				{
					int num;
					String str;

					str = boxes[i].getDesignation();
					try
					{
						num = Integer.valueOf(str).intValue();
					}
					catch(Throwable t)
					{
						num = 0;
					}

					if (num == j + 1)
					{
						damageAllocated++;
						// mark the box as damaged
						boxes[i].setState(2);
						if (damageAllocated == damage)
							break;
					}
				}
			}
		}
		((FCShipGamePieceAttributes)attribs).setUndoDamage(getSSD().getChangeBuffer());
		getSSD().setChangeBuffer(null);

		plugin.sendMessage("Allocation of damage for: " + attribs.getLabel(), "Damage Allocation");
		plugin.sendMessage(damageBuffer.toString() + " (Total: " + totalDamage + ")", "Damage Allocation");
		plugin.sendMessage(reinfBuffer.toString(), "Damage Allocation");
		plugin.sendMessage(shieldBuffer.toString(), "Damage Allocation");
	}

	protected int getDirectedTargetting()
	{
		return directed.getSelectedIndex();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("OK"))
		{
			// Copies a cell still being edited into the model so that the last typed value counts.
			// getEditorComponent is null when nothing is being edited.
			JTextField jt = (JTextField)table.getEditorComponent();
			if (jt != null)
				table.getModel().setValueAt(
					jt.getText(),
					table.getSelectedRow(),
					table.getSelectedColumn());

			totalInternals.requestFocus();
			// Deferred so the allocation runs after queued events. Here cancelled is cleared
			// inside DisposeWindow, and only once reinforcement succeeds.
			SwingUtilities.invokeLater(new DisposeWindow());
		}
		else
			dispose();
	}

	class DisposeWindow implements Runnable
	{
		public void run()
		{
			// On failure the dialog stays open and no box is marked, so the user can lower the
			// reinforcement and press OK again.
			if (!allocateShieldReinforcement())
				return;
			allocateShieldDamage();
			cancelled = false;
			dispose();
		}
	}

	// Interface TableModelListener
	public void tableChanged(TableModelEvent e)
	{
		// Only UPDATE events refresh the total, which is taken from the model rather than summed
		// here.
		if (e.getType() == TableModelEvent.UPDATE)
			totalInternals.setText("" + model.getTotalInternals());
	}

	public boolean isLeakDamage()
	{
		return model.isLeakDamage();
	}

	/**
	 * Table that starts editing the newly selected cell with its text selected, so typing replaces
	 * the value.
	 */
	class ShieldTable extends JTable
	{
		public ShieldTable(TableModel model)
		{
			super(model);
			setCellEditor();
		}

		public void setCellEditor()
		{
			addKeyListener(new FieldSelect());
		}
		public void valueChanged(ListSelectionEvent e)
		{
			super.valueChanged(e);
			editCellAt(getSelectedRow(), getSelectedColumn());
			JTextField jt = (JTextField)getEditorComponent();
			if(jt != null)
				jt.selectAll();
		}

		class FieldSelect extends KeyAdapter
		{
			public void keyReleased(KeyEvent keyEvent)
			{
				// Handles arrow and page keys only. Unlike the dialog-level FieldSelect, Enter is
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
