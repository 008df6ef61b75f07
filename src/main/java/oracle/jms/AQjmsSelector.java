package oracle.jms;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;

/**
 * A JMS message selector translated for AQ. On a queue, a selector that is only
 * JMSMessageID = 'ID:<hex>' dequeues by message id, and one that is only JMSCorrelationID = '<text>'
 * (with no LIKE wildcard) by correlation; any other becomes a dequeue condition. On a topic it
 * becomes a subscriber rule. On a topic with a user ADT payload the selector is an AQ rule on the
 * payload and is taken as it is.
 */
class AQjmsSelector
{
  /**
   * Matches only when the whole selector is a lone JMSMessageID equality, with an even number of
   * hex digits after 'ID:'. Example: 'ID:0A1B' gives the two bytes 0x0A and 0x1B.
   */
  private static final Pattern MSGID =
      Pattern.compile("\\s*JMSMessageID\\s*=\\s*'ID:((?:[0-9A-Fa-f]{2})+)'\\s*");
  /**
   * The captured text may not hold a quote, %, _ or backslash, so no LIKE wildcard or escape
   * reaches a correlation dequeue. An empty value is allowed.
   */
  private static final Pattern CORRID =
      Pattern.compile("\\s*JMSCorrelationID\\s*=\\s*'([^'%_\\\\]*)'\\s*");

  String m_selector;
  private int m_type;
  private String m_rule;
  private byte[] m_msgid;
  private String m_corrid;

  /**
   * @param destType      AQjmsConstants.QUEUE or TOPIC
   * @param destPloadType AQjmsConstants.DESTPLOAD_JMSTYPE, DESTPLOAD_USERADT or DESTPLOAD_ANYDATA
   * @exception InvalidSelectorException (JMS-159) if the selector does not parse, or is a dequeue
   *            condition on a database before 8.2
   */
  AQjmsSelector(String selector, int destType, int destPloadType,
      boolean is82compatible, boolean compliant) throws JMSException
  {
    Matcher m;
    m_selector = selector;
    // The checks run in order: message id, then correlation (both only on a queue), then the ADT
    // rule, then the parser. m is assigned inside each condition and is used in that branch.
    if (destType == AQjmsConstants.QUEUE && (m = MSGID.matcher(selector)).matches())
    {
      String hex = m.group(1);
      m_type = AQjmsConstants.SEL_MSGID;
      m_msgid = new byte[hex.length() / 2];
      // Each pair of hex digits becomes one byte; values above 0x7F become negative through the
      // cast.
      for (int i = 0; i < m_msgid.length; i++)
        m_msgid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    else if (destType == AQjmsConstants.QUEUE && (m = CORRID.matcher(selector)).matches())
    {
      m_type = AQjmsConstants.SEL_CORRID;
      m_corrid = m.group(1);
    }
    else if (destType == AQjmsConstants.TOPIC
        && destPloadType == AQjmsConstants.DESTPLOAD_USERADT)
    {
      m_type = AQjmsConstants.ADT_RULE;
      m_rule = selector;
    }
    else
    {
      // before 8.2 a dequeue takes no condition
      if (destType == AQjmsConstants.QUEUE && !is82compatible)
        throwInvalid(null);
      m_type = (destType == AQjmsConstants.QUEUE) ? AQjmsConstants.SEL_DEQCND
                                                  : AQjmsConstants.SUBS_RULE;
      // the grammar's rule ends with ';'
      AQjmsParser parser = new AQjmsParser(new StringReader(selector + ";"));
      parser.setDestPayloadType(destPloadType);
      parser.setCompliant(compliant);
      try {
        m_rule = parser.SubscriberRule();
      } catch (ParseException e) {
        throwInvalid(e);
      } catch (TokenMgrError e) {
        // A lexer failure is an Error, not a ParseException, so it is wrapped to reach the caller
        // as the same InvalidSelectorException.
        throwInvalid(new AQjmsParseException(e.getMessage(), 100));
      }
    }
    AQjmsOracleDebug.trace(5, "AQjmsSelector-constructor",
        "selector: " + selector + ", type: " + m_type + ", rule: " + m_rule);
  }

  /**
   * Always throws error 159 with the selector text; a non-null cause becomes the linked exception.
   */
  private void throwInvalid(Exception cause) throws JMSException
  {
    AQjmsOracleDebug.trace(3, "AQjmsSelector-constructor", "invalid selector: " + m_selector);
    InvalidSelectorException ex = new InvalidSelectorException(
        AQjmsError.getMessage(159).replace("{0}", m_selector), "159");
    if (cause != null)
      ex.setLinkedException(cause);
    throw ex;
  }

  /** AQjmsConstants.SUBS_RULE, SEL_CORRID, SEL_MSGID, ADT_RULE or SEL_DEQCND. */
  int getSelectorType()
  {
    return m_type;
  }

  /** The subscriber rule or dequeue condition in SQL. */
  String getRule()
  {
    return m_rule;
  }

  /** The rule of a user ADT topic, null for other selectors. */
  String getAdtRule()
  {
    return (m_type == AQjmsConstants.ADT_RULE) ? m_rule : null;
  }

  byte[] getSelectorMessageId()
  {
    return m_msgid;
  }

  String getSelectorCorrelationId()
  {
    return m_corrid;
  }

  String getSelectorString()
  {
    return m_selector;
  }
}
