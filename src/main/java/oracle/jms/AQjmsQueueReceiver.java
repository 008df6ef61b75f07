package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueReceiver;

/***************************************************************************
 * 
 * NAME
 *   AQjmsQueueReceiver.java - Oracle AQjms Queue Receiver interface
 *
 * DESCRIPTION
 *
 * AQjmsQueueReceiver is the interface for implementing the Oracle AQjms Queue
 * Receivers in OSDT
 *
 ***************************************************************************/

public interface AQjmsQueueReceiver extends QueueReceiver
{
  /**
   * Gets the navigation mode the receiver uses when dequeuing.
   */
  public int     getNavigationMode() throws  JMSException;
  public Message receive(long timeout, AQjmsSignature sig) throws JMSException;
  public Message receive(AQjmsSignature sig) throws JMSException;
  public Message receiveSignature(long timeout) throws JMSException;
  public Message receiveSignature() throws JMSException;

  public String  getTransformation();
  public void    setTransformation(String transformation);
  /**
   * Dequeues without returning the message payload.
   */
  public void    receiveNoData() throws JMSException;
  public void    receiveNoData(long timeout) throws JMSException;
  /**
   * The mode set here applies to subsequent receive calls.
   */
  public void   setNavigationMode(int dequeue_mode) throws  JMSException; 

}
