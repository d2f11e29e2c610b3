package gub.plugins.game.fne.gp;

import gub.GUB;
import gub.Util;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fne.FNEGamePlugin;

import java.awt.Image;
import java.io.File;
import java.util.Vector;

/**
 * A fleet counter. Its chat text summarizes every piece in its stack.
 */
public class FleetGamePiece extends UnitGamePiece
{
	// --------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------

	public FleetGamePiece(String name, String lbl)
	{
		super(name, lbl);
	}

	public FleetGamePiece(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	public FleetGamePiece()
	{
		super();
	}

	/**
	 *  Returns the filename of the image to use for the game piece, without the
	 *  file pattern.
	 *  Also sets the baseImage for this game piece.
	 */
	protected String getBaseFileNameFromPattern(String imagePatternName)
	{
		String debugString = "STB:IMAGE:getBaseFileNameFromPattern:Counter " + getRace() + "/" + getDesignator() + ":";
		// Try looking for a specific filename first (non-generic counter)
		String fileToTry = imagePatternName;
		// If there is no '#' in the pattern, insert the replacement string before the .gif extension on the file
		if(fileToTry.indexOf("#") < 0)
		{
			// replaceFirst treats its first argument as a regular expression, so the dot matches
			// any character.
			fileToTry = fileToTry.replaceFirst(".gif", ((UnitGamePieceAttributes)attribs).getPatternReplacementString() + ".gif");
		}
		// Otherwise, put in the replacement string for the '#' in the pattern
		else
		{
			fileToTry = imagePatternName.replaceFirst("#", ((UnitGamePieceAttributes)attribs).getPatternReplacementString());
		}
	
		try
		{
			System.out.println(debugString + " trying specific piece, fileToTry=" + fileToTry);
			// Tried in order: a specific file, then the generic file, then the default counter
			// image. Any load error counts as not found.
			baseImage = loadFleetImage(fileToTry);
		}
		catch(Throwable t)
		{
			baseImage = null;
		}
	
		// If we didn't find it, then instead of inserting the replacement string into the filename, just leave out the #
		if(baseImage == null)
		{
			// Drops the '#' from the original pattern. When the pattern has no '#', the unchanged
			// pattern is tried.
			fileToTry = imagePatternName.replaceFirst("#", "");
			try
			{
				System.out.println(debugString + " trying generic piece, fileToTry=" + fileToTry);
				baseImage = loadFleetImage(fileToTry);
			}
			catch(Throwable t)
			{
				baseImage = null;
			}
		}
	
		// If we still didn't find it, then use the default counter image
		if(baseImage == null)
		{
			baseImage = FNEGamePlugin.getDefaultCounterImage();
		}
		// This is the last name tried, so when the default image is used it is the generic name.
		return fileToTry;
	}

	/**
	 * Looks in the image holder first, then the library, then the plugin's images resources. It
	 * returns null if none of them yields an image. The File is used only for the log line.
	 */
	private Image loadFleetImage(String imageFilename)
	{
		String debugString = "STB:IMAGE:loadFleetImage:Counter " + getRace() + "/" + getDesignator() + ":";
    	Image gpImage = null;

		String dir = GUB.getLibraryDir(getGamePlugin().getPluginId());
		String path = Util.getFullPath(dir, imageFilename, false);
		File file = new File(path);

		// Check to see if the image is in the image holder
		gpImage = getImageHolder().getImage(imageFilename);
		if(gpImage == null)
		{
			System.out.println(debugString + "File = " + file.getPath());
			// Is it in the library?
			if(Util.existsInLibrary(getGamePlugin().getPluginId(), imageFilename))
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
			// If not, then check the resources
			else
			{
				try
				{
					String resPath = Util.getFullPath(getGamePlugin().getPluginDir()+"/images", imageFilename, true);
					System.out.println(debugString + "resPath=" + resPath);
					gpImage = Util.loadImage(resPath, true).getImage();
				}
				catch(Throwable t)
				{
					gpImage = null;
				}
			}
		}

		return gpImage;
	}

	public String getChatLineID()
	{
		// Output looks like "<race> <label> consisting of 4 Ships, 20 AF,6.0 ftrs".
		Vector ids = getAllStackPieceIds(false);

		// Calculate the summary information
		FNEPiecesSummary totals = new FNEPiecesSummary();

		for (int i = 0; i < ids.size(); i++)
		{
			totals.addShip((UnitGamePiece)getGameController().getGamePiece((String)ids.elementAt(i)));
		}

		StringBuffer buf = new StringBuffer();
		buf.append(getRace() + " " + getLabel());
		buf.append(" consisting of ");
		buf.append(totals.getShipEquivalents() + " Ships, ");
		buf.append(totals.getAttack() + " AF,");
		buf.append(totals.getFighters() + " ftrs");

		return buf.toString();
	}
};
