/*
 * Builds the "Terrain" tab of the modifier-range editor, a two-column table of terrain names and
 * their modifiers. The rows come from the terrain types found in the map overlay, merged with the
 * modifiers the board already holds, so newly found terrain appears alongside saved values. Import
 * replaces the rows with ones parsed from a CSV file, export writes the current rows out, and save
 * hands the table's list back to the board. Until save runs, edits live only in the table model.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.TerrainVisibility;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * panel which let the user set the terrain modifiers.
 */
public class TerrainModifierPanel extends JPanel implements ModifierRangeUI{
    GameController gc;
    /**
     * table which shows the terrain and all of the modifiers.
     */
    JTable table;

    public TerrainModifierPanel(GameController gc) {
        this.gc=gc;
        // Terrain names are collected from the map overlay's legend and then merged with the
        // board's stored TerrainVisibility list.
        List legendList = TerrainVisibility.createTerrainList(gc.getGameBoard().getMapOverlay());
        SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
        List result = TerrainVisibility.mergeTerrainList(board.getTerrainVisibility(), legendList);
        table=new JTable(new TerrainModifierTableModel(result));
        setLayout(new BorderLayout());
        add(new JScrollPane(table),BorderLayout.CENTER);
    }
    /**
     * @see gub.plugins.game.sfb_campaign.ui.ModifierRangeUI#getComponent()
     */
    public JComponent getComponent() {
        return this;
    }
    /**
     * @see gub.plugins.game.sfb_campaign.ui.ModifierRangeUI#getTitle()
     */
    public String getTitle() {
        return "Terrain";
    }
    
    /**
     * @see gub.plugins.game.sfb_campaign.ui.ModifierRangeUI#importFile(java.lang.String)
     */
    public void importFile(String filename) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(filename));
        // Unlike ship import, a bad line is not caught here. The exception ends the import, and
        // because setTerrainModifiers runs only after the loop, the table keeps its old rows.
        try {
            List modifiers = new ArrayList();
            String str;
            while((str=in.readLine())!=null) {
                TerrainVisibility terrain = new TerrainVisibility();
                terrain.processCSVString(str);
                if(terrain.getName()!=null)
                    modifiers.add(terrain);
            }
            ((TerrainModifierTableModel)table.getModel()).setTerrainModifiers(modifiers);           
        }finally {
            in.close();
        }
    }
    /**
     * @see gub.plugins.game.sfb_campaign.ui.ModifierRangeUI#exportFile(java.lang.String)
     */
    public void exportFile(String filename) throws IOException {
        PrintWriter out = new PrintWriter(new FileWriter(filename));
        try {
            List modifiers = ((TerrainModifierTableModel) table.getModel()).getTerrainModifiers();
            for(int i=0;i<modifiers.size();i++) {
                TerrainVisibility terrain = (TerrainVisibility) modifiers.get(i);
                out.println(terrain.getCSVString());
            }            
            // checkError brings out write failures that PrintWriter would otherwise hide.
            if (out.checkError())
                throw new IOException("Error writing " + filename);
        }finally {
            out.close();
        }
    }
    /**
     * save the generated terrain modifiers.
     */
    public void save() {
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        board.setTerrainVisibility(((TerrainModifierTableModel)table.getModel()).getTerrainModifiers());
    }
}
