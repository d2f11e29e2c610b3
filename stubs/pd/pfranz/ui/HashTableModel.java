// Stand-in for the outside library class pd.pfranz.ui.HashTableModel, written from its callers:
// shows a Hashtable as key/value rows, keys sorted; editing a value writes it back to the table.
package pd.pfranz.ui;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class HashTableModel extends AbstractTableModel
{
    private Hashtable hash;
    private Vector keys = new Vector();
    private String keyTitle;
    private String valueTitle;

    public HashTableModel(Hashtable hash, String keyTitle, String valueTitle)
    {
        this.keyTitle = keyTitle;
        this.valueTitle = valueTitle;
        setHashTable(hash);
    }

    public void setHashTable(Hashtable hash)
    {
        this.hash = hash;
        keys = new Vector(hash.keySet());
        Collections.sort(keys, (a, b) -> a.toString().compareTo(b.toString()));
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return keys.size();
    }

    public int getColumnCount()
    {
        return 2;
    }

    public String getColumnName(int col)
    {
        return col == 0 ? keyTitle : valueTitle;
    }

    public Object getValueAt(int row, int col)
    {
        Object key = keys.elementAt(row);
        return col == 0 ? key : hash.get(key);
    }

    public boolean isCellEditable(int row, int col)
    {
        return col == 1;
    }

    public void setValueAt(Object value, int row, int col)
    {
        hash.put(keys.elementAt(row), value);
        fireTableCellUpdated(row, col);
    }
}
