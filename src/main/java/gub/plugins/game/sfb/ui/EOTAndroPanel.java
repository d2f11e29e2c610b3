/*
 * Presents end-of-turn choices from a form resource: two check boxes and two repair-panel combo
 * boxes, read through getters. The constructor looks up each control by name in the loaded form.
 * It fills both combo boxes with "None" followed by the given panel groups. Check-box action
 * events go to DlgUtils.invokeHandler, and the ondissipate and onabsorbIntoBatts handlers have
 * empty bodies.
 */
package gub.plugins.game.sfb.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import pd.foam.FoamLoader;

public class EOTAndroPanel extends JPanel implements ActionListener {
    private JCheckBox dissipate;
    private JCheckBox absorbIntoBatts;
    private JComboBox repairPanel1;
    private JComboBox repairPanel2;

    public EOTAndroPanel(List panelGroups) {
        JPanel panel = (JPanel)FoamLoader.loadResource("forms/sfb/tools/EOTPanel.gui_xml");
        setLayout(new BorderLayout());
        add(panel,BorderLayout.CENTER);
        // The casts assume the form defines components with exactly these names and these Swing
        // types.
        dissipate = (JCheckBox)DialogResource.getComponentByName(panel,"dissipate");
        absorbIntoBatts = (JCheckBox)DialogResource.getComponentByName(panel,"absorbIntoBatts");
        repairPanel1 = (JComboBox)DialogResource.getComponentByName(panel,"repairPanel1");
        repairPanel2 = (JComboBox)DialogResource.getComponentByName(panel,"repairPanel2");

        // "None" is placed first, so it is the initial selection of both combo boxes and the
        // getters return it until the user picks a group.
        List list = new ArrayList();
        list.add("None");
        list.addAll(panelGroups);

        // Each combo box gets its own model over its own array, so a selection in one does not
        // move the other.
        repairPanel1.setModel(new DefaultComboBoxModel(list.toArray()));
        repairPanel2.setModel(new DefaultComboBoxModel(list.toArray()));

        dissipate.addActionListener(this);
        absorbIntoBatts.addActionListener(this);

    }

    public void actionPerformed(ActionEvent e) {
        DlgUtils.invokeHandler(this,e);
    }

    public void ondissipate() {}

    public void onabsorbIntoBatts() {}

    public boolean isAborbIntoBatteries() {
        return absorbIntoBatts.isSelected();
    }

    public boolean isDissipate() {
        return dissipate.isSelected();
    }

    /**
     * The cast assumes panelGroups holds Strings; selecting a non-String group would make this
     * throw ClassCastException.
     */
    public String getRepairPanel1() {
        return (String)repairPanel1.getSelectedItem();
    }

    public String getRepairPanel2() {
        return (String)repairPanel2.getSelectedItem();
    }
}
