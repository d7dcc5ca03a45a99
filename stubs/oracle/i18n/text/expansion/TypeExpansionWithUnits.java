/*
 * Stand-in for the outside expansion library's TypeExpansionWithUnits, which can't be had here.
 * It says a value as units, one word each, and hands the language work to ICU4J:
 * RuleBasedNumberFormat's spellout rule sets for numbers, DateTimePatternGenerator and
 * SimpleDateFormat for dates and times.
 */
package oracle.i18n.text.expansion;

import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateTimePatternGenerator;
import com.ibm.icu.text.RuleBasedNumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

public class TypeExpansionWithUnits
{
  private static final int CARDINAL = 1;
  private static final int DIGITS = 3;
  private static final int TUPLE = 4;
  private static final int PHONE_NUMBER = 5;
  private static final int PHONE_KEY = 6;
  private static final int DATE_TIME = 7;

  /**
   * Rule set name parts for the gender in the variant's units digit and the case in its
   * ten-thousands; the nominative is the rule set without a case part.
   */
  private static final String[] GENDERS = { "", "-masculine", "-feminine", "-neuter" };
  private static final String[] CASES =
    { "", "", "-accusative", "-genitive", "-locative", "-instrumental", "-dative" };

  /** Places of a phone number digit: alone in its group, first, middle, end of a group, last. */
  private static final String[] PLACES = { "ONE", "BEG", "MID", "END", "LST" };

  /** Fields said for the format ids 10001 to 10019, as DateTimePatternGenerator skeletons. */
  private static final String[] FORMAT_SKELETONS =
    { "y", "yMMMM", "yMMMMd", "yMMMMdEEEE", "MMMM", "MMMMd", "MMMMdEEEE", "dEEEE", "d", "EEEE",
      "H", "Hm", "Hms", "h", "hm", "hms", "ha", "hma", "hmsa" };
  /** Fields said for the component ids 1 to 9. */
  private static final String[] COMPONENT_SKELETONS =
    { "y", "MMMM", "d", "EEEE", "H", "h", "m", "s", "a" };
  private static final int YEAR_MONTH_DAY = 10003;
  /** Skeleton letters and the calendar fields they show. */
  private static final String SKELETON_LETTERS = "yMdEHhmsa";
  private static final int[] CALENDAR_FIELDS =
    { Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.DAY_OF_WEEK, Calendar.HOUR_OF_DAY,
      Calendar.HOUR, Calendar.MINUTE, Calendar.SECOND, Calendar.AM_PM };

  /** Spelled-out text breaks into words at spaces, hyphens, soft hyphens and zero-width spaces. */
  private static final String WORD_BREAKS = "[\\s\\p{Z}\\-\\u00AD\\u200B]+";

  private TypeInfo typeInfo;
  private Locale locale;
  private RuleBasedNumberFormat spellout;
  private String cardinalRuleSet;
  private String yearRuleSet;
  private String skeleton;
  private SimpleDateFormat dateFormat;

  TypeExpansionWithUnits(TypeInfo ti, Locale locale) throws TypeExpansionException
  {
    if (ti == null)
      throw new TypeExpansionException("No expansion type is given.");
    int typeID = ti.getTypeID();
    if (typeID != CARDINAL && (typeID < DIGITS || typeID > DATE_TIME))
      throw new TypeExpansionException("Unsupported expansion type: " + typeID);

    typeInfo = ti;
    this.locale = locale;
    ULocale ulocale = ULocale.forLocale(locale);
    spellout = new RuleBasedNumberFormat(ulocale, RuleBasedNumberFormat.SPELLOUT);
    int variant = ti.getVariant();
    int gender = variant % 10;
    int grammaticalCase = variant / 10000 % 100;
    cardinalRuleSet = ruleSet("%spellout-cardinal"
                              + (gender < GENDERS.length ? GENDERS[gender] : "")
                              + (grammaticalCase < CASES.length ? CASES[grammaticalCase] : ""));
    if (typeID == DATE_TIME)
    {
      yearRuleSet = ruleSet("%spellout-numbering-year");
      int format = (ti instanceof DateTimeInfoImpl)
                   ? ((DateTimeInfoImpl) ti).getFormat() : YEAR_MONTH_DAY;
      if (format > 10000 && format - 10001 < FORMAT_SKELETONS.length)
        skeleton = FORMAT_SKELETONS[format - 10001];
      else if (format > 0 && format <= COMPONENT_SKELETONS.length)
        skeleton = COMPONENT_SKELETONS[format - 1];
      else
        throw new TypeExpansionException("Unsupported date/time format: " + format);
      dateFormat = new SimpleDateFormat(
        DateTimePatternGenerator.getInstance(ulocale).getBestPattern(skeleton), ulocale);
    }
  }

