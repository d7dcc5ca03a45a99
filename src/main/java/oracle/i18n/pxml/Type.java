/*
 * Translates the attributes of a prompt XML element into an expansion TypeInfo, and maps TypeInfo
 * ids back to names. Four static lookup tables, filled once in the static initializer, turn the
 * element's type name, variant, format and component strings into integer ids. getTypeInfo reads
 * these tables; a DIGITS or TUPLE variant overrides the type id, and date-time elements take an
 * extra format or component id. getTypeName, getTypeString and getVariantString work in the
 * reverse direction from the ids a TypeInfo carries, and isExpandable answers from a type name
 * alone without consulting the tables.
 */
package oracle.i18n.pxml;

import java.util.HashMap;
import java.util.Locale;

import oracle.i18n.text.expansion.DateTimeInfoImpl;
import oracle.i18n.text.expansion.TypeInfo;
import oracle.i18n.text.expansion.TypeInfoImpl;

import org.w3c.dom.Element;

public class Type {
  /**
   * Type names as they appear in the type attribute; all twelve are also typeMap keys, and
   * getTypeName returns four of them.
   */
  public static final String DECIMAL = "decimal";
  public static final String INTEGER = "integer";
  public static final String DATETIME = "dateTime";
  public static final String BOOLEAN = "boolean";
  public static final String OBJECT = "object";
  public static final String PHONEKEY = "phoneKey";
  public static final String PHONENUMBER = "phoneNumber";
  public static final String CURRENCY = "currency";
  public static final String FILENAME = "fileName";
  public static final String FILESIZE = "fileSize";
  public static final String EMAILADDRESS = "emailAddress";
  public static final String CHARACTER = "character";
  
  private static final String CARDINAL="CARDINAL";
  private static final String CARDINAL_PREFIX="CARDINAL_";
  /**
   * Length of the prefix, used to cut it off a variant such as CARDINAL_FEMININE before the
   * lookup.
   */
  private static final int CARDINAL_PREFIX_LEN=CARDINAL_PREFIX.length();
  
  /**
   * Maps a type name to its expansion type id, or to -1 when expansion is not supported; HashMap
   * lookup is exact, so the type string must use this casing to be found.
   */
  private static HashMap typeMap = new HashMap();
  /**
   * Maps an uppercased variant name to the variant id that is handed unchanged to the TypeInfo; a
   * name missing here makes getTypeInfo throw.
   */
  private static HashMap variantMap = new HashMap();
  /**
   * Maps an uppercased date-time format name to the id that getTypeInfo passes as the third
   * DateTimeInfoImpl argument.
   */
  private static HashMap formatMap = new HashMap();
  /**
   * Maps an uppercased single date-time component name to an id that goes into the same third
   * argument slot when no format is given.
   */
  private static HashMap componentMap = new HashMap();
  /**
   * Also the starting type id in getTypeInfo, so a type that is absent from typeMap behaves like
   * one mapped to this value.
   */
  private static final int TYPE_EXPANSION_NOT_SUPPORTED = -1;
  
