/*
 * Gives a new campaign definition a HexMap(20) with a board size of BoardLocation(30, 20), with
 * the map not fixed.
 */
package gub.plugins.game.sfb_campaign;

import gub.gd.GameDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class SFBCampaignGameDefinition extends GameDefinition {

    public SFBCampaignGameDefinition() {
        // Hex map; the game master may resize it.
        setFixedMap(false);
        setMap(new HexMap(20));
        setBoardSize(new BoardLocation(30, 20));
    }

}
