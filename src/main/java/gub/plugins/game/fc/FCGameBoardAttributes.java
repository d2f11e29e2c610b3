/*
 * Keeps the FC plugin's per-board settings and its turn clock. Window-popup flags, suppress flags
 * and dialog bounds are read from and written to user properties keyed by the plugin id through
 * readDefaults and saveDefaults, while the hide flags are transient and live only in memory. The
 * turn, impulse and phase position is stored as the shared attribute "current_turn_impulse".
 * getNextImpulse and getPreviousImpulse derive a neighbouring TurnImpulse from it without changing
 * anything, and nextImpulse and previousImpulse write that result back. Four name vectors give
 * each opponent name a stable index number.
 */
package gub.plugins.game.fc;

import gub.GUB;
import gub.board.GameBoardAttributes;

import java.awt.Rectangle;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Vector;

import pd.pfranz.util.ValueUtil;

public class FCGameBoardAttributes extends GameBoardAttributes {
   static final long serialVersionUID = 8499299989152526945L;

   /**
    * Indexed by the phase constants below; toUserString and toString index it directly with
    * TurnImpulse.phase, so a phase outside 0..7 throws ArrayIndexOutOfBoundsException there.
    */
   public static final String[] phases = new String[] {
      "Energy Allocation",
      "Speed Change",
      "Movement",
      "Defensive Fire",
      "Offensive Fire",
      "Other Functions",
      "Launch",
      "End Of Turn"
   };

   /**
    * Each constant is the position of its name in phases, and getNextImpulse and
    * getPreviousImpulse step through phases by adding or subtracting 1, so the order here is the
    * order of play.
    */
   public static final int EA_PHASE = 0;
   public static final int SPEED_PHASE = 1;
   public static final int MOVEMENT_PHASE = 2;
   public static final int DEFENSE_PHASE = 3;
   public static final int OFFENSE_PHASE = 4;
   public static final int OTHER_PHASE = 5;
   public static final int LAUNCH_PHASE = 6;
   public static final int EOT_PHASE = 7;

   
   /**
    * Nothing in this class assigns these three; they are only used to build the default
    * TurnImpulse passed to getSharedAttribute.
    */
   protected int                 currentTurn;
   protected int                 currentImpulse;
   protected int                 currentPhase;
   /**
    * These flags and the two bounds below are persisted per plugin id by readDefaults and
    * saveDefaults.
    */
   protected boolean             isSsdWindowPopup;
   protected boolean             isEafWindowPopup;
   protected boolean             isImpChartWindowPopup;
   protected boolean             isUnitsPanelWindowPopup;
   protected boolean             isEaPanelWindowPopup;
   protected boolean             isWeaponStatusWindowPopup;
   protected boolean             isExpendableWindowPopup;
   protected boolean             isSquadronWindowPopup;
   protected boolean             isSuppressWaiting;
   protected boolean             isSuppressMovementEcho;
   protected boolean             autoLogActivityFire;
   /**
    * May be null, which is also the default readDefaults passes when no stored rectangle exists.
    */
   protected Rectangle           fireDlgBounds;
   protected Rectangle           activityDlgBounds;
   /**
    * Created lazily by the getOpponent*Number methods; a name's number is its position in the
    * vector.
    */
   protected Vector              ssdNames;
   protected Vector              eafNames;   
   protected Vector              expNames;
   protected Vector              squadronNames;

   // -----------------------------------------------------------------------   // -----------------------------------------------------------------------
   // non-persistant variables
   // -----------------------------------------------------------------------   // -----------------------------------------------------------------------
   private transient boolean     hidePointCounters;
   private transient boolean     hideMiscCounters;
   private transient boolean     hideSeekingWeapons;
   private transient boolean     hideShuttles;
   private transient boolean     hideShips;
   private transient boolean     hideMines;
   private transient boolean     hideWeb;

   public FCGameBoardAttributes(String pluginId) {
      super(pluginId);
   }

   /**
    * The result is discarded, so the only effect is that of calling getSharedAttribute with a
    * default built from the turn fields.
    */
   public void convertSharedAttributes() {
      getCurrentTurnImpulse();
   }
   
