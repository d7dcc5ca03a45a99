/*
 * Loads the OVPXML file named by the last argument and prints prompt messages with their variables
 * filled in. The other arguments are flag/value pairs: -p picks one prompt, -v adds variables, -f
 * names a data file whose lines each give a prompt ID and its variables, and -out names the output
 * file. Output otherwise goes to standard output, encoded as UTF-8. The -p prompt prints first and
 * the data file's prompts after it; if neither was given, every prompt in the OVPXML file is
 * printed. The first bad option is reported through showUsage, which ends the run.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;

import oracle.i18n.pxml.OvpXML;
import oracle.i18n.pxml.OvpXMLIllegalFormatException;
import oracle.i18n.pxml.Prompt;

public class OVPGen
{
  // Options
  private static final String P_FLAG = "-p";
  private static final String V_FLAG = "-v";
  private static final String F_FLAG = "-f";
  private static final String O_FLAG = "-out";
  private static final String CHARSET = "utf-8";
  private static final String PROMPTID = "PROMPT ID: ";

  public static final void main(String[] args)
    throws FileNotFoundException, OvpXMLIllegalFormatException, IOException
  {
    if(args.length < 1)
    {
      showUsage("OVPXML file has to be specified.");
      return;
    }

    int cnt = args.length;
    // Everything but the file name must come in flag/value pairs, so cnt - 1 must be even; for
    // example, cnt = 4 gives 3/2*2 = 2, which is not 3, so it is rejected.
    if((cnt - 1)/2*2 != cnt - 1)
    {
      showUsage("Wrong number of options.");
      return;
    }

    // Get OVPXML file name
    String ovpFile = args[cnt-1];
    OvpXML ovp = new OvpXML(ovpFile, true);

    String promptID = null;
    Prompt p = null;
    HashMap vartable = new HashMap();
    BufferedReader fReader = null;
    PrintStream oStream = null;

    for(int i=0; i<cnt-1;)
    {
      // Each flag takes the next argument as its value; the even-count check keeps args[i++] in
      // bounds.
      String flag = args[i++];
      if(flag.equals(P_FLAG))
      {
        if(promptID != null)
        {
          showUsage("Only one prompt ID can be specified.");
          return;
        }

        promptID = args[i++];
        try
        {
          p = ovp.getPrompt(promptID);
        }
        catch(IllegalArgumentException iae)
        {
          showUsage("Invalid prompt ID specified.");
          return;
        }
      }
      else if(flag.equals(V_FLAG))
      {
        String varValue = args[i++];
        // The -v values go into the shared vartable, which is used for the -p prompt, or for every
        // prompt when neither -p nor -f is given.
        if(insertVarTable(vartable, varValue) == false)
        {
          showUsage("Invalid format for variable value input. Use varName=\"varValue\".");
          return;
        }
      }
      else if(flag.equals(F_FLAG))
      {
        if(fReader == null)
          fReader = new BufferedReader(new FileReader(args[i++]));
        else
        {
          showUsage("Only one input file can be specified");
          return;
        }
      }
      else if(flag.equals(O_FLAG))
      {
        if(oStream == null)
          oStream = new PrintStream(new FileOutputStream(args[i++]), false, CHARSET);
        else
        {
          showUsage("Only one output file can be specified");
          return;
        }
      }
      else
      {
        showUsage("Invalid options.");
        return;
      }
    }

    // Use System.out if no output file is specified
    if(oStream == null)
      oStream = new PrintStream(System.out, false, CHARSET);

    if(p != null)
    {
      oStream.println(PROMPTID + p.getId());
      oStream.println(p.getMessage(vartable));
      oStream.println();
    }

    if(fReader != null)
    {
      while(true)
      {
        String line = fReader.readLine();
        if(line == null)
          break;

        line = line.trim();
        if(line.length() == 0 || line.startsWith("#"))
          continue;

        oStream.println(PROMPTID + line);

        // Tokens are split on single whitespace characters outside quotes, so a quoted value keeps
        // its spaces; consecutive spaces produce empty tokens, which the loop below skips.
        String[] input = line.split("\\s(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
        // The first token is the prompt ID and the rest are name=value assignments.
        promptID = input[0].trim();
        // Each line starts with an empty table, so -v values and earlier lines' variables do not
        // carry over.
        vartable.clear();
        for(int i=1; i<input.length; i++)
        {
          String varValue = input[i];
          if(varValue.trim().length() == 0)
            continue;

          if(insertVarTable(vartable, varValue) == false)
          {
            fReader.close();
            showUsage("Invalid format for variable value input. Use varName=\"varValue\".");
            return;
          }
        }

        oStream.println(ovp.getMessage(promptID, vartable));
        oStream.println();
      }
      fReader.close();
      oStream.close();
    }

    // Either explicit mode ends the run here, so the full listing below runs only without -p and
    // -f.
    if(p != null || fReader != null)
    {
      oStream.close();
      return;
    }

    // Generate all prompts in OVPXML file
    List ps = ovp.getPrompts();
    for(int i=0; i<ps.size(); i++)
    {
      p = (Prompt)ps.get(i);
      oStream.println(PROMPTID + p.getId());
      oStream.println(p.getMessage(vartable));
      oStream.println();
    }
    oStream.close();
  }

  private static boolean insertVarTable(HashMap table, String assignment)
  {
    // The split is at the first '=', so a value may itself hold '='; for example, a=b=c gives name
    // a and value b=c.
    int index = assignment.indexOf("=");
    if(index == -1)
      return false;

    String varname = assignment.substring(0, index);
    // A name already in the table makes this return false, so the caller reports a usage error.
    if(table.get(varname) != null)
      return false;

    String varvalue = assignment.substring(index+1);
    // A leading quote strips the first and last characters; for example, name="x y" gives x y.
    if(varvalue.startsWith("\""))
      varvalue = varvalue.substring(1, varvalue.length() - 1);

    table.put(varname, varvalue);

    return true;
  }

  private static void showUsage(final String error)
  {
    // Errors and usage always go to System.out, even when -out was given.
    System.out.print(error + "\n\n");
    System.out.print("Usage: OVPGen <Options> <ovpXML file>\n Options are:\n" +
                     "  "+P_FLAG+"   -- specify a prompt ID \n" +
                     "  "+V_FLAG+"   -- specify variable as varName=\"varValue\"\n" +
                     "  "+F_FLAG+"   -- specify an input data file, in which each line consists of\n" +
                     "            promptID varName1=\"varValue1\" varName2=\"varValue2\" ...\n" +
                     "  "+O_FLAG+" -- specify an output file\n");
  }

}
