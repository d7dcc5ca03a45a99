package oracle.i18n.pxml;

/**
 * Exception thrown when the condition is illegal
 */

class IllegalConditionException extends java.lang.Exception
 {
  /**
   * Checked and package-private, so only code in this package can catch it by type.
   */
  IllegalConditionException(String msg)
   { super(msg) ; }
 }
