/*
 * Plain holder for one container definition: a name, a description, a size and a damage-to-kill
 * count, all set at construction and only read afterwards.
 */
package gub.plugins.game.fc.expendable;

/**
 * The ContainerType holds the definition of a container.
 */
public class ContainerType {
   String name;
   String description;
   int damageToKill;
   float size;

   public ContainerType(String name, String desc, float size, int damageToKill) {
      this.name = name;
      this.description = desc;
      this.size = size;
      this.damageToKill = damageToKill;
   }
   public String getName() { return name; }
   public String getDescription() { return description; }
   public float getSize() { return size; }
   public int getDamageToKill() { return damageToKill; }

   /**
    * Joins name and description, so name "X" with description "Y" shows as "X - Y".
    */
   public String toString() {
      return name+" - " +description;
   }
}
