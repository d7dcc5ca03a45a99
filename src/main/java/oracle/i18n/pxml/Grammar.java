package oracle.i18n.pxml;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a Grammar node in the prompt XML document.
 *
 */

public class Grammar {
	private String grammarId = null;

	private String primary = null;

	private String grammar = null;

	/**
	 * Constructor.
	 * 
	 * @param elem
	 *            Grammar element node
	 */
	Grammar(Element elem) {
		// A missing id reads as an empty string. It is removed so the printed grammar text leaves
		// it out.
		grammarId = elem.getAttribute("id");
		elem.removeAttribute("id");

		// Must run before genGrammar, because it strips the primary attributes that would
		// otherwise appear in the printed text.
		primary = genPrimary(elem);
		grammar = genGrammar(elem);
	}

	/**
	 * Returns the grammar ID.
	 * 
	 * @return The grammar ID
	 */
	public String getId() {
		return grammarId;
	}

	/**
	 * Returns the grammar as a String.
	 * 
	 * @return The grammar
	 */
	public String getGrammar() {
		return grammar;
	}

	/**
	 * Generates a grammar from a grammar DOM element
	 * 
	 * @param elem
	 *            Grammar element node
	 * @return The grammar
	 */
	private String genGrammar(Element elem) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		try {
			// print(PrintWriter) is called by reflection; if the DOM implementation lacks it, the
			// grammar is an empty string.
			Method printFunc = elem.getClass().getMethod("print",
					PrintWriter.class);
			printFunc.invoke(elem, pw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pw.close();

		grammar = sw.toString();
		return grammar;

	}

	/**
	 * Returns the primary words of the grammar.
	 * 
	 * @return The primary words of the grammar
	 */
	protected String getPrimary() {
		return primary;
	}

	/**
	 * Generates the primary words of the grammar from the grammar DOM element.
	 * 
	 * @param elem
	 *            Grammar element node
	 * @return The primary words of the grammar
	 */
	private String genPrimary(Element elem) {
		StringBuffer primary = new StringBuffer();

		// Matches rule elements at any depth, in document order.
		NodeList ruleList = elem.getElementsByTagName("rule");
		for (int i = 0; i < ruleList.getLength(); i++) {
			Element ruleNode = (Element) ruleList.item(i);
			getPrimaryFromRule(ruleNode, primary);
		}
		this.primary = primary.toString();
		return this.primary;
	}

	/**
	 * Gets the primary word(s) from a rule element.
	 * 
	 * @param ruleNode
	 *            Rule element
	 * @param primary
	 *            The primary word(s) retrieved from the rule element
	 */
	private void getPrimaryFromRule(Element ruleNode, StringBuffer primary) {
		for (Node elem = ruleNode.getFirstChild(); elem != null; elem = elem
				.getNextSibling()) {
			// Only item and one-of children are cast to Element; text nodes have other names and
			// are skipped.
			String nodeName = elem.getNodeName();
			if (nodeName.equals("item")) {
				getPrimaryFromItemNode((Element) elem, primary);
			} else if (nodeName.equals("one-of")) {
				getPrimaryFromItemNode((Element) elem, primary);
			}
		}
	}

	/**
	 * Gets the primary word(s) from an item element.
	 * 
	 * @param itemNode
	 *            Item element
	 * @param primary
	 *            The primary word(s) retrieved from the item element
	 */
	private void getPrimaryFromItemNode(Element itemNode, StringBuffer primary) {
		// A missing attribute reads as "", so only "true" in any case marks a primary item. Its
		// full text, trimmed, is appended with one trailing space: "yes" becomes "yes ".
		if (itemNode.getAttribute("primary").compareToIgnoreCase("true") == 0) {
			try {
				Method getTextFunc = itemNode.getClass().getMethod("getText",
						null);
				String primaryWord = (String) getTextFunc.invoke(itemNode, null);
				primary.append(primaryWord.trim() + " ");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Removed so it does not appear in the printed grammar.
			itemNode.removeAttribute("primary");
		}

		for (Node elem = itemNode.getFirstChild(); elem != null; elem = elem
				.getNextSibling()) {
			String nodeName = elem.getNodeName();
			if (nodeName.equals("item")) {
				getPrimaryFromItemNode((Element) elem, primary);
			} else if (nodeName.equals("one-of")) {
				getPrimaryFromOneofNode((Element) elem, primary);
			}
		}
	}

	/**
	 * Gets the primary word(s) from a one-of element.
	 * 
	 * @param oneofNode
	 *            One-of element
	 * @param primary
	 *            The primary word(s) retrieved from the one-of element
	 */
	private void getPrimaryFromOneofNode(Element oneofNode, StringBuffer primary) {
		for (Node elem = oneofNode.getFirstChild(); elem != null; elem = elem
				.getNextSibling()) {
			if (elem.getNodeName().equals("item")) {
				getPrimaryFromItemNode((Element) elem, primary);
			}
		}
	}

}
