/*
 * Extends the JMS TopicSubscriber with the same signature-based receive, navigation mode,
 * receiveNoData and receiveSignature operations as AQjmsTopicReceiver, each with and without
 * timeouts, but without the transformation accessors.
 */
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TopicSubscriber;

public interface AQjmsTopicSubscriber extends TopicSubscriber{
public Message receive(AQjmsSignature signature) throws JMSException;
public Message receive(long timeout, AQjmsSignature signature)
                   throws JMSException;
public int getNavigationMode() throws JMSException;

public void setNavigationMode(int mode) throws JMSException;
public void receiveNoData() throws JMSException;
public void receiveNoData(long timeout) throws JMSException;
public Message receiveSignature() throws JMSException;
public Message receiveSignature(long timeout) throws JMSException;
}
