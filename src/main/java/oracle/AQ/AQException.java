package oracle.AQ;

/**
 * The exception raised by the AQ classes. The message comes pre-formatted from AQUtil
 * ("JMS-<code>: <text>"); the error code is kept as an int.
 */
public class AQException extends Exception
{
  private int err_code;

  /**
   * The code is kept apart from the message text and is read back through getErrorCode.
   */
  public AQException(int errcode, String msg)
  {
    super(msg);
    err_code = errcode;
  }

  public AQException(int errcode, String msg, Exception cause)
  {
    super(msg, cause);
    err_code = errcode;
  }

  public int getErrorCode()
  {
    return err_code;
  }
}
