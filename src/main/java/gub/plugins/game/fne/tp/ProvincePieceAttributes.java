/*
 * Holds the attributes of a province: setters for the original and current owner. The keys for the
 * turn phase of capture and for a long-term capture are only named here and are read and written
 * elsewhere.
 */
package gub.plugins.game.fne.tp;

import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

public class ProvincePieceAttributes extends TerrainPieceAttributes {
	static final long serialVersionUID = 1L;
	public static final String ORIGINAL_OWNER_ATTRIBUTE = "originalOwner";
	public static final String CURRENT_OWNER_ATTRIBUTE = "currentOwner";
	/** the TurnPhase the province was taken in */
	public static final String TURN_PHASE_OF_CAPTURE = "turnPhaseOfCapture";
	/** Boolean: held long enough to count as the captor's */
	public static final String LONG_TERM_CAPTURE = "longTermCapture";

	public ProvincePieceAttributes(TerrainPiece tp) {
		super(tp);
	}

	public void setOriginalOwner(String owner) {
		setAttribute(ORIGINAL_OWNER_ATTRIBUTE, owner, true);
	}

	public void setCurrentOwner(String owner) {
		setAttribute(CURRENT_OWNER_ATTRIBUTE, owner, true);
	}
}
