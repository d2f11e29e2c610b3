// Stand-in for the outside library class pd.pfranz.form.Form, written from its callers: a form
// filled in each turn, read from the lines of a file that start with a prefix.
package pd.pfranz.form;

import gub.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;

public class Form implements Serializable
{
    static final long serialVersionUID = 1L;
    Vector lines = new Vector();
    /** one Hashtable refName -> Double per turn */
    Vector turns = new Vector();
    /** the turns that were submitted and can not be changed */
    Vector submitted = new Vector();

    /**
     * Reads the lines "prefix ref,text,type[,formula]" of the file in baseDir; other lines and
     * lines starting with ';' are skipped.
     */
    public Form(String prefix, String file, String baseDir, boolean asResource)
    {
        try
        {
            BufferedReader in = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDir, file, asResource), asResource));
            try
            {
                String str;
                while((str = in.readLine()) != null)
                {
                    str = str.trim();
                    if(str.startsWith(prefix))
                        lines.addElement(new FormEngine.FormLine(lines.size(), str.substring(prefix.length())));
                }
            } finally
            {
                in.close();
            }
        } catch(IOException e)
        {
            throw new IllegalArgumentException("Can not read the form " + file + ": " + e);
        }
    }

    public int getLineCount()
    {
        return lines.size();
    }

    public FormEngine.FormLine getLine(int lineNo)
    {
        return (FormEngine.FormLine)lines.elementAt(lineNo);
    }

    /** The line of the reference name, or null. */
    public FormEngine.FormLine getLine(String refName)
    {
        for(int i = 0; i < lines.size(); i++)
        {
            if(getLine(i).getRefName().equals(refName))
                return getLine(i);
        }
        return null;
    }

    /** The number of turns started. */
    public int getTurnCount()
    {
        return turns.size();
    }

    /** The line's value in the turn (0 first) as text; "0" when there is none. */
    public String getValue(String refName, int turn)
    {
        if(turn < 0 || turn >= turns.size())
            return "0";
        Object value = ((Hashtable)turns.elementAt(turn)).get(refName);
        return value == null ? "0" : value.toString();
    }

    public void setValue(String refName, int turn, double value)
    {
        ((Hashtable)turns.elementAt(turn)).put(refName, new Double(value));
    }

    public boolean isSubmitted(int turn)
    {
        return submitted.contains(new Integer(turn));
    }

    /** Starts a new turn, its computed lines worked out from the turn before. */
    public void startTurn()
    {
        turns.addElement(new Hashtable());
        FormEngine.compute(this, turns.size() - 1);
    }

    /** Works out the current turn's totals and closes it to changes. */
    public void submit()
    {
        int turn = turns.size() - 1;
        if(turn < 0)
            return;
        FormEngine.compute(this, turn);
        submitted.addElement(new Integer(turn));
    }
}
