package oracle.jms;

import javax.jms.Message;

/**
 * Decides how long a message listener worker sleeps between polls. The worker feeds it every poll
 * result and every error, then asks for the next sleep time.
 */
public interface DispatchScheduler
{
  /** A message from the last poll, or null when the poll found none. */
  void feedData(Message msg);

  /**
   * An error of the given type: AQjmsConstants.SYSTEM_EXCEPTION (receive failed) or
   * LISTENER_EXCEPTION (onMessage threw).
   */
  void feedException(int type, Exception e);

  /** The time in ms to sleep before the next poll; 0 polls again at once. */
  long getNextSleepTime();
}
