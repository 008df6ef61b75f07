/*
 * JMS MessageFormatException that keeps a numeric error code, built either from a reason and code
 * or from a SQLException whose message, code and linked cause it takes over. All three
 * printStackTrace overloads print the same text from getAllStackTracesString, which adds the
 * linked exception's trace after a marker line only when AQjmsConstants.printLinkedException()
 * returns true.
 */
package oracle.jms;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

/**
  * @see        javax.jms.MessageFormatException
  */

public class AQjmsMessageFormatException extends MessageFormatException
{
  int err_code;
    
  AQjmsMessageFormatException(String reason, int err_code) 
  {
    // The code is kept twice: as the JMS error-code string and as the int field.
    super(reason, Integer.toString(err_code));
    this.err_code = err_code;
  }
    
  AQjmsMessageFormatException(SQLException e) 
  {
    super(e.getMessage(), Integer.toString(e.getErrorCode()));
    this.err_code = e.getErrorCode();
    ((JMSException) this).setLinkedException(e);
  }
    
  public String getAllStackTracesString() {
	  String tstring;
	  StringWriter sw= new StringWriter();
	  PrintWriter pw1= new PrintWriter(sw);
	  super.printStackTrace(pw1);
	  if(AQjmsConstants.printLinkedException()) {

		  Throwable jmsException= getLinkedException();
		  if(jmsException!=null)
		  {
			  pw1.println();
			  pw1.println(getLinkString());
			  jmsException.printStackTrace(pw1);
		  }
	  }

	  tstring= sw.toString();
	  
	  return tstring;
  }
  public String getLinkString()
  {
	  return "[Linked-exception]";
  }


  public void printStackTrace() 
  {
	  System.err.println(getAllStackTracesString());
  }

  public void printStackTrace(PrintStream pw) 
  {
    pw.println(getAllStackTracesString());
  }

  public void printStackTrace(PrintWriter pw) 
  {
    pw.println(getAllStackTracesString());
  }
}
