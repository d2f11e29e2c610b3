/*
 * Tracks the game clock as a side, turn and phase, stepping through a static phase list read from
 * a pipe-delimited chart. loadPhaseChart must run before any stepping or lookup, because those
 * read allPhases. nextPhase, previousPhase and set first call the current phase's onEndingPhase,
 * then move the counters. A change of turn triggers onChangingTurn. The team name is then looked
 * up from the sides map, keyed by the side number as a string, and finally the new phase's
 * onBeginningPhase runs.
 */
package gub.plugins.game.fne;

import gub.GameController;
import gub.Util;
import gub.exceptions.LoadFailedException;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.gp.UnitGamePieceAttributes;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class TurnPhase implements Comparable, Serializable {

	/**
	 * Shared by every instance and replaced as a whole by each loadPhaseChart call.
	 */
	private static transient ArrayList allPhases = null;
  /**
   * Transient, so a deserialized instance has a null team until reconcileSides runs or the
   * board attributes read it back.
   */
  public transient String team;

	/**
	 * Rows whose first field starts with ";" are skipped. A non-empty third field names a class
	 * nested in TurnPhase, built with its no-arg constructor, and any failure there becomes an
	 * IllegalArgumentException. Phases are kept in file order, and a non-numeric first field
	 * throws NumberFormatException.
	 */
	public static final synchronized void loadPhaseChart(String filename,
	                                                     String baseDir, boolean loadAsResource) throws LoadFailedException {
		allPhases = new ArrayList();
		// Create list of phases based on contents of file.
    String commentCharacter = ";";
    DelimitedFile file;
    try {
      file = new DelimitedFile(Util.getFullPath(baseDir, filename,
          loadAsResource), "|", false, loadAsResource);
      file.readFile();
    } catch (FileNotFoundException fnfe) {
      throw new LoadFailedException("Could not load phase file", fnfe);
    }
    // Read and parse each phase from file.
    for (int i = 0; i < file.getRowCount(); i++) {
      DelimitedLine line = file.getRow(i);
      if (line.getElementAt(0).startsWith(commentCharacter))
        continue;
      // Create a new Phase object, of the named subclass if one is given
      Phase phase = new Phase();
      if (line.size() >= 3 && !line.getElementAt(2).equals(""))
      {
        try
        {
          Class stateClass = Util.loadClass(
                                 "gub.plugins.game.fne.TurnPhase$"+line.getElementAt(2));
          System.out.println("Successfully loaded State " + line.getElementAt(2));
          phase = (TurnPhase.Phase)stateClass.newInstance();
        }
        catch (Exception e) {
          System.err.println(e.toString());
          throw new IllegalArgumentException(
              "Badly formed decoded table:having trouble loading class, class=" +
              line.getElementAt(2));
        }
      }
      phase.phaseNumber = Integer.parseInt(line.getElementAt(0));
      phase.phaseString = line.getElementAt(1);
      allPhases.add(phase);
    }
	}

	/**
	 * Linear search by phase number, returning null when none matches. Stepping uses phase both as
	 * a position below allPhases.size() and as a phase number, so chart numbers are expected to
	 * run from 0 to size-1.
	 */
	static Phase getPhase(int phaseNumber) {
		for (int i = 0; i < allPhases.size(); i++) {
			Phase phase = (Phase) allPhases.get(i);
			if (phase.phaseNumber == phaseNumber)
				return phase;
		}
		return null;
	}

	public static String getPhaseString(int phaseNumber) {
		Phase phase = getPhase(phaseNumber);
		if (phase == null)
			return "";
		else
			return phase.phaseString;
	}

	public int side=0, turn = 0, phase=0;

	public TurnPhase(String team, int side, int turn, int phase) {
    this.team = team;
		this.side = side;
		this.turn = turn;
		this.phase = phase;
	}

  public Object clone() throws CloneNotSupportedException {
    return new TurnPhase(team,side,turn,phase);
  }
  
	/**
	 * An empty map resets team to "" and side to 0. Otherwise side 1 looks up key "1", and a
	 * missing key leaves team null.
	 */
	public void reconcileSides(Map<String,String> sides) {
    if (sides.isEmpty()) {
      team = "";
      side = 0;
      return;
    }
    team = sides.get(""+side);	
  }
  
	public int getSide() {
		return side;
	}
  
  public String getTeam() { return team; }

  public int getTurn() { return turn; }

	public int getPhase() {
		return phase;
	}

	/**
	 * Advance to the next phase.
	 */
	public void nextPhase(GameController gc, Map<String,String> sides) {
		getPhase(phase).onEndingPhase(gc);
		phase++;
		if (phase >= allPhases.size()) {
			phase = 0;
			side++;
		}
    int numOfSides = numberOfSides(sides);
		// numberOfSides gives 0 when no key is numeric. Then any side above 0 wraps, so with an
		// empty map the turn advances after each full pass through the phases. With 2 sides and 3
		// phases, side 1 phase 2 steps to side 0 phase 0 of the next turn.
		if (side >= numOfSides && (numOfSides>0 || side>0)) {
			side = 0;
			turn++;
			onChangingTurn(gc);
		}
		reconcileSides(sides);
		getPhase(phase).onBeginningPhase(gc); 
	}

	/**
	 * Back up to the previous phase.
	 */
	public void previousPhase(GameController gc, Map<String,String> sides) {
		getPhase(phase).onEndingPhase(gc);
		phase--;
		if (phase < 0) {
			phase = allPhases.size() - 1;
			side--;
		}
		// Stepping back past side 0 goes to the highest numeric side key and the previous turn; an
		// empty map keeps side at 0.
		if (side < 0) {
			if (sides.isEmpty())
        side = 0;
      else
        side = numberOfSides(sides)-1;
        
			turn--;
			onChangingTurn(gc);
		}
		reconcileSides(sides);
		getPhase(phase).onBeginningPhase(gc); 
	}

	/**
	 * Change this TurnPhase to a different phase.
	 */
	public void set(GameController gc, TurnPhase tp, Map<String,String> sides) {
		// Equality ignores team, so an equal target runs no hooks. onChangingTurn fires only when
		// the turn number differs.
		if (equals(tp))
			return;
		getPhase(phase).onEndingPhase(gc);
		side = tp.side;
		phase = tp.phase;
		if (turn != tp.turn) {
			turn = tp.turn;
			onChangingTurn(gc);
		}
		reconcileSides(sides);
		getPhase(phase).onBeginningPhase(gc); 
	}
  
  /**
   * Returns the highest numeric key plus one and skips keys that are not numbers: keys "0", "2"
   * and "name" give 3, and no numeric key gives 0.
   */
  private int numberOfSides(Map<String,String> sides)
  {
    int max=-1;
    Iterator<String> iter = sides.keySet().iterator();
    while(iter.hasNext())
    {
      try { 
        int side = Integer.parseInt(iter.next());
        if (side>max) max=side;
      }
      catch (NumberFormatException e) {};
    }
    return max+1;
  }

  /**
   * The turn is shown 1-based here and in toUserString but 0-based in toString: turn 0 with team
   * "Red" gives "Red/1".
   */
  public String teamTurnToUserString() {
    return team+"/"+(turn+1);
  }
  
	public String toUserString() {
    return team+" "+(turn+1)+"("+getPhaseString(phase)+")";
	}

  public String toString() {
    return team+" "+turn+"("+getPhaseString(phase)+")";
  }

	public boolean equals(Object o) {
		if (!(o instanceof TurnPhase))
			return false;
		TurnPhase tp = (TurnPhase)o;
		return tp.side == side &&
			tp.phase == phase && tp.turn == turn;
	}

	public int compareTo(Object o) {
		if (o instanceof TurnPhase)
			return compare((TurnPhase)o);
		return 0;
	}

	public int compare(TurnPhase ti) {
		return compare(ti.side, ti.turn, ti.phase);
	}

	/**
	 * Side is compared first, then turn, then phase. Larger counters give negative results, so
	 * sorting by this order is descending: side 1 turn 0 sorts before side 0 turn 5.
	 */
	public int compare(int side, int turn, int phase) {
		if (this.side > side)
			return -1;
		if (this.side < side)
			return 1;
		if (this.turn > turn)
			return -1;
		if (this.turn < turn)
			return 1;
		if (this.phase > phase)
			return -1;
		if (this.phase < phase)
			return 1;
		return 0;
	}
  
  /**
   * Resets the movement turn to 0 on each UnitGamePiece from getMyGamePieces(false), assuming its
   * attribute object is UnitGamePieceAttributes; other pieces are skipped.
   */
  public void onChangingTurn(GameController gc)
  {
    Vector v = gc.getMyGamePieces(false);
		for (int i = 0; i < v.size(); i++) 
      if (v.elementAt(i) instanceof UnitGamePiece)
      {
        UnitGamePiece gp = (UnitGamePiece) v.elementAt(i);
        UnitGamePieceAttributes att = (UnitGamePieceAttributes) gp.getAttributeObject();
        att.setMovementTurn(0);
      }
  }

  /**
   * The default phase behaviour. Chart-named subclasses must be nested here with a no-arg
   * constructor, because the loader builds the name "TurnPhase$" plus the field.
   */
  static class Phase
    implements Comparable {
    public int compareTo(Object o) {
      if (o instanceof Phase)
        return new Integer(phaseNumber).compareTo(new Integer( ( (Phase) o).phaseNumber));
      return 0;
    }

    /**
     * Resets the movement phase to 0 on each UnitGamePiece from getMyGamePieces(false);
     * onBeginningPhase does nothing by default.
     */
    public void onEndingPhase(GameController gc)
    {
      Vector v = gc.getMyGamePieces(false);
      for (int i = 0; i < v.size(); i++) 
        if (v.elementAt(i) instanceof UnitGamePiece)
        {
          UnitGamePiece gp = (UnitGamePiece) v.elementAt(i);
          UnitGamePieceAttributes att = (UnitGamePieceAttributes) gp.getAttributeObject();
          att.setMovementPhase(0);
        }
    }

    public void onBeginningPhase(GameController gc) {}

    int phaseNumber = 0;
    String phaseString = "";
  }
	static final long serialVersionUID = -1278723;
}
