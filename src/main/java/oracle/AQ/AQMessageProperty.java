package oracle.AQ;

import java.util.Date;
import java.util.Vector;

/**
 * The properties of an AQ message. Enqueue binds them as they are, so the defaults are the
 * database's: priority 1, no delay (0), never expire (-1). Dequeue fills in all of them.
 */
public class AQMessageProperty
{
  private int priority = 1;
  private int delay = 0;
  /**
   * This is a long, unlike delay. -1 is the never-expire value and is bound as it is.
   */
  private long expiration = -1;
  private String correlation;
  /**
   * attempts, state, enqueue_time and sender stay 0 or null on a property that did not come from a
   * dequeue.
   */
  private int attempts;
  /**
   * A raw Vector: nothing checks that its elements are AQAgent.
   */
  private Vector recipients;           // of AQAgent
  private String exception_queue;
  private Date enqueue_time;
  private int state;
  private AQAgent sender;
  private byte[] orig_msgid;
  private AQSignature signature;

  public AQMessageProperty()
  {
  }

  public int getPriority()                   { return priority; }
  public void setPriority(int priority)      { this.priority = priority; }

  /** Delay in seconds before the message can be dequeued. */
  public int getDelay()                      { return delay; }
  /**
   * There is no range check; a negative value is stored and bound as given.
   */
  public void setDelay(int delay)            { this.delay = delay; }

  /** Seconds the message stays available once ready; -1 = never expires. */
  public long getExpiration()                { return expiration; }
  public void setExpiration(long expiration) { this.expiration = expiration; }

  public String getCorrelation()             { return correlation; }
  public void setCorrelation(String corr)    { correlation = corr; }

  public int getAttempts()                   { return attempts; }
  public void setAttempts(int attempts)      { this.attempts = attempts; }

  /** Recipients (AQAgent elements) overriding the queue's subscribers. */
  public Vector getRecipientList()           { return recipients; }
  /**
   * The Vector is stored by reference, and its elements are not checked.
   */
  public void setRecipientList(Vector list)  { recipients = list; }

  public String getExceptionQueue()          { return exception_queue; }
  public void setExceptionQueue(String q)    { exception_queue = q; }

  public Date getEnqueueTime()               { return enqueue_time; }
  public void setEnqueueTime(Date time)      { enqueue_time = time; }

  public int getState()                      { return state; }
  public void setState(int state)            { this.state = state; }

  public AQAgent getSender()                 { return sender; }
  public void setSender(AQAgent sender)      { this.sender = sender; }

  public byte[] getOrigMessageId()           { return orig_msgid; }
  /**
   * Kept by reference, not copied.
   */
  public void setOrigMessageId(byte[] id)    { orig_msgid = id; }

  public AQSignature getSignature()          { return signature; }
  public void setSignature(AQSignature sig)  { signature = sig; }
}
