package gub.plugins.game.sfb_cadet.ai;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

/**
 * Per-impulse firing, shield and movement choices for a computer-run ship. Shield indices run 0 to
 * 5, and weapon indices must be valid for every per-weapon array.
 */
public class RobotPlayer
{
	/**
	 * Launch range for drones; drones need no arc check.
	 */
	private final int DRONE_RANGE = 30;

	// current shield amounts
	private int shieldStrength[] = new int[6];
	
	// weapon arrays
	private int lastImpFired[];
	private int lastTurnFired[];
	    	private boolean isArmed[];
			private boolean inArc[];
			private boolean inRange[];
			private boolean overloaded[];
			// weapon type per weapon
	private String weaponType[];

	// Flags for Simulation
	private boolean canCloak;
	private boolean shouldCloak;
	private boolean turnModeFulfiled;
	private boolean sideSlipFulfilled;
	private boolean canHET;
	private boolean usedHETBonus;
	private int origionalNumberOfWeapons;
	
	// setup current impulse for drone calculation
	private int numberOfImpulses = 32;
	private int previousImpRange = 0;
	private int currentImpRange = 46;
	private int numberOfImpulsesAtSameRange = 0;
	private String currentFacing;
	private String currentArc;
	
	private int turnmode;
	private int turn;
	private int impulse; // current impulse
	private BoardLocation current;
	private BoardLocation target;
	/**
	 * A facing letter's position times 60 gives its angle offset: "C" is index 2, so 120 degrees.
	 */
	static final String facings = "ABCDEF";
		
	public RobotPlayer() {
		// Shifts the field value 46 into previousImpRange and leaves 45 current, so the range is
		// not growing and the same-range count is 0 at the start.
		setCurrentImpRange(45);
		setImpulse( 32 );
		setTurn( 0 );
		setTurnModeFulfiled(true);
		setSideSlipFulfilled(true);
	}
	
	
	/**
	 * Fires at primary range at once, or at secondary range only once the range has held or is
	 * growing. Both cases need the weapon armed, in arc, and its lastTurnFired greater than the
	 * current turn.
	 */
	public boolean shouldFirePhasers( int weapon )
	{
			// Both sides of the last test subtract from the same lastImpFired, so it holds
			// whenever numberOfImpulses is positive: with 32 it compares L-8 against L-32.
			if(	isPrimaryPhaserRange(getWeaponType(weapon))
					&& isArmed(weapon)
					&& isInArc(weapon)
					&& getLastTurnFired(weapon) > getTurn()
					&& (getLastImpFired(weapon) - (getNumberOfImpulses()/4) ) > 
						(getLastImpFired( weapon ) - getNumberOfImpulses()))
						{
				return true;
			}
			// Secondary range waits for 3 updates at one range, or for the range to grow since the
			// previous update.
			if(	isSecondaryPhaserRange(getWeaponType( weapon) )
					&& isArmed( weapon )
					&& isInArc( weapon )
					&& (getNumberOfImpulsesAtSameRange() >= 3 || getCurrentImpRange() > getPreviousImpRange() )
					&& getLastTurnFired(weapon) > getTurn()
					&& (getLastImpFired(weapon) - (getNumberOfImpulses()/4) ) > 
						(getLastImpFired(weapon) - getNumberOfImpulses()))
				{
				return true;
			}
			return false;
	}

