package gub.net.server.object;

import com.cedarsoftware.util.io.JsonReader;

import gub.GUB;
import gub.net.GUBNetMessage;
import gub.net.server.Server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pd.pfranz.util.Base64;
import pd.pfranz.util.StreamUtil;

/**
 * Like a GamePiece but more generic. Used for exchange of objects
 * between clients and servers.
 *
 * Only the Room object use these. The rest of the code uses JSON strings.
 */
public class RoomObject
	{
	private String id;
	private boolean activated; // true if the room should process this object upon receipt.
	private Map<String,String> attributes = new HashMap<String,String>();

	/**
	 * Default Constructor.
	 */
	public RoomObject()
		{}


	/**
	 * Construct with this id.
	 */
	public RoomObject(String objId)
		{
		id = objId;
		}

	/**
	 * @return unique id for this object.
	 */
	public String getId()
		{
		return id;
		}

	/**
	 * Sets the unique id for this object.
	 */
	public void setId(String objId)
		{
		id = objId;
		}

	/**
	 * Activated values are true when they require processing
	 * by the UI, which is usually every time they are sent back to
	 * a client by the server. This is used as a grainy filter to
	 * prevent Boards from being re-created when Player moves are received.
	 */
	public boolean isActivated()
		{
		return activated;
		}

	public void setActivated(boolean activated)
		{
		this.activated = activated;
		}

	/**
	 * @return the map of attributes.
	 */
	 public Map getAttributes()
		{
		return attributes;
		}

	/**
	 * Sets a set of attributes upon this object.
	 */
	public void setAttributes(Map attributes)
		{
		this.attributes = attributes;
		}

	/**
	 * Set an attribute for this object. This is usually called
	 * by the uploading of the attributes.
	 */
	public void setAttribute(String name, String value)
		{
		attributes.put(name, value);
		}

	/**
	 * Get the value of this attribute.
	 */
	public String getAttribute(String name)
		{
		return attributes.get(name);
		}

	/**
	 * Returns the attribute as a serialized Object. I.e., if
	 * you decode and de-serialize the attribute, you'll have an
	 * object.
	 */
	public Object getObjectAttribute(String name)
		{
		String value = getAttribute(name);
		if (value == null)
			{
			return null;
			}

		String str;
		if (Server.compressObjects)
			{
			str = StreamUtil.uncompressString(value);
			}
		else
			{
			str = Base64.decodeString(value);
			}

		if (str == null)
			{
			return null;
			}

		// json-io falls back to the context class loader for a class its own loader refuses
		ClassLoader loader = GUBNetMessage.readableLoader(GUB.getPluginClassLoader().getLoader());
		Thread.currentThread().setContextClassLoader(loader);
		Object res;
		try
			{
			res = JsonReader.jsonToJava(str, new HashMap(Collections.singletonMap(JsonReader.CLASSLOADER, loader)));
			}
		finally
			{
			Thread.currentThread().setContextClassLoader(loader.getParent());
			}

		return res;
		}

	/**
	 * There is a convention for attributes to contain the
	 * object's Java *.class name. It will be stored as an
	 * attribute labeled "obj*ClassName" so this method will
	 * return its value.
	 *
	 * @return the name of the Java class for this object.
	 */
	public String getObjectClassName()
		{
		return (String) getObjectAttribute(ObjectAttributeConstants.OBJECT_CLASSNAME);
		}
	}
