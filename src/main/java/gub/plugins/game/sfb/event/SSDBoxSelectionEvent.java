/*
 * Carries the image position of a clicked SSD box to a listener's selectBox, with the clicking
 * component as source.
 */
package gub.plugins.game.sfb.event;

import java.util.EventObject;

/**
 * A box of an SSD component was clicked; x and y are the unscaled image position of the box.
 */
public class SSDBoxSelectionEvent extends EventObject
{
  int x;
  int y;

  public SSDBoxSelectionEvent(Object source, int x, int y)
  {
    super(source);
    this.x = x;
    this.y = y;
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }
}
