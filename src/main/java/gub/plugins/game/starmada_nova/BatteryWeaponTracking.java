/*
 * Parses a battery line into its arcs and weapon modes and writes it back in the same form through
 * toString, so the two static helpers turn a piece's stored lines into objects and back. Arcs are
 * split on commas with blank ones dropped, and the remaining fields are read in groups of three
 * per mode.
 */
package gub.plugins.game.starmada_nova;

import java.util.Vector;

/**
 * A weapon battery of a ship in play: its arcs and modes, kept in the piece's attributes as the
 * ship file's battery line ("arcs|weapon type|traits|range[|type|traits|range...]").
 */
public class BatteryWeaponTracking
{
    String[] arcs;
    ShipCardDefinition.BatteryWeaponMode[] modes;

    public BatteryWeaponTracking(String line)
    {
        // The -1 limit keeps trailing empty fields, so "F|Laser|Accurate|" gives 4 fields and a
        // mode with an empty range.
        String[] fields = line.split("\\|", -1);
        Vector vec = new Vector();
        for (String arc : fields[0].split(","))
        {
            if (arc.trim().length() > 0)
                vec.addElement(arc.trim());
        }
        arcs = new String[vec.size()];
        vec.copyInto(arcs);
        // Fields after the arcs are taken three at a time and a partial triple is dropped; 5
        // fields give (5-1)/3 = 1 mode.
        modes = new ShipCardDefinition.BatteryWeaponMode[(fields.length - 1) / 3];
        // Mode i reads fields 3i+1 to 3i+3; for i = 1 that is fields 4, 5 and 6.
        for (int i = 0; i < modes.length; i++)
            modes[i] = new ShipCardDefinition.BatteryWeaponMode(fields[i * 3 + 1].trim(),
                fields[i * 3 + 2].trim(), fields[i * 3 + 3].trim());
    }

    public ShipCardDefinition.BatteryWeaponMode[] getModes()
    {
        return modes;
    }

    /**
     * The arcs in brackets, e.g. "[F][P][S]".
     */
    public String createArcSummary()
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < arcs.length; i++)
            buf.append('[').append(arcs[i]).append(']');
        return buf.toString();
    }

    public String toString()
    {
        // Arcs are rejoined without spaces, so "F, P" read in comes back as "F,P".
        StringBuffer buf = new StringBuffer(String.join(",", arcs));
        for (int i = 0; i < modes.length; i++)
        {
            buf.append('|').append(modes[i].getWeaponType());
            buf.append('|').append(modes[i].getWeaponTraitsLine());
            buf.append('|').append(modes[i].getRangeLine());
        }
        return buf.toString();
    }

    /**
     * A null array gives no batteries.
     */
    public static BatteryWeaponTracking[] createBatteryWeaponTrackingArray(String[] lines)
    {
        if (lines == null)
            return new BatteryWeaponTracking[0];
        BatteryWeaponTracking[] batts = new BatteryWeaponTracking[lines.length];
        for (int i = 0; i < lines.length; i++)
            batts[i] = new BatteryWeaponTracking(lines[i]);
        return batts;
    }

    public static String[] createBatteryWeaponTrackingStringArray(BatteryWeaponTracking[] batts)
    {
        // The inverse of createBatteryWeaponTrackingArray, for storing the batteries back as
        // lines.
        String[] lines = new String[batts.length];
        for (int i = 0; i < batts.length; i++)
            lines[i] = batts[i].toString();
        return lines;
    }
}