  /**
   * Says the value as units: a number for the cardinal type, a string of digits for digits, tuple,
   * phone number and phone key, and a Date, a Calendar or an XML Schema dateTime, date or time
   * string for date/time.
   *
   * @throws TypeExpansionException the value doesn't fit the type
   */
  public ExpansionUnit[] expandToUnits(Object value) throws TypeExpansionException
  {
    List units = new ArrayList();
    String text = value.toString();
    switch (typeInfo.getTypeID())
    {
      case CARDINAL:
        long number;
        try
        {
          number = (value instanceof Number) ? ((Number) value).longValue() : Long.parseLong(text);
        }
        catch (NumberFormatException e)
        {
          throw misfit(value);
        }
        addWords(units, spellout.format(number, cardinalRuleSet));
        break;

      case DIGITS:
      case TUPLE:
        if (!text.matches("\\d+"))
          throw misfit(value);
        // A tuple reads the digits in pairs from the left, an odd first digit alone.
        int step = (typeInfo.getTypeID() == TUPLE) ? 2 : 1;
        for (int i = 0, end = (text.length() % step == 1) ? 1 : step; i < text.length();
             i = end, end += step)
          addWords(units, spellout.format(Long.parseLong(text.substring(i, end)), cardinalRuleSet));
        break;

      case PHONE_NUMBER:
        // Any character but a digit or a letter splits the groups.
        if (!text.matches("[^\\p{L}]*\\d[^\\p{L}]*"))
          throw misfit(value);
        String[] groups = text.replaceFirst("^\\D+", "").split("\\D+");
        for (int g = 0; g < groups.length; g++)
        {
          int last = groups[g].length() - 1;
          for (int i = 0; i <= last; i++)
          {
            int place = (g == groups.length - 1 && i == last) ? 4
                        : (last == 0) ? 0 : (i == 0) ? 1 : (i == last) ? 3 : 2;
            units.add(phoneUnit(groups[g].charAt(i) - '0', place));
          }
        }
        break;

      case PHONE_KEY:
        if (!text.matches("[0-9*#]+"))
          throw misfit(value);
        for (int i = 0; i < text.length(); i++)
        {
          char key = text.charAt(i);
          if (key == '*')
            units.add(new ExpansionUnit("star", "*", false));
          else if (key == '#')
            units.add(new ExpansionUnit("pound", "#", false));
          else
            addWords(units, spellout.format(key - '0', cardinalRuleSet));
        }
        break;

      default:
        addDate(units, toCalendar(value), null);
    }
    return (ExpansionUnit[]) units.toArray(new ExpansionUnit[units.size()]);
  }

  /**
   * Returns the distinct units, by ID and first seen first, needed to say every value the type
   * can take over the range.
   */
  public static ExpansionUnit[] getExpansionUnits(TypeInfo ti, CardinalNumberRange range,
                                                  Locale locale)
    throws TypeExpansionException
  {
    TypeExpansionWithUnits expansion = new TypeExpansionWithUnits(ti, locale);
    List units = new ArrayList();
    // Rule sets whose spelling of each number of the range is needed.
    Set ruleSets = new LinkedHashSet();
    switch (ti.getTypeID())
    {
      case DIGITS:
        units.addAll(Arrays.asList(expansion.expandToUnits("0123456789")));
        break;
      case PHONE_KEY:
        units.addAll(Arrays.asList(expansion.expandToUnits("0123456789*#")));
        break;
      case PHONE_NUMBER:
        for (int digit = 0; digit <= 9; digit++)
          for (int place = 0; place < PLACES.length; place++)
            units.add(expansion.phoneUnit(digit, place));
        break;
      case DATE_TIME:
        // Every day of a leap year, mornings and afternoons in turn, shows every month, weekday
        // and AM/PM name, and the text between the fields.
        Calendar day = new GregorianCalendar(2024, Calendar.JANUARY, 1);
        for (int i = 0; i < 366; i++, day.add(Calendar.DATE, 1))
        {
          day.set(Calendar.HOUR_OF_DAY, i % 2 * 12);
          expansion.addDate(units, day, ruleSets);
        }
        break;
      default:
        ruleSets.add(expansion.cardinalRuleSet);
    }
    for (Iterator it = ruleSets.iterator(); it.hasNext();)
    {
      String ruleSet = (String) it.next();
      for (long n = range.getMinimum(); n <= range.getMaximum(); n++)
        expansion.addWords(units, expansion.spellout.format(n, ruleSet));
    }

    Map distinct = new LinkedHashMap();
    for (int i = 0; i < units.size(); i++)
    {
      ExpansionUnit unit = (ExpansionUnit) units.get(i);
      if (!distinct.containsKey(unit.getUnitID()))
        distinct.put(unit.getUnitID(), unit);
    }
    return (ExpansionUnit[]) distinct.values().toArray(new ExpansionUnit[distinct.size()]);
  }