	// boolean shouldFireTorpedo(int weapon)
	// Input: weapon, caller supplies weapon type
	// Conditions: is Armed, is in arc, is in range
	public boolean shouldFireTorpedo( int weapon )
	{
		// special case for overloaded torpedoes at close range
		if(			isOverloaded(weapon)
				&& (getCurrentImpRange() <= 8)
				&& (isArmed(weapon))
				&& (isInArc(weapon))
				&& ((getNumberOfImpulsesAtSameRange() >= 2) || (getCurrentImpRange() > getPreviousImpRange() ))
				&& (getLastTurnFired(weapon) > getTurn())
				&& (getLastImpFired(weapon) - (getNumberOfImpulses()/4) ) > 
					(getLastImpFired( weapon ) - getNumberOfImpulses())
				)

		{
			return true;
		}

		// Unknown torpedo types give range -1, which fails against any range of zero or more.
		// Overloaded torpedoes are excluded here, so they fire only within 8 through the test
		// above. Both tests need 2 updates at one range, one fewer than secondary phasers.
		if (     (getTorpedoRange(getWeaponType(weapon)) >= getCurrentImpRange() )
				&& !isOverloaded(weapon)
				&& (isArmed(weapon))
				&& (isInArc(weapon))
				&& ((getNumberOfImpulsesAtSameRange() >= 2) || (getCurrentImpRange() > getPreviousImpRange() ))
				&& (getLastTurnFired(weapon) > getTurn())
				&& (getLastImpFired(weapon) - (getNumberOfImpulses()/4) ) > 
					(getLastImpFired( weapon ) - getNumberOfImpulses())
				)
		{
			return true;
		}
		return false;
	}
	
	// boolean shouldLaunchPlasma(int weapon)
	// Input: weapon, caller supplies weapon type
	// Conditions: is in range, is in arc, is Armed
	public boolean shouldLaunchPlasma( int weapon )
	{
		// Plasma skips the impulse spacing test; only range, arc, arming and turn gate it.
		if(     isInPlasmaRange(getWeaponType(weapon))
				&& isInArc( weapon )
				&& isArmed( weapon ) 
				&& getLastTurnFired( weapon ) > getTurn()
				)
		{
			return true;
		}
		return false;
	}

	// boolean shouldLaunchDrone(int weapon)
	// Conditions: is in range (DRONE_RANGE), is armed, is a drone
	public boolean shouldLaunchDrone( int weapon )
	{
		// The type must equal "Drone" exactly, since compareTo is 0 only for equal strings; a null
		// type throws.
		if (     getCurrentImpRange() <= DRONE_RANGE
				&& isArmed( weapon )
				&& getWeaponType( weapon ).compareTo("Drone") == 0
				&& getLastTurnFired( weapon ) > getTurn()
				&& (getLastImpFired(weapon) - (getNumberOfImpulses()/4) ) > 
					(getLastImpFired( weapon ) - getNumberOfImpulses())
				)
		{
			return true;
		}
		return false;
	}

	// int desiredShieldFacing()
	// defaults to shield three

