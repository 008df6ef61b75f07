package oracle.jms;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.jms.JMSException;

/**
 * The JMSException raised by the AQ JMS classes. The error number is kept as an int (for a
 * database error, its ORA number) and as the JMS error code string.
 */
public class AQjmsException extends JMSException
{
  int err_code;

  public AQjmsException(String reason, int errorcode)
  {
    // Kept as the JMS error code string and as the int for getErrorNumber.
    super(reason, Integer.toString(errorcode));
    err_code = errorcode;
  }

  public AQjmsException(String reason, int errorcode, Exception linked)
  {
    this(reason, errorcode);
    setLinkedException(linked);
  }

  /**
   * Takes message and code from the SQL error and links it.
   */
  public AQjmsException(SQLException e)
  {
    // The code is the database error number, e.g. 1017 gives "1017".
    this(e.getMessage(), e.getErrorCode(), e);
  }

  /**
   * Takes message and code from the AQ error and links it.
   */
  public AQjmsException(oracle.AQ.AQException e)
  {
    this(e.getMessage(), e.getErrorCode(), e);
  }

  public int getErrorNumber()
  {
    return err_code;
  }

  public String getAllStackTracesString()
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    super.printStackTrace(pw);

    // The linked exception is printed only when AQjmsConstants.printLinkedException() is true.
    if (AQjmsConstants.printLinkedException())
    {
      Throwable throwable = getLinkedException();
      if (throwable != null)
      {
        pw.println();
        pw.println(getLinkString());
        throwable.printStackTrace(pw);
      }
    }
    return sw.toString();
  }

  public String getLinkString()
  {
    return "[Linked-exception]";
  }

  public void printStackTrace()
  {
    // Every printStackTrace form prints the combined text, so the linked exception shows in each.
    System.err.println(getAllStackTracesString());
  }

  public void printStackTrace(PrintStream s)
  {
    s.println(getAllStackTracesString());
  }

  public void printStackTrace(PrintWriter s)
  {
    s.println(getAllStackTracesString());
  }
}
