package oracle.i18n.pxml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * this class represent PHRASE element
 */
public class Phrase {
	
	private String id;
	private Prompt rootPrompt;
	private ArrayList list;

	/**
	 * Constructor
	 * @param e corresponding DOM element
	 * @param rPrompt root prompt
	 * @exception OvpXMLIllegalFormatException if the element is not correct
	 */
	Phrase(Element e, Prompt rPrompt) throws OvpXMLIllegalFormatException{
		// This must be set before getList runs, because getList reads the prompt's variable table,
		// grammar table and recording counter.
		rootPrompt = rPrompt;
		id = e.getAttribute("id");
		list = getList(e);
	}

	/**
	 * return the ID of a phrase
	 * @return the value of attribute "id"
	 */
	public String getId() {
		return id;
	}

	/**
	 * return the union of the content of a phrase; between <phrase></phrase> pairs
	 * @return an unmodifiable list of objects that make up the content of a phrase.
	 */
	public List getContent() {
		// This is a live view of the content list, whereas getComments and getChooses return new
		// lists.
		return Collections.unmodifiableList(list);
	}

	/**
	 * return all the elements which is a comment in a phrase
	 * @return an unmodifiable list of objects that all are comments of a phrase.
	 */
	public List getComments() {
		ArrayList result = new ArrayList();
		int totalNumberOfElement = list.size();
		Object o = null;
		for(int i = 0; i < totalNumberOfElement; i++) {
			o = list.get(i);
			if(o instanceof Comment){
				result.add(o);
			}
		}
		return Collections.unmodifiableList(result);
	}


	/**
	 * return all the elements which is a choose in a phrase
	 * @return an unmodifiable list of objects that all are CHOOSEs of a phrase.
	 */
	public List getChooses() {
		ArrayList result = new ArrayList();
		int totalNumberOfElement = list.size();
		Object o = null;
		for(int i = 0; i < totalNumberOfElement; i++) {
			o = list.get(i);
			if(o instanceof Choose){
				result.add(o);
			}
		}
		return Collections.unmodifiableList(result);
	}

	// this function is used by the constructor to build the content list of the phrase in doc order
	private ArrayList getList(Element e) throws OvpXMLIllegalFormatException{
		
		// The field is filled here directly, and the constructor assigns the same list again.
		list = new ArrayList();
		
		String text;

		HashMap varTable = rootPrompt.getVarTable();

		// iterate over the node list, add variable to list;
		for(Node cn = e.getFirstChild(); cn != null; cn = cn.getNextSibling()) {
			
			if(cn instanceof Element) {
				Element child = (Element) cn;
				String nodeName = child.getNodeName();
				if(nodeName.equals("varref")) { // insert a variable
					// creating a new VarRef and add it to the end of list;

					String name = child.getAttribute("name");

					// Only variables already in the prompt's table when this phrase is built
					// resolve. The stored type string is passed to VarRef, and child elements with
					// unknown names are skipped.
					if(varTable.get(name) == null) // the variable being referenced does not exist (yet?)
						throw new OvpXMLIllegalFormatException("Reference a non-exiting variable.");

					list.add(new VarRef(child, (String)varTable.get(name)));
				}
				else if(nodeName.equals("comment")) { // adding a comment
					list.add(new Comment(child));	
				}
				else if(nodeName.equals("choose")) { // adding a choose
					list.add(new Choose(child, rootPrompt));
				}
				else if(nodeName.equals("grammarref")){
					
					String ref = child.getAttribute("ref");
					//If given grammarid is not available in this file.
					if(rootPrompt.getGrammarTable().get(ref) == null)
					{
						throw new OvpXMLIllegalFormatException("Referencing a non-existing grammar");
					}
					list.add(new GrammarRef(child));
					
				}
			} else if (cn instanceof Text) {
				// Text that is only whitespace between elements adds nothing.
				text = ((Text)cn).getData().trim();
				if(text.length() > 0) {
					// Each non-empty text advances the prompt-wide counter before naming, so
					// RecItem file names follow document order across the whole prompt.
					list.add(new RecItem(rootPrompt.toFileName(rootPrompt.getId(), ++rootPrompt.index), text));
				}
			}
		}
		return list;
	}
	
	/** Collect all recitems of this phrase, in document order 
	 */
	protected void getRecItems(ArrayList recItemList) {
		// This appends to the caller's list without clearing it and leaves out ignorable items.
		// Nested CHOOSE content is added in place, so the order matches the document.
		int sizeSource = list.size();
		Object o = null;
		for(int i = 0; i < sizeSource; i++) {
			o = list.get(i);
			if(o instanceof RecItem ) {
				if(!((RecItem) o).isIgnorable())
					recItemList.add(o);
			} else if (o instanceof Choose) {  // a CHOOSE could be a child of a PHRASE
				((Choose) o).getRecItems(recItemList);
			}
		}	
	}
}
