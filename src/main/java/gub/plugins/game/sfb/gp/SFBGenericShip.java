/*
 * Subclass of SFBShipGamePiece that adds no members; its constructors pass their arguments
 * straight to the parent's.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePieceAttributes;

/**
 * A ship drawn with the generic ship counter of its race; otherwise a ship like any other.
 */
public class SFBGenericShip extends SFBShipGamePiece
{
	public SFBGenericShip(String name,String lbl,String shipDefFile)
	{
		super(name,lbl,shipDefFile);
	}

	public SFBGenericShip(GamePieceAttributes attribs)
	{
		super(attribs);
	}

	public SFBGenericShip()
	{
	}
}