   /**
    * Reads through the shared attribute rather than the currentImpulse field; each call fetches
    * the TurnImpulse afresh.
    */
   public int getCurrentImpulse() {
      TurnImpulse ti = getCurrentTurnImpulse();
      return ti.impulse;
   }

   public int getCurrentTurn() {
      TurnImpulse ti = getCurrentTurnImpulse();
      return ti.turn;
   }

   public int getCurrentPhase() {
      TurnImpulse ti = getCurrentTurnImpulse();
      return ti.phase;
   }
   
   public boolean isSsdWindowPopup() {
      return isSsdWindowPopup;
   }

   public boolean isEafWindowPopup() {
      return isEafWindowPopup;
   }

   public boolean isImpChartWindowPopup() {
      return isImpChartWindowPopup;
   }

   public boolean isWeaponStatusWindowPopup() {
      return isWeaponStatusWindowPopup;
   }
   
   public boolean isUnitsPanelWindowPopup() {
      return isUnitsPanelWindowPopup;
   }

   public boolean isEaPanelWindowPopup() {
      return isEaPanelWindowPopup;
   }

   public boolean isExpendableWindowPopup() {
      return isExpendableWindowPopup;
   }

   public boolean isSquadronWindowPopup() {
      return isSquadronWindowPopup;
   }

   public boolean isSuppressWaiting() {
      return isSuppressWaiting;
   }

   public boolean isSuppressMovementEcho() {
      return isSuppressMovementEcho;
   }

   /**
    * The hide flags are transient, so they are neither serialized nor saved by saveDefaults and
    * start false.
    */
   public boolean isHidePointCounters() {
      return hidePointCounters;
   }

   public void setHidePointCounters(boolean hidePointCounters) {
      this.hidePointCounters = hidePointCounters;
   }

   public boolean isHideMiscCounters() {
      return hideMiscCounters;
   }

   public void setHideMiscCounters(boolean hideMiscCounters) {
      this.hideMiscCounters = hideMiscCounters;
   }

   public boolean isHideSeekingWeapons() {
      return hideSeekingWeapons;
   }

   public void setHideSeekingWeapons(boolean hideSeekingWeapons) {
      this.hideSeekingWeapons = hideSeekingWeapons;
   }

   public boolean isHideShips() {
      return hideShips;
   }

   public void setHideShips(boolean hideShips) {
      this.hideShips = hideShips;
   }

   public boolean isHideMines() {
      return hideMines;
   }

   public void setHideMines(boolean hideMines) {
      this.hideMines = hideMines;
   }

   public boolean isHideWeb() {
      return hideWeb;
   }

   public void setHideWeb(boolean hideWeb) {
      this.hideWeb = hideWeb;
   }

   public boolean isHideShuttles() {
      return hideShuttles;
   }

   public void setHideShuttles(boolean hideShuttles) {
      this.hideShuttles = hideShuttles;
   }

   public boolean autoLogActivityFire() {
      return autoLogActivityFire;
   }   

   public void setSsdWindowPopup(boolean b) {
      isSsdWindowPopup = b;
   }

   public void setEafWindowPopup(boolean b) {
      isEafWindowPopup = b;
   }

   public void setImpChartWindowPopup(boolean b) {
      isImpChartWindowPopup = b;
   }

   public void setWeaponStatusWindowPopup(boolean b) {
      isWeaponStatusWindowPopup = b;
   }

   public void setUnitsPanelWindowPopup(boolean b) {
      isUnitsPanelWindowPopup = b;
   }

   public void setEaPanelWindowPopup(boolean b) {
      isEaPanelWindowPopup = b;
   }

   public void setExpendableWindowPopup(boolean b) {
      isExpendableWindowPopup = b;
   }

   public void setSquadronWindowPopup(boolean b) {
      isSquadronWindowPopup = b;
   }

   public void setSuppressWaiting(boolean b) {
      isSuppressWaiting = b;
   }

   public void setSuppressMovementEcho(boolean b) {
      isSuppressMovementEcho = b;
   }   

   public void setAutoLogActivityFire(boolean b) {
      autoLogActivityFire = b;
   }   

   public Rectangle getActivityDlgBounds() {
      return activityDlgBounds;
   }

