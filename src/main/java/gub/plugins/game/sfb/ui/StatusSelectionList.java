/*
 * Shows the given StatusText array as a plain JList, each row drawn from its toString.
 */
package gub.plugins.game.sfb.ui;

import javax.swing.JList;

/**
 * The positions of a box with their states, for choosing some of them.
 */
public class StatusSelectionList extends JList
{
  public StatusSelectionList(StatusText[] status)
  {
    super(status);
  }
}
