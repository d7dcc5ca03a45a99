package oracle.i18n.pxml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * OvpXML Constructor constructs an OvpXML object by a prompt XML document.
 * The prompt document can be validated while the OvpXML object is
 * constructed, or loaded without validation.
 *  
 * <BR>
 * Example:
 * <p>
 * <code>
 * //Constructs an OvpXML object by an XML prompt document with validation.<BR>
 * //example.xml is an existing file in current directory.<BR>
 * OvpXML ovpXMLTemplate = new OvpXML("example.xml");
 * </code>
 * <p>
 * For more information about getting XML resources, see 
 * {@link ClassLoader}.
 * <P>
 * 
 */
public class OvpXML 
 {
  private String lang ;
  private String version ; 
  private String application ; 
  private String audioType;
  private boolean useSharedExpansionAudio;
  private ArrayList promptList = null ;
  private ArrayList grammarList = null;
  private HashMap promptTable = null;
  private HashMap grammarTable = null;
  /**
   * The leading slash makes getResource look it up from the classpath root, not this class's
   * package.
   */
  private static final String schemaFile = "/oracle/i18n/pxml/schema/ovpxml.xsd" ;
  private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
  private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
  /**
   * Entries are lowercase; the lang attribute is lowercased before the lookup, so "EN-US" is
   * accepted, while getLang keeps the original case.
   */
  private static final String[] XML_LANG_VALUES   =
  { "en-us",   "en-gb",  "ar",    "zh-cn", "zh-tw", "cs", "da", "nl", "fi", 
    "fr",      "fr-ca",   "de",    "el",    "iw",    "hu", "it", "ja", "ko", 
    "no",      "pl",      "pt",    "pt-br", "ro",    "ru", "sk", "es", "sv", 
    "th",      "tr" } ;
  private static final Set XML_LANGS = new HashSet(Arrays.asList(XML_LANG_VALUES)) ;
  /**
   * Used when the audioType attribute is missing or empty.
   */
  private static final String DEFAULT_AUDIO_TYPE= "wav";

  
  /** Creates a <TT>OvpXML</TT> object using an XML document in
      an <TT>InputStream</TT> as a template.
      The XML document is validated with the XML schema: ovpxml.xsd. 
      <p>
  */

  public OvpXML(InputStream stream) throws OvpXMLIllegalFormatException
   { this(stream, true) ; }

  /**
   * Creates a <TT>OvpXML</TT> object using an XML document in
   * an <TT>InputStream</TT> as a template.
   *
   * @param stream XML document InputStream.
   *
   * @param validate If true, XML document will be validated with the
   *                 ovpxml.xsd XML schema. If false, the XML document
   *                 will not be validated.
   *
   * @throws OvpXMLIllegalFormatException an XML document does not
   * follow the syntax of the ovpxml.xsd XML schema.  
   */

  public OvpXML(InputStream stream, boolean validate)
    throws OvpXMLIllegalFormatException
   {
    Document d = null;

    // Parser configuration, SAX and I/O errors become OvpXMLIllegalFormatException.
    try {

     // Factory encapsulates JAXP parser
     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

     //W3C DOM is assumed in this class .....
     factory.setNamespaceAware(true);

     //Remove whitespace and empty lines between element tags
     //Needed for DOM method to work right for text editing
     factory.setIgnoringElementContentWhitespace(true);

     // Do not resolve external entities in the parsed document
     try {
      // If the parser rejects these features, parsing continues with its defaults.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
     }
     catch (ParserConfigurationException unsupported) {
      // parser does not support these features
     }

     //Validation
     if( validate ) {

      // get the schemaFile as a URL
      URL url = this.getClass().getResource(schemaFile);

      // The schema language attribute makes validation use the XSD instead of a DTD.
      factory.setValidating(true);
      factory.setAttribute(JAXP_SCHEMA_LANGUAGE,
			   W3C_XML_SCHEMA);
      // The schema must be on the classpath; otherwise url is null and this line throws
      // NullPointerException.
      factory.setAttribute(JAXP_SCHEMA_SOURCE,
			   url.toString());
     }

     // Go parse the file and create the DOM representation
     DocumentBuilder builder = factory.newDocumentBuilder();
     d = builder.parse(stream);

     Element docElem = d.getDocumentElement();
     // A missing attribute reads as "", which is not in XML_LANGS, so the document is rejected.
     lang = docElem.getAttribute("xml:lang") ;
     if( !XML_LANGS.contains( lang.toLowerCase() ) ) {
      throw new OvpXMLIllegalFormatException("Unsupported xml:lang value specified");
     }
     version = docElem.getAttribute("version") ;
     application = docElem.getAttribute("application");

     audioType = docElem.getAttribute("audioType");
     if (audioType.equals("")) {// audioType attribute is optional
       audioType = DEFAULT_AUDIO_TYPE;
     }

     // Only the exact lowercase "true" turns this on; "TRUE" or a missing attribute means false.
     useSharedExpansionAudio = 
             docElem.getAttribute("useSharedExpansionAudio").equals("true");

     // "zh-cn" gives Locale("zh", "cn"); "fr" has no dash and gives Locale("fr").
     int locIndex = lang.indexOf('-');
     Locale locale= ( locIndex == -1) 
                    ? new Locale( lang )
                    : new Locale(lang.substring(0,locIndex), lang.substring(locIndex+1));
     // Must run after audioType and useSharedExpansionAudio are set, since every Prompt is built
     // with them.
     getList(docElem, locale, WhiteSpace.getSpace(lang.toLowerCase()));
    }
    catch (ParserConfigurationException pce) {
     // parser with specified options can't be built
     throw new OvpXMLIllegalFormatException(pce.getMessage());
    }
    catch (SAXException se) {
     // The message is kept, but the SAXException itself is not attached.
     throw new OvpXMLIllegalFormatException(se.getMessage());
    }
    catch (IOException ioe) {
     // I/O error
     throw new OvpXMLIllegalFormatException(ioe.getMessage());
    }
  }

  /** Creates a <TT>OvpXML</TT> object by using an XML document
      in the specified file as a template.

      <p>This method calls the constructor with two arguments where
      <TT>boolean validate</TT> is specified as <TT>true</TT>.
      
  */

  public OvpXML(String filename)
    throws OvpXMLIllegalFormatException, FileNotFoundException
   {
    // Always validates against the schema.
    this(new FileInputStream(filename), true);
   }

  /** 
      Creates a <TT>OvpXML</TT> object by using an XML document
      specified by a file as a template.

      @param filename File name.

      @param validate If true the XML document will be validated with
      the ovpxml.xsd XML schema. If false, the XML document will not
      be validated.

      @throws OvpXMLIllegalFormatException An XML document does not
      follow the syntax of the ovpxml.xsd XML schema.

      @throws FileNotFoundException Unable to locate the file specified.
  */
   
  public OvpXML(String filename, boolean validate)
    throws OvpXMLIllegalFormatException, FileNotFoundException
   {
    this(new FileInputStream(filename), validate);
   }

  /** 
      Gets the version number. The version
      number is set in the root element of the XML document. 

      @return The value of the version number. Returns an empty string
      if it is not defined.
  */
  public String getVersion()
   { return version; }

  /** Gets the language. The language is set in the root element of the
      XML document. 

      @return The value of the xml:lang attribute.
  */

  public String getLang()
   { return lang; }

  /** Gets the name of the application. 

      @return The name of the application. Returns an empty string if
      it is not defined.
  */

  public String getApplication() 
   { return application; }

  public String getAudioType() {
    return audioType;
  }

  public boolean useSharedExpansionAudio() {
    return useSharedExpansionAudio;
  }

  /** Gets a list of prompt objects (Prompt) in the XML document.

      @return A unmodifiable List object that containing Prompt objects.
  */

  public List getPrompts() 
   { return Collections.unmodifiableList(promptList) ; }

  /** Gets the prompt designated by the <TT>promptId</TT>.

      @param promptId ID of the prompt.

      @return Prompt object designated by the prompt ID.
  */

  public Prompt getPrompt(String promptId)
   { 
    // Looks up both prompt ids and synonym ids; an unknown id throws instead of returning null.
    Prompt p = (Prompt) promptTable.get(promptId) ;
    if (p == null)
     throw new IllegalArgumentException("invalid prompt ID");
    else
     return p; 
   }

  /** Gets a list of grammar objects (Grammar) in the XML document.
      
      @return An unmodifiable List object that containing
      Grammar objects.
  */

  public List getGrammars() 
   { return Collections.unmodifiableList(grammarList) ; }


  /** Gets a message from the prompt designated by the <TT>promptId</TT>.
      This method calls <code>getPrompt(promptId).getMessage()</code>.

      @param promptId ID of the prompt.

      @return Message resolved from the prompt.

      @throws OvpXMLIllegalFormatException Reference to non-exiting
      variable name is found in this prompt.

      @see Prompt#getMessage
  */

  public String getMessage(String promptId)
    throws OvpXMLIllegalFormatException
   { return getPrompt(promptId).getMessage() ; }

  /** Gets a message from the prompt designated by the prompt ID. It
      also returns a list of recorded items (RecItem) ready for
      concatenating.

      @param promptId ID of the prompt.
 
      @return A List object containing RecItem objects ready for
      concatenating.

      @throws OvpXMLIllegalFormatException  Reference to non-exiting
      variable name is found in this prompt.

      @see Prompt#getMessageAsRecItems()
  */

  public List getMessageAsRecItems(String promptId)
    throws OvpXMLIllegalFormatException
   { return getPrompt(promptId).getMessageAsRecItems() ; }

  /** Gets a message from the prompt designated by the prompt
      ID. This method calls
      <code>getPrompt(promptId).getMessage(vars)</code>.

      @param promptId ID of the prompt.

      @param vars Variable names and their actual values that are
      defined in the XML document. 

      @return Message resolved from the prompt.

      @throws OvpXMLIllegalFormatException Reference to non-exiting
      variable name is found in this prompt.

      @see Prompt#getMessage
  */

  public String getMessage(String promptId, Map vars)
    throws OvpXMLIllegalFormatException
   { return getPrompt(promptId).getMessage(vars) ; }

  /** Gets a message from the prompt designated by the prompt
      ID. Also returns a list of recorded items (RecItem) ready for
      concatenation.

      @param promptId ID of the prompt.

      @param vars Variable names and their actual values that are
      defined in the XML document. 

      @return A List object containing RecItem objects ready for
      concatenation.

      @throws OvpXMLIllegalFormatException Reference to non-exiting
      variable name is found in this prompt.

      @see Prompt#getMessageAsRecItems
  */

  public List getMessageAsRecItems(String promptId, Map vars)
    throws OvpXMLIllegalFormatException
   { return getPrompt(promptId).getMessageAsRecItems(vars) ; }

  /** Gets a message from the prompt designated by the prompt
      ID. This method calls
      <code>getPrompt(promptId).getMessage(var, value)</code>. It is a
      quicker method than: <CODE><PRE>HashMap map = new HashMap();
      map.put(var, value); msg =
      ovpxml.getMessage(promptID,map)</PRE></CODE>

      @param promptId ID of the prompt.

      @param var Variable name and its actual values are defined in
      the XML document.

      @param value Value assigned for variable <code>var</code>

      @return Message resolved from the prompt.

      @throws OvpXMLIllegalFormatException Reference to non-exiting
      variable name is found in this prompt.

      @see Prompt#getMessage
  */

  public String getMessage(String promptId, 
                           String var, Object value)
    throws OvpXMLIllegalFormatException
   { return getPrompt(promptId).getMessage(var, value); }

  /** Gets a message from the prompt designated by the prompt
      ID. Also returns a list of recorded items (RecItem) ready for
      concatenation.

      <p>This method calls 
      <code>getPrompt(promptId).getMessageAsRecItems(var, value)</code>.
      It is a quicker method than:
      <code>HashMap map = new HashMap(); map.put(var, value);
      List items = ovpxml.getMessageAsRecItems(promptID, map)</code>

      @param promptId ID of the prompt.

      @param var Variable name and its actual values are defined in
      the XML document.

      @param value Value assigned for variable <code>var</code>

      @return A List object containing RecItem objects ready for
      concatenating.

      @throws OvpXMLIllegalFormatException Reference to non-exiting
      variable name is found in this prompt.

      @see Prompt#getMessageAsRecItems
  */

  public List getMessageAsRecItems(String promptId, 
                                   String var, Object value)
     throws OvpXMLIllegalFormatException
   { return getPrompt(promptId).getMessageAsRecItems(var, value); }

  /** Gets the grammar designated by the ID.
      
      @param grammarId ID of the grammar.

      @return Grammar 
  */

  public String getGrammar(String grammarId)
   { 
    // Returns the grammar text, not the Grammar object; an unknown id throws.
    Grammar grammar = (Grammar) grammarTable.get(grammarId) ;
    if (grammar == null)
     throw new IllegalArgumentException("invalid grammar ID");
    else
     return grammar.getGrammar(); 
   }

  /** Returns a list of recorded items (RecItem) in the prompt
      designated by the ID.

      @param promptId ID of the prompt.

      @return A List object containing RecItem objects.

      @see Prompt#getRecItems()
  */

  public List getRecItems(String promptId)
    throws OvpXMLIllegalFormatException
   { return getPrompt(promptId).getRecItems(); }


  /*
   * This method reads the grammars and prompts of the XML document
   */
  private void getList(Element docElem, Locale lc, String space)
    throws OvpXMLIllegalFormatException
   {
    {
     // Grammars are read before prompts because each Prompt receives grammarTable to check
     // grammarref targets. getElementsByTagName matches at any depth, in document order.
     NodeList nl = docElem.getElementsByTagName("grammar");
     grammarList = new ArrayList();
     grammarTable = new HashMap();
     for (int i = 0; i < nl.getLength(); i++) {
      Node elem = nl.item(i);
      if (elem instanceof Element) {
       Grammar grammar = new Grammar((Element)elem);
       // A grammar without an id has the id "", so two such grammars count as duplicates.
       if (grammarTable.get(grammar.getId()) != null) {
	throw new OvpXMLIllegalFormatException("Grammar ID should be unique. "+
					     "Duplicated grammar, the grammar id is " + grammar.getId());
       }
       else {
	grammarList.add(grammar); 
	grammarTable.put(grammar.getId(), grammar);
       }	
      }
     }
    }

    {
     NodeList nl = docElem.getElementsByTagName("prompt");
     promptList = new ArrayList();
     promptTable = new HashMap();
     for (int i = 0; i < nl.getLength(); i++) {
      Node elem = nl.item(i);
      if (elem instanceof Element) {
       // A Prompt gets the same locale, space string, audio type and shared-audio flag as every
       // other prompt.
       Prompt prompt = new Prompt((Element)elem, grammarTable, lc, space, audioType, useSharedExpansionAudio);
       // Prompt ids and synonym ids share one namespace in promptTable.
       if (promptTable.get(prompt.getId()) != null) {
	throw new OvpXMLIllegalFormatException("Prompt ID should be unique. "+
					       "Duplicated prompt, the prompt id is " + prompt.getId());
       }
       else {
	promptList.add(prompt); 
	promptTable.put(prompt.getId(), prompt);

        // The prompt's own id is stored first, so a synonym equal to it, or to any earlier prompt
        // or synonym id, is rejected.
        List synonyms = prompt.getSynonyms();
	for (int j=0; j < synonyms.size(); j++) {
         String synonymId = ((Synonym) synonyms.get(j)).getId();
         if (promptTable.get(synonymId) != null) {
          // The message names the owning prompt's id, not the clashing synonym.
          throw new OvpXMLIllegalFormatException("Prompt ID should be unique. "+
                                             "Duplicated prompt, the prompt id is " + prompt.getId());
         }
         else {
          // A synonym maps to the same Prompt object; promptList still holds that prompt only
          // once.
          promptTable.put(synonymId, prompt);
         }
        }
       }
      }
     }
    }
   } //end getList()
 }
