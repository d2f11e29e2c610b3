/*
 * Adds no behaviour to FCShipGamePiece: each constructor only passes its arguments to the matching
 * parent constructor, so a duel ship is built like any other ship.
 */
package gub.plugins.game.fc_tourn.gp;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.gp.FCShipGamePiece;

/**
 * A ship of the duel's pieces file; the ship selection offers only ships of this class.
 */
public class FCTournamentShipGamePiece extends FCShipGamePiece
{
    public FCTournamentShipGamePiece(String pieceID, String label, String shipDef)
    {
        super(pieceID, label, shipDef);
    }

    public FCTournamentShipGamePiece(GamePieceAttributes attribs)
    {
        super(attribs);
    }

    public FCTournamentShipGamePiece()
    {
    }
}
