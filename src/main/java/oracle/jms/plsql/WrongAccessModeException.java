/*
 * Access-mode error that passes the fixed code -24196 to JmsPlsException.
 */
package oracle.jms.plsql;

public class WrongAccessModeException extends JmsPlsException
{
  public WrongAccessModeException ()
    {
      super(-24196);
    }
}