	public int desiredShieldFacing()
	{ 
		
		// Tested in the order 5, 1, 0, 2, 4, with 3 as fallback, and the first match wins.
		// Example: shields {12, 12, 6, 6, 6, 9} give 5, since 9 is at least 12 * 0.667 = 8.004 and
		// 6 * 0.333 = 1.998. All-zero shields also give 5, as every >= test passes.
		if(         ( ( getShieldStrength(5) >= ( getShieldStrength(0) * 0.667 ) ) 
				&& ( getShieldStrength(5) >= ( getShieldStrength(1) * 0.667 ) ) )	// Greater than or equal to 0.667 of both front shields
				&& ( ( getShieldStrength(5) >= ( getShieldStrength(2) * 0.333 ) ) 	// Greater than or equal to 1/3 of each remaining shield
				&&   ( getShieldStrength(5) >= ( getShieldStrength(3) * 0.333 ) )
				&&   ( getShieldStrength(5) >= ( getShieldStrength(4) * 0.333 ) ) ) )
		{
				return 5;	// Desirable shield is shield 5
		}
		else if(	 ( ( getShieldStrength(1) >= ( getShieldStrength(0) * 0.667 ) ) // Greater than or equal to 0.667 of shield 0
						&& ( getShieldStrength(1) >= ( getShieldStrength(2) * 0.333 ) ) // Greater than or equal to 1/3 of each side shield
						&&   ( getShieldStrength(1) >= ( getShieldStrength(3) * 0.333 ) )
						&&   ( getShieldStrength(1) >= ( getShieldStrength(4) * 0.333 ) )
						&&   ( getShieldStrength(1) >= ( getShieldStrength(5) * 0.667 ) ) ) )	// Greater than or equal to 0.667 of shield 5
		{
				return 1;	// Desirable shield is shield 1
		}
		else if(	  ( ( getShieldStrength(0) > ( getShieldStrength(1) * 0.667 ) )
					&& ( getShieldStrength(0) >= ( getShieldStrength(2) * 0.333 ) )
					&& ( getShieldStrength(0) >= ( getShieldStrength(3) * 0.333 ) )
					&& ( getShieldStrength(0) >= ( getShieldStrength(4) * 0.333 ) )
					&& ( getShieldStrength(0) >= ( getShieldStrength(5) * 0.667 ) ) ) )
		{
				return 0;	// Desirable shield is shield 0
		}
		else if(	 ( ( getShieldStrength(2) > ( getShieldStrength(0) * 0.667 ) )
					&& ( getShieldStrength(2) >= ( getShieldStrength(1) * 0.667 ) )
					&& ( getShieldStrength(2) >= ( getShieldStrength(3) * 0.333 ) )
					&& ( getShieldStrength(2) >= ( getShieldStrength(4) * 0.667 ) )
					&& ( getShieldStrength(2) >= ( getShieldStrength(5) * 0.667 ) ) ) )
		{
				return 2;	// Desirable shield is shield 2
		}
		else if(	 ( ( getShieldStrength(4) > ( getShieldStrength(0) * 0.667 ) )
					&& ( getShieldStrength(4) >= ( getShieldStrength(1) * 0.667 ) )
					&& ( getShieldStrength(4) >= ( getShieldStrength(2) * 0.667 ) )
					&& ( getShieldStrength(4) >= ( getShieldStrength(3) * 0.333 ) )
					&& ( getShieldStrength(4) >= ( getShieldStrength(5) * 0.667 ) ) ) )
		{
				return 4;	// Desirable shield is shield 4
		}
		else
		{
				return 3;	// Return rear shield as desirable otherwise
		}
	}
	
	/**
	 * Maps "A" to "F" onto 0 to 5; any other string gives -1.
	 */
	public static int convertFacingtoInt(String fac )	{
		return facings.indexOf( fac );
	}

	/**
	 * Rotates the angle to the target by the ship facing, 60 degrees per step, then maps it to a
	 * shield. Example: facing "B" and angle 330 give 390, wrapped to 30, so shield 1.0.
	 */
	public double adjustFacingShield() {
		int ang = HexMapUtil.getAngle(current, target);
		int adjang = 60 * convertFacingtoInt(getCurrentFacing());
		adjang += ang;
		// Only one wrap each way, so the sum must lie between -360 and 720. 360 itself is kept;
		// the mapping treats it like 0.
		if(adjang < 0){
			adjang += 360;
		}
		if(adjang > 360){
			adjang -= 360;
		}
		return convertAngleToShieldFacing(adjang);
	}
	
	public double baseFacingShield() {
		int ang = HexMapUtil.getAngle(current, target);
		return convertAngleToShieldFacing(ang);
	}
	
	/**
	 * Exact multiples of 60 give a half value, marking the edge between two shields; angles inside
	 * a sector give that shield. Shield numbers fall as the angle rises: 0 to 60 is 1, 60 to 120
	 * is 0, then 5, 4, 3, 2. Angles outside 0 to 360 keep the default 1.5.
	 */
	static double convertAngleToShieldFacing(int ang){
		double value = 1.5; // default
		
		switch(ang){
		case 0:
			value = 1.5;
			break;
		case 60:
			value = 0.5;
			break;
		case 120:
			value = 5.5;
			break;
		case 180:
			value = 4.5;
			break;
		case 240:
			value = 3.5;
			break;
		case 300:
			value = 2.5;
			break;
		case 360:
			value = 1.5;
			break;
		default:
			if(ang > 60 && ang < 120){
				value = 0.0;
			} else if(ang > 120 && ang < 180){
				value = 5.0;
			} else if(ang > 180 && ang < 240){
				value = 4.0;
			} else if(ang > 240 && ang < 300){
				value = 3.0;
			} else if(ang > 300 && ang < 360){
				value = 2.0;
			} else if(ang > 0 && ang < 60){
				value = 1.0;
			}
			break;
		}
		return value;
	}
	
