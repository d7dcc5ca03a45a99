/*
 * Stand-in for the outside expansion library's TypeExpansionException, which can't be had here:
 * a value or type that can't be expanded.
 */
package oracle.i18n.text.expansion;

public class TypeExpansionException extends Exception
{
  public TypeExpansionException(String message)
  {
    super(message);
  }
}
