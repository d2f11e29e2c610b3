/*
 * Reuses its superclass's link table unchanged except for the headers, which read Seeking Weapon
 * and Target instead of From and To.
 */
package gub.plugins.game.sfb.ui;

import gub.gp.GamePieceLink;

import java.util.List;

public class SeekingWeaponTargetTableModel extends TractorLinkTableModel
{

  public SeekingWeaponTargetTableModel(List<GamePieceLink> list)
  {
    super(list);
  }

  public String getColumnName(int col)
  {
    switch (col)
    {
    case 0:
      return "Seeking Weapon";
    case 1:
      return "Target";

    }
    return "";
  }

}
