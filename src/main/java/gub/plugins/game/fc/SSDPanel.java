/*
 * Builds the panel for one ship piece: a combo box of action names and a Go button above a
 * scrollable display of the ship's SSD. Which actions appear first depends on whether the local
 * player owns the piece, and pressing Go runs actionPerformed, which branches on the selected
 * name. Multi-step actions (editing, drone reloading, guard assignment, hit-and-run) put the SSD
 * component into a mode through SSDModify.setMode and swap the combo box to that step's follow-up
 * list. Commit or cancel returns the component to NO_MODE and the combo box to a top-level list.
 * Between steps the chosen boxes live in the selection held by the piece's SSD, which every branch
 * reads from the piece's attributes.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;
import gub.plugins.game.fc.ui.EnergyPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.UIUtils;

/**
 * Component that displays a panel of interactive data operations.
 */

public class SSDPanel extends JPanel implements ActionListener {
    /**
     * Command set on the Go button. actionPerformed acts only on events carrying it, so keystroke
     * bindings registered under other commands reach the listener and fall through without effect.
     */
    private final static String GO_BUTTON = "go_button";
    /**
     * Each name is both the text shown in the combo box and the key actionPerformed compares with
     * equals against the selected item, so renaming one changes the label and the dispatch
     * together.
     */
    private final static String ACTION_ALLOC_DAMAGE = "Allocate Damage";
    private final static String ACTION_UNDO_DAMAGE = "Undo Damage";
    private final static String ACTION_START_EDIT_SHIP = "Start Edit Ship";
    private final static String ACTION_STOP_EDIT_SHIP = "Stop Edit Ship";
    private final static String ACTION_ASSIGN_GUARDS = "Assign Guards";
    private final static String ACTION_COMMIT_ASSIGN_GUARDS = "Commit Guard Assignment";
    private final static String ACTION_CANCEL_ASSIGN_GUARDS = "Cancel Guard Assignment";
    private final static String ACTION_RELOAD_DRONE_RACKS = "Reload Drone Rack";
    private final static String ACTION_CANCEL_RELOADING = "Cancel Reloading";
    private final static String ACTION_COMMIT_RELOADING = "Commit Reloading";
    private final static String ACTION_HR_RAIDS = "H&R Raids";
    private final static String ACTION_ATTEMPT_HR_RAIDS = "Attempt H&R Raid";
    private final static String ACTION_CANCEL_HR_RAIDS = "Cancel H&R Raid";
    private final static String ACTION_VIEW_NOTES = "View Notes";
    private final static String ACTION_IMPORT = "Import";
    private final static String ACTION_EXPORT = "Export";
    private final static String ACTION_ADJUST_ENERGY = "Adjust Energy";
    private final static String ACTION_ADJUST_MARINES = "Adjust Marines";

    /**
     * Top-level list for a locally owned piece. Stopping an edit, cancelling or committing
     * reloading, and finishing guard assignment all return the combo box to this list.
     */
    private final static String[] ownerActions = {
        ACTION_ALLOC_DAMAGE,
        ACTION_UNDO_DAMAGE,
        ACTION_START_EDIT_SHIP,
        ACTION_RELOAD_DRONE_RACKS,
        ACTION_ADJUST_ENERGY,
        ACTION_ADJUST_MARINES,
        ACTION_IMPORT,
        ACTION_EXPORT
    };

    /**
     * The only choice offered when the piece is not locally owned. Cancelling or attempting a
     * hit-and-run raid also returns the combo box to this list.
     */
    private final static String[] nonOwnerActions = {
        ACTION_EXPORT
    };

    /**
     * Follow-up lists shown while a step is in progress. cancelCurrentAction tells which step is
     * active by comparing currentList with these arrays by reference, so the same static arrays
     * have to be assigned, not copies.
     */
    private final static String[] hrActions = {
        ACTION_ATTEMPT_HR_RAIDS,
        ACTION_CANCEL_HR_RAIDS,
    };

    private final static String[] guardsActions = {
        ACTION_COMMIT_ASSIGN_GUARDS,
        ACTION_CANCEL_ASSIGN_GUARDS,
    };

    private final static String[] editActions = {
        ACTION_STOP_EDIT_SHIP,
    };

    /**
     * Shown while drone racks are being picked in selection mode; commit reloads the picked racks
     * and cancel drops the picks.
     */
    private final static String[] reloadActions = {
        ACTION_COMMIT_RELOADING,
        ACTION_CANCEL_RELOADING,
    };

