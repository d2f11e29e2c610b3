/*
 * Holds the visibility distances for each race and ship type, one int per range band.
 * getShipTypeList builds a zero row for every ship type in the master ship chart.
 * updateShipTypeList then copies stored values onto those rows, or processCSVString fills a row
 * from a saved line. find matches rows by race and type, and getCompare sorts them the same way.
 * getRange returns 0 past the array's end, so a row with fewer bands than the board still yields a
 * value for every band.
 */
package gub.plugins.game.sfb_campaign;

import gub.plugins.game.sfb.MasterShipChart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

/**
 * The ranges at which the units of a race and ship type are seen: one distance per range band.
 * CSV form: race,type,range 1,range 2,...
 */
public class ShipTypeVisibility implements Serializable {
    static final long serialVersionUID = 1L;

    private String race;
    private String type;
    private int[] ranges;

    public ShipTypeVisibility(int numOfRanges) {
        ranges = new int[numOfRanges];
    }

    /**
     * One row per race and ship type of the master ship chart.
     */
    public static List getShipTypeList(int numOfRanges) {
        List list = new ArrayList();
        Vector entries = MasterShipChart.getMasterShipChart().getAllEntries();
        for (int i = 0; i < entries.size(); i++) {
            MasterShipChart.Entry entry = (MasterShipChart.Entry) entries.elementAt(i);
            // Entries without a ship type get no row, so every row built here has both a race and
            // a type.
            if (entry.getShipType() == null) {
                continue;
            }
            ShipTypeVisibility shipType = new ShipTypeVisibility(numOfRanges);
            shipType.race = entry.getRace();
            shipType.type = entry.getShipType();
            list.add(shipType);
        }
        return list;
    }

    /**
     * Copies the ranges of each source row to the target row of the same race and type.
     */
    public static void updateShipTypeList(List target, List source) {
        if (source == null) {
            return;
        }
        for (int i = 0; i < source.size(); i++) {
            ShipTypeVisibility from = (ShipTypeVisibility) source.get(i);
            ShipTypeVisibility to = find(target, from.getRace(), from.getType());
            if (to != null) {
                // The loop runs over the target's bands and reads the source through getRange, so
                // a shorter source pads with 0 and a longer one is cut. For example, a 3-band
                // target given the source {4,8} ends as {4,8,0}.
                for (int j = 0; j < to.ranges.length; j++) {
                    to.ranges[j] = from.getRange(j);
                }
            }
        }
    }

    /** The row of the race and type, or null. */
    public static ShipTypeVisibility find(List list, String race, String type) {
        for (int i = 0; list != null && i < list.size(); i++) {
            ShipTypeVisibility shipType = (ShipTypeVisibility) list.get(i);
            // The first matching row wins, and later duplicates are never returned. Because equals
            // is called on the row's own values, a null race or type argument simply finds
            // nothing.
            if (shipType.getRace().equals(race) && shipType.getType().equals(type)) {
                return shipType;
            }
        }
        return null;
    }

    /** Orders by race, then type. */
    public static SortUtil.Compare getCompare() {
        return new SortUtil.Compare() {
            public int compare(Object a, Object b) {
                ShipTypeVisibility sa = (ShipTypeVisibility) a;
                ShipTypeVisibility sb = (ShipTypeVisibility) b;
                int c = sa.getRace().compareTo(sb.getRace());
                return c != 0 ? c : sa.getType().compareTo(sb.getType());
            }
        };
    }

    /** Keeps the ranges there are room for; new ones are 0. */
    public void setNumOfRanges(int numOfRanges) {
        int[] tmp = new int[numOfRanges];
        // Resizing keeps the leading values: {5,10,15} resized to 2 gives {5,10}, and resized to 4
        // gives {5,10,15,0}.
        System.arraycopy(ranges, 0, tmp, 0, Math.min(numOfRanges, ranges.length));
        ranges = tmp;
    }

    public String getRace() {
        return race;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the row's own array, so writes to it change the row.
     */
    public int[] getRanges() {
        return ranges;
    }

    /** 0 for a range this row does not have. */
    public int getRange(int idx) {
        return idx < ranges.length ? ranges[idx] : 0;
    }

    public void setRange(int idx, int value) {
        ranges[idx] = value;
    }

    /**
     * Reads race,type,ranges...; a line of another form leaves the race null. Ranges beyond the
     * number of ranges are ignored, missing ones are 0.
     */
    public void processCSVString(String str) {
        // The -1 limit keeps trailing empty fields, so "Fed,CA," has three fields. Its empty third
        // field fails parseInt and the whole line is dropped.
        String[] fields = str.split(",", -1);
        if (fields.length < 2) {
            return;
        }
        // Values go into a fresh array that is assigned only after every number has parsed, so a
        // bad line leaves race, type and ranges as they were.
        int[] values = new int[ranges.length];
        try {
            // Fields beyond the band count are skipped and missing ones stay 0. With 2 bands,
            // "Fed,CA,4,8,12" stores {4,8} and "Fed,CA,4" stores {4,0}.
            for (int i = 2; i < fields.length && i - 2 < values.length; i++) {
                values[i - 2] = Integer.parseInt(fields[i].trim());
            }
        } catch (NumberFormatException e) {
            return;
        }
        race = fields[0].trim();
        type = fields[1].trim();
        ranges = values;
    }

    public String getCSVString() {
        StringBuffer buf = new StringBuffer();
        // The output has the form race,type,r1,r2..., which processCSVString reads back.
        buf.append(race).append(',').append(type);
        for (int i = 0; i < ranges.length; i++) {
            buf.append(',').append(ranges[i]);
        }
        return buf.toString();
    }
}
