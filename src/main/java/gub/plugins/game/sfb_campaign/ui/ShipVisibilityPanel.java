/*
 * Builds the "Ships" tab of the modifier-range editor: a scrolling table of ShipVisibility
 * entries, one per ship from ShipVisibility.getShipList, with one extra column for each range the
 * board defines. Table edits change only those entries. Import merges CSV lines into them, export
 * writes them out as CSV, and save copies each entry's ranges onto the matching UnitGamePiece. The
 * GameController kept at construction supplies the board for the range count and the game pieces
 * for save.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.GameController;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.ShipVisibility;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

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

public class ShipVisibilityPanel extends JPanel implements ModifierRangeUI {
    GameController gc;
    JTable table;
    
    public ShipVisibilityPanel(GameController gc) {
        List shipList = ShipVisibility.getShipList(gc);
        this.gc = gc;
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        // The range count is read once here and stored in the model, so the table's column count
        // stays fixed for the life of this panel.
        table=new JTable(new ShipVisibilityTableModel(shipList,board.getNumOfRanges()));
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
        return "Ships";
    }

    /**
     * @see gub.plugins.game.sfb_campaign.ui.ModifierRangeUI#importFile(java.lang.String)
     */
    public void importFile(String filename) throws IOException {
        // The reader is opened before the try, so a missing file throws here and there is nothing
        // yet to close.
        BufferedReader in=new BufferedReader(new FileReader(filename));
        SFBCampaignGameBoard board = (SFBCampaignGameBoard) gc.getGameBoard();
        try {
            List modifiers = new ArrayList();
            String line;
            while((line=in.readLine())!=null) {
                // Each line gets a fresh entry sized to the board's range count, so its range
                // slots line up with the table's range columns.
                ShipVisibility ship = new ShipVisibility(board.getNumOfRanges());
                // A line that fails to parse only prints its stack trace and is skipped, so the
                // rest of the file still loads.
                try {
                    ship.processCSVString(line,gc);
                    // Lines that parse to no name are dropped rather than added as empty rows.
                    if(ship.getName()!=null)
                        modifiers.add(ship);
                }catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Parsed entries are merged into the current list through
            // ShipVisibility.updateShipList, and setShipList then re-sorts the rows and tells the
            // table to redraw.
            List shipList = ((ShipVisibilityTableModel)table.getModel()).getShipList();
            ShipVisibility.updateShipList(shipList,modifiers);
            ((ShipVisibilityTableModel)table.getModel()).setShipList(shipList);
        }finally {
            in.close();
        }
    }

    /**
     * @see gub.plugins.game.sfb_campaign.ui.ModifierRangeUI#exportFile(java.lang.String)
     */
    public void exportFile(String filename) throws IOException {
        java.io.PrintWriter out=new java.io.PrintWriter(new FileWriter(filename));
        try {
            List ships = ((ShipVisibilityTableModel)table.getModel()).getShipList();
            for(int i=0;i<ships.size();i++) {
                ShipVisibility ship = (ShipVisibility) ships.get(i);
                out.println(ship.getCSVString());
            }            
            // PrintWriter hides write errors, so checkError is the only way a failed write becomes
            // an IOException for the caller.
            if (out.checkError())
                throw new IOException("Error writing " + filename);
        }finally {
            out.close();
        }
    }
    /**
     * save all of the changes
     */
    public void save() {
        List ships = ((ShipVisibilityTableModel)table.getModel()).getShipList();
        for(int i=0;i<ships.size();i++) {
            ShipVisibility ship = (ShipVisibility) ships.get(i);
            // Ships are matched to pieces by id, and an entry whose piece is not found is skipped
            // instead of failing the whole save.
            UnitGamePiece gp = (UnitGamePiece) gc.getGamePiece(ship.getId());
            if(gp!=null) {                
                gp.setVisibility(ship.getRanges());
            }
        }
    }
}
