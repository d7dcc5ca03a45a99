package oracle.i18n.pxml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.i18n.text.expansion.ExpansionUnit;
import oracle.i18n.text.expansion.TypeExpansionException;
import oracle.i18n.text.expansion.TypeExpansionFactory;
import oracle.i18n.text.expansion.TypeExpansionWithUnits;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * <code>Prompt</code> is a general prompt message.
 */


public class Prompt
{
  /**
   * Tag for vars elements.
   */
  static final String VAR_ELEMENT = "var";

  /**
   * Tag for varref elements.
   */
  static final String VARREF_ELEMENT = "varref";

  
  /**
   * Tag for phrase elements.
   */
  static final String PHRASE_ELEMENT = "phrase";

  /**
   * Tag for phraseref elements.
   */
  static final String PHRASEREF_ELEMENT = "phraseref";

  /**
   * Tag for choose elements.
   */

  static final String CHOOSE_ELEMENT = "choose";


  /**
   * Tag for when elements.
   */
  static final String WHEN_ELEMENT = "when";

  /**
   * Tag for otherwise elements.
   */
  static final String OTHERWISE_ELEMENT = "otherwise";

  /**
   * Tag for grammarref element.
   */
  static final String GRAMMARREF_ELEMENT = "grammarref";

  /**
   * Tag for synonym element.
   */  
  static final String SYNONYM_ELEMENT = "synonym";

  /**
   * Tag for comment element.
   */
  static final String COMMENT_ELEMENT = "comment";

  /**
   * File name base for numbered text items; an absent id attribute yields an empty string, not
   * null.
   */
  private String promptId;
  /**
   * Direct children of the prompt element in document order; Phrase entries are the same instances
   * held in phraseTable.
   */
  private ArrayList list;
  private HashMap grammarTable;
  private HashMap varTable;
  private HashMap phraseTable;
  private Locale locale;
  private String whiteSpace;
  private String audioType;
  private boolean useSharedExpansionAudio;
  /**
   * Counter for text items; it is pre-incremented, so the first text item gets number 1.
   */
  protected int index;

  /**
   * The constructor.
   * @param element the root element for the DOM subtree
   * @param grammarTable the grammar table
   * @param locale Locale
   * @param whiteSpace  String
   * @param audioType the type of the audio
   * @param useSharedExpansionAudio if true, the shared audio files are used
   * @throws OvpXMLIllegalFormatException
   *        exception is thrown with the messages related to
   * some kind of format error
   */
  Prompt(Element element, HashMap grammarTable, Locale locale, String whiteSpace,
         String audioType, boolean useSharedExpansionAudio) throws OvpXMLIllegalFormatException
  {
    // Plain settings are stored before any parsing, because toFileName, called while the list is
    // built, reads audioType.
    this.grammarTable = grammarTable;
    index = 0;
    this.locale = locale;
    this.whiteSpace = whiteSpace;
    this.audioType = audioType;
    this.useSharedExpansionAudio = useSharedExpansionAudio; 

    // Must be set before getList, which uses it as the base of each text item's file name.
    promptId = element.getAttribute("id");
    // Both tables are built before the list, because getList rejects varref and phraseref elements
    // whose targets are not in them.
    varTable = constructVarTable(element);
    phraseTable = constructPhraseTable(element);
    list = getList(element);
  }

  /**
   * Return the ID of this prompt.
   * @return the prompt's ID
   */
  public String getId()
  {
    return promptId;
  }

  /**
   * Return all elements that this prompt contains.
   *
   * @return the list of elements that
   * this prompt contains. The elements can be Var, VarRef, Comment, GrammarRef,
   * Synonym, Phrase, PhraseRef, Choose or RecItem
   * @throws OvpXMLIllegalFormatException
   *         exception is thrown with the messages related to some kind of format error
   */
  public List getContent() throws OvpXMLIllegalFormatException
  {
    // Read-only view of the live list; the contained objects are shared, not copied.
    return Collections.unmodifiableList(list);
    }

