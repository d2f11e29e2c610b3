/*
 * Shows one ship's SSD per tab and drives actions on the selected sheet through a combo box and a
 * Go button. addPiece builds a scrolled component from the "SSD" attribute and appends the
 * attributes and the component to two lists whose indices match the tab indices; select, update,
 * rename and remove find pieces by label or by ID. actionPerformed dispatches on the selected
 * combo item. Starting edit, reload, guard or H&R selection sets currentMode, remembers the sheet
 * in editComp and swaps the combo model so that only that mode's finishing actions are offered.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import pd.pfranz.util.ExtensionFilter;
import pd.pfranz.util.ReaderUtil;
import pd.sgbeal.ui.JFileSaver;
import pd.sgbeal.ui.UIUtils;

public class MultishipSSDPanel extends JPanel implements ActionListener, MultiPiecePanel
{
    /**
     * Action command set on the Go button; actionPerformed acts only when the event carries this
     * command.
     */
    private static final String GO_BUTTON = "go_button";

    private static final String ACTION_ALLOC_DAMAGE = "Allocate Damage";
    private static final String ACTION_UNDO_DAMAGE = "Undo Damage";
    private static final String ACTION_START_EDIT_SHIP = "Start Edit Ship";
    private static final String ACTION_STOP_EDIT_SHIP = "Stop Edit Ship";
    private static final String ACTION_ASSIGN_GUARDS = "Assign Guards";
    private static final String ACTION_RELOAD_DRONE_RACKS = "Reload Drone Racks";
    private static final String ACTION_CANCEL_RELOADING = "Cancel Reloading";
    private static final String ACTION_COMMIT_RELOADING = "Commit Reloading";
    private static final String ACTION_COMMIT_ASSIGN_GUARDS = "Commit Guard Assignment";
    private static final String ACTION_CANCEL_ASSIGN_GUARDS = "Cancel Guard Assignment";
    private static final String ACTION_HR_RAIDS = "H&R Raids";
    private static final String ACTION_ATTEMPT_HR_RAIDS = "Attempt H&R Raids";
    private static final String ACTION_CANCEL_HR_RAIDS = "Cancel H&R Raids";

    private static final String ACTION_VIEW_NOTES = "View Notes";

    private static final String ACTION_IMPORT = "Import";
    private static final String ACTION_EXPORT = "Export";

    /**
     * Initial combo content when the panel shows the player's own ships; it is restored after
     * edit, reload and guard modes end.
     */
    private static final String[] ownerActions = {
        ACTION_ALLOC_DAMAGE,
        ACTION_UNDO_DAMAGE,
        ACTION_START_EDIT_SHIP,
        ACTION_RELOAD_DRONE_RACKS,
        ACTION_IMPORT,
        ACTION_EXPORT,
        ACTION_VIEW_NOTES
    };

    /**
     * Initial combo content for other players' ships; it is restored after H&R selection is
     * cancelled or attempted.
     */
    private static final String[] nonOwnerActions = {
        ACTION_HR_RAIDS,
        ACTION_EXPORT,
        ACTION_VIEW_NOTES
    };

    /**
     * Swapped in while H&R boxes are being selected; both entries lead back to nonOwnerActions.
     */
    private static final String[] hrActions = {
        ACTION_ATTEMPT_HR_RAIDS,
        ACTION_CANCEL_HR_RAIDS
    };

    /**
     * Swapped in while guard boxes are being selected; both entries lead back to ownerActions.
     */
    private static final String[] guardsActions = {
        ACTION_COMMIT_ASSIGN_GUARDS,
        ACTION_CANCEL_ASSIGN_GUARDS
    };

    private static final String[] editActions = {
        ACTION_STOP_EDIT_SHIP
    };

    /**
     * Swapped in while drone racks are being reloaded; both entries end SELECTION_MODE.
     */
    private static final String[] reloadActions = {
        ACTION_COMMIT_RELOADING,
        ACTION_CANCEL_RELOADING
    };

    FCPlugin plugin;
    JTabbedPane tabs;
    /**
     * Parallel lists: index i in ssds, index i in ssdComps and tab i all describe the same ship,
     * so every add or remove must touch all three together.
     */
    ArrayList ssds = new ArrayList();
    ArrayList ssdComps = new ArrayList();
    JButton goButton = new JButton("Go!!");
    JComboBox actionList;

    /**
     * Holds an SSDModify mode constant; it is set when a mode starts and set back to NO_MODE when
     * it ends.
     */
    int currentMode;
    /**
     * Sheet a mode was started on, so that finishing actions reach it even if another tab has been
     * selected since.
     */
    private SSDModify editComp;

    /**
     * ownShips picks the starting action list; the tabs fill the centre and the combo box with the
     * Go button sits in a row along the top.
     */
    public MultishipSSDPanel(FCPlugin plugin, boolean ownShips)
    {
        this.plugin = plugin;

        tabs = new JTabbedPane();
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);

        if ( ownShips )
        {
            actionList = new JComboBox(ownerActions);
        }
        else
        {
            actionList = new JComboBox(nonOwnerActions);
        }

        JPanel panel = new JPanel();

        // Small gaps and a 1-pixel button margin keep the action row compact.
        JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        goButton.setMnemonic('G');
        goButton.setActionCommand(GO_BUTTON);
        goButton.addActionListener(this);
        goButton.setMargin(new Insets(1, 1, 1, 1));

        centerPanel.add(actionList);
        centerPanel.add(goButton);

        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panel.add(centerPanel);

        add(panel, BorderLayout.NORTH);
    }

    /**
     * Tab count equals the size of ssds because addPiece and removePiece change both together.
     */
    public int getNumOfPieces() { return tabs.getTabCount(); }

    /**
     * Null attributes or attributes without an "SSD" value are ignored. The built component is
     * wrapped in a scroller inside a new tab, and the panel is enlarged to fit the biggest sheet
     * seen.
     */
    public void addPiece(GamePieceAttributes attribs)
    {
        if ( attribs == null )
            return;
        SSD ssd = (SSD) attribs.getAttribute("SSD");
        if ( ssd == null )
            return;

        String shipName = attribs.getLabel();
        JPanel panel = new JPanel();

        String baseDir = attribs.getPluginDir();
        JComponent ssdComponent = ssd.createUI(attribs.getPluginId(), baseDir, GUB.loadFilesAsResource());
        // Scaling is read by casting the attributes to FCShipGamePieceAttributes, so any
        // attributes whose SSD builds an SSDComponent must be of that type.
        if ( ssdComponent instanceof SSDComponent )
        {
            ((SSDComponent)ssdComponent).setScaling(((FCShipGamePieceAttributes)attribs).getScaling());
            ((SSDComponent)ssdComponent).setScale(true);
        }
        ssdComponent.setLocation(0, 0);
        JScrollPane scroller = new JScrollPane(ssdComponent);

        Util.debug("width = " + ssdComponent.getWidth() + ", height = " + ssdComponent.getHeight());

        Dimension frameDim = getSize();
        Dimension dim = new Dimension(ssdComponent.getWidth(), ssdComponent.getHeight());
        // A component not yet laid out reports zero size; the maximum size is then left unset
        // rather than capping the scroller at 0 by 0.
        if ( dim.width > 0 && dim.height > 0 )
            scroller.setMaximumSize(dim);

        int width = frameDim.width;
        int height = frameDim.height;
        // For a 600 by 800 sheet the tab panel is sized 630 by 400: width plus 30, half the
        // height.
        if ( dim.width > 0 && dim.height > 0 )
            panel.setSize(ssdComponent.getWidth() + 30, ssdComponent.getHeight() / 2);
        panel.setLayout(new BorderLayout());

        panel.add(scroller, BorderLayout.CENTER);
        // Lists are appended before addTab, so the new tab's index equals the new list index.
        ssds.add(attribs);
        ssdComps.add(ssdComponent);
        tabs.addTab(shipName, panel);

        // Size only grows: with the panel at 500 by 300 and a 600 by 800 sheet, setSize gets 600
        // by 800; a smaller sheet leaves the size unchanged.
        if ( width < ssdComponent.getWidth() )
            width = ssdComponent.getWidth();
        if ( height < ssdComponent.getHeight() )
            height = ssdComponent.getHeight();
        setSize(width, height);
    }

    @Override
    public void selectPiece(GamePieceAttributes attribs)
    {
        if ( attribs == null )
            return;
        SSD ssd = (SSD) attribs.getAttribute("SSD");
        if ( ssd == null )
            return;

        String shipName = attribs.getLabel();
        int i = 0;
        for ( i = 0; i < tabs.getTabCount(); i ++ )
        {
            String tabName = tabs.getTitleAt(i);
            if ( shipName.equals(tabName) )
                break;
        }

        // not found: the new tab is appended at index i
        if ( i >= tabs.getTabCount() )
        {
            addPiece(attribs);
        }

        tabs.setSelectedIndex(i);
    }

    @Override
    public boolean updatePiece(GamePieceAttributes attribs)
    {
        if ( attribs == null )
            return false;
        SSD ssd = (SSD) attribs.getAttribute("SSD");
        if ( ssd == null )
            return false;

        boolean added = false;
        SSDModify comp = null;
        for ( int i = 0; i < ssds.size(); i ++ )
        {
            GamePieceAttributes attrib = (GamePieceAttributes) ssds.get(i);
            if ( attrib.getID().equals(attribs.getID()) )
            {
                comp = (SSDModify)ssdComps.get(i);
                ssds.set(i, (Object)attribs);
                break;
            }
        }

        if ( comp == null )
        {
            addPiece(attribs);
            // addPiece appends, so the new component is the last entry of ssdComps.
            comp = (SSDModify)ssdComps.get(ssdComps.size() - 1);
            added = true;
        }

        comp.setSSD(ssd);
        comp.update();

        return added;
    }

    @Override
    public void renamePiece(String fromShipName, String toShipName)
    {
        if ( (fromShipName == null) || (toShipName == null) )
            return;

        for ( int i = 0; i < tabs.getTabCount(); i ++ )
        {
            String tabName = tabs.getTitleAt(i);
            if ( fromShipName.equals(tabName) )
            {
                tabs.setTitleAt(i, toShipName);
                return;
            }
        }

        updateAllTabs();
    }

    protected void updateAllTabs()
    {
        // Relies on ssds and the tabs sharing indices; each title becomes the label of the
        // attributes at that index.
        for ( int i = 0; i < ssds.size(); i ++ )
        {
            GamePieceAttributes gp = (GamePieceAttributes) ssds.get(i);
            tabs.setTitleAt(i, gp.getLabel());
        }
    }

    @Override
    public void removePiece(GamePieceAttributes attribs)
    {
        if ( attribs == null )
            return;
        SSD ssd = (SSD) attribs.getAttribute("SSD");
        if ( ssd == null )
            return;

        String shipName = attribs.getLabel();
        int i = 0;
        for ( i = 0; i < tabs.getTabCount(); i ++ )
        {
            String tabName = tabs.getTitleAt(i);
            if ( shipName.equals(tabName) )
            {
                tabs.removeTabAt(i);
                ssdComps.remove(i);
                ssds.remove(i);
                break;
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if ( e.getActionCommand().equals(GO_BUTTON) )
        {
            // The selected tab's attributes must be FCShipGamePieceAttributes, since several
            // actions below use its methods.
            FCShipGamePieceAttributes attribs = (FCShipGamePieceAttributes) ssds.get(tabs.getSelectedIndex());
            SSD ssd = (SSD) attribs.getAttribute("SSD");
            SSDModify comp = (SSDModify) ssdComps.get(tabs.getSelectedIndex());
            // An action of a started mode goes to the sheet the mode was started on
            int editIndex = ssdComps.indexOf(editComp);
            // indexOf gives -1 when editComp is no longer in the list, for example after its piece
            // was removed; the selected tab's sheet is then used.
            if ( currentMode != SSDModify.NO_MODE && editIndex >= 0 )
            {
                comp = editComp;
                attribs = (FCShipGamePieceAttributes) ssds.get(editIndex);
                ssd = (SSD) attribs.getAttribute("SSD");
            }

            if ( ACTION_IMPORT.equals(actionList.getSelectedItem()) )
            {
                // Reads the chosen file's text and imports it into the existing SSD, then fires a
                // change event and refreshes the sheet; a LoadFailedException is shown as an error
                // dialog and leaves the sheet unchanged on screen.
                JFileSaver jfs = new JFileSaver(".");
                jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
                if ( jfs.showOpenDialog(Util.getFirstFrame(this)) != JFileChooser.CANCEL_OPTION )
                {
                    try
                    {
                        SSD.importString(ssd, jfs.getTextToSave());
                        ((GamePieceAttributes)attribs).firePieceChangeEvent("SSD");
                        comp.update();
                    }
                    catch (LoadFailedException lfe)
                    {
                        lfe.printStackTrace();
                        JOptionPane.showMessageDialog(this, lfe.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            else if ( ACTION_EXPORT.equals(actionList.getSelectedItem()) )
            {
                // Writes the exported SSD text under a .ssd extension and returns at once, so no
                // change event fires.
                JFileSaver jfs = new JFileSaver(".");
                jfs.setTextToSave(Util.exportString(ssd));
                jfs.setFileFilter(new ExtensionFilter("ssd", "SSD Export File"));
                jfs.setExtension("ssd");
                jfs.showSaveDialog(Util.getFirstFrame(this));
                return;
            }
            else if ( ACTION_UNDO_DAMAGE.equals(actionList.getSelectedItem()) )
            {
                // Looks up the live game piece by ID through the game controller; a cancelled
                // dialog returns before any damage is undone.
                FCShipGamePiece ship = (FCShipGamePiece) plugin.getGameController().getGamePiece(attribs.getID());
                SelectUndoDamageDlg dlg = new SelectUndoDamageDlg(Util.getFirstFrame(this), "Select Amount to Undo", ship, plugin.getGameController());
                if ( dlg.wasCancelled() )
                	return;

				ship.undoDamage(dlg.getUndoDamage());
            }
            else if ( ACTION_ALLOC_DAMAGE.equals(actionList.getSelectedItem()) )
            {
                // After show returns, only a positive internal count is passed to allocateDamage
                // with the leak flag. The change event fires whenever the dialog was not
                // cancelled, including when internals is zero.
                DamageDlg dlg = attribs.getDamageDlg((Frame)Util.getWindowAncestor(this), attribs, plugin);
                dlg.show();

                int internals = dlg.getTotalInternals();
                if ( internals > 0 )
                {
                    DACAllocator dac = dlg.createDACAllocator();
                    dac.setFrame((Frame)Util.getWindowAncestor(this));
                    plugin.allocateDamage(dac, attribs, internals, dlg.isLeakDamage());
                }
                if ( !dlg.wasCancelled() )
                    attribs.firePieceChangeEvent("SSD");
            }
            else if ( ACTION_START_EDIT_SHIP.equals(actionList.getSelectedItem()) )
            {
                // EDIT_MODE marks editing. The combo then holds only the stop action, so editing
                // has to end before any other action.
                currentMode = SSDModify.EDIT_MODE;
                editComp = comp;
                comp.setMode(SSDModify.EDIT_MODE);
                actionList.setModel(new DefaultComboBoxModel(editActions));
                actionList.setSelectedIndex(0);
            }
            else if ( ACTION_STOP_EDIT_SHIP.equals(actionList.getSelectedItem()) )
            {
                // Ending edit fires the change event and updates system box status before the
                // owner list is restored.
                currentMode = SSDModify.NO_MODE;
                comp.setMode(SSDModify.NO_MODE);
                ((GamePieceAttributes)attribs).firePieceChangeEvent("SSD");
                attribs.updateSystemBoxStatus();
                actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0);
            }
            else if ( ACTION_RELOAD_DRONE_RACKS.equals(actionList.getSelectedItem()) )
            {
                // SELECTION_MODE is shared by drone reloading, guard assignment and H&R selection.
                // Each swaps in its own list, which holds the only ways back to NO_MODE.
                currentMode = SSDModify.SELECTION_MODE;
                editComp = comp;
                comp.setMode(SSDModify.SELECTION_MODE);
                actionList.setModel(new DefaultComboBoxModel(reloadActions));
                actionList.setSelectedIndex(0);
            }
            else if ( ACTION_CANCEL_RELOADING.equals(actionList.getSelectedItem()) )
            {
                // Cancelling only leaves SELECTION_MODE; no change event is fired.
                currentMode = SSDModify.NO_MODE;
                comp.setMode(SSDModify.NO_MODE);

                actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0);
            }
            else if ( ACTION_COMMIT_RELOADING.equals(actionList.getSelectedItem()) )
            {
                // Committing leaves SELECTION_MODE the same way as cancelling and fires no change
                // event here.
                currentMode = SSDModify.NO_MODE;
                comp.setMode(SSDModify.NO_MODE);
                actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0);
            }
            else if ( ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) || ACTION_HR_RAIDS.equals(actionList.getSelectedItem()) )
            {
                // Both guard assignment and H&R selection mark chosen boxes in blue; a locked
                // guard assignment returns before the mode changes.
                ssd.setSelectionColor(Color.blue);

                if ( ACTION_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) )
                {
                    if ( attribs.isAssignGuardLocked() )
                        return;

                    // Existing guard assignments are loaded as the selected boxes so the player
                    // edits the current set.
                    ssd.setSelectedBoxString(attribs.getGuardAssignments());
                    ((JComponent)comp).repaint();
                }

                currentMode = SSDModify.SELECTION_MODE;
                editComp = comp;
                comp.setMode(SSDModify.SELECTION_MODE);

                if ( ACTION_HR_RAIDS.equals(actionList.getSelectedItem()) )
                    actionList.setModel(new DefaultComboBoxModel(hrActions));
                else
                    actionList.setModel(new DefaultComboBoxModel(guardsActions));
                actionList.setSelectedIndex(0);
            }
            else if ( ACTION_CANCEL_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) || ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()) || ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) )
            {
                // Shared exit for guard and H&R selection; the committed guard selection must be
                // read before clearSelectedBoxList empties it.
                currentMode = SSDModify.NO_MODE;
                comp.setMode(SSDModify.NO_MODE);

                if ( ACTION_COMMIT_ASSIGN_GUARDS.equals(actionList.getSelectedItem()) )
                    attribs.setGuardAssignments(ssd.getSelectedBoxString());

				ssd.resetSelectionColor();
                ssd.clearSelectedBoxList();
                ((JComponent)comp).repaint();
                // Only an H&R cancel returns to the non-owner list; both guard actions return to
                // the owner list.
                if ( ACTION_CANCEL_HR_RAIDS.equals(actionList.getSelectedItem()) )
                    actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
                else        
                    actionList.setModel(new DefaultComboBoxModel(ownerActions));
                actionList.setSelectedIndex(0);
            }
            else if ( ACTION_ATTEMPT_HR_RAIDS.equals(actionList.getSelectedItem()) )
            {
                currentMode = SSDModify.NO_MODE;
                comp.setMode(SSDModify.NO_MODE);

                // fire hit & run - get selected info

                StringBuffer hrRaids = ssd.getSelectedBoxString();

				if ( (hrRaids != null) && (hrRaids.length() > 0) )
                {
	                FCPlugin.ShipHitRunRequest shipRequest = new FCPlugin.ShipHitRunRequest(attribs.getID(), hrRaids, new StringBuffer());
	                FCPlugin.HitRunRequest request = new FCPlugin.HitRunRequest();
	                request.add(shipRequest);
	                plugin.attemptHitAndRun(request);
                }

                ssd.resetSelectionColor();
                ssd.clearSelectedBoxList();
                ((JComponent)comp).repaint();
                actionList.setModel(new DefaultComboBoxModel(nonOwnerActions));
                actionList.setSelectedIndex(0);
            }
            else if ( ACTION_VIEW_NOTES.equals(actionList.getSelectedItem()) )
            {
                // Notes sit beside the ship definition in the FC library directory: "frigate.def"
                // becomes "frigate.txt". A definition name not ending in ".def" returns silently,
                // and a missing or unreadable notes file shows a message.
                String file = attribs.getShipDefFilename();
                if ( !file.endsWith(".def") )
                    return;
                String tmp = file.substring(0, file.length() - 4);
                file = tmp + ".txt";
                String filename = Util.getFullPath(GUB.getLibraryDir("FC"), file, false);
                try
                {
                    StringBuffer buf = ReaderUtil.readFileIntoBuffer(filename);
                    new NotesDlg(Util.getFirstFrame(this), "Notes", buf.toString());
                }
                catch (IOException ioe)
                {
                    JOptionPane.showMessageDialog(this, "Sorry. No user notes on this ship.");
                }
            }
        }
    }

    /**
     * Modal dialog built and shown from its constructor; OK or closing the window disposes it.
     */
    static class NotesDlg extends JDialog
    {
        public NotesDlg(Frame frame, String title, String text)
        {
            super(frame, title, true);
            init(text);
        }

        private void init(String text)
        {
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new NotesPanel(text), BorderLayout.CENTER);
            JButton btn = new JButton("OK");
            btn.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e) { dispose(); }
                });
            JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            btnPanel.add(btn);
            getContentPane().add(btnPanel, BorderLayout.SOUTH);

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            // Doubles the packed size, so 300 by 200 becomes 600 by 400, then centres the dialog.
            Dimension dim = getSize();
            dim.height *= 2;
            dim.width *= 2;
            setSize(dim);
            UIUtils.centerDialog(this);

            show();
        }
    }

    static class NotesPanel extends JPanel
    {
        public NotesPanel(String text)
        {
            init(text);
        }

        protected void init(String text)
        {
            // Read-only, word-wrapped text inside a scroller.
            JTextArea area = new JTextArea(text);
            area.setEditable(false);
            area.setWrapStyleWord(true);
            area.setLineWrap(true);

            setLayout(new BorderLayout());
            add(new JScrollPane(area), BorderLayout.CENTER);

            // Caps the width at a quarter of the screen, 480 on a 1920-pixel-wide screen; the
            // height cap stays at the full screen height.
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            dim.width /= 4;
            setMaximumSize(dim);
        }
    }
}
