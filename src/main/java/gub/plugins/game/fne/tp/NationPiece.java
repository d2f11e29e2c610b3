/*
 * Marks a terrain piece as a nation through its type attribute, stores the nation's name, and
 * reads back its board location group as hexes.
 */
package gub.plugins.game.fne.tp;

import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.util.Vector;

import pd.pfranz.map.BoardLocation;

/**
 * The terrain of a faction's nation, found by its "Nation" attribute.
 */
public class NationPiece extends TerrainPiece {
	public static final String NATION = "Nation";

	public NationPiece() {
		attribs = new TerrainPieceAttributes(this);
		attribs.setAttribute(TerrainPieceAttributes.TYPE, NATION, false);
	}

	public void setNation(String name) {
		attribs.setAttribute(NATION, name, true);
	}

	public BoardLocation[] getHexes() {
		Object group = attribs.getAttribute(TerrainPieceAttributes.BOARD_LOCATION_GROUP);
		// A missing or non-Vector group yields an empty array rather than null, so callers can
		// loop without a check.
		if (!(group instanceof Vector)) {
			return new BoardLocation[0];
		}
		return (BoardLocation[]) ((Vector) group).toArray(new BoardLocation[0]);
	}
}
