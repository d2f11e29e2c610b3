/*
 * Holds the choices for one shuttle to be launched from a bay: name, facing letter, speed and
 * whether it launches. SFBShipGamePiece.launchShuttles reads the name, facing and speed of each
 * selection it is given.
 */
package gub.plugins.game.sfb.gp;

import gub.plugins.game.sfb.expendable.ShuttleBoxAssignment;

import java.io.Serializable;

/**
 * A shuttle of a bay chosen to launch: its name, facing (A-F) and speed.
 */
public class ShuttleTargetSelection implements Serializable
{
	static final long serialVersionUID = 3056442816373513306L;
	public static final String DEFAULT_FACING = "D";

	ShuttleBoxAssignment box;
	int bayNum;
	String name = "";
	/**
	 * Launched shuttles use the facing's position in "ABCDEF", so the default "D" gives 3.
	 */
	String facing = DEFAULT_FACING;
	/**
	 * A new selection has speed 6, no name and is not marked for launch.
	 */
	int speed = 6;
	boolean launch;

	public ShuttleTargetSelection(int bayNum,ShuttleBoxAssignment box)
	{
		this.bayNum = bayNum;
		this.box = box;
	}

	public int getBayNum()
	{
		return(bayNum);
	}

	public String getName()
	{
		return(name);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFacing()
	{
		return(facing);
	}

	public void setFacing(String facing)
	{
		this.facing = facing;
	}

	public int getSpeed()
	{
		return(speed);
	}

	public void setSpeed(int speed)
	{
		this.speed = speed;
	}

	public boolean isLaunch()
	{
		return(launch);
	}

	public void setLaunch(boolean launch)
	{
		this.launch = launch;
	}
}
