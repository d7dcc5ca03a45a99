/*
 * Stand-in for the outside XML parser's JAXP factory, which can't be had here: the Xerces
 * DocumentBuilderFactory, set to build XMLDocument, so that parsed elements are XMLElement.
 * META-INF/services/javax.xml.parsers.DocumentBuilderFactory in stubs/ registers it.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;

public class XMLDocumentBuilderFactory extends DocumentBuilderFactoryImpl
{
  public XMLDocumentBuilderFactory()
  {
    setAttribute("http://apache.org/xml/properties/dom/document-class-name",
                 XMLDocument.class.getName());
  }
}
