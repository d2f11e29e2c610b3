/*
 * Selects game pieces by comparing the value in one attribute column against a fixed value with a
 * ComparisonOperator, with the piece's value as the left operand.
 */
package gub.gp.filter;

import gub.gp.GamePiece;
import gub.plugins.game.GamePlugin;

public class AttributeComparisonFilter extends Filter
{
     private static final long serialVersionUID = -9094213959465077531L;
     GamePlugin.ColumnDescription column;
     ComparisonOperator operator;
     Object value;

     public AttributeComparisonFilter(GamePlugin.ColumnDescription cd,ComparisonOperator operator,Object value)
     {
	  super(false);
	  column = cd;
	  this.operator = operator;
	  this.value = value;
	  // The name joins attribute name, operator name and value text, so a column score with GE and
	  // 10 gives ATTRIB_score_GE_OBJECT_10; a null value adds nothing after OBJECT_.
	  if (value == null)
	       setName("ATTRIB_"+cd.getAttributeName()+"_"+operator.getName()+"_OBJECT_");
	  else
	       setName("ATTRIB_"+cd.getAttributeName()+"_"+operator.getName()+"_OBJECT_"+value.toString());
     }

     public boolean isSelected(GamePiece gp)
     {
	  Object comparison = gp.getAttributeObject().getAttribute(column.getAttributeName());
 	  return operator.evaluate(comparison,getComparableValue(gp,value));
     }

     private Object getComparableValue(GamePiece gp,Object value)
     {
	  // Only an exact String is parsed, for each piece, by that column's field parser; other
	  // values, including null, are compared as given.
	  if (value == null || value.getClass() != String.class)
	       return value;
	  return gp.getAttributeObject().parseField(column.getAttributeName(),(String) value);	
     }
}
