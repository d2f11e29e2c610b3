// Stand-in for the outside library class pd.pfranz.util.HexMapUtil, written from its callers:
// hex distances, steps and angles, worked out by pd.pfranz.map.hex.HexMap.
package pd.pfranz.util;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class HexMapUtil
{
    // Range and steps do not depend on the hex size.
    private static final HexMap map = new HexMap(1);
    // Large enough that whole-pixel centres give angles right to the degree.
    private static final HexMap fineMap = new HexMap(1000);

    public static int range(BoardLocation from, BoardLocation to)
    {
        return map.range(from, to);
    }

    /**
     * The range on a map whose odd columns sit higher (oddTop) or lower than the even ones.
     */
    public static int range(BoardLocation from, BoardLocation to, boolean oddTop)
    {
        if(oddTop)
            return map.range(from, to);
        // Shifting both by one column turns the other arrangement into this one.
        return map.range(new BoardLocation(from.x + 1, from.y), new BoardLocation(to.x + 1, to.y));
    }

    /**
     * The neighbouring hex in the facing, 0-5 (A-F).
     */
    public static BoardLocation moveOne(BoardLocation loc, int facing)
    {
        return map.moveOne(loc, facing);
    }

    /**
     * Degrees, 0-359, from the centre of one hex to another's: 0 is straight right (a hex two
     * columns over in the same row), 90 straight up, counter-clockwise.
     */
    public static int getAngle(BoardLocation from, BoardLocation to)
    {
        java.awt.Point a = fineMap.getCenter(from);
        java.awt.Point b = fineMap.getCenter(to);
        long ang = Math.round(Math.toDegrees(Math.atan2(a.y - b.y, b.x - a.x)));
        return (int) ((ang + 360) % 360);
    }
}
