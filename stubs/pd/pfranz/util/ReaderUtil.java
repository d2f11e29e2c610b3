// Stand-in for the outside library class pd.pfranz.util.ReaderUtil, written from its callers:
// opens a text file, or a class path resource, for reading.
package pd.pfranz.util;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class ReaderUtil
{
    public static Reader getReader(String path, boolean asResource) throws FileNotFoundException
    {
        if(!asResource)
            return new FileReader(path);
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        if(in == null)
            throw new FileNotFoundException(path);
        return new InputStreamReader(in);
    }

    /**
     * A class path resource; null when there is none.
     */
    public static InputStream getResourceStream(String path)
    {
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
    }

    public static StringBuffer readFileIntoBuffer(String filename) throws IOException
    {
        Reader reader = new FileReader(filename);
        try
        {
            StringBuffer buf = new StringBuffer();
            char[] chars = new char[4096];
            int n;
            while((n = reader.read(chars)) > 0)
                buf.append(chars, 0, n);
            return buf;
        }
        finally
        {
            reader.close();
        }
    }
}
