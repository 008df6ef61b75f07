package oracle.jms;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Topic;

/**
 * Receives the topic messages addressed to a receiver name by a recipient list, without a
 * subscription.
 */
public interface TopicReceiver extends MessageConsumer
{
  /**
   * The topic this receiver reads from; no subscription is made.
   */
  public Topic getTopic() throws JMSException;
}
