package oracle.i18n.pxml;

/** A record item represent a recorded object.*/

public class RecItem
{
  /**
   * Stays null for items made from a non-expandable variable value.
   */
  private String fileName;
  private String fileText;
  private Object object;
  private boolean isStaticText;
  private boolean useSharedExpansionAudio;
  /**
   * Matches any character that is not a Unicode letter.
   */
  private final static String UNICODE_LETTER_REGEX = "\\P{L}";

/**
 * The constructor.
 * @param fileName the file name
 * @param fileText the text of the file
 */

    RecItem(String fileName, String fileText)
{
    // Used for literal prompt text and grammar items; only items built this way are static and can
    // be ignorable.
    this.fileName = fileName;
    this.fileText = fileText;
    this.isStaticText = true;
    this.useSharedExpansionAudio = false;
}
/**
 * The constructor.
 * @param fileName  the file name
 * @param fileText  the text of the file
 * @param useSharedExpansionAudio if true, the shared audio files are used
 */
    RecItem(String fileName, String fileText, boolean useSharedExpansionAudio)
    {
      this.fileName = fileName;
      this.fileText = fileText;
      this.isStaticText = false;
      this.useSharedExpansionAudio = useSharedExpansionAudio;
    }

/**
 * The constructor.
 * @param object the value whose text this item holds
 * @param useSharedExpansionAudio true, if the shared audio files are used
 */
    RecItem(Object object, boolean useSharedExpansionAudio)
    {
      // object must be non-null; the text is its toString result at construction time.
      this.fileText = object.toString();
      this.object = object;
      this.isStaticText = false;
      this.useSharedExpansionAudio = useSharedExpansionAudio;
    }
 /**
  * Returns the file name.
  * @return the file name
  */
     public String getFileName()
{
     return this.fileName;
  }
/**
 * Returns the file's text.
 * @return the file's text
 */
    public String getText()
{
        return fileText;
    }
 /**
  * Returns the object.
  * @return the object
  */
    public Object getObject()
{
        return object;
    }
/**
 * Returns the TRUE if it is static text.
 * @return TRUE if it is static text
 */
   public boolean isStatic()
{
        return isStaticText;
    }

/**
 * Returns TRUE if the shared audio files are used.
 * @return TRUE if the shared audio files are used
 */
    public boolean isShared()
{
        return useSharedExpansionAudio;
    }

  /**
   * Return <code>true</code> when the recItem is a static text that only
   * contains spaces and/or other non-letter characters.
   */

    boolean isIgnorable()
{
        // Strips every non-letter, so static text of only punctuation, digits or spaces, such as
        // "123" or "...", is ignorable.
        if( isStaticText && fileText.replaceAll(UNICODE_LETTER_REGEX, "").length()  < 1)
            return true;
        else
            return false;
    }

}
