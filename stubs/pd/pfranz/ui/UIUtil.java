// Stand-in for the outside library class pd.pfranz.ui.UIUtil, written from its callers.
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class UIUtil
{
    /**
     * OK and Cancel buttons sending the action commands "OK" and "CANCEL" to the listener. OK
     * becomes the default button of the owner's window.
     */
    public static JPanel getOkCancelButtons(Component owner, ActionListener listener)
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        ok.setActionCommand("OK");
        ok.addActionListener(listener);
        JButton cancel = new JButton("Cancel");
        cancel.setActionCommand("CANCEL");
        cancel.addActionListener(listener);
        panel.add(ok);
        panel.add(cancel);
        if (owner instanceof RootPaneContainer)
            ((RootPaneContainer)owner).getRootPane().setDefaultButton(ok);
        return panel;
    }

    /**
     * Sets each column's preferred width to fit its header and widest cell.
     */
    public static void optimizeTable(JTable table)
    {
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            TableCellRenderer renderer = column.getHeaderRenderer();
            if (renderer == null)
                renderer = table.getTableHeader().getDefaultRenderer();
            int width = renderer.getTableCellRendererComponent(table, column.getHeaderValue(),
                false, false, -1, col).getPreferredSize().width;
            for (int row = 0; row < table.getRowCount(); row++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
        }
    }

    /**
     * Blocks until the image has been loaded (or failed to load).
     */
    public static void waitToBeLoaded(Image image)
    {
        MediaTracker tracker = new MediaTracker(new JPanel());
        tracker.addImage(image, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
