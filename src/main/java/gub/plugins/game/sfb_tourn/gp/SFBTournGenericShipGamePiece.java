package gub.plugins.game.sfb_tourn.gp;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBGenericShip;

public class SFBTournGenericShipGamePiece extends SFBGenericShip
{

    /** Constructor for creating a game piece from a definition file.
     * @param archetype_counter_name The name of the counter being created.
     * @param resource_key The counter's label
     * @param def_filename The ship definition filename
     */
    public SFBTournGenericShipGamePiece(String archetype_counter_name,
                                        String resource_key,
                                        String def_filename)
    {
        super(archetype_counter_name, resource_key, def_filename);
    }

    /** Constructor to create a game piece from a saved attribute structure
     * @param xml_attributes The attribute structure.
     */
    public SFBTournGenericShipGamePiece(GamePieceAttributes xml_attributes)
    {
        super(xml_attributes);
    }

    /**
     * The no-argument constructor does no setup of its own beyond the superclass default.
     */
    public SFBTournGenericShipGamePiece()
    {
    }

    /** Virtual method to return a flag indicating if this ship is a pirate ship. */
    public boolean isPirate()
    {
        // Fixed at false for every ship of this class, whichever constructor built it, so none is
        // ever treated as a pirate.
        return false;
    }
}
