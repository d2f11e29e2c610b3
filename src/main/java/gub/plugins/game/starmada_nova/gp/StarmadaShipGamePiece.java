/*
 * A calculated-facing piece whose createAttributes override supplies
 * StarmadaShipGamePieceAttributes, so each ship carries the Starmada attribute set.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.CalcFacingGamePiece;
import gub.gp.GamePieceAttributes;

/**
 * A ship on the Starmada board. The pieces file names this class; the last '|' field of the
 * piece's attributes there is its ship file.
 */
public class StarmadaShipGamePiece extends CalcFacingGamePiece
{
    public StarmadaShipGamePiece()
    {
        super();
    }

    protected GamePieceAttributes createAttributes()
    {
        return new StarmadaShipGamePieceAttributes(this);
    }
}
