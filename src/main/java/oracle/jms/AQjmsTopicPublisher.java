/*
 * Extends the JMS TopicPublisher with publish overloads that take an explicit AQjmsAgent recipient
 * list, optionally with a topic and per-message delivery mode, priority and time to live, plus get
 * and set methods for a transformation string.
 */
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicPublisher;

public interface AQjmsTopicPublisher extends TopicPublisher {
   
   public void publish(Message msg, AQjmsAgent[] recipList) throws JMSException;
   public void publish(Message msg, AQjmsAgent[] recipList, int JMSDeliveryMode,
                       int JMSPriority, long JMSTimeToLive) throws JMSException;
   public void publish(Topic topic, Message msg, AQjmsAgent[] recipList) 
                       throws JMSException;
   public void publish(Topic topic, Message msg, AQjmsAgent[] recipList,
                       int JMSDeliveryMode, int JMSPriority, 
                       long JMSTimeToLive) throws JMSException;
   public String getTransformation();
   public void   setTransformation(String prop);
}