  /**
   * Return all Vars in this prompt.
   *
   * @return a list of Var
   */
  public List getVarDecls()
  {
    // Only direct children of the prompt are in the list, so declarations nested in phrases or
    // choose branches are not returned.
    ArrayList list = new ArrayList();
    for(int i = 0; i< this.list.size(); i++)
      if(this.list.get(i) instanceof Var)
        list.add(this.list.get(i));
    return Collections.unmodifiableList(list);
  }

  /**
   * Return all Phrases in this prompt.
   *
   * @return a list of Phrase
   */
  public List getPhrases()
  {
    ArrayList list = new ArrayList();
    for(int i = 0; i< this.list.size(); i++)
      if(this.list.get(i) instanceof Phrase)
        list.add(this.list.get(i));
    return Collections.unmodifiableList(list);
  }

  /**
   * Returns all Synonyms in this prompt.
   *
   * @return a list of Synonyms
   */
  public List getSynonyms()
  {
    ArrayList list = new ArrayList();
    for(int i = 0; i< this.list.size(); i++)
    {
      if(this.list.get(i) instanceof Synonym)
        list.add(this.list.get(i) );
    }
    return Collections.unmodifiableList(list);
  }

  /**
   * Returns all comments in this prompt.
   *
   * @return a list of Comment
   */
  public List getComments()
  {
    ArrayList list = new ArrayList();
    for(int i = 0; i < this.list.size(); i++)
      if(this.list.get(i) instanceof Comment)
        list.add(this.list.get(i));
    return Collections.unmodifiableList(list);
  }

  /**
   * Returns all Chooses in this prompt.
   *
   * @return a list of Choose
   */
  public List getChooses()
  {
    ArrayList list = new ArrayList();
    for(int i = 0; i <this.list.size(); i++)
      if(this.list.get(i) instanceof Choose)
        list.add(this.list.get(i));
    return Collections.unmodifiableList(list);
  }

  /**
   * Return the var table which maps the variable names to their type name.
   *
   * @return the var table
   */
  public HashMap getVarTable()
  {
    // Returns the live map, not a copy; it covers var declarations at any depth.
    return varTable;
  }

  /**
   * Returns the phrase table which maps phrase IDs to their Phrase instances.
   *
   * @return the phrase table
   */
  public HashMap getPhraseTable()
  {
    return phraseTable;
  }

  /**
   * Returns the grammar table which maps grammar IDs to
   * their Grammar instances.
   *
   * @return grammar table
   */
  HashMap getGrammarTable()
  {
    return grammarTable;
  }

  /**
   * Construct the var table which maps variable
   * names to their type names.
   *
   * @param parent the parent element
   * @return the var table
   * @throws OvpXMLIllegalFormatException
   *       Exception is thrown with the messages related to
   *       some kind of format error
   */
  private HashMap constructVarTable(Element parent) throws OvpXMLIllegalFormatException
  {
    // Assigns the field as well as returning it; getElementsByTagName searches all descendants, so
    // a var nested at any depth is declared for the whole prompt.
    varTable = new HashMap();
    NodeList nodes = parent.getElementsByTagName(VAR_ELEMENT);

    for(int i = 0; i < nodes.getLength(); i++)
    {
      Element varElement = (Element)nodes.item(i);
      // getAttribute returns an empty string for a missing attribute, so stored values are never
      // null and this test catches any repeated name, including two vars with no name.
      if(varTable.get(varElement.getAttribute("name")) != null)
      {
          throw new OvpXMLIllegalFormatException("duplicate variable declaration.");
      }
      else
          varTable.put(varElement.getAttribute("name"), varElement.getAttribute("type"));
     }
    return varTable;
  }

