/*
 * Presents an SSD's per-system box summary as a two-column Swing table of label and remaining box
 * count. updateSummary rebuilds the summary array from the SSD and signals a structure change, so
 * call it (or setSsd) after the SSD changes. When editable, the count column accepts a typed
 * number, stores it in the summary entry and writes matching states onto the SSD's boxes of that
 * kind and designation.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class SsdTableModel extends AbstractTableModel {

    protected SSD ssd;
    protected SSD.SystemBoxSummary[] summary;
    protected boolean isEditable;

    /**
     * Leaves ssd and summary null, so the table reports zero rows until setSsd is called.
     */
    public SsdTableModel() {}

    public SsdTableModel(SSD ssd) {
        this.ssd = ssd;
        updateSummary();
    }

    public SsdTableModel(SSD ssd, boolean editable) {
        this.ssd = ssd;
        updateSummary();
        isEditable = editable;
    }

    public void setEditable(boolean b) {
        isEditable = b;
        fireTableStructureChanged();
    }

    public boolean isEditable() {
        return isEditable;
    }

    public SSD getSsd() {
        return ssd;
    }

    public void setSsd(SSD ssd) {
        this.ssd = ssd;
        updateSummary();
    }

    public SSD.SystemBoxSummary[] getSummary() {
        return this.summary;
    }

    /**
     * A null SSD clears the summary, which getRowCount turns into an empty table.
     */
    public void updateSummary() {
        if (ssd != null) {
            summary = ssd.createBoxSummary(SSD.SYSTEM_SUMMARY);
        }
        else {
            summary= null;
        }
        fireTableStructureChanged();
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0)
            return "Name";
        else return "Boxes Left";
    }
    public int getColumnCount() {
        return 2;
    }

    public int getRowCount() {
        if (summary == null) return 0;
        return summary.length;
    }

    public Object getValueAt(int row, int col) {
        if (col == 0)
            return summary[row].getLabel();
        return (Integer)(summary[row].getNumOfBoxes());
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        if (col == 0) return false;
        return isEditable;
    }
    
    @Override
    public void setValueAt(Object obj, int row, int col) {
        if (col == 0) return;
        int numOfBoxes = 0;
        try {
            // Editors hand back a String; a non-String or non-numeric value throws here and the
            // edit is dropped, leaving the count unchanged.
            numOfBoxes = Integer.valueOf((String)obj).intValue();
        } catch (Throwable t) {
            return;
        }
        // Counts outside 0..max are ignored, e.g. with max 4, entering 5 or -1 does nothing while
        // 0 to 4 are accepted.
        if (numOfBoxes < 0 || numOfBoxes > summary[row].getMaxBoxes()) return;

        summary[row].setNumOfBoxes(numOfBoxes);

        // mark those boxes outside this amount destroyed
        if (ssd != null) {
            SSD.Box[] boxes = ssd.findBoxByDesignation(summary[row].getKind(), summary[row].getDesignation());
            // Walks maxBoxes entries, so the designation lookup must return at least that many
            // boxes. With max 4 and a count of 2, boxes 0 and 1 get state 1 and boxes 2 and 3 get
            // state 2.
            for (int i=0; i<summary[row].getMaxBoxes(); i++) {
                if (i < numOfBoxes)
                    boxes[i].setState(1);
                else
                    boxes[i].setState(2);
            }            
        }
    }
}
