/*
 * Builds the prompt for a ship piece: a Track Movement checkbox, checked by default, plus one
 * option-selection panel for each option box kind found in the ship's SSD. On OK each panel writes
 * its mount choices into the SSD and its option string into a piece attribute. The SSD is then
 * reprocessed once if any panel exists, and the tracking flag is saved before the parent handleOk
 * runs.
 */
package gub.plugins.game.fc.gp;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.fc.OptionSelection;
import gub.plugins.game.fc.OptionSelectionPanel;
import gub.plugins.game.fc.SSD;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class FCShipPromptDlg extends FCMovingPromptDlg {

    protected ArrayList options;
    protected JCheckBox trackMovement;

    public FCShipPromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
        super(frame, title, game, gp);
    }

    protected JComponent getAdditionalFields() {
        JPanel outerPanel= new JPanel();

        trackMovement= new JCheckBox(" Track Movement? ", true);
        outerPanel.setLayout( new BoxLayout( outerPanel, BoxLayout.Y_AXIS));
        outerPanel.add(trackMovement);
        initOptionMounts( outerPanel);

        return addSuperComponent( super.getAdditionalFields(), outerPanel);
    }

    /**
     * When the ship has no SSD, no option panels are added and options stays null, so handleOk
     * skips the option step.
     */
    protected void initOptionMounts(JPanel outerPanel) {
        FCShipGamePiece pc= (FCShipGamePiece) gp;
        
        SSD ssd= pc.getSSD();
        if (ssd!=null) {
	   		outerPanel.add(createOptionListPanel( ssd));
        }
    }

    /**
     * A second call clears and reuses options, so handleOk sees only this call's panels; a box
     * kind with no boxes in the SSD gets no panel.
     */
    protected JPanel createOptionListPanel( SSD ssd) {
        int[] listOfTypes= OptionSelection.getListOfBoxTypes();
        JPanel optionPanel= new JPanel();
        SSD.Box[] boxes;
        OptionSelectionPanel panel;

        optionPanel.setLayout( new BoxLayout(optionPanel, BoxLayout.X_AXIS));
        if (options == null) {
            options= new ArrayList();
        } else {
            options.clear();
        }

        for (int i=0; i<listOfTypes.length; i++) {
            boxes= ssd.findBoxByKind(listOfTypes[i]);
            if (boxes != null && boxes.length>0) {
                panel= new OptionSelectionPanel(listOfTypes[i], boxes);
                options.add(panel);
                optionPanel.add(panel);
            }
        }
        return optionPanel;
    }

    public void handleOk( ActionEvent e) {
        FCShipGamePiece pc= (FCShipGamePiece) gp;
        OptionSelectionPanel panel;

        pc.setTrackLocation(((JToggleButton.ToggleButtonModel)(trackMovement.getModel())).isSelected());

        if (options != null) {
            for (int i=0; i<options.size(); i++) {
                panel= (OptionSelectionPanel) options.get(i);
                panel.setOptionMounts(pc.getSSD());
                pc.setAttribute( panel.getAttribute(), panel.getOptionString());
            }
            // processSSD runs once, after every panel has written its mounts and attribute, and
            // not at all when the SSD had none of the option kinds.
            if (options.size()>0) {
                pc.processSSD();
            }
        }

        super.handleOk(e);
    }
}
