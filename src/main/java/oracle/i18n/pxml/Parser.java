package oracle.i18n.pxml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

/** a table driven parser for condition expressions. <br>
 *  scan() turns an expression string into a token list, parse() checks the token list
 *  against the grammar and returns the operand and operator tokens with AND / OR in postfix position.
 */
class Parser {
	// the delimiters of the tokenizer
	private static String delim = "&|()[]><=!,%";
	


	/** the main interface, return a token list with postfix form that represent a condition expression 
	 * @param source ArrayList of tokens which is parsed from a condition expression string
	 * @exception IllegalConditionException the condition expression is not well formed */
	static ArrayList parse(ArrayList source) throws IllegalConditionException {

		// the stack will be used as the parsing stack
		Stack stack = new Stack();

		// push $ and startsymble on the stack, just like all the parsing algorithms do.
		stack.push(new Token(Token.END$));
		// Nonterminals are Integers 0 to 4, semantic actions are Integers 12 and 13, and terminals
		// are Token objects. The start symbol 0 sits above the END$ bottom marker.
		stack.push(new Integer(0));

		// ArrayList list stores the token list with postfix form which is going to be returned eventually
		ArrayList list = new ArrayList();

		// current token scanned by the algorithm
		Token t = null;

		// current non-terminator being visited by the algorithm
		Object n = null;

		// the index of the loop, initially 0, indicate the first token in the source token list is being visit
		int i = 0;
		
		// finish initializing

		int sizeSource = source.size();

		// scan() always ends its list with END$, so normal input leaves the loop through the END$
		// match below.
		while (i < sizeSource) {

			n = stack.peek();
			t = (Token) source.get(i);

			if (!(n instanceof Token)) {
				int nonterminal = ((Integer) n).intValue();

				// Rules push 12 or 13 after the second operand of OR or AND. Popping one emits
				// Token(2) = OR or Token(3) = AND after both operands, which gives postfix order.
				// For example, "a | b & c" yields a, b, c, AND, OR.
				if(nonterminal >= 12) { // it is a semantic routine
					stack.pop();
					list.add(new Token(nonterminal - 10));
					continue;
				}

				Object [] rule = null;
				// A token type from 0 to 10 selects a row, and every table has 11 rows.
				int lookahead = t.getType();
				switch (nonterminal) {
					case 0: {
						rule = ParsingTable0[lookahead];
					}
					break;

					case 1: {
						rule = ParsingTable1[lookahead];
					}
					break;

					case 2: {
						rule = ParsingTable2[lookahead];
					}
					break;
					
					case 3: {
						rule = ParsingTable3[lookahead];
					}
					break;

					case 4: {
						rule = ParsingTable4[lookahead];
					}
					break;

                    default: throw new IllegalConditionException("Error Parsing -- 2");
				 }

				 // No rule applies to this nonterminal with this lookahead, for example AND where
				 // a factor is expected.
				 if(rule == null) {
				 	throw new IllegalConditionException("Error Parsing -- 3");
				 }

				 stack.pop();


				 // push the rule items from right to left, leaving out the empty marker
				 for(int j = rule.length - 1; j >=0; j--) {
				 	// Rules are pushed right to left so their leftmost symbol ends on top and is
				 	// matched first. A row holding only END$ is the empty rule and pushes nothing,
				 	// so the only END$ on the stack is the bottom marker.
				 	if(rule[j] instanceof Token && ((Token) rule[j]).getType() == Token.END$)
				 		continue;
				 	stack.push(rule[j]);
				 }
				
			} else {
				int lookahead = t.getType();
				int expected = ((Token) n).getType();
				if(expected == lookahead) {
					// The bottom marker has met the END$ of the input, so the expression is
					// accepted.
					if(lookahead == Token.END$)
						break;
					stack.pop();

					// Parentheses, commas and the matched AND and OR terminals are dropped.
					// Grouping survives in the order of the semantic actions, so "(a | b) & c"
					// yields a, b, OR, c, AND.
					if(lookahead == Token.BOOLEAN || lookahead == Token.NUMBER || lookahead == Token.OPERATOR || lookahead == Token.IN || lookahead == Token.LIST){
						list.add(t);
					}
					i++;
				} else {
					// The terminal on the stack does not match the input token.
					throw new IllegalConditionException("Error Parsing -- 1");
				}
			}
		}

		return list;
    }

