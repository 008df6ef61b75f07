package oracle.jms;

import java.util.Properties;

import javax.jms.JMSException;

/**
 * The queue connection factory made for an XA reference in
 * AQjmsConnectionFactory.getObjectInstance (the XA interfaces themselves are not provided).
 */
public class AQjmsXAQueueConnectionFactory extends AQjmsQueueConnectionFactory
{
  /**
   * Package-private, so only code in oracle.jms builds this. The URL and properties go to the base
   * factory unchanged.
   */
  AQjmsXAQueueConnectionFactory(String jdbcUrl, Properties info) throws JMSException
  {
    super(jdbcUrl, info);
  }

  /**
   * Host, sid, port and driver go to the base factory as given, with no XA-specific setting added.
   */
  AQjmsXAQueueConnectionFactory(String host, String sid, int port, String driver)
      throws JMSException
  {
    super(host, sid, port, driver);
  }
}
