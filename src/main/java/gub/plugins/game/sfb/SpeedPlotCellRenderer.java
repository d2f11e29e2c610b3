/*
 * Colors the speed plot grid: the cell at row r and column c is highlighted when the magnitude of
 * the plot's speed at impulse r + 1 equals 32 - c, red for a negative speed and black for a
 * positive one. Until any break is plotted, the row of the current impulse is shown red instead.
 */
package gub.plugins.game.sfb;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SpeedPlotCellRenderer extends DefaultTableCellRenderer
{


    /**
     * The panel passes in its own SpeedPlot, so edits to it appear on the next repaint without
     * resetting the renderer.
     */
    SpeedPlot sp;
    private int currentImpulse = -1;

    public SpeedPlotCellRenderer(SpeedPlot sp, int imp)
    {
        this.sp = sp;
        currentImpulse = imp;
        System.out.println("SpeedPlotCellRenderer: imp = " + imp);
    }




    public void setSpeedPlot(SpeedPlot sp)
    {
        this.sp = sp;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        Component comp = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        // Selected cells keep the default selection colors; each unselected branch sets both
        // colors because the same component paints every cell.
        if (!isSelected)
        {
            if (sp.isSpeedSet(row+1))
            {
                int speed = sp.getSpeed(row+1);
                if (java.lang.Math.abs(speed) == 32 - column)
                {
                    if (speed < 0)
                    {
                        comp.setBackground(Color.red);
                        comp.setForeground(Color.white);
                    }
                    else
                    {
                        comp.setBackground(Color.black);
                        comp.setForeground(Color.white);
                    }
                }
                else
                {
                    comp.setBackground(Color.white);
                    comp.setForeground(Color.black);
                }
            }
            // color the current impulse
            else if (row+1 == getCurrentImpulse())
            {
                comp.setBackground(Color.red);
                comp.setForeground(Color.black);
            }
            else
            {
                comp.setBackground(Color.white);
                comp.setForeground(Color.black);
            }
        }
        return comp;
    }


    public int getCurrentImpulse()
    {
        return currentImpulse;
    }



    public void setCurrentImpulse(int currentImpulse)
    {
        this.currentImpulse = currentImpulse;
    }



}
