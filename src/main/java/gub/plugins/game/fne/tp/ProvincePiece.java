/*
 * Builds a province terrain piece. The constructor installs province attributes and tags them with
 * the Province type. addHex then grows the group of board locations the province covers, one hex
 * per call.
 */
package gub.plugins.game.fne.tp;

import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.util.Vector;

import pd.pfranz.map.BoardLocation;

/**
 * A province: a group of hexes with an original and a current owner.
 */
public class ProvincePiece extends TerrainPiece {
	public static final String PROVINCE = "Province";

	public ProvincePiece() {
		attribs = new ProvincePieceAttributes(this);
		attribs.setAttribute(TerrainPieceAttributes.TYPE, PROVINCE, false);
	}

	public ProvincePieceAttributes getAttributes() {
		return (ProvincePieceAttributes) attribs;
	}

	public void addHex(BoardLocation loc) {
		Object group = attribs.getAttribute(TerrainPieceAttributes.BOARD_LOCATION_GROUP);
		// A group that is missing or is not a Vector starts a new Vector, so the first hex creates
		// the group. The list is stored back whether it is the new one or the existing one.
		Vector hexes = group instanceof Vector ? (Vector) group : new Vector();
		hexes.addElement(loc);
		attribs.setAttribute(TerrainPieceAttributes.BOARD_LOCATION_GROUP, hexes, true);
	}
}
