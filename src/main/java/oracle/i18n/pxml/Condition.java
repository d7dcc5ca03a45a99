package oracle.i18n.pxml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/** This class represents a condition in the prompt XML document.

    <ul>

    <li>Boolean values are given as strings with values
    'true', 'false' (case-insensitive).</li>

    </ul>

 */
public class Condition
 {
  private String condition;
  private Parser.Token[] tokens;


  Condition(String cond, HashMap valueTable)
    throws IllegalConditionException
   {
    condition = cond;
    // Tokens are kept in the order evaluate consumes them as a stack program.
    ArrayList tokenList= Parser.parse(Parser.scan(cond, valueTable)) ;
    tokens = new Parser.Token[ tokenList.size() ] ;
    for( int i = 0 ;  i<tokens.length; i++ )
     {
      tokens[i]=(Parser.Token)tokenList.get(i) ;
     }
   }

  public String getCondString() { return condition; }

  /** Evaluates a condition.

      <ul>

      <li>Input: A <code>hashMap</code> keyed by VALUE</li>

      <li>VALUEs missing from the map are treated as 0 or false.</li>

      </ul>


      @param map Map of VALUEs
      @return  true if the condition is true, false otherwise.
      @throws IllegalArgumentException if a VALUE used as an integer
               is a string that is not numeric.
   */
  public boolean evaluate(Map map)
   {
    Parser.Token t, valNameToken;
    int i=0;
    Stack valueStack = new Stack();

    // Token types other than those handled below are skipped without touching the stack.
    while (i < tokens.length) {
     t = tokens[i++];

     switch (t.getType()) {
      case Parser.Token.NUMBER: // integer operand
       valueStack.push(new Integer(getIntValue(t, map)));
       break;
      case Parser.Token.BOOLEAN: // boolean variable reference
       // Only the string "true", in any case, counts as true; a missing entry or any other string
       // is false.
       String value = (String)map.get(t.getName());
       if (value == null)
        valueStack.push(new Integer(0));
       else if (value.compareToIgnoreCase("true") == 0)
        valueStack.push(new Integer(1));
       else
        valueStack.push(new Integer(0));
       break;

      case Parser.Token.OR:
       // The right operand is popped; if it is true, the left is replaced by 1, otherwise the left
       // value stays as the result. Example: stack [0, 1] becomes [1], and [1, 0] becomes [1].
       int num = ((Integer)valueStack.pop()).intValue();
       if (num > 0) {
        valueStack.pop();
        valueStack.push(new Integer(1));
       }
       //else nothing happens
       break;
      case Parser.Token.AND:
       // If the right operand is 0, the left is replaced by 0; otherwise the left value is the
       // result. Example: [1, 0] becomes [0].
       num = ((Integer)valueStack.pop()).intValue();
       if (num == 0) {
        valueStack.pop();
        valueStack.push(new Integer(0));
       }
       //else nothing happens
       break;
      case Parser.Token.IN:
       // IN consumes the next two tokens (the operand and the value list) and pushes 1 on the
       // first match, else 0.
       valNameToken = tokens[i++];
       Parser.Token valuesToken = tokens[i++];
       int val = getIntValue(valNameToken, map);
       int[] values = valuesToken.getList();
       valueStack.push(new Integer(0));
       for (int j= 0; j < values.length; j++) {
        if (val == values[j]) {
         valueStack.pop();
         valueStack.push(new Integer(1));
         break;
        }
       }
       break;

      case Parser.Token.OPERATOR: // comparison operator

       // The left operand is already on the stack; the right operand is the next token, consumed
       // here. An unknown operator code pushes 0.
       int left = ((Integer)valueStack.pop()).intValue();
       int operator = t.getValue() ;
       int right = getIntValue(tokens[i++], map);
       if (operator == Parser.Token.EQUAL)
        if (left == right)
         valueStack.push(new Integer(1));
        else
         valueStack.push(new Integer(0));
       else if (operator == Parser.Token.NOTEQ)
        if (left != right)
         valueStack.push(new Integer(1));
        else
         valueStack.push(new Integer(0));
       else if (operator == Parser.Token.LESS)
        if (left < right)
         valueStack.push(new Integer(1));
        else
         valueStack.push(new Integer(0));
       else if (operator == Parser.Token.NOTLE)
        if (left >= right)
         valueStack.push(new Integer(1));
        else
         valueStack.push(new Integer(0));
       else if (operator == Parser.Token.GREATER)
        if (left > right)
         valueStack.push(new Integer(1));
        else
         valueStack.push(new Integer(0));
       else if (operator == Parser.Token.NOTGR)
        if (left <= right)
         valueStack.push(new Integer(1));
        else
         valueStack.push(new Integer(0));
       else
        valueStack.push(new Integer(0));
       break;
     }
    }
    // The result is the top of the stack; an empty token array makes pop throw
    // EmptyStackException.
    if (((Integer)valueStack.pop()).intValue() > 0)
     return true;
    else
     return false;
   }


  /** Evaluates a condition.

      <p> The Map in this case has only one entry: for value
      <code>valueName</code>, with value <code>value</code>
   */
  public boolean evaluate(String valueName, Object value)
   {
    // Wraps the single pair so both overloads share one evaluation path.
    HashMap map = new HashMap();
    map.put(valueName, value);
    return evaluate(map);
   }

  // gets int value from an integer operand token.

  private int getIntValue(Parser.Token t, Map map)
   {
    Integer i;
    int ret_val = 0;

    // Non-operand tokens count as 0.
    if( t.type != Parser.Token.NUMBER )
     return 0;

    int type = t.getSubType();
    // A CONSTANT is a literal, a VARIABLE the variable's value, a VARMODCON the value reduced by
    // the token's modulus; any other subtype yields 0.
    if( type == Parser.Token.CONSTANT)
     return t.getValue() ;

    Object o = map.get(t.getName()) ;
    if (o == null)
     return 0;

    // Strings are parsed as decimal integers, Numbers are truncated with intValue, and other types
    // count as 0.
    if (o instanceof String) {
     try {
      i= new Integer((String)o);
      ret_val = i.intValue();
     }
     catch (NumberFormatException nfe) {
      throw new IllegalArgumentException("Error: Only cardinal integer or boolean are allowed in condition");
     }
    }
    else if (o instanceof Number)
     ret_val = ((Number)o).intValue();

    if ( type == Parser.Token.VARIABLE )
     return ret_val;
    else if( type == Parser.Token.VARMODCON )
     {
      int modulus= t.getValue() ;
      // Same as %, keeping the dividend's sign: 17 with modulus 10 gives 7, and -17 gives -7. A
      // modulus of 0 throws ArithmeticException.
      return ret_val - (ret_val / modulus) * modulus;
     }
    return 0 ;
   }
 }
