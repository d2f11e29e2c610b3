/*
 * Lets the user edit the squadron and damage taken of a set of shuttle pieces without touching the
 * pieces until asked. The constructor looks each id up through the game controller and keeps one
 * row holding the piece and copies of its squadron name and damage. setValueAt changes only those
 * copies, and submitChanges writes back the ones that differ.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * One row per fighter of the given ids, with its squadron and damage taken editable.
 * submitChanges sets the edited values on the pieces.
 */
public class FighterSquadronTableModel extends AbstractTableModel
{
  public static final int FIGHTER_COLUMN = 0;
  public static final int SQUADRON_COLUMN = 1;
  public static final int DAMAGE_COLUMN = 2;

  /**
   * The column indexes double as slots in each row array: 0 holds the piece, 1 the squadron String
   * and 2 the damage Integer.
   */
  static String[] colNames = new String[]{"Fighter", "Squadron", "Damage Taken"};

  /** Rows of [SFBShuttleGamePiece, squadron String, damage Integer]. */
  ArrayList rows = new ArrayList();

  /**
   * Ids that are not shuttles are left out.
   */
  public FighterSquadronTableModel(GameController gc, List ids)
  {
    // A null id list gives an empty model rather than an exception.
    for (int i = 0; ids != null && i < ids.size(); i++)
    {
      GamePiece gp = gc.getGamePiece((String)ids.get(i));
      if (gp instanceof SFBShuttleGamePiece)
      {
        SFBShuttleGamePiece shuttle = (SFBShuttleGamePiece)gp;
        rows.add(new Object[]{shuttle, shuttle.getSquadronName(), new Integer(shuttle.getDamageTaken())});
      }
    }
  }

  public int getColumnCount()
  {
    return colNames.length;
  }

  public String getColumnName(int col)
  {
    return colNames[col];
  }

  public int getRowCount()
  {
    return rows.size();
  }

  public Class getColumnClass(int col)
  {
    // Declaring Integer for the damage column makes JTable use its number editor, so edited damage
    // arrives as an Integer, which submitChanges casts.
    return col == DAMAGE_COLUMN ? Integer.class : String.class;
  }

  public boolean isCellEditable(int row, int col)
  {
    return col != FIGHTER_COLUMN;
  }

  public Object getValueAt(int row, int col)
  {
    Object[] values = (Object[])rows.get(row);
    if (col == FIGHTER_COLUMN)
      return ((SFBShuttleGamePiece)values[0]).getLabel();
    return values[col];
  }

  public void setValueAt(Object obj, int row, int col)
  {
    // The fighter column cannot be written, and a null value is dropped, so the cell keeps its
    // earlier value.
    if (col == FIGHTER_COLUMN || obj == null)
      return;
    ((Object[])rows.get(row))[col] = obj;
    fireTableCellUpdated(row, col);
  }

  /**
   * Only changed values are set, so unchanged fighters send no updates.
   */
  public void submitChanges()
  {
    for (int i = 0; i < rows.size(); i++)
    {
      Object[] values = (Object[])rows.get(i);
      SFBShuttleGamePiece shuttle = (SFBShuttleGamePiece)values[0];
      // The squadron is trimmed before the compare, so " Alpha " against "Alpha" counts as
      // unchanged and sets nothing.
      String squadron = ((String)values[SQUADRON_COLUMN]).trim();
      if (!squadron.equals(shuttle.getSquadronName()))
        shuttle.setSquadronName(squadron);
      int damage = ((Integer)values[DAMAGE_COLUMN]).intValue();
      if (damage != shuttle.getDamageTaken())
        shuttle.setDamageTaken(damage);
    }
  }
}
