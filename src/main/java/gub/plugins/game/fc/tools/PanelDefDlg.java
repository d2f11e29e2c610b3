/*
 * Edits a list of panel groups, each with a name and a designation, in a modal dialog built around
 * a two-column table. The model parses the incoming string with PaPanelUtil into one row per
 * group. The Add, Add Default, Insert and Delete buttons change those rows through
 * actionPerformed. OK turns the rows back into a string with PaPanelUtil and stores it for
 * getPanelGroups. Because the dialog is modal and init calls show, the constructor returns only
 * after the dialog closes, and the caller then reads the result.
 */
package gub.plugins.game.fc.tools;

import gub.plugins.game.fc.PaPanelUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import pd.pfranz.ui.UIUtil;

public class PanelDefDlg extends JDialog implements ActionListener {
    static final String ADD_ROW = "ADD_ROW";
    static final String ADD_DEFAULT = "ADD_DEFAULT";
    static final String INSERT_ROW = "INSERT_ROW";
    static final String DELETE_ROW = "DELETE_ROW";
    JTable table;
    PanelDefTableModel model;
    /**
     * Stays null unless OK is pressed, so after Cancel or closing the window the caller gets null.
     */
    String panelGroups = null;

    public PanelDefDlg(Frame frame, String panelGroups) {
	super(frame, "Panel Definition", true);
	init(panelGroups);
    }

    protected void init(String panelGroups) {
	model = new PanelDefTableModel(panelGroups);
	table = new JTable(model);

	getContentPane().setLayout( new BorderLayout() );
	getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

	JPanel p = new JPanel(new GridLayout(3, 1));
	JButton btn;

	btn = new JButton("Add Default");
	btn.setActionCommand(ADD_DEFAULT);
	btn.addActionListener(this);
	p.add(btn);

	btn = new JButton("Add");
	btn.setActionCommand(ADD_ROW);
	btn.addActionListener(this);
	p.add(btn);

	btn = new JButton("Insert");
	btn.setActionCommand(INSERT_ROW);
	btn.addActionListener(this);
	p.add(btn);

	btn = new JButton("Delete");
	btn.setActionCommand(DELETE_ROW);
	btn.addActionListener(this);
	p.add(btn);

	JPanel rightPanel = new JPanel(new BorderLayout());
	rightPanel.add(p, BorderLayout.NORTH);
	getContentPane().add(rightPanel, BorderLayout.EAST);
	
	getContentPane().add(UIUtil.getOkCancelButtons(this, this), BorderLayout.SOUTH);

	// Sizes the viewport to the table's full preferred size so pack fits all the initial rows.
	table.setPreferredScrollableViewportSize(table.getPreferredSize());
	pack();
	show();
    }

    public String getPanelGroups() {
	return panelGroups;
    }

    public void actionPerformed(ActionEvent e) { 
	// The "OK" and "CANCEL" literals must match the action commands on the buttons from
	// UIUtil.getOkCancelButtons.
	switch (e.getActionCommand()) {
	case ADD_DEFAULT :
	    model.addDefaultRows();
	    break;
	case ADD_ROW :
	    model.addRow();
	    break;
	case INSERT_ROW :
	    // With no row selected, getSelectedRow is -1, which insertRow treats as 0, so the new row
	    // goes at the top; otherwise it goes just above the selected row.
	    model.insertRow(table.getSelectedRow());
	    break;
	case DELETE_ROW :
	    model.deleteRow(table.getSelectedRow());
	    break;
	case "CANCEL" :
	    dispose();
	    break;
	case "OK" :
	    // Commits a cell that is still being edited so its value reaches the model; without this,
	    // the last typed value would be left out of the string.
	    if (table.isEditing()) table.getCellEditor().stopCellEditing();
	    panelGroups = model.getPanelGroups();
	    dispose();
	    break;
	}
    }

    public static class PanelDefTableModel extends AbstractTableModel {
	/**
	 * Holds PanelGroup objects in row order, one per table row.
	 */
	Vector panels = new Vector();

	public PanelDefTableModel(String panelGroups) {
	    PaPanelUtil.PanelGroup[] g = PaPanelUtil.createPanelGroups(panelGroups);
	    // A null or empty parse result leaves the table empty.
	    if (g != null && g.length != 0) {
		for (int i = 0; i < g.length; i++) panels.addElement(g[i]);
	    }
	}
	public void addRow() {
	    panels.addElement(new PaPanelUtil.PanelGroup("", ""));
	    fireTableRowsInserted(panels.size() - 1, panels.size() - 1);
	}
	public void addDefaultRows() {
	    panels.addElement(new PaPanelUtil.PanelGroup("Front", "Front"));
	    panels.addElement(new PaPanelUtil.PanelGroup("Rear", "Rear"));
	    // For example, going from 3 rows to 5 reports rows 3 through 4 as inserted.
	    fireTableRowsInserted(panels.size() - 2, panels.size() - 1);
	}
	public void insertRow(int row) {
	    if (row < 0) {
		row = 0;
	    }
	    panels.insertElementAt(new PaPanelUtil.PanelGroup("", ""), row);
	    fireTableRowsInserted(row, row);
	}
	public void deleteRow(int row) {
	    int endPanel = 0;
	    // A negative index, meaning no selection, removes nothing.
	    if (row < 0) return;
	    panels.removeElementAt(row);
	    fireTableRowsDeleted(row, row);
	}
	public int getRowCount() {
	    return panels.size();
	}
	public String getPanelGroups() {
	    PaPanelUtil.PanelGroup[] g = new PaPanelUtil.PanelGroup[panels.size()];
	    panels.copyInto(g);
	    return PaPanelUtil.createPanelGroupsString(g);
	}
	public int getColumnCount() {
	    return 2;
	}
	public String getColumnName(int col) {
	    if (col == 0) return "Group Name";
	    else return "Designation";
	}
	public Object getValueAt(int row, int col) {
	    PaPanelUtil.PanelGroup g = (PaPanelUtil.PanelGroup) panels.elementAt(row);
	    if (col == 0) {
		return g.getName();
	    } else {
		// The concatenation turns whatever getDesignation returns into the String shown in the
		// cell.
		return "" + g.getDesignation();
	    }
	}
	public boolean isCellEditable(int row, int col) {
	    return true;
	}
	public void setValueAt(Object obj, int row, int col) {
	    PaPanelUtil.PanelGroup g = (PaPanelUtil.PanelGroup) panels.elementAt(row);
	    if (col == 0) {
		g.setName((String) obj);
	    } else {
		// If setDesignation throws on the text, the exception is swallowed and no update is fired,
		// so the model keeps the old designation.
		try {
		    g.setDesignation((String) obj);
		} catch (Throwable t) {
		    return;
		}
	    }
	    fireTableCellUpdated(row, col);
	}
    }

}
