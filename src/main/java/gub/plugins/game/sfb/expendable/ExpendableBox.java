/*
 * Holds a rack's box kind, designator and an ordered list of loaded ExpendableTypeDef entries.
 * getTotalSizeUsed maps the kind through ExpendableBoxDef to an ExpendableType and sums the
 * container sizes, so both tables must know the kind for the total to be anything but 0.
 */
package gub.plugins.game.sfb.expendable;

import java.io.Serializable;
import java.util.Vector;

/**
 * A rack of a ship (drone, ADD or plasma rack, plasma launcher) and the expendables it holds.
 */
public class ExpendableBox
  implements Serializable
{
  static final long serialVersionUID = -1926481913207410374L;
  /**
   * Key into ExpendableBoxDef's table of rack definitions.
   */
  int boxType;
  String designator;
  /**
   * Indexed by slot; the index methods below throw, as Vector does, for positions outside 0 to
   * size-1.
   */
  Vector ammo = new Vector();

  public ExpendableBox(int boxType, String designator)
  {
    this.boxType = boxType;
    this.designator = designator;
  }

  public int getBoxType()
  {
    return boxType;
  }

  public String getLabel()
  {
    return designator;
  }

  /**
   * Returns the live list, so changes made through it change the box.
   */
  public Vector getAmmo()
  {
    return ammo;
  }

  public int getNumOfExpendables()
  {
    return ammo.size();
  }

  public ExpendableTypeDef getExpendable(int index)
  {
    return (ExpendableTypeDef) ammo.elementAt(index);
  }

  public void addExpendable(ExpendableTypeDef def)
  {
    ammo.addElement(def);
  }

  public void setExpendable(int index, ExpendableTypeDef def)
  {
    ammo.setElementAt(def, index);
  }

  public void removeExpendable(int index)
  {
    ammo.removeElementAt(index);
  }

  /**
   * The rack space the held containers take, by the container sizes of the box's expendable
   * type. Containers the type does not know take none; a box kind without a definition gives 0.
   */
  public float getTotalSizeUsed()
  {
    ExpendableBoxDef def = ExpendableBoxDef.getDefinition(boxType);
    ExpendableType type = def == null ? null : ExpendableType.getType(def.getExpendableType());
    if (type == null)
      return 0;
    float total = 0;
    for (int i=0; i<ammo.size(); i++)
    {
      // e.g. a Drone rack holding Type-I, Type-IV and ADD sums 1 + 2 + 0.5 = 3.5.
      ContainerType container = type.getContainerType(getExpendable(i).getContainerType());
      if (container != null)
        total += container.getSize();
    }
    return total;
  }
}