	/**
	 * Builds the arc list as "X;" entries in the order R, RF, LF, L, LR, RR. Most edge angles fall
	 * in both neighbouring arcs, so 30 gives "R;RF;".
	 */
	public String baseArc(){
		int adjang = 0;
		String arc = "";
		int ang = HexMapUtil.getAngle(current, target);
		// currentFacing must be non-null here; String.indexOf throws on null.
		adjang = 60 * convertFacingtoInt(getCurrentFacing());
		System.out.println("Angle =" + ang + "\nAdjusted Angle = " + adjang );
		adjang += ang;
		if(adjang < 0){
			adjang += 360;
		}
		if(adjang > 360){
			adjang -= 360;
		}
		if(adjang <= 30 || adjang >= 330){
			arc += "R;";
		}
		if(adjang >= 30 && adjang <= 90){
			arc += "RF;";
		}
		if(adjang >= 90 && adjang <= 150){
			arc += "LF;";
		}
		if(adjang >= 150 && adjang <= 210){
			arc += "L;";
		}
		if(adjang >= 210 && adjang < 270){
			arc += "LR;";
		}
		if(adjang >= 270 && adjang <= 330){
			arc += "RR;";
		}
		return arc;
	}
	
	/**
	 * Shifts the base shield back by the facing index, then wraps it to at least 0 and below 6.
	 * Example: facing "B" with base 0.5 gives -0.5, wrapped to 5.5. A sum of exactly 0 becomes 6
	 * and then 0 again.
	 */
	public double currentFacingShield(){
		double value = 0.0;
		value = -1 * convertFacingtoInt(getCurrentFacing()); // Counter clockwise rotation is negative
		
		double base = baseFacingShield();
		value += base;
		if(value <= 0.0){
			value += 6.0;
		}
		if(value >= 6.0){
			value -= 6.0;
		}
		
		return value;
	}
	
	/*
	 * moveChoice()
	 * Output Possibilities
	 * 			180		Select HET
	 * 			Right		Right Turn
	 * 			Left		Left Turn
	 * 			Slip Right	Right SS
	 * 			Slip Left	Left SS
	 * 			Forward
	 */	
	public String moveChoice()
	{
	  // Half values from edge angles never equal the whole-number desired shield, so they go to
	  // the turn branches.
	  if( currentFacingShield() == desiredShieldFacing() )
		{
			return "Forward";

		}else if (Math.abs( currentFacingShield() - desiredShieldFacing() ) == 3)	{
			if( isAllowedHET() )
			{
				return "180";
			} else if( isTurnModeFulfiled() )	{
				{
					// Picks Right on just over half of calls.
					if (Math.random() > 0.49)
					{
					    return "Right";
					}
					else return "Left";
				}
			} else if( isSideSlipFulfilled() )	{
				{
					if (Math.random() > 0.49)
					{
					    return "Slip Right";
					}
					else return "Slip Left";
				}			
			}
			else return "Forward";
				
		}
		else if( currentFacingShield() - desiredShieldFacing() > -3 && currentFacingShield() - desiredShieldFacing() < 0 ) // Desired Shield right of current shield and outside
		{// straight behind
			// Without turn mode fulfilled a sidestep is tried; failing both, the ship keeps
			// straight.
			if( isTurnModeFulfiled() )
			{
				return "Right";
			} else if( isSideSlipFulfilled() )	{
				{
					return "Slip Right";
				}			
			}
			else return "Forward";
		} else if( currentFacingShield() - desiredShieldFacing() < -3 ) // Desired Shield left of current shield and outside
		{// straight behind
			if( isTurnModeFulfiled() )
			{
				return "Left";
			} else if( isSideSlipFulfilled() )	{
				{
					return "Slip Left";
				}			
			}
			else return "Forward";
		} else if( currentFacingShield() - desiredShieldFacing() < 3 ) // Desired Shield left of current shield and inside
		{// straight behind
			if( isTurnModeFulfiled() )
			{
				return "Left";
			} else if( isSideSlipFulfilled() )	{
				{
					return "Slip Left";
				}			
			}
			else return "Forward";
		} else if( currentFacingShield() - desiredShieldFacing() > 3 ) // Desired Shield right of current shield and inside
		{// straight behind
			if( isTurnModeFulfiled() )
			{
				return "Right";
			} else if( isSideSlipFulfilled() )	{
				{
					return "Slip Right";
				}			
			}
			else return "Forward";
		}
		return "Forward";
	}
	
