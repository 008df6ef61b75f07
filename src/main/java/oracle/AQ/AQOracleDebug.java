/*
 * Static switches decide what gets written. DEBUG gates println, and TRACE_LEVEL gates trace and
 * traceEx; each call names the lowest level at which it appears. Every write wraps the shared log
 * stream in a fresh PrintWriter, prefixes the thread name and flushes. setDebug and setTraceLevel
 * change the switches for the whole process.
 */
package oracle.AQ;

import java.io.PrintWriter;
import java.util.Date;

import oracle.jms.AQjmsOracleDebug;

/**
 * Tracing for the AQ classes: the sibling of oracle.jms.AQjmsOracleDebug, which forwards its
 * debug flag and trace level here. Lines go to AQjmsOracleDebug's log stream, so both layers
 * write to the same place.
 */
public class AQOracleDebug
{
  public static boolean DEBUG       = false;
  /**
   * Integer.getInteger falls back to 0 when the property is absent or not a number, so tracing
   * starts off.
   */
  private static int TRACE_LEVEL    = (Integer.getInteger(
                                        "oracle.jms.traceLevel", 0)).intValue();

  private AQOracleDebug()   { }

  private static PrintWriter out()
  {
    // The writer is created anew on each call, so each method has to flush it itself.
    return new PrintWriter(AQjmsOracleDebug.getLogStream());
  }

  static void println(String msg)
  {
    if (DEBUG)
    {
      PrintWriter pstream = out();
      pstream.println(Thread.currentThread().getName() + "  " + msg);
      pstream.flush();
    }
  }

  public static void setDebug(boolean status)
  {
     DEBUG = status;
  }

  public static void setTraceLevel(int level)
  {
     TRACE_LEVEL = level;
  }

  static void trace(int level, String tag, String msg)
  {
    if (TRACE_LEVEL >= level)
    {
       PrintWriter pstream = out();
       String time = "  ";
       // Timestamps appear only from level 4 up; at level 3, trace(3, "T", "m") prints "main  T:
       // m" on thread main.
       if (TRACE_LEVEL >= 4)
          time = " [" + (new Date(System.currentTimeMillis())).toString() + "] ";

       pstream.println(Thread.currentThread().getName() + time +
             tag + ":  " + msg);
       pstream.flush();
    }
  }

  static void traceEx(int level, String tag, Exception ex)
  {
    if (TRACE_LEVEL >= level)
    {
      PrintWriter pstream = out();
      String time = "  ";
      if (TRACE_LEVEL >= 4)
        time = " [" + (new Date(System.currentTimeMillis())).toString() + "] ";

      pstream.println(Thread.currentThread().getName() + time +
              tag + ": Exception: " + ex);

      // A stack trace is added only from level 5 up, and never for a null exception.
      if ((TRACE_LEVEL >= 5) && (ex != null))
          ex.printStackTrace(pstream);
      pstream.flush();
    }
  }
}
