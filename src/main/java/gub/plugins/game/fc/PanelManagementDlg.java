/*
 * Modal dialog that lets a user adjust the PA panel groups of a ship piece, and commits the result
 * to its SSD and attributes only on OK. It builds a working copy of the piece's panel groups, with
 * one PaPanelDamageModel table and one On/Off combo per group, plus a shared panel level combo
 * that maps to a per-panel energy cap of 0 or 10. Changing the level or a group's status pushes
 * the new cap into the models and trims any energy above it through releaseEnergy, adding the
 * trimmed amount to the Energy Released field. Reset reloads the copy from the piece. OK commits
 * any open cell edit, then DisposeWindow writes the level, panel energy and groups back, reports
 * each step through plugin.sendMessage and fires piece change events; Cancel just closes.
 */
package gub.plugins.game.fc;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Handles its own buttons through the action commands OK, CANCEL and ACTION_RESET.
 */
public class PanelManagementDlg extends JDialog implements ActionListener, TableModelListener {

    public static final String ACTION_RESET = "ACTION_RESET";

    /**
     * Starts true so that Cancel or closing the window reports a cancel; only OK sets it false.
     */
    private boolean cancelled = true;

    /**
     * Ship display read from the piece's "SSD" attribute; each group's model is built on it, and
     * DisposeWindow writes panel energy back into it.
     */
    SSD ssd;

    GamePieceAttributes attribs;

    /**
     * Per-panel energy cap for groups that are on: 0 for level Off and 10 for On; releaseEnergy
     * multiplies it by a group's panel count.
     */
    int currentLevel = 0;

    JComboBox panelLevel;

    /**
     * True while reset sets combo indexes in code, so PanelLevelSwitch and OnOffSwitch ignore
     * those events instead of releasing energy.
     */
    boolean processReset = false;

    /**
     * Working copy of the piece's groups; edits go here and reach the piece only through
     * setPanelGroups in DisposeWindow.
     */
    PaPanelUtil.PanelGroup[] panelGroups;

    /**
     * Widgets and model for one panel group; it wraps, and is distinct from,
     * PaPanelUtil.PanelGroup.
     */
    class PanelGroup {

        public String name;

        public JTable table;

        public JComboBox onOff;

        /**
         * Points into panelGroups, so reset must rebind it each time it fetches a new copy.
         */
        PaPanelUtil.PanelGroup panelGroup;

        public PaPanelDamageModel model;

    }

    /**
     * PanelGroup entries in the same order as panelGroups; reset pairs them by index, so a fresh
     * copy must keep that length and order.
     */
    Vector groups = new Vector();

    /**
     * Running total of energy trimmed since the last reset, kept as text and parsed again by
     * addReleasedEnergy.
     */
    JTextField energyReleased = new JTextField(5);

    FCPlugin plugin;

    public PanelManagementDlg (Frame owner, GamePieceAttributes gpa, FCPlugin plugin) {
        super(owner, "PA Panel Management", true);
        ssd = (SSD)gpa.getAttribute("SSD");
        attribs = gpa;
        this.plugin = plugin;
        init();
    }

    /**
     * Discards edits by fetching a fresh copy of the groups, then resyncs every widget and model
     * to the piece's saved state. Example: saved level 1 with one group whose status is off gives
     * combo index 1 and currentLevel 10, while that group gets combo Off and model level 0.
     */
    protected void reset() {
        // Must be set before the setSelectedIndex calls below and cleared only after them, or the
        // listeners would release energy during the reload.
        processReset = true;
        int index = ((FCShipGamePieceAttributes)attribs).getPanelLevel() == 1 ? 1 : 0;
        panelGroups = ((FCShipGamePieceAttributes)attribs).getPanelGroupsCopy();
        currentLevel = index == 1 ? 10 : 0;
        panelLevel.setSelectedIndex(index);
        for (int i=0; i<groups.size(); i++) {
            PanelGroup group = (PanelGroup)groups.elementAt(i);
            // Rebinding to the new copy drops any status changes that OnOffSwitch made on the old
            // copy.
            group.panelGroup = panelGroups[i];
            group.model.reset();
            group.onOff.setSelectedIndex(group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF ? 0 : 1);
            int level = currentLevel;
            group.table.clearSelection();
            if (group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
                level = 0;
            }
            group.model.setCurrentLevel(level);
        }
        // The released total restarts at zero.
        energyReleased.setText("0");
        processReset = false;
    }

