// Stand-in for the outside library class pd.sburleson.xml.XMLBuilder, written from its callers:
// builds a DOM document section by section.
package pd.sburleson.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLBuilder
{
    private Document document;
    private Node current;

    public void createDocument()
    {
        try
        {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch(ParserConfigurationException e)
        {
            throw new IllegalStateException(e.toString());
        }
        current = document;
    }

    /**
     * Opens an element inside the current one; later sections go inside it until endSection.
     */
    public Object startSection(String name)
    {
        Element element = document.createElement(name);
        current.appendChild(element);
        current = element;
        return element;
    }

    public void endSection(Object section)
    {
        current = ((Node)section).getParentNode();
    }

    /**
     * An element holding only the text value.
     */
    public void addSection(String name, String value)
    {
        Element element = document.createElement(name);
        if(value != null)
            element.appendChild(document.createTextNode(value));
        current.appendChild(element);
    }

    public Document getDocument()
    {
        return document;
    }
}