	/** scan function, which return an ArrayList stand for an expression string.
	 * @param source the String to be scan to a token list
	 * @param symTable the symble table which maps variable name to the its type
	 * @exception IllegalConditionException the expression string is not valid to be scaned*/
	static ArrayList scan(String source, HashMap symTable) throws IllegalConditionException {
		// Each delimiter comes back as a token of its own. Spaces are not delimiters, so text
		// between delimiters is trimmed but keeps inner spaces, and "my var" is looked up as one
		// name.
		StringTokenizer st = new StringTokenizer(source, delim, true);
		ArrayList list = new ArrayList();   // the token list for result
		// When this flag is false, the loop reprocesses token, which already holds a token read
		// ahead by one of the branches below.
		boolean getnextTokenFlag = true;    // if getnextTokenFlag == true, then read next token to variable token, else, use the pervious token
		String token = "";
		
		// The second condition keeps a pushed-back token from being lost when the tokenizer is
		// already empty.
		while(st.hasMoreTokens() || !getnextTokenFlag) {
			if(getnextTokenFlag)
				token = st.nextToken().trim();
			else			
				getnextTokenFlag = true;		
			// Whitespace between two delimiters trims to an empty token, which is skipped.
			if(token.length() == 0)
				continue;		
			if(token.equals("(")) {
				list.add(new Token(Token.LEFTP));
			} else if (token.equals(")")) {
				list.add(new Token(Token.RIGHTP));
			} else if (token.equals(",")) {
				list.add(new Token(Token.COMMA));
			} else if (token.equals("in")) {
				list.add(new Token(Token.IN));
			} else if(token.equals("&") || token.equals("|") || token.equals("=")) { 
				if(!st.hasMoreTokens()) { // there can not be a lonely operator
					throw new IllegalConditionException(token + " is not a valid operator.");
				}
				String t = st.nextToken().trim();
				if(!token.equals(t)) {
					throw new IllegalConditionException(token + " is not a valid operator.");
				}
				if(token.charAt(0) == '&')
					list.add(new Token(Token.AND));
				else if(token.charAt(0) == '|')
					list.add(new Token(Token.OR));
				else if(token.charAt(0) == '=')
					list.add(new Token(Token.OPERATOR, Token.EQUAL));
			} else if(token.equals("!")) { 
				if(!st.hasMoreTokens()) { 
					throw new IllegalConditionException(token + " is not a valid operator.");
				}
				String t = st.nextToken().trim();
				if(!t.equals("=")) {
					throw new IllegalConditionException(token + " is not a valid operator.");
				}
				list.add(new Token(Token.OPERATOR, Token.NOTEQ));
			} else if(token.equals(">") || token.equals("<")) {
				if(!st.hasMoreTokens()) { // there can not be a lonely operator
					throw new IllegalConditionException(token + " needs some operand.");
				}
				String t = st.nextToken().trim();
				// ">=" becomes NOTLE (not less) and "<=" becomes NOTGR (not greater).
				if(t.equals("=")) {
					if(token.charAt(0) == '>')
						list.add(new Token(Token.OPERATOR, Token.NOTLE));
					else
						list.add(new Token(Token.OPERATOR, Token.NOTGR));
				} else {
					if(token.charAt(0) == '>')
						list.add(new Token(Token.OPERATOR, Token.GREATER));
					else
						list.add(new Token(Token.OPERATOR, Token.LESS));
					// Any other token is the operand already read, so it is pushed back. In "x>3",
					// the "3" is reprocessed as a constant.
					getnextTokenFlag = false;
					token = t;
				}

			} else if(token.equals("[")) { // deal with list, a list must be all integer CONSTANTs
				// A list is written "[1, 2, 3]". It needs at least one integer, commas between
				// items and a closing "]". The grammar uses it as "in(x, [1, 2])".
				ArrayList tempList = new ArrayList();
				boolean finishList = false;
				String t = nextNonEmptyToken(st);
				if(t == null)
					throw new IllegalConditionException("Error: Incomplete list");
				if(!isInteger(t)) {
					throw new IllegalConditionException("a list is a list of integer INTEGERs");	
				} else {
					tempList.add(t); // add to the integer list
				}
				
				// If the tokenizer runs out before "]", finishList stays false and the check below
				// reports the list as incomplete.
				while(st.hasMoreTokens()) {
					t = nextNonEmptyToken(st);
					if(t == null)
						throw new IllegalConditionException("Error: Incomplete list");
					if(t.equals("]")) {
						if(tempList.size() == 0) {
							throw new IllegalConditionException("Error: Empty list is not allowed");
						}
						finishList = true;
						list.add(new Token(Token.LIST, tempList));
						break;
					} else if(t.equals(",")) {
						t = nextNonEmptyToken(st);
						if(t == null)
							throw new IllegalConditionException("Error: Incomplete list");
						if(!isInteger(t)) {
							throw new IllegalConditionException("ERROR: a list only contains constant INTEGERs");	
						} else {
							tempList.add(t); // add to the integer list
						}
					} else {
						throw new IllegalConditionException("ERROR: Comma is needed to seperate INTEGERs in a list");	
					}
				}
				if(!finishList) {
					throw new IllegalConditionException("Error: Incomplete list");
				}
					
			} else {
				// A leading "-" is not a delimiter, so "-5" is one constant. A number outside the
				// int range fails isInteger, falls through to the symbol table lookup and is
				// rejected there.
				if(isInteger(token)) { // a CONSTANT Must be a integer
					list.add(new Token(Token.NUMBER, Token.CONSTANT, (new Integer(token)).intValue(), null));
				} else { // a token other than CONSTANT, should be indentifier which should be in the symble Table
					// symTable may be null only when the expression contains constants alone.
					if(symTable == null) {// no table is passed into the parse, but there are indentifier in the expression
						throw new IllegalConditionException("ERROR: symble table is not available");
					}
					// Variable names are case sensitive, but their type strings are compared
					// ignoring case.
					String type = (String)symTable.get(token);
					if(type == null)  // table does not contain the indentifier
						throw new IllegalConditionException("ERROR: symble table does not contain this variable");
					else if (type.equalsIgnoreCase("BOOLEAN")) { // boolean variable, put it in list
						list.add(new Token(Token.BOOLEAN, Token.VARIABLE, 0, token));
					} else if (type.equalsIgnoreCase("INTEGER")) { // numberic variable, check if it is variable mode CONSTANT or constant
						// One token of look-ahead detects "var % constant", which becomes a single
						// VARMODCON token holding the constant in value and the variable in name.
						// For example, "n % 10 == 1".
						String t = nextNonEmptyToken(st);
						if(t != null) {
							if(t.equals("%")) {
								t = nextNonEmptyToken(st);
								if (t == null || !isInteger(t)) {// % need a CONSTANT to be the operand
									throw new IllegalConditionException("ERROR: % need a constant integer to be the operand.");
								} else {
									list.add(new Token(Token.NUMBER, Token.VARMODCON, (new Integer(t)).intValue(), token));
								}
							} else { // put the token read in this round to next round

								list.add(new Token(Token.NUMBER, Token.VARIABLE, 0, token));
								// The token was not "%", so it is reprocessed in the next round.
								token = t;
								getnextTokenFlag = false;
							}
						} else {
							list.add(new Token(Token.NUMBER, Token.VARIABLE, 0, token));
							continue;
						}
					}  else {// the varaible is neither boolean nor integer
						throw new IllegalConditionException("ERROR: only integer or boolean are allowed in condition expression");
					}
				}
			}
		}

		// An empty or blank string yields only END$, which parse() rejects because rule 0 has no
		// row for END$.
		list.add(new Token(Token.END$));

		return list;
	}

	
	
