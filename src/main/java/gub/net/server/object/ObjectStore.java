/*
 * Keeps a room's objects in a map keyed by each object's id. Adding an object whose id is already
 * present replaces the earlier one. Lookups, removal and existence checks all go through that id.
 */
package gub.net.server.object;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the storage mechanism for managing the uploading
 * and downloading of objects from a client to a room.
 *
 * Each room keeps an ObjectStore.
 */
public class ObjectStore
	{

	// Maps object id's to the objects.
	Map<String,RoomObject> objects = new HashMap<String,RoomObject>();

	/**
	 * Add an object to the store.
	 */
	public void addObject(RoomObject obj)
		{
		// The key is the value of getId() at the time the object is added. Changing the id
		// afterwards leaves the entry under the old key.
		objects.put(obj.getId(), obj);
		}

	/**
	 * Remove this object from the store.
	 */
	public void removeObject(String objectId)
		{
		objects.remove(objectId);
		}

	/**
	 * Remove all objects from the store
	 */
	public void removeAllObjects()
		{
		// The map is replaced rather than cleared, so a collection returned earlier by getObjects
		// keeps showing the old objects.
		objects = new HashMap<String,RoomObject>();
		}
	/**
	 * Returns true if this object is already in the store.
	 */
	public boolean objectExists(String objectId)
		{
		return objects.containsKey(objectId);
		}

	/**
	 * Returns the object having the id or null if there is no such object.
	 */
	public  RoomObject getObject(String objectId)
		{
		return objects.get(objectId);
		}

	/**
	 * Returns a Collection of all the objects in the store.
	 */
	public  Collection getObjects()
		{
		// values() is a live view of the current map: later adds and removes on that same map show
		// up in it.
		return objects.values();
		}

}
