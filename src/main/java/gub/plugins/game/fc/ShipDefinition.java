/*
 * Holds a ship definition: the key/value properties from `SimpleDefinition`, an `SSD` parsed from
 * the same source, and an optional Base64-encoded image kept under the `ssd_image` property. The
 * definition can be loaded from a file, a resource or raw bytes, and each load rebuilds the SSD
 * and the image. `saveDefinition` writes the SSD first, then the image line, then the remaining
 * properties. `getImageFileDefinition` points either at the embedded image or at the image file
 * the SSD names. The compression and library-cache flags are passed on to the image definitions it
 * builds.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

import pd.pfranz.ui.Base64EncodedImage;

public class ShipDefinition extends SimpleDefinition
{
	final static long serialVersionUID = 2121006532747636956L;

	public static final String defaultProperties = "default.ship_properties";
   
	SSD ssd;
	Base64EncodedImage image;
	boolean definitionMode;
	/**
	 * Set true only when the definition is built from bytes; it is passed on to embedded image
	 * definitions.
	 */
	private boolean useLibraryCache;	
	/**
	 * Controls how the embedded image is decoded on load and is also passed to embedded image
	 * definitions.
	 */
	private boolean compressed = false;	
	/**
	 * One static list shared by every instance; `getExcludedProperties` returns it directly.
	 */
	static Vector excludedProps = new Vector();;
   
	static
	{  
		excludedProps.addElement("SSD");
	}

   public ShipDefinition(String filename, String baseDir, boolean loadAsResource) 
   {
		super();
		
		// A load failure is only printed, so the object may exist with no SSD.
		try {
			loadDefinition(filename, baseDir, loadAsResource);
		}
		catch (gub.exceptions.LoadFailedException exc)
		{
			exc.printStackTrace();
		}
	}

   public ShipDefinition(byte[] bytes) 
   {
		super();

		try {
			loadDefinition(bytes);
			
			// Reached only when the byte load succeeded.
			setUseLibraryCache(true);
		}
		catch (gub.exceptions.LoadFailedException exc)
		{
			exc.printStackTrace();
		}
	}

   public ShipDefinition(boolean definitionMode, boolean textBased) 
   {
		super();
		
		setDefinitionMode(definitionMode);
		// Starts with an empty SSD built by `SSD(true)`; no properties or image are loaded.
		ssd = new SSD(true);
	}
	public void setDefinitionMode(boolean mode)
	{
		definitionMode = mode;
	}
	public boolean isInDefinitionMode()
	{
		return definitionMode;
	}
	public Vector getExcludedProperties()
	{
		return excludedProps;
	}
	public SSD getSSD()
	{
		return ssd;
	}
	public void setEncodedImage(Base64EncodedImage image)
	{
		if (this.image != null)
		{
			this.image.nullify();
		}
		
		this.image = image;
	}
	public Base64EncodedImage getEncodedImage()
	{
		return image;
	}
	/**
	 * Returns null when there is neither an embedded image nor an SSD. The flag picks the
	 * constructors that take the "FC" argument.
	 */
	public ImageFileDefinition getImageFileDefinition(boolean useLibraryCacheBased)
	{
		ImageFileDefinition fileDef = null;
		
		if (image == null)
		{
			if (ssd == null)
			{
				return null;
			}
			else
			{
				if (useLibraryCacheBased)
				{
					fileDef = new ImageFileDefinition("FC", ssd.getImageFilename());
				}
				else
				{
					fileDef = new ImageFileDefinition(ssd.getImageFilename());
				}
			}
		}
		else
		{
			EmbeddedImageFileDefinition embedded = null;
			
			if (useLibraryCacheBased)
			{
				embedded = new EmbeddedImageFileDefinition("FC", this.getFilename(), "ssd_image");
			}
			else
			{
				embedded = new EmbeddedImageFileDefinition(this.getFilename(), "ssd_image");
			}

			// The embedded definition reads the image from this definition's own file under
			// `ssd_image`, so it needs the same compression setting used to write it.
			embedded.setUseLibraryCache(isUseLibraryCache());
			embedded.setCompressed(isCompressed());			
			fileDef = embedded;
		}
		
		return fileDef;
	}
	public void loadDefaults()
		throws LoadFailedException
	{
		readProperties(defaultProperties, "data/fc", true);
	}
    /**
     * @param bytes byte[]
     */
    public void loadDefinition(byte[] bytes)
    	throws LoadFailedException
   	{
		super.loadDefinition(bytes);

		// The SSD is parsed from the same bytes as the properties.
		ssd = new SSD(bytes);
		
		if (getProperty("ssd_image") != null)
		{
			image = new Base64EncodedImage(isCompressed(), getProperty("ssd_image"));
		}
		else
		{
			// Cleared so that an image from an earlier load does not survive a reload that has
			// none.
			image = null;
		}
	}		
    /**
     * @param filename java.lang.String
     * @param baseDir java.lang.String
     */
    public void loadDefinition(String filename, String baseDir, boolean loadAsResource)
    	throws LoadFailedException
   	{
		super.loadDefinition(filename, baseDir, loadAsResource);

		// Definition mode builds the SSD with `SSD(true)` and then loads the ship; otherwise the
		// SSD constructor loads it directly.
		if(isInDefinitionMode())
		{
			ssd = new SSD(true);
			ssd.loadShip(filename, baseDir, loadAsResource);
		}
		else
			ssd = new SSD(filename, baseDir, loadAsResource);
		
		if (getProperty("ssd_image") != null)
		{
			image = new Base64EncodedImage(isCompressed(), getProperty("ssd_image"));
		}
		else
		{
			image = null;
		}
	}
 	/**
 	 * Saves the definition to the filesystem using the provided filename.
 	 * @param filename java.lang.String
 	 */
	public void saveDefinition(String filename, String baseDir)
		throws SaveFailedException
	{
		PrintWriter output = null;

		try
		{
			// Opening a `FileOutputStream` replaces any existing file at that path.
			output = new PrintWriter(new java.io.FileOutputStream(Util.getFullPath(baseDir, filename, false)));

			output.println("###################"); 
			output.println("# Ship Definition"); 
			output.println("###################");

			ssd.saveShip(output);

			if (image != null)
			{
				output.println("");
				output.println("###################"); 
				output.println("# SSD Image"); 
				output.println("###################");

				output.println("ssd_image=" + image.encode());
			}

			output.println("");
			output.println("###################"); 
			output.println("# Ship Properties"); 
			output.println("###################");
				
			Enumeration enumKeys = getProperties().keys();

			while (enumKeys.hasMoreElements())
			{
				String key = (String)enumKeys.nextElement();
				
				// The embedded image has already been written above
				if (key.equals("ssd_image")) 
				{
					continue;
				}

				output.println(key + "=" + getProperty(key));
			}
			// `PrintWriter` swallows I/O errors, so `checkError` is the only way to detect a
			// failed write here.
			if (output.checkError())
				throw new java.io.IOException("Error writing ship definition.");

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Every failure, including the one raised above, reaches the caller as
			// `SaveFailedException` carrying the cause.
			throw new SaveFailedException("Attempt at saving Ship Definition data to baseDir: " + baseDir + 
													" file: " + filename + " failed.", ex);
		}
		finally
		{
			if(output != null)
			{
				try
				{
					output.close();
				}
				catch(Throwable th)
				{
				}
			}
		}
   	}
	public void scale(double xScale, double yScale, Graphics2D g2d)
	{
		// The SSD is scaled even when there is no embedded image.
		this.getSSD().scale(xScale, yScale);

		// The image is scaled only when it is embedded. The new size is the original times the
		// factors, e.g. 400x300 at 0.5 gives 200x150.
		if (image == null)
		{
			return;
		}

		Image origImg = image.getImage();
	
		// `ImageIcon` waits for the image to load, so its width and height are known before
		// scaling.
		ImageIcon icon = new ImageIcon(origImg);

		Image img = origImg.getScaledInstance((int)Math.round(icon.getIconWidth() * xScale), (int)Math.round(icon.getIconHeight() * yScale), Image.SCALE_DEFAULT);
	
		image.setImage(img, g2d);
	}
	/**
	 * @return boolean
	 */
	public boolean isUseLibraryCache()
	{
		return useLibraryCache;
	}
	/**
	 * @param useLibraryCache boolean
	 */
	public void setUseLibraryCache(boolean useLibraryCache)
	{
		this.useLibraryCache = useLibraryCache;
	}
	/**
	 * @return boolean
	 */
	public boolean isCompressed()
	{
		return compressed;
	}
	/**
	 * @param compressed boolean
	 */
	public void setCompressed(boolean compressed)
	{
		this.compressed = compressed;
	}
}
