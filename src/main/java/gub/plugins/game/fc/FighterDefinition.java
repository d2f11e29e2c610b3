/*
 * Holds a fighter definition: properties inherited from SimpleDefinition, plus a FighterSSD and an
 * optional Base64-encoded SSD image. It can load from a byte array or from a file. Both paths
 * rebuild the SSD and then set the image from the ssd_image property, or clear it when that
 * property is absent. getImageFileDefinition turns this state into either an embedded-image or a
 * plain image-file reference, and saveDefinition writes the SSD, the image and the remaining
 * properties to one text file. The compressed and library-cache flags are read during loading and
 * image lookup, so they need to be set first.
 */
package gub.plugins.game.fc;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import pd.pfranz.ui.Base64EncodedImage;

/**
 * Encapsulate fighter definition properties
 */
public class FighterDefinition extends SimpleDefinition {

	static final long serialVersionUID = 5134051635129622595L;

	/** Default FC properties loaded from a fixed location */
	public final static String defaultProperties = "default.fighter_properties";

	/**
	 * Null after the no-argument constructor until a load runs; a save in that state ends in
	 * SaveFailedException.
	 */
	FighterSSD ssd;
	Base64EncodedImage image;
	boolean definitionMode;
	private boolean useLibraryCache;
	/**
	 * Read when ssd_image is decoded during a load. The constructors that load cannot set it
	 * beforehand, so they always decode as uncompressed.
	 */
	private boolean compressed = false;

	// Properties left out of the editable set
	static Vector excludedProps = new Vector(); static {
		// The vector is static, so getExcludedProperties hands every instance the same shared
		// list.
		excludedProps.addElement("SSD");
	}

	public FighterDefinition() { 
	}
	public FighterDefinition(String filename, String baseDir, boolean loadAsResource) {
		// Load failures are printed and swallowed, so the caller gets an object whose ssd and
		// image may be unset.
		try { loadDefinition(filename,baseDir,loadAsResource); }
		catch(LoadFailedException e) { e.printStackTrace(); }
	}
	/**
	 * Creates an empty SSD in the given mode without loading anything.
	 */
	public FighterDefinition(boolean definitionMode, boolean includeLocalizations) 	{ 
		this.setDefinitionMode(definitionMode);
		ssd = new FighterSSD();
		ssd.setDefinitionMode(definitionMode);
	}
	public FighterDefinition(byte[] bytes) 
	{ 
		try { 
			loadDefinition(bytes); 
            // Reached only after a successful load, because a failure jumps to the catch. The flag
            // later affects getImageFileDefinition.
            setUseLibraryCache(true);
		} catch (LoadFailedException e) { e.printStackTrace(); }
	}
	public void setDefinitionMode(boolean definitionMode)	{ this.definitionMode=definitionMode; }
	public boolean isInDefinitionMode()	{ return definitionMode; }

	public Vector getExcludedProperties() { return excludedProps; }
	public FighterSSD getSSD() { return ssd; }
	public void setEncodedImage(Base64EncodedImage image) { this.image=image; }
	public Base64EncodedImage getEncodedImage() { return image; }

	/** Get a file definition that contains the image data */
	public ImageFileDefinition getImageFileDefinition(boolean libraryBased) {
		ImageFileDefinition fileDef=null;
		if(image==null) {
			if(ssd==null) return null;
			// With no embedded image, the SSD's image filename is used, tied to the "FC" library
			// when libraryBased is true.
			if(libraryBased) fileDef = new ImageFileDefinition("FC",ssd.getImageFilename());
			else fileDef = new ImageFileDefinition(ssd.getImageFilename());
		} else {
			EmbeddedImageFileDefinition embedded;
			// With an embedded image, the reference points at this definition's own file under the
			// ssd_image key and carries the compressed and cache flags.
			if(libraryBased) embedded = new EmbeddedImageFileDefinition("FC", this.getFilename(), "ssd_image");
			else embedded = new EmbeddedImageFileDefinition( this.getFilename(), "ssd_image");
			embedded.setCompressed(isCompressed());
			embedded.setUseLibraryCache(isUseLibraryCache());
			fileDef=embedded;
		}
		return fileDef;
	}

