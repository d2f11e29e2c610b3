/*
 * Rack box that also counts the pseudo plasma torpedoes left and reads its launcher size from the
 * box definition table.
 */
package gub.plugins.game.sfb.expendable;

/**
 * A plasma torpedo launcher: its box holds the torpedoes it can be armed with, and it keeps how
 * many pseudo plasma torpedoes are left.
 */
public class PlasmaLauncher
  extends ExpendableBox
{
  static final long serialVersionUID = 6606553460611738046L;
  int numPptsLeft;

  public PlasmaLauncher(int boxType, String designator, int numPptsLeft)
  {
    super(boxType, designator);
    this.numPptsLeft = numPptsLeft;
  }

  public void setNumPptsLeft(int numLeft)
  {
    numPptsLeft = numLeft;
  }

  /**
   * The launcher's size from its box definition, -1 without one.
   */
  public int getLauncherSize()
  {
    ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());
    if (def == null)
      return -1;
    // The float size is truncated, e.g. 1.5 gives 1.
    return (int) def.getSize();
  }
}
