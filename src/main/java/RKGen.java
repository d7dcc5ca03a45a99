/*
 * Reads each OvpXML file named on the command line and writes a recording-kit XML document that
 * lists the audio units to record. main parses each file, then generateHeaderAndStaticUnits sets
 * the root attributes and turns each prompt into a group through promptGroupNode, which rebuilds
 * the prompt text with normPromptNode and the recursive buildNode family. While that text is
 * built, buildVarRefNode records every expandable variable type in s_typeTable and s_allTypes, and
 * generateTypeExpansion later turns those into one group per type. All of these methods share
 * static state: the DOM document and its root, the type tables, the indent level and the digest.
 * That state must be printed before it is rebuilt for the next file, and in -shared mode every
 * file feeds one root and keeps only the type groups.
 */
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.i18n.pxml.Choose;
import oracle.i18n.pxml.Comment;
import oracle.i18n.pxml.GrammarRef;
import oracle.i18n.pxml.Otherwise;
import oracle.i18n.pxml.OvpXML;
import oracle.i18n.pxml.Phrase;
import oracle.i18n.pxml.PhraseRef;
import oracle.i18n.pxml.Prompt;
import oracle.i18n.pxml.RecItem;
import oracle.i18n.pxml.Synonym;
import oracle.i18n.pxml.Type;
import oracle.i18n.pxml.Var;
import oracle.i18n.pxml.VarRef;
import oracle.i18n.pxml.When;
import oracle.i18n.text.expansion.CardinalNumberRange;
import oracle.i18n.text.expansion.ExpansionUnit;
import oracle.i18n.text.expansion.TypeExpansionException;
import oracle.i18n.text.expansion.TypeExpansionWithUnits;
import oracle.i18n.text.expansion.TypeInfo;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;

/**
 * Generates recording kit (recxml) files from OvpXML files.
 *
 */
public class RKGen 
{
  /**
   * Character set of the generated RK files.
   */
  private final static String CHARSET = "utf-8";
  private final static String RKName = "recxml";
  private final static String RKXML_EXT = "." + RKName;
  /**
   * Shared-mode output is named "shared.<lang>.recxml" and is written to the working directory.
   */
  private final static String SHARED_RECXML_FILENAME = "shared";
  private final static String OVPXML_EXT = ".ovpxml";
  private final static String RKNameSpace = "http://www.oracle.com/2003/recxml";
  private final static String DEFAULT_AUDIO_TYPE = "wav";

  private final static String SHARED_SWITCH = "-shared";
  /**
   * Keys are xml:lang values written in lower case with a hyphen. The display name appears only in
   * the context text of expansion groups, and a code missing from the map shows there as "null".
   */
  private final static Map LANG_MAPPINGS;
  /**
   * Indents are cut from this run of spaces with substring, so an indent level must stay within
   * its length divided by INDENT_WIDTH.
   */
  private final static String INDENT_BASE =
    "                                                                      ";
  private final static int INDENT_WIDTH = 2;

  static {
    LANG_MAPPINGS = new HashMap();
    LANG_MAPPINGS.put("en-us", "American English");
    LANG_MAPPINGS.put("en-gb", "British English");
    LANG_MAPPINGS.put("ar",    "Arabic");

    LANG_MAPPINGS.put("zh-cn", "Simplified Chinese");
    LANG_MAPPINGS.put("zh-tw", "Traditional Chinese");  
    LANG_MAPPINGS.put("cs",    "Czech");
    LANG_MAPPINGS.put("da",    "Danish");
    LANG_MAPPINGS.put("nl",    "Dutch");
    LANG_MAPPINGS.put("fi",    "Finnish");
    LANG_MAPPINGS.put("fr",    "French");
    LANG_MAPPINGS.put("fr-ca", "Canadian French");

    LANG_MAPPINGS.put("de", "German");
    LANG_MAPPINGS.put("el", "Greek");
    LANG_MAPPINGS.put("iw", "Hebrew");
    LANG_MAPPINGS.put("hu", "Hungarian");
    LANG_MAPPINGS.put("it", "Italian");
    LANG_MAPPINGS.put("ja", "Japanese");
    LANG_MAPPINGS.put("ko", "Korean");
    LANG_MAPPINGS.put("no", "Norwegian");

    LANG_MAPPINGS.put("pl",    "Polish");
    LANG_MAPPINGS.put("pt",    "Portuguese");
    LANG_MAPPINGS.put("pt-br", "Brazilian Portuguese");
    LANG_MAPPINGS.put("ro",    "Romanian");
    LANG_MAPPINGS.put("ru",    "Russian");
    LANG_MAPPINGS.put("sk",    "Slovak");
    LANG_MAPPINGS.put("es",    "Spanish");
    LANG_MAPPINGS.put("sv",    "Swedish");

    LANG_MAPPINGS.put("th",    "Thai");
    LANG_MAPPINGS.put("tr",    "Turkish");
   }

