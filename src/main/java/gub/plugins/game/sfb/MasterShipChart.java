/*
 * Reads the master ship chart into a fresh object and swaps it into the static chart only after
 * the whole file has been read. A failed load therefore leaves the earlier chart in place. The
 * header line gives the column names, and each later line becomes an Entry that maps those names
 * to its non-empty trimmed values. The entry getters read named columns from that map, and
 * getSorting supplies the race and ship type order the chart frame uses.
 */
package gub.plugins.game.sfb;

import gub.GUB;
import gub.Util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

/**
 * The master ship chart: one entry per race and ship type. The file is comma separated; its first
 * line names the columns (race, ship_type, bpv as "bpv" or "bpv/epv", move_cost, msc_notes with
 * the notes separated by spaces), lines starting with '#' are comments.
 */
public class MasterShipChart
{
    /**
     * Starts as an empty chart, so getMasterShipChart never returns null, even before any load.
     */
    static MasterShipChart
        chart = new MasterShipChart();

    Vector
        entries = new Vector();

    public static void loadMasterShipChart(String file, String dir, boolean asResource) throws IOException
    {
        String
            path = Util.getFullPath(dir, file, asResource);
        Reader
            reader;

        if (asResource)
        {
            InputStream
                in = GUB.getPluginClassLoader().getLoader().getResourceAsStream(path);

            // getResourceAsStream returns null for a missing resource; here that becomes an
            // IOException naming the path.
            if (in == null)
                throw new IOException("Cannot find " + path);
            reader = new InputStreamReader(in);
        }
        else
            reader = new FileReader(path);

        MasterShipChart
            msc = new MasterShipChart();
        BufferedReader
            in = new BufferedReader(reader);

        try
        {
            String[]
                columns = null;
            String
                line;

            while ((line = in.readLine()) != null)
            {
                // Blank lines and comment lines are skipped even before the header, so the header
                // is the first other line. Only a '#' in the first column marks a comment.
                if (line.trim().length() == 0 || line.startsWith("#"))
                    continue;

                String[]
                    fields = line.split(",", -1);

                if (columns == null)
                {
                    columns = fields;
                    continue;
                }

                Entry
                    entry = new Entry();

                // Fields beyond the header's count are ignored, and a short line simply leaves its
                // later columns unset.
                for (int i = 0; i < columns.length && i < fields.length; i ++)
                {
                    // Empty values are not stored, so getValue returns null for them just as for a
                    // column the file lacks.
                    if (fields[i].trim().length() > 0)
                        entry.values.put(columns[i].trim(), fields[i].trim());
                }

                // Lines with no race are dropped, which lets getEntry call getRace().equals on
                // every kept entry.
                if (entry.getRace() != null)
                    msc.entries.addElement(entry);
            }
        }
        finally
        {
            // The reader is closed in finally whether the parse ends normally or throws.
            in.close();
        }

        chart = msc;
    }

    public static MasterShipChart getMasterShipChart()
    { return chart; }

    /**
     * Orders entries by race, then ship type.
     */
    public static SortUtil.Compare getSorting()
    {
        return new SortUtil.Compare()
        {
            public int compare(Object a, Object b)
            {
                Entry
                    ea = (Entry)a,
                    eb = (Entry)b;
                // String.valueOf turns a missing value into "null", so a missing ship type sorts
                // as that text instead of throwing.
                int
                    c = String.valueOf(ea.getRace()).compareTo(String.valueOf(eb.getRace()));

                return c != 0 ? c : String.valueOf(ea.getShipType()).compareTo(String.valueOf(eb.getShipType()));
            }
        };
    }

    /**
     * A copy of the entry list, in file order.
     */
    public Vector getAllEntries()
    { return new Vector(entries); }

    /**
     * The entry of the race and ship type, or null.
     */
    public Entry getEntry(String race, String type)
    {
        for (int i = 0; i < entries.size(); i ++)
        {
            Entry
                entry = (Entry)entries.elementAt(i);

            // The race must match exactly; a null type matches no entry.
            if (entry.getRace().equals(race) && type != null && type.equals(entry.getShipType()))
                return entry;
        }
        return null;
    }

    /**
     * One line of the chart, its values by column name.
     */
    public static class Entry
    {
        Hashtable
            values = new Hashtable();

        public String getValue(String key)
        { return (String)values.get(key); }

        public String getRace()
        { return getValue("race"); }

        public String getShipType()
        { return getValue("ship_type"); }

        /**
         * The move cost, as a number ("1/2" is 0.5); 0 when missing or unreadable.
         */
        public double getMovementCost()
        {
            String
                str = getValue("move_cost");

            // The catch also covers a missing value, which makes str null. "1/2" gives 0.5 and
            // "abc" gives 0. Because a slash is only used past the first character, "/2" goes to
            // parseDouble and gives 0.
            try
            {
                int
                    slash = str.indexOf('/');

                if (slash > 0)
                    return Double.parseDouble(str.substring(0, slash)) / Double.parseDouble(str.substring(slash + 1));
                return Double.parseDouble(str);
            }
            catch (Throwable t) { return 0; }
        }

        public String[] getMscNotes()
        {
            String
                str = getValue("msc_notes");

            // Trimming first avoids an empty leading note, and " +" joins runs of spaces, so " A
            // B" gives [A, B].
            return str == null ? new String[0] : str.trim().split(" +");
        }
    }
}
