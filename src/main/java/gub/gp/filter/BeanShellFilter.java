/*
 * Selects game pieces by running a BeanShell script held as text, with the piece bound to the
 * script variable piece; the piece is selected when the script leaves a non-null variable named
 * selected.
 */
package gub.gp.filter;

import bsh.Interpreter;

import gub.gp.GamePiece;

import java.io.StringReader;

public class BeanShellFilter extends Filter
{
     private static final long serialVersionUID = 3666855195420024623L;
     String filter;
	 transient Interpreter interpreter = new Interpreter();

     public BeanShellFilter()
     {
	  super(false);
     }

     public BeanShellFilter(String filter)
     {
	  super(true);
	  setFilter(filter);
     }

     public void setFilter(String script)
     {
	  filter = script;
     }

     public String getFilter()
     {
	  return filter;
     }

     public boolean isSelected(GamePiece gp) throws Exception
     {
	  if (filter == null) 
	       return true;

	  // the interpreter is transient and missing after deserialization
	  if (interpreter == null)
	       interpreter = new Interpreter();

	  interpreter.set("piece",gp);
	  // The interpreter is reused across calls, so selected must be cleared first; otherwise a
	  // value set while checking an earlier piece would also select this one.
	  interpreter.unset("selected");
	  interpreter.eval(new StringReader(filter));

	  Object obj = interpreter.get("selected");
	  if (obj == null) return false;
	  return true;
     }
}