	// boolean shouldEvade()
	// always false
	public boolean shouldEvade()
	{
		return false;
	}

	// boolean defensivePhaserFire()
	public boolean defensivePhaserFire()
	{
		return false;
	}

	/**
	 * plas must be non-null; compareTo on a null receiver throws.
	 */
	public boolean isInPlasmaRange( String plas )
	{
		if(				plas.compareTo( "R" ) != 0
				|| getCurrentImpRange() > 20
				) 
		{
			if(				plas.compareTo( "S" ) != 0
					|| getCurrentImpRange() > 15
					) 
			{
				if(				plas.compareTo( "G" ) != 0
						||  getCurrentImpRange() > 12
						) 
				{
					if(				plas.compareTo( "F" ) != 0
							||  getCurrentImpRange() > 9
							) return false;
					else return true;
				} else return true;
			} else return true;
		}
		else return true;
	}

	/**
	 * Torpedo range by exact type name; any other name gives -1.
	 */
	public int getTorpedoRange( String torp )
	{
		if(           torp.compareTo( "Photon" ) == 0 )
			{
				return 12;
			}
		if(           torp.compareTo( "DISR" ) == 0 )
			{
				return 15;
			}
		if(           torp.compareTo( "Fusion" ) == 0 )
			{
				return 10;
			}
		if(           torp.compareTo( "Hellbore" ) == 0 )
			{
				return 15;
			}
		if(           torp.compareTo( "PPD" ) == 0 )
			{
				return 25;
			}
		return -1;
	}

	/**
	 * P1 reaches 5, P2 3 and P3 2; other types never match.
	 */
	public boolean isPrimaryPhaserRange( String phas )
	{
		if(				phas.compareTo( "P1" ) == 0
				&& getCurrentImpRange() <= 5 ) return true;
		if(				phas.compareTo( "P2" ) == 0
				&& getCurrentImpRange() <= 3 ) return true;
		if(				phas.compareTo( "P3" ) == 0
				&& getCurrentImpRange() <= 2 ) return true;
		return false;
	}

	/**
	 * Outer band: P1 and P2 reach 15, P3 reaches 3.
	 */
	public boolean isSecondaryPhaserRange( String phas )
	{

		if(     (         phas.compareTo( "P1" ) == 0
				|| phas.compareTo( "P2" ) == 0 )
				&& getCurrentImpRange() <= 15 ) return true;  
		if(				phas.compareTo( "P3" ) == 0
				&& getCurrentImpRange() <= 3 ) return true;
		return false;
	}

	
	/**
	 * @return the currentImpRange
	 */
	public int getCurrentImpRange()
	{
		return currentImpRange;
	}


	/**
	 * @param imp the currentImpRange to set
	 */
	public void setCurrentImpRange( int imp )
	{
		// Must run before the assignment so the old value becomes the previous range. Setting the
		// same value twice makes both equal.
		setPreviousImpRange( currentImpRange );
		currentImpRange = imp;
	}


	/**
	 * @return the numberOfImpulsesAtSameRange
	 */
	public int getNumberOfImpulsesAtSameRange()
	{
		return numberOfImpulsesAtSameRange;
	}


	/**
	 * Counts up while the range is unchanged, otherwise restarts at 1.
	 */
	public void setNumberOfImpulsesAtSameRange()
	{
		// Call after setCurrentImpRange. Example: from the constructor state, setting 10 three
		// times with this call after each gives counts 1, 2, 3, and secondary phasers pass on the
		// third.
		if( getCurrentImpRange() == previousImpRange ) 
			{
				numberOfImpulsesAtSameRange++;
			}
		else
		{
			numberOfImpulsesAtSameRange = 1;
		}
	}


