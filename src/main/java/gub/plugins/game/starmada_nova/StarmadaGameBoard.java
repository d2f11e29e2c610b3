/*
 * Supplies the board with Starmada-specific attributes, keyed by the plugin definition id, and
 * forwards opponent ship-card numbering to those attributes.
 */
package gub.plugins.game.starmada_nova;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;

public class StarmadaGameBoard extends GameBoard
{
    public StarmadaGameBoard(GameController gc)
    {
        super(gc);
    }

    public GameBoardAttributes createAttributes()
    {
        return new StarmadaGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
    }

    public int getOpponentShipCardNumber(String name)
    {
        // The cast assumes the inherited attribs field holds a StarmadaGameBoardAttributes; any
        // other type throws ClassCastException.
        return ((StarmadaGameBoardAttributes)attribs).getOpponentShipCardNumber(name);
    }
}
