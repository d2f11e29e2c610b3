/*
 * Swing table model over an Eaf. Column 0 lists line names, followed by one column per turn,
 * optionally in reverse order. Every read and write goes through eaf. The model fires a structure
 * change when the eaf, its turn, or its during-turn flag changes, because headers and editable
 * cells depend on them. Edits are accepted only in the current turn's column for non-computed
 * lines, and each edit redraws the computed lines in the last turn's column.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class EafTableModel extends AbstractTableModel {

    /**
     * Null after the default constructor. Until setEaf is called, the counts return zero, but the
     * other methods throw NullPointerException.
     */
    private Eaf eaf;
    
    private boolean reverseTurnColumns = false;
    
    public EafTableModel() {
        super();
        System.out.println("Default Constructor called");
    }
    
    

    public EafTableModel(String templateFilename, String baseDir, boolean loadAsResource) {
        super();
        eaf = new Eaf(templateFilename, baseDir, loadAsResource);
    }

    /**
     * @param eaf
     */
    public EafTableModel(Eaf eaf) {
        super();
        this.eaf = eaf;
    }

    
    /**
     * @return Returns the eaf.
     */
    public Eaf getEaf() {
        return eaf;
    }

    
    /**
     * @param eaf The eaf to set.
     */
    public void setEaf(Eaf eaf) {
        this.eaf = eaf;
        fireTableStructureChanged();
    }

    public void toggleDuringTurn() {
        setDuringTurn(!getDuringTurn());
    }
    
    /**
     * Fires only when the flag actually changes; isCellEditable reads the flag.
     */
    public void setDuringTurn(boolean during) {
        boolean tmp = getDuringTurn();
        eaf.setDuringTurn(during);
        if (tmp != during) {
            fireTableStructureChanged();
        }
    }
    
    public boolean getDuringTurn() {
        return eaf.getDuringTurn();
    }
    
    /**
     * Headers and the editable column depend on the turn data, so the whole structure is refired
     * after a turn starts.
     */
    public void startTurn() {
        eaf.startTurn();
        fireTableStructureChanged();
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int column) {
        // With N turns, column c is titled c + offset, or N - c + 1 + offset when reversed. With 4
        // turns and offset 0, reversed column 1 is 'Turn #4' and column 4 is 'Turn #1'.
        if (column == 0) {
            return "Name";
        } else {
            if (isReverseTurnColumns()) {
                return "Turn #" + 
                    (eaf.getNumberOfTurns() - (column - 1) + eaf.getTurnOffset());
            } else {
                return "Turn #" + (column + eaf.getTurnOffset());
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        if (eaf == null) {
            return 0;
        }
        // One name column plus one column per turn.
        return eaf.getNumberOfTurns() + 1;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        if (eaf == null) {
            return 0;
        }
        return eaf.getNumberOfLines();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int col) {
        if (col == 0) {
            return eaf.getLine(row).getName();
        } else {
            if (isReverseTurnColumns()) {
                // Reversed column c reads turn index offset + N - c; normal reads offset + c - 1.
                // Each header number is therefore the index plus one: reversed column 1 of 4 reads
                // index 3 under 'Turn #4'.
                return eaf.getValue(row,eaf.getTurnOffset() + (eaf.getNumberOfTurns() - col));
            } else {
                return eaf.getValue(row,eaf.getTurnOffset() + (col - 1));
            }
        }
    }
    
    

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        if (col == 0) {
            return false;
        }
        if (isReverseTurnColumns()) {
        	// A column is editable only when its position (N - col reversed, col - 1 otherwise)
        	// equals eaf.getTurnIndex().
        	if (eaf.getTurnIndex() != (eaf.getNumberOfTurns() - col))
	            return false;
        } else {
        	if (eaf.getTurnIndex() != (col - 1))
        		return false;
        }
        if (eaf.getLine(row).isComputed())
            return false;
        if (getDuringTurn() && 
        	!eaf.isModifiableDuringTurn(row)) {
                return false;
        }
        return true;
    }
    
    /**
     * Only computed rows are refreshed, and only in the column showing the last turn: column N
     * normally, column 1 reversed. Both map to turn index offset + N - 1.
     */
    public void reCalculate() {
        for (int i = 0 ; i  < eaf.getNumberOfLines(); i++) {
            if (eaf.getLine(i).isComputed()) {
                if (isReverseTurnColumns()) {
                	fireTableCellUpdated(i, 1);
                } else {
                	fireTableCellUpdated(i,eaf.getNumberOfTurns());
                }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        if (col == 0) {
            return;
        }
        // The column is not passed to eaf, so the value lands wherever eaf.setValue puts it.
        // JTable only edits cells isCellEditable allows, which is the current-turn column. The
        // value is cast to String.
        if (!eaf.getLine(row).isComputed()) {
            eaf.setValue(row,(String) value);
            reCalculate();
        }
    }



	/**
	 * @return the reverseTurnColumns
	 */
	public boolean isReverseTurnColumns() {
		return reverseTurnColumns;
	}



	/**
	 * @param reverseTurnColumns the reverseTurnColumns to set
	 */
	public void setReverseTurnColumns(boolean reverseTurnColumns) {
		// Fires no table event.
		this.reverseTurnColumns = reverseTurnColumns;
	}

}
