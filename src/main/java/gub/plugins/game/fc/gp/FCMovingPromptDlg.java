/*
 * Prompt dialog for a moving piece that adds a facing choice to the base dialog's fields and
 * applies it on OK.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePiecePromptDlg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FCMovingPromptDlg extends GamePiecePromptDlg
{
	public FCMovingPromptDlg(Frame frame, String title, GameController game, GamePiece gp)
	{
		super(frame, title, game, gp);
	}

     protected JTextField speed;
     JComboBox facing;
     protected JComponent getAdditionalFields()
     {
     	FCMovingGamePiece	pc = (FCMovingGamePiece) gp;
     	JPanel 		   outerPanel = new JPanel();
        speed = new JTextField(4);
        speed.setText("" + pc.getCurrentSpeed());
		// The combo index is the facing value itself, so letters A to F map to facings 0 to 5.
		facing = new JComboBox(new String[] {"A", "B", "C", "D", "E", "F"});

        outerPanel.setLayout(new BorderLayout());
        facing.setSelectedIndex(pc.getFacing());
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
        outerPanel.add(addField("Set initial facing: ", facing));
        return addSuperComponent(super.getAdditionalFields(), outerPanel);
    }

    public void handleOk(ActionEvent e)
    {
    	FCMovingGamePiece	pc = (FCMovingGamePiece) gp;
    	
		// Facing is applied before the base OK handling runs.
		pc.setFacing(facing.getSelectedIndex());
        super.handleOk(e);
    }
}
