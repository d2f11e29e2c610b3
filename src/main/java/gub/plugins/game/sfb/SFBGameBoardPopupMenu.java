/*
 * Extends the board popup with sfb actions. getToolbarItems swaps the generic roll-dice item for a
 * one-die button, a two-dice button and a roll-count selector. actionPerformed reads that selector
 * when a roll button fires. The menu layout comes from the XML file named by getMenuFilename;
 * fleet info goes to SFBPlugin, and any other command goes to the base menu.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Board popup menu and toolbar for the sfb plugins: dice rolling, fleet info and the pieces list.
 */
public class SFBGameBoardPopupMenu extends GameBoardPopupMenu {

   public static final String ACTION_ROLL_2DICE = "ACTION_ROLL_2DICE";
   public static final String ACTION_ROLL_1DIE = "ACTION_ROLL_1DIE";
   public static final String ACTION_FLEET_INFO = "ACTION_FLEET_INFO";

   /**
    * Made in getToolbarItems and null until then, in which case a roll button rolls once.
    */
   JComboBox numOfDice;

   public SFBGameBoardPopupMenu(GameBoard gb) {
      super(gb);
   }

   public String getMenuFilename() {
      return "data/sfbol/menu/sfb_board_popup.xml";
   }

   protected Vector getToolbarItems() {
      Vector vec = super.getToolbarItems();
      Vector numOfRolls = new Vector();
      // The choices are "1" to "10", so the parse in actionPerformed always gets a whole number.
      for (int i = 0; i < 10; i++) {
         numOfRolls.addElement("" + (i+1));
      }
      numOfDice = new JComboBox(numOfRolls);
      numOfDice.setMaximumSize(numOfDice.getMinimumSize());
      numOfDice.setPreferredSize(numOfDice.getMinimumSize());
      numOfDice.setFocusable(false);

      // A failure while editing the toolbar is printed, and the items gathered so far are still
      // returned.
      try {
         removeToolbarItem(vec, "ACTION_ROLL_DICE");
         addToolbarNonMenuItem(vec, ACTION_ROLL_1DIE, "Roll 1 6-sided die", Util.loadImage("toolbar/Dice1.jpg", true));
         addToolbarNonMenuItem(vec, ACTION_ROLL_2DICE, "Roll 2 6-sided dice", Util.loadImage("toolbar/Dice.jpg", true));
         addToolbarItem(vec, "", numOfDice);
      } catch(Throwable e) {
         e.printStackTrace();
      }
      return vec;
   }

   public void actionPerformed(ActionEvent ae) {
      if (ae.getActionCommand().equals(ACTION_ROLL_1DIE) ||
            ae.getActionCommand().equals(ACTION_ROLL_2DICE)) {
         // num is the number of dice (1 or 2) and numOfRolls the selected count; e.g. the two-dice
         // button with "3" selected calls rollDice(3, 2, 6) with six-sided dice.
         int num = 1;
         if (ae.getActionCommand().equals(ACTION_ROLL_2DICE)) { num = 2; }
         int numOfRolls = 1;
         if (numOfDice != null) {
            numOfRolls = Integer.valueOf((String)numOfDice.getSelectedItem()).intValue();
         }
         board.getGamePlugin().rollDice(numOfRolls, num, 6);
      } else if (ae.getActionCommand().equals(ACTION_FLEET_INFO)) {
         ((SFBPlugin)board.getGamePlugin()).showFleetInfo();
      } else {
         super.actionPerformed(ae);
      }
   }
}
