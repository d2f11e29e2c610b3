// Stand-in for the outside library class pd.pfranz.util.Base64, written from its callers;
// hands the work to java.util.Base64.
package pd.pfranz.util;

import java.nio.charset.StandardCharsets;

public class Base64
{
    public static String encode(String str)
    {
        return encode(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(byte[] bytes)
    {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String str)
    {
        return java.util.Base64.getMimeDecoder().decode(str);
    }

    public static String decodeString(String str)
    {
        return new String(decode(str), StandardCharsets.UTF_8);
    }
}
