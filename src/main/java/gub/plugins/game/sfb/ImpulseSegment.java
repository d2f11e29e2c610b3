/*
 * Keeps named lists of impulse segments in a static map that all callers share.
 * loadImpulseSegments fills one list from a comma-delimited file, and getImpulseSegmentLeafs reads
 * it back. A leaf is found by scanning the list for any segment that names its key as parent.
 */
package gub.plugins.game.sfb;

import gub.GUB;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * A segment of the impulse procedure. Lists of them are read from .act files, one segment a line
 * as "key,label[,parent key]"; segments no other one names as parent are the leaves.
 */
public class ImpulseSegment
{
    /**
     * Keyed by list name; each load replaces the list stored under its name.
     */
    static Map<String, List<ImpulseSegment>> lists = new HashMap<String, List<ImpulseSegment>>();

    private String key;
    private String label;
    private String parentKey;

    public ImpulseSegment(String key, String label)
    {
        this.key = key;
        this.label = label;
    }

    public String getKey()
    {
        return key;
    }

    public String toString()
    {
        return label;
    }

    /**
     * Reads the file (as a resource when the program loads its files so) into the named list,
     * replacing any earlier one.
     */
    public static void loadImpulseSegments(String listName, String filename) throws FileNotFoundException
    {
        DelimitedFile file = new DelimitedFile(filename, ",", false, GUB.loadFilesAsResource());
        file.readFile();
        List<ImpulseSegment> list = new ArrayList<ImpulseSegment>();
        for (int i = 0; i < file.getRowCount(); i++)
        {
            DelimitedLine line = file.getRow(i);
            ImpulseSegment seg = new ImpulseSegment(line.elementAt(0).trim(),
                line.size() > 1 ? line.elementAt(1).trim() : line.elementAt(0).trim());
            // An empty or missing third field leaves parentKey null, and key.equals(null) is
            // false, so such a segment makes nothing a parent.
            if (line.size() > 2 && line.elementAt(2).trim().length() > 0)
                seg.parentKey = line.elementAt(2).trim();
            list.add(seg);
        }
        lists.put(listName, list);
    }

    /**
     * The leaf segments of the list in file order; empty for a list never loaded.
     */
    public static Collection<ImpulseSegment> getImpulseSegmentLeafs(String listName)
    {
        List<ImpulseSegment> leafs = new ArrayList<ImpulseSegment>();
        List<ImpulseSegment> list = lists.get(listName);
        if (list == null)
            return leafs;
        // Each segment is checked against every other, so the work grows with the square of the
        // list. For rows A, then B with parent A, then C with parent A, the leaves are B and C.
        for (ImpulseSegment seg : list)
        {
            boolean parent = false;
            for (ImpulseSegment other : list)
                parent |= seg.key.equals(other.parentKey);
            if (!parent)
                leafs.add(seg);
        }
        return leafs;
    }
}
