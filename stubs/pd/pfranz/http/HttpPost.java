// Stand-in for the outside library class pd.pfranz.http.HttpPost, written from its callers:
// posts a form as multipart/form-data (File values are sent as file parts) and returns the reply.
package pd.pfranz.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpPost
{
    public static InputStream post(String url, Hashtable params) throws IOException
    {
        String boundary = "----gub" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        Enumeration keys = params.keys();
        while(keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            Object value = params.get(key);
            out.writeBytes("--" + boundary + "\r\n");
            if(value instanceof File)
            {
                File file = (File) value;
                out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                out.write(Files.readAllBytes(file.toPath()));
            } else
            {
                out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
                out.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            }
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + boundary + "--\r\n");
        out.close();
        return conn.getInputStream();
    }
}
