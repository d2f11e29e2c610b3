/*
 * Serializable value for one allocated hit, carrying the roll, a hit-type code and the SSD box it
 * hit, as handed to DamageListener.hitAllocated.
 */
package gub.plugins.game.fc.event;

import gub.plugins.game.fc.SSD;

import java.io.Serializable;

public class DamageEvent implements Serializable {
   static final long serialVersionUID = -6181703922425274836L;
   int roll;
   int hitType;
   SSD.Box box;

   public DamageEvent(int roll, int hitType, SSD.Box box) {
      this.roll = roll;
      this.hitType= hitType;
      this.box = box;
   }

   public int getRoll() { return roll; }
   public int getHitType() { return hitType; }
   public SSD.Box getBox() { return box; }
}
