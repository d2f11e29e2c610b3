/*
 * Holds the attributes of a planet terrain piece: a planet type and an owning empire stored under
 * named keys. The constructor also sets up an empty stack of piece ids for the pieces stacked on
 * the planet.
 */
package gub.plugins.game.fne.tp;

import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.util.Vector;

public class PlanetPieceAttributes extends TerrainPieceAttributes {
	static final long serialVersionUID = 1L;
	public static final String PLANET_TYPE = "planetType";
	public static final String OWNING_EMPIRE = "owningEmpire";

	public PlanetPieceAttributes(TerrainPiece tp) {
		super(tp);
		// A planet holds the pieces stacked on it, none at first.
		attributes.put(STACK_PIECE_IDS, new Vector());
	}

	public void setPlanetType(String type) {
		setAttribute(PLANET_TYPE, type, true);
	}

	public void setOwningEmpire(String race) {
		setAttribute(OWNING_EMPIRE, race, true);
	}
}
