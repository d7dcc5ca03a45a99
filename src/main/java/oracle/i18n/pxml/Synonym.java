package oracle.i18n.pxml;

import org.w3c.dom.Element;

/** A Synonym represents a variation on a name. */

public class Synonym
{
  private String id;
  /**
   * The constructor.
   * @param element the DOM element holding the synonym
   */
  Synonym(Element element)
{
    // An absent id attribute yields an empty string, not null.
    id = element.getAttribute("id");
  }
/**
 * Returns the ID.
 * @return the ID
 */

  public String getId()
{
    return id;
  }
}
