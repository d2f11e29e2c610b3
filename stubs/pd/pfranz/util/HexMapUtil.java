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
