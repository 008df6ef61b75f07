/*
 * Enumerates messages from a topic through java.util.Enumeration. The constructor builds an
 * AQjmsConsumer with the given dequeue mode, selector and subscriber, then attaches the browser to
 * the session. hasMoreElements fetches one message ahead with receiveNoWait and caches it in msg,
 * and nextElement returns that cached message or fetches a fresh one. The JMS message ID of each
 * returned message is recorded in msgid_seen, which purgeSeen passes to the consumer and then
 * clears. Under a selector of type 30 the browser stops after the first message.
 */
package oracle.jms;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.Topic;

public
class AQjmsTopicBrowser extends AQjmsObject implements TopicBrowser,
                                                         Enumeration
{
  TopicReceiver receiver = null;
  byte[] next_msg_id = null;
  int dequeue_mode = 0;
  int browse_counter = 0;
  /**
   * Set once a message is fetched under a type-30 selector. From then on, hasMoreElements returns
   * false, and nextElement throws NoSuchElementException once no message is cached.
   */
  boolean sel_msgid_flag = false;
  AQjmsSession jms_sess = null;
  AQjmsSelector b_selector = null;
  AQjmsDestination jms_dest = null;
  /**
   * Message fetched ahead by hasMoreElements and not yet returned by nextElement; null when
   * nothing is cached.
   */
  AQjmsMessage msg = null;
  AQjmsMessage new_msg = null;
  /**
   * IDs of the messages nextElement has returned, each used as both key and value; purgeSeen
   * consumes this table and then empties it.
   */
  Hashtable msgid_seen = null;

  AQjmsTopicBrowser(Session sess, 
                    Destination dest,
                    int ack_mode, 
                    int mode,
                    String selector,
                    AQjmsSelector b_selector,
                    Object subscriber)
         throws JMSException
  {
    super("TopicBrowser", (AQjmsSession)sess);

    jms_sess = (AQjmsSession) sess;
    dequeue_mode = mode;

    jms_dest = (AQjmsDestination) dest;
    this.b_selector = b_selector;

    msgid_seen = new Hashtable();

    // create a receiver
    receiver = new AQjmsConsumer(jms_sess, dest, ack_mode,
                                 mode, selector, subscriber,
                                 b_selector, null);

    // attach the browser to the session 
    ((AQjmsSession)sess).attach(this);
  }

  public void close() throws JMSException
  {
    super.close();
  }

  public Enumeration getEnumeration() { return this; }

  public String getMessageSelector() throws JMSException
  {
    return ((MessageConsumer)receiver).getMessageSelector();
  }

  public Topic getTopic() throws JMSException
  {
    if (jms_dest != null)
      return (Topic) jms_dest;
    else
      AQjmsError.throwEx(166);

    return null;
  }

  public String getTransformation()
  {
    return ((AQjmsConsumer)receiver).getTransformation();
  }

  public boolean hasMoreElements()
  {
    if (sel_msgid_flag == true)
    {
      AQjmsOracleDebug.trace(4, 
        "AQjmsTopicBrowser.hasMoreElements",
        "null message returned from receive-deq by msgid");
      return false;
    }

    if (msg != null)
    {
      AQjmsOracleDebug.trace(5, 
        "AQjmsTopicBrowser.hasMoreElements", "message already exists");
      return true;
    }

    try
    {
      // Fetches without blocking and keeps the result in msg, so the next nextElement returns this
      // same message instead of fetching another.
      msg = (AQjmsMessage) ((MessageConsumer)receiver).receiveNoWait();
      if (msg == null)
      {
        AQjmsOracleDebug.trace(4, 
           "AQjmsTopicBrowser.hasMoreElements", 
           "null message returned from receive");
        return false;
      }
    }
    catch (JMSException e)
    {
      // Receive failures are logged and reported as no more elements, because Enumeration methods
      // cannot throw the checked JMSException.
      AQjmsOracleDebug.traceEx(3, 
        "AQjmsTopicBrowser.hasMoreElements - no message", e);
      return false;
    }

    AQjmsOracleDebug.trace(4,
                           "AQjmsTopicBrowser.hasMoreElements",
                           "received message");

    // selecting by message id yields at most one message
    if ( b_selector != null && 
         b_selector.getSelectorType() == 30)
      sel_msgid_flag = true;

    return true;
  }

  public void localClose()
  {
    try 
    {
      AQjmsOracleDebug.trace(5, "AQjmsTopicBrowser.close", "closing receiver");
      ((MessageConsumer)receiver).close();
    } 
    catch (Exception e) 
    {
      // ignore
    }
  }

  public Object nextElement() throws NoSuchElementException
  {
    AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.nextElement", "entry");
    try
    {
      // A message cached by hasMoreElements is handed out first and the cache cleared, so each
      // fetched message is returned exactly once.
      if (msg != null)
      {
        new_msg = msg;
        msg   = null;
      }
      else
      {
        if (sel_msgid_flag == true)
        {
          AQjmsOracleDebug.trace(4, 
            "AQjmsTopicBrowser.nextElement",
            "no such element exception - deq by msgid");
          throw new NoSuchElementException();
        }
        else
        {
          new_msg = (AQjmsMessage) ((MessageConsumer)receiver).receiveNoWait();
          if (new_msg == null)
          {
            AQjmsOracleDebug.trace(3, 
                "AQjmsTopicBrowser.nextElement", "no such element exception");
            throw new NoSuchElementException();
          }
        }
      }
      AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.nextElement", "exit");

      if ( b_selector != null &&
           b_selector.getSelectorType() == 30)
        sel_msgid_flag = true;
    }
    catch (JMSException e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsTopicBrowser.nextElement", e);
      // Converted to NoSuchElementException, the unchecked exception Enumeration.nextElement is
      // allowed to throw.
      throw new NoSuchElementException();
    }

    try
    {
      // add the msgid to the hashtable
      String msgid = new_msg.getJMSMessageID();
      // If reading the ID fails, recording is skipped and that message is left out of a later
      // purgeSeen.
      msgid_seen.put(msgid, msgid);
    }
    catch (JMSException e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsTopicBrowser.nextElement", e);
      // dont do anything
    }

    return new_msg;
  }
  
  public void purgeSeen() throws JMSException
  {
    int    msg_type = -1;

    AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.purgeSeen", "entry");
    // Only dequeue mode 2, which the trace calls LOCKED, is accepted; any other mode raises error
    // 124.
    if (dequeue_mode != 2)
    {
      AQjmsOracleDebug.trace(3, 
                             "AQjmsTopicBrowser.purgeSeen",
                             "invalid dequeue mode, not LOCKED");
      AQjmsError.throwEx(124);
    }

    String adtType = jms_dest.getAdtType();
    // Matching ignores case. The six SYS.AQ$_JMS_* payload types give code 1, SYS.ANYDATA gives 3,
    // and any other type gives 2; for example, sys.aq$_jms_text_message yields 1.
    if (   adtType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")
        || adtType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE")
        || adtType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")
        || adtType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")
        || adtType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")
        || adtType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE") )
       msg_type = 1;
    else if (adtType.equalsIgnoreCase("SYS.ANYDATA"))
       msg_type = 3;
    else
       msg_type = 2;

    // call purgeSeen
    ((AQjmsConsumer)receiver).purgeSeen(msgid_seen, msg_type);

    // clear the table
    msgid_seen.clear();

    AQjmsOracleDebug.trace(4, "AQjmsTopicBrowser.purgeSeen", "purged");
  }

  public void setTransformation(String transformation)
  {
    ((AQjmsConsumer)this.receiver).setTransformation(transformation);
  }
}
