/*
 * Keeps the rows as FilterConstructorRow objects, and the list always ends with one empty row. The
 * constructors add that row, and setValueAt adds another whenever the last row gets a filter or an
 * attribute. constructedFilter skips incomplete rows and folds the rest with joinTo in table
 * order.
 */
package gub.gp.filter;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of the filter constructor, with an empty row at the end for the next one.
 */
public class FilterConstructorTableModel extends AbstractTableModel
{
     static final String[] COLUMNS = { "Join", "Filter / Attribute", "Operator", "Value" };
     transient GameController gc;
     ArrayList rows = new ArrayList();

     public FilterConstructorTableModel(GameController gc)
     {
	  this(gc,new ArrayList());
     }

     public FilterConstructorTableModel(GameController gc, ArrayList rows)
     {
	  this.gc = gc;
	  // Copies the references, so the row objects are shared with the given list.
	  this.rows.addAll(rows);
	  this.rows.add(new FilterConstructorRow());
     }

     public FilterConstructorRow getRow(int row)
     {
	  return (FilterConstructorRow) rows.get(row);
     }

     /** The rows that are filled in. */
     public ArrayList getCompleteRows()
     {
	  ArrayList list = new ArrayList();
	  for (int i=0;i<rows.size();i++)
	       if (getRow(i).isComplete())
		    list.add(rows.get(i));
	  return list;
     }

     /** The rows joined into one filter; with no rows, the filter selecting all pieces. */
     public Filter constructedFilter()
     {
	  ArrayList list = getCompleteRows();
	  Filter f = null;
	  for (int i=0;i<list.size();i++)
	       f = ((FilterConstructorRow) list.get(i)).joinTo(f);
	  // For example, a single complete row A joined with AND gives A; no complete rows give
	  // NoFilter.
	  return f == null ? new NoFilter() : f;
     }

     public int getRowCount() { return rows.size(); }
     public int getColumnCount() { return COLUMNS.length; }
     public String getColumnName(int col) { return COLUMNS[col]; }

     public boolean isCellEditable(int row, int col)
     {
	  // The join and filter/attribute cells are always editable; the operator and value cells only
	  // once an attribute is chosen.
	  return col < 2 || getRow(row).what instanceof GamePlugin.ColumnDescription;
     }

     public Object getValueAt(int row, int col)
     {
	  FilterConstructorRow r = getRow(row);
	  // The first row's AND or OR has no effect in joinTo, so it is shown blank; a NOT join is
	  // still shown.
	  if (col == 0) return row == 0 && !r.join.endsWith("NOT") ? "" : r.join;
	  if (col == 1) return r.what;
	  if (col == 2) return r.operator;
	  return r.value;
     }

     public void setValueAt(Object obj, int row, int col)
     {
	  FilterConstructorRow r = getRow(row);
	  // Choosing the blank join, as shown for the first row, stores AND.
	  if (col == 0) r.join = obj == null || obj.toString().length() == 0 ? FilterConstructorRow.JOINS[0] : obj.toString();
	  else if (col == 1) r.what = obj;
	  else if (col == 2) r.operator = (String) obj;
	  else r.value = obj == null ? "" : obj.toString();
	  fireTableRowsUpdated(row,row);
	  // Only a filter or attribute choice makes the last row non-empty, so editing its join alone
	  // adds no row.
	  if (row == rows.size()-1 && !r.isEmpty())
	  {
	       rows.add(new FilterConstructorRow());
	       fireTableRowsInserted(rows.size()-1,rows.size()-1);
	  }
     }
}
