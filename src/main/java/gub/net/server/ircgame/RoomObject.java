package gub.net.server.ircgame;

import com.cedarsoftware.util.io.JsonReader;

import gub.GUB;
import gub.net.GUBNetMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;

/**
 * An object in the game
 */
public class RoomObject {

    private String id;
    private boolean activated;
    private Map attributes = new HashMap();

    /**
     * Default constructor
     */
    public RoomObject() {
    }

    public RoomObject(String objId) {
        id = objId;
    }

    /**
     * Gets id of object
     * @return Id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id of object
     * @param objId String
     */
    public void setId(String objId) {
        id = objId;
    }

    /**
     * Gets activated flag
     * @return boolean
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Sets activated flag on object
     * @param activated boolean
     */
    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * Returns the attributes map
     * @return Map
     */
    public Map getAttributes() {
        return attributes;
    }

    /**
     * Sets the attributes map
     * @param attributes Map
     */
    public void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    /**
     * Sets an attribute
     * @param name String
     * @param value String
     */
    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /**
     * Gets an attribute or returns null if it doesn't exist
     * @param name String
     * @return String
     */
    public String getAttribute(String name) {
        return (String)attributes.get(name);
    }

    /**
     * Decodes an attribute holding a JSON-serialized object and returns the object,
     * or null if the attribute is missing or can't be decoded
     * @param name String
     * @return Object
     */
    public Object getObjectAttribute(String name) {
        String value = getAttribute(name);
        if (value == null) return null;

        // Value is stored either compressed or Base64-encoded
        String str;
        if (IrcGameServer.compressObjects) {
            str = StreamUtil.uncompressString(value);
        } else {
            str = Base64.decodeString(value);
        }
        if (str == null) return null;

        // json-io falls back to the context class loader for a class its own loader refuses
        ClassLoader loader = GUBNetMessage.readableLoader(GUB.getPluginClassLoader().getLoader());
        Thread.currentThread().setContextClassLoader(loader);
        try {
            return JsonReader.jsonToJava(str,
                new HashMap(Collections.singletonMap(JsonReader.CLASSLOADER, loader)));
        } finally {
            Thread.currentThread().setContextClassLoader(loader.getParent());
        }
    }

    /**
     * Returns the class name of the object
     * @return String
     */
    public String getObjectClassName() {
        return (String)getObjectAttribute("obj*ClassName");
    }

}
