/*
 * Attributes of a shuttle. At creation it sets an empty mission, no damage and the unit type
 * "Shuttle" after the moving piece attributes. It adds the mission and damage to the info columns
 * after the current speed.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;

import java.util.Vector;

/**
 * Attributes of a shuttle: its mission, the squadron it flies in and the damage it has taken.
 */
public class SFBShuttleGamePieceAttributes extends SFBMovingGamePieceAttributes
{
	static final long serialVersionUID = 2460329151216400178L;

	public SFBShuttleGamePieceAttributes()
	{
	}

	public SFBShuttleGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	protected void initAttributes()
	{
		super.initAttributes();
		setAttribute("mission","");
		setAttribute("damage_taken",new Integer(0));
		// The unit type is set here, so every shuttle starts as "Shuttle" until a decode or setter
		// changes it.
		setAttribute("unit_type","Shuttle");
	}

	public String getMission()
	{
		return((String)getAttribute("mission"));
	}

	public void setMission(String mission)
	{
		setAttribute("mission",mission);
	}

	public String getSquadronName()
	{
		// An unset squadron reads as "", while a ship's squadron reads as null.
		return(getAttribute("squadron") == null ? "" : (String)getAttribute("squadron"));
	}

	public void setSquadronName(String name)
	{
		setAttribute("squadron",name);
	}

	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		vec.addElement("mission");
		vec.addElement("damage_taken");
		return(vec);
	}
}
