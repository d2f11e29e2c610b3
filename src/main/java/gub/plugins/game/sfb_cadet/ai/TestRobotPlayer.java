/*
 * Checks RobotPlayer's shield-facing and arc geometry by hand, with no test framework. Each check
 * builds a fresh RobotPlayer with the ship fixed at hex (21,15) and a chosen target hex, computes
 * a value, and prints a line only when it differs from the expected one. main runs the
 * base-shield, facing-adjusted shield and arc checks in that order. The boolean results are
 * ignored, so a run always ends normally and failures show only as printed lines.
 */
package gub.plugins.game.sfb_cadet.ai;

import pd.pfranz.map.BoardLocation;

public class TestRobotPlayer {
	/**
	 * A null facing selects baseFacingShield, which ignores facing; any other facing goes through
	 * adjustFacingShield, which first rotates the angle by 60 degrees per step of the facing's
	 * position in "ABCDEF".
	 */
	static double getShieldFacing(int x, int y, String facing){
		RobotPlayer rp = new RobotPlayer();
		rp.setTarget(new BoardLocation(x,y));
		rp.setCurrent(new BoardLocation(21,15));
		
		if(facing != null) {
			rp.setCurrentFacing( facing );
			return 1 + rp.adjustFacingShield();
		} else {
			return 1 + rp.baseFacingShield();
		}
	}
	// The +1 above converts from zero based internal shield facings to 1 based shield weighting and based outputs
	
	static boolean testShieldFacing(int x, int y, String facing, double expected){
		double value = getShieldFacing(x,y,facing);
		
		// Exact double comparison holds here because every shield value is a whole or half number,
		// both exact in binary.
		if(value != expected){
			System.out.println("Failed: Target Hex ("+x+","+y+") Ship Facing = " + facing + " : Shield Facing = " + value + " " +
					"(Expected: " + expected + ")");
			return false;
		}
		
		return true;
	}
	
	static String getShieldArc(int x, int y, String facing){
		RobotPlayer rp = new RobotPlayer();
		rp.setTarget(new BoardLocation(x,y));
		rp.setCurrent(new BoardLocation(21,15));
		
		if(facing != null) {
			rp.setCurrentFacing( facing );
		} 
		// baseArc also prints the raw and facing offset angles, so each arc check adds output even
		// when it passes.
		return rp.baseArc();
	}
	
	static boolean testShieldArc(int x, int y, String facing, String expected){
		String value = getShieldArc(x,y,facing);
		
		// The whole string must match, so the order in which baseArc appends arcs (R, RF, LF, L,
		// LR, RR) matters; an angle on a shared boundary yields two arcs, such as "L;LR;" for
		// exactly 210 degrees.
		if(!value.equals(expected)){
			System.out.println("Failed: Target Hex ("+x+","+y+") Ship Facing = " + facing + " : Shield Arc = " + value + " " +
					"(Expected: " + expected + ")");
			return false;
		}
		
		return true;
	}
	
