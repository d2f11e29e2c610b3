/*
 * Fixes the map to a HexMap constructed with 20 and sets the board size to 43 by 30.
 */
package gub.plugins.game.starmada_nova;

import gub.gd.GameDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class StarmadaGameDefinition extends GameDefinition
{
    public StarmadaGameDefinition()
    {
        setFixedMap(true);
        setMap(new HexMap(20));

        setBoardSize(new BoardLocation(43, 30));

    }
}
