/*
 * Drives clipboard and drag transfers for an ExpendableTable. createTransferable joins each
 * selected row's exportLoad text with newlines, exportDone clears those rows after a move, and
 * importData hands the text to importLoad starting at the selected row.
 */
package gub.plugins.game.sfb.expendable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Cut, copy and paste of rack loads of an ExpendableTable as text: one line per selected row, in
 * the form the table's exportLoad writes and importLoad reads. Cut and paste change an editable
 * table only.
 */
public class ExpendableTransferHandler
  extends TransferHandler
{
  public int getSourceActions(JComponent c)
  {
    // Both copy and move are offered; whether rows are cleared is decided in exportDone.
    return COPY_OR_MOVE;
  }

  protected Transferable createTransferable(JComponent c)
  {
    ExpendableTable table = (ExpendableTable) c;
    int[] rows = table.getSelectedRows();
    if (rows.length == 0)
      return null;
    StringBuilder text = new StringBuilder();
    for (int i=0; i<rows.length; i++)
    {
      if (i > 0)
        text.append("\n");
      text.append(table.exportLoad(rows[i]));
    }
    return new StringSelection(text.toString());
  }

  protected void exportDone(JComponent c, Transferable data, int action)
  {
    ExpendableTable table = (ExpendableTable) c;
    // Only a completed move clears rows, and a table that is not editable keeps its loads even
    // then.
    if (action != MOVE || data == null || !table.isEditable())
      return;
    // Reads the selection at the time the export ends, so it relies on the selection being the one
    // exported.
    int[] rows = table.getSelectedRows();
    for (int i=0; i<rows.length; i++)
      table.clearLoad(rows[i]);
  }

  public boolean canImport(TransferSupport support)
  {
    return support.getComponent() instanceof ExpendableTable
      && ((ExpendableTable) support.getComponent()).isEditable()
      && support.isDataFlavorSupported(DataFlavor.stringFlavor);
  }

  /**
   * The text's lines load the selected row and the rows below it.
   */
  public boolean importData(TransferSupport support)
  {
    if (!canImport(support))
      return false;
    ExpendableTable table = (ExpendableTable) support.getComponent();
    int row = table.getSelectedRow();
    // Nothing is pasted without a selected row to start from.
    if (row < 0)
      return false;
    try
    {
      table.importLoad(row, (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
}
