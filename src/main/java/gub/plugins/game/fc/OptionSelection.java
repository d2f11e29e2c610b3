/*
 * Loads option mount tables from comma-delimited files into static state shared by all callers and
 * looks up mounts by size and kind. loadOptions reads an index file whose rows give an attribute,
 * a type number and a data file path relative to baseDir; each data file becomes one
 * OptionSelection of OptionBox rows, stored under its type, and the types are kept in index file
 * order. Abbreviations come from a separate "=" delimited file loaded once. getListOfBoxTypes
 * returns null until loadOptions has run.
 */
package gub.plugins.game.fc;

import gub.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class OptionSelection
{
    /**
     * Maps an Integer type to its OptionSelection; loading the same type again replaces the
     * earlier entry.
     */
    static Hashtable selection = new Hashtable();
    static Hashtable kindAbbrev;
    static int[] listOfTypes;

    public static void loadOptions(String filename, String baseDir) throws FileNotFoundException
    {
        // load the option selection file
		ArrayList types = new ArrayList();

        DelimitedFile file = new DelimitedFile(filename, ",", false, true);
        file.readFile();
        for ( int i = 0; i < file.getRowCount(); i ++ )
        {
            DelimitedLine line = file.getRow(i);
            // Rows with fewer than three fields are skipped; a non-numeric type throws
            // NumberFormatException and stops the load.
            if ( line.size() >= 3 )
            {
                int type = Integer.valueOf(line.elementAt(1));
                loadOptionSelection(line.elementAt(0), type, Util.getFullPath(baseDir, line.elementAt(2), true));
                types.add(new Integer(type));
            }
        }

        // Types are copied in row order; a type listed twice appears twice here although the map
        // keeps only the last table for it.
        listOfTypes = new int[types.size()];
        for ( int i = 0; i < types.size(); i ++ )
        {
            Integer type = (Integer) types.get(i);
            listOfTypes[i] = type.intValue();
        }

        file = null;
    }

    public static void loadOptionSelection(String attribute, int kind, String filename) throws FileNotFoundException
    {
        OptionSelection option = new OptionSelection(attribute);

        DelimitedFile file = new DelimitedFile(filename, ",", false, true);
        file.readFile();
        for ( int i = 0; i < file.getRowCount(); i ++ )
        {
            DelimitedLine line = file.getRow(i);
            if ( line.size() >= 3 )
            {
                OptionBox box = new OptionBox(Integer.valueOf(line.elementAt(0)), line.elementAt(1), line.elementAt(2));
                // Boxes whose kind string is not recognised keep kind -1 and are dropped.
                if ( box.getKind() >= 0 )
                    option.addOptionBox(box);
            }
        }

        selection.put(new Integer(kind), option);
        file = null;
    }

    public static void loadOptionAbbreviations(String filename)
        throws FileNotFoundException
    {
        // Once loaded, later calls return at once, even with another filename.
        if ( kindAbbrev != null )
            return;
        DelimitedFile file = new DelimitedFile(filename, "=", false, true);
        file.readFile();
        kindAbbrev = file.loadResourceIntoHash();

        file = null;
    }

    public static int[] getListOfBoxTypes() { return listOfTypes; }
    public static OptionSelection getSelection(int type)
    {
        return (OptionSelection) selection.get(new Integer(type));
    }
    /**
     * loadOptionAbbreviations must have run first, since kindAbbrev is null until then.
     */
    public static String getAbbreviation(int i) { return (String) kindAbbrev.get(new Integer(i)); }


    protected Vector optionBoxes = new Vector();
    protected String attribute;

    public OptionSelection(String attribute)
    {
        this.attribute = attribute;
    }

    public String getAttribute() { return attribute; }

    protected void addOptionBox(OptionBox box)
    {
        optionBoxes.addElement(box);
    }

    public Vector getOptionBoxes() { return optionBoxes; }

    /**
     * Keeps boxes no larger than the given size, in file order: sizes 1, 2 and 3 queried with 2
     * give the first two.
     */
    public Vector getOptionBoxesForSize(int size)
    {
        OptionBox box;
        Vector vec = new Vector();

        for ( int i = 0; i < optionBoxes.size(); i ++ )
        {
            box = (OptionBox) optionBoxes.elementAt(i);
            if ( box.canFit(size) )
                vec.addElement(box);
            box = null;
        }

        return vec;
    }

    /**
     * Returns the first box in file order with the given kind that fits, or null if none does.
     */
    public OptionBox getOptionBox(int size, int kind)
    {
        OptionBox box;

        for ( int i = 0; i < optionBoxes.size(); i ++ )
        {
            box = (OptionBox) optionBoxes.elementAt(i);
            if ( box.getKind() == kind && box.canFit(size) )
                return box;
            box = null;
        }

        return null;
    }

    public static class OptionBox
    {
        int size;
        /**
         * -1 marks a kind that SSD.getKindInt did not recognise.
         */
        int kind = -1;
        int firingArc;

        public OptionBox(int size, String kind, String firingArc)
        {
            this.size = size;
            Integer k = SSD.getKindInt(kind);
            if ( (k != null) )
                this.kind = k.intValue();
            this.firingArc = SSD.convertStringToFiringArc(firingArc);
        }

        public int getSize() { return size; }
        public boolean canFit(int compareSize) { return size <= compareSize; }
        public int getKind() { return kind; }
        public int getFiringArc() { return firingArc; }

        @Override
        public String toString()
        {
            return SSD.getLabel(kind, null, firingArc);
        }

        /**
         * Copies the kind and that kind's default hits onto the target box; the firing arc is not
         * copied.
         */
        public void copyMount(SSD.Box box)
        {
            int[] hits = SSD.getDefaultHits(kind);

            box.setKind(kind);
            box.setPossibleHits(hits);
        }
    }
}