	/**
	 * Rows are indexed by lookahead type, and a null row means a syntax error. The grammar is: 0
	 * -> 2 1; 1 -> OR 2 {12} 1 | empty; 2 -> 4 3; 3 -> AND 4 {13} 3 | empty; 4 -> NUMBER OPERATOR
	 * NUMBER | BOOLEAN | ( 0 ) | IN ( NUMBER , LIST ). An empty rule is stored as a single END$
	 * token.
	 */
	static protected final Object [][] ParsingTable0 = new Object[11][]; 
	static {

		ParsingTable0[Token.NUMBER] = ParsingTable0[Token.BOOLEAN] = ParsingTable0[Token.LEFTP] = ParsingTable0[Token.IN] = new Object[2];

		ParsingTable0[Token.NUMBER][0] = ParsingTable0[Token.BOOLEAN][0] = ParsingTable0[Token.LEFTP][0] = ParsingTable0[Token.IN][0] = (new Integer(2));

		ParsingTable0[Token.NUMBER][1] = ParsingTable0[Token.BOOLEAN][1] = ParsingTable0[Token.LEFTP][1] = ParsingTable0[Token.IN][1] = (new Integer(1));
	}

	
	static protected final Object [][] ParsingTable1 = new Object[11][]; 
	static {
		ParsingTable1[Token.OR]  = new Object [4];
		ParsingTable1[Token.OR][0] = new Token(Token.OR);
		ParsingTable1[Token.OR][1] = (new Integer(2));
		ParsingTable1[Token.OR][2] = (new Integer(12));
		ParsingTable1[Token.OR][3] = (new Integer(1));
		ParsingTable1[Token.RIGHTP] = ParsingTable1[Token.END$] = new Object[1];
		ParsingTable1[Token.RIGHTP][0] = ParsingTable1[Token.END$][0] = new Token(Token.END$);

	}

