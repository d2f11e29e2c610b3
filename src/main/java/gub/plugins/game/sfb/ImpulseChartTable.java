/*
 * Marks the current impulse row in yellow on the speed chart table. Cells in selected columns keep
 * whatever the parent's rendering gave them.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * The impulse chart with the columns of the current speeds selected and the row of the current
 * impulse marked.
 */
public class ImpulseChartTable extends SpeedChartTable {
    private int impulse = 0;

    public ImpulseChartTable(TableModel tableModel) {
        super(tableModel);
    }

    /** Marks the row of the impulse, 1 to the number of impulses; 0 marks none. */
    public void setImpulse(int impulse) {
        this.impulse = impulse;
        repaint();
    }

    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component comp = super.prepareRenderer(renderer, row, column);
        // The row is 0-based and the impulse is 1-based, so impulse 3 colours row 2. Cells in
        // other rows of unselected columns are reset to the table background, because the reused
        // renderer component would otherwise keep the yellow.
        if (row + 1 == impulse && !isColumnSelected(column)) {
            comp.setBackground(Color.yellow);
        } else if (!isColumnSelected(column)) {
            comp.setBackground(getBackground());
        }
        return comp;
    }
}
