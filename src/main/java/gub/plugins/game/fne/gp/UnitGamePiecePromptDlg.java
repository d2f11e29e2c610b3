/*
 * Adds a facing chooser (A–F) and a race text field to the generic piece prompt, both filled from
 * the unit piece. handleOk writes the race and facing back to the piece before the superclass
 * completes the dialog.
 */
package gub.plugins.game.fne.gp;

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

public class UnitGamePiecePromptDlg extends GamePiecePromptDlg
{

    protected JTextField race;
    JComboBox facing;

    public UnitGamePiecePromptDlg(Frame frame,
                                 String title, GameController controller,
                                 GamePiece gp)
    {
        super(frame, title, controller, gp);
    }

    protected JComponent getAdditionalFields()
    {
        UnitGamePiece pc = (UnitGamePiece)this.gp;
        JPanel outerPanel = new JPanel();
        race = new JTextField(10);
        race.setText( pc.getRace() );

	// Each letter's position in the list is the facing number stored on the piece, so 0 is A and 5
	// is F.
	String[] facingList = { "A", "B", "C", "D", "E", "F" };
	this.facing = new JComboBox( facingList );

        outerPanel.setLayout(new BorderLayout());
        facing.setSelectedIndex(pc.getFacing());

        // This BoxLayout replaces the BorderLayout set just above, stacking the two labelled
        // fields vertically.
        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));

        outerPanel.add(addField("Set initial facing: ", facing));
        outerPanel.add(addField("Enter race: ", race));
        return (addSuperComponent(super.getAdditionalFields(), outerPanel));
    }


    public void handleOk(ActionEvent e)
    {
        UnitGamePiece pc = (UnitGamePiece)this.gp;
        pc.setRace(race.getText());
        pc.setFacing(facing.getSelectedIndex());
        super.handleOk(e);
    }


}
