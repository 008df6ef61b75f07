/*
 * Conversion error that passes the fixed code -24194 to JmsPlsException.
 */
package oracle.jms.plsql;

public class TypeConversionException extends JmsPlsException
{
  public TypeConversionException ()
    {
      super(-24194);
    }
}
