/*
 * Shared attribute-name keys that let different UIs find the same entries in a RoomObject's
 * attribute map.
 */
package gub.net.server.object;

/**
 * This class contains constants for use when manipulating attributes inside
 * objects. This is so that various UIs can cooperate when using custom
 * objects, e.g. to get the attribute attached to the GamePiece and such.
 *
 */
public interface ObjectAttributeConstants
	{
	public String GAME_PIECE    = "gp*";
	public String BOARD_OBJECT  = "board*";
	public String BOARD_LIST    = "board_list*";
	public String TERRAIN_PIECE = "terrain*";
	public String LOG_ENTRY     = "log*";
	/**
	 * The value stored under this key is read by RoomObject.getObjectClassName and is decoded like
	 * any other object attribute, not read as plain text.
	 */
	public String OBJECT_CLASSNAME = "obj*ClassName";
	}
