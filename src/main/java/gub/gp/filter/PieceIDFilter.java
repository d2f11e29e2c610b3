/*
 * Holds the ids as a Vector and tests pieces by membership. The static helpers turn id lists into
 * pieces of the game or into a filter over stack tops.
 */
package gub.gp.filter;

import gub.GameController;
import gub.gp.GamePiece;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Selects the pieces whose ids are listed.
 */
public class PieceIDFilter extends Filter
{
     private static final long serialVersionUID = 1L;
     List ids;
     /** compare the id of the top of the piece's stack instead of its own */
     boolean topOfStack;

     public PieceIDFilter(String[] ids, boolean topOfStack)
     {
	  super(false);
	  // Copied into a Vector, so the filter's list is apart from the caller's array.
	  this.ids = new Vector(Arrays.asList(ids));
	  this.topOfStack = topOfStack;
	  // The name lists the ids; for example, ids a and b give IDS_[a, b].
	  setName("IDS_" + this.ids);
     }

     public boolean isSelected(GamePiece gp)
     {
	  return ids.contains(topOfStack ? gp.getTopOfStack() : gp.getID());
     }

     /** The pieces of the ids that are in the game. */
     public static GamePiece[] createPiecesFromIDs(String[] ids, GameController gc)
     {
	  Vector pieces = new Vector();
	  for (int i = 0; i < ids.length; i++)
	  {
	       // Ids with no piece in the game are skipped, and the order is kept.
	       GamePiece gp = gc.getGamePiece(ids[i]);
	       if (gp != null)
		    pieces.addElement(gp);
	  }
	  return (GamePiece[]) pieces.toArray(new GamePiece[pieces.size()]);
     }

     /** Selects the pieces at the top of the stacks of the listed pieces. */
     public static Filter createTopPieceIDFilter(String[] ids, GameController gc)
     {
	  Vector tops = new Vector();
	  for (int i = 0; i < ids.length; i++)
	  {
	       GamePiece gp = gc.getGamePiece(ids[i]);
	       // An id with no piece in the game is kept as it is.
	       String top = gp == null ? ids[i] : gp.getTopOfStack();
	       // Pieces in one stack share a top, which is listed only once.
	       if (!tops.contains(top))
		    tops.addElement(top);
	  }
	  // The ids are already tops, so the filter compares each piece's own id.
	  return new PieceIDFilter((String[]) tops.toArray(new String[tops.size()]), false);
     }
}
