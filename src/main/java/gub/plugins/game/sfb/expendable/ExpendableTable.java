/*
 * Shows a list of expendable boxes as a Swing table, one row per box with its designator and then
 * one column per loaded item. The model holds the data and the rules, and the table hands it a
 * reference to itself. A shared list editor on every item column gets its choices from the model
 * for the row being edited. A wrapping renderer draws in reversed colours the cells that the model
 * marks as inverse. Import, export and clear calls pass straight through to the model.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;

public class ExpendableTable
  extends JTable
{
  TPUCellRenderrer cellRenderer;
  
  public ExpendableTable(SFBPlugin plugin, Vector expendableBoxes)
  {
    // The model gets this table right after construction because the model uses it as the parent
    // of its error dialogs.
    super(new ExpendableTableModel(plugin, expendableBoxes));
    ((ExpendableTableModel) getModel()).setTable(this);
    initEditors(expendableBoxes);
    initMappings();
  }

  /**
   * Only hands the model to JTable. It does not install editors or the transfer handler, and it
   * does not set the model's table reference.
   */
  public ExpendableTable(ExpendableTableModel model)
  {
    super(model);
  }
  
  public final void initMappings()
  {
    setTransferHandler(new ExpendableTransferHandler());
    ActionMap map = getActionMap();
    // Each action is stored under its own NAME value, so the table's standard cut, copy and paste
    // key bindings find these actions.
    map.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
    map.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
    map.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
  }

  protected void initEditors(Vector boxes)
  {
    TableColumnModel colModel = getTableHeader().getColumnModel();
    // One editor instance serves every item column, because the choice list depends only on the
    // row.
    DynamicListCellEditor editor = new DynamicListCellEditor(new GetAmmo());

    // start at 1 (skip label)
    for (int j=1;j<colModel.getColumnCount();j++)
    {
      TableColumn col = colModel.getColumn(j);
      col.setCellEditor(editor);
    }
  }

  class GetAmmo
    implements DynamicListCellEditor.ListChooser
  {
    public Object [] getList(int row, int col)
    {
      return ((ExpendableTableModel)getModel()).getExpendableList(row);
    }
  }
  
  public void importLoad(int row, String loadout)
  {
    ((ExpendableTableModel)getModel()).importLoad(row, loadout);
  }
  
  public String exportLoad(int row)
  {
    return ((ExpendableTableModel)getModel()).exportLoad(row);
  }
  
  public void clearLoad(int row)
  {
    ((ExpendableTableModel)getModel()).clearExpendables(row);
  }

  public void setEditable(boolean value)
  {
    ((ExpendableTableModel)getModel()).setEditable(value);
  }

  public boolean isEditable()
  {
    return ((ExpendableTableModel)getModel()).isEditable();
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column)
  {
    // Built once, around the default renderer found for whichever cell is asked for first. Every
    // later cell, in any column, reuses it.
    if (cellRenderer == null)
      cellRenderer = new TPUCellRenderrer(super.getCellRenderer(row, column));
    return cellRenderer;
  }

  public class TPUCellRenderrer
    extends JLabel
    implements TableCellRenderer
  {
    TableCellRenderer wrappedRenderer;

    public TPUCellRenderrer(TableCellRenderer wrappedRenderer)
    {
      this.wrappedRenderer = wrappedRenderer;
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column)
    {
      ExpendableTableModel expModel = (ExpendableTableModel)getModel();
      Component comp;
      comp = wrappedRenderer.getTableCellRendererComponent(table, value,
           isSelected, hasFocus, row, column);

      // Cells past the row's container limit are drawn by this label instead of the default
      // component.
      if (expModel.isInverse(row, column))
      {
        comp = this;
        setText(value.toString());
        comp.setFont(table.getFont());
        // Colours are swapped except on the focused cell, which keeps the table's normal colours.
        if (!hasFocus)
        {
          comp.setForeground(table.getBackground());
          comp.setBackground(table.getForeground());
        }
        else
        {
          comp.setForeground(table.getForeground());
          comp.setBackground(table.getBackground());
        }
      }
      return comp;
    }
  }
}