  static {
    // For TYPE_EXPANSION_NOT_SUPPORTED, getTypeInfo returns null unless the variant is DIGITS or
    // TUPLE.
    typeMap.put("decimal", TYPE_EXPANSION_NOT_SUPPORTED);
    typeMap.put("integer", new Integer(1));  // for expansion, it is represented as 1
    typeMap.put("dateTime", new Integer(7));
    typeMap.put("boolean", TYPE_EXPANSION_NOT_SUPPORTED);
    typeMap.put("object", TYPE_EXPANSION_NOT_SUPPORTED);
    typeMap.put("phoneKey", new Integer(6));
    typeMap.put("phoneNumber", new Integer(5));
    typeMap.put("currency", TYPE_EXPANSION_NOT_SUPPORTED);
    // duration and, below, characterWithCase are recognised type names that have no public
    // constant.
    typeMap.put("duration", TYPE_EXPANSION_NOT_SUPPORTED);
    typeMap.put("fileName", TYPE_EXPANSION_NOT_SUPPORTED);
    typeMap.put("fileSize", TYPE_EXPANSION_NOT_SUPPORTED);
    typeMap.put("emailAddress", TYPE_EXPANSION_NOT_SUPPORTED);
    typeMap.put("character", TYPE_EXPANSION_NOT_SUPPORTED);
    typeMap.put("characterWithCase", TYPE_EXPANSION_NOT_SUPPORTED);
    
    // CARDINAL, DEFAULT and DEFAULT_FORM all give 0, the same id getTypeInfo keeps when the
    // variant attribute is absent. Keys are uppercase because the attribute is uppercased with
    // Locale.US before the lookup.
    variantMap.put("CARDINAL", new Integer(0));
    variantMap.put("DEFAULT",new Integer(0));
    variantMap.put("DEFAULT_FORM",new Integer(0));
    variantMap.put("MASCULINE",new Integer(1));
    variantMap.put("FEMININE",new Integer(2));
    variantMap.put("NEUTER",new Integer(3));
    variantMap.put("NON_NEUTER",new Integer(4));
    variantMap.put("NUMERAL_1",new Integer(11));
    variantMap.put("NUMERAL_2",new Integer(12));
    variantMap.put("NUMERAL_3",new Integer(13));
    // These four keys are ideographic characters, which have no case, so uppercasing the attribute
    // leaves them unchanged and they match as written.
    variantMap.put("枚", 1100);
    variantMap.put("冊", 1200);
    variantMap.put("件", 1300);
    variantMap.put("桁", 1400);
    variantMap.put("NOMINATIVE",10000);
    variantMap.put("MASCULINE_NOMINATIVE", 10001);
    variantMap.put("FEMININE_NOMINATIVE",10002);
    variantMap.put("NEUTER_NOMINATIVE",10003);
    variantMap.put("MASCULINE_ANIMATE_NOMINATIVE",10101);
    variantMap.put("MASCULINE_INANIMATE_NOMINATIVE",10201);
    variantMap.put("MASCULINE_PERSON_NOMINATIVE",10301);
    variantMap.put("MASCULINE_NON_PERSON_NOMINATIVE",10401);
    variantMap.put("NEUTER_NON_PERSON_NOMINATIVE",10403);
    variantMap.put("NEUTER_PERSON_AND_MIXED_NOMINATIVE",10503);
    variantMap.put("ACCUSATIVE",20000);
    variantMap.put("MASCULINE_ACCUSATIVE",20001);
    variantMap.put("FEMININE_ACCUSATIVE",20002);
    variantMap.put("NEUTER_ACCUSATIVE",20003);
    variantMap.put("MASCULINE_ANIMATE_ACCUSATIVE",20101);
    variantMap.put("MASCULINE_INANIMATE_ACCUSATIVE",20201);
    variantMap.put("MASCULINE_PERSON_ACCUSATIVE",20301);
    variantMap.put("MASCULINE_NON_PERSON_ACCUSATIVE",20401);
    variantMap.put("NEUTER_NON_PERSON_ACCUSATIVE",20403);
    variantMap.put("NEUTER_PERSON_AND_MIXED_ACCUSATIVE",20503);
    variantMap.put("GENITIVE",30000);
    variantMap.put("MASCULINE_GENITIVE",30001);
    variantMap.put("FEMININE_GENITIVE",30002);
    variantMap.put("NEUTER_GENITIVE",30003);
    variantMap.put("MASCULINE_ANIMATE_GENITIVE",30101);
    variantMap.put("MASCULINE_INANIMATE_GENITIVE",30201);
    variantMap.put("MASCULINE_PERSON_GENITIVE",30301);
    variantMap.put("MASCULINE_NON_PERSON_GENITIVE",30401);
    variantMap.put("NEUTER_NON_PERSON_GENITIVE",30403);
    variantMap.put("NEUTER_PERSON_AND_MIXED_GENITIVE",30503);
    variantMap.put("LOCATIVE",40000);
    variantMap.put("FEMININE_LOCATIVE",40002);
    variantMap.put("NEUTER_LOCATIVE",40003);
    variantMap.put("MASCULINE_ANIMATE_LOCATIVE",40101);
    variantMap.put("MASCULINE_INANIMATE_LOCATIVE",40201);
    variantMap.put("MASCULINE_PERSON_LOCATIVE",40301);
    variantMap.put("MASCULINE_NON_PERSON_LOCATIVE",40401);
    variantMap.put("NEUTER_NON_PERSON_LOCATIVE",40403);
    variantMap.put("NEUTER_PERSON_AND_MIXED_LOCATIVE",40503);
    variantMap.put("INSTRUMENTAL",50000);
    variantMap.put("FEMININE_INSTRUMENTAL",50002);
    variantMap.put("NEUTER_INSTRUMENTAL",50003);
    variantMap.put("MASCULINE_ANIMATE_INSTRUMENTAL",50101);
    variantMap.put("MASCULINE_INANIMATE_INSTRUMENTAL",50201);
    variantMap.put("MASCULINE_PERSON_INSTRUMENTAL",50301);
    variantMap.put("MASCULINE_NON_PERSON_INSTRUMENTAL",50401);
    variantMap.put("NEUTER_NON_PERSON_INSTRUMENTAL",50403);
    variantMap.put("NEUTER_PERSON_AND_MIXED_INSTRUMENTAL",50503);
    variantMap.put("DATIVE",60000);
    variantMap.put("FEMININE_DATIVE",60002);
    variantMap.put("NEUTER_DATIVE",60003);
    variantMap.put("MASCULINE_ANIMATE_DATIVE",60101);
    variantMap.put("MASCULINE_INANIMATE_DATIVE",60201);
    variantMap.put("MASCULINE_PERSON_DATIVE",60301);
    variantMap.put("MASCULINE_NON_PERSON_DATIVE",60401);
    variantMap.put("NEUTER_NON_PERSON_DATIVE",60403);
    variantMap.put("NEUTER_PERSON_AND_MIXED_DATIVE",60503);
    variantMap.put("INESSIVE",140000);
    variantMap.put("NOMINATIVE1",170000);
    variantMap.put("NOMINATIVE2",180000);
    variantMap.put("NOMINATIVE3",190000);
    variantMap.put("ACCUSATIVE3",200000);
    variantMap.put("GENITIVE3",210000);
    variantMap.put("LOCATIVE3",220000);
    variantMap.put("INSTRUMENTAL3",230000);
    variantMap.put("DATIVE3",240000);
    variantMap.put("NOMINATIVE4",250000);
    variantMap.put("ACCUSATIVE4",260000); 
    variantMap.put("GENITIVE4",270000);
    variantMap.put("LOCATIVE4",280000);
    variantMap.put("INSTRUMENTAL4",290000);
    variantMap.put("DATIVE4",300000);
    variantMap.put("CONCATENATION",1000000);
    variantMap.put("NON_NEUTER_CONCATENATION",1000004);
    variantMap.put("UN",2000000);
    variantMap.put("MASCULINE_UN",2000001);
    variantMap.put("MASCULINE_UNO",3000001);
    variantMap.put("FEMININE_UNA",4000002);
    variantMap.put("FEMININE_UNQ",5000002);
    variantMap.put("DEFINITE",6000000);
    variantMap.put("ARTICLE",8000000);
    variantMap.put("NO_ARTICLE",9000000);
    variantMap.put("ALTERNATIVE", 10000000);
    variantMap.put("PREPOSITION", 11000000);
    variantMap.put("PREPOSITION_AT", 12000000);
    variantMap.put("PREPOSITION_BY", 13000000);
    variantMap.put("PREPOSITION_TO", 15000000);
    variantMap.put("PREPOSITION_THAT", 16000000);
    variantMap.put("OCLOCK", 17000000);
    variantMap.put("STANDALONE", 18000000);
    variantMap.put("LEADING_ZERO", 19000000);
    variantMap.put("MERIDIAN_EARLY_PM",20000000);
    variantMap.put("NEUTER_SINGULAR", 100000003);
    variantMap.put("MASCULINE_NOMINATIVE_SINGULAR", 100010001);
    variantMap.put("FEMININE_NOMINATIVE_SINGULAR",100010002);
    variantMap.put("NEUTER_NOMINATIVE_SINGULAR",100010003);
    variantMap.put("ACCUSATIVE_SINGULAR",100020000);
    variantMap.put("MASCULINE_ACCUSATIVE_SINGULAR",100020001);
    variantMap.put("FEMININE_ACCUSATIVE_SINGULAR",100020002);
    variantMap.put("NEUTER_ACCUSATIVE_SINGULAR",100020003);
    variantMap.put("GENITIVE_SINGULAR",100030000);
    variantMap.put("MASCULINE_GENITIVE_SINGULAR",100030001);
    variantMap.put("FEMININE_GENITIVE_SINGULAR",100030002);
    variantMap.put("NEUTER_GENITIVE_SINGULAR",100030003);
    variantMap.put("PARTITIVE_SINGULAR",100070000);
    variantMap.put("TRANSLATIVE_SINGULAR",100080000);
    variantMap.put("ALLATIVE_SINGULAR",100090000);
    variantMap.put("ABLATIVE_SINGULAR",100100000);
    variantMap.put("ELATIVE_SINGULAR",100110000);
    variantMap.put("ILLATIVE_SINGULAR",100120000);
    variantMap.put("ESSIVE_SINGULAR",100130000);
    variantMap.put("INESSIVE_SINGULAR",100140000);
    variantMap.put("ADESSIVE_SINGULAR",100150000);
    variantMap.put("VOCATIVE_SINGULAR",100160000);
    variantMap.put("PLURAL",200000000);
    variantMap.put("NOMINATIVE_PLURAL",200010000);
    variantMap.put("MASCULINE_NOMINATIVE_PLURAL",200010001);
    variantMap.put("FEMININE_NOMINATIVE_PLURAL",200010002);
    variantMap.put("NEUTER_NOMINATIVE_PLURAL",200010003);
    variantMap.put("ACCUSATIVE_PLURAL",200020000);
    variantMap.put("MASCULINE_ACCUSATIVE_PLURAL",200020001);
    variantMap.put("FEMININE_ACCUSATIVE_PLURAL",200020002);
    variantMap.put("NEUTER_ACCUSATIVE_PLURAL",200020003);
    variantMap.put("GENITIVE_PLURAL",200030000);
    variantMap.put("MASCULINE_GENITIVE_PLURAL",200030001);
    variantMap.put("FEMININE_GENITIVE_PLURAL",200030002);
    variantMap.put("NEUTER_GENITIVE_PLURAL",200030003);
    variantMap.put("PARTITIVE_PLURAL",200070000);
    variantMap.put("VOCATIVE_PLURAL",200160000);
    variantMap.put("ZERO_COUNT_UN", 302000000);
    variantMap.put("COUNTING_UN", 402000000);

    // Consulted only for dateTime elements that carry a format attribute; such elements may not
    // also carry a component attribute.
    formatMap.put("YEAR", 10001);
    formatMap.put("YEAR_MONTH", 10002);           
    formatMap.put("YEAR_MONTH_DAY", 10003);       
    formatMap.put("YEAR_MONTH_DAY_WEEK", 10004);  
    formatMap.put("MONTH", 10005);           
    formatMap.put("MONTH_DAY", 10006);            
    formatMap.put("MONTH_DAY_WEEK", 10007);       
    formatMap.put("DAY", 10009);                               
    formatMap.put("DAY_WEEK", 10008);  
    formatMap.put("WEEK", 10010);                        
    formatMap.put("HOUR24", 10011);       
    formatMap.put("HOUR24_MINUTE", 10012);        
    formatMap.put("HOUR24_MINUTE_SECOND", 10013); 
    formatMap.put("HOUR12", 10014);       
    formatMap.put("HOUR12_MINUTE", 10015);        
    formatMap.put("HOUR12_MINUTE_SECOND", 10016); 
    formatMap.put("HOUR12_MERIDIAN", 10017);           
    formatMap.put("HOUR12_MINUTE_MERIDIAN", 10018);         
    formatMap.put("HOUR12_MINUTE_SECOND_MERIDIAN", 10019);      
    
    // Each entry names exactly one component, so a combined value such as YEAR_MONTH is not a key
    // here and is rejected as unsupported.
    componentMap.put("YEAR", 1);
    componentMap.put("MONTH", 2);
    componentMap.put("DAY", 3);
    componentMap.put("WEEK", 4);
    componentMap.put("HOUR24", 5);
    componentMap.put("HOUR12", 6);
    componentMap.put("MINUTE", 7);
    componentMap.put("SECOND", 8);
    componentMap.put("MERIDIAN", 9);
  }
  