  /**
   * s_indent is the indent used by the prompt text builders. Every change to s_level is followed
   * by adjustIndent so the two stay in step, and each nested builder raises the level before
   * recursing and lowers it afterwards.
   */
  private static String s_indent = "";
  private static int s_level = 0;
  /**
   * The digest is set in main and used by promptGroupNode and appendContextNode to fill every
   * messageDigest attribute.
   */
  private static MessageDigest s_md = null;
  private static XMLDocument s_doc;
  private static Element s_root_RK;
  /**
   * Maps a type string to the list of TypeInfo objects for every occurrence of that type.
   * s_allTypes keeps the same keys in first-seen order, because HashMap iteration order is
   * undefined; type groups therefore come out in the order the types appear.
   */
  private static Map /* <String, List> */ s_typeTable; 
  private static ArrayList /* list of strings */ s_allTypes;
  private static boolean s_isShared = false;
  private static boolean s_useSharedExpansionAudio = false;
  /**
   * Stays null until the first file is read. toFileName uses it as the audio file extension.
   */
  private static String s_audioType;

  static {
    // Builds the state used by the first file. main rebuilds the same fields for each later file
    // when not in shared mode.
    s_doc = new XMLDocument();
    s_root_RK = s_doc.createElement(RKName);
    s_typeTable = new HashMap();
    s_allTypes = new ArrayList();
    s_audioType = null;
  }

