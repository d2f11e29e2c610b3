/*
 * Wrapper whose display text drops a leading "Type-" prefix, so "Type-IV" shows as "IV", and an
 * absent definition shows as an empty string.
 */
package gub.plugins.game.fc.expendable;

public class DroneTypeWrapper extends ExpendableTypeWrapper {

   public DroneTypeWrapper(ExpendableTypeDef def) {
      super(def);
   }
   public DroneTypeWrapper() { }

   public String toString() {
      if (def == null)  return "";
      String str = def.toString();
      if (str.startsWith("Type-"))
         return str.substring("Type-".length());
      return str;
   }

}
