/*
 * Serializable record of one ship's repair choice: it keeps the piece's ID (not the piece itself),
 * a repair flag that starts false and a short cost that starts at zero.
 */
package gub.plugins.game.fne;

import gub.plugins.game.fne.gp.UnitGamePiece;

import java.io.Serializable;

/**
 * this class represents a repair for a single ship
 */

public class RepairShip implements Serializable {
  
  public RepairShip(UnitGamePiece gp) {
    pieceId = gp.getID();
  }
  
  public String getPieceId() { return pieceId; }
  
  public boolean isRepair() { return repair; }
  
  public void setRepair(boolean b) { repair = b; }
  
  public short getCost() { return cost; }
  
  public void setCost(short amount) { cost = amount; }
  
  // data
  String pieceId;
  boolean repair;
  short cost;
  
  // class stuff
  static final long serialVersionUID = 2181313101673943191l;
}
