/*
 * Collects a prefix, a starting number and a piece count in a modal dialog. The constructor builds
 * the form and shows it. Because the dialog is modal and shown from init, the constructor returns
 * only after the dialog closes. The caller then reads the getters and wasCanceled. An action whose
 * command is "OK" clears the cancelled flag, and any other action just closes the dialog.
 */
package gub.plugins.game.fc;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.ui.UIUtil;
import pd.sgbeal.ui.UIUtils;

public class AddMultipleInputDlg extends JDialog implements
		ActionListener {
	JTextField prefixField;
	JTextField startingField;
	JTextField numOfUnitsField;
	/**
	 * Starts true, so closing the dialog by any route other than an "OK" action reports it as
	 * cancelled.
	 */
	boolean cancelled = true;

	public AddMultipleInputDlg(Frame frame, String title) {
		super(frame, title, true);
		init();
	}

	protected void init() {

		JPanel fieldPanel = new JPanel();
		JPanel panel = new JPanel();
		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(panel, java.awt.BorderLayout.NORTH);
		getContentPane().add(UIUtil.getOkCancelButtons(this, this),
				java.awt.BorderLayout.SOUTH);

		panel.setLayout(new javax.swing.BoxLayout(panel, 
				javax.swing.BoxLayout.Y_AXIS));

		// first field panel
		fieldPanel.setLayout(new javax.swing.BoxLayout(fieldPanel, 
						javax.swing.BoxLayout.X_AXIS));

		JLabel lbl = new JLabel("Enter Prefix:");
		prefixField = new JTextField(10);

		fieldPanel.add(lbl);
		fieldPanel.add(prefixField);

		panel.add(fieldPanel);
		panel.add(Box.createVerticalGlue());

		// second field panel
		fieldPanel = new JPanel();
		fieldPanel.setLayout(new javax.swing.BoxLayout(fieldPanel, 
				javax.swing.BoxLayout.X_AXIS));

		lbl = new JLabel("Enter Starting Number :");
		startingField = new JTextField(3);

		fieldPanel.add(lbl);
		fieldPanel.add(startingField);

		panel.add(fieldPanel);
		panel.add(Box.createVerticalGlue());

		// third field panel
		fieldPanel = new JPanel();
		fieldPanel.setLayout(new javax.swing.BoxLayout(fieldPanel, 
				javax.swing.BoxLayout.X_AXIS));

		lbl = new JLabel("Enter Number of Pieces:");
		numOfUnitsField = new JTextField(3);

		fieldPanel.add(lbl);
		fieldPanel.add(numOfUnitsField);

		panel.add(fieldPanel);

		pack();
		UIUtils.centerDialog(this);
		// Called last, after pack and centering, so centering uses the final size. Being modal,
		// this call blocks until dispose, which means init must stay the final step of the
		// constructor.
		show();
	}

	public void actionPerformed(ActionEvent ae) {

		if (ae.getActionCommand().equals("OK")) {
			cancelled = false;
			dispose();
		}
		dispose();
	}

	public String getPrefix() {
		return (prefixField.getText());
	}

	/**
	 * Returns 0 when the text is empty or not a plain integer, such as "abc", "3.5" or " 4", so a
	 * caller cannot tell bad input from an entered 0.
	 */
	public int numOfUnits() {
		try {
			return (Integer.valueOf(numOfUnitsField.getText()).intValue());
		} catch (Throwable t) {
		}
		; // handle invalid input below

		return 0; // return invalid data.
	}

	/**
	 * Parses the same way as numOfUnits, so any unparsable text also gives 0.
	 */
	public int startingNumber() {
		try {
			return (Integer.valueOf(startingField.getText()).intValue());
		} catch (Throwable t) {
		}
		; // handle invalid input below

		return 0; // return invalid data.
	}

	public boolean wasCanceled() {
		return (cancelled);
	}

}
