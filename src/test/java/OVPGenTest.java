/*
 * Runs OVPGen's main inside this JVM and checks the prompts it prints. The input is either the
 * example bank document or a small document written to a temporary folder. run swaps System.out
 * for a UTF-8 buffer and always puts the real stream back, so each test sees only its own output.
 * The expected text shows each prompt as a "PROMPT ID:" header line, the message with a trailing
 * space, and a blank line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OVPGen started on the README's example, as a user runs it.
 */
public class OVPGenTest
{
  /**
   * The path is resolved against the working directory when the class loads, so the tests must
   * start from the project root; RKGenTest reuses this path.
   */
  static final String EXAMPLE = new File("example/bank.en-us.ovpxml").getAbsolutePath();

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static String run(String... args) throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush is on, and the buffer is decoded as UTF-8 below with the same charset this stream
    // encodes in, so non-ASCII text reads back intact.
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try
    {
      OVPGen.main(args);
    }
    finally
    {
      // Restoring in finally means a main that throws still can't leave later tests writing into
      // this buffer.
      System.setOut(out);
    }
    return buffer.toString("UTF-8");
  }

  @Test
  public void printsEveryPrompt() throws Exception
  {
    // The -v value 21 is used by every prompt that refers to amount; welcome has no variable, so
    // it is unaffected.
    assertEquals("PROMPT ID: welcome\nWelcome to the bank. \n\n"
                 + "PROMPT ID: balance\nYou have twenty one dollars. Say yes  to hear it again. \n\n",
                 run("-v", "amount=21", EXAMPLE));
  }

  @Test
  public void printsThePromptThatASynonymNames() throws Exception
  {
    assertEquals("PROMPT ID: welcome\nWelcome to the bank. \n\n", run("-p", "hello", EXAMPLE));
  }

  @Test
  public void eachDataFileLineHasItsOwnVariables() throws Exception
  {
    File data = folder.newFile("calls.txt");
    // Comment lines starting with # and blank lines are expected to be skipped. Each remaining
    // line is a prompt id followed by its own variables, either quoted or bare.
    Files.write(data.toPath(), "# comment\nbalance amount=\"1\"\n\nbalance amount=3\n".getBytes());
    // Each line's amount replaces the -v value of 21, and the header repeats the whole data line,
    // quotes included.
    assertEquals("PROMPT ID: balance amount=\"1\"\nYou have one dollar. Say yes  to hear it again. \n\n"
                 + "PROMPT ID: balance amount=3\nYou have three dollars. Say yes  to hear it again. \n\n",
                 run("-f", data.getPath(), "-v", "amount=21", EXAMPLE));
  }

  @Test
  public void quotedDataFileValueKeepsItsSpaces() throws Exception
  {
    File doc = folder.newFile("greet.ovpxml");
    Files.write(doc.toPath(), ("<ovpxml xml:lang=\"en-us\"><prompt id=\"greet\">"
                               + "<var name=\"who\" type=\"object\"/>Hello <varref name=\"who\"/>"
                               + "</prompt></ovpxml>").getBytes());
    File data = folder.newFile("names.txt");
    Files.write(data.toPath(), "greet who=\"John Smith\"\n".getBytes());
    // The quotes keep John Smith as one value instead of letting the space split it.
    assertEquals("PROMPT ID: greet who=\"John Smith\"\nHello John Smith \n\n",
                 run("-f", data.getPath(), doc.getPath()));
  }

  @Test
  public void writesTheOutputFileInUtf8() throws Exception
  {
    File doc = folder.newFile("fr.ovpxml");
    Files.write(doc.toPath(), ("<ovpxml xml:lang=\"fr\"><prompt id=\"p\">Bienvenue à la banque."
                               + "</prompt></ovpxml>").getBytes(StandardCharsets.UTF_8));
    File out = new File(folder.getRoot(), "out.txt");
    // With -out nothing reaches standard output; the file is read back as UTF-8 to show that à was
    // written in that charset.
    assertEquals("", run("-out", out.getPath(), doc.getPath()));
    assertEquals("PROMPT ID: p\nBienvenue à la banque. \n\n",
                 new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
  }

  @Test
  public void wrongOptionPrintsTheUsage() throws Exception
  {
    String output = run("-x", "1", EXAMPLE);
    // Only the opening of the usage text is checked, so the rest of the usage can change without
    // breaking this test.
    assertTrue(output, output.startsWith("Invalid options.\n\nUsage: OVPGen <Options> <ovpXML file>"));
  }
}
