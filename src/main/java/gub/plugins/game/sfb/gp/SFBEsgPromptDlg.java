/*
 * Prompt dialog for an ESG piece: getAdditionalFields builds three fields from the piece's current
 * values, and handleOk writes them back before the base dialog's own OK handling.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.pfranz.util.ValueUtil;

/**
 * Asks for the impulse the ESG came up, its radius and the energy put into it; the strength left
 * starts at the energy.
 */
public class SFBEsgPromptDlg extends GamePiecePromptDlg
{
	JTextField impulse;
	JTextField radius;
	JTextField energy;

	public SFBEsgPromptDlg(Frame frame, String title,GameController game,GamePiece gp)
	{
		super(frame,title,game,gp);
	}

	protected JComponent getAdditionalFields()
	{
		SFBEsgGamePiece pc = (SFBEsgGamePiece)gp;
		JPanel panel = new JPanel(new GridLayout(3,2));
		impulse = new JTextField(pc.getImpulseActivated(),4);
		radius = new JTextField(""+pc.getRadius(),4);
		energy = new JTextField(""+pc.getEnergy(),4);
		panel.add(new JLabel("Impulse Activated : "));
		panel.add(impulse);
		panel.add(new JLabel("Radius : "));
		panel.add(radius);
		panel.add(new JLabel("Energy : "));
		panel.add(energy);
		// The ESG fields are combined with the base dialog's extra fields through
		// addSuperComponent.
		return(this.addSuperComponent(super.getAdditionalFields(),panel));
	}

	public void handleOk(ActionEvent e)
	{
		SFBEsgGamePiece pc = (SFBEsgGamePiece)gp;
		pc.setImpulseActivated(impulse.getText());
		// Radius and energy text go through ValueUtil.getIntValue.
		pc.setRadius(ValueUtil.getIntValue(radius.getText()));
		pc.setEnergy(ValueUtil.getIntValue(energy.getText()));
		// Confirming resets strength left to the energy just set, e.g. energy 6 gives strength 6,
		// even if the ESG had lost strength.
		pc.setStrengthLeft(pc.getEnergy());
		// Base OK handling runs last, once the piece holds the new values.
		super.handleOk(e);
	}
}
