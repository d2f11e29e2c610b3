// Stand-in for the outside library class pd.pfranz.ui.MatrixTableModel, written from its callers:
// a read-only table over a Matrix whose row 0 holds the column names.
package pd.pfranz.ui;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.matrix.Matrix;

public class MatrixTableModel extends AbstractTableModel
{
    private Matrix matrix;

    public MatrixTableModel(Matrix matrix)
    {
        this.matrix = matrix;
    }

    public int getColumnCount()
    {
        return matrix.getWidth();
    }

    public int getRowCount()
    {
        return Math.max(0, matrix.getHeight() - 1);
    }

    public String getColumnName(int col)
    {
        Object name = matrix.get(col, 0);
        return name == null ? "" : name.toString();
    }

    public Object getValueAt(int row, int col)
    {
        return matrix.get(col, row + 1);
    }
}
