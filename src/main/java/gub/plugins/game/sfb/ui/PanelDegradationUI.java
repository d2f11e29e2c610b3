/*
 * Shows the ten boxes of a panel as PanelBox squares: four stacked above a short black line and
 * six below, colored from the energy and degradation counts. Both setters store their count and
 * then call updateBoxes, which recolors every box from scratch, so they can be called in any
 * order.
 */
package gub.plugins.game.sfb.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PanelDegradationUI extends JPanel
{
  public static final int BOXSIZE = 16;

  PanelBox[] boxes;

  private int energy;

  private int degradation;

  boolean duringInit;

  public PanelDegradationUI(int energy, int degradation)
  {

    JPanel reinforcedPanel = new JPanel();
    JPanel standardPanel = new JPanel();
    reinforcedPanel.setLayout(new BoxLayout(reinforcedPanel, BoxLayout.Y_AXIS));
    standardPanel.setLayout(new BoxLayout(standardPanel, BoxLayout.Y_AXIS));
    setLayout(new BorderLayout());

    JPanel line = new JPanel();
    Dimension lineSize = new Dimension(20, 2);
    line.setPreferredSize(lineSize);
    line.setMaximumSize(lineSize);
    line.setMinimumSize(lineSize);
    line.setSize(lineSize);
    line.setBorder(LineBorder.createBlackLineBorder());
    add(line, BorderLayout.CENTER);

    // Boxes 0–3 go into reinforcedPanel at the top, and boxes 4–9 go into standardPanel at the
    // bottom.
    this.boxes = new PanelBox[10];
    for (int i = 0; i < boxes.length; i++)
    {
      boxes[i] = new PanelBox(BOXSIZE);
      if (i < 4)
      {
        reinforcedPanel.add(boxes[i]);
      }
      else
      {
        standardPanel.add(boxes[i]);
      }
    }

    JPanel wrapper = new JPanel();
    wrapper.setLayout(new FlowLayout(FlowLayout.CENTER));
    wrapper.add(reinforcedPanel);
    wrapper.setBorder(new EmptyBorder(0, 0, 0, 0));
    this.add(wrapper, BorderLayout.NORTH);

    wrapper = new JPanel();
    wrapper.setLayout(new FlowLayout(FlowLayout.CENTER));
    wrapper.add(standardPanel);
    wrapper.setBorder(new EmptyBorder(0, 0, 0, 0));
    this.add(wrapper, BorderLayout.SOUTH);

    // Marks the last degradation boxes red before the setters run; updateBoxes then recolors all
    // boxes again.
    for (int i = 0; i < degradation; i++)
    {
      boxes[boxes.length - i - 1].setStatus(PanelBox.DEGRADATION);
    }

    duringInit = true;
    try
    {
      this.setEnergy(energy);
      this.setDegradation(degradation);
    }
    finally
    {
      duringInit = false;

    }
  }

  /**
   * Fills from the last box backward: first the degradation boxes in red, then the energy boxes in
   * yellow, then the remaining leading boxes in white. With energy 3 and degradation 4, boxes 9–6
   * turn red, 5–3 yellow and 0–2 white. The boxNum check drops whatever exceeds ten boxes.
   */
  protected void updateBoxes()
  {
    int boxNum = boxes.length - 1;
    for (int i = 0; i < degradation; i++)
    {
      if (boxNum >= 0)
      {
        this.boxes[boxNum--].setStatus(PanelBox.DEGRADATION);
      }
    }
    for (int i = 0; i < energy; i++)
    {
      if (boxNum >= 0)
      {
        this.boxes[boxNum--].setStatus(PanelBox.FULL);
      }
    }
    for (int i = 0; i <= boxNum; i++)
    {
      this.boxes[i].setStatus(PanelBox.EMPTY);
    }
    repaint();
  }

  public int getEnergy()
  {
    return energy;
  }

  public void setEnergy(int energy)
  {
    this.energy = energy;
    updateBoxes();
  }

  public int getDegradation()
  {
    return degradation;
  }

  public void setDegradation(int degradation)
  {
    this.degradation = degradation;
    updateBoxes();
  }

  /**
   * Opens a frame showing energy 3 and degradation 4 for a quick visual check.
   */
  public static void main(String[] args)
  {
    final JFrame frame = new JFrame();
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(new PanelDegradationUI(3, 4));
    frame.pack();
    frame.setVisible(true);
  }
}
