package gub.gp;

import gub.GUB;
import gub.plugins.game.LibraryFileCache;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ImageIcon;

import pd.pfranz.ui.Base64EncodedImage;

/**
 * Image stored Base64-encoded inside a property of a definition file, instead of as its own image
 * file.
 */
public class EmbeddedImageFileDefinition extends ImageFileDefinition {
	static final long serialVersionUID = -695166437761267984L;
	private boolean useLibraryCache;
	private boolean compressed;
	/** name of the definition property holding the Base64 encoded image */
	protected String property;

	public EmbeddedImageFileDefinition(String pluginId, String filename, String property) {
		super(pluginId, filename);
		this.property = property;
	}
	public EmbeddedImageFileDefinition(String filename, String property) {
		super(filename);
		this.property = property;
	}
	/**
	 * 
	 * Convenience method for directly getting the Image embedded in a definitions file.
	 * 
	 * @param baseDir
	 * @param loadAsResource
	 * @return the decoded image
	 * @throws FileNotFoundException if the file or the property can't be found
	 */
	public ImageIcon getImage(String baseDir, boolean loadAsResource) throws FileNotFoundException {
		baseDir = getBaseDir(baseDir);
		loadAsResource = getLoadAsResource(loadAsResource);
		SimpleDefinition def = null;
		// From the plugin's library cache, baseDir and loadAsResource are not used. A cache
		// IOException is rethrown as FileNotFoundException, so callers handle a single exception
		// type.
		if (isUseLibraryCache()) {
			LibraryFileCache cache = GUB.getGameLibraryCache(getPluginId());
			try {
				def = new SimpleDefinition(cache.get(filename));
			} catch (IOException ex) {
				throw new FileNotFoundException("Filename <" + filename + "> not in cache ");
			}
		} else {
			def = new SimpleDefinition(filename,baseDir,loadAsResource);
		}
		// A missing property is also reported as FileNotFoundException.
		if(def.getProperty(property)==null) {
			throw new FileNotFoundException("Property not not");
		}
		// The compressed flag must match how the property value was encoded.
		Base64EncodedImage file = new Base64EncodedImage(isCompressed(), def.getProperty(property));
		def = null;
		return new ImageIcon(file.getImage());
		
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
