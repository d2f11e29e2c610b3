/*
 * Shows an SSD as a scrolling JTable backed by SsdTableModel, and meets SSDModify by passing SSD
 * swaps, refreshes and edit-mode changes through to that model.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class TextSSDComponent extends JPanel implements SSDModify {
    JTable ssdTable;
    SsdTableModel ssdModel;
    
    public TextSSDComponent(SSD ssd) {
        this.ssdModel = new SsdTableModel(ssd);
        this.ssdTable = new JTable(ssdModel);
        setLayout(new BorderLayout());
        add(new JScrollPane(ssdTable), BorderLayout.CENTER);
        
    }

    public void setSSD(SSD ssd) {
        ssdModel.setSsd(ssd);
    }
    
    /**
     * Rebuilds the model's summary data before repainting so the table shows current values.
     */
    public void update() {
        ssdModel.updateSummary();
        repaint();
    }
    
    /**
     * EDIT_MODE enables editing and any other value disables it. An unchanged state returns before
     * setEditable is called.
     */
    public void setMode(int mode) {
        boolean turnOn = (mode == EDIT_MODE);
        if (turnOn == ssdModel.isEditable())
           return;
        ssdModel.setEditable(turnOn);
    }
    
}
