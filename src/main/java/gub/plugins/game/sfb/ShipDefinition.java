/*
 * Holds one starship's data sheet (an SSD object), its EAF and an optional embedded Base64 image,
 * plus the key/value properties inherited from SimpleDefinition. Loading reads the properties
 * first and then uses the text_based and summary_ssd flags (through getSSDType) to pick the SSD
 * subclass that parses the same data. In definition mode it fills eafDef instead of eaf. After an
 * SSD is built, the format properties are set to null, and saving regenerates them from the SSD's
 * class. saveDefinition writes a sectioned properties-style text file, and getJSonDefinition
 * builds the same content as one JSON object.
 */
package gub.plugins.game.sfb;

import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.EmbeddedImageFileDefinition;
import gub.gp.ImageFileDefinition;
import gub.gp.SimpleDefinition;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import pd.pfranz.ui.Base64EncodedImage;

/**
 * Contains all the information associated with a starship: SSD, EAF,
 * image, and other attributes
 */
public class ShipDefinition extends SimpleDefinition {
    /**
     * Kind codes are used by the blank-definition constructor, returned by getSSDType and turned
     * back into the text_based/summary_ssd flags when saving.
     */
    public static final int TEXT_SSD = 0;
    public static final int OLD_SSD = 1;
    public static final int NEW_SSD = 2;

	static final long serialVersionUID = 2121006532747636956L;
    public static final String defaultProperties = "default.ship_properties";
    SSD ssd;
    /**
     * After any load, only one of eaf and eafDef is non-null: eaf in normal mode, eafDef in
     * definition mode.
     */
    Eaf eaf;
    EafDefinition eafDef;
    Base64EncodedImage image;
    /**
     * Chooses which branch loadDefinition(String, String, boolean) takes. The filename constructor
     * loads before this can be set, so that load sees the default false and takes the normal-mode
     * branch.
     */
    boolean definitionMode;
    
    private boolean useLibraryCache;
    /**
     * Passed to Base64EncodedImage when decoding the ssd_image property and copied into embedded
     * image definitions. The loading constructors decode immediately, so they decode with this
     * default of false.
     */
    private boolean compressed = false;
    
    private String pluginId;
    
    /**
     * Shared by every instance and returned as-is by getExcludedProperties, so changes made
     * through that Vector affect all ship definitions.
     */
    static final Vector excludedProps = new Vector();
    static {
        // Property names that belong to the SSD or EAF portions of the definition
        // rather than to this definition itself; returned by 'getExcludedProperties()'.
        excludedProps.addElement("SSD");
        excludedProps.addElement("REFIT_SETTINGS");
        excludedProps.addElement("REFIT_NAME");
        excludedProps.addElement("REFIT");
        excludedProps.addElement("TextSSD");
        
        excludedProps.addElement("title");
        excludedProps.addElement("titleFont");
        
        excludedProps.addElement("EAF");
    }
    /**
     * Loads from in-memory bytes and then turns on the library cache for embedded images. A
     * LoadFailedException is only printed, so a failed load still returns an object, with whatever
     * fields were set before the failure.
     */
    public ShipDefinition(byte[] bytes) {
        super();
        
        try {
            loadDefinition(bytes);
            setUseLibraryCache(true);
        }catch(LoadFailedException lfe) {
            // Shouldn't really ever happen, unless something goes really wrong
            lfe.printStackTrace();
        }
    }
    public ShipDefinition(String filename, String baseDir, boolean loadAsResource) {
        super();
        
        try {
            loadDefinition(filename, baseDir, loadAsResource);
        }catch(LoadFailedException lfe) {
            // Shouldn't really ever happen, unless something goes really wrong
            lfe.printStackTrace();
        }
    }
    /**
     * Builds an empty definition of the given kind. A kindOf other than the three constants leaves
     * ssd null. Definition mode gets an empty EafDefinition, and normal mode gets an empty Eaf.
     */
    public ShipDefinition(boolean definitionMode, int kindOf) {
        super();
        
        setDefinitionMode(definitionMode);
        
        switch(kindOf) {
            case TEXT_SSD: ssd = new TextSSD(true); break;
            case OLD_SSD: ssd = new SSD(true); break;
            case NEW_SSD: ssd = new AbbrevSSD(true); break;
        }
        
        if (definitionMode == true) {
            eafDef = new EafDefinition();
        }else {
            eaf = new Eaf();
        }
    }
    
