/*
 * Holds per-unit visibility overrides: each row keeps a piece's ID, its label and one range per
 * band, with -1 meaning the ship type's range applies. getShipList builds rows from every unit
 * piece, on and off the board. updateShipList copies ranges between lists, matching rows by ID.
 * The CSV methods read and write rows keyed by the unit's label, and getCompare sorts rows by that
 * label.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.gp.GamePiece;
import gub.plugins.game.sfb_campaign.gp.UnitGamePiece;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

/**
 * The ranges of one unit, which replace those of its ship type where they are defined (an
 * undefined range is -1). CSV form: unit label,range 1,range 2,... with an empty field for an
 * undefined range.
 */
public class ShipVisibility {
    public static final int UNDEFINED = -1;

    private String id;
    private String name;
    private int[] ranges;

    public ShipVisibility(int numOfRanges) {
        ranges = new int[numOfRanges];
        // Every band starts undefined, so a unit without its own ranges inherits its type's value
        // in every band.
        for (int i = 0; i < numOfRanges; i++) {
            ranges[i] = UNDEFINED;
        }
    }

    /**
     * One row per unit of the game, with the ranges the unit has.
     */
    public static List getShipList(GameController gc) {
        List list = new ArrayList();
        int numOfRanges = ((SFBCampaignGameBoard) gc.getGameBoard()).getNumOfRanges();
        // new Vector(...) makes a copy, so adding the off-board pieces leaves the controller's
        // vector untouched.
        Vector pieces = new Vector(gc.getGamePieces(false));
        pieces.addAll(gc.getOffBoardGamePieces(false));
        for (int i = 0; i < pieces.size(); i++) {
            if (!(pieces.elementAt(i) instanceof UnitGamePiece)) {
                continue;
            }
            UnitGamePiece gp = (UnitGamePiece) pieces.elementAt(i);
            ShipVisibility ship = new ShipVisibility(numOfRanges);
            ship.id = gp.getID();
            ship.name = gp.getLabel();
            int[] ranges = gp.getVisibility();
            // At most numOfRanges values are copied. Bands the unit lacks stay -1 and extra ones
            // are dropped.
            for (int j = 0; ranges != null && j < ranges.length && j < numOfRanges; j++) {
                ship.ranges[j] = ranges[j];
            }
            list.add(ship);
        }
        return list;
    }

    /**
     * Copies the ranges of each source row to the target row of the same unit.
     */
    public static void updateShipList(List target, List source) {
        for (int i = 0; i < source.size(); i++) {
            ShipVisibility from = (ShipVisibility) source.get(i);
            for (int j = 0; j < target.size(); j++) {
                ShipVisibility to = (ShipVisibility) target.get(j);
                // Every target row with the same ID is updated; there is no early exit. Source
                // bands that are missing become undefined, so a source of {3} copied into 2 bands
                // gives {3,-1}.
                if (to.getId().equals(from.getId())) {
                    for (int k = 0; k < to.ranges.length; k++) {
                        to.ranges[k] = k < from.ranges.length ? from.ranges[k] : UNDEFINED;
                    }
                }
            }
        }
    }

    /** Orders by name. */
    public static SortUtil.Compare getCompare() {
        return new SortUtil.Compare() {
            public int compare(Object a, Object b) {
                return ((ShipVisibility) a).getName().compareTo(((ShipVisibility) b).getName());
            }
        };
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public int[] getRanges() {
        return ranges;
    }

    public boolean isRangeDefined(int idx) {
        // An index past the array counts as undefined instead of throwing; getRange has no such
        // check.
        return idx < ranges.length && ranges[idx] != UNDEFINED;
    }

    public int getRange(int idx) {
        return ranges[idx];
    }

    public void setRange(int idx, int value) {
        ranges[idx] = value;
    }

    /**
     * Reads label,ranges...; the unit is found by its label among the game's pieces. Throws
     * IllegalArgumentException when no unit has the label or a range is not a number.
     */
    public void processCSVString(String str, GameController gc) {
        // The -1 limit keeps empty fields, so "Frigate 1,,5," yields a field for every band,
        // including the empty ones.
        String[] fields = str.split(",", -1);
        GamePiece gp = null;
        Vector pieces = new Vector(gc.getGamePieces(false));
        pieces.addAll(gc.getOffBoardGamePieces(false));
        for (int i = 0; i < pieces.size(); i++) {
            // The label is compared with the trimmed first field. If several pieces share the
            // label, the last one in the list is used.
            if (((GamePiece) pieces.elementAt(i)).getLabel().equals(fields[0].trim())) {
                gp = (GamePiece) pieces.elementAt(i);
            }
        }
        if (gp == null) {
            throw new IllegalArgumentException("No unit " + fields[0]);
        }
        int[] values = new int[ranges.length];
        for (int i = 0; i < values.length; i++) {
            // A missing or empty field becomes UNDEFINED: with 3 bands, "Frigate 1,,5" gives
            // {-1,5,-1}. A non-numeric field throws NumberFormatException, which is itself an
            // IllegalArgumentException.
            String field = i + 1 < fields.length ? fields[i + 1].trim() : "";
            values[i] = field.length() == 0 ? UNDEFINED : Integer.parseInt(field);
        }
        // The row changes only after the unit is found and every field has parsed.
        id = gp.getID();
        name = gp.getLabel();
        ranges = values;
    }

    public String getCSVString() {
        StringBuffer buf = new StringBuffer(name);
        for (int i = 0; i < ranges.length; i++) {
            buf.append(',');
            // Undefined bands are written as empty fields, which processCSVString reads back as
            // -1.
            if (isRangeDefined(i)) {
                buf.append(ranges[i]);
            }
        }
        return buf.toString();
    }
}
