/*
 * Prompt dialog for displacement devices. It adds a hex text field, prefilled from the piece, to
 * the inherited piece fields and writes the field's text back to the piece in handleOk.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SFBDisDevPromptDlg extends GamePiecePromptDlg
{
	JTextField hex;
	
	public SFBDisDevPromptDlg(Frame frame, String title,GameController game,GamePiece gp)
	{
		super(frame,title,game,gp);
	}

	protected JComponent getAdditionalFields()
	{
		JPanel outerPanel = new JPanel();
		JPanel panel = new JPanel();
		
		// The dialog's piece must be an SFBDisDevGamePiece; SFBDisDevGamePiece.getPromptDlg passes
		// itself.
		SFBDisDevGamePiece pc = (SFBDisDevGamePiece)gp;
		hex = new JTextField(4);
		hex.setText(pc.getDisplacementHex());
		outerPanel.setLayout(new BorderLayout());
		panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
		panel.add(new JLabel("Enter location to displace to : "));
		panel.add(hex);
		outerPanel.add(panel,BorderLayout.NORTH);

		// Combines the inherited extra fields with this panel so both appear in the dialog.
		return(this.addSuperComponent(super.getAdditionalFields(),outerPanel));
	}

	public void handleOk(ActionEvent e)
	{
		SFBDisDevGamePiece pc = (SFBDisDevGamePiece)gp;
		// The hex is stored before the inherited OK handling runs, so that handling sees the new
		// value on the piece.
		pc.setDisplacementHex(hex.getText());
		
		super.handleOk(e);
	}

}
