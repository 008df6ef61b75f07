package oracle.jms;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jms.JMSException;

/**
 * A service run by AQjmsEventListener for each client connection. Implementations have a public
 * constructor taking the AQjmsEventListener.
 */
public interface Service
{
  /** Serves one client on the streams of its socket until done or stopped. */
  void serve(InputStream in, OutputStream out) throws IOException, JMSException;

  /** Asks serve to end. */
  void stopService();
}
