package oracle.jms;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Topic;

/**
 * Browses the messages waiting for one subscriber of a topic without removing them; the topic
 * counterpart of javax.jms.QueueBrowser.
 */
public interface TopicBrowser
{
  /**
   * Enumerates the subscriber's waiting messages; browsing leaves them queued, and only purgeSeen
   * removes any.
   */
  public Enumeration getEnumeration() throws JMSException;
  public String getMessageSelector() throws JMSException;
  public Topic getTopic() throws JMSException;
  /** Removes the messages seen so far (locked browsers only). */
  public void purgeSeen() throws JMSException;
  public void close() throws JMSException;
  public String getTransformation();
  public void setTransformation(String transformation);
}
