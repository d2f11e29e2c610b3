/*
 * Edits the campaign board's list of per-hex visibility modifiers as a table backed by a
 * HexVisbilityModiferTableModel. The constructor loads the form, finds the buttons and table by
 * component name, and seeds the model with the board's hex visibility list and map. The buttons
 * add one typed hex, every hex on the board, or only the hexes the map overlay defines, or remove
 * the selected row. Every change goes through the table model. Import and export move the
 * modifiers to and from a text file, one CSV line per modifier, and save writes the model's list
 * back to the board.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;
import com.cim.util.swing.DlgUtils;

import gub.GameController;
import gub.plugins.game.sfb_campaign.HexVisbilityModifer;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

public class HexVisibilityModifierPanel extends JPanel implements ActionListener, ModifierRangeUI {
    /**
     * Source of the board and map; the handlers fetch the board through it each time they run.
     */
    GameController gc;
    private JButton btnAdd;
    private JButton btnRemove;
    private JButton btnAddAll;
    private JButton btnAddDefined;
    private JTable tableHexModifiers;

    public HexVisibilityModifierPanel(GameController gc) {
        this.gc = gc;
        setLayout(new BorderLayout());
        JPanel panel = FoamLoader.loadResource("forms/sfb_campaign/HexBasedModifiers.gui_xml");
        add(panel, BorderLayout.CENTER);
        // The cast requires the controller to hold a campaign board, whose hex visibility list and
        // map seed the table model.
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        btnAdd = (JButton) DialogResource.getComponentByName(panel, "btnAdd");
        btnRemove = (JButton) DialogResource.getComponentByName(panel, "btnRemove");
        btnAddAll = (JButton) DialogResource.getComponentByName(panel, "btnAddAll");
        btnAddDefined = (JButton) DialogResource.getComponentByName(panel, "btnAddDefined");
        tableHexModifiers = (JTable) DialogResource.getComponentByName(panel, "tableHexModifiers");
        tableHexModifiers.setModel(new HexVisbilityModiferTableModel(board.getHexVisibility(), board.getMap()));
        btnAdd.addActionListener(this);
        btnRemove.addActionListener(this);
        btnAddAll.addActionListener(this);
        btnAddDefined.addActionListener(this);
    }

    /**
     * Every button sends its event here, and DlgUtils.invokeHandler receives the panel with the
     * event; the on-prefixed methods below carry the buttons' component names.
     */
    public void actionPerformed(ActionEvent e) {
        DlgUtils.invokeHandler(this, e);
    }

    public void onbtnAdd() {
        // A cancelled dialog returns null and ends the method. Otherwise the text is parsed
        // against the board's map, and text that yields no location shows an error instead of
        // adding a row.
        String hex = JOptionPane.showInputDialog(tableHexModifiers, "Enter Hex:", "");
        if(hex == null) {
            return;
        }
        BoardLocation loc = gc.getGameBoard().getMap().convertStringToBoardLocation(hex);
        if(loc == null) {
            JOptionPane.showMessageDialog(tableHexModifiers, "Illegal Format for Hex Location", "Bad Format", JOptionPane.ERROR_MESSAGE);
            return;
        }
        HexVisbilityModifer hexMod = new HexVisbilityModifer();
        hexMod.setLocation(loc);
        ((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).addModifier(hexMod);
    }

    public void onbtnRemove() {
        // getSelectedRow gives -1 when nothing is selected, so nothing is removed then.
        if(tableHexModifiers.getSelectedRow() < 0) {
            return;
        }
        ((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).removeModifier(tableHexModifiers.getSelectedRow());
    }

    /**
     * Adds one modifier per hex, with coordinates running from 1 up to and including the board
     * size on each axis; a 3 by 2 board adds six rows, each x from 1 to 3 paired with each y from
     * 1 to 2.
     */
    public void onbtnAddAll() {
        BoardLocation size = gc.getGameBoard().getBoardSize();
        for(int x = 1; x <= size.x; x++) {
            for(int y = 1; y <= size.y; y++) {
                HexVisbilityModifer hexMod = new HexVisbilityModifer();
                hexMod.setLocation(new BoardLocation(x, y));
                ((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).addModifier(hexMod);
            }
        }
    }

    /**
     * Walks the same 1-based grid as onbtnAddAll but keeps only hexes for which the overlay finds
     * a legend entry; without an overlay nothing is added.
     */
    public void onbtnAddDefined() {
        BoardLocation size = gc.getGameBoard().getBoardSize();
        if(gc.getGameBoard().getMapOverlay() != null) {
            for(int x = 1; x <= size.x; x++) {
                for(int y = 1; y <= size.y; y++) {
                    BoardLocation loc = new BoardLocation(x, y);
                    HexVisbilityModifer hexMod = new HexVisbilityModifer();
                    MapOverlay.LegendEntry legend = gc.getGameBoard().getMapOverlay().findLegendEntry(loc);
                    if(legend != null) {
                        hexMod.setLocation(loc);
                        ((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).addModifier(hexMod);
                    }
                }
            }
        }
    }

    // Implement the ModifierRangeUI
    public JComponent getComponent() {
        return this;
    }

    public String getTitle() {
        return "Hex";
    }

    /**
     * Each line is parsed with the board's map and kept only if it produced a location. The table
     * is replaced only after the whole file has been read, so a read error leaves the current rows
     * as they were, and the reader is closed in either case.
     */
    public void importFile(String filename) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(filename));
        try {
            List modifiers = new ArrayList();
            String line = null;
            while ((line = in.readLine()) != null) {
                HexVisbilityModifer hex = new HexVisbilityModifer();
                hex.processCSVString(gc.getGameBoard().getMap(), line);
                if(hex.getLocation() != null) {
                    modifiers.add(hex);
                }
            }
            ((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).setModifiers(modifiers);
        } finally {
            in.close();
        }
    }

    /**
     * Writes one CSV line per modifier in table order. PrintWriter hides write failures, so
     * checkError is queried to turn them into an IOException, and the file is still closed when
     * that exception is thrown.
     */
    public void exportFile(String filename) throws IOException {
        PrintWriter out = new PrintWriter(new FileWriter(filename));
        try {
            List modifiers = ((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).getModifiers();
            for(int i = 0; i < modifiers.size(); i++) {
                HexVisbilityModifer hex = (HexVisbilityModifer) modifiers.get(i);
                out.println(hex.getCSVString(gc.getGameBoard().getMap()));
            }
            if (out.checkError())
                throw new IOException("Error writing " + filename);
        } finally {
            out.close();
        }
    }

    /**
     * Hands the model's current modifier list to the board through setHexVisibility.
     */
    public void save() {
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        board.setHexVisibility(((HexVisbilityModiferTableModel) tableHexModifiers.getModel()).getModifiers());
    }
}
