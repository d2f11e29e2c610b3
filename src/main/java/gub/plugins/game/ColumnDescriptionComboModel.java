/*
 * Wraps the column-description list model with a single selection so it can back a combo box; the
 * selection can be set directly or looked up by attribute name through getValue.
 */
package gub.plugins.game;

import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * Combo box model for ColumnDescription instances.
 */
public class ColumnDescriptionComboModel
extends ColumnDescriptionListModel
implements ComboBoxModel {

    GamePlugin.ColumnDescription selected;

    public ColumnDescriptionComboModel(List cols, boolean aSortList) {
        super(cols, aSortList);
    }

    /**
     * The cast means only ColumnDescription instances (or null) can be selected; anything else
     * throws ClassCastException.
     */
    public void setSelectedItem(Object anItem) {
        selected = (GamePlugin.ColumnDescription)anItem;
    }

    /**
     * An unknown or null name clears the selection to null, because getValue returns null for
     * both.
     */
    public void setSelectedItemByKey(String name) {
        selected = getValue(name);
    }

    public Object getSelectedItem() {
        return selected;
    }

    /**
     * Needs a non-null selection.
     */
    public String getSelectedKey() {
        return selected.getAttributeName();
    }

}
