package oracle.jms;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.Session;

/***************************************************************************
 * 
 * NAME
 *   AQjmsQueueBrowser.java -  Implementation of Oracle  QueueBrowser" class
 *
 * DESCRIPTION
 *
 *    AQjmsQueueBrowser extends AQjmsObject to implement JMS Queue Browser
 *    class in AQ JMS
 *
 **************************************************************************/

public class AQjmsQueueBrowser extends AQjmsObject  implements QueueBrowser,
Enumeration
{

    QueueReceiver         receiver;
    byte[]                next_msg_id;
    int                   dequeue_mode;
    int                   browse_counter;
    boolean               sel_msgid_flag = false;
    AQjmsSession          jms_sess;
    AQjmsSelector         b_selector;
    AQjmsDestination      jms_dest;
    AQjmsMessage          msg = null;
    AQjmsMessage          new_msg = null;

    Hashtable             msgid_seen = null;

    /**
     * Constructs a queue browser backed by a consumer on the given queue
     *
     * @param sess  the AQjmsSession object
     * @param dest  the Queue for which the browser object is created
     * @param mode  passed on to the underlying consumer
     * @param dequeue_mode the dequeue  mode for the browser
     * @param selector the message selector for the browser
     * @param b_selector the parsed selector
     * @param correlation passed on to the underlying consumer
     * @exception JMSException if an error occurs
     */
    AQjmsQueueBrowser(Session sess, Destination dest, int mode,
                      int dequeue_mode, String selector,
                      AQjmsSelector b_selector, Object correlation) 
        throws JMSException
    {
        // The browser registers itself as a closable object of the session, so closing the session
        // also closes it through localClose.
        super("QueueBrowser",(AQjmsSession)sess);

        jms_sess = (AQjmsSession)sess;
        this.dequeue_mode = dequeue_mode;
	jms_dest = (AQjmsDestination)dest;
        this.b_selector = b_selector;
        msgid_seen = new Hashtable();


        // All browsing goes through this consumer; the browser never dequeues by itself and relies
        // on the dequeue mode given here to leave messages in the queue.
        receiver = new AQjmsConsumer(jms_sess, dest, mode, dequeue_mode,
                                     selector, correlation,
                                     b_selector, null);
	((AQjmsSession)sess).attach(this);
    }
    /**
     * Called by the Application to close the QueueBrowser
     *
     * @exception JMSException throws JMSException
     */
    public void close() throws JMSException
    {
        super.close();
    }
    /**
     * Return an Enumeration of available Messages.
     *
     * @exception JMSException throws JMSException
     * @return returns AQjmsQueueBrowser as an Enumeration object.
     */
    public synchronized Enumeration getEnumeration() throws JMSException 
    {
        checkClosed("getEnumeration");
        return this;
    }
    /**
     * Returns the messageSelector associated with this Queue Browser object.
     *
     * @exception JMSException throws JMSException
     * @return returns the messageSelector.
     */
    public synchronized String getMessageSelector() throws JMSException 
    {
        checkClosed("getMessageSelector");
        return(receiver.getMessageSelector());
    }
    /**
     * Returns the Queue associated with this Queue Browser object.
     *
     * @exception JMSException throws JMSException
     * @return returns the queue.
     */
    public synchronized Queue getQueue() throws JMSException
    {
        checkClosed("getQueue");
        if (jms_dest != null)
          return jms_dest;
        else {
          AQjmsError.throwEx(143);
          return null;  // Not reached
        }
    }
    /**
     * hasMoreElements()  tests if this enumeration contains more elments.
     *
     * @return returns a boolean stating if this enumeration has more elements.
     */
    public boolean hasMoreElements() 
    {
      // Once a message-id selector has matched, no further message can match, so the queue is not
      // read again.
      if (sel_msgid_flag) {  // deq by msgid
        AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.hasMoreElements", 
                               "null message returned from receive-deq by msgid");
        return false;
      }
      else if (msg != null) {
          AQjmsOracleDebug.trace(5, "AQjmsQueueBrowser.hasMoreElements",
                                 "message already exists");
          return true;
      }
      else {
        try {
          // The message read here is kept in msg so that a later nextElement returns it instead of
          // reading past it.
          msg = (AQjmsMessage)receiver.receiveNoWait();
          if (msg == null) {
            AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.hasMoreElements", 
                               "null message returned from receive");
            return false;
          }
        }
        catch(JMSException e) { 
          // Enumeration cannot throw checked exceptions, so a receive failure is traced and
          // reported as the end of the enumeration.
          AQjmsOracleDebug.traceEx(3, 
                                 "AQjmsQueueBrowser.hasMoreElements - no message",
                                 e);
          if (e.getLinkedException() != null) {
            AQjmsOracleDebug.traceEx(3, 
                                 "AQjmsQueueBrowser.hasMoreElements - no message- linked ex",
                                   e.getLinkedException()); 
          }
          return false;
        }
        AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.hasMoreElements", 
                                 "received message");
        // Selector type 30 marks a selection by message id, which matches at most one message.
        if ((b_selector != null) && 
          (b_selector.getSelectorType() == 30))
        {                      // deq by msgid: only one message can match
          sel_msgid_flag = true;
        }
        return true;
      }
    }
    /**
     * Closes the underlying receiver, ignoring any error.
     */
    protected synchronized void localClose()
    {
        try {
                 // Errors from closing the receiver are swallowed so that closing the browser
                 // always completes.
                 AQjmsOracleDebug.trace(5, "AQjmsQueueBrowser.close", "closing receiver");
                 receiver.close();
            } catch (Exception e1) { }
    }
    /**
     * nextElement() - returns the next message of this queue Browser
     *
     * @exception NoSuchElementException if there is no further message
     * @return returns next message of this queue Browser
     */
    public synchronized Object nextElement() throws NoSuchElementException 
    {
       AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.nextElement", "entry");

       try {
         checkClosed("nextElement");
         // Uses the message already fetched by hasMoreElements first, and clears it so that it is
         // returned only once.
         if (msg != null) {
           new_msg = msg;
           msg = null;
         }
         else {
           // After the single message-id match has been returned, the enumeration is exhausted.
           if (sel_msgid_flag)   { // deq by msgid
             AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.nextElement", 
                                    "no such element exception - deq by msgid");
             throw new NoSuchElementException();
           }
           new_msg = (AQjmsMessage)receiver.receiveNoWait();  
           if (new_msg == null) {
             AQjmsOracleDebug.trace(3, "AQjmsQueueBrowser.nextElement", 
                                    "No such element exception");
             throw new NoSuchElementException();
           }
         }
         AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.nextElement", "exit");
         // Repeats the message-id check because nextElement may be called without a prior
         // hasMoreElements.
         if ((b_selector != null) && 
           (b_selector.getSelectorType() == 30))
         {                      // deq by msgid: only one message can match
           sel_msgid_flag = true;
         }
         // remember the message id for purgeSeen()
 	 try {
          String msgID = new_msg.getJMSMessageID();
         msgid_seen.put (msgID, msgID);
 	 } catch ( JMSException je)
         {
          AQjmsOracleDebug.traceEx( 3,
                 "AQjmsQueueBrowser.nextElement", je) ;
 	 }
         return new_msg;
       } 
       catch (JMSException e1) {
         AQjmsOracleDebug.traceEx(3, "AQjmsQueueBrowser.nextElement", e1);
         // Any JMS failure, including a closed browser, surfaces as NoSuchElementException to keep
         // to the Enumeration contract.
         throw new NoSuchElementException();
       }
    }

    /**
     * Removes from the queue every message returned by nextElement since the last purge, then
     * forgets them, so each id is purged once.
     */
    public void purgeSeen() throws JMSException
    {
      int msg_type;

      AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.purgeSeen", "entry");

      // Purging is allowed only in dequeue mode 2; in any other mode this throws error 124.
      if (dequeue_mode != 2)
      {
         AQjmsOracleDebug.trace(3, "AQjmsQueueBrowser.purgeSeen",
                                "invalid dequeue mode, not LOCKED");
         AQjmsError.throwEx(124);
      }

      String adt_type = jms_dest.getAdtType();

      // Payload class given to the consumer: 1 for the standard JMS payload types, 3 for
      // SYS.ANYDATA and 2 for any other type.
      if ((adt_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")) ||
          (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE")) ||
          (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")) ||
          (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")) ||
          (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")) || 
          (adt_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")))
        msg_type = 1;
      else if (adt_type.equalsIgnoreCase("SYS.ANYDATA")) 
        msg_type = 3;
      else
        msg_type = 2;

    ((AQjmsConsumer)receiver).purgeSeen(msgid_seen, msg_type);
    // Cleared only after a successful purge, so ids stay recorded if the purge throws.
    msgid_seen.clear();

    AQjmsOracleDebug.trace(4, "AQjmsQueueBrowser.purgeSeen", "purged");
    }

    public String  getTransformation()
    {
      // These accessors assume the receiver is an AQjmsConsumer, as the constructor always
      // creates.
      return ((AQjmsConsumer)receiver).getTransformation();
    }



    public void   setTransformation(String transformation)
    {
      ((AQjmsConsumer)receiver).setTransformation(transformation);
    }
}
