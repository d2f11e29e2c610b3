/*
 * Editors are set per column: the joins in column 0, the plug-in's filters followed by its
 * attribute columns in column 1, and the operator names in column 2. Column 3 uses the default
 * text editor. Every read goes through getConstructorModel, which first commits any edit in
 * progress so the rows match what the user sees.
 */
package gub.gp.filter;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/**
 * Table to build a filter row by row: each row picks one of the plug-in's filters, or an
 * attribute, an operator and a value, and says how it joins the rows above.
 */
public class FilterConstructorTable extends JTable
{
     GameController gc;

     public FilterConstructorTable(GameController gc, Filter[] filters, GamePlugin.ColumnDescriptionList columns)
     {
	  this(gc,filters,columns,new FilterConstructorTableModel(gc));
     }

     public FilterConstructorTable(GameController gc, Filter[] filters, GamePlugin.ColumnDescriptionList columns,
				   FilterConstructorTableModel model)
     {
	  super(model);
	  this.gc = gc;
	  // Typing in a cell hands focus to its editor.
	  setSurrendersFocusOnKeystroke(true);
	  // The join combo returns the chosen string, which FilterConstructorTableModel.setValueAt
	  // copies into the row.
	  getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JComboBox(FilterConstructorRow.JOINS)));
	  Vector choices = new Vector();
	  for (int i=0;i<filters.length;i++)
	       choices.addElement(filters[i]);
	  List cols = columns.getColumns();
	  for (int i=0;i<cols.size();i++)
	       choices.addElement(cols.get(i));
	  // Filters come first in the list. Choosing a filter makes the row complete and locks its
	  // operator and value cells.
	  getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(choices)));
	  Vector ops = new Vector();
	  for (int i=0;i<ComparisonOperator.DEFAULT_COMPARISONS.length;i++)
	       ops.addElement(ComparisonOperator.DEFAULT_COMPARISONS[i].getName());
	  // Holds names only; FilterConstructorRow.getOperator maps a name back to its
	  // ComparisonOperator.
	  getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(ops)));
     }

     protected FilterConstructorTableModel getConstructorModel()
     {
	  // Without this, the value in an open editor would not yet be in the model.
	  if (isEditing())
	       getCellEditor().stopCellEditing();
	  return (FilterConstructorTableModel) getModel();
     }

     public Filter constructedFilter()
     {
	  return getConstructorModel().constructedFilter();
     }

     /** A model of the filled-in rows only. */
     public FilterConstructorTableModel cleanModel()
     {
	  // The new model also gets its own trailing empty row.
	  return new FilterConstructorTableModel(gc,getConstructorModel().getCompleteRows());
     }

     /** False, after telling the user, when an attribute row has no operator. */
     public boolean checkForValidity()
     {
	  FilterConstructorTableModel model = getConstructorModel();
	  for (int i=0;i<model.getRowCount();i++)
	  {
	       FilterConstructorRow row = model.getRow(i);
	       // Empty rows are skipped. Only an attribute chosen without an operator fails, and it is
	       // reported with a one-based row number.
	       if (!row.isEmpty() && !row.isComplete())
	       {
		    JOptionPane.showMessageDialog(this,"Row " + (i+1) + " needs an operator.");
		    return false;
	       }
	  }
	  return true;
     }
}