	public void testBaseShields(){
		RobotPlayer rp = new RobotPlayer();
		
		// Test Range 4
		testShieldFacing(19,12,null,6.5);
		testShieldFacing(20,11,null,1);
		testShieldFacing(21,11,null,1);
		testShieldFacing(22,11,null,1);
		testShieldFacing(23,12,null,1.5);
		testShieldFacing(24,12,null,2);
		testShieldFacing(25,13,null,2);
		testShieldFacing(25,14,null,2);
		testShieldFacing(25,15,null,2.5);
		testShieldFacing(25,16,null,3);
		testShieldFacing(25,17,null,3);
		testShieldFacing(24,17,null,3);
		testShieldFacing(23,18,null,3.5);
		testShieldFacing(20,18,null,4);
		testShieldFacing(22,18,null,4);
		testShieldFacing(22,19,null,4);
		testShieldFacing(19,18,null,4.5);
		testShieldFacing(18,17,null,5);
		testShieldFacing(17,17,null,5);
		testShieldFacing(17,16,null,5);
		testShieldFacing(17,15,null,5.5);
		testShieldFacing(17,14,null,6);
		testShieldFacing(17,13,null,6);
		testShieldFacing(18,12,null,6);

		System.out.println("Range 4 complete\n");
		
		// Test Range 5
		testShieldFacing(19,11,null,1);
		testShieldFacing(20,10,null,1);
		testShieldFacing(21,10,null,1);
		testShieldFacing(22,10,null,1);
		testShieldFacing(23,11,null,1);
		testShieldFacing(24,11,null,2);
		testShieldFacing(25,12,null,2);
		testShieldFacing(26,12,null,2);
		testShieldFacing(26,13,null,2);
		testShieldFacing(26,14,null,2);
		testShieldFacing(26,15,null,3);
		testShieldFacing(26,16,null,3);
		testShieldFacing(26,17,null,3);
		testShieldFacing(26,18,null,3);
		testShieldFacing(24,18,null,3);
		testShieldFacing(23,19,null,4);
		testShieldFacing(22,19,null,4);
		testShieldFacing(21,20,null,4);
		testShieldFacing(20,19,null,4);
		testShieldFacing(19,19,null,4);
		testShieldFacing(18,18,null,5);
		testShieldFacing(17,18,null,5);
		testShieldFacing(16,17,null,5);
		testShieldFacing(16,16,null,5);
		testShieldFacing(16,15,null,5);
		testShieldFacing(16,14,null,6);
		testShieldFacing(16,13,null,6);
		testShieldFacing(16,12,null,6);
		testShieldFacing(17,12,null,6);
		testShieldFacing(18,11,null,6);

		System.out.println("Range 5 complete\n");
		
		// Test Range 3
		testShieldFacing(20,12,null,1);
		testShieldFacing(21,12,null,1);
		testShieldFacing(22,12,null,1);
		testShieldFacing(23,13,null,2);
		testShieldFacing(24,13,null,2);
		testShieldFacing(24,14,null,2);
		testShieldFacing(24,15,null,3);
		testShieldFacing(24,16,null,3);
		testShieldFacing(23,17,null,3);
		testShieldFacing(22,17,null,4);
		
		testShieldFacing(21,18,null,4);
		testShieldFacing(20,17,null,4);
		testShieldFacing(19,17,null,5);
		testShieldFacing(18,16,null,5);
		testShieldFacing(18,15,null,5);
		testShieldFacing(18,14,null,6);
		testShieldFacing(18,13,null,6);
		testShieldFacing(19,13,null,6);

		System.out.println("Range 3 complete\n");
		
		// Test Range 2
		testShieldFacing(21,13,null,1);
		testShieldFacing(22,13,null,1.5);
		testShieldFacing(23,14,null,2);
		testShieldFacing(23,15,null,2.5);
		testShieldFacing(23,16,null,3);
		testShieldFacing(22,16,null,3.5);
		
		testShieldFacing(21,17,null,4);
		testShieldFacing(20,16,null,4.5);
		testShieldFacing(19,16,null,5);
		testShieldFacing(19,15,null,5.5);
		testShieldFacing(19,14,null,6);
		testShieldFacing(20,13,null,6.5);
		
		testShieldFacing(29,3,null,1.5);
	}
	
	public void testFacingShields(){
		// Facing B
		testShieldFacing(22,13,"B",6.5);
		// The same target (2,5) is checked under several facings, so its expected shield changes
		// only through the rotation each facing adds.
		testShieldFacing(2,5,"B",5);
		// Facing F
		testShieldFacing(2,5,"F",1);
		// Try E
		testShieldFacing(2,5,"E",2);
	}
	
	public void testArcs(){
		testShieldArc(22,13,"B","LF;");
		
		testShieldArc(2,5,"B","L;LR;");
		
		testShieldArc(2,5,"F","RF;LF;");
		testShieldArc(2,5,"E","R;RF;");
	}
	
	public static void main(String[] args) {
		TestRobotPlayer trp = new TestRobotPlayer();
		trp.testBaseShields();
		trp.testFacingShields();
		trp.testArcs();
	}

}
