package gub.plugins.game.sfb_cadet;

import gub.plugins.game.sfb.SSD;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class OptionSelection {
	
	/**
	 * A registry keyed by name; loading the same name again replaces the earlier selection.
	 */
	static Hashtable selection = new Hashtable();
	static Hashtable kindAbbrev;
	
	public static void loadOptionSelection(String name, String filename) throws FileNotFoundException {
		OptionSelection option = new OptionSelection();
		DelimitedFile file = new DelimitedFile(filename, ",", false, true);
		file.readFile();
						
		for (int i=0; i < file.getRowCount(); i++) {
			DelimitedLine line = file.getRow(i);							
						
			// Rows with fewer than three fields are skipped silently.
			if (line.size() < 3) continue;
						
			option.addOptionBox(line.elementAt(0),line.elementAt(1), line.elementAt(2));
		}
				
		selection.put(name, option);
		file = null;			
	}
	
	public static void loadOptionAbbreviations(String filename) throws FileNotFoundException {
		// Abbreviations load only once; later calls do nothing, even with another file.
		if (kindAbbrev != null) return;
		DelimitedFile file = new DelimitedFile(filename, "=", false, true);
		file.readFile();
		kindAbbrev = file.loadResourceIntoHash();
		file = null;
		
	}
	
	public static OptionSelection getSelection(String name) {
		return (OptionSelection)selection.get(name);		
	}
	
	/**
	 * loadOptionAbbreviations must have run first, or kindAbbrev is null and this throws.
	 */
	public static String getAbbreviation(int i) {
		return (String)kindAbbrev.get(new Integer(i));		
	}
		
	protected Vector optionBoxes = new Vector();
	
	protected void addOptionBox(String option, String kind, String firingArc) {
		OptionBox box = new OptionBox(option,kind,firingArc);
		optionBoxes.addElement(box);		
	}
	
	public Vector getOptionBoxes() {
		return optionBoxes;
	}
	
	/**
	 * Get a list of mounts used by the option selection
	 */
	public Vector getMounts() {
		
		// Each mount letter appears once, in first-seen order: "AB" then "BC" give A, B, C.
		Vector vec = new Vector();
		
		//Get the mounts for each option box.
		for (int i=0; i < optionBoxes.size(); i++) {
			OptionBox box = (OptionBox)optionBoxes.elementAt(i);
			Vector mounts = box.getMounts();
			for (int j=0; j < mounts.size(); j++) {
				//Check to see if the option mount is already in the list.
				if (vec.contains(mounts.elementAt(j))) continue;
				vec.addElement(mounts.elementAt(j));					
			}
			box = null;
			mounts = null;
		}
		
		return vec;
	}
	
	/**
	 * Determines if a mount is used in the option selection
	 */
	public boolean usesMount(String mount) {
		for (int i=0; i < optionBoxes.size(); i++) {
			OptionBox box = (OptionBox)optionBoxes.elementAt(i);
			if (box.usesMount(mount)) return true;
		}		
		return false;
	}
	
	/**
	 * Determines if a mount is associated to another mount
	 */
	public boolean isAssociatedMount(String mount) {
		for (int i=0; i < optionBoxes.size(); i++) {
			OptionBox box = (OptionBox)optionBoxes.elementAt(i);
			if (box.isAssociatedMount(mount)) return true;
		}		
		return false;
	}
	
	/**
	 * The first element is always an empty placeholder box (kind -1) for the mount itself. It is
	 * followed by the boxes whose mount string starts with it.
	 */
	public Vector getOptionBoxesForMount(String mount) {
		Vector vec = new Vector();
		OptionBox box = new OptionBox(mount);		
		vec.addElement(box);
		for (int i=0; i < optionBoxes.size(); i++) {
			box = (OptionBox)optionBoxes.elementAt(i);
			if (box.getOptionMount().startsWith(mount)) {
				vec.addElement(box);
			}
			box = null;
		}
		return vec;
	}
	
	/**
	 * Gets the option box for the mount and kind
	 */
	public OptionBox getOptionBox(String mount, int kind) {
		// Returns the first box of that kind whose mount string contains the mount anywhere, not
		// only in first position.
		OptionBox box;
		for (int i=0; i <optionBoxes.size(); i++) {
			box = (OptionBox)optionBoxes.elementAt(i);
			if ((box.getKind() == kind) && (box.usesMount(mount))) return box;
			box = null;
		}
		return null;
	}
			
	public class OptionBox {
		
		String optionMount;
		int kind;
		int firingArc;		
		
		public OptionBox(String option, String kind, String firingArc) {
			this.optionMount = option;
			// An unknown kind leaves kind at 0, not -1, so such a box does not count as empty.
			Integer k = SSD.getKindInt(kind);
			if (k != null) {
				this.kind = k.intValue();
			}
			this.firingArc = SSD.convertStringToFiringArc(firingArc);
		}
		
		public OptionBox(String option) {
			this.optionMount = option;
			this.kind = -1;
		}
		
		public OptionSelection getOptionSelection() {
			return OptionSelection.this;
		}
		
		/**
		 * get mount string which determines which mounts the option kind can be placed
		 */
		public String getOptionMount() {
			return optionMount;
		}
		
		/**
		 * Needs a non-empty mount string, or substring throws.
		 */
		public String getMainOptionMount() {
			return optionMount.substring(0,1);
		}
		
		/**
		 * Determines if the optionMount contains the mount letter
		 */
		public boolean usesMount(String mount) {
			return (optionMount.indexOf(mount) >= 0);
		}
		
		/**
		 * Determines if it an associated mount and not in primary mount
		 */
		public boolean isAssociatedMount(String mount) {
			// The first character is excluded: for "ABC", "A" gives false and "B" gives true. Only
			// the first occurrence is checked.
			return optionMount.indexOf(mount) > 0;
		}
		
		/**
		 * Get the associated mounts
		 */
		public String getAssociatedMounts() {
			return optionMount.substring(1);
		}
		
		/**
		 * Converts optioMounts to a String Vector
		 */
		public Vector getMounts() {
			Vector vec = new Vector();
			for (int i =0; i < optionMount.length(); i++) {
				vec.addElement(optionMount.substring(i,i+1));
			}
			return vec;
		}
		
		public int getKind() {
			return kind;
		}
		
		public int getFiringArc() {
			return this.firingArc;
		}
		
		public boolean isEmpty() {
			return (kind == -1);			
		}
		
		@Override
		public String toString() {
			if (isEmpty()) return "";
			return SSD.getLabel(kind, null, firingArc);
		}
		
		/**
		 * Copies the mount to a box
		 * @param box mount box to copy the option to
		 */
		public void copyMount(SSD.Box box) {
			// The box takes this option's kind and arc, and the default hits for that kind replace
			// its possible hits.
			int hits[] = SSD.getDefaultHits(kind);
			box.setKind(kind);
			box.setFiringArc(firingArc);
			box.setPossibleHits(hits);
		}
		
	}

}
