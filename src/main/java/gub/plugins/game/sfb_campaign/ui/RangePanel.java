/*
 * Form, loaded from a GUI resource, that pairs a combo of numbered ranges with a text field for a
 * range value. ShipTypeVisibilityPanel shows it in a confirm dialog and reads both values back.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;

import java.awt.BorderLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pd.foam.FoamLoader;

/** This represents a panel which will show the range values */
public class RangePanel extends JPanel {
    private JComboBox ranges;
    private JTextField range;

    public RangePanel(int numOfRanges) {
        init(numOfRanges);
    }

    protected void init(int numOfRanges) {
        JPanel panel = FoamLoader.loadResource("forms/sfb_campaign/RangeAction.gui_xml");
        ranges = (JComboBox) DialogResource.getComponentByName(panel, "ranges");
        range = (JTextField) DialogResource.getComponentByName(panel, "range");
        // The names run from Range #1 to Range #n, so combo index 0 is the first range.
        String[] rangeNames = new String[numOfRanges];
        for(int i = 0; i < numOfRanges; i++) {
            rangeNames[i] = "Range #" + (i + 1);
        }
        ranges.setModel(new DefaultComboBoxModel(rangeNames));
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    public int getRangeNum() {
        return ranges.getSelectedIndex();
    }

    /**
     * Any parse failure, such as empty or non-numeric text, surfaces as an
     * IllegalArgumentException, while "12" gives 12.
     */
    public int getRange() {
        try {
            return Integer.valueOf(range.getText()).intValue();
        } catch(Throwable t) {
            throw new IllegalArgumentException("Invalid Number Format");
        }
    }
}
