/*
 * Game definition for the marines plugin; its constructor sets every board property, so each
 * instance is configured the same.
 */
package gub.plugins.game.sfm;

import gub.gd.GameDefinition;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.hex.HexMap;

public class StarFleetMarinesGameDefinition extends GameDefinition {
  public StarFleetMarinesGameDefinition() {
    // Fixed hex map, 30 by 20 locations.
    setFixedMap(true);
    setMap(new HexMap(20));
    setBoardSize(new BoardLocation(30, 20));
  }
}
