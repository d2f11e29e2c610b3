/*
 * Base type for predicates over game pieces, with combinators that build new anonymous filters
 * around existing ones. Each combinator keeps references to its operands and evaluates them again
 * on every isSelected call, so later changes to an operand's state show through in the combined
 * filter. The result's name is built from the operand names, and results are always created with
 * isDefault false.
 */
package gub.gp.filter;

import gub.gp.GamePiece;

import java.io.Serializable;

public abstract class Filter implements Serializable,Cloneable
{
     private static final long serialVersionUID = 3213988613834039198L;
     String name;
     /**
      * Set only by the constructor; clone and every combinator pass false.
      */
     boolean isDefault;

     public Filter(boolean isDefault)
     {
	  this.isDefault = isDefault;
     }

     public void setName(String name)
     { 
	  this.name = name;
     }

     public String getName() 
     { 
	  return name; 
     }

     public String toString()
     {
	  return getName();
     }
  
     public abstract boolean isSelected(GamePiece gp) throws Exception;

     public Object clone()
     {
	  // clone returns a wrapper that delegates to this filter rather than a copy. The result
	  // shares this filter's state, and its isDefault is false.
	  final Filter ref = this;
	  Filter newf =
	       new Filter(false)
	       {
	       	    public boolean isSelected(GamePiece gp) throws Exception
		    {
			return ref.isSelected(gp);
		    }
	       };
	  newf.setName(getName());
	  return newf;
     }

     /**
      * Combine two filters.
      *
      *@param f            The Filter to combine with.
      *@return             New filter
      */
     public Filter and(final Filter f)
     {
	  final Filter ref = this;
	  Filter newf =
	       new Filter(false)
	       {
	       	    public boolean isSelected(GamePiece gp) throws Exception
		    {
			// The && operator skips the second filter when the first one rejects, so f is not
			// evaluated and its exceptions do not surface for that piece. or, andNot and orNot
			// short-circuit in the same way.
			return ref.isSelected(gp) && f.isSelected(gp);
		    }
	       };
	  // Names nest as filters are chained: A.and(B).or(C) is named A_AND_B_OR_C, which does not
	  // record the grouping.
	  newf.setName(getName() + "_AND_" + f.getName());
	  return newf;
     }

     /**
      * Either or combine two Filters.
      *
      *@param f            The Filter to combine with.
      *@return             New filter
      */
     public Filter or(final Filter f)
     {
	  final Filter ref = this;
	  Filter newf =
	       new Filter(false)
	       {
		    public boolean isSelected(GamePiece gp) throws Exception
		    {
			return ref.isSelected(gp) || f.isSelected(gp);
		    }
	       };
	  newf.setName(getName() + "_OR_" + f.getName());
	  return newf;
     }

     /**
      * Not a filter
      *
      *@return    New filter
      */
     public Filter not()
     {
	  final Filter ref = this;
	  Filter newf =
	       new Filter(false)
	       {
		    public boolean isSelected(GamePiece gp) throws Exception
		    {
			return ! ref.isSelected(gp);
		    }
	       };
	  newf.setName("NOT_" + getName());
	  return newf;
     }

     /**
      * Combine a filter with a not filter
      *
      *@param f            The Filter to combine with.
      *@return             New filter
      */
     public Filter andNot(final Filter f)
     {
	  final Filter ref = this;
	  Filter newf =
	       new Filter(false)
	       {
		    public boolean isSelected(GamePiece gp) throws Exception
		    {
			return ref.isSelected(gp) && !f.isSelected(gp);
		    }
	       };
	  newf.setName(getName() + "_ANDNOT_" + f.getName());
	  return newf;
     }

     /**
      * Combine Filter and a NOT Filter
      *
      *@param f            The Filter to combine with.
      *@return             New Filter
      */
     public Filter orNot(final Filter f)
     {
	  final Filter ref = this;
	  Filter newf =
	       new Filter(false)
	       {
		    public boolean isSelected(GamePiece gp) throws Exception
		    {
			return ref.isSelected(gp) || !f.isSelected(gp);
		    }
	       };
	  newf.setName(getName() + "_ORNOT_" + f.getName());
	  return newf;
     }
}
