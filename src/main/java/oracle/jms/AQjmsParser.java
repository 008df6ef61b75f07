/*
 * Translates a JMS message selector into the SQL condition text of a queue rule by recursive
 * descent. Each grammar method consumes tokens from AQjmsParserTokenManager and returns SQL text,
 * often inside an AQjmsParserExpr that also carries an operand type for optional strong type
 * checking. TableColumn maps property names to columns or wraps them in JMS_PROPERTY_DELIMETER
 * marks. promoteExpression later swaps each marked name for a dbms_aqjms accessor, chosen from the
 * type the surrounding clause expects and from dest_pload_type. Choices that need more than one
 * token call the jj_2_ methods, which scan the shared linked token list ahead without consuming
 * it, while token, jj_ntk and jj_gen track the consumed position and feed the expected-token
 * report built by generateParseException.
 */
package oracle.jms;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.jms.JMSException;

class AQjmsParser implements AQjmsParserConstants {
  /**
   * Marker placed before and after a user property name inside the SQL text being built;
   * promoteExpression looks for pairs of it outside quoted literals and replaces each marked name
   * with an accessor call.
   */
  private static final String JMS_PROPERTY_DELIMETER = "#^$";
  public AQjmsParser(InputStream stream) {
	this.jj_input_stream = new JavaCharStream(stream, 1, 1);
	this.token_source = new AQjmsParserTokenManager(jj_input_stream);
	this.token = new Token();
	this.jj_ntk = -1;
	this.jj_gen = 0;
	for (int i = 0; i < 30; i++)
		this.jj_la1[i] = -1;
	for (int i = 0; i < this.jj_2_rtns.length; i++)
		this.jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Same reset as the InputStream constructor, reading characters from a Reader; parseRule uses
   * this form with a StringReader over the rule text.
   */
  public AQjmsParser(Reader reader) {
	this.jj_input_stream = new JavaCharStream(reader, 1, 1);
	this.token_source = new AQjmsParserTokenManager(jj_input_stream);
	this.token = new Token();
	this.jj_ntk = -1;
	this.jj_gen = 0;
	for (int i = 0; i < 30; i++)
		this.jj_la1[i] = -1;
	for (int i = 0; i < this.jj_2_rtns.length; i++)
		this.jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Takes tokens directly from a caller-supplied token manager; jj_input_stream is not assigned
   * here, while the rest of the reset matches the other constructors.
   */
  public AQjmsParser(AQjmsParserTokenManager tokenmanager) {
	this.token_source = tokenmanager;
	this.token = new Token();
	this.jj_ntk = -1;
	this.jj_gen = 0;
	for (int i = 0; i < 30; i++)
		this.jj_la1[i] = -1;
	for (int i = 0; i < this.jj_2_rtns.length; i++)
		this.jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Parses name[.name[.name]] ( [arguments | *] ) and returns it as SQL text, with the arguments
   * rewritten by the expression methods; is_func_call stays true while the arguments are parsed,
   * so mapJMSPropertyNames passes plain names through without marks.
   */
  public final String FunctionCall() throws ParseException {

    AQjmsOracleDebug.println("Before evaluating function: ");
	this.is_func_call = true;

    String s = new String("");
    String s1 = OracleObjectName();
    String s2 = s + s1;
 
    // jj_ntk caches the kind of the next unconsumed token; -1 means not yet peeked, so jj_ntk()
    // fetches and caches it. Kind 41 is the dot, so a name followed by a dot continues as a
    // qualified name.
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 41:                  // DOT
      s2 = s2 + ".";
      jj_consume_token(41);
      String s3 = OracleObjectName();
      s2 = s2 + s3;
      switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
      case 41: 
        s2 = s2 + ".";
        jj_consume_token(41);
        String s5 = OracleObjectName();
        s2 = s2 + s5;
        break;
      default:
        // Recording the current jj_gen marks this choice point as visited at this position, so
        // generateParseException can list the kinds that were acceptable here if parsing fails at
        // the same token.
        jj_la1[21] = jj_gen;
        break;
      }
      break;

    default:
      jj_la1[22] = jj_gen;
      break;
    }
    // The opening parenthesis is required; jj_consume_token throws a ParseException listing
    // expected tokens when the next token has any other kind.
    jj_consume_token(33);     // Left Parenthesis
    String s4 = s2 + "(";
    // These kinds can start an argument, plus 38, which the code renders as "*"; any other token
    // means an empty argument list and control falls through to the closing parenthesis.
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 27:
    case 30:
    case 31:
    case 33:
    case 36:
    case 37:
    case 38:
      switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 27:
      case 30:
      case 31:
      case 33:
      case 36:
      case 37:
        String s6 = SQLArguments();
        s4 = s4 + s6;
        break;
      case 38:
        jj_consume_token(38);
        s4 = s4 + "*";
        break;
      default:
        jj_la1[23] = jj_gen;
        // Kind -1 matches no token this parser reads, so jj_consume_token throws the detailed
        // exception from generateParseException; the plain throw below only ends the branch for
        // Java's flow rules.
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;

    default:
      jj_la1[24] = jj_gen;
      break;
    }
    jj_consume_token(35);     // Right Parenthesis
    s2 = s4 + ")";
    AQjmsOracleDebug.println("Function: " + s2);
    AQjmsOracleDebug.println("After evaluating function: ");
    // Clearing the flag here means names parsed after the call is closed are marked as properties
    // again.
    this.is_func_call = false;
    return s2; }

