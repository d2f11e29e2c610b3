// Stand-in for the outside library class pd.pfranz.ui.ListCellEditor, written from its callers:
// a cell editor choosing from a fixed list.
package pd.pfranz.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class ListCellEditor extends DefaultCellEditor
{
    public ListCellEditor(Object[] list)
    {
        super(new JComboBox(list));
    }

    public ListCellEditor(java.util.Vector list)
    {
        super(new JComboBox(list));
    }
}
