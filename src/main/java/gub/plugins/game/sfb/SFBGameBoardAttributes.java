/*
 * Holds the sfb board state in two ways. The turn/impulse, last segment and hide-misc-counters
 * flag are shared attributes under fixed keys, while the activity dialog bounds and the opponents'
 * EAF window numbering are plain fields. TurnImpulse is the value stored under
 * current_turn_impulse, and its next and previous return new objects and leave the receiver
 * unchanged, so callers must store the result through setCurrentTurnImpulse.
 */
package gub.plugins.game.sfb;

import gub.board.GameBoardAttributes;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
 * Board attributes of the sfb plugins: the current turn and impulse, the last activity segment,
 * each player's impulse action, and the numbering of the opponents' EAF windows.
 */
public class SFBGameBoardAttributes extends GameBoardAttributes {
   static final long serialVersionUID = -3120598845529512466L;

   protected Rectangle activityDlgBounds;
   /**
    * The order of first request decides each opponent's number; names are never removed, so a
    * number stays fixed once given.
    */
   protected Vector opponentEafs = new Vector();

   public SFBGameBoardAttributes() {
      super(null);
   }

   public SFBGameBoardAttributes(String pluginId) {
      super(pluginId);
   }

   public Rectangle getActivityDlgBounds() {
      return activityDlgBounds;
   }

   public void setActivityDlgBounds(Rectangle rect) {
      activityDlgBounds = rect;
   }

   /**
    * Each opponent gets the next number the first time it is asked for, starting at 1.
    */
   public int getOpponentEafNumber(String name) {
      // The contains check keeps one entry per name, so indexOf finds it: the first opponent asked
      // for gets 1, a second gets 2, and asking for the first again still gives 1.
      if (!opponentEafs.contains(name)) {
         opponentEafs.addElement(name);
      }
      return opponentEafs.indexOf(name) + 1;
   }

   /**
    * Turn 1 impulse 1 until the turn has been set.
    */
   public TurnImpulse getCurrentTurnImpulse() {
      return (TurnImpulse)getSharedAttribute("current_turn_impulse", new TurnImpulse(0, 0));
   }

   public void setCurrentTurnImpulse(TurnImpulse ti) {
      setSharedAttribute("current_turn_impulse", ti);
   }

   public String getLastSegment() {
      return (String)getSharedAttribute("last_segment");
   }

   public void setLastSegment(String segment) {
      setSharedAttribute("last_segment", segment);
   }

   public boolean isHideMiscCounters() {
      // Defaults to false when the flag has never been set.
      return ((Boolean)getSharedAttribute("hide_misc_counters", Boolean.FALSE)).booleanValue();
   }

   /**
    * A turn and an impulse, both counted from 0 as the system box status stores them; shown from 1.
    */
   public static class TurnImpulse implements Serializable {
      static final long serialVersionUID = 4203685518347129553L;
      public int turn;
      public int impulse;

      public TurnImpulse(int turn, int impulse) {
         this.turn = turn;
         this.impulse = impulse;
      }

      /**
       * The impulse after this one; past the last impulse the next turn starts at impulse 1.
       */
      public TurnImpulse next(int numOfImpulses) {
         // With 32 impulses, index 31 (shown as 32) is the last one: 1.32 goes to 2.1, while 1.5
         // goes to 1.6.
         if (impulse >= numOfImpulses - 1) {
            return new TurnImpulse(turn + 1, 0);
         }
         return new TurnImpulse(turn, impulse + 1);
      }

      /**
       * The impulse before this one; impulse 1 of turn 1 has none and stays.
       */
      public TurnImpulse previous(int numOfImpulses) {
         if (impulse > 0) {
            return new TurnImpulse(turn, impulse - 1);
         }
         if (turn > 0) {
            // Impulse index 0 of a later turn steps back to the previous turn's last index, e.g.
            // 3.1 goes back to 2.32 with 32 impulses.
            return new TurnImpulse(turn - 1, numOfImpulses - 1);
         }
         return this;
      }

      public boolean equals(Object obj) {
         return obj instanceof TurnImpulse && ((TurnImpulse)obj).turn == turn && ((TurnImpulse)obj).impulse == impulse;
      }

      public int hashCode() {
         // Equal turn and impulse give equal hashes, as equals requires; turn 1, impulse 4 gives
         // 104.
         return turn * 100 + impulse;
      }

      public String toString() {
         // TurnImpulse(1, 4) prints "2.5"; this text also forms the shown and lock event keys in
         // SFBPlugin.
         return (turn + 1) + "." + (impulse + 1);
      }
   }
}
