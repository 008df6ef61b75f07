/*
 * Describes one token or term of a parsed expression as a type code plus an optional string. The
 * type codes are bit flags: value kinds such as numeric, string and boolean, combined with literal
 * or operator flags, and the operator codes add a small subcode to EXPR_OPERATOR. Some predicates
 * test a single bit, so combined types match them, while others require an exact code.
 */
package oracle.jms;

public class AQjmsParserExpr
{
  public final static int EXPR_UNDEF =         0; 
  public final static int EXPR_NUMERIC =       1; 
  public final static int EXPR_STRING =        2; 
  public final static int EXPR_BOOLEAN =       4; 
  public final static int EXPR_VARIABLE =      8; 
  public final static int EXPR_LITERAL =      16;
  public final static int EXPR_OPERATOR =     64;
  /**
   * Operator subcodes are added to EXPR_OPERATOR: equals is 64 + 1 = 65 and not-equals is 64 + 2 =
   * 66.
   */
  public final static int EXPR_OP_EQ    =      1;
  public final static int EXPR_OP_NE    =      2;
 
  private int type = EXPR_UNDEF;
  private String str = null;

  AQjmsParserExpr()
  {
   type = EXPR_UNDEF;
   str = null;
  }

  public String getString() { return str; }
  public int getType()    { return type; }

  /**
   * Tests the bit rather than the whole code, so a boolean literal (4 + 16 = 20) is boolean as
   * well.
   */
  public boolean isBoolean() 
    { return ((type & EXPR_BOOLEAN) != 0); }

  /**
   * Needs the exact code 20; a plain boolean (4) does not match.
   */
  public boolean isBooleanLiteral()  
    { return (type == (EXPR_BOOLEAN + EXPR_LITERAL)); }

  public boolean isEqualOperator() 
    { return (type == ((EXPR_OPERATOR + EXPR_OP_EQ))); }

  public boolean isNotEqualOperator() 
    { return (type == ((EXPR_OPERATOR + EXPR_OP_NE))); }

  /**
   * Exact match, so any flag added to 1 makes this false.
   */
  public boolean isNumeric()       { return (type == EXPR_NUMERIC); }

  /**
   * Bit test: 65, 66 and a plain 64 all count as operators.
   */
  public boolean isOperator() 
    { return ((type & EXPR_OPERATOR) != 0); }

  public boolean isString()        { return (type == EXPR_STRING); }

  public boolean isUndefined()     { return (type == EXPR_UNDEF); }

  public boolean isVariable()      { return (type == EXPR_VARIABLE); }

  public void setString(String newstr) { str = newstr; }
  public void setType(int newtype)   { type = newtype; }

  public void setTypeBoolean() 
    { setType(EXPR_BOOLEAN); }

  public void setTypeBooleanLiteral() 
    { setType(EXPR_BOOLEAN + EXPR_LITERAL); }

  public void setTypeEqualOperator() 
    { setType(EXPR_OPERATOR + EXPR_OP_EQ); }

  public void setTypeNotEqualOperator() 
    { setType(EXPR_OPERATOR + EXPR_OP_NE); }

  public void setTypeNumeric() 
    { setType(EXPR_NUMERIC); }

  public void setTypeOperator() 
    { setType(EXPR_OPERATOR); }

  public void setTypeString() 
    { setType(EXPR_STRING); }

  public void setTypeVariable() 
    { setType(EXPR_VARIABLE); }
}
