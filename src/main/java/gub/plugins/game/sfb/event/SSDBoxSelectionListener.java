/*
 * Listener interface for box clicks; selectBox receives each SSDBoxSelectionEvent.
 */
package gub.plugins.game.sfb.event;

import java.util.EventListener;

/**
 * Told when a box of an SSD component is clicked.
 */
public interface SSDBoxSelectionListener extends EventListener
{
  public void selectBox(SSDBoxSelectionEvent e);
}
