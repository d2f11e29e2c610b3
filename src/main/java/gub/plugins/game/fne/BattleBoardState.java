package gub.plugins.game.fne;

import gub.Util;
import gub.plugins.game.fne.BattleHex.Side;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import pd.pfranz.util.ReaderUtil;

/**
 * This class represents a state of the battle board
 * It will keep track of the flow and active panel to display.
 * It will also know which panel to show for each state
 *  
 */
public class BattleBoardState implements Comparable, Serializable {

	private static final long serialVersionUID = 2799392780221891945L;

	/**
	 * All states, in the order they appear in the battle states chart.
	 * Each chart line has the form
	 * internalId|serverID|description|stateClass|nextIds|birShown
	 * where nextIds is a comma separated list of internal ids.
	 * Lines that are blank or start with ';' are skipped.
	 */
	private static transient ArrayList allStates;
	/**
	 * Position of the state's line among the kept chart lines. It is set only while loading and is
	 * used by compareTo.
	 */
	private int index;
	private String description;
	private String serverID;
	private boolean isBIRShown;
	private ArrayList nextStates;		// Array of BattleBoardStates
	
	/**
	 * firstState
	 * Gets the first state (state with index = 0
	 */
	public static BattleBoardState firstState() {
		// Loads the chart on first use, or again when an earlier load left the list empty.
		if (allStates == null || allStates.size() == 0)
			createStates();
		return (BattleBoardState)allStates.get(0);
	}
	
	
	/**
	 * lastState
	 * Gets the last state (state with the biggest index
	 */
	public static BattleBoardState lastState() {
 		if (allStates == null || allStates.size() == 0)
			createStates();
		return (BattleBoardState) allStates.get(allStates.size() - 1);
	}
	
	
	protected BattleBoardState() {
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description The description to set.
	 */
	protected void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the serverID.
	 */
	public String getServerID() {
		return serverID;
	}
	/**
	 * @param serverID The serverID to set.
	 */
	protected void setServerID(String serverID) {
		this.serverID = serverID;
	}
	/**
	 * @return Returns the isBIRShown.
	 */
	public boolean isBIRShown() {
		return isBIRShown;
	}
	/**
	 * @param isBIRShown The isBIRShown to set.
	 */
	protected void setIsBIRShown(boolean isBIRShown) {
		this.isBIRShown = isBIRShown;
	}
	/**
	 * @return Returns the nextStates.
	 */
	public ArrayList getNextStates() {
		return nextStates;
	}
	
	/**
	 * Set the next states based on the server Id's.
	 * 
	 * @param stateIds
	 */
	protected void setNextStates(String[] stateIds) {
		// States are looked up by server ID, so with duplicate server IDs the first state in chart
		// order wins. An unknown id throws.
		this.nextStates = new ArrayList();
		for (int i = 0; i < stateIds.length; i++) {
			final BattleBoardState bb = BattleBoardState.getStateByID(stateIds[i]);
			if (bb == null)
				throw new IllegalArgumentException("An invalid string was " +
						"setup as a serverID when trying to set the next states");
			this.nextStates.add(bb);
		}
	}

	/**
	 * Returns null for a state with no successors. Otherwise it returns a filtered list in chart
	 * order, which may be empty.
	 */
	public ArrayList getPossibleNextStates(BattleHex hex, Side side) {
		ArrayList al = getNextStates();
		if (al == null) return null;
		ArrayList newAl = new ArrayList();
		for (int i = 0; i < al.size(); i++) {
			BattleBoardState bb = (BattleBoardState) al.get(i);
			if (bb.isPossible(hex, side)) {
				newAl.add(bb);
			}			
		}
		return newAl;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Orders by index ascending. Any other kind of object compares as equal.
		if (!(o instanceof BattleBoardState))
			return 0;
		int oind = ((BattleBoardState) o).getIndex();
		if (oind == this.getIndex())
			return 0;
		if (oind < this.getIndex())
			return 1;
		return -1;
	}
	
	public boolean isPossible(BattleHex hex, Side side) {
		return true;
	}	
	
	public boolean isReadyForSubmit(Component parentComponent, BattleHex hex, Side side) {
		return true;
	}
	// Static Level
	
	public final static BattleBoardState getInitialState() {
		// Loads only when the list was never created. Unlike firstState, an empty list left by a
		// failed load is not retried here.
		if (allStates == null) {
			createStates();			
		}
		return (BattleBoardState) allStates.get(0);
	}
	
	public final static BattleBoardState getStateByDesc(String desc) {
		if (allStates == null) {
			createStates();			
		}
		for (int i = 0; i < allStates.size(); i++) {
			BattleBoardState bb = (BattleBoardState) allStates.get(i);
			if (bb.getDescription().equals(desc))
				return bb;
		}
		return null;
	}

	public final static BattleBoardState getStateByID(String id) {
		if (allStates == null) {
			createStates();			
		}
		for (int i = 0; i < allStates.size(); i++) {
			BattleBoardState bb = (BattleBoardState) allStates.get(i);
			if (bb.getServerID().equals(id))
				return bb;
		}
		return null;
	}
		
	/**
	 * getIndex
	 * Get the index of this state.  This index denotes its ordering.  It is 
	 * easier to compare the states by comparing their index.
	 * 
	 * @return the index of this state
	 */
	public final int getIndex() {
		return index;
	}

	/**
	 * createStates
	 * This function will create all the different states and initialize their values.
	 * 
	 * NOTE: The decoded table should always be UNZIPPED!!!!!!
	 */
	private final static synchronized void createStates() {
		final String sNameResource = Util.getFullPath("data/fne", "battlestates.chart", true);
		InputStream is = null;
		try {
			is = ReaderUtil.getResourceStream(sNameResource);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			ArrayList list = new ArrayList();
			String line = br.readLine();
			while (line != null) {
				// The ';' check uses the untrimmed line, so an indented comment line is kept.
				if (!line.trim().equals("") && !line.startsWith(";"))
					list.add(line);
				line = br.readLine();				
			}
			createStatesFromLines((String[]) list.toArray(new String[0]));
			is.close();
		} catch (Throwable t) {
			// Failures are only printed. Callers may then find allStates null, empty or partly
			// filled.
			t.printStackTrace();
		}
	}

	
	private final static synchronized void createStatesFromLines(String[] encodedLines) {
		// allStates is assigned before the loop, so the getStateByID calls in the second pass
		// search this list and do not load the chart again.
		allStates = new ArrayList(encodedLines.length);	
		final Hashtable holdNextStates = new Hashtable(encodedLines.length);
		final Hashtable mapIds = new Hashtable(encodedLines.length);
		for (int i = 0; i < encodedLines.length; i++) {
			String encodedLine = encodedLines[i];
			final String[] newpieces = encodedLine.split("\\|");
			// Fill an array of empty strings
			final String[] pieces = {"", "", "", "", "", ""}; 									
			// Replace the ones we found
			for (int j = 0; j < newpieces.length && j < pieces.length; j++) {
				// Fields beyond six are ignored, and missing ones stay empty.
				pieces[j] = newpieces[j];
			}
			if (pieces.length < 6) {
				System.err.println("String="+encodedLine);
				for (int j = 0; j < pieces.length; j++) {
					System.err.println("Piece "+j+"="+pieces[j]);
				}
				throw new IllegalArgumentException("Badly formed decoded table:"+
				"Number of Pieces="+pieces.length);
			}
			final String internalId = pieces[0];
			BattleBoardState bb = null;
			try {
				Class stateClass = Util.loadClass(
					"gub.plugins.game.fne.BattleBoardState");
				// An empty class field gives a plain BattleBoardState. Otherwise the named static
				// nested class is loaded, and it needs a no-argument constructor.
				if (!pieces[3].equals("")){
					stateClass = Util.loadClass(
							"gub.plugins.game.fne.BattleBoardState$"+pieces[3]);
						System.out.println("Successfully loaded State "+pieces[3]);
				}
				bb = (BattleBoardState) stateClass.newInstance();
			} 
			catch(Exception e)
			{
				System.err.println(e.toString());
				throw new IllegalArgumentException("Badly formed decoded table:"
						+"having trouble loading class, class="+pieces[3]);
			}
			bb.setServerID(pieces[1]);
			bb.setDescription(pieces[2]);
			// For example, the third kept line gets index 2, whatever its server ID is.
			bb.index = i;
			// Integer.decode also accepts forms such as 0x1. Only the value 1 shows the BIR, and
			// an empty field throws NumberFormatException.
			if (Integer.decode(pieces[5]).intValue() == 1) {
				bb.setIsBIRShown(true);
			} else {
				bb.setIsBIRShown(false);				
			}
			allStates.add(bb);
			holdNextStates.put(internalId, pieces[4]);
			mapIds.put(internalId, bb);
		}
		// Now fill in the Next States property for each state.
		Enumeration e = mapIds.keys();
		// Successors are resolved only after every line is loaded, so a line may name states that
		// appear later. Internal ids are turned into server IDs because setNextStates looks states
		// up by server ID.
		while(e.hasMoreElements()) {
			String internalID = (String)e.nextElement();
			BattleBoardState bb = (BattleBoardState)mapIds.get(internalID);
			String nextStatesEncoded = (String)holdNextStates.get(internalID);
			// An empty nextIds field leaves nextStates null, which marks a terminal state.
			if(nextStatesEncoded.equals("")) continue;
			String[] pieces = nextStatesEncoded.split(",");
			if(pieces.length<=0) continue;
			String[] nextStates = new String[pieces.length];
			for(int i=0; i<pieces.length; i++){
				BattleBoardState nextState = (BattleBoardState) mapIds.get(pieces[i]);	 
				nextStates[i]=nextState.getServerID();
			}
			bb.setNextStates(nextStates);
		}
	}

	// Holds all the specific states for the different sub packages
	//This class represents the state where the player must select a BIR
	static class SelectBIRState extends BattleBoardState {
		public boolean isReadyForSubmit(Component parentComponent, BattleHex hex, Side side) {
			// A BIR of 0 counts as no selection, so submission is refused.
			if (side.getBir() == 0) {
				JOptionPane.showMessageDialog(parentComponent, 
						"Please select a BIR", "Select BIR", JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				return true;
			}
		}			
		
	}

	//This is a nice testing routine.  It shows how to navegate the graph.
	public static void main(String[] argv) {
		// GET the initial state and try to print ALL the possible states
		BattleBoardState bb = BattleBoardState.getInitialState();
		System.out.println("STATE="+bb.getDescription());
		ArrayList nextStates = bb.getNextStates();
		// As long as there are still nextStates
		while (nextStates.size() > 0) {
			// This will select the next state. We really need to use a real
			// Select of any sort.  This is only for testing the flow of the 
			// states.
			BattleBoardState minState = null;
			for (int i = 0; i < nextStates.size(); i++) {
				BattleBoardState thisState = (BattleBoardState) nextStates.get(i);
				if (minState == null)
					minState = thisState;
				// This keeps the candidate with the highest index, so the walk follows the latest
				// successor in chart order.
				if (minState.compareTo(thisState) < 0) 
					minState = thisState; 
				System.out.println(" NEXT STATE="+thisState.getDescription());
			}
			nextStates = minState.getNextStates();
			System.out.println("STATE="+minState.getDescription());
			// Stops at a terminal state, whose nextStates is null.
			if (nextStates == null)
				break;
		}
	}

	/**
	 * This class represents the state when the defending player is penaled duelled
	 *
	 */
	static class PenalDuelState extends BattleBoardState {
		public boolean isPossible(BattleHex hex, Side side) {
			return true;			
		}				
	}

}
