/*
 * Stand-in for the outside expansion library's TypeInfo, which can't be had here: the type and
 * variant of a value to be spoken.
 */
package oracle.i18n.text.expansion;

public interface TypeInfo
{
  /** 1 cardinal, 3 digits, 4 tuple, 5 phone number, 6 phone key, 7 date/time. */
  int getTypeID();

  /** Gender in the units digit, case in the ten-thousands. */
  int getVariant();
}
