package oracle.jms;

import java.util.Properties;

import javax.jms.JMSException;

/**
 * The connection factory made for an XA reference in
 * AQjmsConnectionFactory.getObjectInstance (the XA interfaces themselves are not provided).
 */
public class AQjmsXAConnectionFactory extends AQjmsConnectionFactory
{
  /**
   * Package-private, so only code in oracle.jms builds this. The URL and properties go to the base
   * factory unchanged.
   */
  AQjmsXAConnectionFactory(String jdbcUrl, Properties info) throws JMSException
  {
    super(jdbcUrl, info);
  }

  /**
   * The arguments go to the base factory as given, with no XA-specific setting added.
   */
  AQjmsXAConnectionFactory(String host, String sid, int port, String driver)
      throws JMSException
  {
    super(host, sid, port, driver);
  }
}
