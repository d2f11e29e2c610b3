/*
 * Lazily loads a table from box kind to rack definition, read once from a resource file on the
 * first getDefinition call and then kept in a static map. getDefinition is synchronized, so two
 * threads making the first call do not both load. Lines that fail to parse are reported on
 * standard error and left out, and a missing file leaves an empty table, so every lookup then
 * returns null.
 */
package gub.plugins.game.sfb.expendable;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * What a rack of one box kind holds: its expendable type, its space, how many containers, and the
 * smallest and largest container it takes. The table is read from the plug-in's
 * expendable.box_def on first use.
 */
public class ExpendableBoxDef
{
  static final String FILE = "data/sfbol/expendable.box_def";
  /**
   * Null until the first getDefinition; after that the loaded table is kept.
   */
  static Hashtable hash;
  String expendableType;
  float size;
  int maxNumOfContainers;
  float minContainerSize;
  float maxContainerSize;

  ExpendableBoxDef(String expendableType, float size, int maxNumOfContainers,
    float minContainerSize, float maxContainerSize)
  {
    this.expendableType = expendableType;
    this.size = size;
    this.maxNumOfContainers = maxNumOfContainers;
    this.minContainerSize = minContainerSize;
    this.maxContainerSize = maxContainerSize;
  }

  /**
   * Null for box kinds without a definition.
   */
  public static synchronized ExpendableBoxDef getDefinition(int boxType)
  {
    if (hash == null)
      hash = load(FILE);
    return (ExpendableBoxDef) hash.get(Integer.valueOf(boxType));
  }

  /**
   * Lines read "boxType=expendableType,size,maxContainers,minSize,maxSize", e.g.
   * "14=Drone,4,8,0.5,2". Lines that do not parse are skipped.
   */
  static Hashtable load(String fileName)
  {
    Hashtable table = new Hashtable();
    try
    {
      // Splits each line on '=' only; the trailing true reads the path as a resource, as the same
      // argument does in DroneDefLibrary.load.
      DelimitedFile file = new DelimitedFile(fileName, "=", false, true);
      file.readFile();
      for (int i=0; i<file.getRowCount(); i++)
      {
        DelimitedLine line = file.getRow(i);
        try
        {
          // Any RuntimeException in this block skips only this line, e.g. "14=Drone,4" fails at
          // parts.elementAt(2) and a non-number fails in parsing; Float.parseFloat tolerates
          // surrounding spaces but Integer.parseInt does not, hence the trim on the count.
          Vector parts = StringSplitter.splitString(line.elementAt(1), ",");
          // A later line with the same box kind replaces the earlier one.
          table.put(Integer.valueOf(line.elementAt(0).trim()), new ExpendableBoxDef(
            ((String) parts.elementAt(0)).trim(),
            Float.parseFloat((String) parts.elementAt(1)),
            Integer.parseInt(((String) parts.elementAt(2)).trim()),
            Float.parseFloat((String) parts.elementAt(3)),
            Float.parseFloat((String) parts.elementAt(4))));
        }
        catch (RuntimeException e)
        {
          System.err.println(fileName + ": skipped " + line);
        }
      }
    }
    catch (FileNotFoundException e)
    {
      System.err.println("no " + fileName);
    }
    return table;
  }

  public String getExpendableType()
  {
    return expendableType;
  }

  public float getSize()
  {
    return size;
  }

  public int getMaxNumOfContainers()
  {
    return maxNumOfContainers;
  }

  public float getMinContainerSize()
  {
    return minContainerSize;
  }

  public float getMaxContainerSize()
  {
    return maxContainerSize;
  }
}
