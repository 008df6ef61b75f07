package oracle.jms.plsql;

/** This error is caused when MapMessage is too large.
* It is mapped to the Oracle error code -24195.
*/

public class MapTooLargeException extends JmsPlsException
{
  public MapTooLargeException()
  {
    // The negative code is what ExceptionHandler passes back to PL/SQL as the method's return
    // value.
    super(-24195);
  }
}