	public void loadDefaults() throws LoadFailedException {
		// Defaults are read as a resource from the data/sfbol directory.
		readProperties(defaultProperties,"data/sfbol",true);
	}
	public void loadDefinition(byte[] bytes) throws LoadFailedException {
		super.loadDefinition(bytes);
		// Load the SSD out of the same bytes
		ssd = new FighterSSD(bytes);

		// Clearing the image when the property is missing keeps a reload from holding on to an
		// earlier image.
		if(getProperty("ssd_image")!=null) {
			this.image = new Base64EncodedImage(this.isCompressed(),getProperty("ssd_image"));
            } else {
			this.image=null;
		}
	}

	public void loadDefinition(String filename, String baseDir, boolean loadAsResource) throws LoadFailedException {
		super.loadDefinition(filename,baseDir,loadAsResource);
		// In definition mode the SSD is created empty, given the mode, and then loaded. Otherwise
		// its constructor loads it. Either way an IOException becomes a LoadFailedException that
		// names the file.
		if(isInDefinitionMode()) {
			// Load the SSD
			ssd = new FighterSSD();
			ssd.setDefinitionMode(this.isInDefinitionMode());
			try { ssd.loadFighter(filename,baseDir,loadAsResource); 
			} catch(IOException ioe) { throw new LoadFailedException("Load Failed "+filename+" Root Problem:"+ioe); }
		} else {
			try { ssd = new FighterSSD(filename,baseDir,loadAsResource); 
			} catch(IOException ioe) { throw new LoadFailedException("Load Failed "+filename+" Root Problem:"+ioe); }
		}
		if(getProperty("ssd_image")!=null) {
			this.image = new Base64EncodedImage(this.isCompressed(),getProperty("ssd_image"));
		} else {
			this.image=null;
		}
	}

	/** Save the definition out */
	public void saveDefinition(String filename, String baseDir) throws SaveFailedException	{
		PrintWriter output=null;
		try {
			output = new PrintWriter(new FileOutputStream(Util.getFullPath(baseDir,filename,false)));
			output.println("###################");
			output.println("# Fighter Definition");
			output.println("###################");

			// Save out the SSD first
			ssd.saveFighter(output);

			// Finish the definition off
			if(image!=null) {
				output.println("");
				output.println("###################");
				output.println("# SSD Image");
				output.println("###################");
				output.println("ssd_image="+image.encode());
			}
			output.println("");
			output.println("###################");
			output.println("# Fighter Properties");
			output.println("###################");
			Enumeration enumKeys = getProperties().keys();
			while(enumKeys.hasMoreElements()) 
			{
				String key = (String)enumKeys.nextElement();
				// ssd_image is skipped here because the image section above already wrote it from
				// the decoded image.
				if(key.equals("ssd_image")) continue;
				output.println(key+"="+getProperty(key));
			}
			// PrintWriter does not throw on write errors, so checkError is the only way to detect
			// them. Failures are rethrown and wrapped in SaveFailedException.
			if (output.checkError())
				throw new IOException("Error writing fighter definition.");
		} catch(Exception e) { 
			e.printStackTrace();
			// Any failure, including a null ssd, is reported with the directory and file name.
			// Errors from closing the writer are ignored.
			throw new SaveFailedException("Attempt at saving Fighter Definition data to baseDir: "+baseDir+" file: "+filename+" failed.",e);
		} finally { if(output!=null) try { output.close(); } catch(Throwable t) {} }
	}
	public boolean isUseLibraryCache() {
		return useLibraryCache;
	}
	public void setUseLibraryCache(boolean useLibraryCache) {
		this.useLibraryCache = useLibraryCache;
	}
	public boolean isCompressed() {
		return compressed;
	}
	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}
}