	static protected final Object [][] ParsingTable2 = new Object[11][];
	
	static {

		ParsingTable2[Token.NUMBER] = ParsingTable2[Token.BOOLEAN] = ParsingTable2[Token.LEFTP] = ParsingTable2[Token.IN] = new Object[2];

		ParsingTable2[Token.NUMBER][0] = ParsingTable2[Token.BOOLEAN][0] = ParsingTable2[Token.LEFTP][0] = ParsingTable2[Token.IN][0] = (new Integer(4));

		ParsingTable2[Token.NUMBER][1] = ParsingTable2[Token.BOOLEAN][1] = ParsingTable2[Token.LEFTP][1] = ParsingTable2[Token.IN][1] = (new Integer(3));
	}

	static protected final Object [][] ParsingTable3 = new Object[11][];
	static {
		ParsingTable3[Token.AND]  = new Object [4];
		ParsingTable3[Token.AND][0] = new Token(Token.AND);
		ParsingTable3[Token.AND][1] = (new Integer(4));
		ParsingTable3[Token.AND][2] = (new Integer(13));
		ParsingTable3[Token.AND][3] = (new Integer(3));
		ParsingTable3[Token.OR] = ParsingTable3[Token.RIGHTP] = ParsingTable3[Token.END$]= new Object[1];
		ParsingTable3[Token.OR][0] = ParsingTable3[Token.RIGHTP][0] = ParsingTable3[Token.END$][0] = new Token(Token.END$);
	}

