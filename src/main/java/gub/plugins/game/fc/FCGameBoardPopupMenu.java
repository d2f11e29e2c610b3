/*
 * Board popup menu and toolbar for the FC plugin. The items come from an XML menu file, and on
 * construction two check-box items are set from the board's popup flags. The inherited toolbar
 * gains a chart button, one- and two-die roll buttons with a roll-count combo box, and a feedback
 * button. actionPerformed handles the FC commands and passes every other command to the
 * superclass.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.board.GameBoard;
import gub.board.GameBoardPopupMenu;
import gub.charts.ChartsDlg;
import gub.charts.WeaponChartsDlg;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import pd.pfranz.ui.MenuUtil;

public class FCGameBoardPopupMenu extends GameBoardPopupMenu {
   
   /**
    * The constructor looks up menu items by these command strings, so they must match the commands
    * used in the menu file and toolbar.
    */
   public static final String TOGGLE_POPUP_UNITS = "TOGGLE_POPUP_UNITS";
   public static final String TOGGLE_POPUP_ACTION = "TOGGLE_POPUP_ACTION";
   public static final String ACTION_WEAPON_CHART_POPUP = "ACTION_WEAPON_CHART_POPUP";
   public static final String ACTION_MISC_CHART_POPUP = "ACTION_MISC_CHART_POPUP";
   public static final String ACTION_ROLL_2DICE = "ACTION_ROLL_2DICE";
   public static final String ACTION_ROLL_1DIE = "ACTION_ROLL_1DIE";
   
   /**
    * Chart windows are created on first request and then reused.
    */
   JFrame weaponsDlg;
   JFrame miscDlg;
   /**
    * Set only in getToolbarItems; until then it is null, and the dice actions do nothing.
    */
   JComboBox numOfDice;
   
   public FCGameBoardPopupMenu(GameBoard gb) {
      super(gb);
      // The item may be missing from the menu, so each lookup is null-checked before its check
      // state is set.
      JCheckBoxMenuItem checkboxmi = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_UNITS);
      if (checkboxmi != null) {
         checkboxmi.setSelected(((FCGameBoard)gb).isUnitsPanelWindowPopup());
      }
      checkboxmi = (JCheckBoxMenuItem)MenuUtil.findActionItem(this, TOGGLE_POPUP_ACTION);
      if (checkboxmi != null) {
         checkboxmi.setSelected(((FCGameBoard)gb).isEaPanelWindowPopup());
      }
   }
   
   
   public String getMenuFilename() {
      return "data/fc/menu/fc_board_popup.xml";
   }
   
   /**
    * Fills the roll-count combo with "1" to "10", then replaces the inherited dice action with the
    * FC chart, dice and feedback items.
    */
   protected Vector getToolbarItems() {
      Vector vec = super.getToolbarItems();
      Vector numOfRolls = new Vector();
      for (int i = 0; i < 10; i++) {
         numOfRolls.addElement("" + (i+1));
      }
      numOfDice = new JComboBox(numOfRolls);
      // Caps the combo at its minimum size so the toolbar layout does not stretch it.
      numOfDice.setMaximumSize(numOfDice.getMinimumSize());
      numOfDice.setPreferredSize(numOfDice.getMinimumSize());
      numOfDice.setFocusable(false);
      
      // Any Throwable is printed, and the vector is returned holding whatever was added before the
      // failure.
      try {
         
         removeToolbarItem(vec, "ACTION_ROLL_DICE");
         removeToolbarItemSeparator(vec, 3);
         
         addToolbarItemSeparator(vec);
         addToolbarItem(vec, ACTION_WEAPON_CHART_POPUP, Util.loadImage("toolbar/WeaponsChart.jpg", true));
         addToolbarItemSeparator(vec);
         addToolbarNonMenuItem(vec, ACTION_ROLL_1DIE, "Roll 1 6-sided die", Util.loadImage("toolbar/Dice1.jpg", true));
         addToolbarNonMenuItem(vec, ACTION_ROLL_2DICE, "Roll 2 6-sided dice", Util.loadImage("toolbar/Dice.jpg", true));
         addToolbarItem(vec, "", numOfDice);
         addToolbarItemSeparator(vec);
         addToolbarNonMenuItem(vec, "ACTION_FEEDBACK", "Send Feedback", Util.loadImage("toolbar/Feedback.jpg", true));
         
      } catch(Throwable e) {
         e.printStackTrace();
      }
      return vec;
   }
   
   public void actionPerformed(ActionEvent ae) {
      if (ae.getActionCommand().equals(ACTION_ROLL_1DIE) ||
            ae.getActionCommand().equals(ACTION_ROLL_2DICE)) {
         // num is dice per roll, 1 or 2, each six-sided; the roll count comes from the combo, so
         // choosing 2 dice with "3" selected calls rollDice(3, 2, 6).
         int num = 1;
         if (ae.getActionCommand().equals(ACTION_ROLL_2DICE)) { num = 2; }
         if (numOfDice != null) {
            // Every combo item is a numeric string, so the parse succeeds for any selection.
            int numOfRolls = Integer.valueOf((String)numOfDice.getSelectedItem()).intValue();
            board.getGamePlugin().rollDice(numOfRolls, num, 6);
         }
      } else if (ae.getActionCommand().equals(ACTION_WEAPON_CHART_POPUP)) {
         // The dialog is registered as a floating window only once, when it is first created.
         if (weaponsDlg == null) {
            weaponsDlg = new WeaponChartsDlg("Weapon Charts - "+ board.getGamePanel().getChannelName(), "FC:weapons", board.getGamePlugin(), "Damage Allocation");
            board.getGamePanel().addFloatingWindow(weaponsDlg);
         }
         weaponsDlg.show();
         weaponsDlg.toFront();
      } else if (ae.getActionCommand().equals(ACTION_MISC_CHART_POPUP)) {
         if (miscDlg == null) {
            miscDlg = new ChartsDlg("Miscellaneous Charts - "+ board.getGamePanel().getChannelName(), "FC:misc");
            board.getGamePanel().addFloatingWindow(miscDlg);
         }
         miscDlg.show();
         miscDlg.toFront();
      } else if (ae.getActionCommand().equals(TOGGLE_POPUP_UNITS)) {
         // The new state is read from the check box that fired; events from any other source are
         // ignored.
         if (ae.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((FCGameBoard)board).setUnitsPanelWindowPopup(jcm.getState());
         }
      } else if (ae.getActionCommand().equals(TOGGLE_POPUP_ACTION)) {
         if (ae.getSource() instanceof JCheckBoxMenuItem) {
            JCheckBoxMenuItem jcm = (JCheckBoxMenuItem)ae.getSource();
            ((FCGameBoard)board).setEaPanelWindowPopup(jcm.getState());
         }
      } else { 
         // All other commands, including the inherited ones, are handled by the superclass.
         super.actionPerformed(ae);
      }
   } 
   
   
}
