// Stand-in for the outside library class pd.sgbeal.util.DelimitedLine, written from its callers:
// the fields of one line of a delimited text file.
package pd.sgbeal.util;

import java.util.Vector;

public class DelimitedLine
{
    private Vector fields;
    private String text;

    /**
     * @param text the line as read, given back by toString
     */
    public DelimitedLine(Vector fields, String text)
    {
        this.fields = fields;
        this.text = text;
    }

    public int size()
    {
        return fields.size();
    }

    public String elementAt(int i)
    {
        return (String) fields.elementAt(i);
    }

    public String getElementAt(int i)
    {
        return elementAt(i);
    }

    public void setElementAt(String value, int i)
    {
        fields.setElementAt(value, i);
    }

    public Vector getVector()
    {
        return fields;
    }

    public String getPreParsedLine()
    {
        return text;
    }

    public String toString()
    {
        return text;
    }
}
