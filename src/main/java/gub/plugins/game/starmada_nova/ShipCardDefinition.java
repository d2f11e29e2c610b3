/*
 * Reads one ship file into a card definition: loadDefinition opens the path, skips blank and
 * comment lines, and hands each key and value to processLine, which stores text, traits, number
 * tracks or raw battery lines. Any malformed line stops the load with an IOException naming the
 * path and line number, and the reader is closed either way. The getters return fresh arrays, so
 * callers get their own copies of the tracks, traits and battery lines.
 */
package gub.plugins.game.starmada_nova;

import gub.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;

/**
 * A ship card read from a ship file of "key=value" lines ('#' starts a comment):
 * race, unit_type, special and tracking (traits, "name" or "name(n)", joined by ','), thrust and
 * weapons (one value per step), hull and shields (boxes per group), and one battery line per
 * battery: "arcs|weapon type|traits|range", further "|type|traits|range" triples being the
 * battery's other modes, e.g. "F,P|Laser|Accurate|3-6-9-12".
 */
public class ShipCardDefinition
{
    /**
     * A key absent from the file leaves its default: empty text, no traits, empty tracks.
     */
    String race = "";
    String unitType = "";
    Vector specialTraits = new Vector();
    Vector trackingTraits = new Vector();
    int[] thrustTrack = new int[0];
    int[] weaponTrack = new int[0];
    int[] hullTrack = new int[0];
    int[] shieldTrack = new int[0];
    /**
     * Raw battery lines, checked only for field count; BatteryWeaponTracking parses them later.
     */
    Vector batteries = new Vector();

    public static ShipCardDefinition loadDefinition(String baseDir, String filename, boolean asResource)
        throws IOException
    {
        String path = Util.getFullPath(baseDir, filename, asResource);
        ShipCardDefinition def = new ShipCardDefinition();
        // Line numbers count every line read, blank and comment lines included, so error messages
        // match the file.
        BufferedReader reader = new BufferedReader(ReaderUtil.getReader(path, asResource));
        try
        {
            String line;
            int lineNo = 0;
            while ((line = reader.readLine()) != null)
            {
                lineNo++;
                line = line.trim();
                // Only the first '=' splits, so a value may itself contain '='.
                int eq = line.indexOf('=');
                // Only lines whose trimmed text starts with '#' are comments; a '#' later in a
                // line stays in the value.
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                if (eq < 0)
                    throw new IOException(path + ":" + lineNo + ": no '=' in " + line);
                try
                {
                    def.processLine(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
                catch (NumberFormatException e)
                {
                    // Number errors from parseTrack are rethrown with the path and line; other
                    // IOExceptions from processLine pass through as they are.
                    throw new IOException(path + ":" + lineNo + ": not a number in " + line);
                }
            }
        }
        finally
        {
            // Closed on success and on every thrown error.
            reader.close();
        }
        return def;
    }

    protected void processLine(String key, String value) throws IOException
    {
        // A repeated key replaces earlier text or tracks, while traits and batteries accumulate
        // across lines.
        if ("race".equals(key))
            race = value;
        else if ("unit_type".equals(key))
            unitType = value;
        else if ("special".equals(key))
            addTraits(specialTraits, value);
        else if ("tracking".equals(key))
            addTraits(trackingTraits, value);
        else if ("thrust".equals(key))
            thrustTrack = parseTrack(value);
        else if ("weapons".equals(key))
            weaponTrack = parseTrack(value);
        else if ("hull".equals(key))
            hullTrack = parseTrack(value);
        else if ("shields".equals(key))
            shieldTrack = parseTrack(value);
        else if ("battery".equals(key))
        {
            // A split without a limit drops trailing empty fields, so a line ending in an empty
            // range, such as "F|Laser|Accurate|", counts 3 fields and is rejected.
            if (value.split("\\|").length < 4)
                throw new IOException("a battery needs arcs, weapon type, traits and range: " + value);
            batteries.addElement(value);
        }
        else
            throw new IOException("unknown key " + key);
    }

    static void addTraits(Vector vec, String value)
    {
        // Trait parsing is left to SpecialTrait.processTraits; this only appends its results in
        // order.
        SpecialTrait[] traits = SpecialTrait.processTraits(value);
        for (int i = 0; i < traits.length; i++)
            vec.addElement(traits[i]);
    }

    static int[] parseTrack(String value)
    {
        // Comma-separated whole numbers with spaces allowed, so "4, 3,2" gives {4, 3, 2}; an empty
        // part throws NumberFormatException, which loadDefinition reports as not a number.
        String[] parts = value.split(",");
        int[] track = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            track[i] = Integer.parseInt(parts[i].trim());
        return track;
    }

    public String getRace()
    {
        return race;
    }

    public String getUnitType()
    {
        return unitType;
    }

    public SpecialTrait[] getSpecialTraits()
    {
        // A fresh array each call; the trait objects in it are the stored ones.
        SpecialTrait[] traits = new SpecialTrait[specialTraits.size()];
        specialTraits.copyInto(traits);
        return traits;
    }

    public SpecialTrait[] getTrackingTraits()
    {
        SpecialTrait[] traits = new SpecialTrait[trackingTraits.size()];
        trackingTraits.copyInto(traits);
        return traits;
    }

    /**
     * Each call gives a new copy, so pieces of one ship file do not share their tracks.
     */
    public int[] getThrustTrack()
    {
        return (int[])thrustTrack.clone();
    }

    public int[] getWeaponTrack()
    {
        return (int[])weaponTrack.clone();
    }

    public int[] getHullTrack()
    {
        return (int[])hullTrack.clone();
    }

    public int[] getShieldTrack()
    {
        return (int[])shieldTrack.clone();
    }

    /**
     * The battery lines, in the form BatteryWeaponTracking reads.
     */
    public String[] getBatteries()
    {
        // A fresh array of the lines in file order.
        String[] lines = new String[batteries.size()];
        batteries.copyInto(lines);
        return lines;
    }

    /**
     * One way a battery can fire: its weapon type, traits and ranges.
     */
    public static class BatteryWeaponMode
    {
        String weaponType;
        String weaponTraitsLine;
        String rangeLine;

        public BatteryWeaponMode(String weaponType, String weaponTraitsLine, String rangeLine)
        {
            this.weaponType = weaponType;
            this.weaponTraitsLine = weaponTraitsLine;
            this.rangeLine = rangeLine;
        }

        public String getWeaponType()
        {
            return weaponType;
        }

        public String getWeaponTraitsLine()
        {
            return weaponTraitsLine;
        }

        public String getRangeLine()
        {
            return rangeLine;
        }
    }
}
