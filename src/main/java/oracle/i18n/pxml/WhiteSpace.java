/*
 * Picks the separator placed between the words of a message: an empty string for the four listed
 * language tags and a single space for every other tag.
 */
package oracle.i18n.pxml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives the string that separates the words of a message in a language.
 */
class WhiteSpace
 {
  /**
   * Languages of OvpXML's list that are written without spaces between words.
   */
  private static final Set NO_SPACE_LANGS =
    new HashSet(Arrays.asList(new String[] { "ja", "zh-cn", "zh-tw", "th" }));

  /**
   * Returns "" for a language written without spaces between words, " " for the others.
   *
   * @param lang the lowercase xml:lang value
   * @return the word separator
   */
  static String getSpace(String lang)
   {
    // Matching is exact and case-sensitive, so "JA" or "zh-CN" gets a space, and so does a null
    // lang, since HashSet allows null lookups.
    return NO_SPACE_LANGS.contains(lang) ? "" : " ";
   }
 }
