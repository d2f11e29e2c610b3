// Stand-in for the outside library class pd.pfranz.ui.ColumnWidthSaverTable, written from its
// callers: a JTable that applies given column widths and keeps them when its columns are rebuilt.
package pd.pfranz.ui;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ColumnWidthSaverTable extends JTable
{
    /** widths by column index; null leaves the default widths */
    private int[] widths;

    public ColumnWidthSaverTable(TableModel model, int[] widths)
    {
        super(model);
        this.widths = widths;
        applyWidths();
    }

    /**
     * A structure change rebuilds the columns; the widths shown on screen are saved first and
     * put back afterwards.
     */
    public void createDefaultColumnsFromModel()
    {
        if (widths != null && isShowing()) {
            TableColumnModel cols = getColumnModel();
            for (int i = 0; i < cols.getColumnCount() && i < widths.length; i++)
                widths[i] = cols.getColumn(i).getWidth();
        }
        super.createDefaultColumnsFromModel();
        applyWidths();
    }

    private void applyWidths()
    {
        if (widths == null)
            return;
        TableColumnModel cols = getColumnModel();
        for (int i = 0; i < cols.getColumnCount() && i < widths.length; i++) {
            if (widths[i] > 0)
                cols.getColumn(i).setPreferredWidth(widths[i]);
        }
    }
}
