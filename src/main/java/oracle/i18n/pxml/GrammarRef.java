package oracle.i18n.pxml;

import org.w3c.dom.Element;

/**
 * This class represents a GrammarRef node in the prompt XML document.
 *
 */

public 
class GrammarRef
{

  private String ref ; 

  GrammarRef( Element node ) 
   { 
    // A missing ref attribute yields an empty string, not null.
    ref = node.getAttribute("ref") ;
   }
  public String getRef() {
   return ref ;
  }

}
