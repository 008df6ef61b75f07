/*
 * Converts exceptions into integer codes and keeps the last unexpected one in static state, so a
 * later get_exception call can return its class, message and stack trace as a database struct. The
 * struct descriptor and the default connection are created on the first get_exception call and
 * reused after that.
 */
package oracle.jms.plsql;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;

import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class ExceptionHandler {
  /**
   * Set by getErrorCode for any throwable that is not a JmsPlsException; get_exception reads it.
   */
  private static Throwable lastExp = null;
  private static Connection db_conn = null;
  private static StructDescriptor sdJmsException = null;
  /**
   * Four nulls, one for each attribute of the struct built below.
   */
  private static Object[] nullAttribs = { null, null, null, null };


  public static int getErrorCode (Throwable exp)
  {
    if (exp instanceof JmsPlsException)
      return ((JmsPlsException)exp).getErrorCode (); 

    lastExp = exp;
    return Constants.ERROR_JAVA_EXCEPTION;
  }

  public static int get_exception (STRUCT[] exception, int[] exceptionFound)
  {
    int retVal = 0;
    
    try
    {
      if (sdJmsException == null)
      {
        // The default connection URL gives the connection of the calling database session.
        db_conn = DriverManager.getConnection ("jdbc:default:connection:");
        sdJmsException = StructDescriptor.createDescriptor(
                           "SYS.AQ$_JMS_EXCEPTION", db_conn);
      }

      if (lastExp == null)
      {
        exceptionFound[0] = 1;
        exception[0] = new STRUCT (sdJmsException, db_conn, nullAttribs);
      }
      else
      {
        exceptionFound[0] = 0;
        Integer linkCount = new Integer (0);
        String excpClass = lastExp.getClass().getName();
        String detailMsg = lastExp.getMessage();

        StringWriter stExp = new StringWriter();
        lastExp.printStackTrace(new PrintWriter(stExp));
        String stackTrace = stExp.toString();
  
        // Order must match the struct type's attributes: link count, class name, message, stack
        // trace.
        Object[] attribs={linkCount,excpClass,detailMsg,stackTrace};
        exception[0] = new STRUCT (sdJmsException, db_conn, attribs);
      }
    }
    catch (Throwable exp)
    {
      // If building the struct fails, a struct with null attributes is still tried; if that fails
      // too, the out arrays are left as they were.
      retVal = Constants.ERROR_JAVA_EXCEPTION;
      
      try
      {
        exceptionFound[0] = 1;
        exception[0] = new STRUCT (sdJmsException, db_conn, nullAttribs);
      }
      catch (Throwable exp2) {}
    }

    return retVal;
  }
}
