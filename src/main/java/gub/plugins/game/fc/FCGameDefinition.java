/*
 * Configures the game with a fixed hex map built with 20 and a board size of 42 by 30.
 */
package gub.plugins.game.fc;

import gub.gd.GameDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class FCGameDefinition extends GameDefinition {
    
    public FCGameDefinition() {
        setFixedMap(true);
        setMap(new HexMap(20));
        setBoardSize(new BoardLocation(42, 30));
        
    }
    
}
