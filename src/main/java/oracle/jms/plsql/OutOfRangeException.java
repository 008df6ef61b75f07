package oracle.jms.plsql;

/** This error is caused when the <code>int</code> value passed is out of 
* range.
* It is mapped to the Oracle error code -24193.
*/

public class OutOfRangeException extends JmsPlsException
{
  public OutOfRangeException()
  {
    // The negative code is what ExceptionHandler passes back to PL/SQL as the method's return
    // value.
    super(-24193);
  }
}
