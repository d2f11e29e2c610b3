/*
 * Represents a unit counter for the game plugin, keeping all unit data in a
 * UnitGamePieceAttributes object that the accessors at the end of the class cast to and delegate
 * to. Stack tooltips merge the stacked pieces into UnitTypeSummary entries, order them with
 * SummarySort and render them as HTML grouped by race. Counter images are resolved lazily through
 * a chain of fallbacks: image holder cache, plugin library, plugin images directory, a counter
 * generated from the ship info table, and finally the plugin's default counter. The nested
 * UnitGamePieceMenu adds status, supply, fighter, PF, fleet and battle actions and routes them
 * back to the enclosing piece.
 */
package gub.plugins.game.fne.gp;

import gub.GUB;
import gub.GameController;
import gub.Util;
import gub.event.PieceEvent;
import gub.gp.CalcFacingGamePiece;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePiecePopupMenu;
import gub.gp.GamePiecePromptDlg;
import gub.gp.StandardGamePiecePopupMenu;
import gub.gp.filter.Filter;
import gub.plugins.game.fne.FNEGamePlugin;
import gub.plugins.game.fne.ShipInfoTable;
import gub.plugins.game.fne.dlg.EditAttritionDialog;
import gub.plugins.game.fne.dlg.ManageFleet;
import gub.plugins.game.fne.dlg.NewManageFleet;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.SortUtil;

/**
 * Every call to an attribute accessor casts attribs to UnitGamePieceAttributes, so the attribute
 * object of any instance must be of that type.
 */
public class UnitGamePiece extends CalcFacingGamePiece
{
	/**
	 * Marked transient, so it is not serialized and is reloaded on first use. It is set at most
	 * once by loadBaseImage, and getCurrentImage falls back to it when no status-specific image
	 * can be found.
	 */
	protected transient Image baseImage;
	/**
	 * One row of a stack summary: a representative piece plus a count of the stacked pieces
	 * considered equal to it. summarizeStack finds existing rows through Vector.contains and
	 * indexOf, and both of those rely on equals below.
	 */
	public static class UnitTypeSummary
	{
		/**
		 * Starts at 1 because a row is created for the first matching piece and later matches only
		 * increment it.
		 */
		public int num= 1;
		public UnitGamePiece gp;
		/**
		 * When true, status joins race and designator as a key, so pieces with different statuses
		 * get separate rows.
		 */
		protected boolean comparingStatus = false;

		public UnitTypeSummary(UnitGamePiece gp)
		{
			this.gp= gp;
			comparingStatus = false;
		}
		public UnitTypeSummary(UnitGamePiece gp, boolean comparingStatus)
		{
			this.gp= gp;
			this.comparingStatus = comparingStatus;
		}

		/**
		 * Compares race, designator and, if this row's comparingStatus is set, status. A null on
		 * both sides counts as equal. Only this object's flag is consulted, not comp's. Example:
		 * two pieces with the same race and designator, one "Normal" and one "Crippled", are equal
		 * when the flag is false and unequal when it is true.
		 */
		public boolean equals(Object obj)
		{
			if (!(obj instanceof UnitTypeSummary))
				return false;
			UnitTypeSummary comp= (UnitTypeSummary)obj;
			if (gp.getRace() != null)
			{
				if (!gp.getRace().equals(comp.gp.getRace()))
					return false;
			}
			else
			{
				if (comp.gp.getRace() != null)
					return false;
			}
			if (gp.getDesignator() != null)
			{
				if (!gp.getDesignator().equals(comp.gp.getDesignator()))
					return false;
			}
			else
			{
				if (comp.gp.getDesignator() != null)
					return false;
			}
			if (comparingStatus)
			{
				if (gp.getStatus() != null)
				{
					if (!gp.getStatus().equals(comp.gp.getStatus()))
						return false;
				}
				else
				{
					if (comp.gp.getStatus() != null)
						return false;
				}
			}
			return true;
		}
	}

	/**
	 * Orders summary rows so that all rows of one race sit together, which the race grouping in
	 * getStackPieceToolTipTextLine depends on. Keys are applied in this order: race ascending with
	 * null first, then status, then command rating with the highest first, then designator
	 * ascending with null first.
	 */
	static class SummarySort implements SortUtil.Compare
	{
		public int compare(Object obj1, Object obj2)
		{
			UnitTypeSummary comp1 = (UnitTypeSummary)obj1;
			UnitTypeSummary comp2 = (UnitTypeSummary)obj2;
			if (comp1.gp.getRace() == null)
			{
				if (comp2.gp.getRace() != null)
					return -1;
			}
			else
			{
				if (comp2.gp.getRace() == null)
					return 1;
				if (comp1.gp.getRace().compareTo(comp2.gp.getRace()) != 0)
					return comp1.gp.getRace().compareTo(comp2.gp.getRace());
			}
			// Statuses that differ are ordered with "Normal" before anything else and "Destroyed"
			// after anything else. Example: "Crippled" against "Destroyed" returns -1. Two
			// different statuses that are neither of these two fall through to the command rating.
			String s1,s2;
			s1 = comp1.gp.getStatus();
			s2 = comp2.gp.getStatus();
			if (s1 == null)
			{
				if (s2 != null)
					return -1;
			}
			else
			{
				if (s2 == null)
					return 1;
				if (s1.compareTo(s2) != 0)
				{
					if (s1.equals("Normal"))
						return -1;
					if (s1.equals("Destroyed"))
						return 1;
					if (s2.equals("Normal"))
						return 1;
					if (s2.equals("Destroyed"))
						return -1;
				}
			}
			// Sorted in descending order. Example: ratings 10 against 8 give -1, so the row with
			// 10 comes first.
			short command1 = comp1.gp.getCommandRating();
			short command2 = comp2.gp.getCommandRating();
			if (command1 < command2)
				return 1;
			if (command2 < command1)
				return -1;
			if (comp1.gp.getDesignator() == null)
			{
				if (comp2.gp.getDesignator() != null)
					return -1;
				return 0;
			}
			if (comp2.gp.getDesignator() == null)
				return 1;
			return comp1.gp.getDesignator().compareTo(comp2.gp.getDesignator());

		}
	}
	/**
	 * A single shared comparator. It holds no fields, so all callers can reuse it.
	 */
	static SortUtil.Compare compare = new SummarySort();
	static SortUtil.Compare getSortCompare()
	{
		return compare;
	}

