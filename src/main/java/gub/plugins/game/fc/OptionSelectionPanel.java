/*
 * Builds one row per template box, each with a combo box of the options OptionSelection supplies
 * for this kind. Choosing an option that spans several rows disables and blanks the rows it
 * covers, so each enabled row marks where an option starts. The layout is then written into an SSD
 * or turned into a string of abbreviations. setEnabled and item events both lead into
 * processEnables.
 */
package gub.plugins.game.fc;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OptionSelectionPanel extends JPanel implements ItemListener
{
  /**
   * Row j's combo box maps to the SSD box at boxes[j]'s exact x and y.
   */
  SSD.Box[] boxes;
  ArrayList optionMounts;
  OptionSelection selection;
  /**
   * Guard that stops itemStateChanged from re-entering itself.
   */
  boolean processing;

  public OptionSelectionPanel(int kind, SSD.Box[] boxes)
  {
    init(kind, boxes);
  }

  protected void init(int kind, SSD.Box[] boxes)
  {
    optionMounts = new ArrayList();
    this.boxes = boxes;
    selection = OptionSelection.getSelection(kind);
    // The grid gets a row for each box even when selection is null, but no combo boxes are added
    // then, so the panel stays empty.
    setLayout(new GridLayout(boxes.length,1));
    if (selection != null)
      {
        for (int i=0;i<boxes.length;i++)
          {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            add(panel);
            panel.add(new JLabel(boxes[i].getLabel()+" : ",SwingConstants.RIGHT));
            // Rows further down ask for a smaller size: with 3 boxes, rows 0, 1 and 2 ask for 4, 3
            // and 2. The blank item goes last, so index 0 is the first real option.
            JComboBox box = new JComboBox(selection.getOptionBoxesForSize(boxes.length+1-i));
            box.addItem("");
            panel.add(box);
            optionMounts.add(box);
            box.addItemListener(this);
          }
      }
  }
  
  public void setEnabled(boolean b)
  {
    super.setEnabled(b);
    if (!b)
      {
        for (int j=0;j<optionMounts.size();j++)
          {
            JComboBox box = (JComboBox)optionMounts.get(j);
            box.setEnabled(b);
          }
      }
    else
      {
        processEnables();
      }
  }
  
  protected void processEnables()
  {
    for (int j=0;j<optionMounts.size();j++)
      {
        JComboBox optionBox = (JComboBox)optionMounts.get(j);
        // A blank selection falls back to the first option.
        if (!(optionBox.getSelectedItem() instanceof OptionSelection.OptionBox))
          optionBox.setSelectedIndex(0);
        OptionSelection.OptionBox option = (OptionSelection.OptionBox)optionBox.getSelectedItem();
        int max = j+option.getSize();
        optionBox.setEnabled(true);
        // j advances with i, so the outer loop resumes past the covered rows; a size-2 option in
        // row 0 disables row 1, and row 2 is checked next.
        for (int i=j+1;i<max;i++,j++)
          {
            optionBox = (JComboBox)optionMounts.get(i);
            optionBox.setEnabled(false);
            optionBox.setSelectedItem("");
          }
      }
  }

  public String getAttribute()
  {
    return selection.getAttribute();
  }

  public void setOptionMounts(SSD ssd)
  {
    setOptionMounts(ssd, -1);
  }

  public void setOptionMounts(SSD ssd, int kindForNonPhaser)
  {
    SSD.Box box;
    SSD.BoxDefinition def;
    Vector hits = null;
    if (ssd == null) return;
    if (kindForNonPhaser != -1)
      {
        hits = new Vector();
        hits.addElement(new Integer(kindForNonPhaser));
      }
    for (int j=0;j<optionMounts.size();j++)
      {
        JComboBox optionBox = (JComboBox)optionMounts.get(j);
        if (optionBox.isEnabled())
          {
            OptionSelection.OptionBox optBox = (OptionSelection.OptionBox)optionBox.getSelectedItem();
            // Rows covered by a wider option mark their box destroyed in the else branch.
            box = ssd.findBoxByExactLocation(boxes[j].getX(), boxes[j].getY());
            optBox.copyMount(box);
            if (kindForNonPhaser != -1)
              {
                def = SSD.getBoxDefinition(optBox.getKind());
                // Only non-phaser kinds are limited to the given hit kind, and all of them share
                // one hits Vector.
                if (def != null && !def.isPhaser())
                  box.setPossibleHits(hits);
              }
            box = null;
          }
        else
          {
            ssd.findBoxByExactLocation(boxes[j].getX(), boxes[j].getY()).markDestroyed();
          }
      }
  }

  public String getOptionString()
  {
    StringBuffer str = new StringBuffer();
    String abbrev;
    for (int j=0;j<optionMounts.size();j++)
      {
        JComboBox optionBox = (JComboBox)optionMounts.get(j);
        if (optionBox.isEnabled())
          {
            OptionSelection.OptionBox box = (OptionSelection.OptionBox)optionBox.getSelectedItem();
            abbrev = OptionSelection.getAbbreviation(box.getKind());
            // Disabled rows add nothing, and an option with no abbreviation shows as '?'.
            if (abbrev != null) str.append(abbrev);
            else str.append("?");
          }
      }
    return str.toString();
  }

  public void itemStateChanged(ItemEvent e) 
  {
    // setSelectedIndex and setSelectedItem in processEnables fire item events on this listener;
    // the flag drops those events so processEnables does not recurse.
    if (processing) return;
    processing = true;
    processEnables();
    processing = false;    
  }
}
