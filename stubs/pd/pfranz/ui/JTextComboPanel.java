// Stand-in for the outside library class pd.pfranz.ui.JTextComboPanel, written from its callers:
// a panel showing either a combo box of items or a free text field.
package pd.pfranz.ui;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JTextComboPanel extends JPanel
{
    private JComboBox combo = new JComboBox();
    private JTextField text = new JTextField(10);
    private boolean textField;

    public JTextComboPanel()
    {
        this(null);
    }

    public JTextComboPanel(Vector data)
    {
        super(new BorderLayout());
        setData(data);
    }

    /**
     * Shows the items in the combo box; with no items there is nothing to pick, so the text
     * field is shown instead.
     */
    public void setData(Vector data)
    {
        if (data == null || data.isEmpty()) {
            combo.setModel(new DefaultComboBoxModel());
            setText("");
            return;
        }
        combo.setModel(new DefaultComboBoxModel(data));
        showComponent(combo, false);
    }

    /**
     * Shows the text field holding the given text.
     */
    public void setText(String s)
    {
        text.setText(s);
        showComponent(text, true);
    }

    /**
     * The typed text, or in list mode the text of the selected item.
     */
    public String getText()
    {
        if (textField)
            return text.getText();
        Object item = combo.getSelectedItem();
        return item == null ? "" : item.toString();
    }

    public Object getSelectedItem()
    {
        return combo.getSelectedItem();
    }

    public void setSelectedItem(Object item)
    {
        combo.setSelectedItem(item);
    }

    /**
     * Shows the text field, or again the combo box when it has items.
     */
    public void setUseTextField(boolean useText)
    {
        if (useText)
            showComponent(text, true);
        else if (combo.getItemCount() > 0)
            showComponent(combo, false);
    }

    /**
     * Told of the combo box's selection changes.
     */
    public void addItemListener(ItemListener listener)
    {
        combo.addItemListener(listener);
    }

    public boolean isTextField()
    {
        return textField;
    }

    private void showComponent(JComponent comp, boolean isText)
    {
        textField = isText;
        removeAll();
        add(comp, BorderLayout.CENTER);
        revalidate();
        repaint();
    }
}