  /**
   * Builds the TypeInfo for an element of the given schema type. It returns null when expansion is
   * unsupported and throws when a variant, format or component is not in its map.
   */
  public static TypeInfo getTypeInfo(Element e, String dataType) throws OvpXMLIllegalFormatException {
    // The defaults stand for an unsupported type, the default variant 0 and no component;
    // component is only used on the date-time path.
    int typeid = TYPE_EXPANSION_NOT_SUPPORTED;
    int variantid = 0;
    int component = -1;
    TypeInfoImpl ti = null;

    // get the type id first
    if (typeMap.get(dataType) != null)
      typeid = (Integer) typeMap.get(dataType);
    
    // get variant
    String variant = e.getAttribute("variant").toUpperCase(Locale.US);
    // getAttribute gives an empty string for a missing attribute, so an element without a variant
    // keeps variantid 0 and the type id from typeMap.
    if (variant.length() != 0)
    {
      // 1. digits
      if (variant.equals("DIGITS"))
      {
        // DIGITS replaces whatever id the data type mapped to, even -1 or 7. So a decimal with
        // variant="digits" yields TypeInfoImpl(3, 0), and a dateTime with that variant skips the
        // format and component checks below.
        typeid = 3;
      }
      // 2. tuple
      else if (variant.equals("TUPLE"))
      {
        // TUPLE overrides the type id the same way, giving 4.
        typeid = 4;
      }
      // 3. cardinal variants
      else if (variant.startsWith(CARDINAL_PREFIX))
      {
        // The prefix is removed and the rest is looked up in the same map, so CARDINAL_FEMININE
        // and FEMININE both give 2. A bare CARDINAL has no underscore, fails startsWith, and
        // reaches the plain lookup, which maps it to 0.
        if (variantMap.get(variant.substring(CARDINAL_PREFIX_LEN)) != null)
          variantid = (Integer) variantMap.get(variant.substring(CARDINAL_PREFIX_LEN));
        else
          throw new OvpXMLIllegalFormatException("Variant specified is not supported.");
      }
      // 4. variants
      else
      {
        // An unknown variant throws here even when the data type itself cannot be expanded,
        // because this check runs before the switch that would return null.
        if (variantMap.get(variant) != null)
          variantid = (Integer) variantMap.get(variant);
        else
          throw new OvpXMLIllegalFormatException("Variant specified is not supported.");
      }
    }
    
    // creating or returning a type
    if (typeid == 7) // date time
    {
      
      // A format attribute takes precedence: it is validated first, then the component attribute
      // must be absent, and the result returns at once without reaching the switch. An unknown
      // format given together with a component therefore reports the format error. Example:
      // format="month_day" uppercases to MONTH_DAY and yields DateTimeInfoImpl(7, variantid,
      // 10006).
      if( e.getAttribute("format").length() != 0)
      {
        Integer format = (Integer) formatMap.get(e.getAttribute("format").toUpperCase(Locale.US));
        if( format == null )
          throw new OvpXMLIllegalFormatException("Format specified is not supported.");
        if( e.getAttribute("component").length() != 0 )
          throw new OvpXMLIllegalFormatException("Attribute format and component are exclusive");
        ti = new DateTimeInfoImpl(typeid, variantid, format);
        return ti;
      }
      
      // Without a format, the component name is looked up, so HOUR24 gives 5; with neither
      // attribute, component becomes 10003, the value formatMap holds for YEAR_MONTH_DAY.
      if( e.getAttribute("component").length() != 0 )
      {
        // component is defined but only a single component is allowed at this moment
        if( componentMap.get(e.getAttribute("component").toUpperCase(Locale.US)) == null )
          throw new OvpXMLIllegalFormatException("Component specified is not supported.");
        component = (Integer)componentMap.get(e.getAttribute("component").toUpperCase(Locale.US));
      }
      else
        //year month day enabled by default
        component = 10003;  
    }

    // Only -1, 1, 3, 4, 5, 6 or 7 can arrive here, from typeMap or the variant override. Example:
    // dataType integer with variant cardinal_masculine gives typeid 1 and variantid 1, so
    // TypeInfoImpl(1, 1).
    switch (typeid) {
      case 1: // cardinal number
      case 6: // phone key
      case 5: // phone number
      case 3: // digits
      case 4: // tuple
        ti = new TypeInfoImpl(typeid, variantid);
        break;

      case 7: // date time
        ti = new DateTimeInfoImpl(typeid, variantid, component);
        break;
      
      case TYPE_EXPANSION_NOT_SUPPORTED:
      default:
        ti = null;
        break;
    }
    return ti;
  }
  
