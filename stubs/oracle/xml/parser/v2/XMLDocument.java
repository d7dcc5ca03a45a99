/*
 * Stand-in for the outside XML parser's XMLDocument, which can't be had here: a Xerces DOM
 * document whose elements are XMLElement, and that prints itself as XML.
 */
package oracle.xml.parser.v2;

import java.io.OutputStream;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class XMLDocument extends DocumentImpl
{
  public Element createElement(String tagName)
  {
    return new XMLElement(this, tagName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName)
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  /** The form that the Xerces parser calls for each element it reads. */
  public Element createElementNS(String namespaceURI, String qualifiedName, String localpart)
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localpart);
  }

  /**
   * Writes the document as indented XML in the encoding; CDATA sections are kept.
   */
  public void print(OutputStream out, String encoding)
  {
    LSSerializer serializer = serializer(this);
    serializer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE);
    LSOutput output = ((DOMImplementationLS) getImplementation()).createLSOutput();
    output.setByteStream(out);
    output.setEncoding(encoding);
    serializer.write(this, output);
  }

  /** A Xerces serializer that writes the nodes as they are, with no namespace fix-up. */
  static LSSerializer serializer(Document document)
  {
    LSSerializer serializer =
      ((DOMImplementationLS) document.getImplementation()).createLSSerializer();
    serializer.getDomConfig().setParameter("namespaces", Boolean.FALSE);
    return serializer;
  }
}
