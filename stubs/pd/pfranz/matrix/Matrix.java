// Stand-in for the outside library class pd.pfranz.matrix.Matrix, written from its callers:
// a grid of values built from a Vector of row Vectors, read as get(column, row).
package pd.pfranz.matrix;

import java.util.Vector;

public class Matrix
{
    private Vector rows;

    public Matrix(Vector rows)
    {
        this.rows = rows;
    }

    /**
     * Null outside the grid; rows may be of different lengths.
     */
    public Object get(int x, int y)
    {
        if (y < 0 || y >= rows.size() || x < 0)
            return null;
        Vector row = (Vector)rows.elementAt(y);
        if (row == null || x >= row.size())
            return null;
        return row.elementAt(x);
    }

    /**
     * Length of the longest row.
     */
    public int getWidth()
    {
        int width = 0;
        for (int i = 0; i < rows.size(); i++) {
            Vector row = (Vector)rows.elementAt(i);
            if (row != null && row.size() > width)
                width = row.size();
        }
        return width;
    }

    public int getHeight()
    {
        return rows.size();
    }
}
