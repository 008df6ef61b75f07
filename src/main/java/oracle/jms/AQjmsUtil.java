package oracle.jms;

import javax.jms.JMSException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Small helpers of the factories and sessions.
 */
class AQjmsUtil
{
  private AQjmsUtil() { }

  /** Looks name up in the default JNDI context; the object must be an instance of expected. */
  static Object lookupObject(String name, Class expected) throws JMSException
  {
    Object obj = null;
    try
    {
      // Creates a new default InitialContext on each call. A naming failure becomes error 205
      // carrying the cause.
      obj = new InitialContext().lookup(name);
    }
    catch (NamingException e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsUtil.lookupObject", e);
      AQjmsError.throwEx(205, e);
    }
    // A null lookup result also fails this check and is reported as "null".
    if (!expected.isInstance(obj))
      AQjmsError.throwEx(156, (obj == null) ? "null" : obj.getClass().getName());
    return obj;
  }

  /** Same topic: the complete names (owner.name) are equal ignoring case; two nulls are equal. */
  static boolean topicEquals(AQjmsDestination t1, AQjmsDestination t2) throws JMSException
  {
    if (t1 == null || t2 == null)
      return t1 == t2;
    String n1 = t1.getCompleteName();
    String n2 = t2.getCompleteName();
    // Example: "OWNER.TOPIC" equals "owner.topic"; a null name equals only another null name.
    return (n1 == null) ? (n2 == null) : n1.equalsIgnoreCase(n2);
  }

  /** Same selector: null and "" are alike, otherwise the trimmed texts are equal. */
  static boolean selectorEquals(String s1, String s2)
  {
    String a = (s1 == null) ? "" : s1.trim();
    String b = (s2 == null) ? "" : s2.trim();
    // Null, "" and blanks all match, but the comparison is case-sensitive.
    return a.equals(b);
  }
}
