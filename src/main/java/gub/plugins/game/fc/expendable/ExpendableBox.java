/*
 * Represents one box, identified by SSD box type and designator, holding an ordered Vector of
 * loaded expendable definitions. Size limits come from the ExpendableBoxDef registered for the box
 * type, looked up on each size call. The display label is built lazily from the designator and the
 * SSD box definition, and launching removes one matching entry.
 */
package gub.plugins.game.fc.expendable;

import gub.plugins.game.fc.SSD;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

public class ExpendableBox implements Serializable {
   static final long serialVersionUID = -7824992012003594890L;
   int boxType;
   String designator;
   Vector ammo;
   /**
    * Transient cache, so after deserialization it is null and getLabel rebuilds it on first use.
    */
   transient String label;
   static Compare comparator = new Compare();

   public static Compare getComparator() { return comparator; }
   public ExpendableBox(int boxType, String desig) {
      ammo = new Vector();
      this.boxType = boxType;
      this.designator = desig;
   }

   public int getBoxType() { return boxType; }
   public String getDesignator() { return designator; }
   public String getLabel() {
      // Computed once; designator "A" with box designator "D" gives "A (D)". A null designator
      // caches nothing and returns null.
      if (label == null && designator != null) {
         SSD.BoxDefinition def = SSD.getBoxDefinition(boxType);
         if (def != null && def.getExpendableDesignator() != null) {
            label = designator+" ("+def.getExpendableDesignator()+")";
         }
         else {
            label = designator;
         }
      }
      return label;
   }
   public void addExpendable(ExpendableTypeDef def) {
      ammo.addElement(def);
   }
   public ExpendableTypeDef getExpendable(int index) {
      return (ExpendableTypeDef)ammo.elementAt(index);
   }
   public void setExpendable(int index, ExpendableTypeDef def) {
      ammo.setElementAt(def, index);
   }
   public float getSize() {
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());
      // Unlike getTotalSizeUsed, which reports 0 for an unregistered type, this throws.
      if (def == null) throw new IllegalStateException("Expendable Box Definition not defined");
      return def.getSize();
   }
   public float getTotalSizeUsed() {
      float total = 0;
      ExpendableBoxDef def = ExpendableBoxDef.getDefinition(getBoxType());
      if (def == null) return 0;
      ExpendableType type = ExpendableType.getType(def.getExpendableType());
      // Null entries are skipped, so entries of size 1.0, null and 0.5 total 1.5.
      for (int i=0; i<getNumOfExpendables(); i++) {
         ExpendableTypeDef typeDef = getExpendable(i);
         if (typeDef != null)
            total += typeDef.getSize();
      }
      return total;
   }
   public void launch(ExpendableTypeDef def) {
      if (def == null)  return;
      // Only the first entry equal to def is removed, so one of two identical loads stays.
      for (int i=0; i<ammo.size(); i++) {
         if (def.equals(ammo.elementAt(i))) {
            removeExpendable(i);
            break;
         }
      }
   }
   public Vector getAvailableToLaunch() {
      // With zero or one entries the live Vector itself is returned, so changes by the caller
      // reach the box.
      if (ammo.size() <= 1)
         return ammo;
      Vector vec = new Vector();
      vec.addElement(ammo.elementAt(0));
      int j;
      // Keeps the first occurrence of each distinct value by equals, in original order: [A, B, A,
      // C] yields [A, B, C].
      for (int i=1; i<ammo.size(); i++) {
         for (j=0; j<vec.size(); j++) {
            if (vec.elementAt(j).equals(ammo.elementAt(i)))
               break;
         }
         if (j >= vec.size()) {
            vec.addElement(ammo.elementAt(i));
         }
      }
      return vec;
   }
   public Vector getAmmo() { return ammo; }
   public int getNumOfExpendables() {
      return ammo.size();
   }
   public void removeExpendable(int index) {
      System.out.println("removeExpendable");
      ammo.removeElementAt(index);
   }
   public static class Compare implements SortUtil.Compare {
      public int compare(Object o1, Object o2) {
         // Nulls sort after boxes; boxes order by String.compareTo of designators, so "B10"
         // precedes "B2".
         if (o1 == o2) return 0;
         if (o1 == null && o2 != null) return 1;
         if (o1 != null && o2 == null) return -1;
         ExpendableBox obj1 = (ExpendableBox)o1;
         ExpendableBox obj2 = (ExpendableBox)o2;
         return obj1.getDesignator().compareTo(obj2.getDesignator());
      }
   }
}
