/*
 * Keeps game objects in a map keyed by each object's id, so adding an object whose id is already
 * present replaces the earlier entry.
 */
package gub.net.server.ircgame;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ObjectStore {
    Map<String, RoomObject> objects = new HashMap<>();

    public void addObject(RoomObject obj) {
        objects.put(obj.getId(), obj);
    }

    public void removeObject(String objectId) {
        objects.remove(objectId);
    }

    /**
     * Removes all objects from game
     */
    public void removeAllObjects() {
        // A fresh map is assigned rather than clearing the old one, so collections already
        // returned by getObjects keep showing the former objects.
        objects = new HashMap<>();
    }

    public boolean objectExists(String objectId) {
        return objects.containsKey(objectId);
    }

    public RoomObject getObject(String objectId) {
        return objects.get(objectId);
    }

    public Collection getObjects() {
        return objects.values();
    }
}
