/*
 * Shows a piece's attributes as a two-column Swing table model. Each row takes one name from the
 * given array: column 0 shows the name, or the column list's heading for it when a list is given,
 * and column 1 shows the container's formatted text for it. The array and container are the ones
 * passed in, so rows and values follow them each time the table asks.
 */
package gub.gp;

import gub.plugins.game.GamePlugin;

import javax.swing.table.AbstractTableModel;

/**
 * Two columns, Attribute and Value: one row per attribute name, headed as the plug-in's column
 * list names it.
 */
public class GamePieceAttributeTableModel extends AbstractTableModel {
    GamePlugin.ColumnDescriptionList colList;
    AttributeContainer ac;
    String[] attributes;

    public GamePieceAttributeTableModel(GamePlugin.ColumnDescriptionList colList, AttributeContainer ac,
            String[] attributes) {
        this.colList = colList;
        this.ac = ac;
        this.attributes = attributes;
    }

    public int getRowCount() {
        // A null array gives an empty table rather than an error.
        return attributes == null ? 0 : attributes.length;
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "Attribute" : "Value";
    }

    public Object getValueAt(int row, int col) {
        if (col == 0) {
            return colList == null ? attributes[row] : colList.getColumnHeading(attributes[row]);
        }
        return ac.getFormattedAttribute(attributes[row]);
    }
}
