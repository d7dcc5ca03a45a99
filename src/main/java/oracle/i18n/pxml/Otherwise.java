package oracle.i18n.pxml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** 
 * This class represents an Otherwise node in the prompt XML document.
 *
 */

public class Otherwise {
	private Prompt rootPrompt;

	private ArrayList contentList;

	/**
	 * Constructor.
	 * 
	 * @param elem
	 *            Otherwise element
	 * @param prompt
	 *            Root prompt object
	 */
	Otherwise(Element elem, Prompt prompt)
			throws OvpXMLIllegalFormatException {
		rootPrompt = prompt;
		contentList = getList(elem);
	}

	/**
	 * Gets the contents of the otherwise element.
	 * 
	 * @return The contents as a List object
	 */
	public List getContent() {
		return Collections.unmodifiableList(contentList);
	}

	/*
	 * This method reads an otherwise element, returns a list of contained
	 * nodes of the element
	 */
	private ArrayList getList(Element elem) throws OvpXMLIllegalFormatException {
		// Content is kept in document order; only varref, phraseref, grammarref and nonblank text
		// are kept.
		contentList = new ArrayList();

		String targetID, varName;
		VarRef varRef;
		HashMap varTable = rootPrompt.getVarTable();
		HashMap phraseTable = rootPrompt.getPhraseTable();

		for (Node node = elem.getFirstChild(); node != null; node = node
				.getNextSibling()) {
			if (node instanceof Element) {
				Element e = (Element) node;
				String nodeName = e.getNodeName();

				if (nodeName.equals("varref")) {
					varName = e.getAttribute("name");
					// The variable must be declared in the prompt's var table; its table entry is
					// passed to the VarRef as a String.
					if (varTable.get(varName) == null)
						throw new OvpXMLIllegalFormatException(
								"Reference a non-exiting variable.");
					varRef = new VarRef(e, (String) varTable.get(varName));
					contentList.add(varRef);
				}

				if (nodeName.equals("phraseref")) {
					// elem is the otherwise; this rejects a phraseref when the enclosing choose
					// sits directly inside a phrase.
					if (elem.getParentNode().getParentNode().getNodeName()
							.equals("phrase"))
						throw new OvpXMLIllegalFormatException(
								"a <phraseref> can not be a child element of <phrase>");

					targetID = e.getAttribute("ref");
					// The target phrase must already be in the prompt's phrase table when this
					// branch is read.
					if (phraseTable.get(targetID) == null)
						throw new OvpXMLIllegalFormatException(
								"Reference a non-exiting phrase.");
					PhraseRef phraseRef = new PhraseRef(e);
					contentList.add(phraseRef);
				}

				if (nodeName.equals("grammarref")) {
					targetID = e.getAttribute("ref");
					HashMap grammarTable = rootPrompt.getGrammarTable();
					// grammarref targets are checked against grammars read before any prompt.
					if (grammarTable.get(targetID) == null)
						throw new OvpXMLIllegalFormatException(
								"Reference a non-exiting grammar.");
					GrammarRef grammarRef = new GrammarRef(e);
					contentList.add(grammarRef);
				}
			} else if (node instanceof Text) {
				// Whitespace-only text is dropped.
				String text = ((Text) node).getData().trim();

				if (text.length() > 0) {
					// ++index advances the prompt's shared counter before use, so text items
					// across all branches of a prompt get distinct, increasing numbers in document
					// order.
					contentList.add(new RecItem(rootPrompt.toFileName(
							rootPrompt.getId(), ++rootPrompt.index), text));
				}

			}
		}
		return contentList;
	}

	/**
	 * Gets the Rec items of the contents.
	 * 
	 * @param recItemList
	 *            Rec items retrieved from the otherwise element
	 */
	protected void getRecItems(ArrayList recItemList) {
		// Only non-ignorable RecItem entries are collected; references are skipped.
		for (int i = 0; i < contentList.size(); i++) {
			Object node = contentList.get(i);
			if (node instanceof RecItem) {
				if (((RecItem) node).isIgnorable() == false) {
					recItemList.add(node);
				}
			}
		}
	}
}
