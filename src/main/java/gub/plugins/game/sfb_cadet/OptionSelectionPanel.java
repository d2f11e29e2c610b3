/*
 * Builds one labelled combo box per option mount of a named OptionSelection and lets the user pick
 * which option box fills each mount. setSelectionName rebuilds the boxes and registers the panel
 * as their item listener. itemStateChanged then enables or disables the other mounts' boxes from
 * the chosen option's associated and used mounts, remembering the last associated mount per main
 * mount. The choices are read back later, either onto an SSD by setOptionMounts or into an
 * abbreviation string by getOptionString. Both readers treat a disabled box, or a box whose
 * selection is not an option box, as holding no option.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.SSD;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pd.pfranz.util.VectorUtil;

public class OptionSelectionPanel extends JPanel implements ItemListener {

   /**
    * Maps each mount designation string to its combo box; a HashMap gives no iteration order,
    * which is why getOptionString sorts the keys.
    */
   HashMap optionMounts = new HashMap();
   /**
    * Maps a main option mount to the mount string of the option last chosen for it, so a later
    * choice can re-enable mounts freed by the earlier one.
    */
   HashMap assocMounts = new HashMap();
   OptionSelection selection;
   boolean processing;

   public OptionSelectionPanel() {
      setLayout(new FlowLayout(FlowLayout.CENTER));
   }

   public void setSelectionName(String name) {
      selection = OptionSelection.getSelection(name);
      // first clean up any existing elements
      Iterator iter = optionMounts.values().iterator();
      while(iter.hasNext()) {
         JComboBox box = (JComboBox)iter.next();
         // Listeners are removed before the map is cleared so the discarded boxes can no longer
         // call back into this panel.
         box.removeItemListener(this);
      }
      optionMounts.clear();
      removeAll();
      
      if(selection != null) {
         Vector mounts = selection.getMounts();
         for(int i=0;i<mounts.size();i++) {
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            add(panel);
            panel.add(new JLabel("Option Mount " + mounts.elementAt(i) + " : ", SwingConstants.RIGHT));
            JComboBox box = new JComboBox(selection.getOptionBoxesForMount((String)mounts.elementAt(i)));
            // The blank entry is appended after the option boxes; selecting it is a non-OptionBox
            // selection, which both readers treat as an empty mount.
            box.addItem("");
            panel.add(box);
            optionMounts.put(mounts.elementAt(i), box);
            // The listener is added only after the box is filled, so building the box raises no
            // itemStateChanged calls.
            box.addItemListener(this);
         }
      }
      // Children were replaced, so the panel is laid out again and redrawn.
      validate();
      invalidate();
      repaint();
   }

   /**
    * Pushes the state to every mount box, including boxes itemStateChanged had disabled, and the
    * enabled state decides whether a mount is read back.
    */
   public void setEnabled(boolean enabled) 
   {
      super.setEnabled(enabled);
      Iterator iter = optionMounts.keySet().iterator();
      while (iter.hasNext()) {
         String mount = (String) iter.next();
         JComboBox optionBox = (JComboBox) optionMounts.get(mount);
         optionBox.setEnabled(enabled);
      }
   }

   /**
    * copies the values entered into the Option Panel onto the SSD

    * @param ssd
    */
   public void setOptionMounts(SSD ssd)
   {
      // -1 means no possible-hits override.
      setOptionMounts(ssd,-1);
   }
   /**
    * For each mount with a matching SSD box, copies the chosen option onto the first match; a
    * disabled or blank mount marks that box destroyed instead. For example, with kindForNonPhaser
    * 5 and a non-phaser option, the box's possible hits become [5], while a phaser option keeps
    * its own.
    */
   public void setOptionMounts(SSD ssd,int kindForNonPhaser) 
   {
      Vector hits=null;
      
      // no SSD no processing
      if (ssd == null) return;

      if (kindForNonPhaser != -1) {
         // One Vector is built here and handed to every non-phaser box.
         hits = new Vector();
         hits.addElement(new Integer(kindForNonPhaser));
      }

      Iterator iter = optionMounts.keySet().iterator();
      while (iter.hasNext()) {
         String mount = (String) iter.next();
         JComboBox optionBox = (JComboBox) optionMounts.get(mount);
         SSD.Box[] boxes = ssd.findBoxByDesignation(-1, mount);
         // Mounts that the SSD has no box for are left untouched.
         if (boxes == null || boxes.length == 0)
            continue;
         if (optionBox.isEnabled() && optionBox.getSelectedItem() instanceof OptionSelection.OptionBox) {
            OptionSelection.OptionBox box = (OptionSelection.OptionBox) optionBox.getSelectedItem();
            box.copyMount(boxes[0]);
            if (kindForNonPhaser != -1) {
               SSD.BoxDefinition def=SSD.getBoxDefinition(box.getKind());
               if (def != null && ! def.isPhaser()) {
                  boxes[0].setPossibleHits(hits);
               }
            }            
            box = null;
         } else {
            boxes[0].markDestroyed();
         }
      }
   }

   /**
    * create the option string from the abbreviations of the selected options
    */
   public String getOptionString() 
   {
      // visit each enabled option mount and accumulate the abbreviation
      // of the selected option
      String str = "";
      // Sorting the keys makes the string independent of hash order: mounts B and A always yield
      // A's abbreviation followed by B's.
      Iterator iter = VectorUtil.getSortedStringValues(optionMounts.keySet().iterator()).iterator();
      while (iter.hasNext()) {
         String mount = (String) iter.next();
         JComboBox optionBox = (JComboBox) optionMounts.get(mount);
         if (optionBox.isEnabled() && optionBox.getSelectedItem() instanceof OptionSelection.OptionBox) {
            OptionSelection.OptionBox box = (OptionSelection.OptionBox) optionBox.getSelectedItem();
            str+=OptionSelection.getAbbreviation(box.getKind());
         }
      }
      return str;
   }


   /*
    * (non-Javadoc)
    * 
    * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
    */
   public void itemStateChanged(ItemEvent e) {
      JComboBox box = (JComboBox) e.getSource();
      // A blank selection leaves every box's enabled state unchanged.
      if (!(box.getSelectedItem() instanceof OptionSelection.OptionBox)) { return; }
      OptionSelection.OptionBox option = (OptionSelection.OptionBox) box.getSelectedItem();
      String main = option.getMainOptionMount();
      // The previous associated mount for the same main mount is read before it is overwritten, so
      // the loop can re-enable what it freed.
      String oldAssoc = (String) assocMounts.get(main);
      assocMounts.put(main, option.getOptionMount());
      Iterator iter = optionMounts.keySet().iterator();
      while (iter.hasNext()) {
         String mount = (String) iter.next();
         JComboBox optionBox = (JComboBox) optionMounts.get(mount);
         Object selectedOption = optionBox.getSelectedItem();

         // Associated mounts are disabled and reset to index 0; being disabled, they are ignored
         // by getOptionString and marked destroyed by setOptionMounts.
         if (option.isAssociatedMount(mount)) {
            optionBox.setEnabled(false);
            optionBox.setSelectedIndex(0);
         } else if (option.usesMount(mount)) {
            optionBox.setEnabled(true);
         } else if (oldAssoc != null && oldAssoc.indexOf(mount) > 0) {
            optionBox.setEnabled(true);
         }
      }
   }
}
