package oracle.jms;

import oracle.AQ.AQQueueProperty;

/**
 * The queue properties of a JMS destination (type, retries, retry interval, retention, comment).
 */
public class AQjmsDestinationProperty extends AQQueueProperty
{
  public AQjmsDestinationProperty()
  {
  }

  /** Copies the properties read from an AQ queue. */
  public AQjmsDestinationProperty(AQQueueProperty src)
  {
    // The queue type is set on the inherited field; the rest goes through the setters.
    type = src.getQueueType();
    setMaxRetries(src.getMaxRetries());
    setRetryInterval(src.getRetryInterval());
    setRetentionTime(src.getRetentionTime());
    setComment(src.getComment());
  }
}
