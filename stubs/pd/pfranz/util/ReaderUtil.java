// Stand-in for the outside library class pd.pfranz.util.ReaderUtil, written from its callers:
// opens a text file, or a class path resource, for reading.
package pd.pfranz.util;

import java.io.FileNotFoundException;
import java.io.FileReader;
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
}
