/*
 * Hosts the energy-allocation and movement panels as two tabs and tells a tab when it gains or
 * loses the selection, through the TabPanel selectPanel and unselectPanel calls. Every game-state
 * setter here (speeds, phase, impulse, turn) is forwarded to the movement panel only, so the
 * energy tab never receives these values.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ActionTabsPanel extends JPanel implements ChangeListener {
    GameController gc;
    JTabbedPane tabs;
    EnergyAllocationPanel ea;
    MovementPanel movePanel;
    
    /**
     * Tab that last received selectPanel; stateChanged unselects it before selecting the new one,
     * so at most one tab is selected at a time.
     */
    TabPanel currentPanel;
    
    public ActionTabsPanel(GameController gc) {
        this.gc = gc;
        
        init();
    }
    
    protected void init() {
        setLayout(new BorderLayout());
        
        tabs = new JTabbedPane();
        
        movePanel = new MovementPanel(gc);
        ea = new EnergyAllocationPanel(gc);
        
        add(tabs, BorderLayout.CENTER);
        
        tabs.addTab("Energy", ea);
        tabs.addTab("Movement", movePanel);
        tabs.addChangeListener(this);
        
        // The listener is registered after both tabs were added, so the automatic selection of the
        // first tab produced no event; this call gives that tab its first selectPanel. The cast
        // requires every tab to be a TabPanel.
        currentPanel = (TabPanel) tabs.getSelectedComponent();
        currentPanel.selectPanel();
    }
    
    public void stateChanged(ChangeEvent e) {
        // Ignores events that arrive before init has created the tab pane.
        if(tabs == null) { return; }
        
        // we switched tabs . . . unselect the current panel
        if(currentPanel != null) {
            currentPanel.unselectPanel();
        }
        currentPanel = null;
        
        int index = tabs.getSelectedIndex();
        
        // An index of -1 means no tab is selected, and currentPanel then stays null.
        if(index < 0) { return; }
        
        currentPanel = (TabPanel) tabs.getComponentAt(index);
        currentPanel.selectPanel();
    }
    
    // delegate current speed reports
    public void setCurrentSpeeds(List speeds) {
        movePanel.setCurrentSpeeds(speeds);
    }
    
    public void setCurrentPhase(int phase) {
        movePanel.setCurrentPhase(phase);
    }
    
    public void setCurrentImpulse(int impulse) {
        movePanel.setCurrentImpulse(impulse);
    }
    
    public void setCurrentTurn(int turn) {
        movePanel.setCurrentTurn(turn);
    }
    
}