	static protected final Object [][] ParsingTable4 = new Object[11][];
	static {
		ParsingTable4[Token.NUMBER]  = new Object [3];
		ParsingTable4[Token.NUMBER][0] = new Token(Token.NUMBER);
		ParsingTable4[Token.NUMBER][1] = new Token(Token.OPERATOR);
		ParsingTable4[Token.NUMBER][2] = new Token(Token.NUMBER);

		ParsingTable4[Token.BOOLEAN]  = new Object [1];
		ParsingTable4[Token.BOOLEAN][0] = new Token(Token.BOOLEAN);
		
		ParsingTable4[Token.LEFTP]  = new Object [3];
		ParsingTable4[Token.LEFTP][0] = new Token(Token.LEFTP);
		ParsingTable4[Token.LEFTP][1] = ( new Integer(0));
		ParsingTable4[Token.LEFTP][2] = new Token(Token.RIGHTP);

		ParsingTable4[Token.IN]  = new Object [6];
		ParsingTable4[Token.IN][0] = new Token(Token.IN);
		ParsingTable4[Token.IN][1] = new Token(Token.LEFTP);
		ParsingTable4[Token.IN][2] = new Token(Token.NUMBER);
		ParsingTable4[Token.IN][3] = new Token(Token.COMMA);
		ParsingTable4[Token.IN][4] = new Token(Token.LIST);
		ParsingTable4[Token.IN][5] = new Token(Token.RIGHTP);
	
	}

	/**
	 * This accepts what the Integer constructor accepts: an optional sign and decimal digits
	 * within the int range. The parsed value is discarded.
	 */
	private static boolean isInteger(String s) {
		try {
			new Integer(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns null, never "", once only blank tokens remain, so callers test for null.
	 */
	private static String nextNonEmptyToken(StringTokenizer st) {
		String temp = "";
		while(st.hasMoreElements()) {
			temp = st.nextToken().trim();
			if(temp.length() > 0)
				return temp;	
		}
		return null;
	}

	/**
	 * Types 0 to 10 index the parsing tables. Codes 11 to 16 are comparison kinds held in value,
	 * and 20 to 22 are NUMBER subtypes. The constructors only print a warning for out-of-range
	 * codes and still store them.
	 */
	static class Token {
		static final int NUMBER = 0;
		static final int BOOLEAN = 1;
		static final int OR = 2;
		static final int AND = 3;
		static final int LEFTP = 4;
		static final int RIGHTP = 5;
		static final int IN = 6;
		static final int LIST = 7;
		static final int COMMA = 8;
		static final int OPERATOR = 9;
		static final int END$ = 10;
	
		static final int EQUAL = 11;
		static final int NOTEQ = 12;
		static final int LESS = 13;
		static final int NOTLE = 14;
		static final int GREATER = 15;
		static final int NOTGR = 16;

		static final int CONSTANT = 20;
		static final int VARIABLE = 21;
		static final int VARMODCON = 22;
		
		int type;
		int subType = 0; // valid only for NUMBER
		int value;
		String name;
		int [] list;
	
		Token(int tp) {
			if(tp > END$)
			System.out.println("TYPE ERROR");
			this.type = tp;
		}

		/**
		 * The second argument goes into value, not subType, and OPERATOR tokens carry their
		 * comparison kind there.
		 */
		Token(int tp, int sp) {
			if(tp > END$)
			System.out.println("TYPE ERROR");
			this.type = tp;
			this.value = sp;
		}

		Token(int tp, int sp, int va, String na) {
			if(tp > END$)
			System.out.println("TYPE ERROR");
			if(sp < CONSTANT)
			System.out.println("SUBTYPE ERROR");
			this.type = tp;
			this.subType = sp;
			this.value = va;
			this.name = na;
		}

		/**
		 * scan() has already checked each string with isInteger, so these conversions succeed.
		 */
		Token(int tp, ArrayList l) {
			this.type = tp;

			int sizeSource = l.size();
			this.list = new int[sizeSource];
			for(int i = 0; i < sizeSource; i++){
				String s = (String)l.get(i);
				list[i] = (new Integer(s)).intValue();
			}
		}

		int getType() {
			return type;
		}
		
		int getSubType() {
			return subType;
		}

		int getValue() {
			return value;
		}

		String getName() {
			return name;
		}

		int [] getList() {
			return list;
		}
	}
}
