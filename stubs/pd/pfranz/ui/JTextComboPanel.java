// Stand-in for the outside library class pd.pfranz.ui.JTextComboPanel, written from its callers:
// a panel showing either a combo box of items or a free text field.
package pd.pfranz.ui;

import java.awt.BorderLayout;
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
