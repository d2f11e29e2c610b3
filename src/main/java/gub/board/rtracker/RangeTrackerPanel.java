/*
 * Panel with a table of the range trackers the game board holds under one name, and Add and Delete
 * buttons stacked to the right. Add opens AddRangeTracker with an AddEntry callback. Adding and
 * deleting both edit the model's Vector and then store it back on the board, which matters because
 * adding to a null list creates a new Vector. Piece moves make the table refresh the rows naming
 * that piece, and this recomputes their ranges.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class RangeTrackerPanel extends JPanel implements ActionListener, PieceListener {


    static final String ADD_ACTION = "ADD_ACTION";
    static final String REMOVE_ACTION = "REMOVE_ACTION";

    GameController gc;
    JTable table;
    JPanel btnPanel;
    String rtracker;

    public RangeTrackerPanel(String trackerName, GameController gc) {
	this.gc = gc;
	this.rtracker = trackerName;
	init();
    }
    
    protected void init() {
	JButton btn = new JButton("Add");
	btnPanel = new JPanel();
	btnPanel.setLayout(new BoxLayout(btnPanel, BoxLayout.Y_AXIS));
	JPanel panel = new JPanel(new BorderLayout());
	panel.add(btnPanel, BorderLayout.NORTH);
	btn.setActionCommand(ADD_ACTION);
	btn.addActionListener(this);
	btn.setMnemonic('A');
	btnPanel.add(btn);

	btn = new JButton("Delete");
	btn.setActionCommand(REMOVE_ACTION);
	btn.addActionListener(this);
	btn.setMnemonic('D');
	btnPanel.add(btn);
	
	// The model keeps whatever Vector the board returns for this name, which may be null.
	table = new JTable(new RangeTrackerTableModel(gc.getGameBoard().getRangeTrackers(rtracker)));

	JScrollPane scroller = new JScrollPane(table);
	table.setPreferredScrollableViewportSize(table.getPreferredSize());
	setLayout(new BorderLayout());
	add(panel, BorderLayout.EAST);
	add(scroller, BorderLayout.CENTER);
	gc.addPieceListener(this);
    }

    public JPanel getButtonPanel() {
	return btnPanel;
    }

    /**
     * Reacts only to PIECE_UPDATE or PIECE_CHANGE events on the boardLocation attribute.
     */
    public void pieceEvent(PieceEvent pe) {
	if ((PieceEvent.PIECE_UPDATE.equals(pe.getType()) || 
	     PieceEvent.PIECE_CHANGE.equals(pe.getType())) &&
	    "boardLocation".equals(pe.getAttribute())) {
	    ((RangeTrackerTableModel)table.getModel()).updateRange(pe.getId());
	}
    }


    class AddEntry implements AddRangeTracker.AddEntry {

	public void execute(AddRangeTracker dlg) {
	    RangeTracker.Position from = dlg.getFrom();
	    RangeTracker.Position to = dlg.getTo();
	    ((RangeTrackerTableModel)table.getModel()).addRangeTracker(new RangeTracker(from, to));
	    gc.getGameBoard().setRangeTrackers(rtracker, 
			    ((RangeTrackerTableModel)table.getModel()).getRangeTrackers());
	}
    }

    public void actionPerformed(ActionEvent ae) {
	if (ADD_ACTION.equals(ae.getActionCommand())) {
	    new AddRangeTracker(null, "Add Entry", gc,
				new AddEntry());
	} else if (REMOVE_ACTION.equals(ae.getActionCommand())) {
	    // Rows go from the last selected index down. With rows 1 and 3 selected, removing 3 first
	    // leaves row 1 in place, while removing 1 first would shift the old row 3 to index 2.
	    int[] rows = table.getSelectedRows();
	    if (rows == null || rows.length == 0) {
		return;
	    }
	    for (int i=rows.length-1; i>=0; i--) {
		((RangeTrackerTableModel)table.getModel()).deleteRow(rows[i]);
	    }
	    gc.getGameBoard().setRangeTrackers(rtracker, 
			    ((RangeTrackerTableModel)table.getModel()).getRangeTrackers());
	}
    }


    /**
     * Cells are read-only and computed on every call, so firing a row update is enough to show
     * current ranges.
     */
    class RangeTrackerTableModel extends AbstractTableModel {

	Vector ranges;

	public RangeTrackerTableModel(Vector vec) {
	    ranges = vec;
	}

	public Vector getRangeTrackers() {
	    return ranges;
	}

	public void addRangeTracker(RangeTracker tracker) {
	    if (ranges == null) {
		ranges = new Vector();
	    }
	    ranges.addElement(tracker);
	    fireTableRowsInserted(ranges.size()-1, ranges.size()-1);
	}
	
	public void deleteRow(int pos) {
	    if (ranges == null || pos < 0  || pos >=  ranges.size()) {
		return;
	    }
	    ranges.removeElementAt(pos);
	    fireTableRowsDeleted(pos, pos);
	}

	public String getColumnName(int column) {
	    if (column == 0) {
		return "From";
	    } else if (column == 1) {
		return "To";
	    }
	    return "Range";
	}

	public int getColumnCount() {
	    return 3;
	}

	public int getRowCount() {
	    if (ranges == null) {
		return 0;
	    }
	    return ranges.size();
	}

	/**
	 * Any failure is printed and the cell shows Undefined instead, such as an unset end or an
	 * UndefinedRangeException from getRange.
	 */
	public Object getValueAt(int row, int col) {
	    RangeTracker tracker = (RangeTracker)ranges.elementAt(row);
	    try {
		if (col == 0) {
		    return tracker.getFrom().toString(gc);
		} if (col == 1) {
		    return tracker.getTo().toString(gc);
		}
		return "" + tracker.getRange(gc);
	    } catch (Throwable t) {
		t.printStackTrace();
	    }

	    return "Undefined";
	}

	public boolean isCellEditable(int row, int col) {
	    return false;
	}

	public void updateRange(GamePieceAttributes attr) {
	    if (attr == null) {
		return;
	    }
	    updateRange(attr.getID());
	}

	/**
	 * Fires once for each end naming the piece, so a tracker with both ends on one piece is
	 * refreshed twice; ends built from a location never match.
	 */
	public void updateRange(String id) {
	    if (id == null || ranges == null) {
		return;
	    }
	    for (int i=0; i<ranges.size(); i++) {
		RangeTracker tracker = (RangeTracker)ranges.elementAt(i);
		if (tracker.getFrom() != null && id.equals(tracker.getFrom().getId())) {
		    fireTableRowsUpdated(i,i);
		}
		if (tracker.getTo() != null && id.equals(tracker.getTo().getId())) {
		    fireTableRowsUpdated(i,i);
		}
	    }
	}
    }

}
