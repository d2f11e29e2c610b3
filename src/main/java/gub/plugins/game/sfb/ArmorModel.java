/*
 * Directional armor table model; the one-argument constructor starts at shield 1 with an ending
 * shield of -1.
 */
package gub.plugins.game.sfb;

import java.util.Vector;

public class ArmorModel extends DirArmorTableModel
  {
  public ArmorModel(Vector ssds)
    {
    this(ssds, 1, -1);
    }

  public ArmorModel(Vector ssds, int startingShield, int endingShield)
    {
    super(ssds, startingShield, endingShield);
    }

  }
