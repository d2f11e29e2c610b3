// Stand-in for the outside library class pd.pfranz.util.StreamUtil, written from its callers:
// URL downloads, file checksums and the compressed string form of objects sent to game servers.
package pd.pfranz.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.BoundedRangeModel;

public class StreamUtil
{
    public static byte[] downloadUrl(String url) throws MalformedURLException, IOException
    {
        return downloadUrl(url, false, null, null);
    }

    public static byte[] downloadUrl(String url, boolean zip, BoundedRangeModel progress, Map headers)
        throws MalformedURLException, IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        download(url, out, zip, progress, headers);
        return out.toByteArray();
    }

    public static void downloadUrl(String url, String filename, boolean zip)
        throws MalformedURLException, IOException
    {
        downloadUrl(url, filename, zip, null, null);
    }

    public static void downloadUrl(String url, String filename, boolean zip, BoundedRangeModel progress,
        Map headers) throws MalformedURLException, IOException
    {
        OutputStream out = new FileOutputStream(filename);
        try
        {
            download(url, out, zip, progress, headers);
        }
        finally
        {
            out.close();
        }
    }

    private static void download(String url, OutputStream out, boolean zip, BoundedRangeModel progress,
        Map headers) throws MalformedURLException, IOException
    {
        URLConnection conn = new URL(url).openConnection();
        if(headers != null)
        {
            Iterator iter = headers.keySet().iterator();
            while(iter.hasNext())
            {
                String key = (String) iter.next();
                conn.setRequestProperty(key, (String) headers.get(key));
            }
        }
        if(progress != null)
            progress.setRangeProperties(0, 0, 0, Math.max(0, conn.getContentLength()), false);
        InputStream in = conn.getInputStream();
        try
        {
            if(zip)
                in = new GZIPInputStream(in);
            byte[] buf = new byte[8192];
            int n;
            while((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
                if(progress != null)
                    progress.setValue(progress.getValue() + n);
            }
        }
        finally
        {
            in.close();
        }
    }

    public static byte[] grabBytes(InputStream in) throws IOException
    {
        try
        {
            return in.readAllBytes();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The CRC-32 of the file, or 0 when it cannot be read.
     */
    public static long getCheckSum(String filename)
    {
        CRC32 crc = new CRC32();
        try
        {
            crc.update(grabBytes(new FileInputStream(filename)));
        } catch(IOException e)
        {
            return 0;
        }
        return crc.getValue();
    }

    public static String compressString(String str)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(str.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch(IOException e)
        {
            throw new IllegalStateException(e);
        }
        return Base64.encode(bytes.toByteArray());
    }

    /**
     * The string compressString was given, or null when the text is not one of its results.
     */
    public static String uncompressString(String str)
    {
        try
        {
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str)));
            return new String(grabBytes(in), StandardCharsets.UTF_8);
        } catch(IOException | IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * The object serialized, optionally GZIP'd, as Base64; null when it cannot be serialized.
     */
    public static String streamObjectToString(Object obj, boolean compress)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            OutputStream out = compress ? new GZIPOutputStream(bytes) : bytes;
            ObjectOutputStream objOut = new ObjectOutputStream(out);
            objOut.writeObject(obj);
            objOut.close();
        } catch(IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return Base64.encode(bytes.toByteArray());
    }

    /**
     * The object serialized, uncompressed, as Base64; null when it cannot be serialized.
     */
    public static String streamObjectToString(Object obj)
    {
        return streamObjectToString(obj, false);
    }

    /**
     * A deep copy made by serializing the object and reading it back.
     */
    public static Object cloneViaSerialization(Object obj)
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            ObjectInputStream in = createObjInpStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch(IOException | ClassNotFoundException e)
        {
            throw new IllegalArgumentException("cannot copy " + obj, e);
        }
    }

    /**
     * An object stream that finds classes, plug-in ones too, through the thread's class loader.
     */
    public static ObjectInputStream createObjInpStream(InputStream in) throws IOException
    {
        return new ObjectInputStream(in)
        {
            protected Class resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
            }
        };
    }

    public static String[] splitString(String str, int size)
    {
        int count = (str.length() + size - 1) / size;
        String[] parts = new String[count];
        for(int i = 0; i < count; i++)
            parts[i] = str.substring(i * size, Math.min(str.length(), (i + 1) * size));
        return parts;
    }
}
