// Stand-in for the outside library class pd.sgbeal.file.DelimitedFile, written from its callers:
// reads a delimited text file (from disk or as a class path resource), with an optional header line.
package pd.sgbeal.file;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.DelimitedLine;

public class DelimitedFile
{
    private String filename;
    private String delim;
    private boolean header;
    private boolean asResource;
    private Vector columns = new Vector();
    private Vector rows = new Vector();

    public DelimitedFile(String filename, String delim, boolean header, boolean asResource)
    {
        this.filename = filename;
        this.delim = delim;
        this.header = header;
        this.asResource = asResource;
    }

    public void readFile() throws FileNotFoundException
    {
        readFileLinePrefix(null);
    }

    /**
     * Reads only the lines starting with the prefix, each without it; a null prefix reads all.
     */
    public void readFileLinePrefix(String prefix) throws FileNotFoundException
    {
        Reader reader;
        if(asResource)
        {
            String name = filename.startsWith("/") ? filename.substring(1) : filename;
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
            if(in == null)
                throw new FileNotFoundException(filename);
            reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        } else
        {
            reader = new FileReader(filename);
        }
        columns.removeAllElements();
        rows.removeAllElements();
        try
        {
            BufferedReader in = new BufferedReader(reader);
            String line;
            boolean first = header;
            while((line = in.readLine()) != null)
            {
                if(prefix != null)
                {
                    if(!line.startsWith(prefix))
                        continue;
                    line = line.substring(prefix.length());
                }
                if(line.trim().length() == 0)
                    continue;
                Vector fields = StringSplitter.splitString(line, delim);
                if(first)
                {
                    columns = fields;
                    first = false;
                } else
                {
                    rows.addElement(new DelimitedLine(fields, line));
                }
            }
            in.close();
        } catch(IOException e)
        {
            throw new FileNotFoundException(filename + ": " + e.getMessage());
        }
    }

    /**
     * Reads the file and maps the first field of each line to its second.
     */
    public Hashtable loadIntoHash() throws FileNotFoundException
    {
        readFile();
        Hashtable hash = new Hashtable();
        for(int i = 0; i < rows.size(); i++)
        {
            DelimitedLine line = getRow(i);
            hash.put(line.elementAt(0).trim(), line.size() > 1 ? line.elementAt(1).trim() : "");
        }
        return hash;
    }

    /**
     * loadIntoHash with the keys that are whole numbers as Integer (its callers look kinds up by
     * number).
     */
    public Hashtable loadResourceIntoHash() throws FileNotFoundException
    {
        Hashtable hash = loadIntoHash();
        Hashtable result = new Hashtable();
        for(Object key : hash.keySet())
        {
            Object newKey = key;
            try
            {
                newKey = Integer.valueOf((String) key);
            }
            catch(NumberFormatException e)
            {
            }
            result.put(newKey, hash.get(key));
        }
        return result;
    }

    public Map loadResourceIntoMap() throws FileNotFoundException
    {
        return loadResourceIntoHash();
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public String getColumnName(int i)
    {
        return (String) columns.elementAt(i);
    }

    public java.util.List getLines()
    {
        return rows;
    }

    public DelimitedLine getRow(int i)
    {
        return (DelimitedLine) rows.elementAt(i);
    }

    public DelimitedLine getDelimitedLine(int i)
    {
        return getRow(i);
    }
}
