/*
 * Swing table for editing the loads of a list of expendable boxes, one row per box. Column 0 shows
 * the box label; every later column gets one shared drop-down editor whose choices the model picks
 * from the row's box type. A single wrapping renderer draws cells the model marks inverse with
 * swapped colours, shading slots beyond a box's capacity while editing.
 */
package gub.plugins.game.fc.expendable;

import gub.plugins.game.fc.FCPlugin;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import pd.pfranz.ui.DynamicListCellEditor;

public class ExpendableTable extends JTable {
   TPUCellRenderrer cellRenderer;

   public ExpendableTable(FCPlugin plugin, Vector expendableBoxes) {
      super(new ExpendableTableModel(plugin, expendableBoxes));
      ((ExpendableTableModel)getModel()).setTable(this);
      initEditors(expendableBoxes);
   }

   public ExpendableTable(ExpendableTableModel model) {
      super(model);
   }

   protected void initEditors(Vector boxes) {
      TableColumnModel colModel = getTableHeader().getColumnModel();
      DynamicListCellEditor cellEditor = new DynamicListCellEditor(new GetAmmo());
      TableColumn col;
      for (int j=1; j<colModel.getColumnCount(); j++) {
         col = colModel.getColumn(j);
         col.setCellEditor(cellEditor);
      }
   }
   class GetAmmo implements DynamicListCellEditor.ListChooser {
      /**
       * The column is ignored, so every slot in a row offers the same list.
       */
      public Object[] getList(int row, int col) {
         return ((ExpendableTableModel)getModel()).getExpendableList(row);
      }
   }
   public void setEditable(boolean b) {
      ((ExpendableTableModel)getModel()).setEditable(b);
   }
   public boolean isEditable() {
      return ((ExpendableTableModel)getModel()).isEditable();
   }
   public TableCellRenderer getCellRenderer(int row, int column) {
      // Built once around the default renderer for the first cell requested, then reused for every
      // cell and column.
      if (cellRenderer == null) {
         cellRenderer = new TPUCellRenderrer(super.getCellRenderer(row, column));
      }
      return cellRenderer;
   }

   public class TPUCellRenderrer extends JLabel implements TableCellRenderer {
      TableCellRenderer wrappedRenderer;

      public TPUCellRenderrer(TableCellRenderer wrappedRenderer) {
         this.wrappedRenderer = wrappedRenderer;
         setOpaque(true);
      }
      /**
       * Ordinary cells get the wrapped renderer's component; inverse cells get this label, with
       * colours swapped when unfocused and table colours when focused.
       */
      public Component getTableCellRendererComponent(JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column) {
         ExpendableTableModel expModel = (ExpendableTableModel)getModel();
         Component comp = wrappedRenderer.getTableCellRendererComponent(table, value,
                                                                        isSelected, hasFocus, row, column);
         if (expModel.isInverse(row, column)) {
            comp = this;
            setText(value.toString());
            comp.setFont(table.getFont());
            if (hasFocus == false) {
               comp.setForeground(table.getBackground());
               comp.setBackground(table.getForeground());
            }
            else {
               comp.setForeground(table.getForeground());
               comp.setBackground(table.getBackground());
            }
         }
         return comp;
      }
   }
}
