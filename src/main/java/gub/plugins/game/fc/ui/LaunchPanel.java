/*
 * Lets the player pick what to launch from a combo box and shows the matching targeting panel
 * under it. All four targeting panels are built once in init and kept. Switching removes the box
 * listeners and targets from the outgoing panel before attaching the incoming one. selectPanel and
 * unselectPanel forward to whichever panel is current.
 */
package gub.plugins.game.fc.ui;

import gub.GameController;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LaunchPanel
    extends JPanel
    implements TabPanel,
               ItemListener
{
   /**
    * Holds the panel currently shown in the centre; itemStateChanged sets it to one of the four
    * panels below.
    */
   TargettingPanel panel;
   TargettingPanel droneWeaponPanel;
   TargettingPanel plasmaWeaponPanel;
   TargettingPanel shuttlePanel;
   TargettingPanel fighterPanel;
   JComboBox action;

   /**
    * The order here must match the case indices in itemStateChanged: index 0 picks drones, 1
    * plasma, 2 shuttles and 3 fighters.
    */
   static String[] actions = {
      "Drone",
      "Plasma",
      "Shuttle",
      "Fighter"
   };

   public LaunchPanel(GameController gc)
   {
      init(gc);
   }

   protected void init(GameController gc)
   {
      action = new JComboBox(actions);

      JLabel label = new JLabel ("Type: ");
      label.setLabelFor(action);
      label.setDisplayedMnemonic('A');

      JPanel topPanel = new JPanel(new BorderLayout());
      topPanel.add(label,BorderLayout.WEST);
      topPanel.add(action,BorderLayout.CENTER);
      action.addItemListener(this);

      droneWeaponPanel = new DroneTargettingPanel(gc);
      plasmaWeaponPanel = new PlasmaTargettingPanel(gc);
      shuttlePanel = new ShuttleTargettingPanel(gc);
      fighterPanel = new FighterTargettingPanel(gc);

      // The drone panel is shown first, matching the combo's initial selection at index 0.
      panel = droneWeaponPanel;

      setLayout(new BorderLayout());
      add(topPanel,BorderLayout.NORTH);
      add(panel,BorderLayout.CENTER);
   }

   /**
    /* Change the targetting panel by observing the combo change.
    **/
    public void itemStateChanged(ItemEvent e)
    {
      // Swing fires a deselect and a select event for each change, so reacting to just one of them
      // swaps panels once; by then the combo already reports the new index.
      if (e.getStateChange() != ItemEvent.DESELECTED)
         return;

      // The outgoing panel's listeners and targets are cleared before it is removed, so it stops
      // reacting while hidden.
      panel.removeBoxListeners();
      panel.clearTargets();
      remove(panel);
      switch (action.getSelectedIndex())
      {
         case 0: // drones
            panel = droneWeaponPanel;
            break;
         case 1: // plasma
            panel = plasmaWeaponPanel;
            break;
         case 2: // shuttles
            panel = shuttlePanel;
            break;
         case 3: // fighters
            panel = fighterPanel;
            break;
         // An unexpected index keeps the panel just removed, and the code below adds it back.
         default:
            break;
      }
      // The new panel gets its listeners and a fresh target list only after it is placed in the
      // layout.
      add(panel,BorderLayout.CENTER);
      panel.addBoxListeners();
      panel.updateTargets();
      panel.clearTargets();

      // The container is laid out and repainted again because its centre child has changed.
      validate();
      invalidate();
      repaint();
   }

   public void selectPanel()
   {
      panel.selectPanel();
   }

   public void unselectPanel()
   {
      panel.unselectPanel();
   }

   protected String getButtonMessage()
   {
      return "Launch !!";
   }
}
