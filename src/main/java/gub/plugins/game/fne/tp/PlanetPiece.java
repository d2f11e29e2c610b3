/*
 * Terrain piece whose attributes are PlanetPieceAttributes, returned already typed by
 * getAttributes.
 */
package gub.plugins.game.fne.tp;

import gub.tp.TerrainPiece;

/**
 * A planet in a hex; PDUs are stacked on it.
 */
public class PlanetPiece extends TerrainPiece {

	public PlanetPiece() {
		attribs = new PlanetPieceAttributes(this);
	}

	public PlanetPieceAttributes getAttributes() {
		return (PlanetPieceAttributes) attribs;
	}
}