  /**
   * Adds the units that say the calendar's fields that the format picks, in the locale's order.
   * Numeric fields are spelled; when ruleSets is given, their rule sets are added to it instead.
   */
  private void addDate(List units, Calendar calendar, Set ruleSets)
  {
    dateFormat.setTimeZone(TimeZone.getTimeZone(calendar.getTimeZone().getID()));
    AttributedCharacterIterator it = dateFormat.formatToCharacterIterator(calendar.getTime());
    for (char c = it.first(); c != CharacterIterator.DONE;)
    {
      Iterator keys = it.getAttributes().keySet().iterator();
      StringBuffer text = new StringBuffer();
      for (int limit = it.getRunLimit(); it.getIndex() < limit; c = it.next())
        text.append(c);
      String run = text.toString();
      DateFormat.Field field = null;
      while (keys.hasNext())
      {
        Object key = keys.next();
        if (key instanceof DateFormat.Field)
          field = (DateFormat.Field) key;
      }
      if (field == null)
      {
        addWords(units, run);
        continue;
      }
      // A field the locale's pattern adds, such as an era or an AM/PM the format leaves out, is
      // not said.
      // The 1-based hours have no calendar field of their own.
      int calendarField = (field == DateFormat.Field.HOUR1) ? Calendar.HOUR
                          : (field == DateFormat.Field.HOUR_OF_DAY1) ? Calendar.HOUR_OF_DAY
                          : field.getCalendarField();
      int letter = 0;
      while (letter < CALENDAR_FIELDS.length && CALENDAR_FIELDS[letter] != calendarField)
        letter++;
      if (letter == CALENDAR_FIELDS.length || skeleton.indexOf(SKELETON_LETTERS.charAt(letter)) < 0)
        continue;

      if (run.matches("\\d+"))
      {
        String ruleSet = (field == DateFormat.Field.YEAR) ? yearRuleSet : cardinalRuleSet;
        if (ruleSets != null)
          ruleSets.add(ruleSet);
        else
          addWords(units, spellout.format(Long.parseLong(run), ruleSet));
      }
      else
      {
        // Month, weekday and AM/PM names are units as the locale writes them.
        units.add(new ExpansionUnit(run.toLowerCase(locale), run, !hasLetter(run)));
      }
    }
  }

  /** Adds a unit for each word of the text. */
  private void addWords(List units, String text)
  {
    String[] words = text.split(WORD_BREAKS);
    for (int i = 0; i < words.length; i++)
    {
      if (words[i].length() > 0)
        units.add(new ExpansionUnit(words[i].toLowerCase(locale), words[i], !hasLetter(words[i])));
    }
  }

  private ExpansionUnit phoneUnit(int digit, int place)
  {
    return new ExpansionUnit(digit + PLACES[place], spellout.format(digit, cardinalRuleSet), false);
  }

  /** Returns the rule set if the locale has it, else %spellout-cardinal, else %spellout-numbering. */
  private String ruleSet(String name)
  {
    List names = Arrays.asList(spellout.getRuleSetNames());
    if (names.contains(name))
      return name;
    return names.contains("%spellout-cardinal") ? "%spellout-cardinal" : "%spellout-numbering";
  }

  private static Calendar toCalendar(Object value) throws TypeExpansionException
  {
    if (value instanceof Calendar)
      return (Calendar) value;
    if (value instanceof Date)
    {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime((Date) value);
      return calendar;
    }
    try
    {
      return DatatypeFactory.newInstance().newXMLGregorianCalendar(value.toString())
                            .toGregorianCalendar();
    }
    catch (IllegalArgumentException e)
    {
      throw misfit(value);
    }
    catch (DatatypeConfigurationException e)
    {
      throw new TypeExpansionException(e.getMessage());
    }
  }

  private static boolean hasLetter(String text)
  {
    return text.matches(".*[\\p{L}\\p{Nl}].*");
  }

  private static TypeExpansionException misfit(Object value)
  {
    return new TypeExpansionException("The value does not fit the expansion type: " + value);
  }
}