  /**
   * Construct the phrase table which maps phrase IDs to their Phrase instances.
   *
   * @param parent the parent element
   * @return the phrase table
   * @throws OvpXMLIllegalFormatException
   *         exception is thrown with the messages related to some kind of format error
   */
  private HashMap constructPhraseTable(Element parent) throws OvpXMLIllegalFormatException
  {
    // Covers phrases at any depth, like the var table; each Phrase is built with this prompt
    // before its id is checked for duplicates.
    phraseTable = new HashMap();

    NodeList nodes = parent.getElementsByTagName(PHRASE_ELEMENT);

    for(int i = 0; i < nodes.getLength(); i++)
    {
      Phrase phrase = new Phrase((Element)nodes.item(i), this);
      if(phraseTable.get(phrase.getId()) != null)
      {

          throw new OvpXMLIllegalFormatException("Duplicate phrase IDs.");
      }
      else
          phraseTable.put(phrase.getId(), phrase);
    }
    return phraseTable;
  }

  /**
   * Returns a list of ordered members of the prompt.It just walks the item
   * in the children and  constructs and adds corresponding  objects
   * into the list.
   *
   * @param parent the parent element
   * @return  a list of ordered members of the prompt
   * @throws OvpXMLIllegalFormatException
   *        exception is thrown with  the  messages related to some kind of format error
   */
  private ArrayList getList(Element parent) throws OvpXMLIllegalFormatException
  {
    list = new ArrayList();

    // Only direct children are visited; elements with other tag names are skipped without error.
    for(Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if(child instanceof Element)
      {
        Element childElement = (Element)child;
        String elementName = childElement.getNodeName();
        if(elementName.equals(VAR_ELEMENT))
            list.add(new Var(childElement));
        else if(elementName.equals(VARREF_ELEMENT))
        {
            String name = childElement.getAttribute("name");
            // A reference may point at a declaration anywhere in the prompt; its type is taken
            // from the var table.
            if(varTable.get(name) == null)
                throw new OvpXMLIllegalFormatException("Reference a non-exiting variable.");
            else
                list.add(new VarRef(childElement, (String)varTable.get(name)));
        }
        else if(elementName.equals(COMMENT_ELEMENT))
            list.add(new Comment(childElement));
        else if(elementName.equals(GRAMMARREF_ELEMENT))
        {
            if(this.grammarTable.get(childElement.getAttribute("ref")) ==  null)
                throw new OvpXMLIllegalFormatException("Referencing a non-existing grammar");
            else
	        list.add(new GrammarRef(childElement));
        }
        else if(elementName.equals(SYNONYM_ELEMENT))
            list.add(new Synonym(childElement));
        else if(elementName.equals(PHRASE_ELEMENT))
        {
            // Reuses the instance already built for the phrase table instead of parsing the
            // element again.
            list.add(phraseTable.get(childElement.getAttribute("id")));
        }
        else if(elementName.equals(PHRASEREF_ELEMENT))
        {
            if(phraseTable.get(childElement.getAttribute("ref")) == null)
                throw new OvpXMLIllegalFormatException("Referencing a non-existing phrase");
            else
                list.add(new PhraseRef(childElement));
        }
        else if(elementName.equals(CHOOSE_ELEMENT))
        {
            list.add(new Choose(childElement, this));
        }
      }
      else if (child instanceof Text)
      {
        // Whitespace-only text between elements is dropped; trimmed text becomes a static RecItem.
        // CDATA sections also arrive here, as they are Text nodes.
        String childText = ((Text)child).getData().trim();
        if (childText.length() > 0)
        {
          // Example: id "p1" and audio type "wav" give "p1_001.wav" for the first text item.
          list.add(new RecItem(this.toFileName(promptId, ++index), childText));
        }
      }
    }
    return list;
  }

  /**
   * Returns message text of the prompt without any variable values.
   *
   * @return message text
   * @throws OvpXMLIllegalFormatException
   *       Exception is thrown with the message related
   *        to some kind of format error
   */

  public String getMessage() throws OvpXMLIllegalFormatException
  {
    // No values are supplied, so a prompt containing a varref fails here with a format exception.
    return getMessage(list, varTable, phraseTable, null);
  }

