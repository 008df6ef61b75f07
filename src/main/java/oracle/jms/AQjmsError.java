/*
 * Builds the text for numbered JMS errors and throws it as an AQjmsException or as a standard
 * javax.jms exception subclass. Each throw method first formats its message through getMessage,
 * then raises the exception with the code attached. The resource bundle is looked up on first use
 * and kept in a static field.
 */
package oracle.jms;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

/**
 * Raises the JMS errors. The text of a code is "JMS-<code>: <text>", the text taken from the
 * AQjmsMessages bundle with the arguments filled in (a null argument shows as ""); a text
 * without arguments is given as it stands.
 */
public final class AQjmsError
{
  /**
   * Looked up on the first getMessage call and reused by every later one.
   */
  private static ResourceBundle bundle = null;

  private AQjmsError() { }

  private static String getMessage(int code, Object[] args)
  {
    String key = Integer.toString(code);
    if (bundle == null)
      bundle = ResourceBundle.getBundle("oracle.jms.AQjmsMessages");
    try
    {
      String text = bundle.getString(key);
      // With null args the bundle text is used unchanged, so quotes or braces in it are not read
      // as a MessageFormat pattern. With args, a text such as "bad {0}" and the argument "Q1"
      // gives "JMS-<code>: bad Q1".
      return "JMS-" + key + ": " + (args == null ? text : new MessageFormat(text).format(args));
    }
    catch (Exception ex)
    {
      // A missing key or a bad pattern gives this fallback text instead of an exception, so the
      // caller still throws its own code.
      return "Message [" + key + "] not found in 'AQjmsMessages'.";
    }
  }

  private static String getMessage(int code, String arg)
  {
    return getMessage(code, new Object[] { arg == null ? "" : arg });
  }

  public static String getMessage(int code)
  {
    // The cast picks the Object[] overload, because a bare null would be ambiguous between the
    // String and Object[] overloads.
    return getMessage(code, (Object[]) null);
  }

  public static void throwEx(int code) throws JMSException
  {
    throw new AQjmsException(getMessage(code), code);
  }

  public static void throwEx(int code, String arg) throws JMSException
  {
    throw new AQjmsException(getMessage(code, arg), code);
  }

  public static void throwEx(int code, String arg0, String arg1) throws JMSException
  {
    throw new AQjmsException(getMessage(code, new Object[] { arg0 == null ? "" : arg0,
                                                             arg1 == null ? "" : arg1 }), code);
  }

  public static void throwEx(int code, Exception linked) throws JMSException
  {
    throw new AQjmsException(getMessage(code), code, linked);
  }

  public static void throwEx(int code, String arg, Exception linked) throws JMSException
  {
    throw new AQjmsException(getMessage(code, arg), code, linked);
  }

  /** A message of the caller's own, with the code of the linked SQL error. */
  public static void throwEx(String msg, SQLException linked) throws JMSException
  {
    // The code here is the SQL error number, not a JMS code, so getErrorNumber returns the
    // database's number.
    throw new AQjmsException(msg, linked.getErrorCode(), linked);
  }

  public static void throwIllegalStateEx(int code, String arg) throws JMSException
  {
    // The standard javax.jms exceptions keep the code only as a string, while AQjmsException also
    // stores it as an int.
    throw new javax.jms.IllegalStateException(getMessage(code, arg), Integer.toString(code));
  }

  public static void throwInvalidDestEx(int code) throws JMSException
  {
    throw new InvalidDestinationException(getMessage(code), Integer.toString(code));
  }

  public static void throwMsgFormatEx(int code, String arg) throws JMSException
  {
    throw new AQjmsMessageFormatException(getMessage(code, arg), code);
  }

  public static void throwMsgNotReadableEx(int code) throws JMSException
  {
    throw new MessageNotReadableException(getMessage(code), Integer.toString(code));
  }

  public static void throwMsgNotWriteableEx(int code) throws JMSException
  {
    throw new MessageNotWriteableException(getMessage(code), Integer.toString(code));
  }

  public static void throwEOFileEx(int code, String arg) throws JMSException
  {
    throw new MessageEOFException(getMessage(code, arg), Integer.toString(code));
  }
}
