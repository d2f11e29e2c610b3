/*
 * Drop-down choice that strips a leading "Type-" for display only; equality still comes from the
 * wrapped def, which keeps the prefix.
 */
package gub.plugins.game.sfb.expendable;

/**
 * A drone choice, shown without its "Type-" prefix ("Type-IV F" shows as "IV F").
 */
public class DroneTypeWrapper
  extends ExpendableTypeWrapper
{
  public DroneTypeWrapper()
  {
  }

  public DroneTypeWrapper(ExpendableTypeDef def)
  {
    super(def);
  }

  public String toString()
  {
    String str = super.toString();
    if (str.startsWith("Type-"))
      return str.substring("Type-".length());
    return str;
  }
}
