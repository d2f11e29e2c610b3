/*
 * Attributes of a seeking weapon. The target, special orders and damage are set at creation, and
 * the target and damage are added to the info columns. Decoding splits the unit type off the end
 * of the encoded text before the parent decodes the rest.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

/**
 * Attributes of a drone or plasma: its type, the unit it seeks and the damage it has taken.
 */
public class SFBSeekingWeaponGamePieceAttributes extends SFBMovingGamePieceAttributes
{
	static final long serialVersionUID = -7349950227342018263L;

	public SFBSeekingWeaponGamePieceAttributes()
	{
	}

	public SFBSeekingWeaponGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	protected void initAttributes()
	{
		super.initAttributes();
		// Target and special orders start as empty strings and damage as 0, so getTarget returns
		// "" rather than null on a new piece.
		setAttribute("target","");
		setAttribute("damage_taken",new Integer(0));
		setAttribute("special_orders","");
	}

	public String getTarget()
	{
		return((String)getAttribute("target"));
	}

	public void setTarget(String target)
	{
		setAttribute("target",target);
	}

	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		vec.addElement("target");
		vec.addElement("damage_taken");
		return(vec);
	}

	/**
	 * The encoded form ends with "|type" (e.g. "Drone"); the rest is decoded as for any piece.
	 * Returns false when there is no '|'.
	 */
	public boolean decode(String code, String pluginId)
	{
		// With "abc|Drone" the type is "Drone" and the parent decodes "abc". Because the last '|'
		// is used, the type itself can hold no '|'.
		if (code.indexOf("|") < 0) return(false);
		String type = code.substring(code.lastIndexOf("|")+1);
		boolean ret = super.decode(code.substring(0,code.lastIndexOf("|")),pluginId);
		// The type is set after the parent has decoded, so it replaces any unit type the rest set.
		setUnitType(type);
		return(ret);
	}
}