   public void setActivityDlgBounds(Rectangle rect) {
      activityDlgBounds = rect;
   }
   
   public Rectangle getFireDlgBounds() {
      return fireDlgBounds;
   }      
   
   public void setFireDlgBounds(Rectangle rect) {
      fireDlgBounds = rect;
   }

   /**
    * A null name returns -1 and leaves the vector unchanged. Matching uses equals. Example: with
    * vec ["A"], name "B" returns 1 and vec becomes ["A","B"]; a second call with "B" returns 1
    * again.
    */
   private int getNameNumber(Vector vec, String name) {
      if (name == null) { return -1; }
      int index = vec.indexOf(name);
      if (index >= 0) { return index; }
      // linear lookup; unknown names are appended
      index = vec.size();
      vec.addElement(name);
      return index;
   }
   
   /**
    * The vector is created on first use, so the first name looked up gets 0.
    */
   public int getOpponentEafNumber(String name) {
      if (eafNames == null) { eafNames = new Vector(); }
      return getNameNumber(eafNames, name);
   }
   
   public int getOpponentSsdNumber(String name) {
      if (ssdNames == null) { ssdNames = new Vector(); }
      return getNameNumber(ssdNames, name);
   }
   
   public int getOpponentExpNumber(String name) {
      if (expNames == null) { expNames = new Vector(); }
      return getNameNumber(expNames, name);
   }   
   
   public int getOpponentSquadronNumber(String name) {
      if (squadronNames == null) { squadronNames = new Vector(); }      
      return getNameNumber(squadronNames, name);
   }         

