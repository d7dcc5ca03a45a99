/*
 * Holds a declared variable's name and type, copied from the element's attributes at construction.
 */
package oracle.i18n.pxml;

import org.w3c.dom.Element;

public class Var {
  private String name = null;
  private String type = null;
  
  Var(Element e) {
    name = e.getAttribute("name");
    type =  e.getAttribute("type");
  }
  
  public String getName(){
    return name;
  }  
    
  public String getType() {
    return type;
  }
}
