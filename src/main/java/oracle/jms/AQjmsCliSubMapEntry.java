package oracle.jms;

import javax.jms.Topic;

/**
 * A durable subscription of a client id in AQjmsClientSubscriberMap.
 */
class AQjmsCliSubMapEntry
{
  /**
   * Package-private and mutable. AQjmsClientSubscriberMap changes m_active under its lock. An
   * entry added from the database has only m_topic set.
   */
  Topic m_topic;
  String m_selector;
  boolean m_noLocal;
  String m_connectionID;       // connection that created it (noLocal refers to it)
  String m_transformation;
  boolean m_active;            // a TopicSubscriber on it is open

  AQjmsCliSubMapEntry(Topic topic, String selector, boolean noLocal, String connectionID,
                      String transformation, boolean active)
  {
    m_topic = topic;
    m_selector = selector;
    m_noLocal = noLocal;
    m_connectionID = connectionID;
    m_transformation = transformation;
    m_active = active;
  }
}