  /**
   * Returns message text of the prompt where variable references are considered.
   * For each variable, the key is the variable name and the value is the variable value.
   *
   * @param varValues holds the mapping of variable name to value
   * @return message text
   * @throws OvpXMLIllegalFormatException
   *     Exception is thrown with the message related to some kind of format error
   */
  public String getMessage(Map varValues) throws OvpXMLIllegalFormatException
  {
    return getMessage(list, varTable, phraseTable, varValues);
  }

  /**
   * Returns prompt message as one big string.
   *
   * @param li list
   * @param vt var Table
   * @param pt phrase Table
   * @param vvalues var values
   * @return The prompt message as a String value
   * @throws OvpXMLIllegalFormatException
   *         exception is thrown with the message related to
   * some kind of format error
   */
  private String getMessage(List li, Map vt, Map pt, Map vvalues) throws OvpXMLIllegalFormatException
  {
     // Ignorable items are kept so text without letters still appears in the message; whiteSpace
     // follows every item, including the last.
     StringBuffer buf = new StringBuffer();
     List items = getMessageAsRecItems(li, vt, pt, vvalues, true);
     for(int i = 0; i < items.size(); i++)
         buf.append(((RecItem)items.get(i)).getText() + whiteSpace);

     return buf.toString();
  }

  /**
   * Returns message text of the prompt where a specific variable
   * reference is considered.
   *
   * @param varName the variable name
   * @param varValue the variable's value
   * @return the message text
   * @throws OvpXMLIllegalFormatException
   *    Exception is thrown with the message related to some kind of format error
   */
  public String getMessage(String varName, Object varValue) throws OvpXMLIllegalFormatException
  {
    Map varValues = new HashMap();
    varValues.put(varName, varValue);
    return getMessage(varValues);
  }

  /**
   * Returns the prompt message as a list of record items.
   * The variable value will be expanded into a list of RecItem when
   * the value hasn't been expanded already.
   *
   * @return a list of record items that must be play to
   *    client or flush away.
   * @throws OvpXMLIllegalFormatException format exception
   *
   */
  public List getMessageAsRecItems() throws OvpXMLIllegalFormatException
  {
    // Drops ignorable items; throws if the content holds any varref, because no values are
    // supplied.
    return getMessageAsRecItems(list, varTable, phraseTable, null, false);
  }

  /**
   * Returns the prompt message as a list of record items.
   * The variable value will be expanded into a list of RecItem when
   * the value hasn't been expanded already.
   * For each variable, the key is the variable name and the value is the variable value.
   *
   * @param varValues holds the mapping of variable name to value
   * @return a list of record items that must be play to
   *    client or flush away.
   * @throws  OvpXMLIllegalFormatException format exception
   *
   */
  public List getMessageAsRecItems(Map varValues) throws OvpXMLIllegalFormatException
  {
    return getMessageAsRecItems( list, varTable, phraseTable, varValues, false);
  }

