package gub.plugins.game.sfb_tourn;

import gub.plugins.game.sfb.SSD;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

/**
 * Contains the information on what options are using what mounts depending on the loadout
 * selected. Created dynamically, this is used for both selection of the ship's loadout
 * and the installation of the phasers selected (physically placing them onto the SSD).
 */
public class OptionSelection
{
	//
	// Static Fields
	//

	// Table of loadout types (Key) versus OptionSelections (value) for that loadout as loaded from the
	// rules data set.
	static Hashtable selection = new Hashtable();

	// Table of the phaser kinds (key) to the phaser's abbreviation (value).
	static Hashtable kindAbbrev;

	//
	// Fields
	//

	// List of OptionBoxes contained in this selection
	protected Vector optionBoxes = new Vector();

	//
	// Constructor
	//

	/**
	 * Default construtor for an OptionSelection. Used internally to create
	 * the beginning of a Selection List. Use LoadOptionSelection instead to
	 * create and fill the selection from disk.
	 */
	public OptionSelection()
	{
	}

	//
	// Static Methods
	//

	/**
	 * Load the option selection information for a particular loadout. This will involve building
	 * OptionSelection from the file.
	 */
	public static void loadOptionSelection( String name, String filename )
		throws FileNotFoundException
	{
		// Rows need at least option, kind and firing arc; shorter rows are skipped and extra
		// fields are ignored.
		OptionSelection option;
		DelimitedFile file;
		DelimitedLine line;
		int i;

		option = new OptionSelection();
		file = new DelimitedFile( filename, ",", false, true );
		file.readFile();

		for (i=0; i<file.getRowCount(); i++)
		{
			line = file.getRow( i );
			// Blank or short lines add no box, so an empty file still registers an empty selection
			// under this name.
			if (line.size() >= 3)
			{
				option.addOptionBox( line.elementAt(0), line.elementAt(1), line.elementAt(2) );
			}
		}

		// Loading the same name again replaces the selection stored earlier.
		selection.put( name, option );
		file = null;
	}

	/**
	 * Load the abbreviation information for all the phasers. This looks up the mapping between
	 * a phaser's kind and a string that is the short name for this kind of a phaser.
	 */
	public static void loadOptionAbbreviations( String filename )
		throws FileNotFoundException
	{
		DelimitedFile file;

		// Abbreviations load only once; later calls return without reading, whatever filename they
		// pass.
		if (kindAbbrev != null)
		{return;}

		file = new DelimitedFile( filename, "=", false, true );
		file.readFile();
		kindAbbrev = file.loadResourceIntoHash();
		file = null;
	}

	/**
	 * Returns the OptionSelection previously created for the associated loadout type. Returns
	 * null if no such loadout selection is registered.
	 */
	public static OptionSelection getSelection( String name )
	{
		return (OptionSelection) selection.get( name );
	}

	/**
	 * Return the pre-set abbreviation for the phaser of the given kind.
	 */
	public static String getAbbreviation( int kind )
	{
		// loadOptionAbbreviations must have run first, or kindAbbrev is null and this throws
		// NullPointerException. The kind is looked up as an Integer key, and a kind with no entry
		// yields null.
		return (String) kindAbbrev.get( new Integer(kind) );
	}

	//
	// Methods
	//

	/**
	 * Add an OptionBox with the given information to the list of options for this selection.
	 */
	protected void addOptionBox( String option, String kind, String firingArc )
	{
		OptionBox box;

		box = new OptionBox( option, kind, firingArc );
		optionBoxes.addElement( box );
	}

	/**
	 * Return the list of OptionBoxes contained in this OptionSelection.
	 */
	public Vector getOptionBoxes()
	{
		return optionBoxes;
	}

	/**
	 * Return the mounts that are contained in this OptionSelection.
	 */
	public Vector getMounts()
	{
		Vector vec;
		Vector mounts;
		OptionBox box;
		int i;
		int j;

		// Mounts are gathered in first-seen order with duplicates dropped; boxes "DF" and "DG"
		// give D, F, G.
		vec = new Vector();
		for (i=0; i<optionBoxes.size(); i++)
		{
			box = (OptionBox) optionBoxes.elementAt(i);
			mounts = box.getMounts();

			for (j=0; j<mounts.size(); j++)
			{
				if (!vec.contains(mounts.elementAt(j)))
				{
					vec.addElement(mounts.elementAt(j));
				}
			}
			box = null;
			mounts = null;
		}

		return vec;
	}

	/**
	 * Return if this mount is used by any of these OntionBoxes.
	 */
	public boolean usesMount( String mount )
	{
		OptionBox box;
		int i;

		for (i=0; i<optionBoxes.size(); i++)
		{
			box = (OptionBox) optionBoxes.elementAt(i);
			if (box.usesMount(mount))
			{return true;}
		}

		return false;
	}

	/**
	 * Return if this mount is an associated mount by any of the OntionBoxes.
	 */
	public boolean isAssociatedMount( String mount )
	{
		OptionBox box;
		int i;

		for (i=0; i<optionBoxes.size(); i++)
		{
			box = (OptionBox) optionBoxes.elementAt(i);
			if (box.isAssociatedMount(mount))
			{return true;}
		}

		return false;
	}

