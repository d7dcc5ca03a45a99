/*
 * Stand-in for the outside expansion library's TypeExpansionFactory, which can't be had here.
 */
package oracle.i18n.text.expansion;

import java.util.Locale;

public class TypeExpansionFactory
{
  /**
   * Returns the expansion that says values of the type in the locale; a null TypeInfo or an
   * unknown type id throws TypeExpansionException.
   */
  public static TypeExpansionWithUnits createTypeExpansion(TypeInfo ti, Locale locale)
    throws TypeExpansionException
  {
    return new TypeExpansionWithUnits(ti, locale);
  }
}
