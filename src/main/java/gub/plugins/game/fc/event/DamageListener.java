/*
 * Callbacks for damage allocation: a start notice, an end notice, and hitAllocated receiving a
 * DamageEvent for a hit.
 */
package gub.plugins.game.fc.event;

public interface DamageListener {
   public void startDamage();
   public void hitAllocated(DamageEvent e);
   public void endDamage();
}
