/*
 * Colours a shared speed-plot grid by checking, for each cell's impulse, which of the given plots
 * has its speed in that column. One grid can therefore show the plots of several units, and the
 * earlier plot in the array wins a shared cell.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders several speed plots over one grid (row r is impulse r + 1, column c speed 32 - c). The
 * first plot with its speed in a cell colours it; impulses up to the locked one are shaded.
 */
public class MultiSpeedPlotCellRenderer extends DefaultTableCellRenderer
{
    SpeedPlotColor[] plots;
    Color lockColor;
    int lockImpulse;

    public MultiSpeedPlotCellRenderer(SpeedPlotColor[] plots, Color lockColor, int lockImpulse)
    {
        this.plots = plots;
        this.lockColor = lockColor;
        this.lockImpulse = lockImpulse;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component comp = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        // Selected cells keep the selection colours and get no plot colouring.
        if (isSelected)
            return comp;
        // Colours are reset on every call because the renderer component is reused from cell to
        // cell.
        comp.setForeground(Color.black);
        // With lockImpulse 5, rows 0 to 4 (impulses 1 to 5) are shaded. The default background is
        // taken from plots[0], so the array must not be empty.
        comp.setBackground(row < lockImpulse ? lockColor : plots[0].background);
        for (int i = 0; i < plots.length; i++)
        {
            SpeedPlot sp = plots[i].sp;
            // Reverse speeds match by absolute value, so speed -4 at impulse 3 fills row 2, column
            // 28, in the negative colour.
            if (sp.isSpeedSet(row + 1) && Math.abs(sp.getSpeed(row + 1)) == 32 - column)
            {
                comp.setBackground(sp.getSpeed(row + 1) < 0 ? plots[i].negative : plots[i].plotted);
                comp.setForeground(Color.white);
                // Stopping at the first match gives earlier plots priority over later ones.
                break;
            }
        }
        return comp;
    }

    /**
     * A plot with its colours: cell background, plotted speed, plotted reverse speed.
     */
    public static class SpeedPlotColor
    {
        SpeedPlot sp;
        Color background, plotted, negative;

        public SpeedPlotColor(SpeedPlot sp, Color background, Color plotted, Color negative)
        {
            this.sp = sp;
            this.background = background;
            this.plotted = plotted;
            this.negative = negative;
        }
    }
}
