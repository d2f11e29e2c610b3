/*
 * Gives each chart in a vector its own ChartPanel, stacks them one per row in a scroll pane, and
 * forwards table minimizing and column-width saving to every panel.
 */
package gub.charts;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The charts of one group, one ChartPanel each, stacked in a scroll pane.
 */
public class ChartsGroupPanel extends JPanel {
    /**
     * Holds the panels in chart order, for the two forwarding methods.
     */
    Vector panels = new Vector();

    public ChartsGroupPanel(Vector charts) {
        // Builds the group with no value listener.
        this(charts, null);
    }

    public ChartsGroupPanel(Vector charts, ChartPanel.ValueSelectedListener listener) {
        JPanel inner = new JPanel(new GridLayout(0, 1));
        // A null vector gives an empty scroll pane.
        if (charts != null) {
            for (int i = 0; i < charts.size(); i++) {
                ChartPanel panel = new ChartPanel((Chart)charts.elementAt(i));
                panel.addValueListener(listener);
                panels.addElement(panel);
                inner.add(panel);
            }
        }
        setLayout(new java.awt.BorderLayout());
        add(new JScrollPane(inner), java.awt.BorderLayout.CENTER);
    }

    public void minimizeTables() {
        for (int i = 0; i < panels.size(); i++) {
            ((ChartPanel)panels.elementAt(i)).minimizeTable();
        }
    }

    public void saveChartColumnWidths() {
        for (int i = 0; i < panels.size(); i++) {
            ((ChartPanel)panels.elementAt(i)).saveChartColumnWidths();
        }
    }
}