	/**
	 * Collapses the pieces of this stack, including this piece, into UnitTypeSummary rows in
	 * first-seen order, treating each distinct status as its own row. Ids that do not resolve to a
	 * piece are skipped. Every resolved piece must be a UnitGamePiece, or the cast fails. Example:
	 * two Normal pieces and one Crippled piece of the same race and designator give two rows, with
	 * num 2 and num 1.
	 */
	public Vector summarizeStack()
	{
		Vector pieces = getAllStackPieceIds(false);
		UnitTypeSummary summ;
		UnitGamePiece gp;
		Vector units = new Vector();

		for (int i= 0; i < pieces.size(); i++ )
		{
			gp= (UnitGamePiece)getGameController().getGamePiece((String)pieces.elementAt(i));
			if (gp != null)
			{
				summ= new UnitTypeSummary(gp, true);	// true - each different status counts as a unique piece
				if (!units.contains( summ))
				{
					units.addElement( summ );
				}
				else
				{
					// indexOf returns the row added earlier for this type, and its count is
					// incremented. The newly built summary is discarded.
					summ= (UnitTypeSummary)units.elementAt( units.indexOf( summ ) );
					summ.num++;
				}
			}
		}
		return units;
	}
	/**
	 * Action commands that actionPerformed matches. They are set explicitly on the corresponding
	 * menu items.
	 */
	final static String ACTION_MANAGE_FLEET = "ACTION_MANAGE_FLEET";
	final static String ACTION_NEW_MANAGE_FLEET = "ACTION_NEW_MANAGE_FLEET";
	final static String ACTION_RESOLVE_BATTLE = "ACTION_RESOLVE_BATTLE";
	final static String ACTION_RESOLVE_SOLO_BATTLE = "ACTION_RESOLVE_SOLO_BATTLE";
	final static String ACTION_RESOLVE_CONTROLLED_BATTLE = "ACTION_RESOLVE_CONTROLLED_BATTLE";
	final static String ACTION_CHANGE_STATUS_NORMAL = "ACTION_CHANGE_STATUS_NORMAL";
	final static String ACTION_CHANGE_STATUS_CRIPPLED = "ACTION_CHANGE_STATUS_CRIPPLED";
	final static String ACTION_CHANGE_STATUS_DESTROYED = "ACTION_CHANGE_STATUS_DESTROYED";
	final static String ACTION_CHANGE_SUPPLY = "ACTION_CHANGE_SUPPLY";
	final static String ACTION_CREATE_FIGHTER_COIN = "ACTION_CREATE_FIGHTER_COIN";

	/**
	 * These labels serve both as menu text and as action commands. Those items never call
	 * setActionCommand, and Swing then reports the item text as the command.
	 */
	final static String EDIT_FIGHTERS = "Edit Fighters";
	final static String REMOVE_ALL_FIGHTERS = "Remove All Fighters";
	final static String EDIT_HEAVY_FIGHTERS = "Edit Heavy Fighters";
	final static String REMOVE_ALL_HEAVY_FIGHTERS = "Remove All Heavy Fighters";
	final static String EDIT_RESUPPLY_FIGHTERS = "Edit Resupply Fighters";
	final static String REMOVE_ALL_RESUPPLY_FIGHTERS = "Remove All Resupply Fighters";
	final static String EDIT_RESUPPLY_HEAVY_FIGHTERS = "Edit Resupply Heavy Fighters";
	final static String REMOVE_ALL_RESUPPLY_HEAVY_FIGHTERS = "Remove All Resupply Heavy Fighters";
	final static String EDIT_PFS = "Edit PFs";
	final static String REMOVE_ALL_PFS = "Remove all PFs";

	public UnitGamePiece(String name, String lbl)
	{
		super(name, lbl);
	}

