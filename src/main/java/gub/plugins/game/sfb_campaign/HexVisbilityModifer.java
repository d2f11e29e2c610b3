/*
 * Holds a board location and an int modifier and turns them to and from one CSV line. The location
 * text is written and read by the given Map, so the same kind of map must be used in both
 * directions to get the value back.
 */
package gub.plugins.game.sfb_campaign;

import java.io.Serializable;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * The visibility modifier of one hex. CSV form: hex,modifier, the hex as the map writes it.
 */
public class HexVisbilityModifer implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized objects readable while the fields stay the same.
     */
    static final long serialVersionUID = 1L;

    private BoardLocation location;
    private int modifier;

    public HexVisbilityModifer() {
    }

    public BoardLocation getLocation() {
        return location;
    }

    public void setLocation(BoardLocation location) {
        this.location = location;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }

    /**
     * Reads hex,modifier; a line of another form leaves the location null.
     */
    public void processCSVString(Map map, String str) {
        String[] fields = str.split(",");
        // Needs exactly one comma; any other line returns at once and changes neither field.
        if (fields.length != 2) {
            return;
        }
        try {
            // The modifier is parsed before the location, so "0101,x" sets the location to null
            // and keeps the old modifier, while "0101, -2" gives -2. The hex text is passed on
            // untrimmed.
            modifier = Integer.parseInt(fields[1].trim());
            location = map.convertStringToBoardLocation(fields[0]);
        } catch (NumberFormatException e) {
            location = null;
        }
    }

    public String getCSVString(Map map) {
        return map.formatBoardLocation(location) + "," + modifier;
    }
}
