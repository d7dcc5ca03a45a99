package oracle.i18n.pxml;

import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * This class represents a Comment node in the prompt XML document.
 *
 */
public class Comment
 {

  private String value;

  Comment(Element node)
   {
    try {
     // getText is found by reflection on the DOM implementation; if it is absent, value stays null
     // and only a stack trace is printed.
     Method getTextFunc = node.getClass().getMethod("getText", null);
     value = (String)getTextFunc.invoke(node, null);
    } catch (Exception e)
     { e.printStackTrace() ; }
   }

  public String getValue() { return value; }

}
