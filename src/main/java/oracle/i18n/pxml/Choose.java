/*
 * Turns a choose element's child elements into When and Otherwise objects, keeping all of them in
 * document order plus the when branches separately. It then gathers recorded items from the when
 * branches first and the otherwise branch last. Other child elements and text are skipped.
 */
package oracle.i18n.pxml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class represents a Choose node in the prompt XML document.
 *
 */
public class Choose
 {
  private Prompt rootPrompt;

  private ArrayList list;

  private ArrayList whenList;

  private Otherwise other;


  Choose(Element node, Prompt prompt)
    throws OvpXMLIllegalFormatException
   {
    rootPrompt = prompt;
    // rootPrompt must be set before this call, because getList passes it to every branch it
    // builds.
    list = getList(node);
   }

  public List getContent() 
   { return Collections.unmodifiableList(list); }

  public List getWhen() 
   { return Collections.unmodifiableList(whenList); }

  public Otherwise getOtherwiseNode() 
   { return other; }

  private ArrayList getList(Element elem)
    throws OvpXMLIllegalFormatException
   {
    list = new ArrayList();
    whenList = new ArrayList();
    for (Node node = elem.getFirstChild(); node != null; node = node.getNextSibling()) {
     if (node instanceof Element) {
      Element e = (Element) node;
      String nodeName = e.getNodeName();
      if (nodeName.equals("when")) {
       When when = new When(e, rootPrompt);
       list.add(when);
       whenList.add(when);
      } else if (nodeName.equals("otherwise")) {
      // If there are several otherwise elements, other keeps only the last one, while list holds
      // every one of them.
      other = new Otherwise(e, rootPrompt);
      list.add(other);
      }
     } // end if Element
    } // end for loop
    return list;
   }

  protected void getRecItems(ArrayList recItemList)
   {
    for (int i=0; i < whenList.size(); i++) {
     ((When)whenList.get(i)).getRecItems(recItemList);
    }
    // other stays null when the element has no otherwise child.
    if (other != null) {
     other.getRecItems(recItemList);
    }
   }

}
