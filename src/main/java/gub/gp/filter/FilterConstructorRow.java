/*
 * A row stays empty until what is set. joinTo turns the row into a Filter and combines it with the
 * filter of the rows above, so folding the complete rows in order gives one filter. That filter is
 * built left to right, with no precedence between AND and OR.
 */
package gub.gp.filter;

import gub.plugins.game.GamePlugin;

import java.io.Serializable;

/**
 * One row of the filter constructor: how it joins the rows above (AND, OR, AND NOT, OR NOT), and
 * either a named filter or an attribute compared with a value.
 */
public class FilterConstructorRow implements Serializable
{
     private static final long serialVersionUID = 6013927419860553154L;
     public static final String[] JOINS = { "AND", "OR", "AND NOT", "OR NOT" };

     /**
      * New rows join with AND.
      */
     String join = JOINS[0];
     /** a Filter or a GamePlugin.ColumnDescription */
     Object what;
     String operator;
     String value = "";

     public boolean isEmpty()
     {
	  return what == null;
     }

     /** A named filter, or an attribute with an operator. */
     public boolean isComplete()
     {
	  return what instanceof Filter || (what != null && getOperator() != null);
     }

     public ComparisonOperator getOperator()
     {
	  // Looks the operator up by name. A null or unknown name gives null, which leaves an
	  // attribute row incomplete.
	  for (int i=0;i<ComparisonOperator.DEFAULT_COMPARISONS.length;i++)
	       if (ComparisonOperator.DEFAULT_COMPARISONS[i].getName().equals(operator))
		    return ComparisonOperator.DEFAULT_COMPARISONS[i];
	  return null;
     }

     public Filter toFilter()
     {
	  if (what instanceof Filter)
	       return (Filter) what;
	  // An empty value is passed as null.
	  return new AttributeComparisonFilter((GamePlugin.ColumnDescription) what,getOperator(),
					       value == null || value.length() == 0 ? null : value);
     }

     /** The filter of the rows above joined with this row's. */
     public Filter joinTo(Filter above)
     {
	  Filter f = toFilter();
	  // The first row has nothing to join to, so AND and OR are dropped and the NOT forms negate
	  // it. For example, a first row with OR NOT gives f.not().
	  if (above == null)
	       return join.endsWith("NOT") ? f.not() : f;
	  if (join.equals("OR"))
	       return above.or(f);
	  if (join.equals("AND NOT"))
	       return above.andNot(f);
	  if (join.equals("OR NOT"))
	       return above.orNot(f);
	  // AND, and any other join text, end here. For example, rows A, then OR B, then AND NOT C
	  // give (A or B) andNot C.
	  return above.and(f);
     }
}
