/*
 * Holds the settings of one dequeue as plain mutable fields with getters and setters. Nothing here
 * checks a value, so any int given to a mode, visibility or wait setter is stored as it is. The
 * constants fall into four groups: dequeue mode, navigation, visibility and wait. Each field
 * starts at the constant shown on its declaration. A new instance therefore removes the next
 * message, becomes visible on commit and blocks until a message arrives. The reference fields stay
 * null until they are set.
 */
package oracle.AQ;

/**
 * Options of a dequeue. The int values are bound as they are, so they are the database's codes;
 * the defaults are: remove, next message, on commit, wait forever.
 */
public class AQDequeueOption
{
  /**
   * Dequeue mode codes, stored in dequeue_mode through setDequeueMode.
   */
  public static final int DEQUEUE_BROWSE = 1;
  public static final int DEQUEUE_LOCKED = 2;
  public static final int DEQUEUE_REMOVE = 3;
  public static final int DEQUEUE_REMOVE_NODATA = 4;

  /**
   * Navigation codes, stored in navigation_mode through setNavigationMode.
   */
  public static final int NAVIGATION_FIRST_MESSAGE = 1;
  public static final int NAVIGATION_NEXT_TRANSACTION = 2;
  public static final int NAVIGATION_NEXT_MESSAGE = 3;

  public static final int VISIBILITY_IMMEDIATE = 1;
  public static final int VISIBILITY_ONCOMMIT = 2;

  /**
   * These are sentinels for wait_time: -1 blocks with no limit, and 0 returns at once; any other
   * value is kept unchecked.
   */
  public static final int WAIT_FOREVER = -1;
  public static final int WAIT_NONE = 0;

  private String consumer_name;
  /**
   * setMessageId and getMessageId hand over the same array without copying it, so a later change
   * by the caller shows up here.
   */
  private byte[] msg_id;
  private String correlation;
  private int dequeue_mode = DEQUEUE_REMOVE;
  private int navigation_mode = NAVIGATION_NEXT_MESSAGE;
  private int visibility = VISIBILITY_ONCOMMIT;
  private int wait_time = WAIT_FOREVER;
  private String condition;
  /**
   * Null until setSignature is called; the field is only stored and returned.
   */
  private AQSignature signature;
  private String transformation;

  public AQDequeueOption()
  {
  }

  public String getConsumerName()               { return consumer_name; }
  public void setConsumerName(String name)      { consumer_name = name; }

  public byte[] getMessageId()                  { return msg_id; }
  public void setMessageId(byte[] id)           { msg_id = id; }

  public String getCorrelation()                { return correlation; }
  public void setCorrelation(String corr)       { correlation = corr; }

  public int getDequeueMode()                   { return dequeue_mode; }
  public void setDequeueMode(int mode)          { dequeue_mode = mode; }

  public int getNavigationMode()                { return navigation_mode; }
  public void setNavigationMode(int mode)       { navigation_mode = mode; }

  public int getVisibility()                    { return visibility; }
  public void setVisibility(int visibility)     { this.visibility = visibility; }

  /** Seconds to wait for a message; WAIT_FOREVER or WAIT_NONE. */
  public int getWaitTime()                      { return wait_time; }
  public void setWaitTime(int seconds)          { wait_time = seconds; }

  /** Condition on the message properties or payload (a SQL boolean expression). */
  public String getCondition()                  { return condition; }
  public void setCondition(String condition)    { this.condition = condition; }

  public AQSignature getSignature()             { return signature; }
  public void setSignature(AQSignature sig)     { signature = sig; }

  public String getTransformation()             { return transformation; }
  public void setTransformation(String name)    { transformation = name; }
}