    public void setDefinitionMode(boolean definitionMode) {
        this.definitionMode = definitionMode;
    }
    public boolean isInDefinitionMode() {
        return definitionMode;
    }
    public Vector getExcludedProperties() {
        return excludedProps;
    }
    
    public Eaf getEaf() {
        return eaf;
    }
    public EafDefinition getEafDefinition() {
        return eafDef;
    }
    public void setEafDefinition(EafDefinition eafDef) {
        this.eafDef = eafDef;
    }
    
    public SSD getSSD() {
        return ssd;
    }
    
    public void setEncodedImage(Base64EncodedImage image) {
        if (this.image != null) {
            // The image being replaced is nullified first, so any other holder of the old image
            // object should not rely on it afterwards.
            this.image.nullify();
        }
        this.image = image;
    }
    public Base64EncodedImage getEncodedImage() {
        return image;
    }
    /**
     * Returns null only when there is neither an embedded image nor an SSD. Without an embedded
     * image, the path comes from the SSD's image filename. With one, the definition points back at
     * this definition's own file and its ssd_image key, and carries the compression and cache
     * flags so the image can be decoded the same way.
     */
    public ImageFileDefinition getImageFileDefinition(boolean relativeToPlugin) {
        ImageFileDefinition fid = null;
        
        if (image == null) {
            if (ssd == null) {
                return null;
            }else if (relativeToPlugin) { // make it relative to the plugin
                fid = new ImageFileDefinition(getPluginId(), ssd.getImageFilename());
            }else { // relative to the game file
                fid = new ImageFileDefinition(ssd.getImageFilename());
            }
        }else {
            EmbeddedImageFileDefinition efid = null;
            // Has an embedded image...
            if (relativeToPlugin) {
                // make it relative to the plugin
                efid = new EmbeddedImageFileDefinition(getPluginId(), getFilename(), "ssd_image");
            }else {
                // relative to the game file
                efid = new EmbeddedImageFileDefinition(getFilename(), "ssd_image");
            }
            efid.setCompressed(isCompressed());
            efid.setUseLibraryCache(isUseLibraryCache());
            fid = efid;
        }
        return fid;
    }
    
    /**
     * A built SSD object decides the type; the properties are consulted only while ssd is null.
     * Example with ssd null: text_based "1" gives TEXT_SSD even if summary_ssd is also "1";
     * text_based "0" with summary_ssd "1" gives NEW_SSD; neither set gives OLD_SSD.
     */
    public int getSSDType() {
        // Try each of the possible types one by one...
        
        // If the ssd is set to a particular type, use it
        // Otherwise, use the properties to determine it
        if (ssd == null) {
            // If no ssd property is set either, we will assume old
            if ((getProperty("text_based") == null) && (getProperty("summary_ssd") == null))
                return OLD_SSD;
            
            if ("1".equals(getProperty("text_based")))
                return TEXT_SSD;
            else if ("1".equals(getProperty("summary_ssd")))
                return NEW_SSD;
            else
                return OLD_SSD;
        }else {
            if (ssd instanceof TextSSD)
                return TEXT_SSD;
            else if (ssd instanceof AbbrevSSD)
                return NEW_SSD;
            // Any SSD that is neither a TextSSD nor an AbbrevSSD, including the base SSD class,
            // counts as OLD_SSD.
            return OLD_SSD;
        }
    }
    
