/*
 * Callback that receives each TerrainEvent about a terrain piece.
 */
package gub.event;

public interface TerrainListener {
    public void terrainEvent(TerrainEvent event);
}
