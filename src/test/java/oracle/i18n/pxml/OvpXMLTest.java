/*
 * Wraps a body in a whole document for a given language tag, parses it with validation, and checks
 * the messages OvpXML builds. COUNT is reached through its synonym. It uses a comment, two
 * variables, a phrase, a grammar reference, and a choose whose tests use ==, in(), %, comparisons,
 * && and ||. Other tests cover the comment and grammar text, Japanese joining without spaces, the
 * format errors of malformed documents, and a stream that fails on read.
 */
package oracle.i18n.pxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Loads documents with validation, as both programs do, and reads their messages.
 */
public class OvpXMLTest
{
  static OvpXML load(String lang, String body) throws OvpXMLIllegalFormatException
  {
    // The declaration says UTF-8, which matches the getBytes charset below, so non-ASCII bodies
    // such as the Japanese one parse correctly.
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ovpxml xml:lang=\"" + lang + "\">"
                 + body + "</ovpxml>";
    // Package-private so that ExpansionTest can build its documents the same way.
    return new OvpXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true);
  }

  /**
   * The when tests are entity-escaped inside attributes, so the third one reads n % 10 >= 2 && n %
   * 10 < 5.
   */
  private static final String COUNT =
    "<grammar id=\"yn\"><rule><one-of><item primary=\"true\">yes please</item>"
    + "<item>yeah</item></one-of></rule></grammar>"
    + "<prompt id=\"count\">"
    + "<synonym id=\"tally\"/><comment>Counts the items.</comment>"
    + "<var name=\"n\" type=\"integer\"/><var name=\"vip\" type=\"boolean\"/>"
    + "<phrase id=\"you\">you have</phrase>"
    + "Hello <phraseref ref=\"you\"/>"
    + "<choose>"
    + "<when test=\"n == 0\">no items</when>"
    + "<when test=\"in(n, [1, 21])\">one item</when>"
    + "<when test=\"n % 10 &gt;= 2 &amp;&amp; n % 10 &lt; 5\">a few items</when>"
    + "<when test=\"vip || n != 7\">many items</when>"
    + "<otherwise>seven items</otherwise>"
    + "</choose>"
    + " Say <grammarref ref=\"yn\"/></prompt>";

  private static String count(OvpXML ovp, String n, String vip) throws OvpXMLIllegalFormatException
  {
    // vip is put even when null, so the map always names both variables; most cases below pass
    // null for it.
    Map vars = new HashMap();
    vars.put("n", n);
    vars.put("vip", vip);
    // The prompt is looked up by its synonym tally rather than its id count.
    return ovp.getMessage("tally", vars);
  }

  @Test
  public void messagesFollowTheBranchThatTheValuesTake() throws Exception
  {
    OvpXML ovp = load("en-us", COUNT);
    // The grammar reference says only the item marked primary, yes please, never yeah.
    assertEquals("Hello you have no items Say yes please  ", count(ovp, "0", null));
    // The when branches are tried in order: 21 matches in(n, [1, 21]), and 23 fails it but has 3
    // as its last digit, which lies in 2..4.
    assertEquals("Hello you have one item Say yes please  ", count(ovp, "21", null));
    assertEquals("Hello you have a few items Say yes please  ", count(ovp, "23", null));
    // 8 fails the first three tests and matches vip || n != 7 even though vip is null.
    assertEquals("Hello you have many items Say yes please  ", count(ovp, "8", null));
    // For 7 with vip false every when fails, so otherwise is used.
    assertEquals("Hello you have seven items Say yes please  ", count(ovp, "7", "false"));
    // "TRUE" counts as true despite its case, so the same 7 takes the many items branch.
    assertEquals("Hello you have many items Say yes please  ", count(ovp, "7", "TRUE"));
  }

  @Test
  public void commentAndGrammarComeFromTheParsedElements() throws Exception
  {
    OvpXML ovp = load("en-us", COUNT);
    Comment comment = (Comment) ovp.getPrompt("count").getComments().get(0);
    assertEquals("Counts the items.", comment.getValue());
    // The grammar comes back serialized without its id and without the primary attribute.
    assertEquals("<grammar><rule><one-of><item>yes please</item><item>yeah</item></one-of>"
                 + "</rule></grammar>", ovp.getGrammar("yn"));
  }

  @Test
  public void japaneseMessageHasNoSpacesBetweenItems() throws Exception
  {
    OvpXML ovp = load("ja", "<prompt id=\"p\"><var name=\"n\" type=\"integer\"/>"
                      + "残高は<varref name=\"n\"/>円です</prompt>");
    // Under ja the items join with no separator, so the text runs straight into the spoken 21.
    assertEquals("残高は二十一円です", ovp.getMessage("p", "n", "21"));
  }

  /**
   * Passes only when loading the document or reading prompt p throws OvpXMLIllegalFormatException
   * with the given text in its message. Any other exception fails the test as an error.
   */
  private static void assertFormatError(String lang, String body, String message)
  {
    try
    {
      load(lang, body).getMessage("p");
      fail("no format error for " + body);
    }
    catch (OvpXMLIllegalFormatException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  @Test
  public void formatErrors()
  {
    assertFormatError("xx", "<prompt id=\"p\">Hi</prompt>", "Unsupported xml:lang");
    assertFormatError("en-us", "<prompt id=\"p\">Hi</prompt><prompt id=\"p\">Ho</prompt>",
                      "Duplicated prompt");
    // A synonym that repeats another prompt's id also counts as a duplicate prompt.
    assertFormatError("en-us", "<prompt id=\"p\">Hi</prompt>"
                      + "<prompt id=\"q\"><synonym id=\"p\"/>Ho</prompt>", "Duplicated prompt");
    assertFormatError("en-us", "<grammar id=\"g\"/><grammar id=\"g\"/><prompt id=\"p\">Hi</prompt>",
                      "Duplicated grammar");
    assertFormatError("en-us", "<prompt id=\"p\"><varref name=\"n\"/></prompt>",
                      "non-exiting variable");
    assertFormatError("en-us", "<prompt id=\"p\"><phraseref ref=\"x\"/></prompt>",
                      "non-existing phrase");
    assertFormatError("en-us", "<prompt id=\"p\"><grammarref ref=\"x\"/></prompt>",
                      "non-existing grammar");
    // The variable is declared, but getMessage("p") supplies no value for it.
    assertFormatError("en-us", "<prompt id=\"p\"><var name=\"n\" type=\"integer\"/>"
                      + "<varref name=\"n\"/></prompt>", "not specified");
    // A when test that is missing an operand is reported as a parse error.
    assertFormatError("en-us", "<prompt id=\"p\"><var name=\"n\" type=\"integer\"/>"
                      + "<choose><when test=\"n ==\">none</when></choose></prompt>", "Error Parsing");
  }

  @Test
  public void readErrorIsReported()
  {
    // Every read fails, so the parser hits the IOException at once.
    InputStream broken = new InputStream()
    {
      public int read() throws IOException
      {
        throw new IOException("disk failed");
      }
    };
    try
    {
      new OvpXML(broken, true);
      fail("no error for an unreadable stream");
    }
    catch (OvpXMLIllegalFormatException e)
    {
      // The IOException's own message comes back unchanged inside OvpXMLIllegalFormatException.
      assertEquals("disk failed", e.getMessage());
    }
  }
}
