/*
 * Shows StatusText rows through a StatusLineModel built from the given array. When the list is
 * editable, a mouse click is mapped to a row index and the model is asked to step that row's
 * state, then the list is redrawn.
 */
package gub.plugins.game.sfb.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * The positions of a box; unless read-only, a click on a position steps its state.
 */
public class StatusList extends JList
{
  StatusLineModel model;

  public StatusList(StatusText[] status, boolean readOnly)
  {
    super(new StatusLineModel(status));
    // Keeps the model with its real type so the click handler and getStatusLineModel need no cast.
    model = (StatusLineModel) getModel();
    if (!readOnly)
    {
      addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          int index = locationToIndex(e.getPoint());
          // locationToIndex gives -1 when the list is empty, so a click there changes nothing.
          if (index >= 0)
          {
            model.incrementState(index);
            repaint();
          }
        }
      });
    }
  }

  public StatusLineModel getStatusLineModel()
  {
    return model;
  }
}