	/**
	 * @return the previousImpRange
	 */
	public int getPreviousImpRange()
	{
		return previousImpRange;
	}


	/**
	 * @param previousImpRange the previousImpRange to set
	 */
	public void setPreviousImpRange( int previousImpRange )
	{
		this.previousImpRange = previousImpRange;
	}


	/**
	 * @return the sideSlipFulfilled
	 */
	public boolean isSideSlipFulfilled()
	{
		return sideSlipFulfilled;
	}


	/**
	 * @param sideSlipFulfilled the sideSlipFulfilled to set
	 */
	public void setSideSlipFulfilled( boolean sideSlipFulfilled )
	{
		this.sideSlipFulfilled = sideSlipFulfilled;
	}


	/**
	 * @return the turnModeFulfiled
	 */
	public boolean isTurnModeFulfiled()
	{
		return turnModeFulfiled;
	}


	/**
	 * @param turnModeFulfiled the turnModeFulfiled to set
	 */
	public void setTurnModeFulfiled( boolean turnModeFulfiled )
	{
		this.turnModeFulfiled = turnModeFulfiled;
	}


	/**
	 * @return the turnmode
	 */
	public int getTurnmode()
	{
		return turnmode;
	}


	/**
	 * @param turnmode the turnmode to set
	 */
	public void setTurnmode( int turnmode )
	{
		this.turnmode = turnmode;
	}


	/**
	 * @return the inArc
	 */
	public boolean isInArc( int weapon )
	{
		return inArc[weapon];
	}


	/**
	 * @param inArc the inArc to set
	 */
	public void setInArc( boolean inArc, int weapon )
	{
		this.inArc[weapon] = inArc;
	}


	/**
	 * @return the inRange
	 */
	public boolean isInRange( int weapon )
	{
		return inRange[weapon];
	}


	/**
	 * @param inRange the inRange to set
	 */
	public void setInRange( boolean inRange, int weapon  )
	{
		this.inRange[weapon]= inRange;
	}


	/**
	 * @return the canCloak
	 */
	public boolean isCanCloak()
	{
		return canCloak;
	}


	/**
	 * @param canCloak the canCloak to set
	 */
	public void setCanCloak( boolean canCloak )
	{
		this.canCloak = canCloak;
	}


	/**
	 * @return the isArmed
	 */
	public boolean isArmed( int weapon )
	{
		return isArmed[weapon];
	}


	/**
	 * @param isArmed the isArmed to set
	 */
	public void setArmed( boolean isArmed, int weapon  )
	{
		this.isArmed[weapon] = isArmed;
	}


	/**
	 * @return the shieldStrength
	 */
	public int getShieldStrength( int shield )
	{
		return shieldStrength[shield];
	}


	/**
	 * @param shieldStrength the shieldStrength to set
	 */
	public void setShieldStrength( int shieldStrength, int shield )
	{
		this.shieldStrength[shield] = shieldStrength;
	}


	/**
	 * @return the shouldCloak
	 */
	public boolean isShouldCloak()
	{
		return shouldCloak;
	}


	/**
	 * @param shouldCloak the shouldCloak to set
	 */
	public void setShouldCloak( boolean shouldCloak )
	{
		this.shouldCloak = shouldCloak;
	}


	/**
	 * @return the weaponType
	 */
	public String getWeaponType( int weapon )
	{
		return weaponType[weapon];
	}


	/**
	 * @param weaponType the weaponType to set
	 */
	public void setWeaponType( String weaponType, int weapon )
	{
		this.weaponType[weapon] = weaponType;
	}


	/**
	 * @return the impulse
	 */
	public int getImpulse()
	{
		return impulse;
	}


	/**
	 * @param impulse the impulse to set
	 */
	public void setImpulse( int impulse )
	{
		this.impulse = impulse;
	}


	/**
	 * @return the lastImpFired
	 */
	public int getLastImpFired( int weapon )
	{
		return lastImpFired[weapon];
	}


