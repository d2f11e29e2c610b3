/*
 * Configures the FNE game definition with a non-fixed hex map and a default board size of 20 by
 * 15.
 */
package gub.plugins.game.fne;

import gub.gd.GameDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class FNEGameDefinition extends GameDefinition {

    public FNEGameDefinition() {
        // Hex map; a game file sets the size it is played on.
        setFixedMap(false);
        setMap(new HexMap(45));
        setBoardSize(new BoardLocation(20, 15));
    }

}
