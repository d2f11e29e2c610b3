/*
 * Stores the state of a piece that moves as named attributes on the piece's attribute object:
 * speed, whether impulse use is on, the turn's speed plot, turn mode, movement cost, damage taken,
 * phaser capacitor use and the status of each weapon box. The impulse flag and the speed are set
 * at creation. Every other getter supplies a default when its attribute is unset, so callers need
 * not check for null. The seeking weapon, ship and shuttle attribute classes extend it and add
 * their own attributes and info columns after these.
 */
package gub.plugins.game.sfb.gp;

import gub.gp.GamePiece;
import gub.plugins.game.sfb.SystemBoxStatus;

import java.util.Vector;

/**
 * Attributes of the pieces that move: speed, whether the impulse engine pays for a move, the speed
 * plot of the turn, turn mode, movement cost and the use of the weapon boxes.
 */
public class SFBMovingGamePieceAttributes extends SFBBaseGamePieceAttributes
{
	static final long serialVersionUID = 8215334725960120437L;

	public SFBMovingGamePieceAttributes()
	{
	}

	public SFBMovingGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}

	protected void initAttributes()
	{
		// The parent's attributes are set first, then these two; subclasses call this one before
		// adding their own.
		super.initAttributes();
		setAttribute("current_speed",new Integer(0));
		setAttribute("use_impulse",Boolean.FALSE);
	}

	public int getActualSpeed()
	{
		if (getAttribute("current_speed") == null) return(0);
		return(((Integer)getAttribute("current_speed")).intValue());
	}

	public void setActualSpeed(int speed)
	{
		setAttribute("current_speed",new Integer(speed));
	}

	public boolean getUseImpulse()
	{
		return(Boolean.TRUE.equals(getAttribute("use_impulse")));
	}

	public void setUseImpulse(boolean use)
	{
		setAttribute("use_impulse",Boolean.valueOf(use));
	}

	/**
	 * The speed plot of the turn, e.g. "1-8=8,9-32=16"; an unset plot is the speed for the
	 * whole turn.
	 */
	public String getSpeedPlot()
	{
		// With no plot stored, the plot is built from the current speed, so speed 12 gives
		// "1-32=12" and follows later speed changes until a plot is set.
		if (getAttribute("speed_plot") == null) return("1-32="+getActualSpeed());
		return((String)getAttribute("speed_plot"));
	}

	public void setSpeedPlot(String plot)
	{
		setAttribute("speed_plot",plot);
	}

	public String getTurnMode()
	{
		if (getAttribute("turn_mode") == null) return("");
		// Concatenating with "" turns a stored non-String value into its text.
		return(""+getAttribute("turn_mode"));
	}

	public void setTurnMode(String mode)
	{
		setAttribute("turn_mode",mode);
	}

	/**
	 * The energy one hex of movement costs; 1 when unset.
	 */
	public double getMovementCost()
	{
		Object cost = getAttribute("movement_cost");
		// A stored Number or a non-empty String both work, so "0.5" gives 0.5; a String that is
		// not a number makes Double.parseDouble throw NumberFormatException.
		if (cost instanceof Number) return(((Number)cost).doubleValue());
		if (cost instanceof String && ((String)cost).length() > 0) return(Double.parseDouble((String)cost));
		return(1.0);
	}

	public void setMovementCost(double cost)
	{
		setAttribute("movement_cost",new Double(cost));
	}

	/**
	 * Damage points taken; 0 when unset.
	 */
	public int getDamageTaken()
	{
		if (getAttribute("damage_taken") == null) return(0);
		return(((Integer)getAttribute("damage_taken")).intValue());
	}

	public void setDamageTaken(int damage)
	{
		setAttribute("damage_taken",new Integer(damage));
	}

	/**
	 * Phaser capacitor energy used by fire; 0 when unset.
	 */
	public double getPhaserCapacitorUsed()
	{
		if (getAttribute("phaser_cap_used") == null) return(0);
		return(((Double)getAttribute("phaser_cap_used")).doubleValue());
	}

	public void setPhaserCapacitorUsed(double amt)
	{
		setAttribute("phaser_cap_used",new Double(amt));
	}

	public SystemBoxStatus[] getSystemBoxStatus()
	{
		// Null until a ship definition sets it, as SFBShipGamePieceAttributes.setShipDefinition
		// does.
		return((SystemBoxStatus[])getAttribute("system_box_status"));
	}

	public void setSystemBoxStatus(SystemBoxStatus[] status)
	{
		setAttribute("system_box_status",status);
	}

	public Vector getInfoColumns()
	{
		// The parent's columns come first and "current_speed" is appended; subclasses append
		// theirs after it.
		Vector vec = super.getInfoColumns();
		vec.addElement("current_speed");
		return(vec);
	}
}