  /**
   * Returns the record items of the prompt where variable references are considered.
   * For each variable, the key is the variable name and the value is the variable value.
   *
   * @param li     list
   * @param vt     var Table
   * @param pt    phrase Table
   * @param varValues holds the mapping of variable name to value
   * @param includeIgnorable  boolean
   * @return  returns a list
   * @throws OvpXMLIllegalFormatException
   *                 exception is thrown with the messages related to some kind of format error
   */
      private List getMessageAsRecItems(List li, Map vt,
                                        Map pt, Map varValues,
                                        boolean includeIgnorable)
          throws OvpXMLIllegalFormatException
      {
          // Walks the content in order and flattens phrase references, choose branches and
          // variable expansions into one list; declarations, comments, phrases and synonyms add
          // nothing themselves.
          ArrayList result = new ArrayList();

          for (int k = 0; k < li.size(); k ++)
          {
              Object object = li.get(k);

              if (object instanceof RecItem)
              {
                  RecItem item = (RecItem)object;
                  // Ignorable means static text with no letters; such items are skipped unless
                  // includeIgnorable is set.
                  if (!includeIgnorable && item.isIgnorable())
                  {
                      continue;
                  }

                  result.add(item);
              }
              else if ((object instanceof Var) || (object instanceof Comment)
                      || (object instanceof Phrase)
                      || (object instanceof Synonym))
              {
                  continue;
              }
              else if (object instanceof VarRef)
              {
                  VarRef varref = (VarRef)object;

                  // Checked only once a varref is met, so prompts without variables work with null
                  // values.
                  if (varValues == null)
                  {
                      throw new OvpXMLIllegalFormatException(
                          "variable reference is not specified.");
                  }

                  // get the value for the varName
                  Object varValue = varValues.get(varref.getName());

                    if (varValue == null)
                    {
                        throw new OvpXMLIllegalFormatException(
                                "variable reference cannot be null.");
                    }

                    // A non-expandable value becomes one item with no file name, holding the value
                    // and its toString text.
                    if(!varref.isExpandable())
                        result.add(new RecItem(varValue,
                                               useSharedExpansionAudio));
                    else {
                      try {
                        // create TypeExpansion object given the typeinfo
                        TypeExpansionWithUnits expansion = (TypeExpansionWithUnits)TypeExpansionFactory.
                              createTypeExpansion(varref.getTypeInfo(),
                                                  locale);

                        // get the expanded ExpansionUnit[]
                        ExpansionUnit[] eus = expansion.expandToUnits(varValue);

                        // for each ExpansionUnit[], create the RecItem
                        for (int j = 0; j < eus.length; j++)
                        {
                          if (!includeIgnorable && eus[j].isIgnorable())
                            continue;
                          // File name is the var type, a slash, the unit id and the audio type;
                          // for example type "date", unit id "d3" and "wav" give "date/d3.wav".
                          result.add(new RecItem(this.toFileName(varref.getType() + "/" + eus[j].
                                                                 getUnitID()),
                                                 eus[j].getUnit(), useSharedExpansionAudio));
                        }
                      }
                      catch (TypeExpansionException e) {
                        // Only the message of the expansion error is carried over.
                        throw new OvpXMLIllegalFormatException(e.getMessage());
                      }
                    }
              }
              else if (object instanceof PhraseRef)
              {
                  PhraseRef phraseRef = (PhraseRef)object;
                  Phrase phrase = (Phrase)pt.get(phraseRef.getRef());
                  // A reference whose phrase is missing yields nothing; the constructor checks
                  // only references that are direct children.
                  if( phrase != null)
                  {
                      // Phrase content is expanded recursively with the same values and flag, so
                      // nested references and chooses inside it are resolved too.
                      List tmpLi = getMessageAsRecItems(phrase.getContent(), vt,
                              pt, varValues, includeIgnorable);
                      for(int ind = 0; ind < tmpLi.size(); ind++)
                          result.add(tmpLi.get(ind));
                  }
              }
              else if (object instanceof GrammarRef)
              {
                  GrammarRef grammarRef = (GrammarRef)object;
                  // Grammars are looked up at render time in the shared table passed to the
                  // constructor.
                  Grammar grammar = (Grammar)grammarTable.get(grammarRef.getRef());
                  if(grammar == null)
                      throw new OvpXMLIllegalFormatException("referencing a non-existing grammar");
                  else
                      result.add(new RecItem(this.toFileName(grammar.getId()), grammar.getPrimary()));
              }
              else if (object instanceof Choose)
              {
                  boolean match = false;
                  Choose choose = (Choose)object;
                  List whenList = choose.getWhen();
                  When when = null;

                  // Branches are tested in order, and only the first true condition contributes.
                  for(int whenCount = 0; whenCount < whenList.size(); whenCount++)
                  {
                      when = (When)whenList.get(whenCount);
                      try
                      {
                          // check to see if condition is evaluated true
                          if(when.getCond().evaluate(varValues))
                          {
                              match = true;
                              // store the contents of the matching condition
                              List tmpLi = getMessageAsRecItems(
                                  when.getContent(), vt, pt,
                                  varValues, includeIgnorable);
                              for (int ind = 0; ind < tmpLi.size(); ind++)
                                  result.add(tmpLi.get(ind));
                              break;
                          }
                      }
                      catch(IllegalConditionException e)
                      {
                          // A condition that cannot be evaluated is a format error.
                          throw new OvpXMLIllegalFormatException(e.getMessage());
                      }
                  }

                  // The otherwise branch is used only when no when matched; without one, the
                  // choose yields nothing.
                  if(!match)
                  {
                      //Check out the <otherwise> </otherwise>
                      Otherwise other = choose.getOtherwiseNode();
                      if(other != null)
                      {
                          List tmpLi = getMessageAsRecItems(
                              other.getContent(),
                              vt, pt, varValues, includeIgnorable);
                          for(int ind = 0; ind < tmpLi.size(); ind++)
                              result.add(tmpLi.get(ind));
                      }
                  }
              }
          }
          // Built fresh on each call and read-only to callers.
          return Collections.unmodifiableList(result);
      }