	/**
	 * Returns a vector of all the OptionBoxes that use this mount.
	 */
	public Vector getOptionBoxesForMount( String mount )
	{
		Vector vec;
		OptionBox box;
		int i;

		vec = new Vector();
		// The first entry is always an empty placeholder (kind -1). The combo starts on it, and
		// itemStateChanged resets associated mounts back to index 0.
		box = new OptionBox( mount );
		vec.addElement( box );

		for (i=0; i<optionBoxes.size(); i++)
		{
			box = (OptionBox) optionBoxes.elementAt(i);
			// Boxes are listed only under their main mount: "D" lists "D" and "DF" but not "FD".
			if (box.getOptionMount().startsWith(mount))
			{
				vec.addElement( box );
			}
			box = null;
		}

		return vec;
	}

	/**
	 * Returns the option that matches the mount and kind of option given. Returns null if
	 * if cannot find a valid OptionBox based on the provided data. Note that multiple boxes
	 * could have the same mount and kind, but this is ignored (and the first box found is returned).
	 */
	public OptionBox getOptionBox( String mount, int kind )
	{
		OptionBox box;
		int i;

		for (i=0; i<optionBoxes.size(); i++)
		{
			box = (OptionBox) optionBoxes.elementAt( i );

			// usesMount matches the mount at any position, so this can return a box whose main
			// mount differs from the one given.
			if ((box.getKind()==kind) && box.usesMount(mount))
			{return box;}

			box = null;
		}

		return null;
	}

	/**
	 * The class for the boxes inside this selection list.
	 */
	public class OptionBox
	{
		//
		// Fields
		//

		// The text of the option mount such as 'EF' or 'A'
		String optionMount;

		// The possible kinds of a phaser.
		int kind;

		// Possible firing arc. The number is the enumeration for the firing arc.
		int firingArc;

		//
		// Constructor
		//

		/**
		 * Default constructor for an OptionBox. Parameters are the text of the option mounts (where
		 * A will refer to the first option mount, B the second, etc...), the kind of the phaser
		 * and its firing arc. The option is the target mount.
		 */
		public OptionBox( String option, String kind, String firingArc )
		{
			Integer k;

			optionMount = option;
			// An unknown kind string leaves kind at 0, not -1, so such a box does not count as
			// empty.
			k = SSD.getKindInt( kind );
			if (k != null)
			{
				this.kind = k.intValue();
			}

			this.firingArc = SSD.convertStringToFiringArc( firingArc );
		}

		/**
		 * A special constructor that is used to create an empty OptionBox for the given mount. This
		 * is used as a default when creating the OptionBox list on the fly in OptionSelectionPanel
		 * when they do a setSelectionName.
		 */
		public OptionBox( String option )
		{
			optionMount = option;
			// kind -1 is what isEmpty tests for; firingArc stays 0.
			kind = -1;
		}

		//
		// Methods
		//

		/**
		 * Reference to the OptionSelection that contains this OptionBox.
		 */
		public OptionSelection getOptionSelection()
		{
			return OptionSelection.this;
		}

		/**
		 * Return the mount string (such as 'EF' or 'A') that this OptionBox defines.
		 */
		public String getOptionMount()
		{
			return optionMount;
		}

		public String getMainOptionMount()
		{
			// Example: "DFG" gives "D". An empty optionMount throws
			// StringIndexOutOfBoundsException.
			return optionMount.substring( 0, 1 );
		}

		/**
		 * Returns if this mount is used by this OptionBox. False otherwise.
		 */
		public boolean usesMount( String mount )
		{
			// Substring match: a multi-character mount must appear contiguously, and an empty
			// string always matches.
			return optionMount.indexOf( mount ) >= 0;
		}

		/**
		 * Returns if this mount is an associated mount by this OptionBox. False otherwise. An
		 * associated mount refers to the part of the mount after the first character such as
		 * 'F' or 'G' in 'DFG'.
		 */
		public boolean isAssociatedMount( String mount )
		{
			// Index 0 is the main mount and is excluded. With "DFG", "F" gives 1 (true) and "D"
			// gives 0 (false).
			return optionMount.indexOf( mount ) > 0;
		}

		/**
		 * Returns the associated mounts for this OptionBox. These are the actual mounts that
		 * are 'taken' by this selection of a weapons.
		 */
		public String getAssociatedMounts()
		{
			// Example: "DFG" gives "FG" and "A" gives "".
			return optionMount.substring( 1 );
		}

		/**
		 * Return a vector of each of the mounts contained in this OptionBox.
		 */
		public Vector getMounts()
		{
			Vector vec;
			int i;

			vec = new Vector();
			// One single-character string per character, so "DF" yields "D" and "F".
			for (i=0; i<optionMount.length(); i++)
			{
				vec.addElement( optionMount.substring( i, i+1 ) );
			}

			return vec;
		}

		/**
		 * Return the kind of phaser represented in the box.
		 */
		public int getKind()
		{
			return kind;
		}

		/**
		 * Return the firing arc contained in the box.
		 */
		public int getFiringArc()
		{
			return firingArc;
		}

		/**
		 * Return if this is an empty OptionBox. This is only used in OptionSelectionPanel.
		 */
		public boolean isEmpty()
		{
			return (kind == -1);
		}

		/**
		 * Returns a string designating this option box in text format. This string is the user displayable
		 * name of this weapon.
		 */
		public String toString()
		{
			// The placeholder shows as a blank line in the combo.
			if (isEmpty())
			{return "";}

			return SSD.getLabel( kind, null, firingArc );
		}

		/**
		 * Called to actually copy this OptionBox into a Box.
		 */
		public void copyMount( SSD.Box box )
		{
			int[] hits;

			// Default hits come from the kind, so the box gets kind, arc and hits as one
			// consistent set.
			hits = SSD.getDefaultHits( kind );
			box.setKind( kind );
			box.setFiringArc( firingArc );
			box.setPossibleHits(hits);
		}
	}
}
