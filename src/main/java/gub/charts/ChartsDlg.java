/*
 * Window that shows each chart group of one chart type as a tab holding a ChartsGroupPanel, built
 * from the ids Charts lists for that group. Closing saves every tab's column widths and hides the
 * frame so it can be shown again.
 */
package gub.charts;

import gub.board.RestoreSavePosition;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class ChartsDlg extends JFrame implements RestoreSavePosition {
    String chartType;
    JTabbedPane tabs;

    public ChartsDlg(String title, String chartType) {
        super(title);
        this.chartType = chartType;
        init();
    }

    /**
     * Charts.loadCharts must have run for chartType, since getChartGroups returns null for an
     * unknown type and the tab loop would then fail.
     */
    protected void init() {
        this.tabs = new JTabbedPane();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        // add the tabs
        for (Enumeration e = Charts.getChartGroups(chartType); e.hasMoreElements();) {
            String group = (String)e.nextElement();
            // getCharts drops ids that have no loaded chart and keeps the group's order.
            tabs.addTab(group, new ChartsGroupPanel(getCharts(Charts.getChartGroupIds(chartType, group))));
        }
        // create the dialog
        setSize(400, 275);
        show();
        // now that the tables are realized, we can resize them
        for (int i = 0; i < tabs.getTabCount(); i++)
            ((ChartsGroupPanel)tabs.getComponentAt(i)).minimizeTables();
        // cleanup when window closes
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // The default close does nothing, so CloseCleanup alone decides what closing does: it
        // saves widths and hides.
        addWindowListener(new CloseCleanup());
    }
  
  public String getWindowName() {
    return "Chart"+chartType+"Windows"; 
  }
  
    protected Vector getCharts(Vector chartIds) {
        if (chartIds == null)
            return null;
        Vector charts = new Vector();
        for (int j = 0; j < chartIds.size(); j++) {
            Chart c = Charts.getChart(chartType, (String)chartIds.elementAt(j));
            if (c != null) {
                charts.addElement(c);
            }
        }
        return charts;
    }

    class CloseCleanup extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            // write out the latest chart column widths
            for (int i = 0; i < tabs.getTabCount(); i++)
                ((ChartsGroupPanel)tabs.getComponentAt(i)).saveChartColumnWidths();
            // hide not close - we allow this dlg to be shown again later on
            hide();
        }
    }
}
