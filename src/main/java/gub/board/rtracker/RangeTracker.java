/*
 * Serializable pair of Positions, each either a fixed board location or a game piece ID. No
 * distance is stored. getRange resolves both ends through the GameController on every call and
 * asks the board's map for the range, so an end naming a piece follows that piece as it moves.
 */
package gub.board.rtracker;

import gub.GameController;
import gub.gp.GamePiece;

import java.io.Serializable;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;

public class RangeTracker implements Serializable {

    static final long serialVersionUID = 6420881756938601827L;
    
    Position from;
    Position to;
    
    public RangeTracker(Position from, Position to) {
	this.from = from;
	this.to = to;
    }

    public RangeTracker(String from, String to) {
	setFrom(from);
	setTo(to);
    }

    public void setFrom(Position pos) {
	from = pos;
    }

    public void setFrom(String id) {
	from = new Position(id);
    }

    public void setTo(Position pos) {
	to = pos;
    }

    public void setTo(String id) {
	to = new Position(id);
    }

    public Position getFrom() {
	return from;
    }
    
    public Position getTo() {
	return to;
    }

    /**
     * A null ID never matches, and neither does an end built from a location, since its ID is
     * null.
     */
    public boolean isUsed(String id) {
	if (id == null) {
	    return false;
	}
	if (from != null && id.equals(from.getId())) {
	    return true;
	}
	if (to != null && id.equals(to.getId())) {
	    return true;
	}

	return false;
    }



    /**
     * A null controller is rejected first; either end being unset then gives
     * UndefinedRangeException.
     */
    public int getRange(GameController gc) {
	if (gc == null) {
	    throw new NullPointerException ("GameControoler is null");
	}

	if (from != null && to != null) {
	    BoardLocation fromLoc = from.getLocation(gc);
	    BoardLocation toLoc = to.getLocation(gc);
	    Map map = gc.getGameBoard().getMap();
	    return map.range(fromLoc, toLoc);
	}

	throw new UndefinedRangeException ("From and/or To are undefined");
    }

    public String toString() {
	return toString(null);
    }

    public String toString(GameController gc) {
	StringBuffer buf = new StringBuffer("Tracking Range Between ");
	if (from != null) {
	    buf.append(from.toString(gc));
	}
	buf.append(" and ");
	if (to != null) {
	    buf.append(to.toString(gc));
	}
	return buf.toString();
    }


    /**
     * Each constructor sets one of id and loc, and loc wins wherever both are tested.
     */
    public static class Position implements Serializable {

	static final long serialVersionUID = -3836752217730612546L;

	String id;
	BoardLocation loc;
	
	public Position(BoardLocation loc) {
	    this.loc = loc;
	}

	public Position(String id) {
	    this.id = id;
	}

	public String getId() {
	    return id;
	}

	public BoardLocation getLocation() {
	    return loc;
	}

	/**
	 * A piece ID resolves to the piece's current board location, or null when the controller has
	 * no such piece.
	 */
	public BoardLocation getLocation(GameController gc) {
	    if (loc != null) {
		return loc;
	    }
	    GamePiece gp = gc.getGamePiece(id);
	    if (gp != null) {
		return gp.getBoardLocation();
	    }
	    return null;
	}
	
	public String toString() {
	    return toString(null);
	}

	/**
	 * With a controller, a location is formatted by the map and an ID becomes the piece's label,
	 * or an empty label for an unknown piece; without one, the raw location or ID is returned.
	 */
	public String toString(GameController gc) {
	    BoardLocation l = null;
	    if (loc != null) {
		if (gc != null) {
		    return gc.getGameBoard().getMap().formatBoardLocation(loc);
		}
		return loc.toString();
	    } 
	    if (gc == null) {
		return id;
	    }
	    GamePiece gp = gc.getGamePiece(id);
	    if (gp != null) {
		return gp.getLabel();
	    }
	    return "";
	}
    }

}
