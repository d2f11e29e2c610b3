/*
 * Modal dialog that collects a race, a fleet name and a comment for creating or splitting a fleet.
 * The layout comes from a form resource, and widgets are fetched by component name, so those names
 * must match the form. Callers show the dialog, check wasCancelled, and then read the getters,
 * which read the widgets' current values.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class CreateFleet extends JDialog implements ActionListener {

	private JButton ok, cancel;
	private JComboBox race;
	private JTextField name, comment;
	/**
	 * Starts true, and only onok clears it, so pressing cancel or closing the window reports a
	 * cancel.
	 */
	boolean cancelled = true;

	public CreateFleet(Frame owner, String[] races) {
		super(owner, "Create/Split Fleet", true);

		JPanel panel = (JPanel) FoamLoader.loadResource("forms/fne/CreateFleet.gui_xml");
		setContentPane(panel);

		ok = (JButton) DialogResource.getComponentByName(panel, "ok");
		cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");
		race = (JComboBox) DialogResource.getComponentByName(panel, "race");
		name = (JTextField) DialogResource.getComponentByName(panel, "name");
		comment = (JTextField) DialogResource.getComponentByName(panel, "comment");

		ok.addActionListener(this);
		cancel.addActionListener(this);

		// The race choices are exactly the array passed in; getRace casts the selection to String,
		// so the elements must be strings.
		race.setModel(new DefaultComboBoxModel(races));

		pack();

		setLocationRelativeTo(owner);
		getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Button events go through DlgUtils.invokeHandler; the on-methods below end with the same
	 * names as the components ok and cancel.
	 */
	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}

	public void onok() {
		dispose();
		cancelled = false;
	}

	public void oncancel() {
		dispose();
	}

	public boolean wasCancelled() {
		return cancelled;
	}

	public String getRace() {
		return (String) race.getSelectedItem();
	}

	public String getFleetName() {
		return name.getText();
	}

	public String getComment() {
		return comment.getText();
	}
}
