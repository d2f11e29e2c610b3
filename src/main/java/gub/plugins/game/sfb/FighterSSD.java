/*
 * Holds a fighter's number of damage boxes, set once by the constructor and only read after; it is
 * Serializable with a fixed serialVersionUID.
 */
package gub.plugins.game.sfb;

import java.io.Serializable;

/**
 * The damage track of a fighter: how many damage boxes it has.
 */
public class FighterSSD implements Serializable
{
  static final long serialVersionUID = 5215009933786127718L;
  int totalBoxes;

  public FighterSSD(int totalBoxes)
  {
    this.totalBoxes = totalBoxes;
  }

  public int getTotalBoxes()
  {
    return totalBoxes;
  }
}
