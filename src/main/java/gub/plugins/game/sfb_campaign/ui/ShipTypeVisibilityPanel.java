/*
 * Edits per-ship-type visibility ranges as a table with a race and type on each row and one column
 * per range, and adds a combo of ship categories for setting a range on many rows at once. Each
 * category in the static kind list pairs a display name with a note code that is compared against
 * MasterShipChart entry notes. Choosing a category opens a RangePanel, and on OK the chosen range
 * value goes into the chosen range column of every race and type whose chart entry carries that
 * note. Import merges CSV lines into the current list, export writes one CSV line per row, and
 * save hands the list to the board.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;

import gub.GameController;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.ShipTypeVisibility;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;

public class ShipTypeVisibilityPanel extends JPanel implements ModifierRangeUI, ItemListener {
    private JComboBox cmbSetFor;
    private JTable tableShipType;
    /**
     * Shared, fixed list of categories shown in cmbSetFor, in the order built by the static block.
     */
    public static KindOfShip[] kind;

    static {
        List list = new ArrayList();
        // The blank first entry reports isEmpty and has no name, so the combo starts on an item
        // that itemStateChanged ignores.
        list.add(new KindOfShip());
        list.add(new KindOfShip("Drone Bomb.", "DB"));
        list.add(new KindOfShip("Escorts", "E"));
        list.add(new KindOfShip("PF Tenders", "P"));
        list.add(new KindOfShip("Scouts", "t"));
        list.add(new KindOfShip("Mine Layers", "ML"));
        list.add(new KindOfShip("Mine Seappers", "MS"));
        list.add(new KindOfShip("Troopship", "T"));
        list.add(new KindOfShip("Tug", "TG"));
        list.add(new KindOfShip("X-Ships", "X"));
        list.add(new KindOfShip("Nimble", "N", true));
        kind = (KindOfShip[]) list.toArray(new KindOfShip[0]);
    }

    GameController gc;

    public ShipTypeVisibilityPanel(GameController gc) {
        init(gc);
    }

    protected void init(GameController gc) {
        JPanel panel = FoamLoader.loadResource("forms/sfb_campaign/ShipTypeVisibility.gui_xml");
        cmbSetFor = (JComboBox) DialogResource.getComponentByName(panel, "cmbSetFor");
        tableShipType = (JTable) DialogResource.getComponentByName(panel, "tableShipType");
        cmbSetFor.setModel(new DefaultComboBoxModel(kind));
        cmbSetFor.addItemListener(this);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        // initialize ship type table
        this.gc = gc;
        // The full ship type list for the board's range count is built first, then the board's
        // stored visibility is laid over it, and the table model sorts the result.
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        List shipTypeList = ShipTypeVisibility.getShipTypeList(board.getNumOfRanges());
        ShipTypeVisibility.updateShipTypeList(shipTypeList, board.getShipTypeVisibility());
        tableShipType.setModel(new ShipTypeVisibilityTableModel(shipTypeList, board.getNumOfRanges()));
    }

    // Implement the ModifierRangeUI
    public JComponent getComponent() {
        return this;
    }

    public String getTitle() {
        return "Type";
    }

    /**
     * Lines whose parse leaves no race are dropped. The rest are merged into the model's current
     * list through updateShipTypeList, and that list is set back so the model re-sorts it and
     * refreshes the table. The reader is closed in the finally block.
     */
    public void importFile(String filename) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(filename));
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        try {
            List modifiers = new ArrayList();
            String line = null;
            while ((line = in.readLine()) != null) {
                ShipTypeVisibility shipType = new ShipTypeVisibility(board.getNumOfRanges());
                shipType.processCSVString(line);
                if(shipType.getRace() != null) {
                    modifiers.add(shipType);
                }
            }
            List shipTypeList = ((ShipTypeVisibilityTableModel) tableShipType.getModel()).getShipTypeList();
            ShipTypeVisibility.updateShipTypeList(shipTypeList, modifiers);
            ((ShipTypeVisibilityTableModel) tableShipType.getModel()).setShipTypeList(shipTypeList);
        } finally {
            in.close();
        }
    }

    /**
     * Writes one CSV line per row in table order; checkError turns PrintWriter's hidden write
     * errors into an IOException before the file is closed.
     */
    public void exportFile(String filename) throws IOException {
        PrintWriter out = new PrintWriter(new FileWriter(filename));
        try {
            List modifiers = ((ShipTypeVisibilityTableModel) tableShipType.getModel()).getShipTypeList();
            for(int i = 0; i < modifiers.size(); i++) {
                ShipTypeVisibility shipType = (ShipTypeVisibility) modifiers.get(i);
                out.println(shipType.getCSVString());
            }
            if (out.checkError())
                throw new IOException("Error writing " + filename);
        } finally {
            out.close();
        }
    }

    /**
     * Passes the model's list object to the board.
     */
    public void save() {
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        List shipTypeList = ((ShipTypeVisibilityTableModel) tableShipType.getModel()).getShipTypeList();
        board.setShipTypeVisibility(shipTypeList);
    }

    // ItemListener Interface

    public void itemStateChanged(ItemEvent e) {
        // A combo change also sends DESELECTED for the old item; only SELECTED is handled, so the
        // dialog opens once per change.
        if(e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        KindOfShip kindOfShip = (KindOfShip) cmbSetFor.getSelectedItem();
        // The blank entry or no selection does nothing. Choosing the already selected kind again
        // raises no SELECTED event, so applying it a second time needs another kind to be picked
        // in between.
        if(kindOfShip == null || kindOfShip.isEmpty()) {
            return;
        }
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        RangePanel panel = new RangePanel(board.getNumOfRanges());
        int result = JOptionPane.showConfirmDialog(cmbSetFor, panel, "Select Range for " + kindOfShip.getName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Cancelling or closing the dialog leaves the table unchanged.
        if(result != JOptionPane.OK_OPTION) {
            return;
        }
        int range=0;
        int numRange=0;
        numRange = panel.getRangeNum();
        try {
            // A bad number shows an error, and nothing is applied.
            range = panel.getRange();
        } catch(Throwable t) {
            JOptionPane.showMessageDialog(cmbSetFor, "Please enter a valid nuumber", "Invalid Number Format", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Each chart entry whose notes include the kind's note, such as "E" for Escorts, has its
        // race and type set to the entered value in the range column picked in the panel.
        Vector entries = MasterShipChart.getMasterShipChart().getAllEntries();
        for(int i = 0; i < entries.size(); i++) {
            MasterShipChart.Entry entry = (MasterShipChart.Entry) entries.elementAt(i);
            String[] mscNotes = entry.getMscNotes();
            for(int j = 0; j < mscNotes.length; j++) {
                if(kindOfShip.getNote().equals(mscNotes[j])) {
                    ((ShipTypeVisibilityTableModel) tableShipType.getModel()).setRange(entry.getRace(), entry.getShipType(), numRange, range);
                    // Stops at the first matching note, so an entry is applied once even when the
                    // note repeats.
                    break;
                }
            }

        }
    }

    /**
     * Category pairing a display name with a chart note code, with a modifier flag stored beside
     * them.
     */
    public static class KindOfShip {
        private String name;
        private String note;
        private boolean modifier;

        public KindOfShip() {
        }

        public KindOfShip(String name, String note) {
            this(name, note, false);
        }

        public KindOfShip(String name, String note, boolean modifier) {
            this.name = name;
            this.note = note;
            this.modifier = modifier;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public boolean isModifier() {
            return modifier;
        }

        public void setModifier(boolean modifier) {
            this.modifier = modifier;
        }

        /**
         * True only when name and note are both null, as in the no-argument instance.
         */
        public boolean isEmpty() {
            return name == null && note == null;
        }

        /**
         * The combo displays this name.
         */
        public String toString() {
            return name;
        }
    }
}
