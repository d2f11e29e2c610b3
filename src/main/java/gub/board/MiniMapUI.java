/*
 * Declares the single call a mini-map window needs: the game's map.
 */
package gub.board;

import pd.pfranz.map.Map;

/**
 * A window that can show the map of the game.
 */
public interface MiniMapUI {
    public Map getMap();
}
