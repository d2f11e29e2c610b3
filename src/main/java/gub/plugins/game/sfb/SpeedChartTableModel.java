package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

/**
 * Model for displaying the impulse chart.
 */
public class SpeedChartTableModel extends AbstractTableModel {
    /**
     * Columns run from the highest impulse down to 1.
     */
    protected int numOfImpulses = 0;
    
    /** Creates a new instance of SpeedChartTableModel */
    public SpeedChartTableModel() {
    }
    public SpeedChartTableModel(int numOfImpulses) {
        this.numOfImpulses = numOfImpulses;
    }
    
    public void setNumberOfImpulses(int numOfImpulses) {
        this.numOfImpulses = numOfImpulses;
        // Signals a structure change so the table rebuilds its columns and headers for the new
        // count.
        fireTableStructureChanged();
    }
    
    /**
     * Converts a speed to a column. Returns -1 if it cannot be in this model
     * Negative speeds are treated as positive
     */
    public int convertSpeedToColumn(int speed) {
        speed = Math.abs(speed);
        if ((speed < 1) || (speed > numOfImpulses)) return -1;
        // With 32 impulses, speed 32 gives column 0, speed 1 gives column 31, speed -5 gives
        // column 27, and speeds 0 or 33 give -1.
        return numOfImpulses - speed;
    }

    public String getColumnName(int col) { return ""+(numOfImpulses - col); }
    public int getColumnCount() { return numOfImpulses; }
    /**
     * Always exactly one row, which holds the impulse numbers.
     */
    public int getRowCount() { return 1; }
    
    public Object getValueAt(int row, int col) {
        return "" + (numOfImpulses - col);
    }
    
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
}
