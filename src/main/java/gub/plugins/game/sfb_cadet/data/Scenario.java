/*
 * Loads a comma-delimited scenario list into a static map keyed by scenario name, and reads one
 * scenario's unit file on demand. Each list line gives name, impulse count, EA flag and unit file
 * name, in that column order. getEntries resolves the unit file against a base directory and
 * groups its lines by side into Entry records. loadScenarioList must run before getList, since the
 * shared map stays null until then.
 */
package gub.plugins.game.sfb_cadet.data;

import gub.GUB;
import gub.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
* The Scenario class represents a scenario parsed from a file.
 */
public class Scenario
{
    private final String name;
    private final int numOfImpulses;
    private final boolean usesEa;
    private final String filename;
    /**
     * Shared by every caller of getList; null until loadScenarioList runs, then replaced as a
     * whole on each load.
     */
    static Map<String, Scenario> scenarios;
    
    public boolean isUsesEa()
    {
        return usesEa;
    }

    /**
     * A missing file leaves an empty map rather than null; a repeated name keeps only the last
     * line read for it.
     */
    public static void loadScenarioList(String filename)
    {
        Map<String, Scenario> result = new HashMap<String, Scenario>();
        
        try 
        {
            DelimitedFile file = new DelimitedFile(filename, ",", false, GUB.loadFilesAsResource());
            file.readFile();
            List<DelimitedLine> lines = file.getLines();
            for (DelimitedLine line : lines)
            {
                // A non-numeric impulse column throws NumberFormatException, which is not caught
                // here and aborts the whole load.
                int numOfImpulses = Integer.valueOf(line.getElementAt(1));
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // including a blank column, gives false.
                boolean usesEa = Boolean.valueOf(line.getElementAt(2));
                result.put( line.getElementAt(0), new Scenario(line.getElementAt(0), numOfImpulses, usesEa, line.getElementAt(3)));
            }
        }
        catch (FileNotFoundException e) { }
        // Assigned only after the loop finishes, so getList never returns a half-filled map.
        scenarios = result;
    }
    
    /**
     * Returns a map containing the scenario names as strings and the corresponding Scenario objects.
     */
    public static Map<String, Scenario> getList()
    {
        return scenarios;
    }
    
    public Scenario(String nm, int impulses, boolean ea, String file)
    {
        name = nm;
        numOfImpulses = impulses;
        usesEa = ea;
        filename = file;
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getNumOfImpulses()
    {
        return numOfImpulses;
    }
    
    public String getFilename()
    {
        return filename;
    }
    
    /**
     * Builds a new map on every call, with no caching; if the file is not found the map comes back
     * empty.
     */
    public Map<String, List<Entry>> getEntries(String baseDir)
    {
        Map<String, List<Entry>> result = new HashMap<String, List<Entry>>();
        
        try 
        {
            // The same resource-loading flag is used both to build the path and to open the file.
            DelimitedFile file = new DelimitedFile(Util.getFullPath(baseDir,filename,GUB.loadFilesAsResource()), ",", false, GUB.loadFilesAsResource());
            file.readFile();
            List<DelimitedLine> lines = file.getLines();
            for (DelimitedLine line : lines)
            {
                // Unit file columns are: unit name, kind, position, starting speed, side,
                // selectable flag.
                boolean selectable = Boolean.valueOf(line.getElementAt(5));
                int speed = Integer.valueOf(line.getElementAt(3));
                String side = line.getElementAt(4);
                List<Entry> entries;
                // Lists are created lazily per side. For example, sides A, B, A give two keys, and
                // A's list holds its two entries in file order.
                if( !result.containsKey( side))
                {
                    entries = new ArrayList<Entry>();
                    result.put( side, entries);
                } else {
                    entries = result.get( side);
                }
                entries.add( new Entry(line.getElementAt(0),
                                       line.getElementAt(1),
                                       line.getElementAt(2),
                                       speed,
                                       line.getElementAt(4),
                                       selectable
                                       ));
                
            }
        }
        catch (FileNotFoundException e) { }
        
        return result;
    }

    /**
     * Holds one unit line of a scenario file and cannot be changed after construction; side is
     * kept here as well as serving as the grouping key.
     */
    public static class Entry
    {
        private final String unitName;
        private final String kind;
        private final String position;
        private final int startingSpeed;
        private final String side;
        private final boolean selectable;
        
        public Entry(String name, String kindOfUnit, String pos, int speed, String s, boolean select)
        {
            unitName = name;
            kind = kindOfUnit;
            position = pos;
            startingSpeed = speed;
            side = s;
            selectable = select;
        }

        public String getUnitName()
        {
            return unitName;
        }
        
        public String getKind()
        {
            return kind;
        }
        
        public String getPosition()
        {
            return position;
        }
        
        public String getSide()
        {
            return side;
        }
        
        public boolean isSelectable()
        {
            return selectable;
        }

        public int getStartingSpeed()
        {
            return startingSpeed;
        }
        
    };
}
