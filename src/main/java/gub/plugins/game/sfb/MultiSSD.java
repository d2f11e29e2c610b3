package gub.plugins.game.sfb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Box searches over the SSDs of several ships.
 */
public class MultiSSD {
    /**
     * The boxes of the kind on all the SSDs, in SSD order; with undamagedOnly those with no box
     * left are left out.
     */
    public static SSD.Box[] findBoxByKind(Vector ssds, int kind, boolean undamagedOnly) {
        List<SSD.Box> result = new ArrayList<>();
        for (int i = 0; ssds != null && i < ssds.size(); i++)
            result.addAll(Arrays.asList(((SSD) ssds.elementAt(i)).findBoxByKind(kind, undamagedOnly)));
        return result.toArray(new SSD.Box[result.size()]);
    }
}
