/*
 * Modal login dialog built from a form resource: the user picks a game from the supplied list and
 * enters a user name and password. actionPerformed passes every button event to
 * DlgUtils.invokeHandler. onok captures the chosen game, name and password and then closes the
 * dialog. oncancel closes it without storing anything, so the getters then return null.
 */
package gub.plugins.game.fne.dlg;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgKeyHandler;
import com.cim.util.swing.DlgUtils;

import gub.plugins.game.fne.server.FNEServer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

public class GameLogin extends JDialog implements ActionListener
{
	private JButton ok;
	private JButton cancel;
	private JComboBox gameList;
	private JTextField username;
	private JPasswordField password;
	String name;
	String passwd;
	FNEServer.GameInfo gameSelected;

	public GameLogin(Frame owner, FNEServer.GameInfo[] games)
	{
		super(owner, "F&E Server Login", true);
		// The component names looked up below must exist in this form, or the casts and calls that
		// follow fail.
		JPanel panel = FoamLoader.loadResource("forms/fne/GameLogin.gui_xml");
		this.setContentPane(panel);

		ok = (JButton) DialogResource.getComponentByName(panel, "ok");
		cancel = (JButton) DialogResource.getComponentByName(panel, "cancel");
		gameList = (JComboBox) DialogResource.getComponentByName(panel, "gameList");
		username = (JTextField) DialogResource.getComponentByName(panel, "username");
		password =  (JPasswordField) DialogResource.getComponentByName(panel, "password");
		// The supplied games become the combo items, and the first one is selected when the array
		// is not empty.
		gameList.setModel(new DefaultComboBoxModel<>(games));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		
		this.pack();
		setLocationRelativeTo(owner);
		// Pressing Enter triggers OK.
		this.getRootPane().setDefaultButton(ok);
		DlgKeyHandler.addDefaultKeysHandler(this, ok, cancel);
		// Closing the window disposes the dialog the way Cancel does, leaving the stored values
		// null.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void actionPerformed(ActionEvent e)
	{
		DlgUtils.invokeHandler(this, e);
	}

	public void onok()
	{
		gameSelected = (FNEServer.GameInfo)gameList.getSelectedItem();
		name = username.getText();
		// The password is kept as a plain String.
		passwd = password.getText();
		dispose();
	}

	public void oncancel()
	{
		dispose();
	}

	/**
	 * Null unless onok ran.
	 */
	public String getUsername()
	{
		return name;
	}

	public String getPassword()
	{
		return passwd;
	}

	public FNEServer.GameInfo getSelectedGame()
	{
		return gameSelected;
	}
}
