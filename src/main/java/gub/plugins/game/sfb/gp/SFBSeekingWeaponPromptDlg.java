/*
 * Dialog shown when a seeking weapon is placed. It adds target, speed and special order rows to
 * the fields of the general piece dialog. When OK is pressed it writes them to the piece, and then
 * the general dialog finishes its own handling.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.util.ValueUtil;

/**
 * Asks for the unit a new seeking weapon seeks, its speed and its special orders.
 */
public class SFBSeekingWeaponPromptDlg extends GamePiecePromptDlg
{
	protected JTextField target;
	protected JTextField speed;
	protected JTextField orders;
	/**
	 * Keeps the special orders row so handleOk can tell whether it is still in a container.
	 */
	protected Component special_orders;

	public SFBSeekingWeaponPromptDlg(Frame frame,String title,GameController game,GamePiece gp)
	{
		super(frame,title,game,gp);
	}

	protected JComponent getAdditionalFields()
	{
		SFBSeekingWeaponGamePiece sw = (SFBSeekingWeaponGamePiece)gp;
		JPanel panel = new JPanel(new GridLayout(0,1));
		target = new JTextField(sw.getTarget(),10);
		// Filled from the piece, so a new weapon shows its current speed, 0 when it was just
		// created.
		speed = new JTextField(""+sw.getActualSpeed(),4);
		orders = new JTextField(10);
		panel.add(addField("Target : ",target));
		panel.add(addField("Speed : ",speed));
		special_orders = addField("Special Orders : ",orders);
		panel.add(special_orders);
		// The general fields come first and this panel is joined to them.
		return(this.addSuperComponent(super.getAdditionalFields(),panel));
	}

	public void handleOk(ActionEvent e)
	{
		SFBSeekingWeaponGamePiece sw = (SFBSeekingWeaponGamePiece)gp;
		sw.setTarget(target.getText());
		// The typed text is converted by ValueUtil.getIntValue before it becomes the current
		// speed.
		sw.setCurrentSpeed(ValueUtil.getIntValue(speed.getText()));
		// The orders are stored only while their row still has a parent; once it is taken out of
		// its panel, the stored special orders stay as they were.
		if (special_orders.getParent() != null)
			sw.getAttributeObject().setAttribute("special_orders",orders.getText());
		// The piece's own values are set before the general OK handling runs.
		super.handleOk(e);
	}
}
