/*
 * Loads box definitions from a '='-delimited file into a static table keyed by box type, which
 * ExpendableBox and the table model query. Each definition records the expendable type the box
 * takes, its total size, how many containers it holds, and the smallest and largest container size
 * it accepts. Lookups return null until loadExpendable has registered that box type.
 */
package gub.plugins.game.fc.expendable;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class ExpendableBoxDef {
   int boxType;
   String expendableType;
   float size;
   float minContainerSize;
   float maxContainerSize;
   int maxNumOfContainers;
   /**
    * Shared by all callers; keys are Integer box types, values ExpendableBoxDef.
    */
   static Hashtable hash = new Hashtable();

   public static ExpendableBoxDef getDefinition(int boxType) {
      return (ExpendableBoxDef)hash.get(new Integer(boxType));
   }
   /**
    * Each row reads boxType=type,size,count,min,max; for example 3=Drone,6,4,1,2 registers box 3
    * taking up to 4 containers sized 1 to 2 within a total size of 6.
    */
   public static void loadExpendable(String fileName) {
      try {
         DelimitedFile file = new DelimitedFile(fileName, "=", false, GUB.loadFilesAsResource());
         file.readFile();
         for (int i=0; i<file.getRowCount(); i++) {
            DelimitedLine line = file.getRow(i);
            String boxType = line.elementAt(0);
            Vector parts = StringSplitter.splitString(line.elementAt(1), ",");
            // Rows with fewer than five comma fields are skipped; extra fields are ignored.
            if (parts.size() < 5) continue;
            Integer type;
            float size;
            int maxNumOfContainers;
            float minSizeOfVehicle;
            float maxSizeOfVehicle;
            try {
               type = Integer.valueOf(boxType);
               size = Float.valueOf((String)parts.elementAt(1)).floatValue();
               // The count is parsed as a float then truncated, so "4.9" becomes 4.
               maxNumOfContainers = Float.valueOf((String)parts.elementAt(2)).intValue();
               minSizeOfVehicle = Float.valueOf((String)parts.elementAt(3)).floatValue();
               maxSizeOfVehicle = Float.valueOf((String)parts.elementAt(4)).floatValue();
            }
            catch (Throwable t) {
               // A row with any unparsable number is skipped without notice.
               continue;
            }
            // A repeated box type replaces the earlier definition, and loading again merges into
            // the existing table.
            hash.put(type, new ExpendableBoxDef(type.intValue(),
                                                (String)parts.elementAt(0), size, maxNumOfContainers,
                                                minSizeOfVehicle, maxSizeOfVehicle));
            type = null;
            parts = null;
            boxType = null;
         }
         file = null;
      }
      catch (FileNotFoundException nf) {
      }
   }

   public ExpendableBoxDef(int boxType, String expendableType, float size, int maxNumOfContainers,
                           float minSizeOfVehicle, float maxSizeOfVehicle) {
      this.boxType = boxType;
      this.expendableType = expendableType;
      this.size = size;
      this.maxNumOfContainers = maxNumOfContainers;
      // The vehicle-size arguments become the container size bounds checked when adding or
      // replacing loads.
      this.minContainerSize = minSizeOfVehicle;
      this.maxContainerSize = maxSizeOfVehicle;
   }

   public int getBoxType() { return boxType; }
   public String getExpendableType() { return expendableType; }
   public float getSize() { return size; }
   public int getMaxNumOfContainers() { return maxNumOfContainers; }
   public float getMinContainerSize() { return minContainerSize; }
   public void setMinContainerSize(float value) { minContainerSize = value; }
   public float getMaxContainerSize() { return maxContainerSize; }
   public void setMaxContainerSize(float value) { maxContainerSize = value; }
}
