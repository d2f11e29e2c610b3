/*
 * Builds panel energy state by counting SSD boxes, writes edited energy back onto them, and
 * converts panel groups to and from a string. getPanel builds a Panel and snapshots its energy.
 * PaPanelDamageModel edits that energy, and setPanelEnergy restates the boxes from it when it
 * changed, or when forced.
 */
package gub.plugins.game.fc;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

public class PaPanelUtil
{  
  public static PaPanelUtil.Panel[] EMPTY_ARRAY = new PaPanelUtil.Panel[0];
  public static final int PANEL_ON = 1;
  public static final int PANEL_OFF = 0;
  public static final int REINFORCED_LEVEL = 10;
  
  /**
   * energy counts matching boxes in state 3 and maxEnergy all matching boxes, numOfPanels counts
   * matching kind-46 boxes, and startingEnergy holds the snapshot.
   */
  public static class Panel implements Serializable
  {
    static final long serialVersionUID = -45125605260108313L;
    int startingEnergy;
    int maxEnergy;
    int energy;
    int numOfPanels;

    public void initStarts()
    {
      // setPanelEnergy compares against this snapshot to tell whether anything was edited.
      startingEnergy = energy;
    }

    public int getEnergy()
    {
      return energy;
    }

    public void setEnergy(int val)
    {
      energy = val;
    }

    public int getMaxEnergy()
    {
      return maxEnergy;
    }

    public void setMaxEnergy(int val)
    {
      maxEnergy = val;
    }

    public void incrementEnergy()
    {
      energy++;
    }

    public void decrementEnergy()
    {
      energy--;
    }

    public void incrementMaxEnergy()
    {
      maxEnergy++;
    }

    public void incrementNumOfPanels()
    {
      numOfPanels++;
    }

    public void decrementNumOfPanels()
    {
      numOfPanels--;
    }

    public int getNumOfPanels()
    {
      return numOfPanels;
    }

    public int getStartingEnergy()
    {
      return startingEnergy;
    }

    public String getStartingString()
    {
      return ""+getStartingEnergy()+"e";
    }

    public String toString()
    {
      return ""+getEnergy()+"e";
    }
  }

  public static Panel getPanel(SSD ssd, String designation)
  {
    SSD.Box[] boxes;
    // A box matches when its designation occurs anywhere inside the requested one, so "AB"
    // collects boxes designated "A", "B" or "AB".
    boxes = ssd.findBoxByHit(31, false);
    Panel panel = new Panel();
    if (boxes == null || boxes.length == 0) return null;
    for (int i=0;i<boxes.length;i++)
      {
        String str = boxes[i].getDesignation();
        if (designation.contains(str))
          {
            panel.incrementMaxEnergy();
            if (boxes[i].getState() == 3)
              panel.incrementEnergy();
          }
      }
    boxes = ssd.findBoxByKind(46, true);
    // An empty result from either search gives null, not a Panel holding zeros.
    if (boxes == null || boxes.length == 0) return null;
    for (int i=0;i<boxes.length;i++)
      {
        String str = boxes[i].getDesignation();
        if (designation.contains(str))
          {
            panel.incrementNumOfPanels();
          }
      }
    panel.initStarts();
    return panel;
  }

  public static boolean setPanelEnergy(SSD ssd, String designation, Panel panel)
  {
    return setPanelEnergy(ssd, designation, panel, false);
  }

  public static boolean setPanelEnergy(SSD ssd, String designation, Panel panel, boolean force)
  {
    SSD.Box[] boxes;
    int destroyedBoxes;
    boolean changed = false;

    if (ssd == null || panel == null || designation == null) return false;
    // An unedited panel is skipped unless force is set, and every write that does happen returns
    // true.
    if (panel.getStartingEnergy() == panel.getEnergy() && !force) return false;
    destroyedBoxes = panel.getNumOfPanels() * REINFORCED_LEVEL;
    changed = true;

    boxes = ssd.findBoxByHit(31, designation, false);
    // Boxes are set in the order returned. With 2 panels, energy 5 and 25 boxes, indices 0–4 get
    // state 3, 5–19 state 1 and 20–24 state 2. Energy is checked first, so it wins over the
    // cutoff.
    for (int k = 0;k<boxes.length;k++)
      if (k < panel.getEnergy())
        boxes[k].setState(3);
      else
        if (k >= destroyedBoxes)
          boxes[k].setState(2);
        else
          boxes[k].setState(1); 
    boxes = null;
    return changed;
  }
  
  public static class PanelGroup implements Serializable
  {
    static final long serialVersionUID = 75899299264605175L;
    String name;
    String designation;
    /**
     * Starts as PANEL_ON.
     */
    int status = 1;

    public PanelGroup()
    {
    }
    
    public PanelGroup(String name, String desig)
    {
      this.name = name;
      this.designation = desig;
    }
    
    public PanelGroup cloneObject()
    {
      return (PanelGroup)StreamUtil.cloneViaSerialization(this);
    }

    public String getName()
    {
      return name;
    }
    
    public void setName(String val)
    {
      name = val;
    }

    public int getStatus()
    {
      return status;
    }
    
    public void setStatus(int val)
    {
      status = val;
    }

    public String getDesignation()
    {
      return designation;
    }
    
    public void setDesignation(String desig)
    {
      designation = desig;
    }
    
  }

  public static PanelGroup[] createPanelGroups(String str)
  {
    if (str == null) return null;
    // "Fwd-AB,Aft-CD" gives two groups, Fwd with AB and Aft with CD, both switched on. The text
    // before '-' is the name and the text after it is the designation.
    Vector parts = StringSplitter.splitString(str, ",");
    Vector groups = new Vector();
    String panelDesignation;
    Vector panel;
    PanelGroup group;
    PanelGroup[] group_array;

    for (int i=0;i<parts.size();i++)
      {
        panel = StringSplitter.splitString((String)parts.elementAt(i), "-");
        group = new PanelGroup();
        panelDesignation = (String)panel.elementAt(1);
        group.setDesignation(panelDesignation);
        group.setName((String)panel.elementAt(0));
        group.setStatus(PANEL_ON);
        groups.addElement(group);
      }
    group_array = new PanelGroup[groups.size()];
    groups.copyInto(group_array);
    return group_array;
  }

  /**
   * Writes the same name-designation, comma-joined form that createPanelGroups reads. Status is
   * not written, so groups read back are all PANEL_ON.
   */
  public static String createPanelGroupsString(PanelGroup[] groups)
  {    
    StringBuffer buf = new StringBuffer();
    for (int i=0;i<groups.length;i++)
      {
        if (i>0) buf.append(',');
        buf.append(groups[i].getName());
        buf.append('-');
        buf.append(groups[i].getDesignation());
      }
    return buf.toString();    
  }
}
