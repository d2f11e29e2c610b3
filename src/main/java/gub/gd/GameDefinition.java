/*
 * Plain holder of a game's board setup: the map, the board size as a BoardLocation and a flag that
 * fixes the map; each value is stored as given.
 */
package gub.gd;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

/**
 * What board a game is played on: its map, its size and whether the
 * players may change the size.
 */
public class GameDefinition
{
    private Map map;
    private boolean fixedMap;
    private BoardLocation boardSize;

    public Map getMap()
    {
        return map;
    }

    public void setMap(Map map)
    {
        this.map = map;
    }

    public void setFixedMap(boolean fixedMap)
    {
        this.fixedMap = fixedMap;
    }

    public BoardLocation getBoardSize()
    {
        return boardSize;
    }

    public void setBoardSize(BoardLocation boardSize)
    {
        this.boardSize = boardSize;
    }
}