  /**
   * @param args
   * There are two usage:
   * (1) RKGen <OvpXML file 1> <OvpXML file 2> ... <ovpXML file n>
   *  If "useSharedExpansionAudio" attribute is true, only generate
   *  static recording units for each OvpXML file.
   *  If "useSharedExpansionAudio" attribute is false, generate both
   *  static recording units and expansion type   
   *  recording units for each OvpXML file.
   *  
   * (2) RKGen -shared <OvpXML file 1> <OvpXML file 2> ... <ovpXML file n>
   *  Only generate all needed expansion type recording units. The "xml:lang" attribute
   *  of <ovpxml> elements of those OvpXML files must be the same. 
   *  And the "useSharedExpansionAudio" attribute of <ovpxml> must be 
   *  true.
   *  
   * If the extension name of OvpXML file is not ".ovpxml".
   * RKGen will treat it as invalid OvpXML file.
   * If "xml:lang" attribute is not in OVPXML file name,
   * RKGen will append ".<lang-id>" to file name.
   */
  public static final void main(String[] args) 
    throws java.io.FileNotFoundException,
           oracle.i18n.pxml.OvpXMLIllegalFormatException,
           java.io.IOException
  {
    // Rejects a call with no arguments and a call whose only argument is the switch.
    if (args.length < 1 ||
        (args.length == 1 && args[0].equals( SHARED_SWITCH)))
    {
      showUsage("Command line arguments error.");
      return;
    }

    FileOutputStream fos = null;
    OvpXML ovpxml = null;
    FileOutputStream fos_shared = null;
    String last_lang = "";
    try
    {
      // MD5 hashes the context text of every group for its messageDigest attribute.
      s_md = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException exc)
    {
    }

    // The switch is recognised only as the first argument, and start_index skips past it.
    int start_index = 0;
    if (args.length > 1 &&  args[0].equals( SHARED_SWITCH) )
    {
      start_index = 1;
      s_isShared = true;
    }

    for (int i = start_index; i < args.length; i++)
    {
      ovpxml = new OvpXML(args[i], true);
      String language_id = ovpxml.getLang();
      // In shared mode every file must have the same audio type, because that type becomes the
      // extension of every unit file name in the single shared output.
      if (s_isShared &&
          s_audioType != null &&
          !ovpxml.getAudioType().equals(s_audioType))
      {
        fos_shared.close();
        showUsage(
          "Audio types should be the same for \"" + SHARED_SWITCH + "\" option." );
        return;
      }
      // Each file overwrites these values, so later steps see the values from the most recent
      // file.
      s_audioType = ovpxml.getAudioType();
      s_useSharedExpansionAudio = ovpxml.useSharedExpansionAudio();

      // Single RK XML file is generated from OvpXML file
      if (!s_isShared)
      {
        // For example, "dir/menu.en-us.ovpxml" with language en-us gives "menu.en-us.recxml" in
        // the working directory.
        String outputfile = toRKFilename(args[i], language_id);
        fos = new FileOutputStream(outputfile);
        try
        {
          // From the second file on, a fresh document, root and type tables are built. Without
          // this, groups and types from earlier files would pile into this file's output.
          // s_audioType is not reset here.
          if (i > start_index)
          {
            // Reset all global variables before
            // moving to next OvpXML file.
            s_doc = new XMLDocument();
            s_root_RK = s_doc.createElement(RKName);
            s_typeTable = new HashMap();
            s_allTypes = new ArrayList();
          }
          // Build up the RK XML file
          generateHeaderAndStaticUnits(ovpxml, fos);
          // Type groups are written into a per-file kit only when that file does not use shared
          // expansion audio.
          if (!s_useSharedExpansionAudio)
            generateTypeExpansion(s_root_RK, ovpxml);

          // The root is attached only after all its groups are built, and it is then printed as
          // UTF-8.
          s_doc.appendChild(s_root_RK);

          // Write out everything of the DOM now to the file we want to create.
          s_doc.print(fos, CHARSET);
        }
        finally
        {
          fos.close();
        }
      }
      else 
      {
        // "useSharedExpansionAudio" attribute must be set to true,
        // when using "-shared" command line argument.

        if (!s_useSharedExpansionAudio)
        {
          if (fos_shared != null)
          {
            fos_shared.close();
          }
          showUsage(
            "\"useSharedExpansionAudio\" attribute of <ovpxml> " +
            "must be true when using RKGen with \"-shared\".");
          return;
        }
        else if (fos_shared != null &&
                 !language_id.equals(last_lang))
        {
          // The language id of argument in current cycle is not the same 
          // as the language id in last argument.
          fos_shared.close();
          showUsage( 
            "\"xml:lang\" must be the same for OVPXML files " +
            "when using RKGen with \"-shared\".");
          return;
        }
        else
        {
          // Build up the RK XML file which will share the type expansions of
          // all OvpXML files
          if (fos_shared == null)
          {
            // The stream is opened once and named with the first file's language, for example
            // "shared.fr.recxml".
            fos_shared = new FileOutputStream(
              SHARED_RECXML_FILENAME + "." + language_id + RKXML_EXT);
          }
          // In shared mode this call only collects variable types; the prompt groups it builds are
          // dropped.
          generateHeaderAndStaticUnits(ovpxml, fos_shared);
          last_lang = language_id;
        }
      }

    }

    // After the loop, one expansion pass covers the types collected from every file, using the
    // language of the last file parsed, which all files share.
    if (s_isShared)
    {
      // Generate Shared type expansion node 
      generateTypeExpansion(s_root_RK, ovpxml);
      s_doc.appendChild(s_root_RK);
      s_doc.print(fos_shared, CHARSET);
      fos_shared.close();
    }

  }

