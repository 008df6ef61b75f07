/*
 * Writes debug and trace lines from the JMS layer to one shared PrintWriter. The static
 * initializer points that writer at the file named by oracle.jms.traceFile, or at standard output
 * if the property is absent or the file cannot be opened. print and println write only while DEBUG
 * is set, and the trace methods write only when the message level is within the current trace
 * level. setDebug and setTraceLevel also pass the setting on to AQOracleDebug.
 */
package oracle.jms;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;

import oracle.AQ.AQOracleDebug;

public class AQjmsOracleDebug 
{ 
  public static boolean DEBUG       = false;
  /**
   * Starts from the oracle.jms.traceLevel system property, or 0 when it is unset or not a number.
   */
  private static int TRACE_LEVEL    = (Integer.getInteger(
                                        "oracle.jms.traceLevel", 0)).intValue(); 

  public final static int AQ_ORA_TR1 = 1;
  public final static int AQ_ORA_TR2 = 2;
  public final static int AQ_ORA_TR3 = 3;

  public final static int AQ_ORA_TR4 = 4;
  public final static int AQ_ORA_TR5 = 5;
  public final static int AQ_ORA_TR6 = 6;

  static OutputStream logstream = null;
  static PrintWriter pstream = null;
  private AQjmsOracleDebug()   { }

  public static OutputStream getLogStream()
  {
    return logstream;
  }
  public static int getTraceLevel()
  {
    return TRACE_LEVEL;
  }

  static void print(String msg) 
  {     
    // pstream is set by the static initializer, so it is not null here unless setLogStream is
    // passed a null stream.
    if (DEBUG)
    {
      pstream.print(msg);
      pstream.flush();
    }
  }

  static void println(String msg) 
  {     
    if (DEBUG)
    {
      // Each line starts with the thread name, so output from several threads can be told apart.
      pstream.println(Thread.currentThread().getName() + "  " + msg);
      pstream.flush();
    }
  }

  public static void setDebug(boolean status) 
  { 
     DEBUG = status; 
     AQOracleDebug.setDebug(status);
  }

  public static void setLogStream(OutputStream stream)
  {
    logstream = stream;
    // Replaces the writer that every print and trace method uses; the previous stream is left
    // open.
    pstream = new PrintWriter(logstream);
  }

  public static void setTraceLevel(int level) 
  { 
     // Holds the level between 0 and 6, so 9 is stored as 6 and -1 as 0.
     if (level > 6) TRACE_LEVEL = 6;
     else if (level < 0) TRACE_LEVEL = 0;
     else TRACE_LEVEL = level;
     AQOracleDebug.setTraceLevel(level);
  }
  static void trace(int level, String tag, String msg) 
  {     
    // && binds tighter than ||, so a message is written when its level is within TRACE_LEVEL, or
    // when it is level 6 and syncDebug() is true. With TRACE_LEVEL 2, a level 1 message prints,
    // while a level 6 message prints only if syncDebug() is true.
    if ((AQjmsOracleDebug.TRACE_LEVEL >= level) ||
        (level == AQjmsOracleDebug.AQ_ORA_TR6)
        &&  AQjmsConstants.syncDebug())
    {             
       String time = "";
       // Adds a timestamp only from trace level 4 up; below that the separator is two spaces.
       if (AQjmsOracleDebug.TRACE_LEVEL >= AQjmsOracleDebug.AQ_ORA_TR4)
       {
          time = " [" + (new Date(System.currentTimeMillis())).toString() + "] ";
       }
       else time = "  ";

       pstream.println(Thread.currentThread().getName() + time + 
             tag + ":  " + msg);
       pstream.flush();
    }
  }
  static void traceErr(int level, String tag, Error err) 
  {   
    if ((AQjmsOracleDebug.TRACE_LEVEL >= level) ||
        (level == AQjmsOracleDebug.AQ_ORA_TR6)
        && AQjmsConstants.syncDebug())
    {
      String time = "";
      if (AQjmsOracleDebug.TRACE_LEVEL >= AQjmsOracleDebug.AQ_ORA_TR4)
        time = " [" + (new Date(System.currentTimeMillis())).toString() + "] ";
      else time = "  ";

      pstream.println(Thread.currentThread().getName() + time +
              tag + ": Error: " + err);

      // Prints the full stack trace only from trace level 5 up, and never for a null error.
      if ((AQjmsOracleDebug.TRACE_LEVEL >= AQjmsOracleDebug.AQ_ORA_TR5) && (err != null))
          err.printStackTrace(pstream);
      pstream.flush();
    }
  }

  static void traceEx(int level, String tag, Exception ex) 
  {   
    if ((AQjmsOracleDebug.TRACE_LEVEL >= level) ||
        (level == AQjmsOracleDebug.AQ_ORA_TR6)
        && AQjmsConstants.syncDebug())
    {
      String time = "";
      if (AQjmsOracleDebug.TRACE_LEVEL >= AQjmsOracleDebug.AQ_ORA_TR4)
        time = " [" + (new Date(System.currentTimeMillis())).toString() + "] ";
      else time = "  ";

      pstream.println(Thread.currentThread().getName() + time +
              tag + ": Exception: " + ex);

      // Same rule as in traceErr: from trace level 5 up, the stack trace follows the one-line
      // message.
      if ((AQjmsOracleDebug.TRACE_LEVEL >= AQjmsOracleDebug.AQ_ORA_TR5) && (ex != null))
          ex.printStackTrace(pstream);
      pstream.flush();
    }
  }

  static 
  {
    try
    {
      // Runs once when the class loads, so a later change to the property takes effect only
      // through setLogStream.
      String traceFile = System.getProperty("oracle.jms.traceFile");
      if (traceFile != null)
        logstream = new FileOutputStream(traceFile);
      else
        logstream = System.out;
    }
    catch(Exception ex)
    {
      // If the trace file cannot be opened, tracing falls back to standard output instead of
      // failing class loading.
      logstream = System.out;
    }
    pstream = new PrintWriter(logstream);
  }

}
