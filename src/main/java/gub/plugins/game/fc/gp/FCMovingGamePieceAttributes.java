/*
 * Keeps the movement and weapon state of a moving game piece as named attributes: speed, a 32-slot
 * per-impulse speed plot with extra moves for each group of four impulses, move and side-slip
 * counts, a one-letter movement status, and drone and plasma racks. Piece events for the location
 * attribute count moves, advance or roll back the status letter, and classify each step as a slip,
 * a turn or a straight move. setBaseSpeed rebuilds the plot and resets the current speed.
 * cancelMove and addMoves store modified copies of the plot arrays rather than editing them in
 * place. findWeapons filters system boxes by kind, last use and firing arc toward a target.
 */
package gub.plugins.game.fc.gp;

import gub.event.PieceEvent;
import gub.gp.FacingGamePieceAttributes;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.SystemBoxStatus;
import gub.plugins.game.fc.expendable.ExpendableBox;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.SFBPlugin;

import java.awt.Point;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.ValueUtil;

public class FCMovingGamePieceAttributes extends FCBaseGamePieceAttributes
{
	public FCMovingGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}
	
	static final long serialVersionUID = 6677168130568991011L;

	/**
	 * Seeds default attribute values after the parent's defaults, so the typed getters below find
	 * stored values rather than falling back to their defaults.
	 */
	protected void initAttributes()
	{
  		super.initAttributes();
		setAttribute("moved_this_turn", true);
		setAttribute("initial_tractor_speed", new Integer(0));
		setAttribute("previous_speed", new Integer(0));
		setAttribute("base_speed", new Integer(0));
		setAttribute("current_speed", "00");
		setAttribute("movement_cost", new Double(0.0));
		setAttribute("num_of_moves", new Integer(0));
		setAttribute("numDrone", new Integer(0));
		setAttribute("numPlasma", new Integer(0));
		setAttribute("numShuttle", new Integer(0));
		setAttribute("numFighter", new Integer(0));
		setAttribute("default_drone_speed", new Integer(24));
		setAttribute("turn_mode", "");
		setAttribute("use_impulse", Boolean.FALSE);
		setAttribute("num_of_side_slips", new Integer(0));
		setAttribute("movement_status", "");
		setAttribute("drone_racks", new Vector());
		setAttribute("plasma_racks", new Vector());
		setAttribute("plasma_launchers", new Vector());
		setAttribute("evasive_manuevers", Boolean.FALSE);
	}
	
	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		vec.addElement("current_speed");
		return vec;
	}

  	/**
  	 * "speed_status" is never stored; it is computed on each read from the current speed and the
  	 * evasive manoeuvres flag.
  	 */
  	public synchronized Object getAttribute(String key)
	{
		if ("speed_status".equals(key)) return getSpeedStatus();
  		return super.getAttribute(key);
  	}

    static final String[]	EMPTY_SPEED_PLOT = new String[0];
    /**
     * Marker stored in a speed plot slot to tell a cancelled move apart from a null slot, which
     * means no move that impulse.
     */
    static final String		MOVE_CANCELLED = "CANCELLED";
    
	/**
	 * Handles location and current-speed changes; other attributes are ignored here.
	 */
	protected void changePiece(PieceEvent pe)
	{
		if ("boardLocation".equals(pe.getAttribute()))
		{
            // A move is counted only for a single-piece, non-undo change from a known location; an
            // old location with both coordinates -1 is not counted.
            if (!pe.isGroupChange() && !pe.isUndo() && pe.getOldValue() != null)
            {
                BoardLocation oldLoc = (BoardLocation) pe.getOldValue();
                if ((oldLoc.x != -1) || (oldLoc.y != -1))
                {
					incrementMoves();	
				}				
			}

			if (!pe.isUndo())
			{

				// Status steps forward: "" becomes "?", and "N" or "S" becomes "Y"; any other
				// value is left as it is.
				if ("".equals(getMovementStatus()))
				{
					setMovementStatus("?");				
				}
				else if ("N".equals(getMovementStatus()))
				{
					setMovementStatus("Y");				
				}
				else if ("S".equals(getMovementStatus()))
				{
					setMovementStatus("Y");				
				}
				// Only for a shown piece: a side slip is tested first, then a facing change
				// against the saved facing counts as a turn, and anything else is a straight move.
				if (isShown())
				{
					if (SFBPlugin.isSideSlip((BoardLocation) pe.getOldValue(),
											(BoardLocation) pe.getNewValue(),
											getFacing()))
					{
						notifySlip((BoardLocation) pe.getOldValue());
					}
					else if (getSavedFacing() != getFacing())
					{
						notifyTurn((BoardLocation) pe.getOldValue());
					}
					else
					{
						notifyStraight((BoardLocation) pe.getOldValue());
					}
				}
			}
			else
			{
				// Undo steps back: "?" becomes "" and "Y" becomes "N". So "S" moved to "Y" and
				// then undone ends as "N", not "S".
				if ("?".equals(getMovementStatus()))
				{
					setMovementStatus("");				
				}
				else if ("Y".equals(getMovementStatus()))
				{
					setMovementStatus("N");				
				}
			
				
			}
		}	
		else if ("current_speed".equals(pe.getAttribute()) && pe.getNewValue() != null && isLocal())
		{
			String strSpeed = (String)pe.getNewValue();
			int speed = ValueUtil.getDirtyIntValue(strSpeed);
			
			setMovingInReverse(speed < 0);
			setSittingStill("".equals(strSpeed));			
		}
	}

    /**
     * Consecutive slips accumulate, and a turn or straight move resets the count to zero.
     */
    public void notifySlip(BoardLocation oldLocation)
    {
		incrementSideSlips();
		System.out.println("notifySS: num of ss = " + getNumOfSideSlips());
    }
    public void notifyTurn(BoardLocation oldLocation)
    {
		resetSideSlips();
    }
    public void notifyStraight(BoardLocation oldLocation)
    {
		resetSideSlips();
		System.out.println("notifyStraight: num of ss = " + getNumOfSideSlips());
    }

    /**
     * True only when no slip has been made since the last turn or straight move; for example,
     * straight then slip leaves a count of 1, so this returns false.
     */
    public boolean isSideSlipModeSatisfied()
    {
		return getNumOfSideSlips() == 0;
    }
    public void incrementSideSlips()
    {
        setNumOfSideSlips(getNumOfSideSlips() + 1);
    }
    public void resetSideSlips()
    {
        setNumOfSideSlips(0);
    }
    public void setNumOfSideSlips(int num)
    {
        setAttribute("num_of_side_slip", new Integer(num));
    }
    public int getNumOfSideSlips()
    {
        return getIntAttribute("num_of_side_slip", 0);
    }

	/**
	 * The comparison must run before the parent call, since afterwards the stored location already
	 * equals p; a null or unchanged location leaves the moved flag alone.
	 */
	public void setBoardLocation(BoardLocation p)
	{
		boolean changed = false;
				
		if (p != null && !p.equals(getBoardLocation()))
		{
			changed = true;
		}
		super.setBoardLocation(p);
		if (changed)
		{
			setMovedThisTurn(true);
		}
	}

	/**
	 * As with location, the change is tested before storing; setting the same facing does not mark
	 * the piece as moved.
	 */
	public void setFacing(int facing)
	{
		boolean changed = facing != getFacing();
		super.setFacing(facing);
		if (changed)
		{
			setMovedThisTurn(true);
		}
	}

	/**
	 * The move count comes back from the saved snapshot only for single-piece changes; the moved
	 * flag is cleared in every case.
	 */
	protected void restoreBoardLocationInfo(GamePieceAttributes.SavePositionInfo info)
	{
    	super.restoreBoardLocationInfo(info);
        if (!isGroupChange())
        {
        	undoAttribute("num_of_moves", new Integer(((FCSavePositionInfo) info).getNumOfMoves()));
        }
		setMovedThisTurn(false);
	}

	/**
	 * The snapshot carries the move count so restoreBoardLocationInfo can roll it back together
	 * with location and facing.
	 */
	public GamePieceAttributes.SavePositionInfo getBoardLocationInfo()
	{
    	return new FCSavePositionInfo(getBoardLocation(), getFacing(), getNumOfMoves());
	}

	/**
	 * Increments and stores the counter "num" + prefix, then returns the new value; for example,
	 * prefix "Drone" with numDrone at 0 stores and returns 1.
	 */
	public int getNextPrefixNum(String prefix)
	{
		int current = getIntAttribute("num" + prefix, 0);
		current++;
		setIntAttribute("num" + prefix, current);
		return current;
	}

    public int getTotalBoxes()
    {
    	return getIntAttribute("total_boxes", 0);
    }

    public void setTotalBoxes(int boxes)
    {
    	setAttribute("total_boxes", new Integer(boxes));
    }

  	public int getDefaultDroneSpeed()
  	{
  		return getIntAttribute("default_drone_speed", 24);
  	}

  	public void setDefaultDroneSpeed(int boxes)
  	{
  		setAttribute("default_drone_speed", new Integer(boxes));
  	}

    /**
     * Returns 0 when the attribute was never set.
     */
    public int getBoxesLeft()
    {
        if (getAttribute("boxes_left") == null)
        {
            return 0;
        }
        return ((Integer) getAttribute("boxes_left")).intValue();
    }

    public void setBoxesLeft(int boxes)
    {
        setAttribute("boxes_left", new Integer(boxes));
    }

	/**
	 * For example, "12" with evasive manoeuvres on gives "12 EM"; null passes straight through.
	 */
	public String getSpeedStatus()
	{
		String speed = getCurrentSpeed();
		if (speed == null) return null;
		if (isEvasiveManuevers())
		{
			return speed + " EM";
		}
		return speed;
	}

	public boolean isEvasiveManuevers()
	{
		return getBooleanAttribute("evasive_manuevers", false);
	}
	
	/**
	 * Only the local owner may change the flag; any other copy throws.
	 */
	public void setEvasiveManuevers(boolean evasiveManuevers)
	{
		if (!isLocal()) throw new IllegalArgumentException("Sorry only the owner can change the EM status.");
		
		setAttribute("evasive_manuevers", evasiveManuevers);
	}

  	public int getBaseSpeed()
	{
		return getIntAttribute("base_speed", 0);
	}

  	/**
  	 * Base speed is stored first because createSpeedPlot reads it; the current speed string is
  	 * then reset to the plain base speed, dropping any "+n" added moves.
  	 */
  	public void setBaseSpeed(int speed)
	{
		setAttribute("base_speed", new Integer(speed));
		createSpeedPlot();
		setCurrentSpeed(speed);
	}

  	public String getCurrentSpeed()
	{
		return getStringAttribute("current_speed", "00");
	}

  	public void setCurrentSpeed(String speed)
	{
		setAttribute("current_speed", speed);
	}

   	/**
   	 * -1 becomes the literal "Stopped", which isStopped and addMoves test for; any other value is
   	 * formatted with the plugin's speed format.
   	 */
   	public void setCurrentSpeed(int speed)
	{
		NumberFormat format = FCPlugin.getSpeedFormat();
		if (speed == -1)
		{
			setCurrentSpeed("Stopped");
		}		
		else
		{
			setCurrentSpeed(format.format(speed));			
		}
	}

   	public boolean isStopped()
	{
		return "Stopped".equals(getCurrentSpeed());
	}

  	public void setPreviousSpeed(int speed)
	{
		setAttribute("previous_speed", new Integer(speed));
	}

  	public int getPreviousSpeed()
	{
		return getIntAttribute("previous_speed", 0);
	}

	public void setUseImpulse(boolean useImp)
	{
		setAttribute("use_impulse", useImp ? Boolean.TRUE : Boolean.FALSE);
	}
	
	public boolean getUseImpulse()
	{
		return getBooleanAttribute("use_impulse", false);
	}
	

	/**
	 * Valid impulses are 0 to 31. A missing plot, a cancelled slot or a null slot all mean no
	 * move.
	 */
	public boolean movesImpulse(int imp)
	{
		String[] plot = getSpeedPlot();

		if (imp < 0 || imp >= 32)
		{
			throw new IllegalArgumentException("Impulse Number needs to be less than 32");
		}

		if (plot == null)
		{
			return false;
		}

		if (MOVE_CANCELLED.equals(plot[imp]))
		{
			return false;
		}

		return plot[imp] != null;
	}

	/**
	 * Owner only. A missing plot returns quietly, while a slot that is already cancelled or has no
	 * move throws.
	 */
	public void cancelMove(int imp)
	{
		String[] plot = getSpeedPlot();

        if (!isLocal())
        {
            throw new IllegalArgumentException("Sorry only the owner can cancel moves.");
        }
		if (imp < 0 || imp >= 32)
		{
			throw new IllegalArgumentException("Impulse Number needs to be less than 32");
		}

		if (plot == null)
		{
			return;
		}

		if (MOVE_CANCELLED.equals(plot[imp]))
		{
			throw new IllegalArgumentException("Movement already cancelled");
		}

		if (plot[imp] == null)
		{
			throw new IllegalArgumentException("No movement to cancel");
		}

		// A copy is stored through setSpeedPlot rather than the existing array being changed.
		// Cancelling also counts as a move and sets the status to "C".
		String[] newPlot = new String[plot.length];
		System.arraycopy(plot, 0, newPlot, 0, plot.length);
		newPlot[imp] = MOVE_CANCELLED;
		incrementMoves();
		setMovementStatus("C");
		setMovedThisTurn(true);

		setSpeedPlot(newPlot);
	}

	public void allocateMoves(int numOfMoves)
	{
	}
	
	/**
	 * Adds extra moves to one pulse of four impulses, starting at its first impulse (0, 4, 8 …
	 * 28); extra moves are tracked per pulse at index imp / 4.
	 */
	public void addMoves(int imp, int numOfMoves)
	{
        String[]    plot = getSpeedPlot();
        int[]       extraMoves = getExtraMoves();

        if (!isLocal())
        {
            throw new IllegalArgumentException("Sorry only the owner can add moves");
        }
        if (isStopped())
		{
			throw new IllegalArgumentException("You can not accelerate from being stopped");
		}

		if (imp < 0 || imp >= 32)
		{
			throw new IllegalArgumentException("Impulse Number needs to be less than 32");
		}
		if ((imp % 4) > 0)
		{
			throw new IllegalArgumentException("Sub Pulse Number needs to be 1. It is " + ((imp % 4) + 1));
		}		
		// A missing plot or no pulse data for the base speed makes this a silent no-op.
		if (plot == null)
		{
			return;
		}
		FCPlugin.SubPulseMoves pulseMoves = FCPlugin.getPulseMoves(getBaseSpeed());
		if (pulseMoves == null)
		{
			return;			
		}
		// A pulse holds at most four moves: base moves 2 plus 1 already added plus 1 more gives 4
		// and passes, while adding 2 gives 5 and throws.
		if (pulseMoves.getNumOfMoves() + numOfMoves + extraMoves[imp / 4] > 4)
		{
			throw new IllegalArgumentException("Number of Additional Moves is greater than the number available.");			
		}
		
		// The move pattern is recomputed for the combined pulse speed. Slots whose move count is
		// positive are labelled with the base speed plus "+" and this call's numOfMoves only.
		pulseMoves = FCPlugin.getMoves(Math.abs(pulseMoves.getPulseSpeed()) + extraMoves[imp / 4] + numOfMoves);
		
		String[]    newPlot = new String[plot.length];
        int[]       newExtraMoves = new int[extraMoves.length];
		System.arraycopy(plot, 0, newPlot, 0, plot.length);
		System.arraycopy(extraMoves, 0, newExtraMoves, 0, extraMoves.length);
		int[] moves = pulseMoves.getMoves();
		NumberFormat format = FCPlugin.getSpeedFormat();
    	String speedStr = format.format(getBaseSpeed()) + "+" + numOfMoves;
        for (int i = 0; i < moves.length; i++)
		{
            if (moves[i] > 0)
            {
                newPlot[imp + i] = speedStr;
            }
        }
        newExtraMoves[imp / 4] += numOfMoves;
		
		setSpeedPlot(newPlot);
		setExtraMoves(newExtraMoves);
	}
	
	/**
	 * Unlike movesImpulse, a missing plot returns null before the range check; a cancelled slot
	 * also reads as null.
	 */
	public String getImpulseSpeed(int imp)
	{
		String[] plot = getSpeedPlot();

		if (plot == null)
		{
			return null;
		}

		if (imp < 0 || imp >= 32)
		{
			throw new IllegalArgumentException("Impulse Number needs to be less than 32");
		}
		if (MOVE_CANCELLED.equals(plot[imp]))
		{
			return null;
		}
		return plot[imp];
	}

	public boolean wasMoveCancelled(int imp)
	{
		String[] plot = getSpeedPlot();

		if (plot == null)
		{
			return false;
		}

		if (imp < 0 || imp >= 32)
		{
			throw new IllegalArgumentException("Impulse Number needs to be less than 32");
		}
		return MOVE_CANCELLED.equals(plot[imp]);
	}

   /**
    * Derived from the base speed and the pulse's extra moves rather than from the plot; for
    * example, impulse 9 reads pulse 2.
    */
   public String getSpeed(int imp)
	{
        int[]       moves = getExtraMoves();

		if (imp < 0 || imp >= 32)
		{
			throw new IllegalArgumentException("Impulse Number needs to be less than 32");
		}
		NumberFormat format = FCPlugin.getSpeedFormat();
		if (moves == null || moves[imp / 4] == 0)
		{
            return format.format(getBaseSpeed());
        }
        else
        {
            return format.format(getBaseSpeed()) + "+" + moves[imp / 4];
        }
    }

	/**
	 * Builds 32 impulse slots and 8 zeroed pulse counters. A stopped speed of -1 is plotted as 0,
	 * and the plugin is asked with 1-based impulse numbers.
	 */
	protected void createSpeedPlot()
	{
   		int		speed = getBaseSpeed();
    	String[]    plot = new String[32];
    	int[]       extraMoves = new int[8];
    	NumberFormat format = FCPlugin.getSpeedFormat();

        if (speed == -1)
        {
            speed = 0;
        }
    	String speedStr = format.format(speed);

		for (int imp = 0; imp < 32; imp ++)
		{
			if (SFBPlugin.doesSpeedMoveThisImpulse(speed, imp + 1, 32))
			{
				plot[imp] = speedStr;
			}
		}
		setSpeedPlot(plot);
        setExtraMoves(extraMoves);
	}

  	public void setSpeedPlot(String[] speedplot)
	{
        setAttribute("speed_plot", speedplot);
	}

   	public String[] getSpeedPlot()
	{
		return (String[]) getAttribute("speed_plot");
	}
    
  	public void setExtraMoves(int[] moves)
	{
        setAttribute("extra_moves", moves);
	}

   	public int[] getExtraMoves()
	{
		return (int[]) getAttribute("extra_moves");
	}


  	public void setInitialTractorSpeed(int speed)
	{
		setAttribute("initial_tractor_speed", new Integer(speed));
	}

  	public int getInitialTractorSpeed()
	{
		return getIntAttribute("initial_tractor_speed", 0);
	}

	public void setNumOfMoves(int moves)
	{
		setAttribute("num_of_moves", new Integer(moves));
	}

  	public int getNumOfMoves()
	{
		return getIntAttribute("num_of_moves", 0);
	}

	public void incrementMoves()
	{
	    setNumOfMoves(getNumOfMoves() + 1);
	}

	public void decrementMoves()
	{
	    setNumOfMoves(getNumOfMoves() - 1);
	}

  	public boolean getMovedThisTurn()
	{
		return getBooleanAttribute("moved_this_turn", true);
	}

  	public void setMovedThisTurn(boolean b)
	{
		setAttribute("moved_this_turn", b);
	}

		public String getMovementStatus()
	{
		return getStringAttribute("movement_status", "");
	}

  	public void setMovementStatus(String str)
	{
		setAttribute("movement_status", str);
	}

	/**
	 * If the attribute cannot be read as a double and is a String, it is parsed and written back
	 * as a Double, with 1.0 on a parse failure; any other type yields 1.0 and is left stored as it
	 * is.
	 */
	public double getMovementCost()
	{
		try
		{
			return getDoubleAttribute("movement_cost", 0.0);
		}
		catch (ClassCastException cce)
		{
			if (getAttribute("movement_cost") instanceof String)
			{
				Double mc = new Double(1.0);
				try
				{
					mc = Double.valueOf(getStringAttribute("movement_cost", "1.0"));
				}
				catch (Throwable x)
				{
					
				}
				setAttribute("movement_cost", mc);
				return mc.doubleValue();
				
			}
			return 1.0;
		}
	}

	public void setMovementCost(double value)
	{
		setAttribute("movement_cost", new Double(value));
	}

	/**
	 * Returns the boxes not excluded by kind, by use in excludeTurn (skipped when excludeTurn is
	 * negative), or by use fewer than excludeLastImpulse impulses ago, whose arc covers the
	 * target.
	 */
	public SystemBoxStatus[] findWeapons(int currentTurn, int currentImpulse, BoardLocation target, int excludeTurn,
										 int excludeLastImpulse, int[] excludedWeapons)
	{
		ArrayList               list = new ArrayList();
		SystemBoxStatus[]   	boxes = getSystemBoxStatus();
		Point                   pt1 = getGamePiece().getGameBoard().getCenterOfBoardLocation(target);
		Point                   pt2 = getGamePiece().getGameBoard().getCenterOfBoardLocation(getBoardLocation());
		// Bearing from this piece's hex centre to the target's centre in board pixels, compared
		// with the heading derived from the current facing.
		double                  angle = Math.atan2(pt1.y - pt2.y, pt1.x - pt2.x);
		double					heading = Math.toRadians(getAngleBasedOnFacing(getFacing()));
		
		if (boxes != null)
		{
			for (int i = 0; i < boxes.length; i ++)
			{
				boolean     exclude = false;
				
				for (int j = 0; j < excludedWeapons.length; j ++)
				{
					if (excludedWeapons[j] == boxes[i].getKind())
					{
						exclude = true;
						break;
					}
				}
				if (!exclude && (boxes[i].getLastUsedTurn() != excludeTurn || excludeTurn < 0))
				{
					if (excludeLastImpulse >= 0 && boxes[i].getLastUsedTurn() >= 0)
					{
						// impulses elapsed since the box was last used
						int     impulseDiff = (currentTurn - boxes[i].getLastUsedTurn()) * 32;
						
						// For example, current turn 3 impulse 5 with last use at turn 2 impulse 30
						// gives 32 - 30 + 5 = 7; with excludeLastImpulse 8 the box is skipped.
						impulseDiff -= boxes[i].getLastUsedImpulse();
						impulseDiff += currentImpulse;
						if (impulseDiff < excludeLastImpulse)
						{
							continue;
						}
					}
					
					SSD.FiringArcList arcList = SSD.getFiringArcList(getFiringArc(boxes[i], true));
					
					if (arcList.isInArc(heading, angle))
					{
						list.add(boxes[i]);
					}
				}
			}
		}

		SystemBoxStatus[] result = new SystemBoxStatus[list.size()];
		list.toArray(result);
		return result;
	}
	

	

	public int getFiringArc(SystemBoxStatus box, boolean directFire)
	{
		return 0;
	}

    public SystemBoxStatus[] getSystemBoxStatus()
    {
        return (SystemBoxStatus[]) getAttribute("system_box_status");
    }

    public void setSystemBoxStatus(SystemBoxStatus[] boxes)
    {
    	setAttribute("system_box_status", boxes);
    }

  	/**
  	 * Linear search by SSD grid position; the first match wins, and null is returned when there
  	 * are no boxes or no match.
  	 */
  	public SystemBoxStatus findSystemBoxStatus(int x, int y)
    {
    	SystemBoxStatus[] boxes = getSystemBoxStatus();
    	
    	if (boxes == null)
    	{
    		return null;
    	}
    	for (int i = 0; i < boxes.length; i ++)
    	{
    		if (boxes[i].getX() == x && boxes[i].getY() == y)
    		{
    			return boxes[i];
    		}
    	}
    	return null;
    }

    public void updateSystemBoxStatus()
    {
    }

    public void fireAdd(int x, int y)
    {}

    /**
     * Launches a default anti-drone from the first drone rack whose designator matches; nothing
     * happens if none matches.
     */
    public void fireAdd(String designator)
	{
		ExpendableTypeDef def = FCPlugin.createDefaultAntiDrone();
		Vector			racks = getDroneRacks();

		if (racks != null)
		{
			for (int i = 0; i < racks.size(); i ++)
			{
				ExpendableBox box = (ExpendableBox) racks.elementAt(i);
				if (designator.equals(box.getDesignator()))
				{
					box.launch(def);				

					return;
				}
			}
		}
	}

  	public void fireSystemBoxStatusChange()
  	{
   		firePieceChangeEvent("system_box_status");
	}

  	public void useSystemBox(SystemBoxStatus box, String newState)
    {
    }

  	public double costOfChangeSystemBoxState(SystemBoxStatus box, String newState, int during)
    {
    	return 0;
    }

	public boolean isNimble()
	{
		return false;
	}

	/**
	 * Returns null for a missing rack list, a null designator or no match; the first match wins.
	 */
	public ExpendableBox getDroneRack(String desig)
	{
		Vector drones = getDroneRacks();
        if (drones == null || desig == null)
        {
            return null;
        }
     	for (int i = 0; i < drones.size(); i ++)
        {
        	ExpendableBox box = (ExpendableBox) drones.get(i);
           	
           	if (desig.equals(box.getDesignator()))
           	{
           		return box;
           	}
		}
		return null;
	}

  	public Vector getDroneRacks()
	{
		return (Vector) getAttribute("drone_racks");
	}

  	public void setDroneRacks(Vector vec)
	{
		setAttribute("drone_racks", vec);
	}

	public void fireDroneRacksChange()
	{
		firePieceChangeEvent("drone_racks");
	}

	public Vector getPlasmaLaunchers()
	{
		return (Vector) getAttribute("plasma_launchers");
	}
	
	public void setPlasmaLaunchers(Vector vec)
	{
		setAttribute("plasma_launchers", vec);
	}

	public void firePlasmaLaunchersChange()
	{
		firePieceChangeEvent("plasma_launchers");
	}

	public Vector getPlasmaRacks()
	{
		return (Vector) getAttribute("plasma_racks");
	}
	
	public void setPlasmaRacks(Vector vec)
	{
		setAttribute("plasma_racks", vec);
	}

	public void firePlasmaRacksChange()
	{
		firePieceChangeEvent("plasma_racks");
	}

	/**
	 * Same lookup as getDroneRack, but over the plasma racks.
	 */
	public ExpendableBox getPlasmaRack(String desig)
	{
		Vector drones = getPlasmaRacks();
		
		if (drones == null || desig == null)
		{
			return null;
		}
		for (int i = 0; i < drones.size(); i ++)
		{
			ExpendableBox box = (ExpendableBox) drones.get(i);
			
			if (desig.equals(box.getDesignator()))
			{
				return box;
			}
		}
		return null;
	}

	/**
	 * Extends the location and facing snapshot with the move count, so undo can restore it.
	 */
	public static class FCSavePositionInfo extends FacingGamePieceAttributes.FacingSavePositionInfo
    {

        static final long serialVersionUID = -6943405968461730039L;
        int     numOfMoves;
       	public FCSavePositionInfo(BoardLocation loc, int facing, int numOfMoves)
    	{
			super(loc, facing);
            this.numOfMoves = numOfMoves;
		}
        public int getNumOfMoves()
        {
            return numOfMoves;
        }

    }
}
