package gub.gp;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;

/**
 * The SimpleDefinition class is the base (parent) class of a parsed definition
 * file.
 */
public class SimpleDefinition implements Serializable {
    /**
     * A fixed id keeps serialized definitions readable as long as the fields stay compatible.
     */
    final static long serialVersionUID = 2553697545662259849L;
    String baseDir;
    String filename;
    /**
     * the key/value pairs of the properties for the definitions
     */
    Hashtable properties = new Hashtable();
    
    /**
     * Standard constructor
     * @param filename Filename to read definition from
     * @param baseDir The folder in which the filename is located
     * @param loadAsResource Whether or not to load as a file of resource
     */
    public SimpleDefinition(String filename, String baseDir, boolean loadAsResource) {
        // Load failures are printed, not thrown. The object then holds only the defaults, and
        // filename and baseDir stay null.
        try {
            loadDefinition(filename, baseDir, loadAsResource);
        } catch (LoadFailedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Alternate constructor
     * @param bytes byte array to read configuration from
     */
    public SimpleDefinition(byte[] bytes) {
        try {
            loadDefinition(bytes);
        } catch (LoadFailedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Alternate constructor
     */
    public SimpleDefinition() {
        // loadDefaults is called from a constructor, so an override runs before the subclass's own
        // field initializers.
        try {
            loadDefaults();
        } catch (LoadFailedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Directive on what properties to exclude from attribute transfers; subclasses
     * should override this method to whatever exclusions are necessary
     * @return a Vector containing the names of the properties to exclude
     */
    public Vector getExcludedProperties() {
        // Null means nothing is excluded. Both readProperties and transferPropsToAttrs accept
        // null.
        return null;
    }
    
    
    /**
     * Load the default properties (for derived classes only; the base class does
     * nothing with this)
     */
    public void loadDefaults() throws LoadFailedException {
        
    }
    
    /**
     * Loads a new definition file from a byte[]
     * @param bytes the byte data representing a definition
     */
    public void loadDefinition(byte[] bytes) throws LoadFailedException {
        // The table is reset first, then defaults are loaded, then the data is read. A key present
        // in the data overrides its default.
        properties = new Hashtable();
        loadDefaults();
        readProperties(bytes);
    }
    
    /**
     * Loads a new definition file.
     * @param filename The filename to load from
     * @param baseDirectory The base directory in which filename is located
     */
    public void loadDefinition(String filename, String baseDirectory,
            boolean loadAsResource) throws LoadFailedException
    {
        properties = new Hashtable();
        loadDefaults();
        readProperties(filename, baseDirectory, loadAsResource);
        // Set only after a successful read. If the read throws, the previous names are kept.
        this.filename = filename;
        this.baseDir = baseDirectory;
    }
    
    /**
     * @return name of filename used to create definition
     */
    public String getFilename() {
        return filename;
    }
    
    /**
     * @param name of filename used to create definition
     */
    public void setFilename(String name) {
        this.filename = name;
    }
    
    /**
     * @return base directory from which definition was loaded
     */
    public String getBaseDir() {
        return baseDir;
    }
       
    /**
     * Puts a value to a key into the properties.
     * @param name Name of the key
     * @param value Value of the key.  If null, removes it from the properties
     */
    public void setProperty(String name, String value) {
        // setProperty never stores null, so after a removal the two-argument getProperty returns
        // its default.
        if (value == null) {
            properties.remove(name);
        } else {
            properties.put(name, value);
        }
    }
    
    /**
     * Get the value stored in the properties hash for the key property name.  Note
     * that this is case sensitive, as called upon the contents of the hashtable
     * @param name the property name
     * @return null if there is no property with that name, the property value otherwise
     */
    public String getProperty(String name) {
        return (String)properties.get(name);
    }
    
    /**
     * Similar to getProperty, but if there is no value stored with the given name,
     * returns the specified default value as passed into the method
     * @see getProperty
     * @param name The property name
     * @param defaultValue The default value to return
     * @return definition's property value
     */
    public String getProperty(String name, String defaultValue) {
        if (!properties.containsKey(name)) {
            return defaultValue;
        }
        return (String)properties.get(name);
    }
    
    /**
     * Get the properties hashtable
     * @return properties hashtable
     */
    public Hashtable getProperties() {
        // Returns the live table, not a copy. Changes made through it alter this definition.
        return properties;
    }

    /**
     *  Maps and converts definition properties to piece attributes
     */
    public static class Convertor {
        /**
         * A null map means the property goes to an attribute of the same name. A list sends the
         * value to every name it holds.
         */
        public ArrayList getAttrMap(String s) {
            return null;
        }
        public Object convertToAttr(String attr, Object val) {
            return val;
        }
    }

    protected static Convertor defaultConvertor = new Convertor();
    

    /**
     * Copies the definition file properties to a new GPA attribute list.
     * @param attr GPA attribute the properties should be copied to
     * @param exclude Vector of any attributes that should be excluded 
     *        from the copy
     */
    public void transferPropsToAttrs(GamePieceAttributes attr, Vector exclude) {
        transferPropsToAttrs(attr, exclude, defaultConvertor);
    }

    public void transferPropsToAttrs(GamePieceAttributes attr, 
            Vector exclude, Convertor conv)
    {
        Enumeration keys = properties.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // Exclusions match property keys, not the mapped attribute names.
            if (exclude != null && exclude.contains(key)) {
                continue;
            }
            Object obj = properties.get(key);
            try {
                ArrayList map = conv.getAttrMap(key);
                if (map == null) {
                    attr.setAttribute(key, conv.convertToAttr(key, obj));
                } else {
                    for (int i=0;i<map.size();i++) {
                        String attrName = (String)map.get(i);
                        attr.setAttribute(attrName, conv.convertToAttr(attrName, obj));
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                attr.setAttribute(key, obj);
            }
        }
    }

    /**
     * Read properties from a byte[].  The properties are just formatted
     * in a Java properties format.
     * @param bytes byte[] object representing a definition
     */
    public void readProperties(byte[] bytes) throws LoadFailedException {
        // Bytes are decoded with the platform default charset.
        BufferedReader buffer = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
        readProperties(buffer);
    }

    /**
     * Reads a properties file into the definition.  The properties are just formatted
     * in a Java properties format.
     * @param filename File to read from
     * @param baseDir Folder the file is stored in
     * @param loadAsResource True if the filename is a resource.
     */
    public void readProperties(String filename, String baseDir, boolean loadAsResource) 
        throws LoadFailedException
    {
        BufferedReader buffer = null;
        try {
            buffer = new BufferedReader(
                    ReaderUtil.getReader(Util.getFullPath(baseDir, filename, loadAsResource), loadAsResource));
        } catch (FileNotFoundException e) {
            throw new LoadFailedException(Util.getFullPath(baseDir, filename, loadAsResource), e);
        }
        readProperties(buffer);
    }

    private void readProperties(BufferedReader buffer) 
            throws LoadFailedException {
        try {
            String line;
            Vector parts;
            Vector excludedProps = getExcludedProperties();
            while ((line = buffer.readLine()) != null) {
                if (line == null) {
                    break;
                }
                // Skips lines that have no '=' or that start with '=', so an empty key is never
                // stored.
                if (line.indexOf("=") <= 0) {
                    continue;
                }
                parts = StringSplitter.splitString(line, "=");
                if (parts != null && parts.size() >= 2) {
                    if (excludedProps != null && excludedProps.contains(parts.elementAt(0))) {
                        continue;
                    }
                    // Only the first two parts of the split are stored.
                    properties.put(parts.elementAt(0),parts.elementAt(1));
                }
            }
        } catch (IOException ioe) {
            throw new LoadFailedException(filename, ioe);
        } finally {
            try {
                buffer.close();
            } catch (IOException e) {}
        }
    }

}