    /**
     * Loads the default properties for a ship definition
     */
    public void loadDefaults() throws LoadFailedException {
        // Reads the defaults file from the data/sfbol directory as a resource.
        readProperties(defaultProperties, "data/sfbol", true);
    }
    public void loadDefinition(byte[] ssdData) throws LoadFailedException {
        // The superclass load must run first, because getSSDType reads the properties it fills in.
        // If ssd is still set from an earlier load, getSSDType returns that object's type instead
        // of reading the new flags.
        super.loadDefinition(ssdData);
        
        switch(getSSDType()) {
            case TEXT_SSD: ssd = new TextSSD(ssdData); break;
            case OLD_SSD: ssd = new SSD(ssdData);break;
            case NEW_SSD: ssd = new AbbrevSSD(ssdData); break;
        }
        
        // This byte-array path always builds the play-mode Eaf and clears eafDef, whatever
        // definitionMode says.
        eaf = new Eaf(ssdData);
        eafDef = null;
        
        // Check for image
        if (getProperty("ssd_image") != null) {
            image = new Base64EncodedImage(isCompressed(), getProperty("ssd_image"));
        }else {
            image = null;
        }
        
        // Resets the properties - in case they were set or not set
        setProperty("text_based", null);
        setProperty("summary_ssd", null);
        
        setProperty("title", null);
        setProperty("titleFont", null);
        setProperty("titleColor", null);
        setProperty("damage_color", null);
        setProperty("text_color", null);
        setProperty("box_fill_color", null);
        
        // Unlike the file-based load, this path also sets the image size properties to null.
        setProperty("imageSizeX", null);
        setProperty("imageSizeY", null);

    }
    public void loadDefinition(String filename, String baseDir, boolean loadAsResource) throws LoadFailedException {
        super.loadDefinition(filename, baseDir, loadAsResource);
        
        if (isInDefinitionMode() == true) {
            switch(getSSDType()) {
                case TEXT_SSD: ssd = new TextSSD(true); break;
                case OLD_SSD: ssd = new SSD(true); break;
                case NEW_SSD: ssd = new AbbrevSSD(true); break;
            }
            
            // Definition mode builds an empty SSD of the detected kind and then has it read the
            // ship file. A false result becomes a LoadFailedException, which the filename
            // constructor only prints.
            boolean loaded = ssd.loadShip(filename, baseDir, loadAsResource);
            if (!loaded) {
                throw new LoadFailedException("Errors loading ship");
            }
            
            eafDef = new EafDefinition(filename, baseDir, loadAsResource);
            eaf = null;
        }else { // Normal mode
            switch(getSSDType()) {
                case TEXT_SSD: ssd = new TextSSD(filename, baseDir, loadAsResource); break;
                case OLD_SSD: ssd = new SSD(filename, baseDir, loadAsResource);break;
                case NEW_SSD: ssd = new AbbrevSSD(filename, baseDir, loadAsResource); break;
            }
            
            eaf = new Eaf(filename, baseDir, loadAsResource);
            eafDef = null;
        }
        
        // Check for image
        if (getProperty("ssd_image") != null) {
            image = new Base64EncodedImage(isCompressed(), getProperty("ssd_image"));
        }else {
            image = null;
        }
        
        // Resets the properties - in case they were set or not set
        setProperty("text_based", null);
        setProperty("summary_ssd", null);
        
        setProperty("title", null);
        setProperty("titleFont", null);
        setProperty("titleColor", null);
        setProperty("damage_color", null);
        setProperty("text_color", null);
        setProperty("box_fill_color", null);
    }
    /**
     * Writes, in order: the SSD, the image when present, the EAF definition section (whose header
     * appears even when eafDef is null), the two type flags and then every other property. The two
     * catch-all branches wrap any exception, including a failed write, in a SaveFailedException,
     * and the finally block closes the writer in every case.
     */
    public void saveDefinition(String filename, String baseDir) throws SaveFailedException {
        PrintWriter output = null;
        
        try {
            output = new PrintWriter(new FileOutputStream(Util.getFullPath(baseDir, filename, false)));
            
            output.println("###################");
            output.println("# Ship Definition");
            output.println("###################");
            ssd.saveShip(output);
            
            if (image != null) {
                output.println("");
                output.println("###################");
                output.println("# SSD Image");
                output.println("###################");
                output.println("ssd_image=" + image.encode());
            }
            
            output.println("");
            output.println("###################");
            output.println("# EAF Definition");
            output.println("###################");
            if (eafDef != null) {
                eafDef.saveDefinition(output);
            }
            
            output.println("");
            output.println("###################");
            output.println("# Ship Properties");
            output.println("###################");
            // Loading sets these two properties to null, so in the saved file they come from this
            // switch, derived from the SSD's actual class.
            switch(getSSDType()) {
                case TEXT_SSD:
                    output.println("text_based=1");
                    output.println("summary_ssd=0");
                    break;
                case OLD_SSD:
                    output.println("text_based=0");
                    output.println("summary_ssd=0");
                    break;
                case NEW_SSD:
                    output.println("text_based=0");
                    output.println("summary_ssd=1");
                    break;
            }
            Enumeration enumKeys = getProperties().keys();
            String key;
            while(enumKeys.hasMoreElements()) {
                key = (String)enumKeys.nextElement();
                // the ssd_image, is already saved above...  no need to save the same data twice
                if (key.equals("ssd_image"))
                    continue;
                // Each remaining property is written as one key=value line, in the order the
                // properties table enumerates its keys.
                output.println(key+"="+getProperty(key));
            }
            // PrintWriter does not throw on I/O errors, so checkError is the only way a failed
            // write reaches the SaveFailedException below.
            if (output.checkError())
                throw new java.io.IOException("Error writing ship definition.");
        }catch(Exception e) {
            e.printStackTrace();
            throw new SaveFailedException("Attempt at saving Ship Definition data to baseDir: "+ baseDir +" file: "+ filename +" failed.", e);
        }finally {
            if (output != null)
                try {output.close();} catch (Throwable t) {}
        }
    }
    public void saveJSonDefinition(String filename, String baseDir) throws SaveFailedException {
        PrintWriter output = null;

        try {
            output = new PrintWriter(new FileOutputStream(Util.getFullPath(baseDir, filename, false)));

            output.println( getJSonDefinition() );
            if (output.checkError())
                throw new java.io.IOException("Error writing ship definition.");
        }catch(Exception e) {
            e.printStackTrace();
            throw new SaveFailedException("Attempt at saving Ship Definition data to baseDir: "+ baseDir +" file: "+ filename +" failed.", e);
        }finally {
            if (output != null)
                try {output.close();} catch (Throwable t) {}
        }
    }
    /**
     * The result has this shape: { "ssd": <SSD JSON>, optional "ssd_image" string, optional
     * "eaf_def" object, "text_based" : 0 or 1, "summary_ssd" : 0 or 1, then each property as "key"
     * : "value" }. For example, an AbbrevSSD with a property name=X gives ..., "text_based" : 0,
     * "summary_ssd" : 1, "name" : "X"}. The type flags are written as numbers; property values are
     * always quoted strings.
     */
    public String getJSonDefinition() {
        StringBuilder b = new StringBuilder();

        b.append("{");
        b.append(" \"ssd\": ");
        b.append(ssd.createJson());
        if (image != null) {
            b.append(", \"ssd_image\" : \"");
            b.append(image.encode());
            b.append("\"\n");
        }
        // eaf_def appears only when an EafDefinition is held, which after loading means definition
        // mode.
        if (eafDef != null) {
            b.append(", \"eaf_def\" : ");
            b.append(eafDef.createJSon());
        }
        switch (getSSDType()) {
            case TEXT_SSD:
                b.append(", \"text_based\" : 1");
                b.append(", \"summary_ssd\" : 0");
                break;
            case OLD_SSD:
                b.append(", \"text_based\" : 0");
                b.append(", \"summary_ssd\" : 0");
                break;
            case NEW_SSD:
                b.append(", \"text_based\" : 0");
                b.append(", \"summary_ssd\" : 1");
                break;
        }

        Enumeration enume = getProperties().keys();
        String key;
        while (enume.hasMoreElements()) {
            key = (String) enume.nextElement();
            // the ssd_image, is already saved above...  no need to save the same data twice
            if (key.equals("ssd_image"))
                continue;
            b.append(", \"");
            b.append(key);
            b.append("\" : \"");
            b.append(getProperty(key));
            b.append("\"");
        }
        b.append("}");
        return b.toString();
    }
    
    public String getPluginId() {
        // Falls back to "SFB" on first use when no plugin id was set; getImageFileDefinition uses
        // this for plugin-relative paths.
        if (pluginId == null)
            pluginId = "SFB";
        return pluginId;
    }
    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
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
