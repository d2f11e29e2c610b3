/*
 * Splits a text line into a command word followed by argument words, using spaces and commas as
 * separators.
 */
package gub.net;

import java.util.StringTokenizer;
import java.util.Vector;

public class NetworkMsg
{
     String command;
     String[] args;

     public NetworkMsg(String line)
     {
	  processLine(line);
     }

     public String getCommand()
     {
	  return command;
     }

     public String getArg(int i)
     {
	  if (args == null) return null;
	  if (i>=args.length) return null;
	  return args[i];
     }

     public int getNumArgs()
     {
	  if (args == null)
	       return 0;
	  return args.length;
     }

     private void processLine(String line)
     {
	  // Runs of separators produce no empty tokens: "MOVE a,, b" gives command MOVE with arguments
	  // a and b.
	  StringTokenizer t = new StringTokenizer(line," ,");
	  Vector strs = new Vector();
	  while (t.hasMoreTokens())
	       strs.addElement(t.nextToken());
	  String[] array = new String[strs.size()];
	  strs.copyInto(array);
	  // An empty or separator-only line leaves command and args null. A single word leaves args
	  // null, so getNumArgs returns 0 and getArg returns null.
	  if (strs.size()==0)
	  {
	       command = null;
	       args = null;
	  }
	  else if (strs.size()==1)
	  {
	       args = null;
	       command = (String) strs.get(0);
	  }
	  else
	  {
	       args = new String[strs.size()-1];
	       System.arraycopy(array,1,args,0,args.length);
	       command = (String) strs.get(0);
	  }
     }
}
