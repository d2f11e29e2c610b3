package gub.plugins.game.sfb;

import java.awt.AWTEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * Displays a table of the impulses and displays which ones are part of the current speed.
 */
public class SpeedChartTable extends JTable {
    /** Contains Integers of the current speeds for this ship */
    List currentSpeeds = new ArrayList();
    
    public SpeedChartTable(TableModel tableModel) {
        super(tableModel);
        
        // Disables the mouse listener...  so we don't get those events.
        disableEvents(AWTEvent.MOUSE_EVENT_MASK);
        disableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // Multiple intervals let several non-adjacent speed columns be highlighted at once. Only
        // whole columns are selected, never rows.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); // allows for multiple selection
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(true);
    }
    
    // Mouse events are disabled, so no point is reported as contained.
    public boolean contains(int x, int y) {
        return false;
    }
    
    /** Clear all speeds */
    public void clearSpeeds() {
        clearSelection();
        currentSpeeds = new Vector();
    }
    /** Sets an array of speeds... */
    public void setSpeeds(int[] speeds) {
        clearSpeeds();
        if (speeds == null) {
            currentSpeeds = new Vector();
        }else {
            for (int i = 0; i < speeds.length; i++) {
                // Speeds that fall outside the chart are skipped.
                setSpeed(speeds[i]);
            }
            repaint();
        }
    }
    /** Sets a list of speeds to be colored in...  the List contains only Integers */
    public void setSpeeds(List speeds) {
        clearSpeeds();
        if (speeds == null) {
            currentSpeeds = new Vector();
        }else {
            for (int i = 0; i < speeds.size(); i++) {
                setSpeed((Integer)speeds.get(i));
            }
            repaint();
        }
    }
    /** Adds the speed to the selection */
    public void setSpeed(int speed) {setSpeed(new Integer(speed));}
    public void setSpeed(Integer speed) {
        if (speed == null) return;
        int column;
        
        // The model must be a SpeedChartTableModel, otherwise this cast throws.
        SpeedChartTableModel tableModel = (SpeedChartTableModel)getModel();
        column = tableModel.convertSpeedToColumn(speed.intValue());
        
        if (column >= 0) {
            addColumnSelectionInterval(column, column);
            // The same speed set twice is added to the list twice.
            currentSpeeds.add(speed);
        }
    }
    
    /** Removes the speed from the selection */
    public void clearSpeed(int speed) {
        // Boxed so that List.remove(Object) is called instead of remove(int index); one matching
        // entry is removed.
        Integer newSpeed = new Integer(speed);
        int column;

        SpeedChartTableModel tableModel = (SpeedChartTableModel)getModel();
        column = tableModel.convertSpeedToColumn(speed);
        if (column >= 0) {
            removeColumnSelectionInterval(column, column);
            currentSpeeds.remove(newSpeed);
        }
    }
}
