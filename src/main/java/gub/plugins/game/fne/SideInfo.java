/*
 * Mutable holder for one side of the game: its name, the races it owns, a read-only flag, its
 * battle board panel and growing lists of fleet and ship pieces. getFleets and getShips return the
 * live Vectors, so changes callers make to them change this object.
 */
package gub.plugins.game.fne;

import gub.plugins.game.fne.gp.UnitGamePiece;

import java.util.ArrayList;
import java.util.Vector;

class SideInfo {
  public SideInfo() {};
  
  public BattleBoardPanel getBoard() { return board;}
  
  public void setBoard(BattleBoardPanel b) { board=b;}
  
  public void setRaces(ArrayList al) { races=al; }
  
  /**
   * Reports false until setRaces has been called; otherwise the list's contains decides, which
   * compares by equals.
   */
  public boolean containsRace(String race) { if (races==null) return false; return races.contains(race); }
  
  public void setName(String s) { name=s; }
  
  public String getName() { return name; }
  
  public void setReadOnly() { setReadOnly(true); }
  
  public void setReadOnly(boolean b) { readOnly=b;}
  
  public boolean readOnly() { return readOnly; }
  
  public void addFleet(UnitGamePiece gp) { fleets.addElement(gp); }
  
  public Vector getFleets() { return fleets; }
  
  public void addShip(UnitGamePiece gp) { ships.addElement(gp); }
  
  public Vector getShips() { return ships; }
  
  // data
  ArrayList races;
  String name;
  boolean readOnly = false;
  Vector fleets = new Vector();
  Vector ships = new Vector();
  BattleBoardPanel board;
}
