/*
 * Stand-in for the outside XML parser's XMLElement, which can't be had here: a Xerces DOM element
 * with the text and print methods that the project calls.
 */
package oracle.xml.parser.v2;

import java.io.PrintWriter;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.ls.LSSerializer;

public class XMLElement extends ElementNSImpl
{
  XMLElement(CoreDocumentImpl ownerDocument, String name)
  {
    super(ownerDocument, name);
  }

  XMLElement(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName)
  {
    super(ownerDocument, namespaceURI, qualifiedName);
  }

  XMLElement(CoreDocumentImpl ownerDocument, String namespaceURI, String qualifiedName,
             String localName)
  {
    super(ownerDocument, namespaceURI, qualifiedName, localName);
  }

  /** Appends a text node. */
  public void addText(String text)
  {
    appendChild(getOwnerDocument().createTextNode(text));
  }

  /** Returns the element's text, the text of nested elements included. */
  public String getText()
  {
    return getTextContent();
  }

  /** Writes the element's markup. */
  public void print(PrintWriter out)
  {
    LSSerializer serializer = XMLDocument.serializer(getOwnerDocument());
    serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
    out.print(serializer.writeToString(this));
  }
}
