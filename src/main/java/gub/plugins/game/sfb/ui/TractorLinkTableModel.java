/*
 * Shows a list of GamePieceLink entries as a two-column table of the labels at each end of every
 * link.
 */
package gub.plugins.game.sfb.ui;

import gub.gp.GamePieceLink;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TractorLinkTableModel extends AbstractTableModel
{
  
  /**
   * May be null, which gives an empty table; setList replaces it and fires a full refresh.
   */
  private List<GamePieceLink> list;

  public TractorLinkTableModel(List<GamePieceLink> l)
  {
    super();
    this.list = l;
  }


  public int getRowCount()
  {
    if (getList() == null)
    {
      return 0;
    }
    return getList().size();
  }

  public int getColumnCount()
  {
    return 2;
  }

  public String getColumnName(int col)
  {
    switch(col)
    {
      case 0:
        return "From";
      case 1:
        return "To";
    }
    return "";
  }

  public Object getValueAt(int row, int col)
  {
    switch(col)
    {
      case 0:
        // A null end of the link shows as an empty cell instead of a label.
        if ((getList().get(row)).getFrom() == null)
        {
          return "";
        }
        return ((GamePieceLink)(getList().get(row))).getFrom().getLabel();
      case 1:
        if ((getList().get(row)).getTo() == null)
        {
          return "";
        }
        return ((GamePieceLink)(getList().get(row))).getTo().getLabel();
    }
    return "";
  }


  public List<GamePieceLink> getList()
  {
    return list;
  }


  /**
   * Keeps the given list itself and fires fireTableDataChanged so an attached table redraws all
   * rows.
   */
  public void setList(List<GamePieceLink> list)
  {
    this.list = list;
    fireTableDataChanged();
  }
}
