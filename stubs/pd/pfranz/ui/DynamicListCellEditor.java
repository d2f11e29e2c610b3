// Stand-in for the outside library class pd.pfranz.ui.DynamicListCellEditor, written from its
// callers: a combo box cell editor whose choices are asked for each time a cell is edited.
package pd.pfranz.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class DynamicListCellEditor extends DefaultCellEditor
{
    public interface ListChooser
    {
        /** The choices for the cell, in model indices. */
        Object[] getList(int row, int col);
    }

    private ListChooser chooser;

    public DynamicListCellEditor(ListChooser chooser)
    {
        super(new JComboBox());
        this.chooser = chooser;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
        int row, int column)
    {
        Object[] list = chooser.getList(table.convertRowIndexToModel(row),
            table.convertColumnIndexToModel(column));
        ((JComboBox)getComponent()).setModel(list == null ? new DefaultComboBoxModel()
            : new DefaultComboBoxModel(list));
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
