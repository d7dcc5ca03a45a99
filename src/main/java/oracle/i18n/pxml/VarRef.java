/*
 * Pairs a variable-reference element with the type resolved from its declaration; the attribute
 * getters read the element on each call, and type questions go to Type.
 */
package oracle.i18n.pxml;

import oracle.i18n.text.expansion.TypeInfo;

import org.w3c.dom.Element;

public class VarRef {
  private String type = null;
  
  private Element varref = null;
  
  VarRef(Element e, String type) {
    this.type = type;
    this.varref = e;
  }  
  public String getName(){
    return varref.getAttribute("name");
  }  
  public String getVariant(){
    return varref.getAttribute("variant");
  }
  
  public String getMask(){
    return varref.getAttribute("mask");
  }    
  
  public String getType(){
    return type;
  }

  /**
   * Rebuilt on each call; returns null or throws just as Type.getTypeInfo does.
   */
  public TypeInfo getTypeInfo() throws OvpXMLIllegalFormatException {
    return Type.getTypeInfo(varref, type);
  }
  
  public boolean isExpandable()
  {
    return Type.isExpandable(type);
  }
}
