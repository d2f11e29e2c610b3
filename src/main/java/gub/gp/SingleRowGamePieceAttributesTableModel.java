package gub.gp;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import javax.swing.table.AbstractTableModel;

/**
 * Table model to display the properties of a single GamePieceAttribute
 * object.
 */
public class SingleRowGamePieceAttributesTableModel extends AbstractTableModel {
    GamePieceAttributes gpa;
    String[] attribs;
    String[] attribNames;
    boolean isEditable;
    GameController gc;

    /**
     * Standard constructor
     * @param gpa A GamePieceAttributes object whose properties should be
     *            visible in the table
     * @param attribs A list of all properties that should be viewable
     * @param editable If true, the properties can be edited in the table
     */
    public SingleRowGamePieceAttributesTableModel(GameController gc, GamePieceAttributes gpa,
                                        String[] attribs, boolean editable) {
        this.gpa = gpa;
        this.attribs = attribs;
        this.isEditable = editable;
        this.gc = gc;
        // Must run after gc is assigned, because the headings are looked up through the
        // controller. attribs must not be null here, even though the count methods allow it.
        this.attribNames = this.getAttributeNames(attribs);
    }

    /**
     * Default constructor - calls the other constructor with editable set to false
     * @param gpa the game piece attribute list
     * @param attribs the list of attributes
     */
    public SingleRowGamePieceAttributesTableModel(GameController gc, GamePieceAttributes gpa,
                                        String[] attribs) {
        this(gc, gpa, attribs, false);
    }

    /**
     * Parallel to attribs: names[i] is the heading for attribs[i].
     */
    protected String[] getAttributeNames(String[] attribs) {
        GamePlugin.ColumnDescriptionList colList = gc.getGamePlugin().getColumnsList();
        String[] names = new String[attribs.length];
        for (int i=0;i<attribs.length;i++) {
            names[i] = colList.getColumnHeading(attribs[i]);
        }
        return names;
    }


    /**
     * Change which object is described in the table model
     * @param obj New (different) GamePieceAttributes object
     */
    public void setAttributeObject(GamePieceAttributes obj) {
        // Only the piece changes. The columns stay the same, so a data-changed event is enough.
        this.gpa = obj;
        fireTableDataChanged();
    }

    /**
     * Changes whether the table is editable
     * @param editable If true, the table will be editable
     */
    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    /**
     * Find out if the table is editable
     * @return true if the table is currently editable
     */
    public boolean isEditable() {
        return this.isEditable;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int column) {
        return attribNames[column];
    }


    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        if (attribs == null) {
            return 0;
        }
        return attribs.length;
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // The model always has one row, or none when there is no attribute list.
        if (attribs == null) {
            return 0;
        }
        return 1;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int col) {
        // The row is ignored because there is only one. Cells show the formatted value.
        return gpa.getFormattedAttribute(attribs[col]);
    }

    /**
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int row, int col) {
        // Either every cell is editable or none is.
        return isEditable;
    }

    /**
     * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
     */
    public void setValueAt(Object obj, int row, int col) {
        // Stores the edited object as given. It is not parsed back from the formatted text.
        this.gpa.setAttribute(attribs[col], obj);
    }

}
