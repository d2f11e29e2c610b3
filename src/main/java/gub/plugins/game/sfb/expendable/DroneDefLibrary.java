/*
 * Reads a comma-delimited library into a list of ExpendableTypeDef, one per row, which
 * getPossibleTypeDefs hands out as the rack choices.
 */
package gub.plugins.game.sfb.expendable;

import java.io.IOException;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * The expendables that may be loaded into racks of one expendable type, read from a library file
 * with one per line: "containerType,variant[,package...]", e.g. "Type-I,M,x" or "ADD".
 */
public class DroneDefLibrary
{
  Vector typeDefs = new Vector();

  public void load(String path, boolean asResource) throws IOException
  {
    DelimitedFile file = new DelimitedFile(path, ",", false, asResource);
    file.readFile();
    // A new list for every load, so a second load replaces the choices rather than adding to them;
    // a list handed out earlier keeps the old entries.
    typeDefs = new Vector();
    for (int i=0; i<file.getRowCount(); i++)
    {
      DelimitedLine line = file.getRow(i);
      Vector packages = new Vector();
      // Fields from the third on are packages; a row with one field gets an empty variant and no
      // packages, e.g. "ADD".
      for (int j=2; j<line.size(); j++)
        packages.addElement(line.elementAt(j).trim());
      typeDefs.addElement(new ExpendableTypeDef(line.elementAt(0).trim(),
        line.size() > 1 ? line.elementAt(1).trim() : "", packages));
    }
  }

  public Vector getPossibleTypeDefs()
  {
    return typeDefs;
  }
}