    /**
     * The ship piece supplying the attributes, SSD, label, energy and boarding party values used
     * by every action.
     */
    FCShipGamePiece gp;

    JButton goButton = new JButton("Go!!");
    JComboBox actionList;
    /**
     * Mirrors the last mode handed to the SSD component's setMode; this class only writes it.
     */
    int currentMode;
    /**
     * Built by createPiecePanel. The action and cancel methods cast it to SSDModify, so the
     * component the SSD creates has to implement that interface.
     */
    JComponent ssdComponent;
    /**
     * The array currently backing actionList, kept so the active step can be identified by
     * reference.
     */
    String[] currentList;

    /**
     * The header shows the damage control rating on the left, the action controls centred, and the
     * movement cost joined to the turn mode by a dash on the right.
     */
    public SSDPanel(final FCShipGamePiece gp) {
        final boolean ownShips = gp.isLocalOwner();

        this.gp = gp;
        if (ownShips) {
            actionList = new JComboBox(ownerActions);
            currentList = ownerActions;
        } else {
            actionList = new JComboBox(nonOwnerActions);
            currentList = nonOwnerActions;
        }

        final JPanel panel = new JPanel();
        final JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));

        // Alt+G presses Go; the one-pixel margin keeps the button compact next to the combo box.
        goButton.setMnemonic('G');
        goButton.setActionCommand(GO_BUTTON);
        goButton.addActionListener(this);
        goButton.setMargin(new Insets(1, 1, 1, 1));

        centerPanel.add(actionList);
        centerPanel.add(goButton);

        final JLabel dcrLabel = new JLabel("DCR: " + gp.getDamageControlRating());
        final JLabel moveLabel = new JLabel("Move: " +
                                            gp.getMovementCost() + "-" +
                                            ((FCShipGamePiece)gp).getTurnMode());
        final JPanel topPanel = new JPanel(new BorderLayout());

        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panel.add(centerPanel);

        topPanel.add(dcrLabel, BorderLayout.WEST);
        topPanel.add(panel, BorderLayout.CENTER);
        topPanel.add(moveLabel, BorderLayout.EAST);

        setLayout(new BorderLayout());
        add(topPanel, BorderLayout.NORTH);
        // createPiecePanel also sets ssdComponent, which every action on the Go button relies on.
        add(createPiecePanel((FCShipGamePieceAttributes)gp.getAttributeObject()), BorderLayout.CENTER);

        // Four PrintScreen bindings (Ctrl, Alt, Shift, none), fired on key release while the
        // window has focus. They send KEY_NONE, which actionPerformed does not handle, so these
        // key presses change nothing here.
        addKeyStrokeBinding("KEY_NONE", KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, InputEvent.CTRL_MASK, true));
        addKeyStrokeBinding("KEY_NONE", KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, InputEvent.ALT_MASK, true));
        addKeyStrokeBinding("KEY_NONE", KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, InputEvent.SHIFT_MASK, true));
        addKeyStrokeBinding("KEY_NONE", KeyStroke.getKeyStroke(KeyEvent.VK_PRINTSCREEN, 0, true));
    }

    /**
     * Registers this panel as the listener for the keystroke, active whenever the panel is
     * anywhere inside the focused window.
     */
    protected void addKeyStrokeBinding(final String command, final KeyStroke ks) {
        this.registerKeyboardAction(this, command, ks,
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Load a piece panel with the specified label.
     *
     * @param attribs ship attributes to use to build the panel with
     */
    protected JPanel createPiecePanel(final FCShipGamePieceAttributes attribs) {
        // With no SSD an empty panel is returned and ssdComponent stays unset.
        final SSD ssd = attribs.getSSD();
        final String label = attribs.getLabel();

        final JPanel panel = new JPanel();
        if (ssd == null)
            return panel;

        final String baseDir = attribs.getPluginDir();
        // The SSD decides which component to build; only an SSDComponent receives the attribute
        // scaling and has scaling switched on.
        ssdComponent = ssd.createUI(attribs.getPluginId(), baseDir,
                                    GUB.loadFilesAsResource());
        if (ssdComponent instanceof SSDComponent) {
            ((SSDComponent)ssdComponent).setScaling(attribs.getScaling());
            ((SSDComponent)ssdComponent).setScale(true);
        }
        ssdComponent.setLocation(0,0);
        final JScrollPane scroller = new JScrollPane(ssdComponent);
        // Called from the constructor before any layout, this panel's size is still 0 by 0, so the
        // comparisons below take the SSD component's size.
        final Dimension frameDim = getSize();
        final Dimension dim = new Dimension(ssdComponent.getWidth(),
                                            ssdComponent.getHeight());

        // A positive size caps the scroller at the component's own size; a 0-sized component
        // leaves the scroller uncapped.
        if ((dim.width > 0) && (dim.height > 0))
            scroller.setMaximumSize(dim);

        int width = frameDim.width;
        int height = frameDim.height;

        // The wrapper is made 30 pixels wider and half as tall as the SSD; for example a 600 by
        // 800 component gives a 630 by 400 panel, so the scroller shows the top half.
        if ((dim.width > 0) && (dim.height > 0))
            panel.setSize(ssdComponent.getWidth() + 30,
                          ssdComponent.getHeight() / 2);


        panel.setLayout(new BorderLayout());
        panel.add(scroller, BorderLayout.CENTER);

        // This panel grows to at least the SSD's size; with a 0 by 0 starting size and a 600 by
        // 800 component, setSize receives 600 by 800.
        if (width < ssdComponent.getWidth())
            width = ssdComponent.getWidth();

        if (height < ssdComponent.getHeight())
            height = ssdComponent.getHeight();

        setSize(width,height);

        return panel;
    }

    public FCShipGamePiece getGamePiece() { return gp; }

    public JComponent getSSDComponent() { return ssdComponent; }

    /***************************************
     * Enable access to the Go button and actions
     *
     * @param enabled
     */
    public void setEnableGo(final boolean enabled) {
        // Disabling also cancels any step in progress, so the SSD component is not left in edit or
        // selection mode while the controls are locked.
        goButton.setEnabled(enabled);
        actionList.setEnabled(enabled);

        if (!enabled) {
            cancelCurrentAction();
        }
    }

    /***************************************
     * Cancel the current action and put the ui back into the default mode
     */
    protected void cancelCurrentAction() {
        // The empty branch covers both top-level lists, where no step is in progress and nothing
        // needs undoing.
        if ((currentList == ownerActions) || (currentList == nonOwnerActions)) {
        } else if (currentList == hrActions) {
            cancelHrActions();
        } else if (currentList == guardsActions) {
            cancelGuardActions();
        } else if (currentList == editActions) {
            stopEditAction();
        }
    }

    /**
     * Ends hit-and-run target picking: mode back to NO_MODE, selection colour reset, selected
     * boxes cleared, the display repainted and the non-owner list restored.
     */
    protected void cancelHrActions() {
        final String label = gp.getLabel();
        final FCShipGamePieceAttributes attribs =
            (FCShipGamePieceAttributes)gp.getAttributeObject();
        final SSD ssd = attribs.getSSD();
        final SSDModify comp = (SSDModify)ssdComponent;

        currentMode = SSDModify.NO_MODE;
        comp.setMode(SSDModify.NO_MODE);

        // Resets the blue highlight set when raid targeting started, then drops the picked boxes.
        ssd.resetSelectionColor();
        ssd.clearSelectedBoxList();
        ((JComponent)comp).repaint();

        actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
        currentList = nonOwnerActions;
    }

    protected void cancelGuardActions() {
        final String label = gp.getLabel();
        final FCShipGamePieceAttributes attribs =
            (FCShipGamePieceAttributes)gp.getAttributeObject();
        final SSD ssd = attribs.getSSD();
        final SSDModify comp = (SSDModify)ssdComponent;
    }

    /***************************************
     * Stop an edit ship action
     */
    protected void stopEditAction() {
        // Ends editing: the mode goes back to NO_MODE, then energy boxes and system status are
        // recomputed from the edited SSD and an SSD change event is fired, before the owner list
        // returns with its first entry selected.
        final String label = gp.getLabel();
        final FCShipGamePieceAttributes attribs =
            (FCShipGamePieceAttributes)gp.getAttributeObject();
        final SSD ssd = attribs.getSSD();
        final SSDModify comp = (SSDModify)ssdComponent;

        currentMode = SSDModify.NO_MODE;
        comp.setMode(SSDModify.NO_MODE);
        attribs.updatePanelEnergyBoxes();
        attribs.firePieceChangeEvent("SSD");
        attribs.updateSystemBoxStatus();

        actionList.setModel(new DefaultComboBoxModel(ownerActions));
        actionList.setSelectedIndex(0);
        currentList = ownerActions;
    }

    /***************************************
     * Handle actions on the panel.
     */
    public void actionPerformed(final ActionEvent e) {
        // Every branch reads the combo box's selected item at the moment Go is pressed, so the
        // current list decides which actions are reachable.
        if (e.getActionCommand().equals(GO_BUTTON)) {
            final String label = gp.getLabel();
            final FCShipGamePieceAttributes attribs =
              (FCShipGamePieceAttributes)gp.getAttributeObject();
            final SSD ssd = attribs.getSSD();
            final SSDModify comp = (SSDModify)ssdComponent;

            if (ACTION_IMPORT.equals(actionList.getSelectedItem())) {
                final JFileSaver jfs = new JFileSaver(".");

                jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));

                // 1 means the dialog was cancelled
                if (jfs.showOpenDialog(Util.getFirstFrame(this)) != 1) {
                    // Import overwrites the SSD from the chosen file's text, then fires the change
                    // event, refreshes system status and asks the component to redraw; a
                    // LoadFailedException is printed and shown in an error dialog.
                    try {
                        SSD.importString(ssd, jfs.getTextToSave());
                        attribs.firePieceChangeEvent("SSD");
                        attribs.updateSystemBoxStatus();
                        comp.update();
                    } catch (LoadFailedException lfe) {
                        lfe.printStackTrace();
                        JOptionPane.showMessageDialog(this, lfe.getMessage(),
                                                      "Import Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            } else if (ACTION_EXPORT.equals(actionList.getSelectedItem())) {
                final JFileSaver jfs = new JFileSaver(".");
                // The SSD is turned into text before the dialog opens; JFileSaver is given that
                // text, an .ssd filter and the .ssd extension to save with.
                final String ssdString = Util.exportString(ssd);

                jfs.setTextToSave(ssdString);
                jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
                jfs.setExtension("ssd");

                jfs.showSaveDialog(Util.getFirstFrame(this));
            } else if (ACTION_UNDO_DAMAGE.equals(actionList.getSelectedItem())) {
                // If the dialog reports cancellation nothing changes; otherwise the piece undoes
                // the amount the user picked.
                final SelectUndoDamageDlg dlg = new SelectUndoDamageDlg(Util.getFirstFrame(this),
                                                                  "Select Amount to Undo", gp, gp.getGameController());

                if (dlg.wasCancelled()) return;

                gp.undoDamage(dlg.getUndoDamage());
            } else if (ACTION_ALLOC_DAMAGE.equals(actionList.getSelectedItem())) {
                // The damage dialog is centred and shown; allocation runs only when it reports
                // more than 0 internals, passing the leak-damage choice along. The change event
                // fires whenever the dialog was not cancelled, even with 0 internals.
                final DamageDlg dlg = attribs.getDamageDlg((Frame)Util.getWindowAncestor(this), attribs, (FCPlugin)gp.getGamePlugin());

                UIUtils.centerDialog(dlg);
                dlg.show();

                final int internals = dlg.getTotalInternals();
                if (internals > 0) {
                    final DACAllocator dac = dlg.createDACAllocator();
                    dac.setFrame((Frame)Util.getWindowAncestor(this));
                    ((FCPlugin)gp.getGamePlugin()).allocateDamage(dac, attribs, internals, dlg.isLeakDamage());
                }

                if (!dlg.wasCancelled())
                    attribs.firePieceChangeEvent("SSD");
            } else if (ACTION_START_EDIT_SHIP.equals(actionList.getSelectedItem())) {
                // In EDIT_MODE a click on an editable box cycles its state through 1, 2, 3 and
                // back to 1, as in SSDComponent.editMouseClick.
                currentMode = SSDModify.EDIT_MODE;
                comp.setMode(SSDModify.EDIT_MODE);

                actionList.setModel(new DefaultComboBoxModel(editActions));
                actionList.setSelectedIndex(0);
                currentList = editActions;
            } else if (ACTION_STOP_EDIT_SHIP.equals(actionList.getSelectedItem())) {
                stopEditAction();
            } else if (ACTION_RELOAD_DRONE_RACKS.equals(actionList.getSelectedItem())) {
                // In SELECTION_MODE each click toggles a box in or out of the SSD's selected list.
                currentMode = SSDModify.SELECTION_MODE;
                comp.setMode(SSDModify.SELECTION_MODE);

                actionList.setModel(new DefaultComboBoxModel(reloadActions));
                actionList.setSelectedIndex(0);
            } else if (ACTION_CANCEL_RELOADING.equals(actionList.getSelectedItem())) {
                currentMode = SSDModify.NO_MODE;
                comp.setMode(SSDModify.NO_MODE);

                ssd.resetSelectionColor();
                ssd.clearSelectedBoxList();
                ((JComponent)comp).repaint();

                actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0);
            } else if (ACTION_COMMIT_RELOADING.equals(actionList.getSelectedItem())) {
                // Only selected boxes of a drone kind are reloaded, each with its own
                // announcement; picking two drone racks and one other box reloads two racks and
                // sends two messages.
                currentMode = SSDModify.NO_MODE;
                comp.setMode(SSDModify.NO_MODE);

                final List list = ssd.getSelectedBoxesList();
                for (int i = 0; i < list.size(); i++) {
                    final SSD.Box box = (SSD.Box)list.get(i);
                    if (SSD.isDroneBox(box.getKind())) {
                        gp.reloadDroneRack(box.getDesignation());
                        gp.getGamePlugin().sendMessage(gp.getLabel() + " has reloaded rack " + box.getDesignation(),
                                                       "Drone Reload Announcements");
                    }
                }

                ssd.resetSelectionColor();
                ssd.clearSelectedBoxList();
                ((JComponent)comp).repaint();

                actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0);
            } else if (ACTION_ADJUST_ENERGY.equals(actionList.getSelectedItem())) {
                // Any exception from the panel or the setters is swallowed; if setBatteryLeft
                // fails, the energy already set by setEnergyLeft stays in place.
                final EnergyPanel energyPanel =
                    new EnergyPanel(gp.getEnergyLeft(), gp.getBatteryLeft());
                final int result = JOptionPane.showConfirmDialog(this, energyPanel,
                                                                 ACTION_ADJUST_ENERGY,
                                                                 JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.OK_OPTION) {
                    try {
                        gp.setEnergyLeft(energyPanel.getEnergy());
                        gp.setBatteryLeft(energyPanel.getBttyEnergy());
                    } catch (Throwable ex) { }
                }
            } else if (ACTION_ADJUST_MARINES.equals(actionList.getSelectedItem())) {
                // null means the input dialog was cancelled. Input is trimmed before parsing, so "
                // 4 " sets 4, while text such as "four" throws and is swallowed, leaving the count
                // unchanged.
                final String result =
                    JOptionPane.showInputDialog(this,
                                                "Marines Left:", "" + gp.getBoardParties());

                if (result != null) {
                    try {
                        gp.setBoardParties(Integer.valueOf(result.trim()));
                    } catch (Throwable ex) { }
                }
            } else if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) ||
                ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
                ssd.setSelectionColor(Color.blue);

                if (ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
                    if (attribs.isAssignGuardLocked()) return; // not allowed to assign guards.
                    // Guard assignment starts from the stored assignments, so the user edits the
                    // existing set instead of building a new one.
                    ssd.setSelectedBoxString(attribs.getGuardAssignments());
                    ((JComponent)comp).repaint();
                }

                currentMode = SSDModify.SELECTION_MODE;
                comp.setMode(SSDModify.SELECTION_MODE);

                if (ACTION_HR_RAIDS.equals(actionList.getSelectedItem())) {
                    actionList.setModel(new DefaultComboBoxModel(hrActions));
                    currentList = hrActions;
                } else {
                    actionList.setModel(new DefaultComboBoxModel(guardsActions));
                    currentList = guardsActions;
                }

                actionList.setSelectedIndex(0);
            } else if (ACTION_CANCEL_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) ||
                       ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()) ||
                       ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
                // Both cancels and the guard commit share this cleanup. The commit must read the
                // selection string before clearSelectedBoxList runs, or the assignment saved would
                // be empty.
                currentMode = SSDModify.NO_MODE;
                comp.setMode(SSDModify.NO_MODE);

                if (ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem())) {
                    attribs.setGuardAssignments(ssd.getSelectedBoxString());
                }

                ssd.resetSelectionColor();
                ssd.clearSelectedBoxList();
                ((JComponent)comp).repaint();

                // Cancelling a raid goes back to the non-owner list; the guard actions go back to
                // the owner list.
                if (ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem())) {
                    actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
                    currentList = nonOwnerActions;
                } else {
                    actionList.setModel(new DefaultComboBoxModel(ownerActions));
                    currentList = ownerActions;
                }
                actionList.setSelectedIndex(0);
            } else if (ACTION_ATTEMPT_HR_RAIDS.equals(actionList.getSelectedItem())) {
                currentMode = SSDModify.NO_MODE;
                comp.setMode(SSDModify.NO_MODE);

                // An empty or null selection sends no request, but the mode, highlight, selection
                // and action list are reset either way. The request wraps one ship entry holding
                // this piece's ID, the picked boxes and an empty StringBuffer.
                final StringBuffer hrRaids = ssd.getSelectedBoxString();
                if (hrRaids != null && hrRaids.length() > 0) {
                    final FCPlugin.ShipHitRunRequest shipRequest =
                      new FCPlugin.ShipHitRunRequest(attribs.getID(),
                                                     hrRaids, new StringBuffer());
                    final FCPlugin.HitRunRequest request = new FCPlugin.HitRunRequest();
                    request.add(shipRequest);
                    ((FCPlugin)gp.getGamePlugin()).attemptHitAndRun(request);
                }
                ssd.resetSelectionColor();
                ssd.clearSelectedBoxList();
                ((JComponent)comp).repaint();

                actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
                actionList.setSelectedIndex(0);

                currentList = nonOwnerActions;
            } else if (ACTION_VIEW_NOTES.equals(actionList.getSelectedItem())) {
                // The notes file is the ship definition name with .def replaced by .txt, for
                // example "frigate.def" becomes "frigate.txt", looked up in the FC library
                // directory. A name not ending in .def returns silently, and a read failure shows
                // a short message.
                String file = attribs.getShipDefFilename();
                if (!file.endsWith(".def")) return;
                final String tmp = file.substring(0, file.length()-4);
                file = tmp + ".txt";

                final String filename =
                    Util.getFullPath(GUB.getLibraryDir("FC"), file, false);
                try {
                    final StringBuffer buf = ReaderUtil.readFileIntoBuffer(filename);

                    new NotesDlg(Util.getFirstFrame(this),
                                 "Notes", buf.toString());
                } catch (IOException ioe) {
                    JOptionPane.showMessageDialog(this, "Sorry. No user notes on this ship.");
                }
            }
        }
    }

    /***************************************
     * Displays notes for this ship.
     */
    static class NotesDlg extends JDialog {
        /**
         * Modal, and init shows the dialog, so the constructor returns only after the user closes
         * it.
         */
        public NotesDlg(final Frame frame, final String title, final String text) {
            super(frame, title, true);

            init(text);
        }

        private void init(final String text) {
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new NotesPanel(text), BorderLayout.CENTER);

            final JButton btn = new JButton("OK");

            btn.addActionListener(new ActionListener() {
               public void actionPerformed(final ActionEvent e) {
                   dispose();
               }
           });

            final JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            btnPanel.add(btn);
            getContentPane().add(btnPanel, BorderLayout.SOUTH);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // Packs to the preferred size and then doubles it; a packed 300 by 200 dialog becomes
            // 600 by 400 before being centred.
            pack();
            final Dimension dim = getSize();
            dim.height *= 2;
            dim.width *= 2;
            setSize(dim);
            UIUtils.centerDialog(this);
            show();
        }
    }

    /***************************************
     * Displays a scrollable pane of text.
     */
    static class NotesPanel extends JPanel {
        public NotesPanel(final String text) {
            init(text);
        }

        /**
         * Shows the text read-only, wrapping at word boundaries, inside a scroll pane.
         */
        protected void init(final String text) {
            final JTextArea area = new JTextArea(text);


            area.setEditable(false);
            area.setWrapStyleWord(true);
            area.setLineWrap(true);
            setLayout(new BorderLayout());
            add(new JScrollPane(area), BorderLayout.CENTER);
            // The maximum width is a quarter of the screen width, for example 480 on a 1920-wide
            // screen; the maximum height stays the full screen height.
            final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            dim.width /= 4;
            setMaximumSize(dim);
        }
    }
}
