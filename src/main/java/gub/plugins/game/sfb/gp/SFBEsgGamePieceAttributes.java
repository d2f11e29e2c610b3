/*
 * Attribute set of an ESG piece: adds impulse activated, radius, energy and strength left to the
 * base attributes, with blank or zero defaults, and lists them as extra info columns.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

public class SFBEsgGamePieceAttributes extends SFBBaseGamePieceAttributes
{
	static final long serialVersionUID = -1405113437611520893L;

	public SFBEsgGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	protected void initAttributes()
	{
		// The base attributes are set first, so the ESG values, including unit_type, are applied
		// after them.
		super.initAttributes();

		setAttribute("impulse_activated","");
		setAttribute("radius",new Integer(0));
		setAttribute("energy",new Integer(0));
		setAttribute("strength_left",new Integer(0));
		setAttribute("unit_type","ESG");
	}

	/**
	 * An unset strength reads as 0.
	 */
	public int getStrengthLeft()
	{
		if (getAttribute("strength_left") == null) return(0);
		return(((Integer)getAttribute("strength_left")).intValue());
	}

	public void setStrengthLeft(int strength)
	{
		setAttribute("strength_left",new Integer(strength));
	}

	public Vector getInfoColumns()
	{
		// The ESG columns are appended after the base columns, in this order.
		Vector vec = super.getInfoColumns();
		vec.addElement("impulse_activated");
		vec.addElement("radius");
		vec.addElement("energy");
		vec.addElement("strength_left");
		return(vec);
	}
}
