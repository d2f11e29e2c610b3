/*
 * Pairs a position label with an int state; toString supplies the row text that the status lists
 * show.
 */
package gub.plugins.game.sfb.ui;

/**
 * One position of an SSD box in a list: its label and state (1 intact, 2 destroyed, 3
 * repaired).
 */
public class StatusText
{
  /**
   * Index 0 is left empty so that state numbers 1 to 3 index their names directly.
   */
  static final String[] STATE_NAMES = { "", "Intact", "Destroyed", "Repaired" };

  String label;
  int status;

  public StatusText(String label, int status)
  {
    this.label = label;
    this.status = status;
  }

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  /** "Phaser-1 3 - Destroyed"; other states show their number. */
  public String toString()
  {
    // Both bounds are checked, so state 0 prints "0" instead of the empty name, and a state such
    // as 4 prints "4" instead of overrunning the array.
    return label + " - " + (status > 0 && status < STATE_NAMES.length ? STATE_NAMES[status] : "" + status);
  }
}