  /**
   * Returns prompt message where a specific variable
   * reference is considered.
   *
   * @param varName the variable name
   * @param varValue the variable's value
   * @return message text
   * @throws OvpXMLIllegalFormatException
   *    Exception is thrown with the message related
   *   to some kind of format error.
   */
  public List getMessageAsRecItems(String varName, Object varValue) throws OvpXMLIllegalFormatException
  {
    Map varValues = new HashMap();
    varValues.put(varName, varValue);
    return getMessageAsRecItems(varValues);
  }

  /**
   * Returns a list of record items
   * without expanding the variables.
   *
   * @return a list of record item
   * @throws OvpXMLIllegalFormatException
   *        Exception is thrown with the message related
   * to some kind of format error.
   */
  public List getRecItems() throws OvpXMLIllegalFormatException
  {
    // Collects non-ignorable static items plus grammar, choose and phrase items, with no variable
    // values; VarRef, PhraseRef and other entries add nothing.
    ArrayList recItems = new ArrayList();

    for(int i = 0; i < list.size(); i++)
    {
      Object o = list.get(i);

      if(o instanceof RecItem )
      {
        if(((RecItem)o).isIgnorable())
            continue;
        else
            recItems.add(o);
      }
      else
      {
        if(o instanceof GrammarRef)
        {
            Grammar grammar = (Grammar)grammarTable.get(((GrammarRef)o).getRef());
            recItems.add(new RecItem(this.toFileName(grammar.getId()),
                                     grammar.getPrimary()));
        }

        // Direct phrases add their items here, whereas the expanding path skips them and emits
        // phrases only through references.
        if(o instanceof Choose)
            ((Choose)o).getRecItems(recItems);
        else if(o instanceof Phrase)
            ((Phrase)o).getRecItems(recItems);
      }
    }

    return Collections.unmodifiableList(recItems);
  }

  /**
   * Returns the audio type used to construct audio file names.
   * @return the audio type as a String value
   */
  String getAudioType()
  {
      return audioType;
  }

  /**
   * Returns the audio file name by appending the zero-padded index and
   * audioType to base.
   *
   * @param base the base file name
   * @param i index
   * @return the file name
   */
  String toFileName(String base, int i)
  {
    StringBuffer strBuf = new StringBuffer(base);

    // Pads the number to at least three digits: 7 gives "_007", 42 gives "_042", 123 gives "_123";
    // four or more digits are appended as they are.
    if(i < 10)
      strBuf.append("_00");
    else if( i < 100 )
      strBuf.append("_0");
    else
      strBuf.append("_");

    strBuf.append(String.valueOf(i)).append(".").append(audioType);
    return strBuf.toString();
  }

  /**
   * Returns the audio file name by appending audioType to id.
   *
   * @param id the speech object id
   * @return the file name
   */
  String toFileName(String id)
{
    // No number is added, so every reference to the same grammar id maps to the same file.
    return id + "." + this.audioType;
  }
}
