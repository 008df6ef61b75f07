package oracle.jms.plsql;

/** This error is caused when the storage for MessageHandler is full.
* It is mapped to the Oracle error code -24199.
*/

public class MsgStoreOverflowException extends JmsPlsException
{
  public MsgStoreOverflowException()
  {
    // The negative code is what ExceptionHandler passes back to PL/SQL as the method's return
    // value.
    super(-24199);
  }
}