  static void generateHeaderAndStaticUnits(
      OvpXML ovpxml, FileOutputStream fos) 
    throws java.io.IOException, 
           oracle.i18n.pxml.OvpXMLIllegalFormatException

  {
    // In shared mode these attributes are rewritten for each file, so the last file's version and
    // language remain on the root.
    s_root_RK.setAttribute("xmlns", RKNameSpace);
    s_root_RK.setAttribute("version", ovpxml.getVersion());
    s_root_RK.setAttribute("xml:lang", ovpxml.getLang());

    Element el = null;
    // Level 1 puts the prompt tag two spaces in (INDENT_WIDTH times 1), and its content four
    // spaces in.
    s_level = 1;  //go into root element level now.
    adjustIndent(s_level);
    List prompts = ovpxml.getPrompts();
    for (int i = 0; i < prompts.size(); i++)
    {
      // The group is built even in shared mode, because building it fills the type table through
      // buildVarRefNode.
      el = RKGen.promptGroupNode((Prompt)prompts.get(i));
      if (!s_isShared)
      {
        s_root_RK.appendChild(el);
      }
    }

  }
  
  /**
   * Builds a group holding a context element with the rebuilt prompt text, a messageDigest
   * attribute that is the hex MD5 of that text, and one unit per RecItem carrying its file name
   * and text. Identical prompt text at the same indent gives the same digest.
   */
  static Element promptGroupNode(Prompt prompt)
    throws oracle.i18n.pxml.OvpXMLIllegalFormatException
  {
    Element group = s_doc.createElement("group");
    Element context = s_doc.createElement("context");
    String text = normPromptNode(prompt);
    byte[] digest = s_md.digest(toByteArray(text));
    group.setAttribute("messageDigest", toString(digest));
    
    // CDATA keeps the angle brackets of the rebuilt markup from being escaped in the output.
    CDATASection cdatasection = s_doc.createCDATASection(text);
    context.appendChild(cdatasection);
    
    group.appendChild(context);

    List units = prompt.getRecItems();
    for (int i = 0; i < units.size(); i++)
    {
      RecItem recitem = (RecItem)units.get(i);
      Element unit = s_doc.createElement("unit");
      unit.setAttribute("filename", recitem.getFileName());
      ((XMLElement)unit).addText(recitem.getText());
      group.appendChild(unit);
    }
    return group;
  }
  
  // Generates group nodes for all collected expansion types
  static void generateTypeExpansion(Element root_RKNode, OvpXML ovpxml)
    throws oracle.i18n.pxml.OvpXMLIllegalFormatException
  {
    // If no expandable types were collected, no type groups are added.
    if (s_allTypes.size() == 0)
    {
      return;
    }
    try
    {
      for (int i = 0; i < s_allTypes.size(); i++)
      {
        String tstr = (String) s_allTypes.get(i);
        List tiList = (List) s_typeTable.get(tstr);
        generateTypeNode(tstr, tiList, ovpxml.getLang());
      }
    }
    catch(TypeExpansionException exc)
    {
      // Expansion failures are rethrown as the format exception that callers already declare.
      throw new oracle.i18n.pxml.OvpXMLIllegalFormatException(exc.getMessage());
    }
  }

  
/*********************************************************************

        String and byte array conversions

**********************************************************************/
  private static byte[] toByteArray(String s)
  {
    // Each char becomes two bytes, high byte first. For example, 'A' (0x0041) gives 0x00 then
    // 0x41, so the digest depends on the full 16-bit value of each char.
    byte bytes[] = new byte[s.length() * 2];
    for (int i = 0; i < s.length(); i++)
    {
      bytes[2 * i]     = (byte)(s.charAt(i) >>> 8);
      bytes[2 * i + 1] = (byte)s.charAt(i);
    }
    return bytes;
  }

 // Converts a byte array to string.
  private static String toString(byte bytes[])
  {
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < bytes.length; i++)
    {
      // Masking with 255 stops sign extension, and the pad keeps every byte at two digits. For
      // example, -1 gives "ff" and 10 gives "a", which is padded to "0a".
      String s = Integer.toHexString(bytes[i] & 255);
      buffer.append("00".substring(s.length()) + s);
    }

