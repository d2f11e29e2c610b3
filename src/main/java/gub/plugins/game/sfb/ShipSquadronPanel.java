/*
 * Lays out one squadron's ships in a four-column grid, one ShipSSDPanel per ship. The ships map,
 * keyed by game-piece ID, tracks which ships belong to the squadron. addShip and removeShip update
 * the map and the panel's child components together, so the map can answer membership, count and
 * rename queries without searching the components. Each ShipSSDPanel stacks the ship's label and a
 * one-row attribute table above a scaled SSD display.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePieceAttributes;
import gub.gp.SingleRowGamePieceAttributesTableModel;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Displays a table of The squadron board
 */
public class ShipSquadronPanel extends JPanel {
    String name;
    /**
     * Maps each ship's game-piece ID to the ShipSSDPanel shown for it.
     */
    HashMap ships = new HashMap();
    boolean ownShips;
    
    public ShipSquadronPanel(String name, boolean ownShips) {
        this.name = name;
        this.ownShips = ownShips;
        init();
    }
    
    protected void init() {
        // Zero rows lets the grid add rows as ships arrive, with four columns and 2-pixel gaps.
        // For example, five ships take two rows.
        setLayout(new GridLayout(0, 4, 2, 2));
    }
    
    public String getSquadronName() {
        return name;
    }
    
    public void addShip(SFBShipGamePieceAttributes shipAttribs) {
        // Ships without an SSD are skipped entirely, so they never appear in the map or the grid.
        if ((shipAttribs == null) || (shipAttribs.getSSD() == null)) {return;}
        
        ShipSSDPanel shipPanel = new ShipSSDPanel(shipAttribs, ownShips);
        ships.put(shipAttribs.getID(), shipPanel);
        add(shipPanel);
    }
    public void removeShip(SFBShipGamePieceAttributes shipAttribs) {
        if (shipAttribs == null) return;
        
        // The panel is found by ID, so an ID that was never added is ignored without changing
        // anything.
        ShipSSDPanel shipPanel = (ShipSSDPanel)ships.get(shipAttribs.getID());
        if (shipPanel != null) {
            ships.remove(shipAttribs.getID());
            remove(shipPanel);
        }
    }
    /**
     * Matches on the name stored in each panel, not on the ID, and stops at the first match.
     * HashMap iteration order is unspecified, so when two panels share a name, which one is
     * renamed is not fixed.
     */
    public boolean renameShipName(String fromLabel, String toLabel) {
        ShipSSDPanel panel = null;
        for (Iterator iter = ships.values().iterator(); iter.hasNext(); ) {
            panel = (ShipSSDPanel) iter.next();
            if (fromLabel.equals(panel.getShipName())) {
                panel.setShipName(toLabel);
                return true;
            }
        }
        return false;
    }
    public void updateShipName(SFBShipGamePieceAttributes shipAttribs) {
        if (shipAttribs == null) return;
        
        ShipSSDPanel shipPanel = (ShipSSDPanel)ships.get(shipAttribs.getID());
        if (shipPanel != null)
            shipPanel.setShipName(shipAttribs.getLabel());
    }
    public void updateShipAttributes(SFBShipGamePieceAttributes shipAttribs) {
        if (shipAttribs == null) return;
        
        ShipSSDPanel shipPanel = (ShipSSDPanel)ships.get(shipAttribs.getID());
    }
    
    public int getNumOfShips() {
        return ships.size();
    }
    /**
     * Returns a new list each call, so callers can change it without affecting the squadron. The
     * order follows the HashMap's key order.
     */
    public List getShipIds() {
        ArrayList list = new ArrayList();
        
        list.addAll(ships.keySet());
        
        return list;
    }
    public boolean isPartOfSquadron(String shipId) {
        return ships.containsKey(shipId);
    }
    
    /**
     * Class for displaying a ship on the overall display
     */
    static class ShipSSDPanel extends JPanel {
        Component comp;
        JScrollPane scroller;
        JTable table;
        String shipName;
        
        public ShipSSDPanel(GamePieceAttributes attribs, boolean ownShip) {
            // The SSD is read from the attributes under the "SSD" key. When it is missing, the
            // constructor returns early, leaving an empty panel with a null component.
            SSD ssd = (SSD)attribs.getAttribute("SSD");
            if (ssd == null) { return; }
            
            String baseDir = attribs.getPluginDir();
            // The SSD builds its own Swing view from the plugin id, plugin directory and the
            // resource-loading setting. BaseSSDComponent views are switched to scaled drawing so
            // they fit a grid cell.
            JComponent ssdComponent = ssd.createUI(attribs.getPluginId(), baseDir, GUB.loadFilesAsResource());
            ssdComponent.setLocation(0,0);
            if (ssdComponent instanceof BaseSSDComponent) {
                ((BaseSSDComponent)ssdComponent).setScale(true);
            }
                
            comp = ssdComponent;
            init(attribs.getGameController(), attribs, comp);
        }
        
        public Component getSSDComponent() {
            return comp;
        }
        public JScrollPane getScroller() {
            return scroller;
        }
        
        public String getShipName() {
            return shipName;
        }
        public void setShipName(String name) {
            shipName = name;
        }
        
        protected void init(GameController gc, GamePieceAttributes attribs, Component comp) {
            // The one-row table shows just these three attributes of the ship.
            table = new JTable(new SingleRowGamePieceAttributesTableModel(gc, attribs, new String[] { "current_speed", "total_ew", "doubling_status" }));
            
            setLayout(new BorderLayout());
            JPanel topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            topPanel.add(new JLabel(attribs.getLabel(), JLabel.CENTER), BorderLayout.NORTH);
            topPanel.add(new JScrollPane(table), BorderLayout.CENTER);
            setShipName(attribs.getLabel());
            add(topPanel, BorderLayout.NORTH);
            add(comp, BorderLayout.CENTER);
            
            // Sizing the viewport to the table's preferred size keeps the scroll pane from
            // reserving extra height beyond the single row.
            table.setPreferredScrollableViewportSize(table.getPreferredSize());

            // The table is display-only: it takes no focus and allows no row, column or cell
            // selection.
            table.setFocusable(false);
            table.setRowSelectionAllowed(false);
            table.setColumnSelectionAllowed(false);
            table.setCellSelectionEnabled(false);
        }
    }
}