   /**
    * Each key is the plugin id plus a suffix; the units panel popup defaults to "1" (on), every
    * other flag to "0". The suppress keys drop the "is" prefix, so they must stay in step with
    * saveDefaults.
    */
   public void readDefaults() {
      super.readDefaults();
      activityDlgBounds = GUB.getUserInfoPropRectangle(pluginId + ".activityDlgBounds", null);
      fireDlgBounds = GUB.getUserInfoPropRectangle(pluginId + ".fireDlgBounds", null);
      isUnitsPanelWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isUnitsPanelWindowPopup", "1"));
      isEaPanelWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isEaPanelWindowPopup", "0"));
      isSsdWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isSsdWindowPopup", "0"));
      isEafWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isEafWindowPopup", "0"));
      isExpendableWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isExpendableWindowPopup", "0"));
      isSquadronWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isSquadronWindowPopup", "0"));
      isImpChartWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isImpChartWindowPopup", "0"));
      isWeaponStatusWindowPopup = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".isWeaponStatusWindowPopup", "0"));
      isSuppressWaiting = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".suppressWaiting", "0"));
      isSuppressMovementEcho = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".suppressMovementEcho", "0"));
      autoLogActivityFire = ValueUtil.getBooleanValue(GUB.getUserInfoProp(pluginId + ".autoLogActivityFire", "0"));
   }
   
   /**
    * Flags are written as "1" or "0", the strings readDefaults turns back into booleans with
    * ValueUtil.getBooleanValue, under the same keys.
    */
   public void saveDefaults() {
      super.saveDefaults();
      GUB.setUserInfoProp(pluginId + ".fireDlgBounds", fireDlgBounds);
      GUB.setUserInfoProp(pluginId + ".activityDlgBounds", activityDlgBounds);
      GUB.setUserInfoProp(pluginId + ".isUnitsPanelWindowPopup", isUnitsPanelWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isEaPanelWindowPopup", isEaPanelWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isSsdWindowPopup", isSsdWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isEafWindowPopup", isEafWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isExpendableWindowPopup", isExpendableWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isSquadronWindowPopup", isSquadronWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isImpChartWindowPopup", isImpChartWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".isWeaponStatusWindowPopup", isWeaponStatusWindowPopup ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".suppressWaiting", isSuppressWaiting ? "1" : "0");
      GUB.setUserInfoProp(pluginId + ".suppressMovementEcho", isSuppressMovementEcho ? "1" : "0");      
      GUB.setUserInfoProp(pluginId + ".autoLogActivityFire", autoLogActivityFire ? "1" : "0");      
   }
   
   // -----------------------------------------------------------------------   // -----------------------------------------------------------------------
   // the current turn/impulse is kept as a shared attribute
   // -----------------------------------------------------------------------   // -----------------------------------------------------------------------
   public TurnImpulse getCurrentTurnImpulse() {
      // The default TurnImpulse is built anew from the turn fields on every call.
      return (TurnImpulse)getSharedAttribute("current_turn_impulse", new TurnImpulse(currentTurn, currentImpulse, currentPhase));
   }

   /**
    * A null argument is ignored, so this cannot clear the stored position.
    */
   public void setCurrentTurnImpulse(TurnImpulse ti) {
      if (ti == null) { return; }
      setSharedAttribute("current_turn_impulse", ti);
   }

   /**
    * Impulse counts pulses 0..31, four per displayed impulse. Movement repeats for each pulse
    * until the last pulse of a group, then play runs Defensive Fire to Launch, and Launch returns
    * to Speed Change on the next pulse. Example: (2, 6, MOVEMENT) gives (2, 7, MOVEMENT), then (2,
    * 7, DEFENSE) … (2, 7, LAUNCH), then (2, 8, SPEED). Energy Allocation is only reached at
    * impulse 0 of a new turn.
    */
   public TurnImpulse getNextImpulse() {
      TurnImpulse ti = getCurrentTurnImpulse();
      int imp = ti.impulse;
      int turn = ti.turn;
      int phase = ti.phase;
      // End of turn wraps to the next turn at impulse 0 in Energy Allocation.
      if (phase == FCGameBoardAttributes.EOT_PHASE) {
         turn ++;
         imp = 0;
         phase = EA_PHASE;
      } else if (phase == FCGameBoardAttributes.MOVEMENT_PHASE) {
         // imp % 4 == 3 marks the fourth pulse of a group, e.g. 7 or 31, after which movement
         // ends.
         if (imp % 4 == 3) {
            phase ++;
         } else {
            imp ++;
         }
      } else if (phase == FCGameBoardAttributes.LAUNCH_PHASE) {
         // 31 is the last pulse of the turn, so Launch there moves on to End Of Turn rather than
         // starting another pulse.
         if (imp < 31) {
            phase = FCGameBoardAttributes.SPEED_PHASE;
            imp ++;
         } else {
            phase ++;
         }
      } else {
         phase ++;
      }
      return new TurnImpulse(turn, imp, phase);
   }
   


   /**
    * Undoes getNextImpulse step by step. Examples: (3, 0, EA) gives (2, 31, EOT); (2, 8, SPEED)
    * gives (2, 7, LAUNCH); (2, 6, MOVEMENT) gives (2, 5, MOVEMENT); (2, 4, MOVEMENT) gives (2, 4,
    * SPEED); (2, 7, DEFENSE) gives (2, 7, MOVEMENT). At turn 0, impulse 0, Energy Allocation it
    * yields turn -1.
    */
   public TurnImpulse getPreviousImpulse() {
      TurnImpulse ti = getCurrentTurnImpulse();
      int imp = ti.impulse;
      int turn = ti.turn;
      int phase = ti.phase;
      
      // EA with an impulse above 0 is also accepted and treated like Speed Change, going back to
      // the previous pulse's Launch.
      if (phase == FCGameBoardAttributes.EA_PHASE) {
         if (imp == 0) {
            phase = EOT_PHASE;
            turn --;
            imp = 31;
         } else {
            phase = LAUNCH_PHASE;
            imp --;
         }
      } else if (phase == FCGameBoardAttributes.SPEED_PHASE && imp > 0) {
         phase = LAUNCH_PHASE;
         imp --;
      } else if (phase == FCGameBoardAttributes.MOVEMENT_PHASE && imp % 4 != 0) {
         imp --;
      } else {
         phase --;
      }
      return new TurnImpulse(turn, imp, phase);
   }

   /**
    * Commits the computed step through setCurrentTurnImpulse, which replaces the shared attribute.
    */
   public void nextImpulse() {
      TurnImpulse ti = getNextImpulse();
      setCurrentTurnImpulse(ti);
   }

   public void previousImpulse() {
      TurnImpulse ti = getPreviousImpulse();
      setCurrentTurnImpulse(ti);
   }
   
   
   
   /**
    * A clock position: turn is zero-based, impulse is a zero-based pulse count 0..31 with four
    * pulses per displayed impulse, and phase indexes phases. The fields are public and mutable.
    */
   public static class TurnImpulse implements Serializable {
      public int turn;
      public int impulse;
      public int phase;
      static final long serialVersionUID = -1573448693377278721L;
      
      public TurnImpulse(int turn, int impulse, int phase) {
         this.turn = turn;
         this.impulse = impulse;
         this.phase = phase;
      }
      
      /**
       * Phase defaults to 1, SPEED_PHASE.
       */
      public TurnImpulse(int turn, int impulse) {
         this(turn, impulse, 1);
      }
      
      public int getTurn() { return turn; }
      public int getImpulse() { return impulse; }
      /**
       * Converts a pulse count to a zero-based displayed impulse, e.g. 13 / 4 = 3.
       */
      public int getViewImpulse() { return impulse / 4; }
      public int getPhase() { return phase; }
      
      /**
       * A new format on each call, with at least two integer digits, so turn 0 shown as 1 becomes
       * "01".
       */
      public static NumberFormat getTurnFormat() {
         NumberFormat format = NumberFormat.getIntegerInstance();
         format.setMinimumIntegerDigits(2);
         return format;         
      }
      
      
      /**
       * Example: turn 0, impulse 13, phase 2 gives "01.4.2". The turn is padded to two digits, and
       * impulse and phase are single digits, so keys for turns 1 to 99 all have the same width.
       */
      public String toEventPhaseKey() {
         int viewImpulse = impulse / 4;
         NumberFormat turnFormat = getTurnFormat();
         return turnFormat.format(turn+1) + "." + (viewImpulse + 1) + "." + phase;
      }
      
      /**
       * Same as toEventPhaseKey without the phase, e.g. "01.4" for turn 0, impulse 13.
       */
      public String toEventKey() {
         int viewImpulse = impulse / 4;
         NumberFormat turnFormat = getTurnFormat();
         return turnFormat.format(turn+1) + "." + (viewImpulse + 1);
      }
      
      
      /**
       * One-based text for display: turn 0, impulse 13, phase 2 gives "1.4 (Pulse 2, Movement
       * Phase)", since 13 / 4 = 3 and 13 % 4 = 1.
       */
      public String toUserString() {         
         int viewImpulse = impulse / 4;
         int viewPulse = impulse % 4;
         return "" + (turn + 1) + "." + (viewImpulse + 1) + " (Pulse " + (viewPulse + 1) + ", " + phases[phase] + " Phase)";
      }
      
      /**
       * Example: turn 0, impulse 13 gives "1.4".
       */
      public String toImpulseString() {
         int viewImpulse = impulse / 4;
         int viewPulse = impulse % 4;
         return "" + (turn + 1) + "." + (viewImpulse + 1);
      }
      
      /**
       * Zero-based form: turn 0, impulse 13, phase 2 gives "0.3.1.Movement".
       */
      public String toString() {
         int viewImpulse = impulse / 4;
         int viewPulse = impulse % 4;
         return "" + turn + "." + viewImpulse + "." + viewPulse + "." + phases[phase];
      }
      
      /**
       * Two positions are equal when turn, impulse and phase all match.
       */
      public boolean equals(Object obj) {
         if (obj == null) { return false; }
         if (!(obj instanceof TurnImpulse)) { return false; }
         return compare((TurnImpulse)obj) == 0;
      }
      
      public int compare(TurnImpulse ti) {
         return compare(ti.turn, ti.impulse, ti.phase);
      }
      
      /**
       * Compares turn first, then impulse, then phase. The sign is reversed from Comparable's
       * convention: the result is 1 when the argument comes later than this. For example, this
       * (1,0,0) against (2,0,0) returns 1.
       */
      public int compare(int turn, int impulse, int phase) {
         if (this.turn > turn) { return -1; }
         if (this.turn < turn) { return 1; }
         if (this.impulse > impulse) { return -1; }
         if (this.impulse < impulse) { return 1; }
         if (this.phase > phase) { return -1; }
         if (this.phase < phase) { return 1; }
         return 0;
      }
   }
}
