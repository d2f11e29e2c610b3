/*
 * Stores the cadet settings, the impulse count and whether EAS are used, as shared board
 * attributes, returning defaults when they were never set.
 */
package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.SFBGameBoardAttributes;

public class SFBCadetGameBoardAttributes extends SFBGameBoardAttributes {
   public SFBCadetGameBoardAttributes() {
   }

   public SFBCadetGameBoardAttributes(String pluginId) {
      super(pluginId);
   }

   public int getNumberOfImpulses() {
      Integer value = (Integer) getSharedAttribute("num_of_impulses");
      // An unset count defaults to 16.
      if (value == null) return 16;
      return value.intValue();
   }

   public void setNumberOfImpulses(int numOfImpulses) {
      // The int is autoboxed to Integer, matching the cast in the getter.
      setSharedAttribute("num_of_impulses", numOfImpulses);
   }
   
   public boolean usesEas() {
      Boolean value = (Boolean) getSharedAttribute("uses_eas");
      // An unset flag defaults to false.
      if (value == null) return false;
      return value.booleanValue();
   }
   
   public void setUsesEas(boolean use) {
      setSharedAttribute("uses_eas",use);
   }
}
