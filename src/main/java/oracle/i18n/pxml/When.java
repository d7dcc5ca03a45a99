/*
 * Represents one conditional branch of a prompt: its test expression and the ordered content built
 * from its child nodes at construction. References to variables, phrases and grammars are checked
 * against the root prompt's tables as they are read. Non-empty text becomes recorded items,
 * numbered through a counter kept on the root prompt. The test is parsed into a Condition only
 * when it is first requested.
 */
package oracle.i18n.pxml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class When {
  private Prompt rootPrompt;
  private String test;
  private Condition cond = null;
  private ArrayList contentList = null;

  When(Element e, Prompt rootPrompt) throws OvpXMLIllegalFormatException {
    // rootPrompt must be set before getList runs, because building the content reads the root
    // prompt's tables and counter.
    this.rootPrompt = rootPrompt;
    test = e.getAttribute("test");
    contentList = getList(e);
  }

  /**
   * Parses the test once against the variable table and caches the result; if parsing throws, cond
   * stays null and the next call tries again.
   */
  public Condition getCond() throws IllegalConditionException, OvpXMLIllegalFormatException {
    if(cond == null)
      cond = new Condition(getTest(), rootPrompt.getVarTable());
    return cond;
  }

  public String getTest() {
    return test;
  }  
   
   public List getContent() {
     return Collections.unmodifiableList(contentList);
   }
   
   private ArrayList getList(Element e) throws OvpXMLIllegalFormatException {
    ArrayList contentList = new ArrayList();
    HashMap vTable = rootPrompt.getVarTable();     
    HashMap phTable = rootPrompt.getPhraseTable();     
    
    // Element names other than the three handled are skipped, as are non-text nodes such as
    // comments; a bad reference aborts construction with an exception.
    for(Node node = e.getFirstChild(); node != null; node = node.getNextSibling()) {
      if(node instanceof Element) {
        Element child = (Element) node;
        String nodeName = child.getNodeName();
        if(nodeName.equals("varref")) {
            String varName = child.getAttribute("name");
            String type = (String)vTable.get(varName); 
            if(type == null)
              throw new OvpXMLIllegalFormatException("Reference a non-exiting variable.");
            else {
              contentList.add(new VarRef(child, type));
            }
        } 
        if(nodeName.equals("phraseref")) {
          // The check is on the grandparent of this When's element, so a when nested two levels
          // under a phrase may not hold a phraseref.
          Node parent = e.getParentNode();
          Node gparent = parent.getParentNode();
          if(gparent.getNodeName().equals("phrase")) 
            throw new OvpXMLIllegalFormatException("a <phraseref> can not be a child element of <phrase>");
          String phRef = child.getAttribute("ref"); 
          if(phTable.get(phRef) == null) 
            throw new OvpXMLIllegalFormatException("Reference a non-exiting phrase.");
          else {
            contentList.add(new PhraseRef(child));
          }          
        }
        if(nodeName.equals("grammarref")){  
          String gRef = child.getAttribute("ref");
          if(rootPrompt.getGrammarTable().get(gRef) == null)  
            throw new OvpXMLIllegalFormatException("reference a non-exiting grammar.");
          else {
            contentList.add(new GrammarRef(child));
          }                
        }
          
      } else if(node instanceof Text) {
          String text = ((Text)node).getData().trim();          
          if(text.length() > 0) {
            // The shared counter is incremented before use: with index at 4, this text becomes
            // item 5, and the numbering continues across the prompt's When branches in the order
            // they are constructed.
            contentList.add(new RecItem(rootPrompt.toFileName(rootPrompt.getId(), ++rootPrompt.index), text));
          } 
      }
    }
    return contentList;
   }
   
   /**
    * Appends to the caller's list only the non-ignorable RecItems, in content order, and leaves
    * references out.
    */
   protected void getRecItems(ArrayList list) {
    for (int i=0; i<contentList.size(); i++) {
      Object obj = contentList.get(i);
      if (obj instanceof RecItem) {
        RecItem ri = (RecItem)obj;
        if (!ri.isIgnorable()) {
          list.add(obj);
        }
      }
    }
  }
}
