/*
 * Extends TopicReceiver with receive overloads that take an AQjmsSignature, get and set methods
 * for the navigation mode, receiveNoData and receiveSignature variants with and without a timeout,
 * and transformation string accessors.
 */
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Message;

public interface AQjmsTopicReceiver extends TopicReceiver{
   public Message receive(AQjmsSignature signature) throws JMSException;
   public Message receive(long timeout, AQjmsSignature signature)
                  throws JMSException;
   public int getNavigationMode() throws JMSException;

   public void setNavigationMode(int mode) throws JMSException;
   public void receiveNoData() throws JMSException;
   public void receiveNoData(long timeout) throws JMSException;
   public Message receiveSignature() throws JMSException;
   public Message receiveSignature(long timeout) throws JMSException;
   public String getTransformation();
   public void   setTransformation(String prop);
}
