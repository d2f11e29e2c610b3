/*
 * Creates terrain pieces by reflection: createTerrainPiece loads the named class, calls its
 * no-argument constructor and writes the definition's name under "type", the same key
 * getChatLineID reads. Any failure prints the stack trace and returns null, so callers must handle
 * null.
 */
package gub.tp;

import gub.Util;
import gub.plugins.game.GamePlugin;

/**
 * A kind of terrain a plug-in offers: its name and the class of its pieces.
 */
public class TerrainPieceDefinition {
    public static final String TYPE = "type";
    protected String name;
    protected String className;

    public TerrainPieceDefinition(String name, String className) {
        this.name = name;
        this.className = className;
    }

    /** A new piece of the class, its type set to the definition's name. */
    public TerrainPiece createTerrainPiece(GamePlugin plugin) {
        try {
            TerrainPiece tp = (TerrainPiece) Util.loadClass(className).newInstance();
            tp.getAttributes().setAttribute(TYPE, name, false);
            return tp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
