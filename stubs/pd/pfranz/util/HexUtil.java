// Stand-in for the outside library class pd.pfranz.util.HexUtil, written from its callers:
// bytes to and from hexadecimal text.
package pd.pfranz.util;

public class HexUtil
{
    public static String convertByteArrayToHexString(byte[] bytes)
    {
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < bytes.length; i++)
            buf.append(Character.forDigit((bytes[i] >> 4) & 15, 16)).append(Character.forDigit(bytes[i] & 15, 16));
        return buf.toString();
    }

    public static byte[] convertHexStringToByteArray(String str)
    {
        byte[] bytes = new byte[str.length() / 2];
        for(int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
