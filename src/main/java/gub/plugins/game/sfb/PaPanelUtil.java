/*
 * Converts between SSD box states and per-panel counts of energy and degradation. getPositions
 * lists the capacity positions of one panel number, getPanels counts their states into Panel
 * objects, and setPanelDegradation writes counts back as states. Reading and writing must use the
 * same start panel, because array index i always stands for panel number start + i. Positions are
 * ordered box by box and then by index, so written states fill them from front to back.
 */
package gub.plugins.game.sfb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * PA panels of an SSD by panel number. Panel n is the PA panel box (kind PANEL_KIND) and the
 * panel capacity positions (kind CAPACITY_KIND) with designation n: capacity positions in state 3
 * hold energy, those in state 2 are degraded.
 */
public class PaPanelUtil
{
  public static final int PANEL_KIND = 52;
  public static final int CAPACITY_KIND = 53;
  /**
   * Status values for PanelGroup; a new group starts on.
   */
  public static final int PANEL_ON = 1;
  public static final int PANEL_OFF = 0;

  public static class Panel implements Serializable
  {
    static final long serialVersionUID = -7163345208419350562L;
    int energy;
    int degradation;
    /**
     * A snapshot taken when getPanels reads the SSD. setEnergy and setDegradation leave it alone,
     * so the starting string still shows the values before the changes.
     */
    int startingEnergy;
    int startingDegradation;

    public int getEnergy()
    {
      return energy;
    }

    public void setEnergy(int val)
    {
      energy = val;
    }

    public void incrementEnergy()
    {
      // No cap is applied here; only PaPanelDamageModel.setValueAt checks a level.
      energy++;
    }

    public int getDegradation()
    {
      return degradation;
    }

    public void setDegradation(int val)
    {
      degradation = val;
    }

    public int getStartingEnergy()
    {
      return startingEnergy;
    }

    public int getStartingDegradation()
    {
      return startingDegradation;
    }

    /** "3e/1d" before the changes. */
    public String getStartingString()
    {
      return "" + startingEnergy + "e/" + startingDegradation + "d";
    }

    public String toString()
    {
      return "" + energy + "e/" + degradation + "d";
    }
  }

  /** A group of panels, start to end panel number, switched on (1) or off (0). */
  public static class PanelGroup implements Serializable
  {
    static final long serialVersionUID = 2183950471655820944L;
    String name;
    int startPanel;
    int endPanel;
    int status = PANEL_ON;

    public PanelGroup(String name, int startPanel, int endPanel)
    {
      this.name = name;
      this.startPanel = startPanel;
      this.endPanel = endPanel;
    }

    public String getName()
    {
      return name;
    }

    public int getStartPanel()
    {
      return startPanel;
    }

    public int getEndPanel()
    {
      return endPanel;
    }

    public int getStatus()
    {
      return status;
    }

    public void setStatus(int val)
    {
      status = val;
    }
  }

  /** The capacity positions of the panel, each as its box and position index. */
  static List<Object[]> getPositions(SSD ssd, int panelNo)
  {
    List<Object[]> positions = new ArrayList<Object[]>();
    // The designation is the panel number as decimal text, for example "7".
    SSD.Box[] boxes = ssd.findBoxByDesignation(CAPACITY_KIND, "" + panelNo);
    for (int i = 0; boxes != null && i < boxes.length; i++)
    {
      // Every position of a box is listed, up to its maximum, whatever its current state.
      for (int j = 0; j < boxes[i].getMaxNumOfBoxes(); j++)
        positions.add(new Object[] { boxes[i], new Integer(j) });
    }
    return positions;
  }

  /** The panels start to end (inclusive) with the energy and degradation their positions hold. */
  public static Panel[] getPanels(SSD ssd, int start, int end)
  {
    // If end is below start, the array is empty instead of having a negative size.
    Panel[] panels = new Panel[Math.max(0, end - start + 1)];
    for (int i = 0; i < panels.length; i++)
    {
      panels[i] = new Panel();
      for (Object[] pos : getPositions(ssd, start + i))
      {
        int state = ((SSD.Box) pos[0]).getState(((Integer) pos[1]).intValue());
        // States other than 3 and 2 are counted as neither energy nor degradation.
        if (state == 3)
          panels[i].energy++;
        else if (state == 2)
          panels[i].degradation++;
      }
      panels[i].startingEnergy = panels[i].energy;
      // The snapshot is taken right after counting, so on a fresh read the starting values equal
      // the current ones.
      panels[i].startingDegradation = panels[i].degradation;
    }
    return panels;
  }

  /**
   * Writes the panels from the start panel on back: the first positions degraded, the next ones
   * holding energy, the rest empty. True when a position changed.
   */
  public static boolean setPanelDegradation(SSD ssd, int start, Panel[] panels)
  {
    boolean changed = false;
    for (int i = 0; i < panels.length; i++)
    {
      List<Object[]> positions = getPositions(ssd, start + i);
      for (int k = 0; k < positions.size(); k++)
      {
        SSD.Box box = (SSD.Box) positions.get(k)[0];
        int idx = ((Integer) positions.get(k)[1]).intValue();
        // With 5 positions, degradation 1 and energy 2, the states become 2, 3, 3, 1, 1. Counts
        // larger than the positions are cut off at the last position.
        int state = k < panels[i].degradation ? 2 : k < panels[i].degradation + panels[i].energy ? 3 : 1;
        // Only differing positions are set, so the result is true only when a state actually
        // changed.
        if (box.getState(idx) != state)
        {
          box.setState(idx, state);
          changed = true;
        }
      }
    }
    return changed;
  }
}
