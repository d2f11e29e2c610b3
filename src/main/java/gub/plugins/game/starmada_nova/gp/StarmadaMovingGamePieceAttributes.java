/*
 * Extends the calculated-facing attributes with three Starmada entries. initAttributes seeds them
 * after the base attributes, with an empty race, an empty unit type and a speed of 0. The setters
 * write through setAttribute, and getCurrentSpeed reads the same current_speed key, with 0 as its
 * fallback.
 */
package gub.plugins.game.starmada_nova.gp;

import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

/**
 * Attributes of a Starmada piece that moves: its race, unit type and current speed, next to the
 * facing of the base class.
 */
public class StarmadaMovingGamePieceAttributes extends CalcFacingGamePieceAttributes
{
    static final long serialVersionUID = 3518845226127290437L;

    public StarmadaMovingGamePieceAttributes(GamePiece gp)
    {
        super(gp);
    }

    protected void initAttributes()
    {
        super.initAttributes();
        setAttribute("race", "");
        setAttribute("unit_type", "");
        setAttribute("current_speed", new Integer(0));
    }

    public void setRace(String val)
    {
        setAttribute("race", val);
    }

    public void setUnitType(String val)
    {
        setAttribute("unit_type", val);
    }

    public int getCurrentSpeed()
    {
        return getIntAttribute("current_speed", 0);
    }
}
