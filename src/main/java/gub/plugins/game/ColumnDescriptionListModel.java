/*
 * Holds column descriptions for Swing list components and answers lookups by index or attribute
 * name. The constructor can replace the caller's list with a sorted copy; after that, the add,
 * insert and remove methods change the list and fire the matching interval events. Sorting happens
 * only at construction, so elements added later stay where they are put.
 */
package gub.plugins.game;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

import pd.pfranz.util.SortUtil;

/**
 * List model for ColumnDescription instances.
 */
public
class ColumnDescriptionListModel extends AbstractListModel {

    /**
     * May be the caller's own list (unsorted case) or a private sorted copy; the mutators change
     * whichever it is.
     */
    List columns;
    boolean sortList;

    public ColumnDescriptionListModel(List cols, boolean aSortList) {
        columns = cols;
        sortList = aSortList;
        if (sortList) sortByHeaders();
    }

    protected void sortByHeaders() {
        // Copies before sorting so that the caller's list keeps its order; the sorted copy then
        // becomes the model's list.
        ArrayList heads = new ArrayList(columns.size());
        heads.addAll(columns);
        SortUtil.bubbleSort(heads, GamePlugin.getColumnDescriptionCompare());
        columns = heads;
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize() {
        // A null list counts as empty, so a model built with null still reports a size.
        if (columns == null) return 0;
        return columns.size();
    }

    public List getElements() {
        return columns;
    }

    public Object[] getValues(int[] indices) {
        if (indices == null) return null;
        Object objs[] = new Object[indices.length];
        for (int i=0; i<indices.length; i++) {
            // Indices outside the list give a null slot instead of an exception, so the result
            // always lines up with the input; for example, {0, 9} on a three-element list gives
            // {first element, null}.
            if (indices[i]>=0 && indices[i]<columns.size()) objs[i] = columns.get(indices[i]);
            else objs[i] = null;
        }
        return objs;
    }

    public String[] getAttributeNames(int[] indices) {
        if (indices == null) return null;
        String objs[] = new String[indices.length];
        for (int i=0; i<indices.length; i++) {
            if (indices[i]>=0 && indices[i]<columns.size()) {
                // Null entries also give null slots here, which keeps the result aligned with the
                // indices, unlike the no-argument overload.
                if (columns.get(indices[i]) == null) objs[i] = null;
                else objs[i] = ((GamePlugin.ColumnDescription)columns.get(indices[i])).getAttributeName();
            } else {
                objs[i] = null;
            }
        }
        return objs;
    }

    public List getAttributeNames() {
        ArrayList list = new ArrayList();
        for (int i=0; i<columns.size(); i++) {
            // Null entries are skipped, so this list can be shorter than the model and is not
            // index-aligned with it.
            if (columns.get(i) == null) continue;
            list.add( ((GamePlugin.ColumnDescription)columns.get(i)).getAttributeName() );
        }
        return list;
    }

    public GamePlugin.ColumnDescription getValue(String id) {
        if (id == null) return null;
        // Builds a probe description from the id and finds its position with indexOf, so the
        // lookup depends on ColumnDescription.equals matching descriptions that were built from
        // the same id.
        GamePlugin.ColumnDescription col = new GamePlugin.ColumnDescription(id);
        int index = columns.indexOf(col);
        if (index<0) return null;
        return (GamePlugin.ColumnDescription)columns.get(index);
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int i) {
        // With no list, returns a placeholder description with an empty name rather than null.
        if (columns == null) return new GamePlugin.ColumnDescription("");
        return columns.get(i);
    }

    public void addElement(Object obj) {
        if (columns == null) {
            columns = new ArrayList();
        }
        columns.add(obj);
        fireIntervalAdded(this, columns.size()-1, columns.size()-1);
    }

    public void insertElementAt(Object obj, int i) {
        if (columns == null) {
            columns = new ArrayList();
        }
        // Any index at or past the end becomes an append, and i is reset so that the fired event
        // reports the real position; for example, inserting at 10 into a three-element list adds
        // at 3 and fires (3, 3).
        if (i >= columns.size()) {
          i = columns.size();
          columns.add(obj);
        } else {
          columns.add(i, obj);
        }
        fireIntervalAdded(this, i, i);
    }

    public void removeElement(Object obj) {
        if (columns == null) return;
        int index = columns.indexOf(obj);
        if (index>=0) {
            // Removes first and then fires, so listeners see the list after the change.
            columns.remove(index);
            fireIntervalRemoved(this, index, index);
        }
    }

    public void removeElementAt(int i) {
        if (columns == null) return;
        // Out-of-range indices are ignored silently.
        if (i<0 || i>=columns.size()) return;
        columns.remove(i);
        fireIntervalRemoved(this, i, i);
    }

}
