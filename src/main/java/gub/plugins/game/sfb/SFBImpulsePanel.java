/*
 * Shows the current turn and impulse beside the Prev Imp and Next Imp buttons. The buttons only
 * ask the plugin to step; the label changes when the board calls updateTurnImpulse after the
 * plugin stores the new value. The impulse count is copied from the plugin once at build time and
 * is changed only through setNumberOfImpulses.
 */
package gub.plugins.game.sfb;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The turn/impulse status line with the Prev/Next buttons that step the plugin's impulse.
 */
public class SFBImpulsePanel extends JPanel implements ActionListener {
   public static final String ACTION_NEXT_IMPULSE = "ACTION_NEXT_IMPULSE";
   public static final String ACTION_PREV_IMPULSE = "ACTION_PREV_IMPULSE";
   SFBPlugin plugin;
   SFBGameBoard board;
   JLabel turnImpLabel;
   /**
    * Only shown in the label; stepping uses the plugin's own count.
    */
   int numOfImpulses;

   public SFBImpulsePanel(SFBPlugin plugin, SFBGameBoard board) {
      super(new FlowLayout(FlowLayout.LEFT));
      this.plugin = plugin;
      this.board = board;
      numOfImpulses = plugin.getNumberOfImpulses();

      JButton btn = new JButton("Prev Imp");
      btn.setActionCommand(ACTION_PREV_IMPULSE);
      btn.addActionListener(this);
      add(btn);
      btn = new JButton("Next Imp");
      btn.setActionCommand(ACTION_NEXT_IMPULSE);
      btn.addActionListener(this);
      add(btn);
      turnImpLabel = new JLabel();
      add(turnImpLabel);
      // Called last, after the label exists, since it writes into it.
      updateTurnImpulse();
   }

   public void setNumberOfImpulses(int num) {
      numOfImpulses = num;
      updateTurnImpulse();
   }

   /**
    * Shows the board's current turn and impulse, e.g. "Turn.Imp : 2.5 (of 16)".
    */
   public void updateTurnImpulse() {
      SFBGameBoardAttributes.TurnImpulse ti = board.getSFBGameAttributes().getCurrentTurnImpulse();
      turnImpLabel.setText("Turn.Imp : " + ti + " (of " + numOfImpulses + ")");
   }

   public void actionPerformed(ActionEvent ae) {
      if (ACTION_NEXT_IMPULSE.equals(ae.getActionCommand())) {
         // The label is not set here; it changes once the plugin applies the new impulse and
         // refreshes the board.
         plugin.nextImpulse();
      } else if (ACTION_PREV_IMPULSE.equals(ae.getActionCommand())) {
         plugin.previousImpulse();
      }
   }
}
