/*
 * A filter named ALL that accepts every piece; constructedFilter returns it when no row is
 * complete.
 */
package gub.gp.filter;

import gub.gp.GamePiece;

/**
 * Selects every piece.
 */
public class NoFilter extends Filter
{
     private static final long serialVersionUID = -1942315367718836075L;

     public NoFilter()
     {
	  super(false);
	  setName("ALL");
     }

     public boolean isSelected(GamePiece gp)
     {
	  return true;
     }
}