    return new String(buffer);
  }

  /**
   * Produces text shaped like "\n  <prompt id=\"p1\">\n" followed by the content indented one
   * level deeper, then "\n  </prompt>". The indent level is raised around the content and restored
   * afterwards, so the caller's level is unchanged.
   */
  private static String normPromptNode(Prompt prompt)
    throws oracle.i18n.pxml.OvpXMLIllegalFormatException
  {
    StringBuffer buffer = new StringBuffer();
    
    buffer.append("\n");
    buffer.append(s_indent);
    buffer.append("<prompt id=");
    buffer.append("\"");
    buffer.append(prompt.getId());
    buffer.append("\"");
    buffer.append(">");
    buffer.append("\n");

    s_level++;
    adjustIndent(s_level);
    buildNode(prompt.getContent(), buffer);
    --s_level;
    adjustIndent(s_level);

    buffer.append("\n");
    buffer.append(s_indent);
    buffer.append("</prompt>");
    return buffer.toString();
  }

  /**
   * Block element: it writes its own indent and ends with a newline.
   */
  private static void buildVarNode(Var node, StringBuffer buffer)
  {
    buffer.append(s_indent);
    buffer.append("<var");
    buffer.append(" name=");
    buffer.append("\"");
    buffer.append(node.getName());
    buffer.append("\"");
    buffer.append(" type=");
    buffer.append("\"");
    buffer.append(node.getType());
    buffer.append("\"");
    buffer.append("/>");
    buffer.append("\n");
  }

  /**
   * Inline element: it writes no indent (buildNode supplies one) and is followed by a space so
   * that the next inline item stays on the same line.
   */
  private static void buildVarRefNode(VarRef node, StringBuffer buffer)
    throws oracle.i18n.pxml.OvpXMLIllegalFormatException
  {
    if (node.isExpandable())
    {
      TypeInfo ti = node.getTypeInfo();
      String key = Type.getTypeString(ti);
      // The first occurrence of a type creates its list and records the key's order. Later
      // occurrences are appended, duplicates included; generateTypeNode removes repeated units by
      // unit ID.
      Object tiListObj = s_typeTable.get(key);
      if (tiListObj == null)
      {
        List tiList = new ArrayList();
        tiList.add(ti);
        s_typeTable.put(key, tiList);
        s_allTypes.add(key);
      }
      else
      {
        List tiList = (List)tiListObj;
        tiList.add(ti);
      }
    }

    buffer.append("<varref");
    buffer.append(" name=");
    buffer.append("\"");
    buffer.append(node.getName());
    buffer.append("\"");
    buffer.append(" mask=");
    buffer.append("\"");
    buffer.append(node.getMask());
    buffer.append("\"");
    buffer.append(" variant=");
    buffer.append("\"");
    buffer.append(node.getVariant());
    buffer.append("\"");
    buffer.append("/>");
    buffer.append(" ");
  }

  private static void buildPhraseRefNode(PhraseRef node, StringBuffer buffer)
  {
    buffer.append("<phraseref");
    buffer.append(" ref=");
    buffer.append("\"");
    buffer.append(node.getRef());
    buffer.append("\"");
    buffer.append("/>");
    buffer.append(" ");
  }

  private static void buildGrammarRefNode(GrammarRef node, StringBuffer buffer)
  {
    buffer.append("<grammarref");
    buffer.append(" ref=");
    buffer.append("\"");
    buffer.append(node.getRef());
    buffer.append("\"");
    buffer.append("/>");
    buffer.append(" ");
  }

  private static void buildSynonymNode(Synonym node, StringBuffer buffer)
  {
    buffer.append(s_indent);
    buffer.append("<synonym");
    buffer.append(" id=");
    buffer.append("\"");
    buffer.append(node.getId());
    buffer.append("\"");
    buffer.append("/>");
    buffer.append("\n");
  }

  /**
   * Trailing spaces of the comment value are dropped before the indented closing tag is written.
   */
  private static void buildCommentNode(Comment node, StringBuffer buffer)
  {
    buffer.append(s_indent);
    buffer.append("<comment>");
    buffer.append(trimRight(node.getValue()));
    buffer.append(s_indent);
    buffer.append("</comment>");
    buffer.append("\n");
  }

  private static void buildPhraseNode(Phrase node, StringBuffer buffer)
    throws oracle.i18n.pxml.OvpXMLIllegalFormatException
  {
    buffer.append(s_indent);
    buffer.append("<phrase");
    buffer.append(" id=");
    buffer.append("\"");
    buffer.append(node.getId());
    buffer.append("\"");
    buffer.append(">");
    buffer.append("\n");

    s_level++;
    adjustIndent(s_level);
    buildNode(node.getContent(), buffer);
    --s_level;
    adjustIndent(s_level);

    buffer.append("\n");
    buffer.append(s_indent);
    buffer.append("</phrase>");
    buffer.append("\n");
  }

  /**
   * Unlike the other block builders, this one adds no newline after the closing tag.
   */
  private static void buildChooseNode(Choose node, StringBuffer buffer)
    throws oracle.i18n.pxml.OvpXMLIllegalFormatException
  {
    buffer.append(s_indent);
    buffer.append("<choose>");
    buffer.append("\n");

    s_level++;
    adjustIndent(s_level);
    buildNode(node.getContent(), buffer);
    --s_level;
    adjustIndent(s_level);

    buffer.append(s_indent);
    buffer.append("</choose>");
  }

  private static void buildWhenNode(When node, StringBuffer buffer)
    throws oracle.i18n.pxml.OvpXMLIllegalFormatException
  {
    buffer.append(s_indent);
    buffer.append("<when");
    buffer.append(" test=");
    buffer.append("\"");
    buffer.append(node.getTest());
    buffer.append("\"");
    buffer.append(">");
    buffer.append("\n");
    s_level++;
    adjustIndent(s_level);
    buildNode(node.getContent(), buffer);
    --s_level;
    adjustIndent(s_level);

    buffer.append("\n");
    buffer.append(s_indent);
    buffer.append("</when>");
    buffer.append("\n");
  }

  private static void buildOtherwiseNode(Otherwise node, StringBuffer buffer)
    throws oracle.i18n.pxml.OvpXMLIllegalFormatException
  {
    buffer.append(s_indent);
    buffer.append("<otherwise>");
    buffer.append("\n");

    s_level++;
    adjustIndent(s_level);
    buildNode(node.getContent(), buffer);
    --s_level;
    adjustIndent(s_level);

    buffer.append("\n");
    buffer.append(s_indent);
    buffer.append("</otherwise>");
    buffer.append("\n");
  }


  /**
   * Dispatches each content item by its runtime type. Block items write their own indented lines.
   * Inline items (grammar, phrase and variable references, and RecItem text) get the current
   * indent only before the first inline item in this list, and later inline items follow on the
   * same line. The flag is never reset, so inline items after a block item start without an
   * indent. Items of any other type write at most that one indent.
   */
  private static void buildNode(List nodeList, StringBuffer buffer)
    throws oracle.i18n.pxml.OvpXMLIllegalFormatException
  {
    boolean appendIndent = true;
    for (int i = 0; i < nodeList.size(); i++)
    {
      Object object = nodeList.get(i);
      if (object instanceof Var)
      {
        buildVarNode((Var)object, buffer);
      }
      else if (object instanceof Choose)
      {
        buildChooseNode((Choose)object, buffer);
      }
      else if (object instanceof Comment)
      {
        buildCommentNode((Comment)object, buffer);
      }
      else if (object instanceof Phrase)
      {
        buildPhraseNode((Phrase)object, buffer);
      }
      else if (object instanceof Synonym)
      {
        buildSynonymNode((Synonym)object, buffer);
      }
      else if (object instanceof When)
      {
        buildWhenNode((When)object, buffer);
      }
      else if (object instanceof Otherwise)
      {
        buildOtherwiseNode((Otherwise)object, buffer);
      }
      else
      {
        if (appendIndent)
        {
          buffer.append(s_indent);
          appendIndent = false;
        }
        if (object instanceof GrammarRef)
        {
          buildGrammarRefNode((GrammarRef)object, buffer);
        }
        else if (object instanceof PhraseRef)
        {
          buildPhraseRefNode((PhraseRef)object, buffer);
        }
        else if (object instanceof VarRef)
        {
          buildVarRefNode((VarRef)object, buffer);
        }
        else if (object instanceof RecItem)
        {
          buffer.append(((RecItem)object).getText() + " ");
        }
      }
    }
  }

  /**
   * Builds one group for a type key. For each occurrence, it expands units over the cardinal range
   * 0 to 100 in the language's locale and adds a unit element for each unit that is not ignorable
   * and whose ID has not been seen yet in this group. The TreeSet of IDs keeps each unit file
   * listed once, however many occurrences produce it.
   */
  private static void generateTypeNode(String key, List tiList, String lang)
    throws TypeExpansionException
  {
    Locale loc = toLocale(lang);

    // Every TypeInfo in the list shares the same key, so the first one names the type.
    String shortType = Type.getTypeName( (TypeInfo)tiList.get(0));
    Set addedFiles = new TreeSet(); // Avoid repeated units

    Element typeGroup = s_doc.createElement("group");
    appendContextNode( typeGroup, shortType, lang);

    // Expansion unit examples for expansion digit 0 - 100
    CardinalNumberRange cnRange = new CardinalNumberRange(0L, 100L);

    for (int i = 0; i < tiList.size(); i++)
    {
      TypeInfo ti = (TypeInfo)tiList.get(i);

      ExpansionUnit[] units =
        TypeExpansionWithUnits.getExpansionUnits( ti, cnRange, loc);

      for (int j = 0; j < units.length; j++)
      {
        // Do not add ignorable units or already added files
        if (!units[j].isIgnorable() &&
            !addedFiles.contains( units[j].getUnitID() ) )
        {
          addedFiles.add( units[j].getUnitID() );

          //Add to file
          Element unit = s_doc.createElement("unit");
          // For example, type name T, unit ID U and audio type wav give "T/U.wav".
          unit.setAttribute("filename", toFileName(ti, units[j]));
          // Type ID 5 units carry a position hint
          if (ti.getTypeID() == 5)
            unit.setAttribute("hint", toHint(units[j].getUnitID()));
          ((XMLElement)unit).addText(units[j].getUnit());
          typeGroup.appendChild( unit);
        }
      }
    }
    // Do not add elements into DOM Tree if empty type
    if ( !addedFiles.isEmpty())
    {
      // A type whose units are all ignorable produces no group.
      s_root_RK.appendChild( typeGroup);
    }
  }

  /**
   * Context text is two lines indented nine spaces, followed by a six-space indent (INDENT_WIDTH
   * times 3). The digest covers this text, so it changes when the type name or the language
   * changes.
   */
  private static void appendContextNode( Element typeGroup,
                                         String type,
                                         String lang)
  {
    String context = "\n" + INDENT_BASE.substring(0, 9) +
                     "Expansion Type: " + type + "\n" +
                     INDENT_BASE.substring(0, 9) +
                     "Language: " + LANG_MAPPINGS.get(lang) + " (" + lang + ")\n" +
                     INDENT_BASE.substring(0, INDENT_WIDTH * 3);

    Element elContext = s_doc.createElement( "context");

    ((XMLElement)elContext).addText( context );

    typeGroup.setAttribute("messageDigest", toString(s_md.digest(toByteArray(context))));

    typeGroup.appendChild( elContext);
  }

  /**
   * For example, level 3 gives 6 spaces.
   */
  private static void adjustIndent(int level)
  {
    s_indent = INDENT_BASE.substring(0, INDENT_WIDTH * level);
  }

  /**
   * Removes only trailing characters that Character.isSpaceChar accepts. Tabs and newlines stay.
   * For example, "abc  " gives "abc", and an all-space string gives "".
   */
  private static String trimRight(String str)
  {
    int len = str.length() - 1;
    for (; len >= 0 && Character.isSpaceChar(str.charAt(len)); len--);
    return str.substring(0, len + 1);
  }

  private static String toFileName( TypeInfo ti, ExpansionUnit unit)
  {
    return Type.getTypeName(ti) + "/" + unit.getUnitID() + "." + s_audioType;
  }

  private static String toHint( String unitID)
  {
    // Maps the last three characters of the unit ID to a hint. Any other suffix throws
    // IllegalArgumentException.
    String suffix = unitID.substring( unitID.length() - 3);
    if (suffix.equals("ONE"))
      return "alone";
    else if ( suffix.equals("BEG"))
      return "group begin";
    else if ( suffix.equals("MID"))
      return "group middle";
    else if ( suffix.equals("END"))
      return "group end";
    else if ( suffix.equals("LST"))
      return "last";
    else
      throw new IllegalArgumentException("Wrong expansion unit ID.");
  }

  /**
   * A name where ".ovpxml" is absent or starts at index 0 is rejected. The base name is everything
   * before the last ".ovpxml".
   */
  private static String toRKFilename( String fOvpxml, String lang)
  {
    int extIndex = fOvpxml.lastIndexOf(OVPXML_EXT);
    if (extIndex < 1)
    {
      // Invalid file name.
      throw new IllegalArgumentException("Invalid OvpXML file name.");
    }
    String baseName = fOvpxml.substring(0, extIndex);
    // If the part after the last dot is not the language, a warning is printed and the language is
    // appended. For example, "menu.ovpxml" with language fr gives "menu.fr.recxml".
    int langIndex = baseName.lastIndexOf('.');
    if (langIndex < 0 ||
        !baseName.substring(langIndex+1).equals(lang))
    {
      System.out.print("Warning: OVPXML file name does not match " +
        "\"xml:lang\" attribute of <ovpxml>.\n");
      baseName = baseName + "." + lang;
    }

    String fRK = baseName + RKXML_EXT;
    
    // Only extract file name from the path (no directory name)
    int pathIndex;
    // The directory is stripped at the last '/', or at the last '\\' when there is no '/', so the
    // output is always written to the working directory.
    if ((pathIndex = fRK.lastIndexOf('/')) < 0)
    {
      pathIndex = fRK.lastIndexOf('\\');
    }
    if (pathIndex < 0) 
      return fRK;
    else 
      return fRK.substring(pathIndex+1);
  }

  /**
   * Splits at the first hyphen only. "zh-cn" gives Locale("zh", "cn") and "fr" gives Locale("fr").
   */
  private static Locale toLocale(String lang)
  {
    Locale loc;

    int indexOfDash = lang.indexOf('-');
    if (indexOfDash == -1)
    {
      // Canonical JVM language ID
      loc = new Locale( lang);
    }
    else
    {
      // Edited IANA language ID (e.g. zh-cn => zh_CN)
      loc = new Locale( lang.substring(0, indexOfDash), 
                        lang.substring(indexOfDash+1) );      
    }

    return loc;
  }

  /**
   * Prints the error, a blank line and then both usage forms to standard output.
   */
  private static void showUsage(String error)
  {
    System.out.print(error + "\n\n");
    System.out.print("Usage 1: RKGen <OvpXML file 1> <OvpXML file 2> ... <ovpXML file n> \n" +
                     "  If \"useSharedExpansionAudio\" attribute of <ovpxml> is true,\n" +
                     "  generate static recording units only. Otherwise generate\n" +
                     "  both static and expansion type recording units.\n\n");
    System.out.print("Usage 2: RKGen -shared <OvpXML file 1> <OvpXML file 2> ... <ovpXML file n> \n" +
                     "  Generate expansion type recording units only.\n" +     
                     "  \"useSharedExpansionAudio\" attribute of <ovpxml> must be set to true.\n");
  }

}