	/**
	 * @param lastImpFired the lastImpFired to set
	 */
	public void setLastImpFired( int lastImpFired, int weapon )
	{
		this.lastImpFired[weapon] = lastImpFired;
	}


	/**
	 * @return the lastTurnFired
	 */
	public int getLastTurnFired( int weapon )
	{
		return lastTurnFired[weapon];
	}


	/**
	 * @param lastTurnFired the lastTurnFired to set
	 */
	public void setLastTurnFired( int lastTurnFired, int weapon )
	{
		this.lastTurnFired[weapon] = lastTurnFired;
	}


	/**
	 * @return the turn
	 */
	public int getTurn()
	{
		return turn;
	}


	/**
	 * @param turn the turn to set
	 */
	public void setTurn( int turn )
	{
		this.turn = turn;
	}


	/**
	 * @return the numberOfImpulses
	 */
	public int getNumberOfImpulses()
	{
		return numberOfImpulses;
	}


	/**
	 * @param numberOfImpulses the numberOfImpulses to set
	 */
	public void setNumberOfImpulses( int numberOfImpulses )
	{
		this.numberOfImpulses = numberOfImpulses;
	}


	/**
	 * @return the overloaded
	 */
	public boolean isOverloaded( int weapon )
	{
		return overloaded[weapon];
	}


	/**
	 * @param overloaded the overloaded to set
	 */
	public void setOverloaded( boolean overloaded, int weapon )
	{
		this.overloaded[weapon] = overloaded;
	}


	/**
	 * @return the currentFacing
	 */
	public String getCurrentFacing()
	{
		return currentFacing;
	}


	/**
	 * @param currentFacing the currentFacing to set
	 */
	public void setCurrentFacing( String currentFacing )
	{
		this.currentFacing = currentFacing;
	}


	/**
	 * @return the currentArc
	 */
	public String getCurrentArc()
	{
		return currentArc;
	}


	/**
	 * @param currentArc the currentArc to set
	 */
	public void setCurrentArc( String currentArc )
	{
		this.currentArc = currentArc;
	}


	/**
	 * @return the origionalNumberOfWeapons
	 */
	public int getOrigionalNumberOfWeapons()
	{
		return origionalNumberOfWeapons;
	}


	/**
	 * @param origionalNumberOfWeapons the origionalNumberOfWeapons to set
	 */
	public void setOrigionalNumberOfWeapons( int origionalNumberOfWeapons )
	{
		this.origionalNumberOfWeapons = origionalNumberOfWeapons;
		lastImpFired = new int[origionalNumberOfWeapons];
		lastTurnFired = new int[origionalNumberOfWeapons];
		isArmed = new boolean[origionalNumberOfWeapons];
		inArc = new boolean[origionalNumberOfWeapons];
		inRange = new boolean[origionalNumberOfWeapons];
		overloaded = new boolean[origionalNumberOfWeapons];
		weaponType = new String[origionalNumberOfWeapons];
	}


	/**
	 * @return the canHET
	 */
	public boolean isAllowedHET()
	{
		return canHET;
	}


	/**
	 * @param canHET the canHET to set
	 */
	public void setAllowedHET( boolean canHET )
	{
		this.canHET = canHET;
	}


	/**
	 * @return the usedHETBonus
	 */
	public boolean hasUsedHETBonus()
	{
		return usedHETBonus;
	}


	/**
	 * @param usedHETBonus the usedHETBonus to set
	 */
	public void setUsedHETBonus( boolean usedHETBonus )
	{
		this.usedHETBonus = usedHETBonus;
	}


	/**
	 * @return the current
	 */
	public BoardLocation getCurrent() {
		return current;
	}


	/**
	 * @param current the current to set
	 */
	public void setCurrent(BoardLocation current) {
		this.current = current;
	}


	/**
	 * @return the target
	 */
	public BoardLocation getTarget() {
		return target;
	}


	/**
	 * @param target the target to set
	 */
	public void setTarget(BoardLocation target) {
		this.target = target;
	}

	

}