    /**
     * Builds one block per group in mainPanel and the level, energy and button rows below it, then
     * calls reset to fill every widget; it relies on ssd, attribs and plugin already being set by
     * the constructor.
     */
    public void init() {
        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        String[] toggle = {"Off", "On"};
        String[] powerLevels = {"Off", "On"};
        // make a copy to work from
        panelGroups = ((FCShipGamePieceAttributes)attribs).getPanelGroupsCopy();
        panelLevel = new JComboBox(powerLevels);
        panelLevel.addItemListener(new PanelLevelSwitch());
        Dimension size = null;
        for (int i=0; i< panelGroups.length;i++) {
            JPanel panel = new JPanel(new BorderLayout());
            JPanel jp = new JPanel(new BorderLayout());
            PanelGroup group = new PanelGroup();
            group.panelGroup = panelGroups[i];
            // Each model is built from the SSD for its group's designation.
            group.model = new PaPanelDamageModel(ssd, panelGroups[i].getDesignation());
            group.table = new PaPanelTable(group.model);
            JScrollPane js = new JScrollPane(group.table);
            // The viewport takes the table's preferred size so each scroll pane fits its whole
            // table.
            size = group.table.getPreferredSize();
            group.table.setPreferredScrollableViewportSize(size);
            group.onOff = new JComboBox(toggle);
            group.onOff.addItemListener(new OnOffSwitch(group));
            group.name = panelGroups[i].getName();
            JPanel wrap = new JPanel(new BorderLayout());
            JPanel jp2 = new JPanel(new BorderLayout());
            JPanel wrap2 = new JPanel(new BorderLayout());
            wrap2.add(new JLabel("Panel Status:", SwingConstants.LEFT), BorderLayout.WEST);
            wrap2.add(group.onOff, BorderLayout.CENTER);
            wrap.add(new JLabel(group.name, SwingConstants.LEFT), BorderLayout.WEST);
            jp2.add(wrap, BorderLayout.WEST);
            jp2.add(wrap2, BorderLayout.EAST);
            jp.add(jp2, BorderLayout.CENTER);
            panel.add(js, BorderLayout.CENTER);
            panel.add(jp, BorderLayout.NORTH);
            group.model.addTableModelListener(this);
            mainPanel.add(panel);
            groups.addElement(group);
        }
        JPanel buttons = new JPanel();
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
        JPanel wrap = new JPanel(new BorderLayout());
        JPanel jp = new JPanel(new BorderLayout());
        wrap.add(panelLevel, BorderLayout.WEST);
        jp.add(new JLabel("Panel Level : ", SwingConstants.LEFT), BorderLayout.WEST);
        jp.add(wrap, BorderLayout.CENTER);
        buttons.add(jp);
        wrap = new JPanel(new BorderLayout());
        jp = new JPanel(new BorderLayout());
        wrap.add(energyReleased, BorderLayout.WEST);
        jp.add(new JLabel("Energy Released : ", SwingConstants.LEFT), BorderLayout.WEST);
        jp.add(wrap, BorderLayout.CENTER);
        buttons.add(jp);
        JPanel panel = new JPanel();
        JButton button = new JButton("OK");
        button.setActionCommand("OK");
        button.addActionListener(this);
        button.setDefaultCapable(true);
        // Makes OK the default button, so Enter in the dialog triggers it.
        this.getRootPane().setDefaultButton(button);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        panel.add(button);
        panel.add(Box.createHorizontalGlue());
        button = new JButton("Reset");
        button.setActionCommand(ACTION_RESET);
        button.addActionListener(this);
        panel.add(button);
        panel.add(Box.createHorizontalGlue());
        button = new JButton("Cancel");
        button.setActionCommand("CANCEL");
        button.addActionListener(this);
        panel.add(button);
        panel.add(Box.createHorizontalGlue());
        buttons.add(panel);
        this.getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // The listeners are already attached here, but they ignore the combo changes because reset
        // sets processReset.
        reset();
        this.setSize(300, 200);
    }

    class FieldSelect extends KeyAdapter {
        JTable table;

        public FieldSelect (JTable table) {
            this.table = table;
        }

        public void keyReleased(KeyEvent keyEvent) {
            if  ( keyEvent.getKeyCode() == KeyEvent.VK_UP ||
                  keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
                  keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
                  keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
                  keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
                  keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
                  keyEvent.getKeyCode() == KeyEvent.VK_ENTER
            ) {
                table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
                JTextField jt = (JTextField)table.getEditorComponent();
                if (jt != null) {
                    jt.selectAll();
                }
            }
        }
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    public void actionPerformed(ActionEvent arg0) {
        if (arg0.getActionCommand().equals("OK")) {
            for (int i=0; i<groups.size(); i++) {
                PanelGroup group = (PanelGroup)groups.elementAt(i);
                // A cell still being edited has not reached its model, so its text is written into
                // the selected cell before the commit; getEditorComponent is null when no cell is
                // editing.
                JTextField jt = (JTextField)group.table.getEditorComponent();
                if (jt != null) {
                    group.table.getModel().
                        setValueAt(jt.getText(), group.table.getSelectedRow(),
                                   group.table.getSelectedColumn());
                }
                group = null;
            }
            // Cleared before the queued commit runs, so wasCancelled reports false.
            cancelled = false;
            // The commit is queued on the event thread and runs after this action event returns.
            SwingUtilities.invokeLater(new DisposeWindow());
        }
        else if (arg0.getActionCommand().equals("CANCEL")) {
            // Closes without touching the piece, and cancelled stays true.
            dispose();
        }
        else if (arg0.getActionCommand().equals(ACTION_RESET)) {
            reset();
        }
    }

