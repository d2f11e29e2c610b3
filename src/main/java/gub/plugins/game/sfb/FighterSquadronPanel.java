/*
 * Shows one squadron's fighters as a Swing table. The panel keeps a list of shuttle attributes,
 * and the inner FighterModel reads its rows straight from that list. Every add, remove or update
 * first edits the list and then fires a table event, so the view repaints from the new contents.
 * Fighters are matched by id, not label, so an update replaces the listed attributes in place and
 * the row order stays the same.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The fighters of one squadron, a row each with speed, damage taken and EW.
 */
public class FighterSquadronPanel extends JPanel
{
  static final String[] colNames = {"Fighter", "Speed", "Damage Taken", "EW", "Loaned EW"};
  String squadronName;
  boolean ownShips;
  /** The fighters' attributes in row order. */
  List fighters = new ArrayList();
  FighterModel model = new FighterModel();

  public FighterSquadronPanel(String squadronName, boolean ownShips)
  {
    this.squadronName = squadronName;
    this.ownShips = ownShips;
    setLayout(new BorderLayout());
    JTable table = new JTable(model);
    // The table sits in no JScrollPane, so its header would not show unless it is added to the
    // panel on its own.
    add(table.getTableHeader(), BorderLayout.NORTH);
    add(table, BorderLayout.CENTER);
  }

  public String getSquadronName()
  {
    return squadronName;
  }

  /**
   * Linear search by id, returning the first match or -1; removeFighter, updateFighterAttributes
   * and isPartOfSquadron all rest on it.
   */
  int indexOf(String id)
  {
    for (int i = 0; i < fighters.size(); i++)
      if (((SFBShuttleGamePieceAttributes)fighters.get(i)).getID().equals(id))
        return i;
    return -1;
  }

  public void addFighter(SFBShuttleGamePieceAttributes attribs)
  {
    fighters.add(attribs);
    model.fireTableDataChanged();
  }

  public void removeFighter(SFBShuttleGamePieceAttributes attribs)
  {
    // An id that is not listed leaves the list as it is, but the data-changed event is still
    // fired.
    int i = indexOf(attribs.getID());
    if (i >= 0)
      fighters.remove(i);
    model.fireTableDataChanged();
  }

  public void updateFighterAttributes(SFBShuttleGamePieceAttributes attribs)
  {
    int i = indexOf(attribs.getID());
    // Replacing at the same index keeps the fighter's row position; attributes for an unlisted id
    // are not added.
    if (i >= 0)
      fighters.set(i, attribs);
    model.fireTableDataChanged();
  }

  /** Only the table shows labels, so a rename needs just a repaint; true when one is here. */
  public boolean renameFighterName(String oldName, String newName)
  {
    // Rows are matched by comparing their label with the new name, and only the first matching row
    // is repainted.
    for (int i = 0; i < fighters.size(); i++) {
      if (newName.equals(((SFBShuttleGamePieceAttributes)fighters.get(i)).getLabel())) {
        model.fireTableRowsUpdated(i, i);
        return true;
      }
    }
    return false;
  }

  public List getFighterIds()
  {
    // A fresh list is built on each call, so changing it does not touch the panel's fighters.
    List ids = new ArrayList();
    for (int i = 0; i < fighters.size(); i++)
      ids.add(((SFBShuttleGamePieceAttributes)fighters.get(i)).getID());
    return ids;
  }

  public int getNumOfFighters()
  {
    return fighters.size();
  }

  public boolean isPartOfSquadron(String id)
  {
    return indexOf(id) >= 0;
  }

  class FighterModel extends AbstractTableModel
  {
    public int getRowCount()
    {
      return fighters.size();
    }

    public int getColumnCount()
    {
      return colNames.length;
    }

    public String getColumnName(int col)
    {
      return colNames[col];
    }

    public Object getValueAt(int row, int col)
    {
      // Speed and damage are boxed as Integer. Every column index of 4 or more falls to the loaned
      // EW value, which with the five names is only the last column.
      SFBShuttleGamePieceAttributes attribs = (SFBShuttleGamePieceAttributes)fighters.get(row);
      switch (col) {
        case 0: return attribs.getLabel();
        case 1: return new Integer(attribs.getActualSpeed());
        case 2: return new Integer(attribs.getDamageTaken());
        case 3: return attribs.getEWStatus();
        default: return attribs.getLoanedEWStatus();
      }
    }
  }
}
