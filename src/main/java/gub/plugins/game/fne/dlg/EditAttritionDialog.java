/*
 * Modal dialog that shows a current value and a capacity, and offers a text field for a new total
 * that starts out filled with the current value. OK closes the dialog only if the text parses as a
 * float, and it sets dialogOK first; Cancel closes it with dialogOK false. Because the dialog is
 * modal, the caller's setVisible(true) call blocks until one of the buttons disposes it. The
 * caller then checks dialogOK() before reading getNewFighters().
 */
package gub.plugins.game.fne.dlg;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditAttritionDialog extends JDialog implements ActionListener
{
	/**
	 * Both values are only shown as labels; the entered total is never compared against them.
	 */
	private float current;
	private float capacity;

	static final String OK_BUTTON = "OK_BUTTON";
	static final String CANCEL_BUTTON = "CANCEL_BUTTON";

	/**
	 * Stays false unless OK passes validation, so closing the window by its frame also reads as
	 * cancelled.
	 */
	private boolean dialogOK = false;
	private JTextField tfTotal;

	public EditAttritionDialog(Frame owner, String title, float current, float capacity)
	{
		// The true flag makes the dialog modal.
		super(owner, title, true);

		this.current = current;
		this.capacity = capacity;

		init();
	}

	private void init()
	{
		JLabel label;
		JPanel panel;
		JButton button;

		// The outer grid puts the number panel in row 0 and the button panel in row 1, placed with
		// c2.
		this.setLayout(new GridBagLayout());
		GridBagConstraints c2 = new GridBagConstraints();

		/* panel with number info */
		panel = new JPanel(new GridBagLayout());
		// One constraints object is reused for every cell, so each field is set again before each
		// add; GridBagLayout copies the constraints when a component is added.
		GridBagConstraints c = new GridBagConstraints();

		label = new JLabel("Current:");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add(label, c);

		label = new JLabel("" + current);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(label, c);

		label = new JLabel("Capacity:");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add(label, c);

		label = new JLabel("" + capacity);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(label, c);

		label = new JLabel("New Total:");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.LINE_END;
		panel.add(label, c);

		tfTotal = new JTextField(10);
		// Pre-filling means pressing OK without editing returns the same value, e.g. 12.0 is shown
		// as "12.0" and parses back to 12.0.
		tfTotal.setText("" + current);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 2;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(tfTotal, c);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 0;
		c2.gridy = 0;
		this.add(panel, c2);

		/* panel with ok and cancel buttons */
		panel = new JPanel();

		button = new JButton("OK");
		// Both buttons share this listener, and actionPerformed tells them apart by these command
		// strings.
		button.setActionCommand(EditAttritionDialog.OK_BUTTON);
		button.addActionListener(this);
		panel.add(button);
		button = new JButton("Cancel");
		button.setActionCommand(EditAttritionDialog.CANCEL_BUTTON);
		button.addActionListener(this);
		panel.add(button);

		c2.fill = GridBagConstraints.HORIZONTAL;
		c2.gridx = 0;
		c2.gridy = 1;
		this.add(panel, c2);
	}

	public boolean dialogOK()
	{
		return (this.dialogOK);
	}

	/**
	 * Parses the field text again on each call, so it can only be relied on after OK has validated
	 * it; unvalidated text such as "abc" would throw NumberFormatException.
	 */
	public float getNewFighters()
	{
		return Float.parseFloat(tfTotal.getText());
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals(EditAttritionDialog.OK_BUTTON))
		{
			// validate the entry
			try
			{
				// The parsed value is thrown away; only parseability is tested, and surrounding
				// blanks are accepted, e.g. " 5 " passes.
				Float.parseFloat(tfTotal.getText());
			}
			catch(NumberFormatException ex)
			{
				JOptionPane.showConfirmDialog(this, "Fighters must be a valid number.");
				// Returning here keeps the dialog open with dialogOK still false, so the user can
				// correct the entry.
				return;
			}

			this.dialogOK = true;
			dispose();

			return;
		}

		if (e.getActionCommand().equals(EditAttritionDialog.CANCEL_BUTTON))
		{
			this.dialogOK = false;
			dispose();

			return;
		}
	}
}
