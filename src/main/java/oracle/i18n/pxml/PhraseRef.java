package oracle.i18n.pxml;

import org.w3c.dom.Element;

/**
 * this class represent PHRASEREF element.
 * A PHRASEREF represents a reference to a referenced PHRASE
 * with the same id.
 */
public class PhraseRef {

	private String ref;

	/**
	 * Constructor
	 * @param element the corresponding DOM element
	 */
	PhraseRef(Element element) {
		// Only the id is stored, and this class does not look up the PHRASE it names.
		ref = element.getAttribute("ref");
	}
	
	/**
	 * returns the ID of the refered PHRASE
	 * @return the ID of the refered PHRASE
	 */
	public String getRef() {
		return ref;
	}
}
