/*
 * Settings dialog for a web piece that adds a strength field and a cast checkbox to the base
 * prompt fields. getAdditionalFields fills the widgets from the piece, and handleOk writes them
 * back before the base dialog finishes.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;
import gub.plugins.game.fc.FCGameBoardAttributes;
import gub.plugins.game.fc.FCPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class FCWebPromptDlg extends GamePiecePromptDlg {

	// fields
	JTextField strength;
	JCheckBox castWeb;

	public FCWebPromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
		super(frame, title, game, gp);
	}

	protected JComponent getAdditionalFields() {
		JPanel outerPanel = new JPanel();
		JPanel panel = new JPanel();
		JPanel panel2 = new JPanel();
		FCWebGamePiece pc = (FCWebGamePiece) gp;

		// panel 1 = strength, cast location
		strength = new JTextField(4);
		// The initial true is overridden just below by the piece's type, so the box starts checked
		// only when the type is "cast".
		castWeb = new JCheckBox((String) null, true);
		strength.setText("" + pc.getStrength());
		JToggleButton.ToggleButtonModel t = (JToggleButton.ToggleButtonModel) castWeb.getModel();
		t.setSelected("cast".equals(pc.getType()));

		outerPanel.setLayout(new BorderLayout());
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new JLabel("Enter strength of web : "));
		panel.add(strength);
		outerPanel.add(panel, BorderLayout.NORTH);

		// cast
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel("Cast ? "),BorderLayout.WEST);
		panel.add(castWeb,BorderLayout.CENTER);
		
		// now add it to the bottom
		panel2.setLayout(new BorderLayout());
		panel2.add(panel, BorderLayout.NORTH);
		outerPanel.add(panel2, BorderLayout.CENTER);
		
		return addSuperComponent(super.getAdditionalFields(), outerPanel);
	}

	public void handleOk(ActionEvent e) {
		FCWebGamePiece pc = (FCWebGamePiece) gp;
		FCPlugin plugin = (FCPlugin) game.getGamePlugin();

		// strength
		try {
			// Strength is checked first; on a non-integer entry the message is shown and the
			// method returns before type, impulse or the base handleOk run, so nothing on the
			// piece changes.
			int value = Integer.valueOf(strength.getText()).intValue();
			pc.setStrength(value);
		} catch (Throwable f) {
			JOptionPane.showMessageDialog(this, "Please enter a number for the stregnth");
			// don't do anything - let the dialog pop back up and handle it.
			return;
		}

		
		// cast type
		JToggleButton.ToggleButtonModel model = (JToggleButton.ToggleButtonModel) castWeb.getModel();
		// Checked stores "cast" and unchecked stores "laided"; only "cast" checks the box when the
		// dialog is opened again.
		pc.setType(model.isSelected() ? "cast" : "laided");
		
		// impulse cast at
		FCGameBoardAttributes.TurnImpulse impulse = plugin.getCurrentTurnImpulse();
		// Each OK stamps the piece with the game's current turn impulse, replacing any earlier
		// value.
		pc.setImpulseCast(impulse.toUserString());
		
		// handle the base dialog
		super.handleOk(e);
	}
	
}
