package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.DACAllocator;
import gub.plugins.game.sfb.SSD;

import java.util.Hashtable;
import java.util.Vector;

public class FreighterDacAllocator extends DACAllocator {
	
	public FreighterDacAllocator(SSD ssd, String shipName) {
		super(null,ssd,shipName);
	}
	
	public FreighterDacAllocator(Vector ssds, Hashtable shipNames) {
		super(null,ssds,shipNames);
	}
	
	/**
	 * Takes the first box, among those findBoxesToHit(34) returns, that cannot take hit type 23,
	 * at its lowest index whose state is not 2. Returns false when there is no such box, so
	 * callers can tell the hit was not placed.
	 */
	public boolean allocateHit(int roll) {
		// find possible damage location
		SSD.Box[] result = findBoxesToHit(34);
		
		// check that there is at least one target box
		if ((result == null) || (result.length == 0)) return false;
		
		// select the first box offset that is not yet destroyed
		SSD.Box selected = null;
		int selectedOffset = -1;
		for (int i = 0; i < result.length; i++) {
			// skip boxes that can take hit type 23
			if (result[i].isPossibleHit(23)) continue;
			for (int index=0; index < result[i].getMaxNumOfBoxes(); index++) {
				if (result[i].getState(index) != 2) {
					selected = result[i];
					selectedOffset = index;
					break;
				}				
			}		
			if (selectedOffset >= 0) break;					
		}		
		
		if (selected == null) return false;
		// Listeners are notified before the box is marked, with the negated offset and hit type
		// 34.
		fireDamageListeners(-1*this.getOffset(), 34, selectedOffset, selected);	
					
		selected.markDestroyed(selectedOffset);
		
		return true;		
	}
	
}
