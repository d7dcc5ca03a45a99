/*
 * Checks how variable values are spoken through the expansion types. It loads small documents
 * through OvpXMLTest.load, then reads messages and recording items back. The tests cover the
 * default, DIGITS and TUPLE integer variants, phone keys, date formats and components, a French
 * feminine variant, and the type/unitID file names of recorded units. They also cover the format
 * error raised when a value doesn't fit its type.
 */
package oracle.i18n.pxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.XMLDocument;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Variable values spoken through the expansion types, as Prompt joins them.
 */
public class ExpansionTest
{
  private static final String TYPES =
    "<prompt id=\"p\"><var name=\"v\" type=\"integer\"/><varref name=\"v\"/></prompt>"
    + "<prompt id=\"digits\"><var name=\"v\" type=\"integer\"/>"
    + "<varref name=\"v\" variant=\"DIGITS\"/> / <varref name=\"v\" variant=\"TUPLE\"/></prompt>"
    + "<prompt id=\"key\"><var name=\"k\" type=\"phoneKey\"/><varref name=\"k\"/></prompt>"
    + "<prompt id=\"tel\"><var name=\"tel\" type=\"phoneNumber\"/><varref name=\"tel\"/></prompt>"
    + "<prompt id=\"date\"><var name=\"d\" type=\"dateTime\"/><varref name=\"d\"/>"
    + "/ <varref name=\"d\" format=\"DAY\"/> / <varref name=\"d\" component=\"WEEK\"/>"
    + "/ <varref name=\"d\" format=\"HOUR12_MINUTE_MERIDIAN\"/></prompt>";

  @Test
  public void englishMessagesSayEachType() throws Exception
  {
    OvpXML ovp = OvpXMLTest.load("en-us", TYPES);
    assertEquals("twenty one ", ovp.getMessage("p", "v", "21"));
    // DIGITS says 123 one digit at a time. TUPLE reads it in pairs from the left, with an odd
    // first digit alone, so 1 then 23.
    assertEquals("one two three / one twenty three ", ovp.getMessage("digits", "v", "123"));
    // The * and # keys stay as symbols in the message text.
    assertEquals("one * # ", ovp.getMessage("key", "k", "1*#"));
    // The bare varref uses the default full date. DAY gives just the day of the month, the WEEK
    // component gives the weekday, and the 12-hour format says 21:05 as nine : five PM.
    assertEquals("December fifteen , twenty twenty six / fifteen / Tuesday / nine : five PM ",
                 ovp.getMessage("date", "d", "2026-12-15T21:05:00"));
  }

  @Test
  public void emptyVariantIsTheDefault() throws Exception
  {
    Element varref = new XMLDocument().createElement("varref");
    varref.setAttribute("variant", new String(""));
    // A variant attribute that is present but empty is expected to give variant 0.
    assertEquals(0, Type.getTypeInfo(varref, "integer").getVariant());
  }

  @Test
  public void frenchFeminineCardinal() throws Exception
  {
    OvpXML ovp = OvpXMLTest.load("fr", "<prompt id=\"p\"><var name=\"n\" type=\"integer\"/>"
                                 + "<varref name=\"n\" variant=\"FEMININE\"/> lettres</prompt>");
    // The value is an Integer rather than a string; with FEMININE, 21 is said as vingt et une.
    assertEquals("vingt et une lettres ", ovp.getMessage("p", "n", Integer.valueOf(21)));
  }

  @Test
  public void unitFileNamesAreTheTypeAndTheUnitID() throws Exception
  {
    OvpXML ovp = OvpXMLTest.load("en-us", TYPES);
    // "(650) 5-12" splits at non-digits into the groups 650, 5 and 12. So 6 begins a group, 5 is
    // in the middle, 0 ends it, the lone 5 is ONE, 1 begins the last group, and 2, the number's
    // final digit, is LST.
    assertEquals("[phoneNumber/6BEG.wav, phoneNumber/5MID.wav, phoneNumber/0END.wav, "
                 + "phoneNumber/5ONE.wav, phoneNumber/1BEG.wav, phoneNumber/2LST.wav]",
                 fileNames(ovp.getMessageAsRecItems("tel", "tel", "(650) 5-12")));
    // Star and pound get word IDs for their files, while the digit 9 is named by its spoken word.
    assertEquals("[phoneKey/nine.wav, phoneKey/star.wav, phoneKey/pound.wav]",
                 fileNames(ovp.getMessageAsRecItems("key", "k", "9*#")));
    OvpXML ja = OvpXMLTest.load("ja", "<prompt id=\"p\"><var name=\"n\" type=\"integer\"/>"
                                   + "<varref name=\"n\"/></prompt>");
    // The Japanese unit ID for 0 is not ASCII, and the file name keeps it as it is.
    assertEquals("[integer/\u3007.wav]", fileNames(ja.getMessageAsRecItems("p", "n", "0")));
  }

  /**
   * File names are collected in item order, so the comparison checks the order as well as the
   * names.
   */
  private static String fileNames(List items)
  {
    List names = new ArrayList();
    for (int i = 0; i < items.size(); i++)
      names.add(((RecItem) items.get(i)).getFileName());
    return names.toString();
  }

  @Test
  public void valueThatDoesNotFitItsTypeIsAFormatError() throws Exception
  {
    OvpXML ovp = OvpXMLTest.load("en-us", TYPES);
    // Each row holds a prompt id, a variable name and a value its type rejects. The rejected
    // values are a letter in an integer, letters in a phone number, a + among phone keys, and a
    // date not in XML Schema form.
    String[][] misfits = { { "p", "v", "12a" }, { "tel", "tel", "650-CALL" },
                           { "key", "k", "1+" }, { "date", "d", "15/12/2026" } };
    for (int i = 0; i < misfits.length; i++)
    {
      try
      {
        ovp.getMessage(misfits[i][0], misfits[i][1], misfits[i][2]);
        fail("no format error for " + misfits[i][2]);
      }
      catch (OvpXMLIllegalFormatException e)
      {
        // The error message must quote the rejected value.
        assertTrue(e.getMessage(), e.getMessage().contains(misfits[i][2]));
      }
    }
  }
}
