/*
 * Swing panel that shows one Chart either as an image or as a table of its matrix, chosen once at
 * construction. In table mode a mouse press on a cell parses that cell as a number and hands a
 * ValueSelectedEvent to the registered ValueSelectedListeners in the order they were added. Column
 * widths are kept under the chart name through Util: minimizeTable restores them over the
 * optimized layout and saveChartColumnWidths writes them back.
 */
package gub.charts;

import gub.Util;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.MatrixTableModel;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.ui.SwingImagePanel;

public class ChartPanel extends JPanel {
    Chart chart;
    JTable table;
    ImageIcon img;

    public ChartPanel(Chart chart) {
        this.chart = chart;
        init();
    }

    protected void init() {
        if (chart.isImageChart())
            initImage();
        else 
            initTable();
    }
    
    protected void initImage()
    {
        SwingImagePanel imgPanel = new SwingImagePanel();
        try {
            ImageIcon icon = Util.loadImage(chart.getImagePath(), true);
            imgPanel.setImage(icon.getImage());
            setLayout(new BorderLayout());
            add(imgPanel, BorderLayout.CENTER);
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
        }
    }
    
    protected void initTable()
    {
        this.table = new JTable(new MatrixTableModel(chart.getMatrix()));
        JLabel label = new JLabel(chart.getName());
        this.table.addMouseListener(new ClickListener(table));
        // Reordering is off because handleEvent passes view column indexes straight to the matrix,
        // so a moved column would read the wrong cell.
        this.table.getTableHeader().setReorderingAllowed(false);
        setLayout(new BorderLayout());
        add(label, BorderLayout.NORTH);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Widths are fixed first so the viewport size set on the next line matches the compacted
        // table.
        minimizeTable();
        table.setPreferredScrollableViewportSize(table.getPreferredSize());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    ///////////////////////////////////////////////////////////////
    // attempts to fit the table as compactly as possible
    ///////////////////////////////////////////////////////////////
    public void minimizeTable() {
        if (table == null)
            return;
        // Optimized widths come first, then any saved widths for a chart of the same name override
        // them; charts sharing a name share one stored key.
        UIUtil.optimizeTable(table);
        // attempt to restore user column width preferences
        Util.restoreColumnWidths(table, chart.getName() + ".colWidths");
    }

    ///////////////////////////////////////////////////////////////
    // saves the current column widths for this chart
    ///////////////////////////////////////////////////////////////
    public void saveChartColumnWidths() {
        if (table == null)
            return;
        Util.saveColumnWidths(table, chart.getName() + ".colWidths");
    }

///////////////////////////////////////////////////////////////
// notifies listeners when damage selected from a chart by clicking on the chart
///////////////////////////////////////////////////////////////
    Vector vec = new Vector();
    /**
     * Duplicates are not checked, so a listener added twice is notified twice; each
     * removeValueListener call drops one occurrence.
     */
    public void addValueListener(ValueSelectedListener l) {
        if (l == null)
            return;
        vec.addElement(l);
    }

    public void removeValueListener(ValueSelectedListener l) {
        if (l == null)
            return;
        vec.removeElement(l);
    }

    protected void notifyValueListeners(ValueSelectedEvent e) {
        for (int i = 0; i < vec.size(); i++) {
            ((ValueSelectedListener)vec.elementAt(i)).valueSelected(e);
        }
    }

    ///////////////////////////////////////////////////////////////
    // handle clicks on the chart
    ///////////////////////////////////////////////////////////////
    class ClickListener extends MouseAdapter {
        JTable table;

        public ClickListener(JTable table) {
            this.table = table;
        }

        protected void handleEvent(MouseEvent e) {
            int col = table.columnAtPoint(e.getPoint());
            int row = table.rowAtPoint(e.getPoint());
            // Column 0 and presses outside any row (rowAtPoint gives -1) are ignored; table row r
            // reads matrix row r+1, so a press at row 0, column 2 reads get(2, 1).
            if (col >= 1 && row >= 0) {
                String val = (String)chart.getMatrix().get(col, row + 1);
                try {
                    // Any Throwable from parsing or from a listener is swallowed, so an
                    // unparseable cell sends nothing and a listener that throws stops the ones
                    // after it.
                    double num = ValueUtil.getDoubleValue(val);
                    notifyValueListeners(new ValueSelectedEvent(num));
                } catch (Throwable t) {}
            }
        }

        public void mousePressed(MouseEvent e) {
            handleEvent(e);
        }
    }

    ///////////////////////////////////////////////////////////////
    // value clicked on, wrapper for passing events to ValueSelectedListeners
    ///////////////////////////////////////////////////////////////
    public class ValueSelectedEvent {
        double value;

        public ValueSelectedEvent(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    ///////////////////////////////////////////////////////////////
    // provide a listener for user clicking on a chart element
    ///////////////////////////////////////////////////////////////
    public abstract static class ValueSelectedListener {
        public abstract void valueSelected(ValueSelectedEvent e);
    }
}
