/*
 * Keeps a list of expendable boxes and exposes them as table rows, with column 0 as the label and
 * columns 1 and up as the box's items in order. Item choices come from per-type drone libraries
 * loaded through the plugin and are filtered by the box definition's container size limits. Edits
 * go through setValueAt, which appends, replaces or removes items. Appends and replacements are
 * checked against the rack's total size and its size and count limits, with error dialogs parented
 * to the table. Loadouts can be imported from and exported to '|'-separated text. The column count
 * is fixed once at construction from the largest box definition.
 */
package gub.plugins.game.sfb.expendable;

import gub.plugins.game.sfb.SFBPlugin;
import gub.plugins.game.sfb.SSD;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ExpendableTableModel
  extends AbstractTableModel
{
  public final static ExpendableTypeDef emptyDef = new ExpendableTypeDef();
  public final static DroneTypeWrapper emptyWrapper = new DroneTypeWrapper();
  public final static ExpendableTypeWrapper emptyExpWrapper = new ExpendableTypeWrapper();
  /**
   * Holds ExpendableBox elements, one per row, in row order.
   */
  Vector boxes;
  /**
   * The highest rounded container count over all defined boxes, computed once in the constructor.
   */
  int maxCols;
  /**
   * Edit mode, read by isCellEditable and isInverse.
   */
  boolean editable;
  /**
   * Used only as the parent of the error dialogs, and stays null until setTable is called.
   */
  JTable table;
  SFBPlugin plugin;
  
  public ExpendableTableModel(SFBPlugin plugin, Vector boxes)
  {
    this.boxes = boxes;
    this.plugin = plugin;
    calcMaxCol();
  }
  
  public SFBPlugin getPlugin()
  {
    return plugin;
  }
  
  public void setTable(JTable table)
  {
    this.table = table;
  }
  
  /**
   * Plasma racks get their own list. Plasma boxes offer their own ammo after an empty entry. Other
   * boxes offer the empty drone entry, then each library type whose container size is within the
   * box's limit.
   */
  public ExpendableTypeWrapper [] getExpendableList(int row)
  {
    ExpendableBox box = getExpendableBox(row);

    ExpendableTypeWrapper [] result = null;
    if (SSD.isPlasmaRackBox(box.getBoxType()))
    {
      return getPlasmaRackAmmo(box);
    }
    else
    if (SSD.isPlasmaBox(box.getBoxType()))
    {
      Vector vec = box.getAmmo();
      if (vec != null && vec.size()>0)
      {
        result = new ExpendableTypeWrapper[vec.size()+1];
        result[0] = emptyExpWrapper;
        for (int i=0; i<vec.size();i++)
          result[i+1] = new ExpendableTypeWrapper((ExpendableTypeDef)vec.elementAt(i));
      }
    }
    else
    {
      // Only boxes with a definition get a library-based list.
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());

      if (def != null)
      {
        ExpendableType expType = ExpendableType.getType(def.getExpendableType());
        try
        {
          DroneDefLibrary library = plugin.loadDroneLibrary(def.getExpendableType());
          Vector defs = library.getPossibleTypeDefs();
          ArrayList ammo = new ArrayList();
          ammo.add(emptyWrapper);
          result = new ExpendableTypeWrapper[defs.size() + 1];
          for (int i=0; i<defs.size(); i++)
          {
            ExpendableTypeDef typeDef = (ExpendableTypeDef) defs.elementAt(i);
            boolean addToList = true;

            if (expType != null)
            {
              ContainerType container = expType.getContainerType(typeDef.getContainerType());
              // A type whose container exceeds the box's maximum container size is left out of the
              // choices.
              if (container.getSize() > def.getMaxContainerSize())
                addToList = false;
            }
            if (addToList)
              ammo.add(new DroneTypeWrapper(typeDef));
          }
          
          result = (ExpendableTypeWrapper []) ammo.toArray(new ExpendableTypeWrapper [0]);
        }
        catch(Throwable t)
        {
          t.printStackTrace();
          result = null;
        }
      }
    }
    // This branch is reached for a plasma box with no ammo, a box with no definition, or a failed
    // library load. Each gets one empty entry that matches the box kind.
    if (result == null)
    {
      result = new ExpendableTypeWrapper[1];
      if (SSD.isDroneBox(box.getBoxType()))
        result[0] = emptyWrapper;
      else
        result[0] = emptyExpWrapper;
    }
    return result;
  }
  
  /**
   * If the library fails to load, this returns a zero-length array instead of an array holding the
   * empty entry.
   */
  protected DroneTypeWrapper [] getPlasmaRackAmmo(ExpendableBox box)
  {
    DroneDefLibrary lib = new DroneDefLibrary();
    DroneTypeWrapper [] defs;

    try
    {
      lib = getPlugin().loadDroneLibrary("AlphaPlasmaRack");
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      return new DroneTypeWrapper[0];
    }
    Vector vec = lib.getPossibleTypeDefs();
    ExpendableBoxDef boxDef = ExpendableBoxDef.getDefinition(box.getBoxType());

    if (vec == null)
      defs = new DroneTypeWrapper[1];
    else
    {
      ArrayList list = new ArrayList();

      for (int i=0; i<vec.size(); i++)
      {
        ExpendableTypeDef def = (ExpendableTypeDef) vec.elementAt(i);
        ContainerType contType = ExpendableType.getType("AlphaPlasmaRack").
          getContainerType(def.getContainerType());

        // Types whose container size is unknown or larger than the box's maximum are skipped.
        if (contType != null &&
          contType.getSize() <= boxDef.getMaxContainerSize())
          list.add(new DroneTypeWrapper(def));
      }
      // The array is one longer than the filtered list, and toArray fills the leading slots. For
      // example, 3 library types with 2 that fit gives [first, second, empty].
      defs = new DroneTypeWrapper[list.size()+1];
      list.toArray(defs);
    }
    // the last slot always holds the empty choice
    defs[defs.length-1] = emptyWrapper;
    return defs;
  }

  /**
   * Boxes without a definition add no columns. Container counts are rounded half up, so 4.4 gives
   * 4 and 5.5 gives 6.
   */
  protected void calcMaxCol()
  {
    maxCols = 0;
    
    if (boxes == null)
      return;
    
    for (int i=0; i<boxes.size(); i++)
    {
      ExpendableBox box = (ExpendableBox) boxes.elementAt(i);
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
      if (def != null)
      {
        maxCols = Math.max(maxCols,
          (int)(def.getMaxNumOfContainers() + 0.5));
        box = null;
      }
    }
  }
  
  /**
   * Gives this row's own rounded container limit. Columns 1 through this value are editable in
   * edit mode.
   */
  protected int getMaxColumn(int row)
  {
    if (boxes == null)
      return 0;

    ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
    ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());

    if (def == null)
      return 0;
    return (int)(def.getMaxNumOfContainers() + 0.5);
  }
  
  public ExpendableBox getExpendableBox(int row)
  {
    return (ExpendableBox) boxes.elementAt(row);
  }
  
  /**
   * Here column is a 0-based item index, not a view column. An index at or past the item count
   * gives null.
   */
  public ExpendableTypeDef getExpendableTypeDef(int row, int column)
  {
    ExpendableBox box = getExpendableBox(row);
    if (box == null)
      return null;
    
    if (box.getNumOfExpendables() <= column)
      return null;
    
    return box.getExpendable(column);
  }

  /**
   * Indexes past the end are ignored. A removal shifts the later items one place left.
   */
  public void removeExpendableTypeDef(int row, int column)
  {
    ExpendableBox box = getExpendableBox(row);
    if (box == null)
      return;
    
    if (box.getNumOfExpendables() <= column)
      return;
    
    box.removeExpendable(column);
    fireTableRowsUpdated(row, row);
  }

  public void addExpendableTypeDef(int row, ExpendableTypeDef def)
  {
    ExpendableBox box = getExpendableBox(row);
    if (box == null)
      return;
    
    box.addExpendable(def);
    fireTableRowsUpdated(row, row);
  }

  /**
   * Any index at or past the item count appends the item at the end. For example, index 5 on a box
   * with 2 items makes it the third item.
   */
  public void setExpendableTypeDef(int row, int column, ExpendableTypeDef def)
  {
    ExpendableBox box = getExpendableBox(row);
    if (box == null)
      return;
    
    if (box.getNumOfExpendables() <= column)
    {
      box.addExpendable(def);
      fireTableRowsUpdated(row, row);
    }
    else
    {
      box.setExpendable(column, def);
      fireTableCellUpdated(row, column);
    }
  }
  
  public String getColumnName(int column)
  {
    if (column == 0)
      return "Designator";
    
    // Item columns are headed by their position, starting at "1".
    return "" + column;
  }
  
  public int getColumnCount()
  {
    if (boxes == null)
      return 0;
    
    // The extra column is the label column.
    return maxCols + 1;
  }
  
  public int getRowCount()
  {
    if (boxes == null)
      return 0;
    
    return boxes.size();
  }
  
  public Object getValueAt(int row, int col)
  {
    ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
    
    if (col == 0)
      return box.getLabel();
    
    // View column c shows item c-1. Columns past the last item show an empty entry of the row's
    // kind, so with 2 items column 3 is empty.
    if (col > box.getNumOfExpendables())
    {
      if (SSD.isDroneBox(box.getBoxType()))
        return emptyWrapper;
      else
        return emptyExpWrapper;
    }
    if (SSD.isDroneBox(box.getBoxType()))
    {
      return new DroneTypeWrapper(box.getExpendable(col-1));
    }
    else
    {
      return new ExpendableTypeWrapper(box.getExpendable(col-1));
    }
  }
  
  public boolean isCellEditable(int row, int col)
  {
    if (col == 0)
      return false;

    if (editable)
    {
      // If the row's limit is 4, columns 1 to 4 can be edited and columns 5 and up cannot.
      if (col <= (getMaxColumn(row)))
        return true;
      return false;
    }
    return false;
  }

  public boolean isInverse(int row, int col)
  {
    if (col == 0)
      return false;

    // Cells past the row's limit are marked inverse only in edit mode.
    if (editable)
      return !isCellEditable(row, col);
    else
      return false;
  }

  public void importLoad(int row, String loadout)
  {
    // The choices are taken from the starting row once and used for every line.
    ExpendableTypeWrapper [] wrappers = getExpendableList(row);
    // StringTokenizer skips empty tokens, so blank lines and "\r\n" pairs do not use up a row.
    StringTokenizer rowTokenizer = new StringTokenizer(loadout,"\r\n");
    while (rowTokenizer.hasMoreTokens())
    { 
      // Each line replaces the whole loadout of its row, starting at the given row and moving down
      // one row per line.
      clearExpendables(row);
      StringTokenizer loadTokenizer = new StringTokenizer(rowTokenizer.nextToken(),"|");
      while (loadTokenizer.hasMoreTokens())
      {
        String type = loadTokenizer.nextToken();
        for (ExpendableTypeWrapper wrapper: wrappers)
        {
          String wrapperStr = wrapper.toString();
          String droneWrapperStr = "Type-"+wrapperStr;
          // A token matches a choice's text with or without a "Type-" prefix. Matching choices are
          // added only while isRoomForDrone passes, and skipped ones get no dialog.
          if ((wrapperStr.equals(type) || droneWrapperStr.equals(type)) && isRoomForDrone(row,wrapper.getDef()))
          { 
            addDrone(row, wrapper.getDef());
          }
        }
      }
      row++;
    }
  }
  
  /**
   * Items are joined with '|' in order. Two items A and B give "A|B", and an empty box gives "".
   */
  public String exportLoad(int row)
  {
    ExpendableBox box = (ExpendableBox) boxes.get(row);
    StringBuilder build = new StringBuilder();
    for (int i=0; i<box.getNumOfExpendables(); i++)
    {
      if ( i > 0)
        build.append("|");
      
      ExpendableTypeDef def = box.getExpendable(i);
      build.append(def.toString());
    }
    return build.toString();
  }
  
  /**
   * Removes from the front until the box is empty, then fires one row update.
   */
  public void clearExpendables(int row)
  {
    ExpendableBox box = (ExpendableBox) boxes.get(row);
    
    while (box.getNumOfExpendables() > 0)
    {
      box.removeExpendable(0);
    }
    fireTableRowsUpdated(row, row);
  }
  
  /**
   * A silent pre-check used by import. Unlike addDrone, it skips the per-container minimum and
   * maximum size checks.
   */
  public boolean isRoomForDrone(int row, ExpendableTypeDef typeDef)
  {
    ExpendableBox box = (ExpendableBox) boxes.get(row);
    ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
    
    if (typeDef == null)
      return false;
    
    if (def == null)
      return false;
    
    ExpendableType expType = ExpendableType.getType(def.getExpendableType());
    ContainerType contType = expType == null ? null : expType.
      getContainerType(typeDef.getContainerType());
    
    // The total-size check applies only when the container type is known. For example, rack size 6
    // with 4 used and a size-3 container gives 7 > 6, which is refused.
    if (contType != null &&
      def.getSize() < (box.getTotalSizeUsed() + contType.getSize()))
      return false;
    
    if ((box.getNumOfExpendables()+1) > def.getMaxNumOfContainers())
      return false;
    
    return true;
  }
  /**
   * Appends after checking, in order, total room, maximum and minimum container size, and free
   * slots. It shows an error dialog and returns false on the first failure.
   */
  public boolean addDrone(int row, ExpendableTypeDef typeDef)
  {
    ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
    ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
    
    if (typeDef == null)
      return false;
    
    if (def == null)
      return false;
    
    ExpendableType expType = ExpendableType.getType(def.getExpendableType());
    ContainerType contType = expType == null ? null : expType.
      getContainerType(typeDef.getContainerType());
    
    if (contType != null)
    {
      if (def.getSize() < (box.getTotalSizeUsed() + contType.getSize()))
      {
	System.out.println("def.size = "+def.getSize()+ ", box.used = " +box.getTotalSizeUsed() + ", type.size = " +contType.getSize());
        JOptionPane.showMessageDialog(table,
          "Drone/Missile selected will not fit in the rack. Not enough room",
          "Not Enough Room",JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (contType.getSize() > def.getMaxContainerSize())
      {
        JOptionPane.showMessageDialog(table,
          "Drone/Missile selected is too large for the rack. Too Large.",
          "Too Large to fit",JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (contType.getSize() < def.getMinContainerSize())
      {
        JOptionPane.showMessageDialog(table,
          "Drone/Missile selected is too small for the rack. Too small.",
          "Too Small to fit",JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    // Uses the unrounded container count, so with a limit of 4 a box holding 4 items is refused.
    if ((box.getNumOfExpendables()+1) > def.getMaxNumOfContainers())
    {
      JOptionPane.showMessageDialog(table,
        "Drone/Missile selected will not fit in the rack. Not more spaces left",
        "No Space Left",JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    box.addExpendable(typeDef);
    fireTableRowsUpdated(row, row);
    return true;
  }

  /**
   * Replaces item col-1 with the same size checks as addDrone, except that the old item's size is
   * freed first. No count check is made, and the caller fires the update.
   */
  public boolean setDrone(int row, int col, ExpendableTypeDef newTypeDef)
  {
    ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
    ExpendableBoxDef def = ExpendableBoxDef.getDefinition(box.getBoxType());
    ExpendableTypeDef typeDef = box.getExpendable(col-1); 
    
    if (def == null)
      return false;
    
    ExpendableType expType = ExpendableType.getType(def.getExpendableType());
    ContainerType oldContType = expType == null ? null : expType.
      getContainerType(typeDef.getContainerType());
    float oldSize = 0.0f;
    
    if (oldContType != null)
      oldSize = oldContType.getSize();
 
    ContainerType contType = expType == null ? null : expType.
      getContainerType(newTypeDef.getContainerType());
    
    if (contType != null)
    {
      // For example, rack size 6, used 6, old item 2 and new item 3 gives 6-2+3 = 7, which is
      // refused.
      if (def.getSize() < (box.getTotalSizeUsed() - oldSize + contType.getSize()))
      {
	System.out.println("def.size = "+def.getSize()+ ", oldSize" + oldSize + ", box.used = " +box.getTotalSizeUsed() + ", type.size = " +contType.getSize());
        JOptionPane.showMessageDialog(table,
          "Drone/Missile selected will not fit in the rack. Not enough room",
          "Not Enough Room",JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (contType.getSize() > def.getMaxContainerSize())
      {
	System.out.println("container.size = "+contType.getSize()+ " Box Def max size = " +def.getMaxContainerSize());
        JOptionPane.showMessageDialog(table,
          "Drone/Missile selected is too large for the rack. Too Large.",
          "Too Large to fit",JOptionPane.ERROR_MESSAGE);
        return false;
      }
      if (contType.getSize() < def.getMinContainerSize())
      {
        JOptionPane.showMessageDialog(table,
          "Drone/Missile selected is too small for the rack. Too small.",
          "Too Small to fit",JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    box.setExpendable(col-1,newTypeDef);
    return true;
  }
  
  /**
   * Editor values arrive as wrappers, and a null wrapper is ignored.
   */
  public void setValueAt(Object obj, int row, int col)
  {
    ExpendableBox box = (ExpendableBox) boxes.elementAt(row);
    ExpendableTypeWrapper wrap = (ExpendableTypeWrapper) obj;
    
    if (wrap == null) 
      return;
    
    ExpendableTypeDef def = wrap.getDef();
    
    if (def == null)
      def = emptyDef;
      
    // Choosing the empty entry past the last item changes nothing.
    if (def.isEmpty() && (col > box.getNumOfExpendables()))
      return;
    
    if (def.isEmpty())
    {
      // Choosing the empty entry removes item col-1, and the later items shift left one column.
      box.removeExpendable(col-1);
      fireTableRowsUpdated(row, row);
    }
    else
    {
      // A pick past the last item is appended, not placed at that column. For example, a pick in
      // column 4 of a box with 2 items shows up in column 3.
      if (col > box.getNumOfExpendables())
      { 
        if (addDrone(row, def))
        {
          fireTableRowsUpdated(row, row);
        }
      }
      else
      {
        if (setDrone(row, col, def))
          fireTableRowsUpdated(row, row);
      }
    }
  }
  public boolean isEditable()
  {
    return editable;
  }

  public void setEditable(boolean value)
  {
    editable = value;
  }
}
