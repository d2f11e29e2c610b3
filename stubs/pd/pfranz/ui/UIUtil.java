// Stand-in for the outside library class pd.pfranz.ui.UIUtil, written from its callers.
package pd.pfranz.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.MediaTracker;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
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
        return getOkCancelButtons(owner, listener, "OK", "Cancel");
    }

    /**
     * getOkCancelButtons with the given button texts; the commands stay "OK" and "CANCEL".
     */
    public static JPanel getOkCancelButtons(Component owner, ActionListener listener, String okText, String cancelText)
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(okText);
        ok.setActionCommand("OK");
        ok.addActionListener(listener);
        JButton cancel = new JButton(cancelText);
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

    /**
     * A label followed by the field.
     */
    public static JPanel addField(String label, JComponent field)
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel(label));
        panel.add(field);
        return panel;
    }

    /**
     * The menu item among the components, or in their sub-menus, with the action command; null
     * if none.
     */
    public static JMenuItem findActionItem(Component[] comps, String command)
    {
        for (int i = 0; i < comps.length; i++) {
            if (!(comps[i] instanceof JMenuItem))
                continue;
            JMenuItem item = (JMenuItem)comps[i];
            if (command.equals(item.getActionCommand()))
                return item;
            if (item instanceof JMenu) {
                item = findActionItem(((JMenu)item).getMenuComponents(), command);
                if (item != null)
                    return item;
            }
        }
        return null;
    }

    /**
     * The frame the component is in, or the frame owning its window; null if none.
     */
    public static Frame getFirstFrame(Component comp)
    {
        if (comp instanceof Frame)
            return (Frame)comp;
        Window window = comp == null ? null : SwingUtilities.getWindowAncestor(comp);
        while (window != null && !(window instanceof Frame))
            window = window.getOwner();
        return (Frame)window;
    }
}
