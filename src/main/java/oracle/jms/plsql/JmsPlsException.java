package oracle.jms.plsql;

/**
 * Base of the exceptions that carry their own negative error code; ExceptionHandler returns
 * that code to PL/SQL as the method's result.
 */
public class JmsPlsException extends Exception {
  private int errorCode;

  public JmsPlsException (int errorCode)
  {
    // The message is "ORA" followed by the code, so -25228 gives "ORA-25228".
    super ("ORA" + errorCode);
    this.errorCode = errorCode;
  }

  public int getErrorCode ()
  {
    return errorCode;
  }
}
