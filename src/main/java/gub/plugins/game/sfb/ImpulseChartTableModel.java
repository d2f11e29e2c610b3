/*
 * Computes each impulse-chart cell on demand from numOfImpulses alone. Columns map to speeds
 * counting down and rows to impulses, and SFBPlugin.doesSpeedMoveThisImpulse decides whether a
 * cell shows its speed.
 */
package gub.plugins.game.sfb;

/**
 * The impulse chart: one row per impulse, one column per speed from the highest down (to 0 when
 * the zero column is shown). A cell shows the speed when a unit at that speed moves in that
 * impulse.
 */
public class ImpulseChartTableModel extends SpeedChartTableModel {
    /** Adds a last column for speed 0, as the speed plot grid needs. */
    protected boolean zeroColumn = false;

    public ImpulseChartTableModel(int numOfImpulses) {
        super(numOfImpulses);
    }

    public ImpulseChartTableModel(int numOfImpulses, boolean zeroColumn) {
        super(numOfImpulses);
        this.zeroColumn = zeroColumn;
    }

    public int getColumnCount() { return zeroColumn ? numOfImpulses + 1 : numOfImpulses; }
    public int getRowCount() { return numOfImpulses; }

    public Object getValueAt(int row, int col) {
        // With 32 impulses, column 0 is speed 32, column 31 is speed 1, and the optional column 32
        // is speed 0; row 0 is impulse 1.
        int speed = numOfImpulses - col;
        if (SFBPlugin.doesSpeedMoveThisImpulse(speed, row + 1, numOfImpulses)) {
            return "" + speed;
        }
        return "";
    }
}
