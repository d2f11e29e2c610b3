// Stand-in for the outside library class pd.pfranz.form.FormPanel, written from its callers: a
// table of a form's lines with a column for each of the last turns.
package pd.pfranz.form;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class FormPanel extends JPanel
{
    Form form;
    int turnsShown;
    int decimals;
    FormTableModel model = new FormTableModel();
    JTable table;

    /**
     * colWidths are the widths of the first columns; turnsShown the number of turn columns, the
     * current turn last; decimals the places the values show.
     */
    public FormPanel(Component parent, Form form, int[] colWidths, int turnsShown, int decimals)
    {
        this.form = form;
        this.turnsShown = turnsShown;
        this.decimals = decimals;
        table = new JTable(model);
        for(int i = 0; i < colWidths.length && i < table.getColumnCount(); i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(colWidths[i]);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void startTurn()
    {
        stopEditing();
        form.startTurn();
        model.fireTableStructureChanged();
    }

    public void submit()
    {
        stopEditing();
        form.submit();
        model.fireTableDataChanged();
    }

    void stopEditing()
    {
        if(table.getCellEditor() != null)
            table.getCellEditor().stopCellEditing();
    }

    /** The turn of the column, or -1 for a column before the first turn. */
    int turnOf(int col)
    {
        return form.getTurnCount() - turnsShown + col - 1;
    }

    class FormTableModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            return form.getLineCount();
        }

        public int getColumnCount()
        {
            return 1 + turnsShown;
        }

        public String getColumnName(int col)
        {
            if(col == 0)
                return "Line";
            int turn = turnOf(col);
            return turn < 0 ? "" : "Turn " + (turn + 1);
        }

        public Object getValueAt(int row, int col)
        {
            if(col == 0)
                return form.getLine(row).getText();
            int turn = turnOf(col);
            if(turn < 0)
                return "";
            double value = Double.parseDouble(form.getValue(form.getLine(row).getRefName(), turn));
            return String.format("%." + decimals + "f", value);
        }

        /** Only the current turn's entered lines, until it is submitted. */
        public boolean isCellEditable(int row, int col)
        {
            int turn = turnOf(col);
            return col > 0 && turn >= 0 && turn == form.getTurnCount() - 1 && !form.isSubmitted(turn)
                && !FormEngine.COMPUTED.equals(form.getLine(row).getType());
        }

        public void setValueAt(Object value, int row, int col)
        {
            int turn = turnOf(col);
            try
            {
                form.setValue(form.getLine(row).getRefName(), turn, Double.parseDouble(value.toString().trim()));
            } catch(NumberFormatException e)
            {
                return;
            }
            FormEngine.compute(form, turn);
            fireTableDataChanged();
        }
    }
}
