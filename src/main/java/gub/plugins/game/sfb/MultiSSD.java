/*
 * Gathers boxes from a Vector of SSD objects into one array, ship by ship in Vector order. A null
 * Vector gives an empty array.
 */
package gub.plugins.game.sfb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.SortUtil;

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

    /**
     * The boxes on all the SSDs that the hit type can destroy, in SSD order; with undamagedOnly
     * those with no box left are left out, with inOrder they are sorted as the weapons are.
     */
    public static SSD.Box[] findBoxByHit(Vector ssds, int hit, boolean undamagedOnly, boolean inOrder) {
        List<SSD.Box> result = new ArrayList<>();
        for (int i = 0; ssds != null && i < ssds.size(); i++) {
            // Reads the boxes array directly and skips an SSD whose array is null.
            SSD.Box[] boxes = ((SSD) ssds.elementAt(i)).boxes;
            for (int j = 0; boxes != null && j < boxes.length; j++) {
                // With undamagedOnly set, a box with 0 boxes left is dropped even when the hit
                // could destroy it.
                if (boxes[j].isPossibleHit(hit) && !(undamagedOnly && boxes[j].getNumOfBoxes() == 0))
                    result.add(boxes[j]);
            }
        }
        SSD.Box[] list = result.toArray(new SSD.Box[result.size()]);
        if (inOrder)
            SortUtil.bubbleSort(list, SSD.getWeaponComparator());
        return list;
    }
}
