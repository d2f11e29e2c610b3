/*
 * Builds one table row for every system box of each of this player's SFBMovingGamePiece units,
 * fills in fire, mode and target from earlier orders, and lets the user edit those three columns.
 * The target is chosen from a combo box that lists every game piece. A caller reaches the model
 * through getTable().getWeaponsFireModel(): hasFiringButNoTarget checks the input, and
 * getWeaponsFire collects the orders keyed by piece id.
 */
package gub.plugins.game.sfb.ui;

import gub.gp.GamePiece;
import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SystemBoxStatus;
import gub.plugins.game.sfb.WeaponsFire;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The weapons of the player's units, one row per weapon box: whether it fires, its mode and the
 * target. Fire given before (piece id to an ArrayList of WeaponsFire) is shown again.
 */
public class WeaponsFirePanel extends JPanel
{
  WeaponsFireTable table;

  public WeaponsFirePanel(SFBPlugin plugin, HashMap previous)
  {
    Vector all = plugin.getGameController().getGamePieces(false);
    Vector mine = plugin.getGameController().getMyGamePieces(false);
    // any unit may be fired at, own ones too (a single player moves both sides)
    Vector targets = new Vector(all);
    WeaponsFireModel model = new WeaponsFireModel();
    for (int i = 0; i < mine.size(); i++) {
      // Only SFBMovingGamePiece units carry system boxes here; other pieces get no rows.
      if (!(mine.elementAt(i) instanceof SFBMovingGamePiece))
        continue;
      SFBMovingGamePiece gp = (SFBMovingGamePiece)mine.elementAt(i);
      SystemBoxStatus[] boxes = gp.getSystemBoxStatus();
      // With no earlier orders, or none for this unit, the rows start with Fire off.
      ArrayList before = previous == null ? null : (ArrayList)previous.get(gp.getID());
      // A unit whose boxes are null adds no rows.
      for (int j = 0; boxes != null && j < boxes.length; j++) {
        // The slots follow the model's columns: unit, box, Fire off, no mode, no target.
        Object[] row = new Object[] {gp, boxes[j], Boolean.FALSE, null, null};
        for (int k = 0; before != null && k < before.size(); k++) {
          WeaponsFire fire = (WeaponsFire)before.get(k);
          // Earlier fire is matched to a box through equals; when several earlier entries name the
          // same box, the last one in the list wins.
          if (boxes[j].equals(fire.getBox())) {
            row[2] = Boolean.TRUE;
            row[3] = fire.getMode();
            // The target is looked up again by id, so the row holds the game piece as the
            // controller has it now.
            row[4] = plugin.getGameController().getGamePiece(fire.getTargetId());
          }
        }
        model.rows.add(row);
      }
    }
    table = new WeaponsFireTable(model);
    // Only the Target column gets a custom editor; Fire is edited as a checkbox because of
    // getColumnClass, and Mode with the default text editor.
    table.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new JComboBox(targets)));
    setLayout(new BorderLayout());
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public WeaponsFireTable getTable()
  {
    return table;
  }

  public static class WeaponsFireTable extends JTable
  {
    public WeaponsFireTable(WeaponsFireModel model)
    {
      super(model);
    }

    public WeaponsFireModel getWeaponsFireModel()
    {
      return (WeaponsFireModel)getModel();
    }
  }

  public static class WeaponsFireModel extends AbstractTableModel
  {
    /**
     * The column order also gives the slot indexes in each row array.
     */
    static final String[] colNames = {"Unit", "Weapon", "Fire", "Mode", "Target"};
    /** Rows of [SFBMovingGamePiece, SystemBoxStatus, Boolean fire, String mode, GamePiece target]. */
    List rows = new ArrayList();

    public int getRowCount()
    {
      return rows.size();
    }

    public int getColumnCount()
    {
      return colNames.length;
    }

    public String getColumnName(int col)
    {
      return colNames[col];
    }

    public Class getColumnClass(int col)
    {
      // Reporting Boolean.class makes JTable draw and edit the Fire column as a checkbox.
      return col == 2 ? Boolean.class : Object.class;
    }

    public boolean isCellEditable(int row, int col)
    {
      // Unit and Weapon are read-only; Fire, Mode and Target can be edited.
      return col >= 2;
    }

    public Object getValueAt(int row, int col)
    {
      Object[] r = (Object[])rows.get(row);
      // The first two columns show labels, while the row keeps the objects that getWeaponsFire
      // needs.
      if (col == 0)
        return ((GamePiece)r[0]).getLabel();
      if (col == 1)
        return ((SystemBoxStatus)r[1]).getLabel();
      return r[col];
    }

    public void setValueAt(Object obj, int row, int col)
    {
      Object[] r = (Object[])rows.get(row);
      // The edited value is written straight into the row array; choosing no target leaves the
      // Fire flag as it is.
      r[col] = obj;
      // a target picked marks the weapon to fire
      if (col == 4 && obj != null)
        r[2] = Boolean.TRUE;
      // Notifies the table so the Fire checkbox is redrawn when choosing a target has ticked it.
      fireTableRowsUpdated(row, row);
    }

    public boolean hasFiringButNoTarget()
    {
      for (int i = 0; i < rows.size(); i++) {
        Object[] r = (Object[])rows.get(i);
        // A row with Fire ticked and no target makes this true, so the caller can catch it before
        // collecting the orders.
        if (Boolean.TRUE.equals(r[2]) && r[4] == null)
          return true;
      }
      return false;
    }

    /**
     * The weapons marked to fire by firing piece id, each as a WeaponsFire fired as its own kind.
     */
    public HashMap getWeaponsFire()
    {
      HashMap fire = new HashMap();
      for (int i = 0; i < rows.size(); i++) {
        Object[] r = (Object[])rows.get(i);
        if (!Boolean.TRUE.equals(r[2]))
          continue;
        String id = ((GamePiece)r[0]).getID();
        // The first firing row of a piece creates its list; later rows of the same piece append to
        // it in row order.
        if (fire.get(id) == null)
          fire.put(id, new ArrayList());
        SystemBoxStatus box = (SystemBoxStatus)r[1];
        // A blank or all-space mode becomes null; otherwise the trimmed text is used, so " 2 "
        // becomes "2". A missing target becomes a null target id.
        String mode = r[3] == null || r[3].toString().trim().length() == 0 ? null : r[3].toString().trim();
        ((ArrayList)fire.get(id)).add(new WeaponsFire(box, box.getKind(), mode, r[4] == null ? null : ((GamePiece)r[4]).getID()));
      }
      return fire;
    }
  }
}
