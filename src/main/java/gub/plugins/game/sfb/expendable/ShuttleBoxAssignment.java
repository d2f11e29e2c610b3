/*
 * Serializable state of one shuttle bay: its number, a mission that starts as "Manned", and a load
 * list that stays null until setLoad.
 */
package gub.plugins.game.sfb.expendable;

import java.io.Serializable;
import java.util.Vector;

/**
 * A shuttle of a shuttle bay, with its mission and what it carries (the drones of a scatter pack).
 */
public class ShuttleBoxAssignment
  implements Serializable
{
  static final long serialVersionUID = -5200185836290471592L;
  int bay;
  String mission = "Manned";
  Vector load;

  public ShuttleBoxAssignment(int bay)
  {
    this.bay = bay;
  }

  public void setMission(String mission)
  {
    this.mission = mission;
  }

  public void setLoad(Vector load)
  {
    this.load = load;
  }
}
