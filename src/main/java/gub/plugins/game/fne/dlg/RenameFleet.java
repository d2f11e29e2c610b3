/*
 * Modal dialog for editing a fleet's name and comment, built from a form resource and pre-filled
 * with the current values. The caller constructs it, shows it (which blocks while it is modal),
 * then checks wasCancelled before reading getName and getComment. Both buttons route through
 * actionPerformed to DlgUtils.invokeHandler; onok and oncancel are not called directly anywhere in
 * this class.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class RenameFleet extends JDialog implements ActionListener {

	private JButton ok;
	private JButton cancel;
	private JTextField name;
	private JTextField comment;
	
	/**
	 * Starts true so that closing the window without OK counts as a cancel.
	 */
	boolean cancelled = true;
	
	public RenameFleet(Frame owner, String nameValue, String commentValue) {
		super(owner, "Rename Fleet", true);

		JPanel panel = FoamLoader.loadResource("forms/fne/RenameFleet.gui_xml");
		this.setContentPane(panel);

		// The names looked up here must match component names in the form resource.
		ok = (JButton)DialogResource.getComponentByName(panel, "ok");
		cancel = (JButton)DialogResource.getComponentByName( panel, "cancel");

		
		name = (JTextField)DialogResource.getComponentByName( panel, "name");
		comment = (JTextField)DialogResource.getComponentByName( panel, "comment");
		
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		name.setText(nameValue);
		comment.setText(commentValue);
		
		this.pack();
		this.setLocationRelativeTo(owner);
		
		this.getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	public boolean wasCancelled()
	{
		return cancelled;
	}
	
	/**
	 * Overrides Component.getName, so asking this dialog for its component name returns the name
	 * field's text.
	 */
	public String getName()
	{
		return name.getText();
	}
	
	public String getComment()
	{
		return comment.getText();
	}

	public void actionPerformed(ActionEvent e) {
		DlgUtils.invokeHandler(this, e);
	}
	
	public void onok()
	{
		// Set before dispose so the result is in place once the modal show returns to the caller.
		cancelled = false;
		dispose();
	}
	
	public void oncancel()
	{
		dispose();
	}

}
