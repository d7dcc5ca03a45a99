package oracle.i18n.pxml;

/**
 * Exception thrown when an XML document does not follow the syntax of
 * the ovpxml.xsd XML schema.
 */
public class OvpXMLIllegalFormatException extends Exception
 {
  /**
   * Construct a <TT>OvpXMLIllegalFormatException</TT> with no detailed message.
   */

  public OvpXMLIllegalFormatException() {
  }

  /**
   * Construct a <TT>OvpXMLIllegalFormatException</TT> with a detailed message.
   *
   * @param s The detailed message
   */

  public OvpXMLIllegalFormatException(String s) {
    // The message is what getMessage returns to the caller.
    super(s);
  }
 }
