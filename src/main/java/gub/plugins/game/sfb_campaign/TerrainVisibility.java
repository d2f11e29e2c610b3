/*
 * Stores a visibility modifier for each named terrain in the map overlay's legend.
 * createTerrainList makes a zero row per legend entry, and mergeTerrainList lays the board's
 * stored modifiers over those rows. find looks a row up by name, and the CSV methods read and
 * write lines of the form name,modifier.
 */
package gub.plugins.game.sfb_campaign;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pd.pfranz.map.MapOverlay;

/**
 * The visibility modifier of a terrain of the map's legend. CSV form: name,modifier.
 */
public class TerrainVisibility implements Serializable {
    static final long serialVersionUID = 1L;

    private String name;
    private int modifier;

    public TerrainVisibility() {
    }

    /**
     * One row per legend terrain, each with modifier 0; empty without an overlay.
     */
    public static List createTerrainList(MapOverlay overlay) {
        List list = new ArrayList();
        if (overlay == null) {
            return list;
        }
        for (int i = 0; i < overlay.getLegendEntries().size(); i++) {
            TerrainVisibility terrain = new TerrainVisibility();
            terrain.name = ((MapOverlay.LegendEntry) overlay.getLegendEntries().elementAt(i)).getName();
            list.add(terrain);
        }
        return list;
    }

    /**
     * The legend rows with the modifiers the board has for them, then copies of the board rows of
     * terrain the legend no longer has.
     */
    public static List mergeTerrainList(List boardList, List legendList) {
        // The result is a new list, but it holds the same legend row objects, so setting modifiers
        // below changes those objects.
        List result = new ArrayList(legendList);
        if (boardList == null) {
            return result;
        }
        for (int i = 0; i < boardList.size(); i++) {
            TerrainVisibility board = (TerrainVisibility) boardList.get(i);
            // The search runs in result, so rows appended earlier in this loop can also match. A
            // duplicate board name overwrites the earlier modifier.
            TerrainVisibility legend = find(result, board.getName());
            if (legend == null) {
                legend = new TerrainVisibility();
                legend.name = board.getName();
                result.add(legend);
            }
            // Example: legend {Nebula, Asteroids} with board rows {Nebula 2, Dust 1} gives Nebula
            // 2, Asteroids 0, Dust 1.
            legend.setModifier(board.getModifier());
        }
        return result;
    }

    /** The row of the terrain in the list, or null. */
    public static TerrainVisibility find(List list, String name) {
        for (int i = 0; list != null && i < list.size(); i++) {
            TerrainVisibility terrain = (TerrainVisibility) list.get(i);
            if (terrain.getName().equals(name)) {
                return terrain;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }

    /**
     * Reads name,modifier; a line of another form leaves the name null.
     */
    public void processCSVString(String str) {
        // Splitting at the last comma lets a name contain commas: "Dust, thin,3" gives the name
        // "Dust, thin" and the modifier 3. A comma at position 0 or no comma at all means no name,
        // and the line is skipped.
        int comma = str.lastIndexOf(',');
        if (comma <= 0) {
            return;
        }
        try {
            modifier = Integer.parseInt(str.substring(comma + 1).trim());
            name = str.substring(0, comma).trim();
        } catch (NumberFormatException e) {
            // parseInt throws before modifier is assigned, so a bad number leaves the modifier
            // unchanged and only the name is cleared.
            name = null;
        }
    }

    public String getCSVString() {
        return name + "," + modifier;
    }
}
