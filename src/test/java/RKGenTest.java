/*
 * Runs RKGen as a separate java process, once per test, with the test classpath and a fresh
 * temporary folder as the working directory. It then parses the .recxml kits the run leaves there
 * with the JDK's DOM parser. calls writes a small document with an integer variable and a
 * phoneNumber variable. groups, context and units turn a kit's group elements into lists and
 * strings that the assertions compare. The tests cover one kit per input file, the -shared kit of
 * expansion audio, the refusal of -shared without shared audio, and the warning for a file name
 * without a language tag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * RKGen keeps static state for one run, so each run gets a JVM of its own, in a folder of its own,
 * as a user starts it.
 */
public class RKGenTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String run(String... args) throws Exception
  {
    List command = new ArrayList();
    // java.home points at the JVM running the tests, so the child runs on the same Java.
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add("RKGen");
    for (int i = 0; i < args.length; i++)
      command.add(args[i]);
    // Merging stderr into stdout puts warnings and errors in the one string the tests inspect. The
    // working folder is also where groups later looks for the kits.
    Process process = new ProcessBuilder(command).directory(folder.getRoot())
                                                 .redirectErrorStream(true).start();
    // readAllBytes blocks until the child closes its output, so the kits are complete before they
    // are parsed. Reading before waitFor also keeps a full pipe from stalling the child.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // A non-zero exit fails the test with the child's output as the message, so even the -shared
    // refusal below has to exit with 0.
    assertEquals(output, 0, process.waitFor());
    return output;
  }

  /** A document whose prompt speaks an integer and a phone number. */
  private String calls(String name, boolean shared) throws Exception
  {
    File doc = new File(folder.getRoot(), name);
    // The boolean is concatenated in as the text "true" or "false".
    Files.write(doc.toPath(), ("<ovpxml xml:lang=\"en-us\" useSharedExpansionAudio=\"" + shared
      + "\"><prompt id=\"call\"><var name=\"n\" type=\"integer\"/>"
      + "<var name=\"tel\" type=\"phoneNumber\"/>Line <varref name=\"n\"/> calls "
      + "<varref name=\"tel\"/></prompt></ovpxml>").getBytes(StandardCharsets.UTF_8));
    return doc.getPath();
  }

  private List groups(String recxml) throws Exception
  {
    // getElementsByTagName walks the whole tree in document order, so the list keeps the order the
    // kit gives its groups.
    NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new File(folder.getRoot(), recxml)).getElementsByTagName("group");
    List groups = new ArrayList();
    for (int i = 0; i < nodes.getLength(); i++)
      groups.add(nodes.item(i));
    return groups;
  }

  private static String context(Object group)
  {
    // Only the group's first context element is read.
    return ((Element) group).getElementsByTagName("context").item(0).getTextContent();
  }

  /** The group's units as filename=text, or filename[hint]=text where a hint is set. */
  private static List units(Object group)
  {
    NodeList nodes = ((Element) group).getElementsByTagName("unit");
    List units = new ArrayList();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Element unit = (Element) nodes.item(i);
      String hint = unit.getAttribute("hint");
      // getAttribute returns an empty string for an absent attribute, so a unit without a hint
      // prints as filename=text. A unit with one prints as, for example,
      // phoneNumber/0BEG.wav[group begin]=zero.
      units.add(unit.getAttribute("filename") + (hint.length() > 0 ? "[" + hint + "]" : "")
                + "=" + unit.getTextContent());
    }
    return units;
  }

  @Test
  public void writesAKitForEachFile() throws Exception
  {
    run(OVPGenTest.EXAMPLE, calls("calls.en-us.ovpxml", false));

    List bank = groups("bank.en-us.recxml");
    assertEquals(2, bank.size());
    for (int i = 0; i < bank.size(); i++)
      assertTrue(((Element) bank.get(i)).getAttribute("messageDigest").matches("[0-9a-f]{32}"));
    // The context holds the prompt's source, indented, with its synonym and comment, followed by
    // the spoken message.
    assertTrue(context(bank.get(0)), context(bank.get(0)).contains(
      "<prompt id=\"welcome\">\n    <synonym id=\"hello\"/>\n"
      + "    <comment>Played when the call starts.    </comment>\n    Welcome to the bank. \n"));
    assertEquals("[welcome_001.wav=Welcome to the bank.]", units(bank.get(0)).toString());
    // Numbered file names follow the prompt id in order, while the grammar reference gets
    // yesno.wav and keeps its trailing space.
    assertEquals("[balance_001.wav=You have, balance_002.wav=dollar., balance_003.wav=dollars., "
                 + "balance_004.wav=Say, yesno.wav=yes , balance_005.wav=to hear it again.]",
                 units(bank.get(1)).toString());

    // The second file's kit holds its own prompt and, as it doesn't share expansion audio, the
    // expansion groups of its types.
    List calls = groups("calls.en-us.recxml");
    assertEquals(3, calls.size());
    assertTrue(context(calls.get(0)).contains("<prompt id=\"call\">"));
    assertTrue(context(calls.get(1)).contains("Expansion Type: integer"));
    assertTrue(context(calls.get(2)).contains("Expansion Type: phoneNumber"));
  }

  @Test
  public void sharedKitHoldsTheExpansionGroupsOfAllFiles() throws Exception
  {
    run("-shared", OVPGenTest.EXAMPLE, calls("calls.en-us.ovpxml", true));
    // With -shared, the expansion groups of both files end up in one kit named for the language.
    List shared = groups("shared.en-us.recxml");
    assertEquals(2, shared.size());

    assertEquals("\n         Expansion Type: integer\n         Language: American English (en-us)\n"
                 + "      ", context(shared.get(0)));
    List integers = units(shared.get(0));
    // 29 distinct integer units are expected; containsAll checks three of them without depending
    // on their order.
    assertEquals(29, integers.size());
    assertTrue(integers.containsAll(List.of("integer/zero.wav=zero", "integer/twenty.wav=twenty",
                                            "integer/hundred.wav=hundred")));

    List phones = units(shared.get(1));
    // 50 units are the ten digits times the five digit places, listed digit by digit. The hint
    // names each place, as the first five show for zero.
    assertEquals(50, phones.size());
    assertEquals(List.of("phoneNumber/0ONE.wav[alone]=zero", "phoneNumber/0BEG.wav[group begin]=zero",
                         "phoneNumber/0MID.wav[group middle]=zero",
                         "phoneNumber/0END.wav[group end]=zero", "phoneNumber/0LST.wav[last]=zero"),
                 phones.subList(0, 5));
  }

  @Test
  public void sharedRefusesAFileThatDoesNotShareExpansionAudio() throws Exception
  {
    String output = run("-shared", calls("calls.en-us.ovpxml", false));
    // Only the start of the refusal message is checked; run has already required an exit code of
    // 0.
    assertTrue(output, output.startsWith("\"useSharedExpansionAudio\" attribute of <ovpxml> must be "
                                         + "true when using RKGen with \"-shared\"."));
  }

  @Test
  public void warnsWhenTheFileNameLacksTheLanguage() throws Exception
  {
    // calls.ovpxml has no language part in its name, so RKGen is expected to warn and still write
    // the kit named with the document's xml:lang.
    String output = run(calls("calls.ovpxml", false));
    assertTrue(output, output.startsWith("Warning: OVPXML file name does not match"));
    assertEquals(3, groups("calls.en-us.recxml").size());
  }
}