    /**
     * Commits the dialog's state in order: panel level, each group's panel energy on the SSD, the
     * released total, then the group copy. It fires "SSD" only when some group's energy actually
     * changed, and always fires "pa_panel".
     */
    class DisposeWindow implements Runnable {
        public void run() {
            boolean changed = false;
            // Read before setPanelLevel so the message shows the old value; it stays empty if the
            // saved level is neither 0 nor 1.
            String prevStatus = "";
            if (((FCShipGamePieceAttributes)attribs).getPanelLevel() == 0) {
                prevStatus = "Off";
            }
            else if (((FCShipGamePieceAttributes)attribs).getPanelLevel() == 1) {
                prevStatus = "On";
            }
            if (panelLevel.getSelectedIndex() == 0) {
                ((FCShipGamePieceAttributes)attribs).setPanelLevel(0);
                plugin.sendMessage("PA Panel = Off (was " + prevStatus + ")", "Damage Allocation");
            }
            else if (panelLevel.getSelectedIndex() == 1) {
                ((FCShipGamePieceAttributes)attribs).setPanelLevel(1);
                plugin.sendMessage("PA Panel = On (was " + prevStatus + ")", "Damage Allocation");
            }
            for (int i=0; i<groups.size(); i++) {
                PanelGroup group = (PanelGroup)groups.elementAt(i);
                StringBuffer before = new StringBuffer();
                StringBuffer after = new StringBuffer();
                int startingEnergy = 0;
                int startingDegradation = 0;
                int energy = 0;
                int degradation = 0;
                // Status comes from the working copy, so it reflects the group's On/Off combo.
                plugin.sendMessage(group.name + " Panels" + " (Status = " +
                                   (group.panelGroup.getStatus() == PaPanelUtil.PANEL_ON ? "On" : "Off")
                                   + ")"
                                   + " : ",
                                   "Damage Allocation");
                PaPanelUtil.Panel panel = group.model.getPanelAllocation();
                before.append(panel.getStartingString());
                after.append(panel.toString());
                startingEnergy+=panel.getStartingEnergy();
                energy+=panel.getEnergy();
                // Writes this group's energy into the SSD; the returned flag says whether anything
                // changed and is ORed into changed across all groups.
                boolean changes = PaPanelUtil.setPanelEnergy(ssd, group.model.getDesignation(), panel);
                changed=changes||changed;
                plugin.sendMessage("Before " + before.toString() + " = "
                                   + startingEnergy + "e", "Damage Allocation");
                plugin.sendMessage("After " + after.toString() + " = "
                                   + energy + "e", "Damage Allocation");
                group = null;
            }
            plugin.sendMessage("Energy Released = " + energyReleased.getText(), "Damage Allocation");
            if (changed) {
                attribs.firePieceChangeEvent("SSD");
            }
            ((FCShipGamePieceAttributes)attribs).setPanelGroups(panelGroups);
            attribs.firePieceChangeEvent("pa_panel");
            dispose();
        }
    }

    /**
     * Caps each group's panel energy at currentLevel times its panel count, or at 0 if the group
     * is off, and returns the summed excess removed. Example: level 10 with 3 panels holding 35
     * energy gives a cap of 30, sets the energy to 30 and adds 5; a group at or below its cap adds
     * 0.
     */
    protected int releaseEnergy() {
        int totalEnergyReleased = 0;
        for (int i=0; i<groups.size(); i++) {
            PanelGroup group = (PanelGroup)groups.elementAt(i);
            PaPanelUtil.Panel panel = group.model.getPanelAllocation();
            int totalEnergy = currentLevel * panel.getNumOfPanels();
            int energyReleased = 0;
            group.table.clearSelection();
            if (group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
                totalEnergy = 0;
            }
            if (panel.getEnergy() > totalEnergy) {
                int diff_energy = panel.getEnergy()-totalEnergy;
                energyReleased=diff_energy;
                panel.setEnergy(panel.getEnergy()-diff_energy);
            }
            else {
                energyReleased=0;
            }
            // The table is told to redraw because its energy changed outside its own edits.
            group.model.fireTableDataChanged();
            totalEnergyReleased+=energyReleased;
        }
        invalidate();
        repaint();
        return totalEnergyReleased;
    }