  /**
   * Returns " IS  NULL " or " IS  NOT  NULL " (the double spaces come from the padded pieces);
   * SQLRelationalExpression appends it after the left operand.
   */
  public final String IsNullClause() throws ParseException {
    String s = new String("");
    jj_consume_token(9);
    s = s + " IS ";
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 11:
      jj_consume_token(11);
      s = s + " NOT ";
      break;

    default:
      jj_la1[13] = jj_gen;
      break;
    }
    jj_consume_token(12);
    s = s + " NULL ";
    return s; }

  /**
   * Converts the four numeric literal kinds to decimal SQL text. Values outside the long range
   * make Long.parseLong throw NumberFormatException, which is not a ParseException.
   */
  public final String NumericLiteral() throws ParseException {
    String s = new String("");
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 20:
      Token token = jj_consume_token(20);
      s = s + token.image;
      break;
    case 19:
      Token token1 = jj_consume_token(19);
      // Kind 19 is copied without its last character, so a four-character image keeps only its
      // first three.
      s = s + token1.image.substring(0, token1.image.length() - 1);
      break;
    case 18:
      Token token2 = jj_consume_token(18);
      // Kind 18 is read as base 8 and emitted in base 10: "017" gives "15".
      s = s + Long.parseLong(token2.image, 8);
      break;
    case 17:
      Token token3 = jj_consume_token(17);
      // Kind 17 skips a two-character prefix and reads the rest as base 16, so trailing digits
      // "1F" give "31".
      s = s + Long.parseLong(token3.image.substring(2, token3.image.length()), 16);
      break;
    default:
      jj_la1[29] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return s; }

  /**
   * Accepts one name token of kind 27 or 31 and returns its image unchanged; mapping to columns
   * happens in TableColumn, not here.
   */
  public final String OracleObjectName() throws ParseException {

    String s = new String("");
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 27:
      Token token = jj_consume_token(27);
      s = s + token.image; 
		break;
    case 31:
      Token token1 = jj_consume_token(31);
      s = s + token1.image; 
		break;
    default:
      jj_la1[27] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
      AQjmsOracleDebug.println("OracleObjectName: " + s);
      return s; }

  /** Reinitialise with InputStream. */
  public void ReInit(InputStream stream) {
	// Reuses the existing char stream and token manager objects, pointing them at the new input,
	// then clears the same parser state the constructors set up, so one instance can parse several
	// inputs in turn.
	this.jj_input_stream.ReInit(stream, 1, 1);
	this.token_source.ReInit(jj_input_stream);
	this.token = new Token();
	this.jj_ntk = -1;
	this.jj_gen = 0;
	for (int i = 0; i < 30; i++)
		this.jj_la1[i] = -1;
	for (int i = 0; i < this.jj_2_rtns.length; i++)
		this.jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise with Reader. */
  public void ReInit(Reader reader) {
	// Same as the InputStream form, for a Reader.
	this.jj_input_stream.ReInit(reader, 1, 1);
	this.token_source.ReInit(jj_input_stream);
	this.token = new Token();
	this.jj_ntk = -1;
	this.jj_gen = 0;
	for (int i = 0; i < 30; i++)
		this.jj_la1[i] = -1;
	for (int i = 0; i < this.jj_2_rtns.length; i++)
		this.jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise with generated Token Manager. */
  public void ReInit(AQjmsParserTokenManager tm) {
	// Switches to another token manager and clears parse state; jj_input_stream keeps whatever it
	// held before.
	this.token_source = tm;
	this.token = new Token();
	this.jj_ntk = -1;
	this.jj_gen = 0;
	for (int i = 0; i < 30; i++)
		this.jj_la1[i] = -1;
	for (int i = 0; i < this.jj_2_rtns.length; i++)
		this.jj_2_rtns[i] = new JJCalls();
  }

  /** Token Manager. */
  public AQjmsParserTokenManager token_source;
  /**
   * Character source shared with token_source; the ReInit overloads rebind it to new input.
   */
  JavaCharStream jj_input_stream;
  /** Current token. */
  public Token token;
  /** Next token. */
  public Token jj_nt;
  /**
   * Kind of the next token once jj_ntk() has peeked it, or -1 after each consume or reset; every
   * switch in the grammar methods tests this before calling jj_ntk().
   */
  private int jj_ntk;
  /**
   * Scan position during a lookahead: the token most recently compared by jj_scan_token.
   */
  private Token jj_scanpos;
  /**
   * Furthest token the current lookahead has reached; each step past it spends one unit of jj_la.
   */
  private Token jj_lastpos;
  /**
   * Tokens the current lookahead may still examine; when it reaches 0 on a match, jj_scan_token
   * throws jj_ls to report success.
   */
  private int jj_la;
  /** Whether we are looking ahead. */
  public boolean lookingAhead = false;
  private boolean jj_semLA;
  /**
   * Counts consumed tokens and serves as a position stamp in jj_la1 and JJCalls, so error
   * reporting only uses entries made at the failing token.
   */
  private int jj_gen;
  /**
   * One slot per choice point in the grammar methods, holding the jj_gen at which that point last
   * took its default branch.
   */
  private final int[] jj_la1 = new int[30];
  /**
   * Static bitmask tables with one entry per choice point: bit j of jj_la1_0 marks token kind j,
   * and bit j of jj_la1_1 marks kind 32+j, as acceptable at that point.
   */
  private static int[] jj_la1_0;
  private static int[] jj_la1_1;
  static {
	   // Filled once when the class loads; generateParseException reads them with the same index
	   // as jj_la1.
	   jj_la1_0();
	   jj_la1_1();
	}
	private static void jj_la1_0() {
	   jj_la1_0 = new int[] {0xc81f8800,0x2000,0x40,0x800,0xc81f8000,0x0,0x200,0xf80,0x0,0x800,0x800,0x800,0x4000,0x800,0x0,0x0,0x0,0x0,0x0,0x0,0xc81f8000,0x0,0x0,0xc81f8000,0xc81f8000,0x0,0x0,0x88000000,0x0,0x1e0000,};
	}
	private static void jj_la1_1() {
	   jj_la1_1 = new int[] {0x32,0x0,0x0,0x0,0x32,0x1fc00,0x0,0x1fc00,0x4,0x0,0x0,0x0,0x0,0x0,0x30,0xc0,0xc0,0x100,0x30,0x30,0x2,0x200,0x200,0x72,0x72,0x200,0x200,0x0,0x1fc00,0x0,};
	}
  /**
   * One chain per lookahead routine jj_3_1 to jj_3_6, recording where each lookahead started and
   * how far it ran, so jj_rescan_token can replay it for error messages.
   */
  private final JJCalls[] jj_2_rtns = new JJCalls[6];
  /**
   * True only inside jj_rescan_token, which makes jj_scan_token record the tokens it tries.
   */
  private boolean jj_rescan = false;
  /**
   * Counts successful consumes; past 100, jj_consume_token clears stale JJCalls token references
   * and resets it.
   */
  private int jj_gc = 0;

  /**
   * Maps the seven comparison tokens to padded SQL operators and tags the result: = as equal, <>
   * and != both as not-equal (each kept in its own spelling), and the four ordering operators as
   * plain operators; SQLRelationalExpression uses the tag to allow only equality tests on strings
   * and booleans.
   */
  public final AQjmsParserExpr Relop() throws ParseException {
    AQjmsParserExpr expr;
    expr = new AQjmsParserExpr();
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 42:
      jj_consume_token(42);
      expr.setString(" = ");
      expr.setTypeEqualOperator();
      break;
    case 43:
      jj_consume_token(43);
      expr.setString(" <> ");
      expr.setTypeNotEqualOperator();
      break;
    case 44:
      jj_consume_token(44);
      expr.setString(" != ");
      expr.setTypeNotEqualOperator();
      break;
    case 45:
      jj_consume_token(45);
      expr.setString(" > ");
      expr.setTypeOperator();
      break;
    case 46:
      jj_consume_token(46);
      expr.setString(" >= ");
      expr.setTypeOperator();
      break;
    case 47:
      jj_consume_token(47);
      expr.setString(" < ");
      expr.setTypeOperator();
      break;
    case 48:
      jj_consume_token(48);
      expr.setString(" <= ");
      expr.setTypeOperator();
      break;
    default:
      jj_la1[28] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return expr; }

  /**
   * Parses unary logical expressions joined by AND, e.g. "a = 1 AND NOT b = 2". The result takes
   * the first operand's type at exit, which replaces the boolean type set when an AND is seen.
   */
  public final AQjmsParserExpr SQLAndExpression() throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr = new AQjmsParserExpr();
    AQjmsParserExpr expr1 = SQLUnaryLogicalExpression();
    String s2 = s + expr1.getString();
    while (true) {
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 6:
      jj_consume_token(6);
      s2 = s2 + " AND ";
      expr.setTypeBoolean();
      AQjmsParserExpr expr2 = SQLUnaryLogicalExpression();
      s2 = s2 + expr2.getString();
      break;
    default:
      jj_la1[2] = jj_gen;
      expr.setType(expr1.getType());
      expr.setString(s2);
      return expr;
    }
    }
  }

  /**
   * Parses a function's argument list as an expression list without message-id trimming and
   * returns only its text.
   */
  public final String SQLArguments() throws ParseException {
    AQjmsParserExpr expr = null;
    String s = new String("");
    expr = SQLExpressionList(false);
    String s1 = s + expr.getString();
    AQjmsOracleDebug.println("SQL Arguments: " + s1);
    return s1; }

  /**
   * Parses [NOT] BETWEEN low AND high after the left operand has been read; the returned text
   * omits that operand. flag is true when the left operand was tab.msgid, and then both bounds
   * lose their ID: prefix through trimIDPrefix.
   */
  public final AQjmsParserExpr SQLBetweenClause(boolean flag) throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr1 = new AQjmsParserExpr();
    AQjmsParserExpr expr = null;
    AQjmsParserExpr expr4 = null;
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 11:
      jj_consume_token(11);
      s = s + " NOT ";
      break;
    default:
      jj_la1[10] = jj_gen;
      break;
    }
    jj_consume_token(7);	// BETWEEN
    String s1 = s + " BETWEEN ";
    expr = SQLSimpleExpression();
	// Perform strong type checking on operand 
    if (doStrongTypeChecking) 
    {
      // Under strong typing each bound must be numeric or a property whose type is settled later
      // by promotion, so a string bound fails here.
      if (!expr.isVariable() && !expr.isNumeric()) 
      {
        throw new ParseException("Between clause requires numeric arguments");
      }
    }

    if (flag) 
      expr.setString(trimIDPrefix(expr.getString()));
    // The clause's type comes from the lower bound only.
    expr1.setType(expr.getType());
    s1 = s1 + expr.getString();
    jj_consume_token(6);
    s1 = s1 + " AND ";
    expr4 = SQLSimpleExpression();
     // Perform strong type checking on operand 
    if (doStrongTypeChecking)
    {
      if (!expr4.isVariable() && !expr4.isNumeric())
      {
        throw new ParseException("Between clause requires numeric arguments");
      }
    }

    if (flag) 
      expr4.setString(trimIDPrefix(expr4.getString()));
    s1 = s1 + expr4.getString();
    expr1.setString(s1);
    // Marked property names among the bounds become numeric accessors now; the left operand is
    // promoted later, with the whole relational expression.
    promoteToNumeric(expr1);
    return expr1; }

  /**
   * Parses unary expressions joined by **, e.g. 2**x; the type becomes that of the last operand
   * read.
   */
  public final AQjmsParserExpr SQLExponentExpression() throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr2 = new AQjmsParserExpr();
    AQjmsParserExpr expr3 = SQLUnaryExpression();
    String s1 = s + expr3.getString();
    expr2.setType(expr3.getType());

      do 
      {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
        {
		  case 40: 
			jj_consume_token(40);
			s1 = s1 + "**";
			AQjmsParserExpr expr4 = SQLUnaryExpression();
			s1 = s1 + expr4.getString();
			expr2.setType(expr4.getType());
			break;
		  default:				 
			jj_la1[17] = jj_gen;
			expr2.setString(s1);
			return expr2;
	    }
      } while (true);
  }

  /**
   * Parses AND expressions joined by OR; as in SQLAndExpression, the setType at exit makes the
   * first operand's type the result, replacing the boolean type set on OR.
   */
  public final AQjmsParserExpr SQLExpression() throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr4 = new AQjmsParserExpr();
    AQjmsParserExpr expr2 = SQLAndExpression();
    String s1 = s + expr2.getString();
	while(true) {
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
	case 13:
	  jj_consume_token(13);
	  s1 = s1 + " OR ";
	  expr4.setTypeBoolean();
	  AQjmsParserExpr expr3 = SQLAndExpression();
	  s1 = s1 + expr3.getString();
	  break;
     default: 
     jj_la1[1] = jj_gen;

    expr4.setType(expr2.getType());
    expr4.setString(s1);
    AQjmsOracleDebug.println("SQLExpression: " + s1 + " Type: " + expr4.getType());
    return expr4; }}
  }

  /**
   * Parses comma-separated simple expressions joined with ", "; the result type is that of the
   * last element. With flag true every element must be an ID: literal, since trimIDPrefix throws
   * for anything else.
   */
  public final AQjmsParserExpr SQLExpressionList(boolean flag) throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr1 = new AQjmsParserExpr();
    AQjmsParserExpr expr = null;
    expr = SQLSimpleExpression();

    if (flag) 
      expr.setString(trimIDPrefix(expr.getString()));
    String s1 = s + expr.getString();
    expr1.setType(expr.getType());
    while (true) {
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 34:
      jj_consume_token(34);
      s1 = s1 + ", ";
      AQjmsParserExpr expr2 = SQLSimpleExpression();

      if (flag) 
      expr2.setString(trimIDPrefix(expr2.getString()));

      s1 = s1 + expr2.getString();
      expr1.setType(expr2.getType());
      break;
    default:
      jj_la1[8] = jj_gen;
      AQjmsOracleDebug.println("SQLExpressionList: " + s1 + " Type: " + expr1.getType());
      expr1.setString(s1);
      return expr1;
    }
    }
  }

  /**
   * Parses [NOT] IN (list) after the left operand; flag carries the message-id trimming into the
   * list elements.
   */
  public final AQjmsParserExpr SQLInClause(boolean flag) throws ParseException {
    String s = new String("");
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 11:
      jj_consume_token(11);
      s = s + " NOT ";
      break;
    default:
      jj_la1[9] = jj_gen;
      break;
    }
    jj_consume_token(8);
    String s1 = s + " IN ";
    jj_consume_token(33);
    String s2 = s1 + "(";
    AQjmsParserExpr expr = SQLExpressionList(flag);
    String s3 = s2 + expr.getString();
    jj_consume_token(35);
    expr.setString(s3 + ")");
	// Perform strong type checking on operand 
    if (doStrongTypeChecking) 
    {
      // The check uses the list's type, which SQLExpressionList takes from its last element, so IN
      // ('a', 'b') passes and IN (1, 2) fails.
      if (!expr.isString() && !expr.isVariable()) 
        throw new ParseException("[NOT] IN operator can only take string operands, not optype "
		+ expr.getType());
    }

    // Marked property names in the list become string accessors.
    promoteToString(expr);
    return expr; }

  /**
   * Parses [NOT] LIKE pattern [ESCAPE expr]; the type comes from the pattern, and the ESCAPE
   * operand is neither trimmed nor type-checked.
   */
  public final AQjmsParserExpr SQLLikeClause(boolean flag) throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr1 = new AQjmsParserExpr();
    AQjmsParserExpr expr = null;
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 11:
      jj_consume_token(11);
      s = s + " NOT ";
      break;
    default:
      jj_la1[11] = jj_gen;
      break;
    }
    jj_consume_token(10);
    String s1 = s + " LIKE ";
    expr = SQLSimpleExpression();

    if (flag) 
      expr.setString(trimIDPrefix(expr.getString()));
    String s2 = s1 + expr.getString();
    expr1.setType(expr.getType());
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) {
    case 14:
      jj_consume_token(14);
      s2 = s2 + " ESCAPE ";
      AQjmsParserExpr expr4 = SQLSimpleExpression();
      s2 = s2 + expr4.getString();
      break;
    default:
      jj_la1[12] = jj_gen;
      break;
    }
    expr1.setString(s2);
	// Perform strong type checking on operand 
    if (doStrongTypeChecking) 
    {
      if (!expr1.isString() && !expr1.isVariable()) 
        throw new ParseException("[NOT] LIKE operator can only take string operands, not optype "
		+ expr1.getType());
    }

    // Marked names in the pattern or escape text become string accessors.
    promoteToString(expr1);
    return expr1; }

  /**
   * Parses exponent expressions joined by * or /, taking the last operand's type, e.g. a * 2 / b.
   */
  public final AQjmsParserExpr SQLMultiplicativeExpression() throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr2 = new AQjmsParserExpr();
    AQjmsParserExpr expr3 = SQLExponentExpression();
    String s1 = s + expr3.getString();
    expr2.setType(expr3.getType());
      while (true) 
	  {
        switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
        {
		  case 38:
		  case 39:
			switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
			{
			  case 38:
				jj_consume_token(38);
				s1 = s1 + "*";
				break;
			  case 39:
				jj_consume_token(39);
				s1 = s1 + "/";  
                break;
			  default:
				jj_la1[16] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			AQjmsParserExpr expr4 = SQLExponentExpression();
		    s1 = s1 + expr4.getString();
			expr2.setType(expr4.getType());
			
			break;
		  default:
			jj_la1[15] = jj_gen;
			AQjmsOracleDebug.println("SQLMultiplicativeExpression: " + s1 + " Type: " + expr2.getType());
			expr2.setString(s1); return expr2;
		}
	  } 
}

  /**
   * Parses one operand: a function call, parenthesised expression, string, numeric or boolean
   * literal, or a column or property name, setting the matching type.
   */
  public final AQjmsParserExpr SQLPrimaryExpression() throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr = new AQjmsParserExpr();
    String s1;
    // Function calls and plain names start with the same tokens, so an unbounded lookahead first
    // scans the whole name ( ... ) shape; a dotted name without a following parenthesis falls
    // through to TableColumn.
    if (jj_2_6(Integer.MAX_VALUE)) 
    {
      String s2 = FunctionCall();
      s1 = s + s2;
    } 
	else
    {
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
    {
    case 33:
      jj_consume_token(33);
      s1 = s + "(";
      AQjmsParserExpr expr1 = SQLExpression();
      s1 = s1 + expr1.getString();
      // A parenthesised expression passes its inner type up, so (1 + 2) stays numeric.
      expr.setType(expr1.getType());
      jj_consume_token(35);
      s1 = s1 + ")";
      break;
    case 30:
      Token token = jj_consume_token(30);
	  /* 
	   * Turn backslash-escaped single quotes into SQL doubled quotes.
	   */
      s1 = s +  checkForEscapeChars(token.image);
      expr.setTypeString();
      break;
    case 17:
    case 18:
    case 19:
    case 20:
      String s3 = NumericLiteral();
      s1 = s + s3;
      expr.setTypeNumeric();
      break;
    // Kind 16 becomes 0 and kind 15 becomes 1; both are typed as boolean literals.
    case 16:
      jj_consume_token(16);
      s1 = s + " 0 ";
      expr.setTypeBooleanLiteral();
      break;
    case 15:
      jj_consume_token(15);
      s1 = s + " 1 ";
      expr.setTypeBooleanLiteral();
      break;
    // Names become columns or marked property names through TableColumn and are typed as
    // variables, whose real type is decided by the clause around them.
    case 27:
    case 31:
      String s4 = TableColumn();
      s1 = s + s4;
      expr.setTypeVariable();
      break;
    default:
      jj_la1[20] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
	}
    AQjmsOracleDebug.println("SQLPrimaryExpression: " + s1 + " Type: " + expr.getType());
    expr.setString(s1);
    return expr; }

  /**
   * Parses one comparison: a left operand or parenthesised list, then optionally a relational
   * operator, IN, BETWEEN, LIKE or IS NULL. It type-checks the pair, promotes marked property
   * names to accessors of the gleaned type and marks the result boolean.
   */
  public final AQjmsParserExpr SQLRelationalExpression() throws ParseException {
	boolean isMsgId = false;
	// True when the token just consumed is '(' (kind 33), meaning this comparison begins right
	// inside parentheses; the early return below uses it.
	boolean afterParen = token.kind == 33;
    String s = new String("");
    AQjmsParserExpr expr1 = new AQjmsParserExpr();
    AQjmsParserExpr expr = null;
    AQjmsParserExpr expr2 = null;
    String s1;
    // Looks ahead for '(' expression ',' so a parenthesised list such as (a, b) is parsed here,
    // while (a + b) alone goes through SQLSimpleExpression as a primary expression.
    if (jj_2_1(Integer.MAX_VALUE)) 
    {
      jj_consume_token(33);
      s1 = s + "(";
      expr2 = SQLExpressionList(false);
      s1 = s1 + expr2.getString();
      expr1.setType(expr2.getType());
      jj_consume_token(35);
      s1 = s1 + ")";
    } 
	else 
    {
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
    {
    case 15:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 27:
    case 30:
    case 31:
    case 33:
    case 36:
    case 37:
      expr2 = SQLSimpleExpression();
      s1 = s + expr2.getString();
  	  // A left operand mapped from JMSMessageID reads exactly tab.msgid; the right-hand literals
  	  // must then carry an ID: prefix, which is trimmed.
  	  if ("tab.msgid".equals(expr2.getString()))
		   isMsgId = true;
      expr1.setType(expr2.getType());
      break;
    default:
      jj_la1[4] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    }
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
    {
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 42:
    case 43:
    case 44:
    case 45:
    case 46:
    case 47:
    case 48:
      // Kinds 42 to 48 are comparison operators; the others are NOT, IN, BETWEEN, LIKE and IS,
      // which need the lookaheads below.
      switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
      {
      case 42:
      case 43:
      case 44:
      case 45:
      case 46:
      case 47:
      case 48:
        AQjmsParserExpr expr3 = Relop();
        s1 = s1 + expr3.getString();
        expr = SQLSimpleExpression();
		// For message ids the literal on the right loses its ID: prefix, so 'ID:ABC' becomes
		// 'ABC'.
		if ( isMsgId )
		{
	     expr.setString(trimIDPrefix(expr.getString()));
        }
        s1 = s1 + expr.getString();
		// Perform strong type checking on operands 
	    if (doStrongTypeChecking)
        {
		  // Strings and booleans may be compared only with =, <> or !=, so name > 'a' fails under
		  // strong typing.
		  if ( (expr1.isString() || expr1.isBoolean() || 
	 			expr.isString() || expr.isBoolean()) 
				&& !expr3.isEqualOperator() && !expr3.isNotEqualOperator()) 
		   {
		     throw new ParseException(
			"String and Boolean can only use \"=\" and \"<>\" operators");
		   }
		   // When neither side is a property both sides must share a type, so 'a' = 1 fails;
		   // properties are exempt because promotion adapts them.
		   if (!expr1.isVariable() && !expr.isVariable() && 
		     (expr1.getType() != expr.getType())) 
		   {
		     throw new ParseException("Operand type mismatch: "
				+ expr1.getType() + " and " + expr.getType());
		   }
        }

        break;
      default:
        jj_la1[5] = jj_gen;
        // Two tokens of lookahead are enough to tell NOT IN, NOT BETWEEN and NOT LIKE apart, since
        // NOT may start each of them.
        if (jj_2_2(2)) 
        {
          expr = SQLInClause(isMsgId);
          s1 = s1 + expr.getString();

        } 
        else if (jj_2_3(2)) 
        {
          expr = SQLBetweenClause(isMsgId);
          s1 = s1 + expr.getString();
        } 
        else if (jj_2_4(2)) 
        {
          expr = SQLLikeClause(isMsgId);
          s1 = s1 + expr.getString();
        } 
        else 
        {
          switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
          {
          case 9:
            String s5 = IsNullClause();
            s1 = s1 + s5;
			// IS NULL yields a variable-typed placeholder, so the type gleaned below comes from
			// the left operand.
			expr = new AQjmsParserExpr();
			expr.setTypeVariable();
			
            break;
          default:
            jj_la1[6] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
          }
        }
        break;
      }
      break;
    default:
      jj_la1[7] = jj_gen;
      break;
    }
   int expr_type = 0;	/* initialization */
	
   // Without a right-hand part the whole comparison is a boolean test, so 4 (TYPE_BOOL) is used;
   // otherwise a non-variable right side sets the type, e.g. price > 10 gives numeric, and when
   // the right side is a property the left side's type is used.
   if(expr == null)
   {
	expr_type = 4;
   }
   else if (!expr.isVariable())
	  expr_type = expr.getType();
   else
	  expr_type = expr1.getType();

   AQjmsOracleDebug.println("RELEXPR: Gleaned type is "+ expr_type +
	  " for: " + s1);
      expr1.setString(s1);

      // An operand alone between parentheses is a value: the enclosing expression promotes and
      // types it, as in (i - 1) / 2 = 3.
      if (expr == null && afterParen && (jj_ntk==-1 ? jj_ntk() : jj_ntk) == 35)
        return expr1;
      // is_boolean is true for a lone property or boolean literal: a lone TRUE token becomes "( 1
      // ) = 1", and a lone property becomes its accessor wrapped the same way.
      this.promoteExpression(expr1, expr_type, (expr == null 
		  && (expr1.isVariable() || expr1.isBooleanLiteral())));
	  // Every comparison that reaches here is typed boolean, so AND and OR chains see boolean
	  // operands.
	  expr1.setTypeBoolean();
    return expr1; }

  /**
   * Parses multiplicative expressions joined by + or -, taking the last operand's type, e.g. a + 1
   * - b.
   */
  public final AQjmsParserExpr SQLSimpleExpression() throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr2 = new AQjmsParserExpr();
    AQjmsParserExpr expr3 = SQLMultiplicativeExpression();
    String s1 = s + expr3.getString();
    expr2.setType(expr3.getType());
    // The loop continues only while a two-token lookahead sees + or - followed by the start of a
    // term.
    while (jj_2_5(2)) 
    {
      switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
      {
      case 36:
        jj_consume_token(36);
        s1 = s1 + " + ";
        break;
      case 37:
        jj_consume_token(37);
        s1 = s1 + " - ";
        break;
      default:
        jj_la1[14] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      AQjmsParserExpr expr = SQLMultiplicativeExpression();
      s1 = s1 + expr.getString();
      expr2.setType(expr.getType());
    }
    AQjmsOracleDebug.println("SQLSimpleExpression: " + s1 + " Type: " + expr2.getType());
    expr2.setString(s1);
    return expr2; }

  /**
   * Parses an optional sign before a primary expression; under strong typing a signed operand must
   * be numeric or a property, and marked names in it are promoted to numeric accessors, so -x
   * reads x as a number.
   */
  public final AQjmsParserExpr SQLUnaryExpression() throws ParseException {
    String s = new String("");
	boolean isUnary = false;
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
    {
    case 36:
    case 37:
      switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
      {
      case 36:
        jj_consume_token(36);
        s = s + "+";
		isUnary  = true;
        break;
      case 37:
        jj_consume_token(37);
        s = s + "-";
		isUnary = true;
        break;
      default:
        jj_la1[18] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[19] = jj_gen;
      break;
    }
    AQjmsParserExpr expr = SQLPrimaryExpression();
// Perform strong type checking on operands
     if (doStrongTypeChecking && isUnary)
     {
	  if (!expr.isNumeric() && !expr.isVariable())
	     throw new ParseException("Operators \"+\" and \"-\" can only be used with numeric operands");
	 } 

    s = s + expr.getString();
    expr.setString(s);
    if (isUnary)
     promoteToNumeric(expr);
    return expr; }

  /**
   * Parses an optional NOT before a comparison; the result takes the comparison's type, replacing
   * the boolean type set on NOT.
   */
  public final AQjmsParserExpr SQLUnaryLogicalExpression() throws ParseException {
    String s = new String("");
    AQjmsParserExpr expr1 = new AQjmsParserExpr();
    AQjmsParserExpr expr = null;
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
    {
    case 11:
      jj_consume_token(11);
      s = s + " NOT ";
      expr1.setTypeBoolean();
      break;
    default:
      jj_la1[3] = jj_gen;
      break;
    }
    expr = SQLRelationalExpression();

    expr1.setString(s + expr.getString());
    expr1.setType(expr.getType());
    return expr1; }

  /**
   * Parses one or more rules, consumes a kind-32 token after each, and returns them one per line;
   * another rule is read only while the next token can start an expression.
   */
  public final String SequenceOfStatements() throws ParseException {
    String s = new String("");
    do 
	{
      String s1 = SubscriberRule();
      s = s + s1 + "\n";
      jj_consume_token(32);
      switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
	  {
		  case 11:
		  case 15:
		  case 16:
		  case 17:
		  case 18:
		  case 19:
		  case 20:
		  case 27:
		  case 30:
		  case 31:
		  case 33:
		  case 36:
		  case 37:
			continue;
		}
	  jj_la1[0] = jj_gen;
	  break;
    }
	
	
    while (true);
    return s; }

  /**
   * Entry point: parses a full expression followed by a kind-32 token and returns its SQL text;
   * parseRule and main call it.
   */
  public final String SubscriberRule() throws ParseException {
	AQjmsParserExpr expr = null;

    expr = SQLExpression();
    jj_consume_token(32);
	AQjmsOracleDebug.println("SubscriberRule: \n" + expr.getString());
    return expr.getString(); }

  /**
   * Parses name[.name[.name]] and resolves it: names starting with tab.user_data pass through
   * unchanged when the payload type is 3, any other dotted name is rejected, and a plain name is
   * mapped by mapJMSStringToColumn.
   */
  public final String TableColumn() throws ParseException {
    String s = new String("");
    new String("");
    String s1 = OracleObjectName();
    String s3 = s + s1;
    switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
    {
    case 41:
      jj_consume_token(41);
      s3 = s3 + ".";
      String s4 = OracleObjectName();
      s3 = s3 + s4;
      switch (jj_ntk==-1 ? jj_ntk() : jj_ntk) 
      {
      case 41:
        jj_consume_token(41);
        s3 = s3 + ".";
        String s6 = OracleObjectName();
        s3 = s3 + s6;
        break;
      default:
        jj_la1[25] = jj_gen;
        break;
      }
      break;
    default:
      jj_la1[26] = jj_gen;
      break;
    }
    AQjmsOracleDebug.println("TableColumn: " + s3);
	String sub_s3 = null;
    String result = null;
    // Only names of 13 or more characters can hold the 13-character tab.user_data prefix; the
    // comparison ignores case.
    if (s3.length() >= 13)
    {
      sub_s3 = s3.substring(0, 13);
    	AQjmsOracleDebug.println("TableColumn-substr: " + sub_s3);
    }
    // Payload attributes are only allowed for payload type 3
    if  (sub_s3 != null &&
      sub_s3.equalsIgnoreCase("tab.user_data"))
    {
      if ((dest_pload_type != 3))
      {
         throw new ParseException("invalid object name: " + s3);
      }
      result = s3;
    }
    else 
    {
      // Any other dotted name, e.g. a.b, is rejected; mapped names such as tab.msgid are produced
      // after this check, so they are not affected by it.
      if (s3.indexOf (".") != -1 )
         throw new ParseException("invalid object name: " + s3);
      // A plain name becomes a column expression, a marked property name, or, inside a function
      // call, the name itself.
      result = mapJMSStringToColumn(s3, TYPE_JMS_NONCORE_COL);
    }

    return result;

  }

  /**
   * Runs a lookahead with budget xla, scanning from the current token without consuming. jj_3_1
   * returns true on mismatch, so the result is its negation, and a LookaheadSuccess thrown when
   * the budget runs out on a match also means success. jj_save records each attempt for error
   * reporting.
   */
  private final boolean jj_2_1(int xla) {
	boolean flag;
	this.jj_la = xla;
	jj_lastpos = jj_scanpos = this.token;
	try {
	  flag = !jj_3_1();
	}
	catch (LookaheadSuccess lookaheadsuccess) {
	  flag = true;
	}
	finally {
	   jj_save(0, xla);
	}
	return flag; }

  /**
   * Lookahead for [NOT] IN, recorded in slot 1.
   */
  private final boolean jj_2_2(int xla) {
	boolean flag;
	this.jj_la = xla;
	this.jj_lastpos = this.jj_scanpos = this.token;
	try {
	  flag = !jj_3_2();
	}
	catch (LookaheadSuccess lookaheadsuccess) {
	  flag = true;
	}
	finally {
	  jj_save(1, xla);
	}
	return flag; }

  /**
   * Lookahead for [NOT] BETWEEN, recorded in slot 2.
   */
  private final boolean jj_2_3(int xla) {
	boolean flag;
	this.jj_la = xla;
	this.jj_lastpos = this.jj_scanpos = this.token;
	try {
	  flag = !jj_3_3();
	}
	catch (LookaheadSuccess lookaheadsuccess) {
	  flag = true;
	}
	finally {
	  jj_save(2, xla);
	}
	return flag; }

  /**
   * Lookahead for [NOT] LIKE, recorded in slot 3.
   */
  private final boolean jj_2_4(int xla) {
	boolean flag;
	this.jj_la = xla;
	this.jj_lastpos = this.jj_scanpos = this.token;
	try {
	  flag = !jj_3_4();
	}
	catch (LookaheadSuccess lookaheadsuccess) {
	  flag = true;
	}
	finally {
	  jj_save(3, xla);
	}
	return flag; }

  /**
   * Lookahead for a + or - followed by a term, recorded in slot 4.
   */
  private final boolean jj_2_5(int xla) {
	boolean flag;
	this.jj_la = xla;
	this.jj_lastpos = this.jj_scanpos = this.token;
	try {
	  flag = !jj_3_5();
	}
	catch (LookaheadSuccess lookaheadsuccess) {
	  flag = true;
	}
	finally {
	  jj_save(4, xla);
	}
	return flag; }

  /**
   * Lookahead for a whole function call, recorded in slot 5.
   */
  private final boolean jj_2_6(int xla) {
	boolean flag;
	this.jj_la = xla;
	this.jj_lastpos = this.jj_scanpos = this.token;
	try {
	  flag = !jj_3_6();
	}
	catch (LookaheadSuccess lookaheadsuccess) {
	  flag = true;
	}
	finally {
	  jj_save(5, xla);
	}
	return flag; }

  /**
   * Scan methods mirror the grammar methods without building text, and each returns true when the
   * tokens do not match. Optional parts save jj_scanpos, try, and restore it on failure. This one
   * matches [NOT] BETWEEN simple AND simple.
   */
  private final boolean jj_3R_10() {
    Token token = this.jj_scanpos;
    if (jj_3R_17()) this.jj_scanpos = token;
    if (jj_scan_token(7)) return true;
    if (jj_3R_8()) return true;
    if (jj_scan_token(6)) return true;
    if (jj_3R_8()) return true;
    return false; }

  /**
   * Matches [NOT] LIKE simple [ESCAPE simple].
   */
  private final boolean jj_3R_11() {
    Token token = this.jj_scanpos;
    if (jj_3R_18()) this.jj_scanpos = token;
    if (jj_scan_token(10)) return true;
    if (jj_3R_8()) return true;
    token = this.jj_scanpos;
    if (jj_3R_76()) this.jj_scanpos = token;
    return false; }

  private final boolean jj_3R_12() {
    if (jj_scan_token(36)) return true;
    return false; }

  private final boolean jj_3R_13() {
    if (jj_scan_token(37)) return true;
    return false; }

  /**
   * Multiplicative shape: an exponent term, then zero or more (* or /) terms; the loop stops at
   * the first failed repeat and rewinds to where that repeat began.
   */
  private final boolean jj_3R_14() {
    if (jj_3R_19()) return true;
    Token token;
    do {
      token = this.jj_scanpos;
    } while (!jj_3R_23());
    this.jj_scanpos = token;
    return false; }

  /**
   * Function call shape: a name, optional .name[.name], '(', optional arguments or '*', then ')'.
   */
  private final boolean jj_3R_15() {
    if (jj_3R_20()) return true;
    Token token = this.jj_scanpos;
    if (jj_3R_21()) this.jj_scanpos = token;
    if (jj_scan_token(33)) return true;
    token = this.jj_scanpos;
    if (jj_3R_22()) this.jj_scanpos = token;
    if (jj_scan_token(35)) return true;
    return false; }

  private final boolean jj_3R_16() {
    if (jj_scan_token(11)) return true;
    return false; }

  private final boolean jj_3R_17() {
    if (jj_scan_token(11)) return true;
    return false; }

  private final boolean jj_3R_18() {
    if (jj_scan_token(11)) return true;
    return false; }

  /**
   * Exponent shape: a unary term then zero or more ** unary terms.
   */
  private final boolean jj_3R_19() {
    if (jj_3R_24()) return true;
    Token token;
    do {
      token = this.jj_scanpos;
    } while (!jj_3R_30());
    this.jj_scanpos = token;
    return false; }

  /**
   * One name token of kind 27, or else kind 31.
   */
  private final boolean jj_3R_20() {
    Token token = this.jj_scanpos;
    if (jj_3R_25()) {
      this.jj_scanpos = token;
      if (jj_3R_26()) return true;
    }
    return false; }

  private final boolean jj_3R_21() {
    if (jj_scan_token(41)) return true;
    if (jj_3R_20()) return true;
    Token token = this.jj_scanpos;
    if (jj_3R_27()) this.jj_scanpos = token;
    return false; }

  private final boolean jj_3R_22() {
    Token token = this.jj_scanpos;
    if (jj_3R_28()) {
      this.jj_scanpos = token;
      if (jj_3R_29()) return true;
    }
    return false; }

  /**
   * One * or / followed by an exponent term.
   */
  private final boolean jj_3R_23() {
    Token token = this.jj_scanpos;
    if (jj_3R_31()) {
      this.jj_scanpos = token;
      if (jj_3R_32()) return true;
    }
    if (jj_3R_19()) return true;
    return false; }

  /**
   * An optional sign then a primary operand.
   */
  private final boolean jj_3R_24() {
    Token token = this.jj_scanpos;
    if (jj_3R_33()) this.jj_scanpos = token;
    if (jj_3R_34()) return true;
    return false; }

  private final boolean jj_3R_25() {
    if (jj_scan_token(27)) return true;
    return false; }

  private final boolean jj_3R_26() {
    if (jj_scan_token(31)) return true;
    return false; }

  private final boolean jj_3R_27() {
    if (jj_scan_token(41)) return true;
    if (jj_3R_20()) return true;
    return false; }

  private final boolean jj_3R_28() {
    if (jj_3R_35()) return true;
    return false; }

  private final boolean jj_3R_29() {
    if (jj_scan_token(38)) return true;
    return false; }

  private final boolean jj_3R_30() {
    if (jj_scan_token(40)) return true;
    if (jj_3R_24()) return true;
    return false; }

  private final boolean jj_3R_31() {
    if (jj_scan_token(38)) return true;
    return false; }

  private final boolean jj_3R_32() {
    if (jj_scan_token(39)) return true;
    return false; }

  private final boolean jj_3R_33() {
    Token token = this.jj_scanpos;
    if (jj_3R_36()) {
      this.jj_scanpos = token;
      if (jj_3R_37()) return true;
    }
    return false; }

  /**
   * Primary alternatives in the same order as SQLPrimaryExpression: function call first, then
   * column name, numeric literal, string literal, the two boolean literals and a parenthesised OR
   * expression; each retry rewinds to the saved token.
   */
  private final boolean jj_3R_34() {
    Token token = this.jj_scanpos;
    if (jj_3R_38()) {
      this.jj_scanpos = token;
      if (jj_3R_39()) {
        this.jj_scanpos = token;
        if (jj_3R_40()) {
          this.jj_scanpos = token;
          if (jj_3R_41()) {
            this.jj_scanpos = token;
            if (jj_3R_42()) {
              this.jj_scanpos = token;
              if (jj_3R_43()) {
                this.jj_scanpos = token;
                if (jj_3R_44()) return true;
              }
            }
          }
        }
      }
    }
    return false; }

  private final boolean jj_3R_35() {
    if (jj_3R_45()) return true;
    return false; }

  private final boolean jj_3R_36() {
    if (jj_scan_token(36)) return true;
    return false; }

  private final boolean jj_3R_37() {
    if (jj_scan_token(37)) return true;
    return false; }

  private final boolean jj_3R_38() {
    if (jj_3R_15()) return true;
    return false; }

  private final boolean jj_3R_39() {
    if (jj_3R_46()) return true;
    return false; }

  private final boolean jj_3R_40() {
    if (jj_3R_47()) return true;
    return false; }

  private final boolean jj_3R_41() {
    if (jj_scan_token(30)) return true;
    return false; }

  private final boolean jj_3R_42() {
    if (jj_scan_token(15)) return true;
    return false; }

  private final boolean jj_3R_43() {
    if (jj_scan_token(16)) return true;
    return false; }

  /**
   * A parenthesised full OR expression.
   */
  private final boolean jj_3R_44() {
    if (jj_scan_token(33)) return true;
    if (jj_3R_49()) return true;
    if (jj_scan_token(35)) return true;
    return false; }

  /**
   * Expression list: simple expressions separated by commas.
   */
  private final boolean jj_3R_45() {
    if (jj_3R_8()) return true;
    Token token;
    do {
      token = this.jj_scanpos;
    } while (!jj_3R_48());
    this.jj_scanpos = token;
    return false; }

  /**
   * A column name with up to two dotted parts.
   */
  private final boolean jj_3R_46() {
    if (jj_3R_20()) return true;
    Token token = this.jj_scanpos;
    if (jj_3R_54()) this.jj_scanpos = token;
    return false; }

  /**
   * Any of the four numeric literal kinds.
   */
  private final boolean jj_3R_47() {
    Token token = this.jj_scanpos;
    if (jj_3R_50()) {
      this.jj_scanpos = token;
      if (jj_3R_51()) {
        this.jj_scanpos = token;
        if (jj_3R_52()) {
          this.jj_scanpos = token;
          if (jj_3R_53()) return true;
        }
      }
    }
    return false; }

  private final boolean jj_3R_48() {
    if (jj_scan_token(34)) return true;
    if (jj_3R_8()) return true;
    return false; }

  /**
   * An OR chain of AND chains.
   */
  private final boolean jj_3R_49() {
    if (jj_3R_55()) return true;
    Token token;
    do {
      token = this.jj_scanpos;
    } while (!jj_3R_56());
    this.jj_scanpos = token;
    return false; }

  private final boolean jj_3R_50() {
    if (jj_scan_token(19)) return true;
    return false; }

  private final boolean jj_3R_51() {
    if (jj_scan_token(17)) return true;
    return false; }

  private final boolean jj_3R_52() {
    if (jj_scan_token(18)) return true;
    return false; }

  private final boolean jj_3R_53() {
    if (jj_scan_token(20)) return true;
    return false; }

  private final boolean jj_3R_54() {
    if (jj_scan_token(41)) return true;
    if (jj_3R_20()) return true;
    Token token = this.jj_scanpos;
    if (jj_3R_57()) this.jj_scanpos = token;
    return false; }

  /**
   * An AND chain of comparisons, each with an optional NOT.
   */
  private final boolean jj_3R_55() {
    if (jj_3R_58()) return true;
    Token token;
    do {
      token = this.jj_scanpos;
    } while (!jj_3R_59());
    this.jj_scanpos = token;
    return false; }

  private final boolean jj_3R_56() {
    if (jj_scan_token(13)) return true;
    if (jj_3R_55()) return true;
    return false; }

  private final boolean jj_3R_57() {
    if (jj_scan_token(41)) return true;
    if (jj_3R_20()) return true;
    return false; }

  private final boolean jj_3R_58() {
    Token token = this.jj_scanpos;
    if (jj_3R_60()) this.jj_scanpos = token;
    if (jj_3R_61()) return true;
    return false; }

  private final boolean jj_3R_59() {
    if (jj_scan_token(6)) return true;
    if (jj_3R_58()) return true;
    return false; }

  private final boolean jj_3R_60() {
    if (jj_scan_token(11)) return true;
    return false; }

  /**
   * Comparison shape: a parenthesised list or a simple operand, then an optional tail.
   */
  private final boolean jj_3R_61() {
    Token token = this.jj_scanpos;
    if (jj_3R_62()) {
      this.jj_scanpos = token;
      if (jj_3R_63()) return true;
    }
    token = this.jj_scanpos;
    if (jj_3R_64()) this.jj_scanpos = token;
    return false; }

  private final boolean jj_3R_62() {
    if (jj_scan_token(33)) return true;
    if (jj_3R_45()) return true;
    if (jj_scan_token(35)) return true;
    return false; }

  private final boolean jj_3R_63() {
    if (jj_3R_8()) return true;
    return false; }

  /**
   * Comparison tail, tried in the parser's order: operator and operand, IN, BETWEEN, LIKE, then IS
   * [NOT] NULL.
   */
  private final boolean jj_3R_64() {
    Token token = this.jj_scanpos;
   if (jj_3R_65()) {
      this.jj_scanpos = token;
      if (jj_3_2()) {
        this.jj_scanpos = token;
        if (jj_3_3()) {
          this.jj_scanpos = token;
          if (jj_3_4()) {
            this.jj_scanpos = token;
            if (jj_3R_66()) return true;
          }
        }
      }
    }
    return false; }

  private final boolean jj_3R_65() {
    if (jj_3R_67()) return true;
    if (jj_3R_8()) return true;
    return false; }

  private final boolean jj_3R_66() {
    if (jj_3R_68()) return true;
    return false; }

  /**
   * Any of the seven comparison operators.
   */
  private final boolean jj_3R_67() {
    Token token = this.jj_scanpos;
    if (jj_3R_69()) {
      this.jj_scanpos = token;
      if (jj_3R_70()) {
        this.jj_scanpos = token;
        if (jj_3R_71()) {
          this.jj_scanpos = token;
          if (jj_3R_72()) {
            this.jj_scanpos = token;
            if (jj_3R_73()) {
              this.jj_scanpos = token;
              if (jj_3R_74()) {
                this.jj_scanpos = token;
               if (jj_3R_75()) return true;
              }
            }
          }
        }
      }
    }
    return false; }

  /**
   * IS [NOT] NULL.
   */
  private final boolean jj_3R_68() {
    if (jj_scan_token(9)) return true;
    Token token = this.jj_scanpos;
    if (jj_3R_77()) this.jj_scanpos = token;
    if (jj_scan_token(12)) return true;
    return false; }

  private final boolean jj_3R_69() {
    if (jj_scan_token(42)) return true;
    return false; }

  private final boolean jj_3R_70() {
    if (jj_scan_token(43)) return true;
    return false; }

  private final boolean jj_3R_71() {
    if (jj_scan_token(44)) return true;
    return false; }

  private final boolean jj_3R_72() {
    if (jj_scan_token(45)) return true;
    return false; }

  private final boolean jj_3R_73() {
    if (jj_scan_token(46)) return true;
    return false; }

  private final boolean jj_3R_74() {
    if (jj_scan_token(47)) return true;
    return false; }

  private final boolean jj_3R_75() {
    if (jj_scan_token(48)) return true;
    return false; }

  private final boolean jj_3R_76() {
    if (jj_scan_token(14)) return true;
    if (jj_3R_8()) return true;
    return false; }

  private final boolean jj_3R_77() {
    if (jj_scan_token(11)) return true;
    return false; }

  /**
   * Simple expression: a multiplicative term then zero or more +/- terms through jj_3_5.
   */
  private final boolean jj_3R_8() {
    if (jj_3R_14()) return true;
    Token token;
    do {
      token = this.jj_scanpos;
    } while (!jj_3_5());
    this.jj_scanpos = token;
    return false; }

  /**
   * [NOT] IN ( list ).
   */
  private final boolean jj_3R_9() {
    Token token = this.jj_scanpos;
    if (jj_3R_16()) this.jj_scanpos = token;
    if (jj_scan_token(8)) return true;
    if (jj_scan_token(33)) return true;
    if (jj_3R_45()) return true;
    if (jj_scan_token(35)) return true;
    return false; }

  /**
   * '(' simple ',': the comma tells a list apart from a single parenthesised operand.
   */
  private final boolean jj_3_1() {
    if (jj_scan_token(33)) return true;
    if (jj_3R_8()) return true;
    if (jj_scan_token(34)) return true;
    return false; }

  private final boolean jj_3_2() {
    if (jj_3R_9()) return true;
    return false; }

  private final boolean jj_3_3() {
    if (jj_3R_10()) return true;
    return false; }

  private final boolean jj_3_4() {
    if (jj_3R_11()) return true;
    return false; }

  private final boolean jj_3_5() {
    Token token = this.jj_scanpos;
    if (jj_3R_12()) {
      this.jj_scanpos = token;
      if (jj_3R_13()) return true;
    }
    if (jj_3R_14()) return true;
    return false; }

  private final boolean jj_3_6() {
    if (jj_3R_15()) return true;
    return false; }

  /**
   * Builds expected-token sequences during a rescan, where kind is the token tried and pos its
   * distance from the current token. A kind one step past the sequence end extends it; otherwise
   * the finished sequence is stored once in jj_expentries and a new one starts at pos. Positions
   * of 100 or more are ignored because jj_lasttokens holds 100 kinds.
   */
  private void jj_add_error_token(int kind, int pos) {
	if (pos >= 100) return;
	if (pos == this.jj_endpos + 1) {
	  this.jj_lasttokens[this.jj_endpos++] = kind;
	} else if (this.jj_endpos != 0) {
	  jj_expentry = new int[this.jj_endpos];
	  for (int i = 0; i < this.jj_endpos; i++) {
		jj_expentry[i] = this.jj_lasttokens[i];
	  }
	  boolean exists = false;
	  for (Enumeration e = jj_expentries.elements(); e.hasMoreElements();) {
		int[] oldentry = (int[])(e.nextElement());
		// Equal length and equal kinds mean a duplicate, which is not added again.
		if (oldentry.length == jj_expentry.length) {
		  exists = true;
		  for (int i = 0; i < jj_expentry.length; i++) {
			if (oldentry[i] != jj_expentry[i]) {
			  exists = false;
			  break;
			}
		  }
		  if (exists) break;
		}
	  }
	  if (!exists) jj_expentries.addElement(jj_expentry);
	  // Restarts the sequence so it ends at pos with this kind; pos 0, passed by
	  // generateParseException, only flushes.
	  if (pos != 0) this.jj_lasttokens[(this.jj_endpos = pos) - 1] = kind;
	}
  }

  /**
   * Advances one token, reusing a token lookahead already linked in or fetching a new one, and
   * checks its kind. On a match it bumps jj_gen; on a mismatch it restores the previous token,
   * notes the wanted kind for generateParseException and throws.
   */
  private final Token jj_consume_token(int kind) throws ParseException {
	Token oldToken;
	if ((oldToken = this.token).next != null) this.token = this.token.next;
	else this.token = this.token.next = token_source.getNextToken();
	this.jj_ntk = -1;
	if (this.token.kind == kind) {
	  this.jj_gen++;
	  // After more than 100 successful consumes, lookahead records stamped before the current
	  // position drop their token reference, so consumed tokens are not held through jj_2_rtns.
	  if (++this.jj_gc > 100) {
		this.jj_gc = 0;
		for (int i = 0; i < this.jj_2_rtns.length; i++) {
		  JJCalls c = this.jj_2_rtns[i];
		  while (c != null) {
			if (c.gen < this.jj_gen) c.first = null;
			c = c.next;
		  }
		}
	  }
	  return this.token;
	}
	this.token = oldToken;
	this.jj_kind = kind;
	throw generateParseException();
  }

  /**
   * Thrown by jj_scan_token to unwind all nested scan calls at once when a lookahead has matched
   * its full budget; as an Error it needs no throws clause.
   */
  @SuppressWarnings("serial")
  private static final class LookaheadSuccess extends java.lang.Error { }

  /**
   * A single instance reused for every throw.
   */
  private final LookaheadSuccess jj_ls = new LookaheadSuccess();
  /**
   * Moves jj_scanpos one token on and returns true if that token is not of the given kind. Steps
   * past jj_lastpos spend one unit of jj_la and link new tokens into the list, so later consumes
   * reuse them. For jj_2_2(2) on NOT IN, NOT takes jj_la from 2 to 1, IN takes it to 0 at the
   * frontier, and jj_ls is thrown as success.
   */
  private final boolean jj_scan_token(int kind) {
	if (this.jj_scanpos == this.jj_lastpos) {
	  this.jj_la--;
	  if (this.jj_scanpos.next == null) {
		this.jj_lastpos = this.jj_scanpos = this.jj_scanpos.next = token_source.getNextToken();
	  }
	  else {
		this.jj_lastpos = this.jj_scanpos = this.jj_scanpos.next;
	  }
	}
	else {
	  this.jj_scanpos = this.jj_scanpos.next;
	}
	// During a rescan, counts how far the scan position is from the current token and records the
	// attempted kind at that distance.
	if (jj_rescan) {
	  int i = 0; Token tok = this.token;
	  while (tok != null && tok != this.jj_scanpos) { i++; tok = tok.next; }
	  if (tok != null) jj_add_error_token(kind, i);
	}
	if (this.jj_scanpos.kind != kind) return true;
	if (this.jj_la == 0 && this.jj_scanpos == this.jj_lastpos) throw jj_ls;
	return false;
  }

  /** Get the next Token. */
  public final Token getNextToken() {
	// Advances without checking the kind and moves jj_gen on, like a successful consume.
	if (this.token.next != null) this.token = this.token.next;
	else this.token = this.token.next = this.token_source.getNextToken();
	this.jj_ntk = -1;
	this.jj_gen++;
	return this.token;
  }

  /** Get the specific Token. */
  public final Token getToken(int index) {
	// Index 0 is the current token and 1 the next; missing tokens are fetched and linked in. The
	// walk starts at jj_scanpos when lookingAhead is set.
	Token t = this.lookingAhead ? this.jj_scanpos : this.token;
	for (int i = 0; i < index; i++) {
	  if (t.next != null) t = t.next;
	  else t = t.next = this.token_source.getNextToken();
	}
	return t;
  }

  /**
   * Peeks at the next token's kind without consuming it, fetching and linking the token if needed,
   * and caches the kind in jj_ntk until the next consume.
   */
  private final int jj_ntk() {
	if ((this.jj_nt=this.token.next) == null)
	  return (this.jj_ntk = (this.token.next=this.token_source.getNextToken()).kind);
	else
	  return (this.jj_ntk = this.jj_nt.kind);
  }

  /**
   * Expected-token sequences collected for the current error report; each entry is an int[] of
   * kinds.
   */
  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  /**
   * Kind the last failed jj_consume_token wanted, or -1.
   */
  private int jj_kind = -1;
  /**
   * Kinds of the sequence jj_add_error_token is building; jj_endpos is its length.
   */
  private int[] jj_lasttokens = new int[100];
  private int jj_endpos;

  /** Generate ParseException. */
  public ParseException generateParseException() {
	// Collects what could have come next: the kind jj_consume_token wanted and every kind allowed
	// at choice points visited at the current jj_gen, each as a one-token sequence, then longer
	// sequences replayed from recorded lookaheads. The 49 slots cover token kinds 0 to 48.
	jj_expentries.removeAllElements();
	boolean[] la1tokens = new boolean[49];
	for (int i = 0; i < 49; i++) {
	  la1tokens[i] = false;
	}
	if (jj_kind >= 0) {
	  la1tokens[jj_kind] = true;
	  jj_kind = -1;
	}
	for (int i = 0; i < 30; i++) {
	  // Only choice points stamped with the current jj_gen failed at this token; bit j of the two
	  // tables stands for kind j and kind 32+j.
	  if (jj_la1[i] == jj_gen) {
		for (int j = 0; j < 32; j++) {
		  if ((jj_la1_0[i] & (1<<j)) != 0) {
			la1tokens[j] = true;
		  }
		  if ((jj_la1_1[i] & (1<<j)) != 0) {
			la1tokens[32+j] = true;
		  }
		}
	  }
	}
	for (int i = 0; i < 49; i++) {
	  if (la1tokens[i]) {
		jj_expentry = new int[1];
		jj_expentry[0] = i;
		jj_expentries.addElement(jj_expentry);
	  }
	}
	jj_endpos = 0;
	jj_rescan_token();
	// Pos 0 flushes the last sequence built during the rescan into jj_expentries.
	jj_add_error_token(0, 0);
	int[][] exptokseq = new int[jj_expentries.size()][];
	for (int i = 0; i < jj_expentries.size(); i++) {
	  exptokseq[i] = (int[])jj_expentries.elementAt(i);
	}
	return new ParseException(token, exptokseq, tokenImage);
  }

  /**
   * Replays each recorded lookahead that reached past the current position (gen > jj_gen) with
   * jj_rescan set, so jj_scan_token adds the tokens those lookaheads tried to the expected list.
   */
  private final void jj_rescan_token() {
	jj_rescan = true;
	for (int i = 0; i < 6; i++) {
	  JJCalls p = jj_2_rtns[i];
	  do {
		if (p.gen > jj_gen) {
		  jj_la = p.arg; jj_lastpos = jj_scanpos = p.first;
		  switch (i) {
			case 0: jj_3_1(); break;
			case 1: jj_3_2(); break;
			case 2: jj_3_3(); break;
			case 3: jj_3_4(); break;
			case 4: jj_3_5(); break;
			case 5: jj_3_6(); break;
		  }
		}
		p = p.next;
	  } while (p != null);
	}
	jj_rescan = false;
  }

  /**
   * Stores the finished lookahead in slot index, reusing the first record in the chain not stamped
   * beyond jj_gen or appending a new one. gen is jj_gen plus the tokens scanned (xla - jj_la);
   * with xla Integer.MAX_VALUE the sum wraps past int range, but subtracting jj_la wraps it back,
   * so three tokens scanned at jj_gen 10 give 13.
   */
  private final void jj_save(int index, int xla) {
	JJCalls p = jj_2_rtns[index];
	while (p.gen > jj_gen) {
	  if (p.next == null) { p = p.next = new JJCalls(); break; }
	  p = p.next;
	}
	// first is the token the scan started from, which jj_rescan_token uses to replay it.
	p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
  }

  /**
   * One recorded lookahead: the jj_gen it reached, the token it started from, its budget, and the
   * next record for the same routine.
   */
  static final class JJCalls {
	int gen;
	Token first;
	int arg;
	JJCalls next;
  }


  /**
   * Command-line driver with debug tracing at level 5: parses one rule from the named file, or
   * from standard input when no file is given or it cannot be opened, and prints the SQL text;
   * parse errors propagate out of main.
   */
  public static void main(String args[]) throws ParseException {
	AQjmsParser aqp;
	AQjmsOracleDebug.setTraceLevel(5);
	AQjmsOracleDebug.setDebug(true);
	if (args.length < 1) {
		System.out.println("Reading from stdin");
		aqp = new AQjmsParser(System.in);
	} else {
		try {
			aqp = new AQjmsParser(
			new DataInputStream(
			new FileInputStream(args[0])));
		}
		catch (FileNotFoundException fnfe) {
			System.out.println("File " + args[0] +
			" not found. Reading from stdin");
			aqp = new AQjmsParser(System.in);
		}
	}
	if (args.length > 0) {
		 System.out.println("Reading from file: " + args[0]);
	}
    String s = aqp.SubscriberRule();
    System.out.println("Parse Successful");
    System.out.println("Expression: " + s);
  }
  public final void enable_tracing() {
  }
  public final void disable_tracing() {
  }

  /**
   * Selector types for which mapJMSStringToColumn maps names; any other value yields null.
   */
  private final static int TYPE_JMS_NONCORE_COL  = 10;
  private final static int TYPE_JMS_NON_EQUALITY = 50;

  /**
   * Toggle to determine whether the ordering of JMSPriority will
   * be reversed (JMS compliant) or not (backwards compatible with 
   * AQ selector)
   */
  boolean compliant = AQjmsConstants.IS_COMPLIANT;


  /*
   * Flag if this is a function call
   * e.g., "BiggerThan(passenger.mpg_city, 30)"
   */
  boolean is_func_call = false;

  /**
   * Payload Type of the destination
   */ 
   int dest_pload_type = 0;
 
  /**
   * Flag to indicate whether type check.
   */
   boolean doStrongTypeChecking = AQjmsConstants.isStronglyTypedSelector(); 
 

 /**
  * parse the rule
  */
  public String parseRule(String inrule) throws JMSException
  {
    AQjmsParser myParser = null;
    String              ruleInSQL = null;

	AQjmsOracleDebug.trace(4, "AQjmsParser.parseRule",
				  "entry");

    // Parsing uses a fresh instance over the rule text, so its dest_pload_type, compliant and
    // doStrongTypeChecking start from their field initialisers rather than from this instance's
    // values.
    myParser = new oracle.jms.AQjmsParser(new StringReader(inrule));

    try
    {
	  ruleInSQL = myParser.SubscriberRule();
	  AQjmsOracleDebug.trace(5, "AQjmsParser.parseRule", "Rule: "+ ruleInSQL);
	  AQjmsOracleDebug.println("\nMessage parsed successfully");
    }
    catch (ParseException pe)
	{
	  AQjmsOracleDebug.traceEx(4, "Rule parse error", pe);
	  // Parse failures reach JMS callers as an AQjmsException with code 100 and the ParseException
	  // attached.
	  throw new AQjmsException("Rule Parse error", 100, pe);
	}
	
	AQjmsOracleDebug.trace(4, "AQjmsParser.parseRule",
				  "exit");
	
    return ruleInSQL;
  }
    
  /**
   * Promote expression to be of selType type
   * @param expr expression to promote
   * @param selType type to promote expr to 
   */
  void promoteExpression(AQjmsParserExpr expr, int selType, 
										 boolean is_boolean)
  {
	int oldIndex     = 0;
	int headIndex    = 0;
	int propStarIndex = 0, propEndIndex = 0;


	StringBuffer promotedExp;

	// Copies the text, replacing each marked property name with ToRulesSyntax(name, selType). With
	// marks around price in a text ending " > 10" and selType TYPE_NUMERIC, the output is the
	// numeric accessor for 'price' followed by " > 10". Names already replaced by an inner
	// promotion carry no marks, so each name is rewritten once.
	String origExpr    = expr.getString();
	promotedExp = new StringBuffer(origExpr.length());

	// A boolean test is wrapped as ( ... ) = 1 so the accessor's value becomes a condition.
	if (is_boolean)
	{
	  promotedExp.append("(");
	}

    AQjmsOracleDebug.println("promoteExpression: IN: "+origExpr);

	// Marks inside string literals are skipped, so a literal that happens to contain the marker
	// text stays intact.
	while ((headIndex = indexOfUnquoted(origExpr, JMS_PROPERTY_DELIMETER, oldIndex))>=0)
	{
	  promotedExp.append(origExpr.substring(oldIndex,headIndex));

	  // Parse until next special token
	  propStarIndex=headIndex+JMS_PROPERTY_DELIMETER.length();

      propEndIndex = origExpr.indexOf(JMS_PROPERTY_DELIMETER, 
								propStarIndex);

      String propName = origExpr.substring(propStarIndex, propEndIndex);


      // Scanning resumes after the closing marker.
      oldIndex=propEndIndex+JMS_PROPERTY_DELIMETER.length();


	  // ToRulesSyntax picks the accessor for the type the caller asked for.
	  promotedExp.append(ToRulesSyntax(propName,selType));
	  
	}

	// Text after the last marked name is copied unchanged.
	promotedExp.append(origExpr.substring(oldIndex,origExpr.length()));

	if (is_boolean)
	{
	  promotedExp.append(") = 1");
	}

	expr.setString(promotedExp.toString());

	AQjmsOracleDebug.println(
				"promoteExpression: RETURN expr: "+expr.getString());
			
  }

/**
 * Given a JMS system, user defined or JMS defined property, maps it to
 * the column name or marks it for conversion to property access syntax
 * @param: input representing property name
 * @return: the mapped column or the delimited property name
 */
 String mapJMSPropertyNames(String input) throws ParseException
 {
   String returnValue = null;

   final String funcName = "AQjmsParser.mapJMSPropertyNames";

   // null input is an error, while an empty string and NULL in any letter case pass through
   // unchanged.
   if (input == null)
	throw new ParseException("input is NULL");

   AQjmsOracleDebug.trace(5,
					 funcName, "Input: "+input);

   if (input.equals(""))
	 return input;
   else if (input.equalsIgnoreCase("NULL"))
	 return input;
   else if ( input.startsWith("JMS_Oracle") )
   {
     // This branch comes before the JMS one because these names also start with JMS; only
     // JMS_OracleConnectionID is allowed, and it is marked like a user property.
     if (input.equals("JMS_OracleConnectionID"))
	 {
	   returnValue = JMS_PROPERTY_DELIMETER+input+JMS_PROPERTY_DELIMETER;
	 }
	 else 
	 {
       throw new ParseException("Oracle specific property: " 
			+ input + " not supported in message selector");  
	 }
   }
   else if ( input.startsWith("JMS"))
   {
     // JMS header and JMSX names map to fixed columns or payload header attributes; any other
     // JMS-prefixed name is rejected.
     if ( input.equals("JMSPriority") )
     {
	    // In compliant mode the priority order is reversed: JMSPriority > 5 becomes (9 - priority)
	    // > 5, which holds for priority values below 4.
	    if (compliant)
		{
	      returnValue = "(9 - priority)";
		}
		else
		{
	     returnValue = "priority";
		}
     }
     else if ( input.equals("JMSCorrelationID") )
       returnValue = "corrid";
     else if ( input.equals("JMSTimestamp") )
       returnValue = "enq_time";
     else if ( input.equals("JMSMessageID") )
     {
       // SQLRelationalExpression recognises this exact text and trims ID: prefixes from the
       // compared literals.
       returnValue = "tab.msgid";
     }
     else if ( input.equals("JMSType") )
       returnValue = "tab.user_data.header.type";
     else if ( input.equals("JMSXUserID") )
       returnValue = "tab.user_data.header.userid";
     else if ( input.equals("JMSXAppID") )
       returnValue = "tab.user_data.header.appid";
     else if ( input.equals("JMSXGroupID") )
       returnValue = "tab.user_data.header.groupid";
     else if ( input.equals("JMSXGroupSeq") )
       returnValue = "tab.user_data.header.groupseq";
     else
     {
	   throw new ParseException("System property: " +input+ " not supported in message selector");
     }
   }
  else if (is_func_call == true)
  {
    // Inside a function call other names pass as they are, with no marks for promotion.
    returnValue = input;
  }
  else 
  {
    // Must be UserProperty, enclose in delimeter so that we know 
    // that we want it to be promoted
    returnValue = JMS_PROPERTY_DELIMETER+input+JMS_PROPERTY_DELIMETER;
  }

   AQjmsOracleDebug.trace(5,
			  funcName, "New value: "+returnValue);

   return returnValue;
 }
  
/**
 * Maps a property name to its column for the supported selector types
 * @param: propName representing the property
 * @param: selType the selector type
 * @return: column mapped to, or null for other selector types
 *           
 */
 public String mapJMSStringToColumn(String propName, int selType) 
		  throws ParseException
 {
   String s = null;
   AQjmsOracleDebug.trace(5,
		  "AQjmsParser.mapJMSStringToColumn",
		  "Sel type: "+selType);

   // Both selector types map the same way, through mapJMSPropertyNames.
   if (selType == TYPE_JMS_NONCORE_COL || selType == TYPE_JMS_NON_EQUALITY)
   {
     s = mapJMSPropertyNames(propName);
   }
  
   return s;
 }

    
 /**
  * Builds the SQL that reads a user property: payload type 3 reads through
  * dbms_aqjms.aq$_pr(tab.user_data), others through tab.user_data.header.properties or header
  * methods. With strong typing the requested type picks one value kind; otherwise decode returns
  * get_strval's value when get_ptype gives 100, get_numval's when it gives 200, and null else.
  */
 String ToRulesSyntax(String jmsPropName, int requestedType)
 {
   String out    = null;
   // Single quotes are doubled so the name fits inside a SQL literal: o'k is emitted as 'o''k'.
   String property = jmsPropName.replace("'", "''");

   // payload type 3 reads properties through dbms_aqjms.aq$_pr
   if (doStrongTypeChecking && requestedType == TYPE_NUMERIC)
   {
       // Numeric request: the value is read only when get_ptype returns 200, otherwise the result
       // is null.
       if (dest_pload_type == 3)
       {
	    out = "decode(dbms_aqjms.get_ptype('"+property+"', "+
		    "dbms_aqjms.aq$_pr(tab.user_data)), "+ 
		    "200, dbms_aqjms.get_numval('"+property+"', "+
		    "dbms_aqjms.aq$_pr(tab.user_data)), "+
		    "null)";
       }
       else
       {
	    out = "decode(dbms_aqjms.get_ptype('"+property+"', "+
		    "tab.user_data.header.properties), "+ 
		    "200, dbms_aqjms.get_numval('"+property+"', "+
		    "tab.user_data.header.properties), "+
		    "null)";
       }
   }
   else if (doStrongTypeChecking && requestedType == TYPE_STRING)
   {
       if (dest_pload_type == 3)
       {
	    out = "decode(dbms_aqjms.get_ptype('"+property+"', "+
		    "dbms_aqjms.aq$_pr(tab.user_data)), "+ 
		    "100, dbms_aqjms.get_strval('"+property+"', "+
		    "dbms_aqjms.aq$_pr(tab.user_data)), "+
		    "null)";
       }
       else
       {
	    // Payload types other than 3 read strings through the header's get_string_property method.
	    out = "tab.user_data.header.get_string_property ('"+property+"') ";
       }
   }
   else if (doStrongTypeChecking && requestedType == TYPE_BOOL)
   {
       // Boolean request: payload type 3 uses the same decode as the numeric case, others the
       // header's get_boolean_property_as_int, so promoteExpression's ( ... ) = 1 wrap can test
       // the value.
       if (dest_pload_type == 3)
       {
	    out = "decode(dbms_aqjms.get_ptype('"+property+"', "+
		    "dbms_aqjms.aq$_pr(tab.user_data)), "+ 
		    "200, dbms_aqjms.get_numval('"+property+"', "+
		    "dbms_aqjms.aq$_pr(tab.user_data)), "+
		    "null)";
       }
       else
       {
	    out = "tab.user_data.header.get_boolean_property_as_int ('"+property+"') ";
       }
   }
   else
   {
     // Without strong typing, or for any other requested type, the property is read as a string or
     // a number, whichever get_ptype reports.
     if (dest_pload_type == 3)
     {
       out =  "decode(dbms_aqjms.get_ptype('"+property+"', "+
				  "dbms_aqjms.aq$_pr(tab.user_data)), "+ 
				  "100, dbms_aqjms.get_strval('"+property+"', "+
                  "dbms_aqjms.aq$_pr(tab.user_data)), "+
				  "200, dbms_aqjms.get_numval('"+property+"', "+
                  "dbms_aqjms.aq$_pr(tab.user_data)), "+
				  "null)";
	 }
	 else
	 {
       out = "decode(dbms_aqjms.get_ptype('"+property+"', "+
				  "tab.user_data.header.properties), "+ 
				  "100, dbms_aqjms.get_strval('"+property+"', "+
                  "tab.user_data.header.properties), "+
				  "200, dbms_aqjms.get_numval('"+property+"', "+
                  "tab.user_data.header.properties), "+
				  "null)";
	 }
   }

   return out;
 }

 /**
  * Returns the index of delim in s at or after from, skipping text inside single-quoted literals,
  * or -1 when there is none. from must lie outside a literal.
  */
 private static int indexOfUnquoted(String s, String delim, int from)
 {
   boolean inQuote = false;
   for (int i = from; i < s.length(); i++)
   {
     char c = s.charAt(i);
     // Each quote flips the state, so a doubled '' inside a literal flips twice and the scan stays
     // inside the literal.
     if (c == '\'')
       inQuote = !inQuote;
     else if (!inQuote && s.startsWith(delim, i))
       return i;
   }
   return -1;
 }

 void promoteToNumeric(AQjmsParserExpr expr) 
 {
	promoteExpression(expr, TYPE_NUMERIC, false);
 }

 void promoteToString(AQjmsParserExpr expr) 
 {
   promoteExpression(expr, TYPE_STRING, false);
 }
 
 /**
  * Requested-type codes for ToRulesSyntax; 4 is also the value SQLRelationalExpression uses for a
  * lone boolean test.
  */
 private static final int TYPE_NUMERIC = 1;
 private static final int TYPE_STRING = 2;
 private static final int TYPE_BOOL = 4;

 /**
  * Removes the ID: prefix from a quoted message-id literal, keeping the opening quote, so 'ID:ABC'
  * becomes 'ABC'. A null text, one shorter than 5 characters, or one without ID: at positions 1 to
  * 3 throws ParseException, so a message id can only be compared with such literals.
  */
 String trimIDPrefix(String a_msgID) throws ParseException
 {
   String retVal = null;

  AQjmsOracleDebug.trace
	 (4, "AQjmsParser", "trimIDPrefix - entry");

   if ( (a_msgID == null) || (a_msgID.length()<5) || 
		!a_msgID.substring(1,4).equals("ID:") )
   {
	  AQjmsOracleDebug.trace
		 (3, "AQjmsParser", "trimIDPrefix - parse exception");

	  throw new ParseException("Invalid JMSMessageID in selector");
   }
    else 
   {
     retVal = a_msgID.substring(0,1) + a_msgID.substring(4);
   }

  AQjmsOracleDebug.trace
		    (4,  "AQjmsParser", "trimIDPrefix - exit");

    
   return retVal;
 }

public void setDestPayloadType(int payloadType)
{
  // Payload type 3 enables tab.user_data attribute names in TableColumn and the aq$_pr accessors
  // in ToRulesSyntax.
  dest_pload_type = payloadType;
}

public void setCompliant(boolean toggle)
{
  compliant = toggle;
}
/*
 * Converts backslash-escaped single quotes inside a quoted literal
 * into doubled single quotes; other characters are kept as they are.
 */
/**
 * @param inString - String to parse. String is already within quotes
 * @return - String with escape characters in required format.
 */
String checkForEscapeChars(String inString)
{
   String myQuotedInput = inString;  
   
   int i=0;
   int k=0;
   boolean more = true;
   String out=null;
   String work = null;
   StringBuffer sb = new StringBuffer();

   final String funcName = "AQjmsParser.checkForEscapeChars";
   AQjmsOracleDebug.trace(5, funcName, 
			  "QuotedInput:  " + myQuotedInput);

   // null and texts of two characters or fewer, such as '', are returned unchanged.
   if (myQuotedInput == null || myQuotedInput.length() <= 2)
   {
      return myQuotedInput;
   }
   // Works on the text between the surrounding quotes, which are added back around the result.
   work = myQuotedInput.substring(1, myQuotedInput.length() - 1);
   sb.append("'");
   if (work == null || work.length() <= 0)
   {
      sb.append(work);
      more = false;
   }
   while (more)
   {
      // i is where copying resumes; k is the next backslash at or after it.
      k = work.indexOf("\\", i);
      if (k == -1)
      {
         more = false;
         if (i == 0)
         {
            sb.append(work);
         }
         else
         {
            sb.append(work.substring(i));
         }
      }
      else
      {
         // A backslash before a quote turns into a doubled quote, so 'it\'s' becomes 'it''s'.
         if (k < (work.length() -1) && work.charAt(k+1) == '\'')
         {
            sb.append(work.substring(i, k));
            sb.append("'");
            sb.append((work.charAt(k+1)));
            i=k+2;
         }
         else 
         {
            // Any other backslash, including a trailing one, is copied, and scanning continues
            // after it.
            sb.append(work.substring(i, k+1));
            i=k+1;
         }
         // When the escape ended the content, nothing remains to copy and the loop stops.
         if (i < work.length())
         {
            more = true;
         }
         else 
         {
            more = false;
         }
      }
   }
   sb.append("'");
   out = sb.toString();
   AQjmsOracleDebug.trace(5, funcName, 
					  "New String:  " + out);   
   return out;
}
}