	/**
	 * Runs super first because the getters and setters below read and write the attribute object
	 * it stores. Only leading prefixes are tested, so a value such as "Fed/X.gif" is rewritten
	 * while a path that merely contains "Fed/" further in is not. getImagePatternName here is this
	 * class's override, which may also insert a "#" placeholder and store it.
	 */
	public UnitGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
		// Convert legacy "Fed" race, piece names and image paths to "Federation"
		if ("Fed".equals(((UnitGamePieceAttributes)attribs).getRace()))
			((UnitGamePieceAttributes)attribs).setRace("Federation");
		if (attribs.getPieceName() != null && attribs.getPieceName().startsWith("Fed "))
			attribs.setPieceName(Util.replaceString(attribs.getPieceName(),"Fed ","Federation "));
		if (this.getCounterFile() != null && this.getCounterFile().startsWith("Fed/"))
			this.setCounterFile(Util.replaceString(this.getCounterFile(),"Fed/","Federation/"));
		if (this.getImagePatternName() != null && this.getImagePatternName().startsWith("Fed/"))
			this.setImagePatternName(Util.replaceString(this.getImagePatternName(),"Fed/","Federation/"));
	}
	/**
	 * Leaves all setup to the superclass's no-argument constructor.
	 */
	public UnitGamePiece()
	{
	}

	/**
	 * Overrides the attribute factory so that attribs is a UnitGamePieceAttributes, the type every
	 * cast in this class expects.
	 */
	protected GamePieceAttributes createAttributes()
	{
		return new UnitGamePieceAttributes(this);
	}

	/**
	 * Null race or designator values appear as the text "null", for example "null X".
	 */
	public String getChatLineID()
	{
		return getRace() + " " + getDesignator();
	}

	/**
	 * Covered pieces reveal no details. Otherwise the piece name, the one-ship totals and any
	 * non-empty note are wrapped in HTML. A NullPointerException anywhere degrades the tooltip to
	 * the bare piece name, and any other error is printed and yields an empty string.
	 */
	public String getSinglePieceToolTipText()
	{
		try
		{
			if (isCovered())
				return "Covered Piece";

			StringBuffer buf = new StringBuffer();
			buf.append("<html>");
			buf.append(getPieceName());
			buf.append(":");

			FNEPiecesSummary totals= new FNEPiecesSummary();
			totals.addShip(this);
			buf.append(totals.getSummaryText());
			if (getNote() != null && getNote().length() > 0)
			{
				buf.append("<br><b>Note :</b> ");
				buf.append(getNote());
			}
			buf.append("</html>");
			return buf.toString();

		}
		catch (NullPointerException npe)
		{
			return getPieceName();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return "";
		}
	}

	/** Returns a summarized version of the tooltip for pieces that are in a stack, but not the top piece */
	public String getStackPieceToolTipTextLine()
	{
		// Builds the totals line from every piece in the stack, then lists each summary row
		// grouped by race. Each resolved piece is passed to addShip uncast-checked, so a non-unit
		// piece in the stack fails the cast.
		Vector ids = getAllStackPieceIds(false);
		FNEPiecesSummary totals= new FNEPiecesSummary();

		for (int i = 0; i < ids.size(); i++)
		{
			totals.addShip((UnitGamePiece)getGameController().getGamePiece((String)ids.elementAt(i)));
		}

		Vector summary = summarizeStack();
		// The sort puts same-race rows next to each other. Without it, the loop below would open a
		// new bracket each time the race alternates.
		SortUtil.bubbleSort(summary, getSortCompare());
		StringBuffer buf = new StringBuffer();
		buf.append(getLabel());
		buf.append(":");
		buf.append(totals.getSummaryText());
		buf.append("<BR>");
		// Let's spin through the summary vector and output it
		// We want to split up different race units and start a new line
		// for a given race after 5 unit types
		String currentRace = "";
		int numOfTypes = 0;
		for (int i = 0; i < summary.size(); i++)
		{
			UnitTypeSummary summ = (UnitTypeSummary)summary.elementAt(i);
			// A race change closes the previous bracket (except before the first group), opens
			// "[race:" and resets the per-line count. Within a race, a line break with two
			// non-breaking spaces follows every fifth type. Example: seven types of one race print
			// five on the first line and two on the next.
			if (!currentRace.equals(summ.gp.getRace()))
			{
				if (currentRace.length() != 0)
					buf.append("] ");
				buf.append("[");
				buf.append(summ.gp.getRace());
				buf.append(":");
				currentRace = summ.gp.getRace();
				numOfTypes = 0;
			}
			else if (numOfTypes >= 5)
			{
				buf.append("<br>&nbsp;&nbsp;");
				numOfTypes = 0;
			}
			// Counts the row written now, so the sixth row of a race sees 5 and triggers the
			// break.
			numOfTypes++;
			buf.append(summ.num);
			buf.append("x");

			// Any status other than "Normal" is drawn in red, and "Destroyed" is additionally
			// struck through. Example: two destroyed units of a designator D render as 2x, then D
			// in red and struck. The status must be non-null for these comparisons.
			if (!summ.gp.getStatus().equals("Normal"))
				buf.append("<FONT COLOR=\"RED\">");

			if (summ.gp.getStatus().equals("Destroyed"))
				buf.append("<STRIKE>");

			buf.append(summ.gp.getDesignator());

			if (summ.gp.getStatus().equals("Destroyed"))
				buf.append("</STRIKE>");
			if (!summ.gp.getStatus().equals("Normal"))
				buf.append("</FONT>");
			// The comma follows every row except the last overall, so it also appears just before
			// a "] " when the race changes.
			if ( (i+1) < summary.size() )
				buf.append(",");
		}
		buf.append("]");
System.out.println("TOOLTIP BUFFER = |" + buf.toString() + "|");
		return buf.toString();
	}
	/**
	 * The same content as getSinglePieceToolTipText but without the html wrapper or the note, for
	 * use as one line inside a larger tooltip. The fallbacks for NullPointerException and other
	 * errors are also the same.
	 */
	public String getMultiPieceToolTipTextLine()
	{
		try
		{
			if (isCovered())
				return "Covered Piece";

			StringBuffer buf = new StringBuffer();
			buf.append(getPieceName());
			buf.append(":");

			FNEPiecesSummary totals= new FNEPiecesSummary();
			totals.addShip(this);
			buf.append(totals.getSummaryText());
			return buf.toString();

		}
		catch (NullPointerException npe)
		{
			return getPieceName();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return "";
		}
	}

	/**
	 * Stored under the "counter_file" attribute. loadBaseImage also writes the derived base
	 * filename here so that later loads skip the derivation.
	 */
	public void setCounterFile(String file)
	{
		attribs.setAttribute("counter_file",file);
	}

	public String getCounterFile()
	{
		return (String)attribs.getAttribute("counter_file");
	}

	/**
	 * Makes sure the pattern contains a "#" placeholder, which getCurrentImage replaces with a
	 * status-specific string. Each step runs only if the previous ones left no "#", and each
	 * result is persisted through setImagePatternName. Unit types 1 and 2 are returned unchanged.
	 * Example: "R/Xfront.gif" becomes "R/X#.gif", and "R/X.gif" becomes "R/X#.gif" through the
	 * second step.
	 */
	public String getImagePatternName()
	{
		String imageName = super.getImagePatternName();
		if (getUnitType() == 1 ||
			getUnitType() == 2)
		{
			// Leave the pattern name of these unit types untouched
			return imageName;
		}

		if (imageName.indexOf("#") < 0)
		{
			imageName = imageName.replaceFirst("front","#");
			setImagePatternName(imageName);
		}
		if (imageName.indexOf("#") < 0)
		{
			// replaceFirst treats ".gif" as a regular expression, in which "." matches any
			// character, so the "#" goes before the first "gif" that follows any character.
			imageName = imageName.replaceFirst(".gif","#.gif");
			setImagePatternName(imageName);
		}
		if (imageName.indexOf("#") < 0)
		{
			imageName = imageName + "#";
			setImagePatternName(imageName);
		}

		return imageName;
	}

	/**
	 * Produces "equivalents:attack(" followed by each heavy fighter type with a positive count as
	 * the count and the type character, then the fighter count and ")". Example: 4 equivalents,
	 * attack 12, two of type H and 6 fighters give "4:12(2H6)".
	 */
	protected String getSummaryToolTipText(FNEPiecesSummary totals)
	{
	    StringBuffer buf = new StringBuffer();
	    buf.append(totals.getShipEquivalents() + ":" + totals.getAttack() + "(");
	    Iterator i = totals.getHeavyFighterTypes();
	    while (i.hasNext())
	    {
	        char ftrType = ( ((Character)i.next()).charValue() );
	        int  ftrs = totals.getHeavyFighters(ftrType);
	        if (ftrs > 0)
	            buf.append("" + ftrs + ftrType);
	    }
	    buf.append(totals.getFighters() + ")");
	    return buf.toString();
	}

	/**
	 * Resolves the base filename from the counter file, or else from the pattern by turning "#"
	 * back into "front" and caching the result. It then loads the image once. Without a game
	 * plugin it uses the default counter and sets the pattern to the filename plus "#". Example:
	 * pattern "R/X#.gif" gives the counter file "R/Xfront.gif", and without a plugin the pattern
	 * becomes "R/Xfront.gif#".
	 */
	protected void loadBaseImage()
	{
		if (baseImage != null)
			return; // Possible bug - if a new game with same pieces is started these images will not be reloaded.
		String debugString = "STB:IMAGE:loadBaseImage:Counter " + this.getRace() + "/" + this.getDesignator() + ":";
		String imageFilename;
		imageFilename = this.getCounterFile();
		if (imageFilename != null)
			System.out.println(debugString + "CounterFile=" + imageFilename);
		if (imageFilename == null)
		{
			imageFilename = getImagePatternName();
			System.out.println(debugString + "ImagePatternName=" + imageFilename);
			imageFilename = getBaseFileNameFromPattern(imageFilename);
			setCounterFile(imageFilename);
		}
		if (getGamePlugin() == null)
		{
			System.out.println("plugin is null");
			new Throwable().printStackTrace();
			baseImage = FNEGamePlugin.getDefaultCounterImage();
			setImagePatternName(imageFilename + "#");
			return;
		}

		if (baseImage != null)
			return;

		System.out.println(debugString + "Going to execute loadGPImage");
		System.out.println(debugString + "imageFilename=" + imageFilename);
		baseImage = loadGPImage(imageFilename);
		System.out.println(debugString + "Finished executing loadGPImage");
	}

	/**
	 * The inverse of the placeholder step in getImagePatternName, acting only on the first "#".
	 * Example: "R/X#.gif" becomes "R/Xfront.gif".
	 */
	protected String getBaseFileNameFromPattern(String imagePatternName)
	{
	    return imagePatternName.replaceFirst("#","front");
	}

	/**
	 * Tries the image holder first and returns any hit immediately. Next it tries a "~"-prefixed
	 * library entry, then the plain library entry or, if there is none, a file under the plugin's
	 * images directory. After that it tries a generated counter and finally the default counter
	 * image. Load errors are printed and fall through to the next source. The result is not added
	 * to the image holder here; getCurrentImage does that.
	 */
	protected Image loadGPImage(String imageFilename)
	{
		String debugString = "STB:IMAGE:loadGPImage:Counter " + this.getRace() + "/" + this.getDesignator() + ":";
		Image gpImage = null;
		// First we try to get the file from imageHolder
		gpImage = getImageHolder().getImage(imageFilename);
		if ((gpImage == null) && Util.existsInLibrary(getGamePlugin().getPluginId(),"~"+imageFilename))
		{
			// Prefer the "~"-prefixed library entry if there is one
			try
			{
				gpImage = Util.loadLibraryImage(getGamePlugin().getPluginId(),"~"+imageFilename).getImage();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
		// Reached only when neither the cache nor the "~" entry produced an image. A plain library
		// entry, when one exists, is preferred over the images directory.
		if (gpImage == null)
		{
			if (Util.existsInLibrary(getGamePlugin().getPluginId(),imageFilename))
			{
				try
				{
					gpImage = Util.loadLibraryImage(getGamePlugin().getPluginId(), imageFilename).getImage();
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
			else
			{
				try
				{
					// A missing file is an expected case here. It is reported briefly, and the
					// lookup continues with counter generation.
					String resPath = Util.getFullPath(getGamePlugin().getPluginDir()+"/images", imageFilename, true);
					System.out.println(debugString + "resPath=" + resPath);
					gpImage = Util.loadImage(resPath, true).getImage();
				}
				catch (FileNotFoundException fnf)
				{
					System.out.println(debugString + "no file or res found");
					// Just skipping through to see if we can create one
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
			if (gpImage == null)
			{
				// Let's try to create it if we can
				gpImage = createGPImage(imageFilename);
			}
			if(gpImage == null)
			{
				// Uh Oh we were not able to load anything - moving on
				gpImage = FNEGamePlugin.getDefaultCounterImage();
			}
		}
		return gpImage;
	}

	/** Attempt to create a ship counter given the file */
	protected Image createGPImage(String imageFilename)
	{
		// Let's look up the SIT Entry for this ship:
		try
		{
			// Generates a counter file in the plugin's library directory from the ship info table
			// entry, then loads it. It returns null when there is no entry, or when anything
			// throws, so the caller falls back to the default counter.
			System.out.println("Attempting to manually create a counter for " + this.getRace() + "/" + this.getDesignator());

			// First we need to find out what type of piece we are dealing with
			ShipInfoTable.Entry e;
			// The ship info entry comes from the attributes. Without one there is nothing to draw
			// the counter from.
			UnitGamePieceAttributes att = (UnitGamePieceAttributes)getAttributeObject();
			e = att.getShipInfoEntry();
			if (e == null)
			{
				System.err.println("There is no SIT Entry to create a piece for " + this.getRace() + "/" + this.getDesignator());
				return null;
			}

			// Now we can try to create the counter
			String dir = GUB.getLibraryDir(this.getGamePlugin().getPluginId());
			String path = Util.getFullPath(dir ,imageFilename, false);
			new File(path);
			// The current status selects the generator: "Normal" uses the normal factor and
			// "Crippled" the crippled factor. Any other status creates nothing, so the load below
			// fails and is caught, which makes the method return null.
			if (att.getStatus().equals("Normal"))
				e.createShipCounter(path,45,e.getNormalFactor());
			if (att.getStatus().equals("Crippled"))
				e.createCrippledCounter(path,45, e.getCrippledFactor());
			if (att.getStatus().equals("Destroyed"))
				e.createDestroyedCounter(path,45);

			// Finally, let's see if we can load it right now:
			return Util.loadImage(path, true).getImage();
		}
		catch (Throwable t)
		{
			System.err.println("An error occurred tryping to create the counter for " + this.getRace() + "/" + this.getDesignator());
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * Ensures the base image is loaded. Unit type 1 always shows the base image. Other types
	 * substitute the attributes' replacement string for "#" in the pattern and fetch that file
	 * through the image holder, loading and caching it on a miss. Example: pattern "R/X#.gif" with
	 * replacement S looks up "R/XS.gif". If no base image could be loaded, the superclass's image
	 * is used instead.
	 */
	protected java.awt.Image getCurrentImage()
	{
		String debugString = "STB:IMAGE:getCurrentImage:Counter " + this.getRace() + "/" + this.getDesignator() + ":";
		Image curImage = null;
		loadBaseImage();
		if (baseImage != null)
		{
			if (getUnitType() == 1)
				return baseImage;
			String imageFilename;
			System.out.println(debugString + "Pattern Before Replacement=" + getImagePatternName());
			imageFilename = getImagePatternName().replaceFirst("#",((UnitGamePieceAttributes)attribs).getPatternReplacementString());
			System.out.println(debugString + "Filename to load=" + imageFilename);

			// First we try to get the file from imageHolder
			if (!getImageHolder().isImageAvailable(imageFilename))
			{
				curImage = loadGPImage(imageFilename);
				if (curImage != null)
					getImageHolder().addImage(curImage,imageFilename);
			}
			else
			{
				curImage = getImageHolder().getImage(imageFilename);
			}
			// On failure, the filename is registered in the holder as the base image. Later calls
			// then find it cached and skip the whole load chain.
			if (curImage == null)
			{
				getImageHolder().addImage(baseImage,imageFilename); // Essentially, we aliased the imageFilename to the baseImage
				System.out.println(debugString + "Using base image");
				return baseImage;
			}
			else
				System.out.println(debugString + "Using current image");
			return curImage;
		}
		else
			return super.getCurrentImage();
	}

	/**
	 * Return the shadowOffset to be used with the image drawn
	 */
	public int getShadowOffset()
	{
		// Counters of this class are drawn with no shadow offset.
		return 0;
	}

	protected GamePiecePromptDlg getPromptDlg(Frame frame, GameController gc)
	{
		return new UnitGamePiecePromptDlg(frame, "Unit Settings", gc,  this);
	}

	/**
	 * Assigns a label of the form "race/designator-n" using the smallest n from 1 upward that no
	 * existing piece has as its Label attribute. Example: if "-1" and "-2" are taken, "-3" is
	 * used. It always returns true.
	 */
	public boolean prompt(Component parent, GameController gc)
	{
		// First we need to make up a label
		FNEGamePlugin plugin = (FNEGamePlugin)gc.getGamePlugin();
		plugin.getGamePieceDefBreakdown();

		String label;
		String breakdown = this.getRace() + "/" + this.getDesignator();
		int inc = 1;
		label = breakdown + "-" + inc;
		while (gc.gamePieceExistsByAttribute("Label",label))
		{
			inc++;
			label = breakdown + "-" + inc;
		}
		this.setLabel(label);
		return true;
	}

	/**
	 * Every popup for this piece is a UnitGamePieceMenu built from the current attributes, so its
	 * items reflect capacities and status at creation time.
	 */
	protected GamePiecePopupMenu createPopupMenu()
	{
		return new UnitGamePieceMenu(attribs);
	}

	/**
	 * Builds a popup holding only the info items of a freshly made full menu. Adding a Swing
	 * component to a new container removes it from its old parent, so these items move out of
	 * mainMenu.
	 */
	public JPopupMenu createBattleBoardPopupMenu()
	{
		StandardGamePiecePopupMenu mainMenu = (StandardGamePiecePopupMenu)(Object)createPopupMenu();
		mainMenu.setGamePiece(this);
		JPopupMenu popup = new JPopupMenu();

		JMenuItem[] items = mainMenu.getInfoMenuItems();
		for (int i = 0; i < items.length; i++)
		{
			popup.add(items[i]);
		}
		return popup;
	}

	/** Popup menu with the unit specific actions, based on FacingGamePiece.FacingGamePieceMenu */
	public class UnitGamePieceMenu extends FacingGamePiece.FacingGamePieceMenu
	{
		/**
		 * Item references are kept so that show() can enable or disable them each time the menu
		 * appears.
		 */
		JMenuItem manageFleet;
		JMenuItem newManageFleet;
		JMenuItem resolveBattle;
		JMenuItem destroyFighters;
		JMenuItem destroyHeavyFighters;
		JMenuItem destroyPFs;
		JRadioButtonMenuItem statusNormal;
		/**
		 * Left null when the unit has no crippled side, and show() checks for that before touching
		 * it.
		 */
		JRadioButtonMenuItem statusCrippled = null;
		JRadioButtonMenuItem statusDestroyed;
		JCheckBoxMenuItem supply;

		/**
		 * Adds the battle and fleet items to the top level of the menu. The inherited info submenu
		 * receives the fighter coin item, the status radio group, the fighter and PF editing pairs
		 * and the supply checkbox. The editing pairs are added only if the piece is local and has
		 * the matching capacity or is a tender at construction time.
		 */
		public UnitGamePieceMenu(GamePieceAttributes attribs)
		{
			super(attribs);
			UnitGamePieceAttributes uattribs = (UnitGamePieceAttributes)attribs;

			add(new JSeparator());

			// Resolve Normal Battle
			JMenuItem menuItem = new JMenuItem("Resolve Normal Battle");
			menuItem.addActionListener(this);
			menuItem.setActionCommand(ACTION_RESOLVE_BATTLE);
			this.add(menuItem);
			resolveBattle = menuItem;

			menuItem = new JMenuItem("Manage Fleet...");
			menuItem.setActionCommand(ACTION_NEW_MANAGE_FLEET);
			menuItem.addActionListener(this);
			this.add(menuItem);
			newManageFleet = menuItem;

			// Offered only to units that can carry fighters or heavy fighters.
			if (uattribs.getFighterCapacity() > 0 || uattribs.getHeavyFighterCapacity() > 0)
			{
				menuItem = new JMenuItem("Create Fighter Coin");
				menuItem.setActionCommand(ACTION_CREATE_FIGHTER_COIN);
				menuItem.addActionListener(this);
				infoMenu.add(menuItem);
			}

			// The ButtonGroup keeps the status items mutually exclusive. Each item starts selected
			// only if it matches the current status.
			ButtonGroup group= new ButtonGroup();
			statusNormal = new JRadioButtonMenuItem("Normal");
			statusNormal.setSelected(  uattribs.getStatus().equals( "Normal" ));
			statusNormal.setMnemonic(78);
			statusNormal.setActionCommand(ACTION_CHANGE_STATUS_NORMAL);
			statusNormal.addActionListener(this);
			group.add(statusNormal);
			infoMenu.add(statusNormal);

			
			if (uattribs.hasCrippledSide())
			{
				statusCrippled= new JRadioButtonMenuItem("Crippled");
				statusCrippled.setSelected(uattribs.getStatus().equals("Crippled"));
				statusCrippled.setMnemonic(67);
				statusCrippled.setActionCommand(ACTION_CHANGE_STATUS_CRIPPLED);
				statusCrippled.addActionListener(this);
				group.add(statusCrippled);
				infoMenu.add(statusCrippled);
			}

			statusDestroyed = new JRadioButtonMenuItem("Destroyed");
			statusDestroyed.setSelected(uattribs.getStatus().equals("Destroyed"));
			statusDestroyed.setMnemonic(68);
			statusDestroyed.setActionCommand(ACTION_CHANGE_STATUS_DESTROYED);
			statusDestroyed.addActionListener(this);
			group.add(statusDestroyed);
			infoMenu.add(statusDestroyed);
			
			if((uattribs.isLocal())&&(uattribs.getFighterCapacity() > 0))
			{
				menuItem = new JMenuItem(EDIT_FIGHTERS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);

				menuItem = new JMenuItem(REMOVE_ALL_FIGHTERS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);
				destroyFighters = menuItem;
			}

			if((uattribs.isLocal())&&(uattribs.getHeavyFighterCapacity() > 0))
			{
				menuItem = new JMenuItem(EDIT_HEAVY_FIGHTERS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);

				menuItem = new JMenuItem(REMOVE_ALL_HEAVY_FIGHTERS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);
				destroyHeavyFighters = menuItem;
			}

			if((uattribs.isLocal())&&(uattribs.getResupplyFighterCapacity() > 0))
			{
				menuItem = new JMenuItem(EDIT_RESUPPLY_FIGHTERS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);

				menuItem = new JMenuItem(REMOVE_ALL_RESUPPLY_FIGHTERS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);
				destroyFighters = menuItem;
			}

			if((uattribs.isLocal())&&(uattribs.getResupplyHeavyFighterCapacity() > 0))
			{
				menuItem = new JMenuItem(EDIT_RESUPPLY_HEAVY_FIGHTERS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);

				menuItem = new JMenuItem(REMOVE_ALL_RESUPPLY_HEAVY_FIGHTERS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);
				destroyFighters = menuItem;
			}

			if((uattribs.isLocal())&&(uattribs.isTender()))
			{
				menuItem = new JMenuItem(EDIT_PFS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);

				menuItem = new JMenuItem(REMOVE_ALL_PFS);
				infoMenu.add(menuItem);
				menuItem.addActionListener(this);
				destroyPFs = menuItem;
			}
			// The checkbox starts from the current supply flag. Swing toggles it before the action
			// fires, so actionPerformed reads the new value.
			supply = new JCheckBoxMenuItem("Supply", uattribs.getInSupply());
			supply.setActionCommand(ACTION_CHANGE_SUPPLY);
			supply.addActionListener(this);
			infoMenu.add(supply);
			
			remove(menuSize);	remove(menuBGColor);	remove(menuBorderColor);
			menuBGColor = null;
			menuBorderColor = null;
			menuSize = null;		
		}

		/**
		 * The superclass handles its own commands first. The first chain handles the explicit
		 * ACTION_ commands, and the later independent checks match the text-derived commands of
		 * the fighter and PF items. The "remove all" commands set the corresponding count to zero.
		 */
		public void actionPerformed(ActionEvent e)
		{
			super.actionPerformed(e);
			if (e.getActionCommand().equals(ACTION_RESOLVE_BATTLE))
				resolveNormalBattle();
			else if (e.getActionCommand().equals(ACTION_RESOLVE_SOLO_BATTLE))
				resolveSoloBattle();
			else if (e.getActionCommand().equals(ACTION_RESOLVE_CONTROLLED_BATTLE))
				resolveControlledBattle();
			else if (e.getActionCommand().equals(ACTION_NEW_MANAGE_FLEET))
			{
				// The fleet dialog is opened for this piece's board location, not for the piece
				// alone.
				NewManageFleet dlg= new NewManageFleet(getGamePiece().notifyFrame(),UnitGamePiece.this.getBoardLocation(),UnitGamePiece.this.getGameController());
				dlg.setVisible(true);
			}
			else if (e.getActionCommand().equals(ACTION_CREATE_FIGHTER_COIN))
			{
				((UnitGamePieceAttributes)UnitGamePiece.this.attribs).createFighterCoin();
			}
			else if (e.getActionCommand().equals(ACTION_MANAGE_FLEET))
			{
				ManageFleet dlg = new ManageFleet(getGamePiece().notifyFrame(), getPiecesToManage(), UnitGamePiece.this.getGameController());
				dlg.setVisible(true);
			}
			else if (e.getActionCommand().equals(ACTION_CHANGE_STATUS_NORMAL))
			{
				UnitGamePiece.this.setStatus("Normal");
			}
			else if (e.getActionCommand().equals(ACTION_CHANGE_STATUS_CRIPPLED))
			{
				UnitGamePiece.this.setStatus("Crippled");
			}
			else if (e.getActionCommand().equals(ACTION_CHANGE_STATUS_DESTROYED))
			{
				UnitGamePiece.this.setStatus("Destroyed");
			}
			else if (e.getActionCommand().equals(ACTION_CHANGE_SUPPLY))
			{
				UnitGamePiece.this.setInSupply(supply.isSelected());
			}
			
			if(e.getActionCommand().equals(UnitGamePiece.EDIT_FIGHTERS))
				performEditFightersDialog();
			if(e.getActionCommand().equals(UnitGamePiece.REMOVE_ALL_FIGHTERS))
				UnitGamePiece.this.setFighters(0.0);
			if(e.getActionCommand().equals(UnitGamePiece.EDIT_HEAVY_FIGHTERS))
				performEditHeavyFightersDialog();
			if(e.getActionCommand().equals(UnitGamePiece.REMOVE_ALL_HEAVY_FIGHTERS))
				UnitGamePiece.this.setHeavyFighters(0);
			if(e.getActionCommand().equals(UnitGamePiece.EDIT_RESUPPLY_FIGHTERS))
				performEditResupplyFightersDialog();
			if(e.getActionCommand().equals(UnitGamePiece.REMOVE_ALL_RESUPPLY_FIGHTERS))
				UnitGamePiece.this.setResupplyFighters(0);
			if(e.getActionCommand().equals(UnitGamePiece.EDIT_RESUPPLY_HEAVY_FIGHTERS))
				performEditResupplyHeavyFightersDialog();
			if(e.getActionCommand().equals(UnitGamePiece.REMOVE_ALL_RESUPPLY_HEAVY_FIGHTERS))
				UnitGamePiece.this.setResupplyHeavyFighters(0);
			if(e.getActionCommand().equals(UnitGamePiece.EDIT_PFS))
				performEditPFsDialog();
			if(e.getActionCommand().equals(UnitGamePiece.REMOVE_ALL_PFS))
				UnitGamePiece.this.setNumOfPFs(0);
		}

		/**
		 * Gathers the pieces at this piece's board location and drops those in a terrain stack.
		 * The query must return only UnitGamePiece instances, or copyInto throws an
		 * ArrayStoreException.
		 */
		protected UnitGamePiece[] getPiecesToManage()
		{
			Vector vec = UnitGamePiece.this.getGameController().findGamePieceExistsByAttribute("boardLocation", UnitGamePiece.this.getBoardLocation(), 2);
			UnitGamePiece[] pieces = new UnitGamePiece[vec.size()];
			vec.copyInto(pieces);
			vec = UnitGamePiece.this.getGameController().filterGamePiecesByFilter(pieces,
								new Filter(false){
									public boolean isSelected(GamePiece gp)
									{
										return !(gp.getAttributeObject().isInTerrainStack());
									}
								});
			pieces = new UnitGamePiece[vec.size()];
			vec.copyInto(pieces);
			return pieces;
		}

		/**
		 * Calls the plugin at this piece's location in this order: resolveBattleHex, then a battle
		 * board with the local user name as the side, then the ships selected by the
		 * individual-ships filter. Every piece the controller returns must be a UnitGamePiece for
		 * the array conversion to succeed.
		 */
		protected void resolveNormalBattle()
		{
			FNEGamePlugin plugin = (FNEGamePlugin)(UnitGamePiece.this.getGameController().getGamePlugin());
			BoardLocation loc = getGamePiece().getBoardLocation();
			plugin.resolveBattleHex(loc, "");
			String side = GUB.getGUB().getUserName();
			plugin.addBattleBoard(loc, "", side, GUB.getGUB().getUserName(), true, true);
			Vector pieceVector = UnitGamePiece.this.getGameController().getGamePieces(false);
			UnitGamePiece[] pieces = new UnitGamePiece[pieceVector.size()];
			pieces = (UnitGamePiece[])pieceVector.toArray(pieces);
			pieceVector = UnitGamePiece.this.getGameController().filterGamePiecesByFilter(pieces, GamePiecesToUseInBattleFilter.createIndividualShipsToUse(loc));
			pieces = new UnitGamePiece[pieceVector.size()];
			pieces = (UnitGamePiece[])pieceVector.toArray(pieces);
			plugin.addShipsToBattle(loc,"",side,pieces, true);
		}

		protected void resolveSoloBattle()
		{
			JOptionPane.showMessageDialog(getGamePiece().notifyFrame(),"This is not implemented yet - contact the system administrator.");
		}

		protected void resolveControlledBattle()
		{
			JOptionPane.showMessageDialog(getGamePiece().notifyFrame(),"This is not implemented yet - contact the system administrator.");
		}
		/**
		 * The modal dialog blocks until the user closes it. It is seeded with the current value
		 * and the capacity, the value is stored only on OK, and the dialog is always disposed
		 * afterwards.
		 */
		private void performEditFightersDialog()
		{
			EditAttritionDialog dialog = new EditAttritionDialog(UnitGamePiece.this.getGameController().getGameBoardFrame(),
				EDIT_FIGHTERS,(float)UnitGamePiece.this.getFighters(),UnitGamePiece.this.getFighterCapacity());

			dialog.setModal(true);
			dialog.pack();
			dialog.setVisible(true);

			if(dialog.dialogOK())
			{
				UnitGamePiece.this.setFighters(dialog.getNewFighters());
			}
			dialog.dispose();
		}
		private void performEditHeavyFightersDialog()
		{

			EditAttritionDialog dialog = new EditAttritionDialog(UnitGamePiece.this.getGameController().getGameBoardFrame(),
				EDIT_HEAVY_FIGHTERS,(float)UnitGamePiece.this.getHeavyFighters(),UnitGamePiece.this.getHeavyFighterCapacity());

			dialog.setModal(true);
			dialog.pack();
			dialog.setVisible(true);

			if(dialog.dialogOK())
			{
				// Heavy fighters are whole numbers, so the dialog's value is truncated toward
				// zero. Example: 3.7 becomes 3.
				UnitGamePiece.this.setHeavyFighters((int)dialog.getNewFighters());
			}
			dialog.dispose();
		}
		private void performEditResupplyFightersDialog()
		{

			EditAttritionDialog dialog = new EditAttritionDialog(UnitGamePiece.this.getGameController().getGameBoardFrame(),
				EDIT_RESUPPLY_FIGHTERS,(float)UnitGamePiece.this.getResupplyFighters(),UnitGamePiece.this.getResupplyFighterCapacity());

			dialog.setModal(true);
			dialog.pack();
			dialog.setVisible(true);

			if(dialog.dialogOK())
			{
				// Resupply counts are truncated to whole numbers in the same way as heavy
				// fighters.
				UnitGamePiece.this.setResupplyFighters((int)dialog.getNewFighters());
			}
			dialog.dispose();
		}
		private void performEditResupplyHeavyFightersDialog()
		{

			EditAttritionDialog dialog = new EditAttritionDialog(UnitGamePiece.this.getGameController().getGameBoardFrame(),
				EDIT_RESUPPLY_HEAVY_FIGHTERS,(float)UnitGamePiece.this.getResupplyHeavyFighters(),UnitGamePiece.this.getResupplyHeavyFighterCapacity());

			dialog.setModal(true);
			dialog.pack();
			dialog.setVisible(true);

			if(dialog.dialogOK())
			{
				// Truncated to an int as in the other resupply edit.
				UnitGamePiece.this.setResupplyHeavyFighters((int)dialog.getNewFighters());
			}
			dialog.dispose();
		}
		private void performEditPFsDialog()
		{
			// PF capacity is read directly from the attributes and widened to float to match the
			// dialog's parameters.
			EditAttritionDialog dialog = new EditAttritionDialog(UnitGamePiece.this.getGameController().getGameBoardFrame(),
				EDIT_PFS,(float)UnitGamePiece.this.getNumOfPFs(),
				(float)((UnitGamePieceAttributes)UnitGamePiece.this.attribs).getPFCapacity());

			dialog.setModal(true);
			dialog.pack();
			dialog.setVisible(true);

			if(dialog.dialogOK())
			{
				UnitGamePiece.this.setNumOfPFs((int)dialog.getNewFighters());
			}
			dialog.dispose();
		}
		/**
		 * Recomputes enablement on every show, because locality, unit type and counts can change
		 * after the menu is built. Status items are enabled only for local pieces of unit type 3,
		 * supply only for local pieces, and each remove item only when the matching count is above
		 * zero.
		 */
		public void show(Component invoker, int x, int y)
		{
			super.show(invoker,x,y);
			UnitGamePieceAttributes uattribs = (UnitGamePieceAttributes)UnitGamePiece.this.attribs;

			statusNormal.setEnabled(UnitGamePiece.this.attribs.isLocal() && uattribs.getUnitType() == 3);
			if (statusCrippled != null)
				statusCrippled.setEnabled(UnitGamePiece.this.attribs.isLocal() && uattribs.getUnitType() == 3);

			statusDestroyed.setEnabled(UnitGamePiece.this.attribs.isLocal() && uattribs.getUnitType() == 3);

			supply.setEnabled(UnitGamePiece.this.attribs.isLocal());

			if (destroyFighters != null)
				destroyFighters.setEnabled(UnitGamePiece.this.attribs.isLocal() && (uattribs.getFighters() > 0));

			if (destroyHeavyFighters != null)
				destroyHeavyFighters.setEnabled(UnitGamePiece.this.attribs.isLocal() && (uattribs.getHeavyFighters() > 0));

			if (destroyPFs != null)
				destroyPFs.setEnabled(UnitGamePiece.this.attribs.isLocal() && (uattribs.getNumOfPFs() > 0));

		}
	}






	//attributes accessors

	public void setRace(String val) {
		((UnitGamePieceAttributes)(attribs)).setRace(val);
	}
	/**
	 * Each accessor in this block casts attribs and delegates to it, so this class holds none of
	 * these values itself.
	 */
	public String getRace() {
		return ((UnitGamePieceAttributes)(attribs)).getRace();
	}

	public void setDesignator(String val) {
		((UnitGamePieceAttributes)(attribs)).setDesignator(val);
	}
	public String getDesignator() {
		return ((UnitGamePieceAttributes)(attribs)).getDesignator();
	}

	public void setStatus(String val) {
		((UnitGamePieceAttributes)(attribs)).setStatus(val);
	}
	/**
	 * The status strings "Normal", "Crippled" and "Destroyed" drive sorting, tooltip styling,
	 * counter generation and the status menu. Any other value bypasses all of that special
	 * handling.
	 */
	public String getStatus() {
		return ((UnitGamePieceAttributes)(attribs)).getStatus();
	}
	public int getStatusNumber() {
		return ((UnitGamePieceAttributes)(attribs)).getStatusNumber();
	}

	public void setCurrentSystem(String val) {
		((UnitGamePieceAttributes)(attribs)).setCurrentSystem(val);
	}
	public String getCurrentSystem() {
		return ((UnitGamePieceAttributes)(attribs)).getCurrentSystem();
	}

	public void setFighters(double val) {
		((UnitGamePieceAttributes)(attribs)).setFighters(val);
	}
	/**
	 * Fighters are a double, unlike the other counts. The edit dialog receives them as a float and
	 * stores its result without truncation.
	 */
	public double getFighters() {
		return ((UnitGamePieceAttributes)(attribs)).getFighters();
	}

	public void setHeavyFighters(int val) {
		((UnitGamePieceAttributes)(attribs)).setHeavyFighters(val);
	}
	public int getHeavyFighters() {
		return ((UnitGamePieceAttributes)(attribs)).getHeavyFighters();
	}

	public void setResupplyFighters(int val) {
		((UnitGamePieceAttributes)(attribs)).setResupplyFighters(val);
	}
	public int getResupplyFighters() {
		return ((UnitGamePieceAttributes)(attribs)).getResupplyFighters();
	}

	public void setResupplyHeavyFighters(int val) {
		((UnitGamePieceAttributes)(attribs)).setResupplyHeavyFighters(val);
	}
	public int getResupplyHeavyFighters() {
		return ((UnitGamePieceAttributes)(attribs)).getResupplyHeavyFighters();
	}

	public void setNumOfPFs(int val) {
		((UnitGamePieceAttributes)(attribs)).setNumOfPFs(val);
	}
	public int getNumOfPFs() {
		return ((UnitGamePieceAttributes)(attribs)).getNumOfPFs();
	}

	public void setServerPieceId(int val) {
		((UnitGamePieceAttributes)(attribs)).setServerPieceId(val);
	}
	public int getServerPieceId() {
		return ((UnitGamePieceAttributes)(attribs)).getServerPieceId();
	}

	public void setUnitType(int val) {
		((UnitGamePieceAttributes)(attribs)).setUnitType(val);
	}
	/**
	 * Unit types 1 and 2 keep their image pattern unchanged, type 1 always shows the base image,
	 * and only type 3 can have its status changed from the menu.
	 */
	public int getUnitType() {
		return ((UnitGamePieceAttributes)(attribs)).getUnitType();
	}
	public void setInSupply(boolean val) {
		((UnitGamePieceAttributes)(attribs)).setInSupply(val);
	}
	public boolean getInSupply() {
		return ((UnitGamePieceAttributes)(attribs)).getInSupply();
	}
	public String getFleetName() {
		return ((UnitGamePieceAttributes)(attribs)).getFleetName();
	}
	public short getAttack() {
		return ((UnitGamePieceAttributes)(attribs)).getAttack();
	}
	public short getDefense() {
		return ((UnitGamePieceAttributes)(attribs)).getDefense();
	}
	public int getStatusChangeDamageResolved(String originalStatus, String newStatus)
	{
		return ((UnitGamePieceAttributes)(attribs)).getStatusChangeDamageResolved(originalStatus, newStatus);
	}
	public int getDamageResolvePossibility()
	{
		return ((UnitGamePieceAttributes)(attribs)).getDamageResolvePossibility();
	}
	/**
	 * SummarySort places higher command ratings first within the same race and status.
	 */
	public short getCommandRating()
	{
		return ((UnitGamePieceAttributes)(attribs)).getCommandRating();
	}
	public boolean isShip()
	{
		return ((UnitGamePieceAttributes)(attribs)).isShip();
	}
	public boolean isXShip()
	{
		return ((UnitGamePieceAttributes)(attribs)).isXShip();
	}
	public boolean isFast()
	{
	   return ((UnitGamePieceAttributes)(attribs)).isFast();
	}
	public boolean isTug()
	{
	    return ((UnitGamePieceAttributes)(attribs)).isTug();
	}
	public boolean isScout()
	{
		return ((UnitGamePieceAttributes)(attribs)).isScout();
	}
	public boolean isTender()
	{
		return ((UnitGamePieceAttributes)(attribs)).isTender();
	}

    public boolean isPDU()
    {
    	return ((UnitGamePieceAttributes)(attribs)).isPDU();
    }
    public int getNumberOfPDUs()
    {
    	return ((UnitGamePieceAttributes)(attribs)).getNumberOfPDUs();
    }
    public void setNumberOfPDUs(int pdus)
    {
        ((UnitGamePieceAttributes)(attribs)).setNumberOfPDUs(pdus);
    }
    
    public short getEWFactors()
    {
    	return ((UnitGamePieceAttributes)(attribs)).getEWFactors();
    }
    public short getDroneFactors()
    {
    	return ((UnitGamePieceAttributes)(attribs)).getDroneFactors();
    }

	/**
	 * The capacity check in the menu constructor decides whether the fighter coin and fighter
	 * editing items exist.
	 */
	public float getFighterCapacity()
	{
		return ((UnitGamePieceAttributes)(attribs)).getFighterCapacity();
	}
	public int getHeavyFighterCapacity()
	{
		return ((UnitGamePieceAttributes)(attribs)).getHeavyFighterCapacity();
	}
	public int getResupplyFighterCapacity()
	{
		return ((UnitGamePieceAttributes)(attribs)).getResupplyFighterCapacity();
	}
	public int getResupplyHeavyFighterCapacity()
	{
		return ((UnitGamePieceAttributes)(attribs)).getResupplyHeavyFighterCapacity();
	}
	public int getNormalShipEquivalents()
	{
		return ((UnitGamePieceAttributes)(attribs)).getNormalShipEquivalents();
	}	
	public void refillFighters()
	{
		((UnitGamePieceAttributes)(attribs)).refillFighters();
	}
	/**
	 * A variant of refillFighters that passes ignoreSupply through to the attributes.
	 */
	public void refillFighters(boolean ignoreSupply)
	{
		((UnitGamePieceAttributes)(attribs)).refillFighters(ignoreSupply);
	}
	
	
	
	/**
	 * Passes piece events straight to the superclass with no handling of its own.
	 */
	public void changePiece(PieceEvent pe)
	{
		super.changePiece(pe);
	}
}
