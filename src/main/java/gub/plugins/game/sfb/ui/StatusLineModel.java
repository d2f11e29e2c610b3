/*
 * Exposes an array of StatusText items as a list model and lets callers step an item's status
 * forward.
 */
package gub.plugins.game.sfb.ui;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class StatusLineModel implements ListModel
{

  StatusText[] boxStatus;

  public StatusLineModel(StatusText[] status)
  {
    this.boxStatus = status;
  }

  public int getSize()
  {
    if (boxStatus == null)
    {
      return 0;
    }
    return boxStatus.length;
  }

  public Object getElementAt(int i)
  {
    return boxStatus[i];
  }

  /**
   * Listeners are not kept, so no list events are sent and a view is not told when incrementState
   * changes an item.
   */
  public void addListDataListener(ListDataListener listDataListener)
  {
    // NA
  }

  public void removeListDataListener(ListDataListener listDataListener)
  {
    // NA
  }

  public void incrementState(int index)
  {
    // Cycle through the states, wrapping from the last back to the first
    if (boxStatus[index].getStatus() == 3)
    {
      // From 3 the status returns to 1, so a status of 0 steps 1, 2, 3, 1 and never comes back to
      // 0.
      boxStatus[index].setStatus(1);
    }
    else
    {
      boxStatus[index].setStatus(boxStatus[index].getStatus() + 1);
    }
  }

  public int getState(int index)
  {
    return boxStatus[index].getStatus();
  }
  
}
