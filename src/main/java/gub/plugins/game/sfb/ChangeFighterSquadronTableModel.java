/*
 * Abstract table model that collects fighter shuttles from a list of game piece ids and shows one
 * row per distinct squadron name, with an editable info text column. The constructor resolves each
 * id through the game controller into a Fighter record holding the piece, squadron name, damage
 * taken and SSD box total, and adds a SquadronInfo row the first time each squadron name appears,
 * keeping first-seen order. Subclasses implement submitChanges to apply the edited info using the
 * collected fighters.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public abstract class ChangeFighterSquadronTableModel extends AbstractTableModel
{
  public final int SQUADRON_NAME_COLUMN = 0;
  public final int INFO_COLUMN = 1;
  
  static String[] colNames = new String[]{"Squadron", "Info"};

  public ChangeFighterSquadronTableModel(GameController gc, List ids)
  {
    // With a null id list, squadrons and fighters stay null and the table reports zero rows.
    if(ids != null)
    {
      ArrayList shuttles = new ArrayList();
      squadrons = new ArrayList<SquadronInfo>();

      Set<String> names = new HashSet<String>();
      
      for(int i = 0; i < ids.size(); i++)
      {
        String id = (String)ids.get(i);
        
        try
        {
          // An id that resolves to another piece type fails the cast and is skipped by the catch;
          // a null piece is skipped too.
          SFBShuttleGamePiece shuttle = (SFBShuttleGamePiece)gc.getGamePiece(id);
          if(shuttle != null)
          {
            Fighter fighter = new Fighter();
            fighter.gp = shuttle;
            fighter.squadron = shuttle.getSquadronName();
            fighter.damage = shuttle.getDamageTaken();
            
            // The set limits each squadron name to one row while the list keeps the order; e.g.
            // fighters in squadrons A, B, A give rows A and B.
            if(!names.contains(fighter.squadron))
            {
              names.add(fighter.squadron);
              SquadronInfo info = new SquadronInfo();
              info.name = fighter.squadron;
              info.info = "";
              
              squadrons.add(info);
            }
        
            if(shuttle.getFighterSSD() != null)
            {
              fighter.maxDamage = shuttle.getFighterSSD().getTotalBoxes();
            }
            else
            {
              // -1 marks a fighter with no fighter SSD, so no box total is known.
              fighter.maxDamage = -1;
            }
            shuttles.add(fighter);
          }
        }
        catch(Throwable t)
        {
          // It is possible that id is not an SFBShuttle id.
        }        
      }

      fighters = new Fighter[shuttles.size()];
      shuttles.toArray(fighters);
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
    if(squadrons == null)
    {
      return 0;
    }
    
    return squadrons.size();
  }

  public boolean isCellEditable(int row, int col)
  { 
    // Squadron names are read-only; only the info column accepts edits.
    if(col == SQUADRON_NAME_COLUMN)
    {
      return false;
    }
    return true; 
  }
  


  public Object getValueAt(int rowIndex, int columnIndex)
  {
    switch(columnIndex)
    {
      case SQUADRON_NAME_COLUMN:
        return squadrons.get(rowIndex).name;
      case INFO_COLUMN:
        return squadrons.get(rowIndex).info;
      default:
        return null;
    }
  }
  
  public void setValueAt(Object obj, int rowIndex, int columnIndex)
  {
    switch(columnIndex)
    {
      case INFO_COLUMN:
        squadrons.get(rowIndex).info = (String)obj;
        break;
      case SQUADRON_NAME_COLUMN:
      default:
        // ignore.
        break;
    }
  }
  
  public abstract void submitChanges();

  protected List<SquadronInfo> squadrons;
  protected Fighter[] fighters;
  
  static class Fighter
  {
    public SFBShuttleGamePiece gp;
    public String squadron;
    public int damage;
    public int maxDamage;
  }

  static class SquadronInfo
  {
    String name;
    String info;
  }
}
