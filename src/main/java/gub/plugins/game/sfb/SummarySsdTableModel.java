/*
 * Four-column variant of the SSD summary table showing kind name, box count, designation and
 * firing arc. Editability comes from the parent, so column 0 stays read-only and the others follow
 * the editable flag. Edits go only into the summary entries; unlike the parent, setting a count
 * neither checks the maximum nor changes the SSD's boxes.
 */
package gub.plugins.game.sfb;

public class SummarySsdTableModel extends SsdTableModel {

    public SummarySsdTableModel(TextSSD textSsd, boolean editable) {
        // The parent builds the summary right away, so rows are available as soon as construction
        // ends.
        super(textSsd, editable);
    }
    
    @Override
    public String getColumnName(int column) {
        if (column == 0)
            return super.getColumnName(column);
        else if (column == 1)
            return "Num Of Boxes";
        else if (column == 2)
            return "Designator";
        else if (column == 3)
            return "Firing Arc";
        else
            return null;
    }
    
    @Override
    public int getColumnCount() {
        return 4;
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        if (col == 0)
            return SSD.getKindName(summary[row].getKind());
        else if (col == 1)
            return super.getValueAt(row, col);
        else if (col == 2)
            return summary[row].getDesignation();
        else if (col == 3)
            return SSD.getFiringArcString(summary[row].getFiringArc());
        else return null;
    }
    
    @Override
    public void setValueAt(Object obj, int row, int col) {
        if (col == 1) {
            int numOfBoxes = 0;
            try {
                // Non-numeric input throws and the edit is dropped; any parsed integer is stored
                // as is.
                numOfBoxes = Integer.valueOf((String)obj).intValue();
            } catch (Throwable t) {
                return;
            }
            summary[row].setNumOfBoxes(numOfBoxes);
        }
        else {
            if (col == 2)
                summary[row].setDesignation((String)obj);
            if (col == 3)
                summary[row].setFiringArc(SSD.convertStringToFiringArc((String)obj));
        }
    }    
}
