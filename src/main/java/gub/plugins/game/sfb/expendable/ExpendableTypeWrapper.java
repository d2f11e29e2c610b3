/*
 * Wraps an ExpendableTypeDef for a drop-down list, giving its display text and equality; a wrapper
 * without a def shows as blank.
 */
package gub.plugins.game.sfb.expendable;

/**
 * A choice of a rack cell's drop-down list.
 */
public class ExpendableTypeWrapper
{
  ExpendableTypeDef def;

  public ExpendableTypeWrapper()
  {
  }

  public ExpendableTypeWrapper(ExpendableTypeDef def)
  {
    this.def = def;
  }

  public ExpendableTypeDef getDef()
  {
    return def;
  }

  public String toString()
  {
    if (def == null)
      return "";
    return def.toString();
  }

  /**
   * Wrappers of equal defs are equal, so the list selects a cell's current choice.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof ExpendableTypeWrapper))
      return false;
    ExpendableTypeDef other = ((ExpendableTypeWrapper) obj).getDef();
    // Two wrappers without defs are equal; one with a def never equals one without.
    if (def == null || other == null)
      return def == other;
    return def.equals(other);
  }
}
