/*
 * Reports a parse failure as a JMSException that carries a numeric error code, stored both as an
 * int and as the JMS error-code string. Each printStackTrace overload prints the text built by
 * getAllStackTracesString, which includes the linked exception's trace only when
 * AQjmsConstants.printLinkedException() allows it.
 */
package oracle.jms;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.jms.JMSException;

public class AQjmsParseException extends JMSException
{
  int err_code;

  AQjmsParseException(String reason, int errorcode)
  {
      // The code is passed to JMSException as a decimal string and also kept as an int in
      // err_code.
      super(reason, Integer.toString(errorcode));
      err_code = errorcode;
  }      

  public String getAllStackTracesString()
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    super.printStackTrace(pw);

    // With the setting off, the linked exception's trace is left out even when one is set.
    if (AQjmsConstants.printLinkedException())
    {
      Throwable throwable = getLinkedException();
      if (throwable != null)
      {
        pw.println();
        pw.println(getLinkString());

        // Print stack trace of Linked Exception
        throwable.printStackTrace(pw);
      }
    }
    return sw.toString();
  }

  public String getLinkString()
  {
     return "[Linked-exception]";
  }

  /**
   * Prints to System.err instead of the default format, so the linked trace appears in the same
   * block.
   */
  public void printStackTrace()
  {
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
