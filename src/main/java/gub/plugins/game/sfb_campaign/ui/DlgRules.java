/*
 * Collects the campaign rules in a modal dialog whose constructor blocks until it closes, so the
 * caller reads the results through the getters afterwards. The range spinner keeps the
 * range-action table in step through stateChanged. OK checks the two number fields before clearing
 * the cancelled flag. Cancel, or closing the window, leaves cancelled true and the pulse and
 * distance values unset.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The campaign rules: pulses per turn, distance per pulse, the number of range bands with the
 * action of each, and where the terrain modifier counts. Modal; shown by the constructor.
 */
public class DlgRules extends JDialog implements ActionListener, ChangeListener {
    /**
     * The index order matches terrainModOption and getTerrainModifierOption: 0 is Target, 1 is
     * Viewer, 2 is Both.
     */
    static final String[] terrainOptions = {"Target", "Viewer", "Both"};

    JTextField pulses;
    JTextField distance;
    JSpinner ranges;
    JComboBox terrainMod;
    RangeActionsTableModel model;
    /**
     * Starts true, so any close other than a valid OK reports a cancel.
     */
    boolean cancelled = true;
    /**
     * Set only while OK is handled; read these two only when wasCancelled is false.
     */
    int pulsesPerTurn;
    int distancePerPulse;

    public DlgRules(Frame frame, int pulsesPerTurn, int movesPerPulse, int numOfRanges, int[] actions, int terrainModOption) {
        super(frame, "Rules", true);
        pulses = new JTextField("" + pulsesPerTurn, 5);
        distance = new JTextField("" + movesPerPulse, 5);
        // The spinner allows 0 to 20 ranges in steps of 1; SpinnerNumberModel throws
        // IllegalArgumentException if numOfRanges starts outside that range.
        ranges = new JSpinner(new SpinnerNumberModel(numOfRanges, 0, 20, 1));
        ranges.addChangeListener(this);
        terrainMod = new JComboBox(terrainOptions);
        // terrainModOption must be 0 to 2, an index into terrainOptions.
        terrainMod.setSelectedIndex(terrainModOption);
        // The model gets a clone, so the caller's array is not handed to the table; a null array
        // is passed on as null.
        model = new RangeActionsTableModel(actions == null ? null : (int[]) actions.clone());
        // Sizes the table to the starting range count, as stateChanged does on each later spinner
        // change.
        model.setNumOfRanges(numOfRanges);

        JPanel fields = new JPanel(new GridLayout(4, 2));
        fields.add(new JLabel("Pulses per Turn:"));
        fields.add(pulses);
        fields.add(new JLabel("Distance per Pulse:"));
        fields.add(distance);
        fields.add(new JLabel("Number of Ranges:"));
        fields.add(ranges);
        fields.add(new JLabel("Terrain Modifier Applies To:"));
        fields.add(terrainMod);

        JTable table = new JTable(model);
        // Every cell is edited with a combo box of the board's range actions.
        table.setDefaultEditor(Object.class, new DefaultCellEditor(new JComboBox(SFBCampaignGameBoardAttributes.rangeActions)));
        table.setRowHeight(22);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new java.awt.Dimension(450, 60));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        addButton(buttons, "OK");
        addButton(buttons, "Cancel");

        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(frame);
        // The dialog is modal, so this call blocks until dispose and the constructor returns only
        // when the user is done.
        setVisible(true);
    }

    void addButton(JPanel panel, String text) {
        JButton button = new JButton(text);
        button.addActionListener(this);
        panel.add(button);
    }

    /**
     * Keeps the table at the spinner's range count; getNumberOfRanges later reads that count back
     * as the model's column count.
     */
    public void stateChanged(ChangeEvent e) {
        model.setNumOfRanges(((Number) ranges.getValue()).intValue());
    }

    /**
     * OK takes the numbers, which must be whole numbers above 0.
     */
    public void actionPerformed(ActionEvent e) {
        if ("OK".equals(e.getActionCommand())) {
            try {
                pulsesPerTurn = Integer.parseInt(pulses.getText().trim());
                distancePerPulse = Integer.parseInt(distance.getText().trim());
                if (pulsesPerTurn < 1 || distancePerPulse < 1) {
                    // Zero or negative values reuse the parse-failure path, so "0" or "-2" gets
                    // the same message as "abc".
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "Pulses and distance must be numbers above 0", "Invalid Number Format", JOptionPane.ERROR_MESSAGE);
                // Returns without dispose, so the dialog stays open for correction and cancelled
                // stays true.
                return;
            }
            cancelled = false;
        }
        // Cancel reaches here directly, with cancelled still true.
        dispose();
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public int getDistancePerPulse() {
        return distancePerPulse;
    }

    public int getPulsesPerTurn() {
        return pulsesPerTurn;
    }

    public int getNumberOfRanges() {
        return model.getColumnCount();
    }

    /**
     * The actions as edited in the table, not the array passed to the constructor.
     */
    public int[] getRangeActions() {
        return model.getRangeActions();
    }

    public int getTerrainModifierOption() {
        return terrainMod.getSelectedIndex();
    }
}
