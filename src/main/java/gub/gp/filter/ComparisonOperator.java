/*
 * Defines named two-argument comparisons as anonymous subclasses held in constants, and each
 * evaluate treats its first argument as the left operand. The ordering operators rank null below
 * any non-null value. When only the second operand is Comparable, they fall back to its compareTo
 * with the sense reversed. EQ and NE use equals instead.
 */
package gub.gp.filter;

public class ComparisonOperator
{
     public String getName() { return name; }

     public ComparisonOperator(String name)
     {
	  this.name = name;
     }

     /**
      * The base evaluate always returns false; only the overriding constants compare anything.
      */
     public boolean evaluate(Object o1,Object o2)
     {
	  return false;
     }

     private String name;

     public static final ComparisonOperator GE = new ComparisonOperator("GE")
     {
	  public boolean evaluate(Object o1,Object o2)
	  {
	       // Identical references, including two nulls, count as equal. So GE(null, null) is true,
	       // GE(null, 5) is false and GE(5, null) is true.
	       if (o1 == o2) return true;
	       if (o1 != null && o2 == null) return true;
	       if (o1 == null && o2 != null) return false;
	       // compareTo may throw ClassCastException when the operands are of unrelated types, such
	       // as an Integer compared against a String.
	       if (o1 instanceof Comparable)
		    return ((Comparable) o1).compareTo(o2) >= 0;
	       if (o2 instanceof Comparable)
		    return ((Comparable) o2).compareTo(o1) <= 0;
	       // Reached only for two non-null operands when neither of them is Comparable.
	       throw new IllegalArgumentException(getName()+" needs comparable objects");
	  }
     };
	  
     public static final ComparisonOperator GT = new ComparisonOperator("GT")
     {
	  public boolean evaluate(Object o1,Object o2)
	  {
	       if (o1 == o2) return false;
	       if (o1 != null && o2 == null) return true;
	       if (o1 == null && o2 != null) return false;
	       if (o1 instanceof Comparable)
		    return ((Comparable) o1).compareTo(o2) > 0;
	       if (o2 instanceof Comparable)
		    return ((Comparable) o2).compareTo(o1) < 0;
	       throw new IllegalArgumentException(getName()+" needs comparable objects");
	  }
     };
	  
     public static final ComparisonOperator LE = new ComparisonOperator("LE")
     {
	  public boolean evaluate(Object o1,Object o2)
	  {
	       if (o1 == o2) return true;
	       if (o1 == null && o2 != null) return true;
	       if (o1 != null && o2 == null) return false;
	       if (o1 instanceof Comparable)
		    return ((Comparable) o1).compareTo(o2) <= 0;
	       if (o2 instanceof Comparable)
		    return ((Comparable) o2).compareTo(o1) >= 0;
	       throw new IllegalArgumentException(getName()+" needs comparable objects");
	  }
     };
	  
     public static final ComparisonOperator LT = new ComparisonOperator("LT")
     {
	  public boolean evaluate(Object o1,Object o2)
	  {
	       if (o1 == o2) return false;
	       if (o1 == null && o2 != null) return true;
	       if (o1 != null && o2 == null) return false;
	       if (o1 instanceof Comparable)
		    return ((Comparable) o1).compareTo(o2) < 0;
	       if (o2 instanceof Comparable)
		    return ((Comparable) o2).compareTo(o1) > 0;
	       throw new IllegalArgumentException(getName()+" needs comparable objects");
	  }
     };

     public static final ComparisonOperator EQ = new ComparisonOperator("EQ")
     {
	  public boolean evaluate(Object o1,Object o2)
	  {
	       if (o1 == o2) return true;
	       // EQ never orders its operands, so it works on values that are not Comparable; a single
	       // null operand never counts as equal.
	       if (o1 == null || o2 == null) return false;
	       return o1.equals(o2);
	  }
     };

     public static final ComparisonOperator NE = new ComparisonOperator("NE")
     {
	  public boolean evaluate(Object o1,Object o2)
	  {
	       if (o1 == o2) return false;
	       if (o1 == null || o2 == null) return true;
	       return ! o1.equals(o2);
	  }
     };

     /**
      * Fixed order: the equality tests first, then the greater-than tests, then the less-than
      * tests.
      */
     public static final ComparisonOperator[] DEFAULT_COMPARISONS =
     {
	  ComparisonOperator.EQ,ComparisonOperator.NE,
	  ComparisonOperator.GT,ComparisonOperator.GE,
	  ComparisonOperator.LT,ComparisonOperator.LE
     };
}
