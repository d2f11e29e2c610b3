// Stand-in for the outside library class pd.pfranz.util.HexMapUtil, written from its callers:
// hex distances and steps, worked out by pd.pfranz.map.hex.HexMap.
package pd.pfranz.util;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class HexMapUtil
{
    // Range and steps do not depend on the hex size.
    private static final HexMap map = new HexMap(1);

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
}
