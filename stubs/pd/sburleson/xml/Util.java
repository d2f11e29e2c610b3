// Stand-in for the outside library class pd.sburleson.xml.Util, written from its callers.
package pd.sburleson.xml;

import org.w3c.dom.Node;

public class Util
{
    /**
     * The text the node holds, trimmed; "" for none.
     */
    public static String getTextNode(Node node)
    {
        String text = node.getTextContent();
        return text == null ? "" : text.trim();
    }
}