    /**
     * Adds to the displayed total. Text that Integer.valueOf cannot parse, such as an empty field,
     * counts as 0. Example: a field showing "5" plus 3 shows "8".
     */
    public void addReleasedEnergy(int newEnergy) {
        int currentEnergyReleased = 0;
        try {
            currentEnergyReleased = Integer.valueOf(energyReleased.getText());
        } catch (Throwable th) {}
        currentEnergyReleased += newEnergy;
        energyReleased.setText("" + currentEnergyReleased);
    }

    public void tableChanged(TableModelEvent arg0) {
    }

    /**
     * Table that puts the selected cell straight into edit mode with its text selected, so typing
     * replaces the value.
     */
    class PaPanelTable extends JTable {
        public PaPanelTable(TableModel model) {
            super(model);
            setCellEditor();
        }

        public void setCellEditor() {
            // This no-argument setCellEditor only adds the key listener; it does not replace
            // JTable's cell editor.
            this.addKeyListener(new gub.plugins.game.fc.PanelManagementDlg.PaPanelTable.FieldSelect());
        }

        /**
         * JTable receives its own selection changes here; after normal handling it starts editing
         * the newly selected cell. The cast assumes the editor is a JTextField, and the null check
         * covers cases where no editing starts, such as after clearSelection leaves no selected
         * row.
         */
        public void valueChanged(ListSelectionEvent e) {
            super.valueChanged(e);
            this.editCellAt(this.getSelectedRow(), this.getSelectedColumn());
            JTextField jt = (JTextField)getEditorComponent();
            if (jt != null) {
                jt.selectAll();
            }
        }

        class FieldSelect extends KeyAdapter {
            public FieldSelect() {
                super();
            }

            /**
             * Arrow and page keys move the selection; when the key is released, editing restarts
             * at the new cell with its text selected.
             */
            public void keyReleased(KeyEvent keyEvent) {
                if  ( keyEvent.getKeyCode() == KeyEvent.VK_UP ||
                      keyEvent.getKeyCode() == KeyEvent.VK_DOWN ||
                      keyEvent.getKeyCode() == KeyEvent.VK_RIGHT ||
                      keyEvent.getKeyCode() == KeyEvent.VK_LEFT ||
                      keyEvent.getKeyCode() == KeyEvent.VK_PAGE_UP ||
                      keyEvent.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                    editCellAt(getSelectedRow(), getSelectedColumn());
                    JTextField jt = (JTextField)getEditorComponent();
                    if (jt != null) {
                        jt.selectAll();
                    }
                }
            }
        }
    }

    /**
     * Handles the level combo: index 0 sets currentLevel to 0 and index 1 sets it to 10. Each
     * group's model then gets that level, or 0 if the group is off, and the excess energy is
     * released and added to the total.
     */
    class PanelLevelSwitch implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // Only SELECTED is handled, because a combo change also fires DESELECTED for the old
            // item.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (!processReset) {
                    int selected = ((JComboBox)e.getSource()).getSelectedIndex();
                    if (selected == 0) {
                        currentLevel=0;
                    }
                    else if (selected == 1) {
                        currentLevel=10;
                    }
                    for (int i=0; i<groups.size(); i++) {
                        PanelGroup group = (PanelGroup)groups.elementAt(i);
                        int level = currentLevel;
                        group.table.clearSelection();
                        if (group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
                            level = 0;
                        }
                        group.model.setCurrentLevel(level);
                    }
                    System.out.println("currentLevel = " + currentLevel);
                    int energyReleased = releaseEnergy();
                    addReleasedEnergy(energyReleased);
                }
            }
        }
    }

    /**
     * Handles one group's combo: index 0 marks the group off in the working copy and any other
     * index marks it on. It then sets the model level to currentLevel or 0 and releases the excess
     * across all groups. Example: turning a group off at level 10 sets its cap to 0, so all of its
     * energy is added to Energy Released.
     */
    class OnOffSwitch implements ItemListener {
        PanelGroup group;

        public OnOffSwitch(PanelGroup group) {
            this.group = group;
        }

        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (!processReset) {
                    group.panelGroup.setStatus(((JComboBox)e.getSource()).
                                               getSelectedIndex()==0 ? PaPanelUtil.PANEL_OFF : PaPanelUtil.PANEL_ON);
                    group.model.setCurrentLevel(group.panelGroup.getStatus() == PaPanelUtil.PANEL_ON
                                               ? currentLevel
                                               : 0);
                    System.out.println("switch = " + ((JComboBox)e.getSource()).
                                       getSelectedIndex());
                    int energyReleased = releaseEnergy();
                    addReleasedEnergy(energyReleased);
                }
            }
        }
    }
}
