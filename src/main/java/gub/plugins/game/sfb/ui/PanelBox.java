/*
 * Draws one fixed-size square label whose background color shows a box's state: white for EMPTY,
 * red for DEGRADATION, yellow for FULL and black for any other value.
 */
package gub.plugins.game.sfb.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

public class PanelBox extends JLabel
{
  public static final int EMPTY = 0;

  public static final int DEGRADATION = 1;

  public static final int FULL = 2;

  private int status;

  private int boxSize;

  public PanelBox(int size)
  {
    this(size, EMPTY);
  }

  public PanelBox(int size, int status)
  {
    Dimension boxSize = new Dimension(size, size);
    this.setSize(boxSize);
    this.setPreferredSize(boxSize);
    this.setMinimumSize(boxSize);
    this.setMaximumSize(boxSize);
    // A JLabel paints no background unless it is opaque, so without this the status colors would
    // not show.
    setOpaque(true);
    this.setBorder(LineBorder.createBlackLineBorder());
    this.setStatus(status);
    this.boxSize = size;
  }

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
    switch (status)
    {
    case EMPTY:
      this.setBackground(Color.white);
      break;
    case DEGRADATION:
      this.setBackground(Color.red);
      break;
    case FULL:
      this.setBackground(Color.yellow);
      break;
    default:
      this.setBackground(Color.black);
    }
  }

}