  /**
   * Maps a TypeInfo's type id back to a public type constant. The cardinal, digits and tuple ids
   * all report INTEGER. Every id getTypeInfo can build is covered, and any other id, such as 2,
   * throws IllegalArgumentException.
   */
  public static String getTypeName(TypeInfo ti)
  {
    switch (ti.getTypeID())
    {
      case 1: // cardinal number
      case 4: // tuple
      case 3: // digits
        return INTEGER;
        
      case 5:
        return PHONENUMBER;
        
      case 6:
        return PHONEKEY;
        
      case 7:
        return DATETIME;
        
      default:
        // we should never get here.
        throw new IllegalArgumentException("Unrecognized expansion type.");
    }
  }
  
  /**
   * Gives an uppercase label for the type id, including ORDINAL_NUMBER for id 2, which getTypeInfo
   * does not assign; an unrecognised id gives an empty string instead of throwing.
   */
  public static String getTypeString(TypeInfo ti)
  {
    String type=null;
    switch (ti.getTypeID())
    {
      case 1:
        type="CARDINAL_NUMBER";
        break;
      case 2:
        type="ORDINAL_NUMBER";
        break;
      case 3:
        type="DIGITS";
        break;
      case 4:
        type="TUPLE";
        break;
      case 7:
        type="DATE_TIME";
        break;
      case 5:
        type="PHONE_NUMBER";
        break;
      case 6:
        type="PHONE_KEY";
        break;
      default:
        type="";      
    }
    return type;
  }

  /**
   * Names only the plain gender ids 1 to 3; every other id falls to DEFAULT. So
   * MASCULINE_NOMINATIVE, stored as 10001, also reports DEFAULT.
   */
  public static String getVariantString(TypeInfo ti)
  {
    String variant=null;
    switch (ti.getVariant())
    {
      case 1:
        variant="MASCULINE";
        break;
      case 2:
        variant="FEMININE";
        break;
      case 3:
        variant="NEUTER";
        break;
      default:
        variant="DEFAULT";
    }
    return variant;
  }
  
  /**
   * Matches case-insensitively against the four type names whose typeMap id is not -1. Unlike
   * getTypeInfo it ignores the variant, so a decimal is not expandable here even though
   * getTypeInfo builds a TypeInfo for a decimal with variant DIGITS.
   */
  static boolean isExpandable(String type) {
    if(type.equalsIgnoreCase(DATETIME) || type.equalsIgnoreCase(PHONEKEY) || type.equalsIgnoreCase(PHONENUMBER) 
        || type.equalsIgnoreCase(INTEGER))
      return true;
    else
      return false;
  }
  
}
