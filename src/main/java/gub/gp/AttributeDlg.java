/*
 * Shows a table model in a scrollable JTable above a centered row of buttons, inside a dialog. A
 * subclass calls init with its TableModel to build the content. It can override addButtons to
 * change the button row. actionPerformed disposes the dialog when the ACTION_CLOSE command
 * arrives.
 */
package gub.gp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public abstract class AttributeDlg extends JDialog implements ActionListener {
	public static String ACTION_CLOSE = "ACTION_CLOSE";
	protected JTable table;

	public AttributeDlg(Frame owner, String title, boolean modal) {
		super(owner,title,modal);
	}
	
	/**
	 * The constructor does not call this, so table stays null and the dialog stays empty until a
	 * subclass calls init.
	 */
	protected void init(TableModel tableModel) {
 		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		table = new JTable(tableModel);
		JScrollPane scroller = new JScrollPane(table);
		tablePanel.add(scroller, BorderLayout.CENTER);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tablePanel,BorderLayout.CENTER);
		
		JPanel btnPanel = new JPanel();
		btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		// Sizes the scroll viewport to the whole table, so the dialog's preferred size covers
		// every row and column instead of the JTable default viewport size.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		// This is a hook for subclasses; an override that does not call super loses the Cancel
		// button.
		addButtons(btnPanel);
		getContentPane().add(btnPanel,BorderLayout.SOUTH);		
	}
	
	protected void addButtons(JPanel btnPanel) {
		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.setDefaultCapable(true);
		cancelBtn.addActionListener(this);
		cancelBtn.setActionCommand(ACTION_CLOSE);
		btnPanel.add(cancelBtn);		
	}

	public JTable getTable() { return table; }
	
	/**
	 * Any command other than ACTION_CLOSE is ignored here, so other buttons that register this
	 * dialog as listener need their own handling.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals(ACTION_CLOSE)) {
			dispose();
		}
	}
}
