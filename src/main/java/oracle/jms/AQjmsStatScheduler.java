package oracle.jms;

import java.util.Properties;

import javax.jms.Message;

/**
 * A DispatchScheduler that adapts to the observed arrival rate: after an empty poll it sleeps
 * until the next message is due by the average time between messages (within the minimum and
 * maximum sleep); when none is due or it is overdue, it backs off like AQjmsSimpleScheduler.
 */
public class AQjmsStatScheduler extends AQjmsSimpleScheduler
{
  private long m_last = -1;   // arrival time of the last message
  private long m_avg = -1;    // moving average of the time between messages

  public AQjmsStatScheduler(Properties cfg)
  {
    super(cfg);
  }

  public synchronized void feedData(Message msg)
  {
    long now = System.currentTimeMillis();
    if (msg != null)
    {
      if (m_last >= 0)
        m_avg = (m_avg < 0) ? now - m_last : (3 * m_avg + now - m_last) / 4;
      m_last = now;
      m_next = 0;
      return;
    }
    // The time left until the next expected arrival. Zero or less means nothing is due or it is
    // overdue, and the code falls back to backOff.
    long due = (m_avg < 0) ? 0 : m_last + m_avg - now;
    m_next = (due > 0) ? Math.max(m_min, Math.min(due, m_max)) : backOff();
    AQjmsOracleDebug.trace(5, "AQjmsStatScheduler.feedData",
        "average interval: " + m_avg + ", next sleep: " + m_next);
  }
}
