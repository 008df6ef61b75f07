package oracle.jms;

import java.util.Properties;

import javax.jms.Message;

/**
 * The default DispatchScheduler of a message listener. After a message the listener is polled
 * again at once; each empty poll then doubles the sleep from the minimum up to the maximum; after
 * an error it sleeps the listener retry time.
 */
public class AQjmsSimpleScheduler implements DispatchScheduler
{
  long m_min;
  long m_max;
  long m_retry;
  long m_next = 0;   // the sleep handed out next

  /**
   * The bounds come from the properties oracle.jms.minSleepTime, maxSleepTime and listenerRetry
   * (ms) in cfg, else from AQjmsConstants.
   */
  public AQjmsSimpleScheduler(Properties cfg)
  {
    m_min = getLong(cfg, "oracle.jms.minSleepTime", AQjmsConstants.getMinSleepTime());
    m_max = getLong(cfg, "oracle.jms.maxSleepTime", AQjmsConstants.getMaxSleepTime());
    m_retry = getLong(cfg, "oracle.jms.listenerRetry", AQjmsConstants.getListenerRetry());
    AQjmsOracleDebug.trace(4, "AQjmsSimpleScheduler-constructor",
        "min: " + m_min + ", max: " + m_max + ", retry: " + m_retry);
  }

  private static long getLong(Properties cfg, String key, long dflt)
  {
    // A missing key, a null cfg or a non-numeric value falls back to dflt; surrounding spaces are
    // ignored.
    String s = (cfg == null) ? null : cfg.getProperty(key);
    try {
      return (s == null) ? dflt : Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      return dflt;
    }
  }

  /** The sleep after an empty poll: the minimum first, then doubled up to the maximum. */
  long backOff()
  {
    // Starting from 0, the sleeps run min, 2*min, 4*min and so on, capped at max. Example: min 100
    // and max 1000 give 100, 200, 400, 800, 1000, 1000. Any value below min restarts at min.
    return (m_next < m_min) ? m_min : Math.min(2 * m_next, m_max);
  }

  public synchronized void feedData(Message msg)
  {
    m_next = (msg != null) ? 0 : backOff();
  }

  /**
   * type and e are not inspected; every error gives the same retry sleep.
   */
  public synchronized void feedException(int type, Exception e)
  {
    m_next = m_retry;
  }

  public synchronized long getNextSleepTime()
  {
    return m_next;
  }
}
