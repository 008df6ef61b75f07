/*
 * Enqueues JMS messages into database queue tables, either one at a time or as a batch. Every
 * public send, publish and bulkSend overload picks a destination (the one passed in or the
 * producer's own) and fills missing delivery mode, priority and time-to-live from producer fields.
 * It then funnels into enqueue for a single message or bulkEnqueue for an array. Both paths
 * convert foreign and header-only messages into this provider's message classes, check each class
 * against the queue's ADT type, bind payload and properties to a session-supplied callable
 * statement, and write message IDs and headers back. Outside a session transaction each call
 * commits at once.
 */
package oracle.jms;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.Topic;

import oracle.AQ.AQOracleAgent;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

/**
 * One class serves as both queue sender and topic publisher. The kind code fixed at construction
 * decides which producer-bound entry points are allowed, while the overloads that take a
 * destination choose queue or topic on each call from the destination's own flag.
 */
public class AQjmsProducer extends AQjmsObject
                       implements AQjmsQueueSender, AQjmsTopicPublisher
{
  /**
   * Owning session. It supplies the database connection, the prepared enqueue statements, OCI
   * handles and commit control; localClose sets it to null, and isProducerClosed tests for exactly
   * that.
   */
  AQjmsSession jms_sess;
  /**
   * Destination bound at creation; may be null, in which case only the overloads taking a
   * destination work and the producer-bound ones throw UnsupportedOperationException.
   */
  AQjmsDestination prod_dest;
  /**
   * Kind code set by the creator: getQueue requires 10, getTopic and the producer-bound publish
   * overloads require 20, and send(Message) and bulkSend(Message[]) accept 10 or 30.
   */
  int type;
  /**
   * Holds the value last passed to setDisableMessageID, true at construction; the enqueue paths in
   * this class never read it.
   */
  boolean msgid_enabled;
  /**
   * Holds the value last passed to setDisableMessageTimestamp, true at construction; the enqueue
   * paths stamp JMSTimestamp on every message regardless.
   */
  boolean timestamp_enabled;
  /**
   * Default priority for overloads that take none, stored unchecked by setPriority.
   */
  int m_priority;
  /**
   * Default time-to-live in milliseconds; both enqueue paths treat 0 and -1 as no expiration.
   */
  long m_timetolive;
  /**
   * Default delivery mode; setDeliveryMode keeps it to 1 or 2.
   */
  int del_mode;
  /**
   * Transformation name sent with every enqueue, null until setTransformation is called.
   */
  private String transfxm;
  /**
   * Connection ID of the owning JMS connection, read once here and stamped as
   * JMS_OracleConnectionID on each non-ADT message sent to a topic.
   */
  private String connection_id; 

  /**
   * Every field is set before session.attach, so the session never holds a producer whose defaults
   * are still unset.
   */
  AQjmsProducer(AQjmsSession session, AQjmsDestination destination, int typ)
  throws JMSException
  {
    super ("Producer", session);
    jms_sess = session;
    prod_dest = destination;
    type = typ;
    // 2 is the persistent delivery mode, matching the JMS constant.
    del_mode = 2;
    // Compliant sessions start at priority 4 and others at 1; the no-priority overloads pass
    // whichever value is current at call time.
    m_priority = (jms_sess.getCompliant()) ? 4 : 1;
    // -1 means no expiration to both enqueue paths.
    m_timetolive = -1L;
    timestamp_enabled = true;
    msgid_enabled = true;
    transfxm = null; 
    // Captured once, so every topic message from this producer carries the same connection ID.
    connection_id = jms_sess.jms_conn.getConnectionID(); 
    session.attach(this);
  }
 /**
  * Bulk-enqueues the messages to the destination with one array enqueue
  * call, after converting foreign and header-only messages and checking
  * the message types.
  */
  synchronized void bulkEnqueue(AQjmsDestination dest,
                                int              queueness,
                                Message   [      ] message,
                                int       [      ] delMode,
                                int       [      ] priority,
                                long      [      ] timeToLive,
                                Integer          sequenceDeviation,
                                byte      [      ] msgIdArray,
                                boolean          use_ocisend,
                                AQjmsAgent[   ][ ] recipLists)
  throws JMSException
  {
    // Declared outside the try so the SQLException handler can pass the statement to the session
    // for destruction.
    OracleCallableStatement stmt = null;
    // Type map of the session's database connection, filled below with the Java classes the driver
    // must build for named SQL types.
    Hashtable ht = null;
    
    // Error collection read back from out parameter 10; null when the database reports no
    // per-message errors.
    AQjmsArrayErrors arrErrs = null;
    ARRAY             msgProperties = null;
    ARRAY             msgArray      = null;
    ARRAY             msgIDArray    = null;
    AQjmsArrayErrorInfo[] arrErrInfo = null;
    AQjmsException aqEx = null;
    AQjmsConnection jmsConn;
    // Keeps the caller's objects, because message[i] is overwritten in place with converted
    // copies; the last loop copies headers from each copy back onto its original.
    Message origMessages[] = null;
            
    String  methodName = "AQjmsProducer.bulkEnqueue";

    AQjmsOracleDebug.trace(4, methodName, "entry");

    try {
    if (dest == null)       
    {
      AQjmsError.throwEx(127);
    }
      
    // One timestamp serves the whole batch, both as each JMSTimestamp and as the base for each
    // absolute expiration.
    Date dTime = new Date();

    jmsConn = jms_sess.getJmsConnection();

    // Never read in this method; payload handling for each ADT type is done by
    // convertToORADATAArray.
    boolean is_anydata_q = dest.getAdtType().equalsIgnoreCase("SYS.ANYDATA");

    // bulk enqueue never goes through OCI
    boolean use_of_oci = false;

    // Fully qualified queue name, bound as statement parameter 1.
    String q_name = dest.getCompleteName();
    
    AQjmsOracleDebug.trace(5, methodName, "q_name: " + q_name);

    //Get a db connection for payload conversion
    Connection connection = null;
    // Any failure getting the connection or its type map, including a connection that is not an
    // OracleConnection, becomes error 112.
    try {
      connection = jms_sess.getDBConnection();
      ht = (Hashtable)((OracleConnection)connection).getTypeMap();
    }catch (Exception ex){
      AQjmsError.throwEx(112) ;
    }

    boolean isJMSTYPEQueue = "SYS.AQ$_JMS_MESSAGE".equalsIgnoreCase(dest.getAdtType());

    // A null array fails with 133; a zero-length array is not refused here and goes on through the
    // conversions with nothing to do.
    if (message == null)
    {
      AQjmsError.throwEx(133) ;
    }
    // Each missing per-message array is built from the matching producer default, one entry per
    // message. For three messages with m_priority 4 and no priority array, priority becomes {4, 4,
    // 4}. Arrays that are supplied are used as given and must be at least as long as message.
    if (delMode == null)
    {
       delMode = new int[message.length];
       for (int i=0; i< message.length; i++)
        delMode[i] = del_mode;
    }
    if (priority == null)
    {
       priority = new int[message.length];
       for (int i=0; i< message.length; i++)
        priority[i] = m_priority;
    }
    if (timeToLive == null)
    {
       timeToLive = new long[message.length];
       for (int i=0; i< message.length; i++)
        timeToLive[i] = m_timetolive;
    }
    // The queue's ADT type name drives both the header-only conversion and the class check below.
    String adtType = dest.getAdtType();

    //adjust message headers and obtain the array container by converting to array of ORADATA
    origMessages = new Message[message.length];
    // Each element goes through three steps in order: foreign conversion, header-only conversion
    // (which needs the already converted object), then the class check against the queue type. A
    // null element fails with 133, though elements before it have already been replaced in the
    // array.
    for (int i=0; i< message.length; i++)
    {
      if (message[i] == null)
      {
        AQjmsError.throwEx(133);
      }
      // Convert foreign JMS Client's messages to JMS Provider messages
      origMessages[i] = message[i];
      // Returns the same object for provider messages, so origMessages[i] != message[i] later
      // marks exactly the converted elements.
      message[i] = convertForeignMessage(jms_sess, message[i]);

      // Header-only messages get the subtype that matches the queue's ADT type.
      message[i] = convertHeaderMessage(message[i], adtType);
      // Check if message being enqueued is valid with respect to the 
      // queue
      checkMessageType(dest, message[i], use_of_oci);

    }
    // Built from converted messages only, which is why every element can be cast to AQjmsMessage
    // inside. It carries per-message priority, expiration, delay, exception queue, signature,
    // recipients, sender and correlation ID.
    msgProperties = convertToMessagePropertyArray(message, delMode, priority, timeToLive, recipLists, connection);

    // If JMS message is header only - then set the 
    // JMS_OracleHeaderOnly property to 'yes'
    for ( int i = 0; i < message.length; i++)
    {
      // These properties land in each message's property hashtable, which getHeaderWithProperties
      // copies into the header sent with the payload, so this loop must run before
      // convertToORADATAArray.
      if ( ((AQjmsMessage)message[i]).isHeaderOnly())
        ((AQjmsMessage)message[i]).setStringProperty2("JMS_OracleHeaderOnly", "yes");

      // ADT messages do not carry the delivery mode property
      if (!(message[i] instanceof AQjmsAdtMessage))
        ((AQjmsMessage)message[i]).setStringProperty2("JMS_OracleDeliveryMode", String.valueOf(delMode[i]));
      // Every message in the batch gets the same timestamp taken at the top of the method.
      message[i].setJMSTimestamp(dTime.getTime());
      // Only topic destinations get the connection ID, and ADT messages get neither this nor the
      // delivery-mode property.
      if (dest.isTopic() && !(message[i] instanceof AQjmsAdtMessage))
        ((AQjmsMessage)message[i]).setStringProperty2("JMS_OracleConnectionID", connection_id);
    }
    // Payload conversion must come after the loops above, because it reads the converted message
    // objects and the properties just set on them.
    msgArray = convertToORADATAArray(message, dest, jmsConn, connection);
    
      // use_of_oci is always false in this method, so this block always runs.
      if (!use_of_oci)
      {
        // Registers the classes the driver uses for agent, signature, recipient, message-property
        // and array-error objects, so the property array and the error out parameter bind and read
        // as these types. A missing class raises ClassNotFoundException, reported as 146.
        ht.put("SYS.AQ$_AGENT",                Class.forName("oracle.AQ.AQOracleAgent"));
        ht.put("SYS.AQ$_SIG_PROP",             Class.forName("oracle.jms.AQjmsSignature"));
        ht.put("SYS.AQ$_RECIPIENTS",           Class.forName("oracle.jms.AQjmsRecipients"));
        ht.put("SYS.AQ$_MESSAGE_PROPERTY",     Class.forName("oracle.jms.AQjmsMessageProperty"));
        ht.put("SYS.AQ$_JMS_ARRAY_ERROR_INFO", Class.forName("oracle.jms.AQjmsArrayErrorInfo"));
 
        // The session supplies the array enqueue statement by ADT type; parameters 1 to 8 are
        // inputs and 9 to 11 outputs.
        stmt = (OracleCallableStatement) jms_sess.getArrayEnqueueStmt(dest.getAdtType());
 
        // Positions: 1 queue name, 2 payload array, 3 count, 4 property array, 5 a fixed 2, 6 and
        // 7 sequence deviation, 8 transformation.
        stmt.setString(1,q_name);
        stmt.setObject(2,msgArray, Types.ARRAY);
        // The count is message.length, so the payload and property arrays must hold exactly that
        // many elements, which both converters ensure.
        stmt.setObject(3,new Integer(message.length), Types.INTEGER);
        stmt.setObject(4,msgProperties,Types.ARRAY);
        stmt.setObject(5,new Integer(2), Types.INTEGER);
 
        // Only deviation values 2 and 3 are accepted and anything else fails with 154. With a
        // deviation, msgIdArray or SQL NULL goes into parameter 6; without one, both 6 and 7 are
        // bound to NULL.
        if ( sequenceDeviation != null)
        {
          if ( (sequenceDeviation.intValue() == 2) ||
               (sequenceDeviation.intValue() == 3) )
          {
            stmt.setObject(7,sequenceDeviation, Types.INTEGER);
            AQjmsOracleDebug.trace(5, methodName, "seq_dev: " + sequenceDeviation); 
            if ( msgIdArray != null )
              stmt.setObject(6, msgIdArray, Types.BINARY);
            else
              stmt.setNull(6, Types.BINARY);
          }
          else
          {
            AQjmsError.throwEx(154) ;
          }
        }
        else
        {
          stmt.setNull(7, Types.INTEGER);
          stmt.setNull(6, Types.BINARY);
        }
        
        // The producer's transformation, possibly null, is shared by the whole batch.
        stmt.setString(8, transfxm); 
 
        // Out parameters: 9 holds the generated message IDs in input order, 10 the per-position
        // error list, 11 an integer that this method does not read.
        stmt.registerOutParameter(9,Types.ARRAY,"SYS.AQ$_JMS_ARRAY_MSGIDS");
        stmt.registerOutParameter(10,Types.ARRAY,"SYS.AQ$_JMS_ARRAY_ERRORS");
        stmt.registerOutParameter(11,Types.INTEGER);
 
        // Runs the array enqueue in a single round trip; nothing is committed yet.
        stmt.executeQuery();

        // Read below as byte[][], one ID for each message.
        msgIDArray = stmt.getARRAY(9);
        // The factory builds the error collection from the returned object; a null result leaves
        // arrErrInfo null.
        arrErrs = (AQjmsArrayErrors)stmt.getORAData(10, AQjmsArrayErrors.getORADataFactory());

        if ( arrErrs != null ) 
          arrErrInfo = arrErrs.getArray();
        // set the message objects messageID

        byte msgid[] [] = (byte [][]) msgIDArray.getArray();
        // Writes IDs and headers back in input order. If an error list exists and position i has
        // an entry, an AQjmsException with code 207 is built from its position and text and thrown
        // at once. With errors reported only at position 1, message 0 gets its ID and headers, and
        // the loop throws at i = 1.
        for (int i =0; i < message.length; i++)
        {
          // A missing list, or a null entry at this position, means message i was enqueued, so it
          // receives its generated ID.
          if ( arrErrInfo == null )
            ((AQjmsMessage)message[i]).setJMSMessageID(msgid[i]);
          else if ( arrErrInfo[i] == null )
            ((AQjmsMessage)message[i]).setJMSMessageID(msgid[i]);
          else if ( aqEx == null )
            aqEx = new AQjmsException( "Array enqueue error at position " + arrErrInfo[i].getErrorPosition() + " with message " + arrErrInfo[i].getErrorMsg(), 207);
          else
            aqEx = new AQjmsException( "Array enqueue error at position " + arrErrInfo[i].getErrorPosition() + " with message " + arrErrInfo[i].getErrorMsg(), 207, aqEx);

          // Thrown from inside the try, so it passes through the JMSException handler unchanged
          // and the header copy-back at the end is skipped.
          if ( (arrErrInfo != null) && (aqEx != null) )
            throw aqEx;

          // The remaining headers reflect the enqueue just done: the resolved destination and this
          // message's own mode, expiration and priority.
          message[i].setJMSDestination(dest);
          message[i].setJMSDeliveryMode(delMode[i]);
          // Expiration here is absolute milliseconds from the full time-to-live: a timestamp of
          // 1,000,000 with a time-to-live of 5,500 gives 1,005,500, and 0 or -1 gives 0.
          if ((timeToLive[i] != 0) && (timeToLive[i] != -1L))
            message[i].setJMSExpiration(dTime.getTime() + timeToLive[i]);
          else
            message[i].setJMSExpiration(0);
          // The header keeps the caller's priority even in a compliant session, where the copy in
          // msgProperties was mapped.
          message[i].setJMSPriority(priority[i]);
         
        }
        // Outside a transaction the whole batch is committed as one unit; inside one the caller
        // commits.
        if (! jms_sess.isInTransaction(true))
          jms_sess.forceCommit();
      }   // OCI
    }// try 
    catch(SQLException ex) 
    { 
      // The statement is destroyed through the session before the error is handled; a failure
      // doing so is only traced, so the original SQL error is the one that surfaces.
      try
      {
        if (stmt != null) jms_sess.destroyStmt(stmt);
      }
      catch (Exception ex2)
      {
        AQjmsOracleDebug.traceEx(5, "AQjmsProducer.enqueue-ex2", ex2);
      }
      // The SQL error is traced even when it is swallowed just below.
      AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex3", ex);

      // do not throw exception if the error is ORA-24033
      if (ex.getErrorCode() != 24033)
        throw new AQjmsException(ex);
    }
    catch (ClassNotFoundException ex)
    {
      // Raised only by the Class.forName registrations above.
      AQjmsError.throwEx(146, ex);
    }
    catch (JMSException ex)
    {
      // Rethrown as is, so codes raised above are not wrapped again by the catch-all below.
      throw ex;
    }
    catch (Exception e)
    {
      // Any other failure, runtime errors included, is wrapped as error 204.
      AQjmsError.throwEx(204, e);
    }
    finally
    {
      // Containers are closed whether the enqueue succeeded or failed; the instanceof test also
      // skips null slots.
      for (int i = 0; message != null && i < message.length; i++)
        if (message[i] instanceof AQjmsMessage)
          ((AQjmsMessage)message[i]).closeContainer();
    }

    // Reached only when the enqueue succeeded or 24033 was swallowed. Each original that was
    // replaced receives the copy's headers, including the new message ID and expiration, because
    // convertHeaders copies from its second argument to its first.
    for (int i=0; i< message.length; i++)
    {
      if (origMessages[i] != message[i])
        convertHeaders( origMessages[i], message[i]);
    } 
    // No lock is taken here, unlike enqueue; exclusion comes only from the method being
    // synchronized.
    AQjmsOracleDebug.trace(4, methodName, "exit");
  }
  /**
   * Resolves the topic and bulk-enqueues the messages to it.
   */
  synchronized void bulkPublish( Topic    destination,
                              Message [       ]    message,
                              int              [ ] delMode,
                              int              [ ] priority,
                              long             [ ] timeToLive,
                              Integer              seq_dev,
                              byte             [ ] corrid,
                              boolean              btrace,
                              AQjmsAgent          [ ][ ]recipLists
                              )
  throws JMSException
  {
    
    String methodName;
    AQjmsDestination dest = null;

    methodName = "AQjmsProducer.bulkPublish-5";
    AQjmsOracleDebug.trace(4, methodName, "entry");
    // The closed check comes before any argument is examined.
    checkClosed("bulkPublish(t,msg,mode,prio,ttl,seq..)");
    // A null array fails with 133 here, before any destination work.
    if (message == null)
    {
      AQjmsError.throwEx(133);
    }
    // A null topic falls back to the producer's destination only when that destination has a topic
    // name; otherwise, and for any topic that is not an AQjmsDestination, the error is 166.
    if (destination == null)
    {
      if (prod_dest != null) {
         if (prod_dest.getTopicName() != null) {
             dest = prod_dest;
         }
         else AQjmsError.throwInvalidDestEx(166);
       }
       else AQjmsError.throwInvalidDestEx(166);
    }
    else  {
        if (destination instanceof AQjmsDestination) {
            AQjmsOracleDebug.trace(5,"AQjmsProducer.publish", "topic: " + ((AQjmsDestination)destination).getCompleteName());
            dest = (AQjmsDestination)destination;
        } 
        else AQjmsError.throwInvalidDestEx(166);
    }
    // Passes 20 as the queueness code and btrace as the use_ocisend flag; bulkEnqueue does not use
    // OCI either way.
    bulkEnqueue(dest, 20, message, delMode, 
             priority, timeToLive, seq_dev, corrid, btrace, recipLists);
    AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-5", "exit");
  }        
 /**
  *  Bulk send a set of JMS messages to the given destination with default
  *  values for delivery mode, message priority and time-to-live.
  *
  *  @param destination    Destination where the messages should be delivered to
  *  @param messages       JMS messages for delivery
  */

  public void bulkSend(Destination destination, Message[] messages)
  throws JMSException
  {
    // Uses producer defaults: the four null arrays and null sequence arguments reach bulkEnqueue,
    // which fills the arrays from the producer fields.
    AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-3", "entry");
    checkClosed("bulkSend(dest,msg)");
    // Only this provider's destinations are accepted (error 127), because the queue/topic decision
    // below relies on AQjmsDestination.isQueue.
    if(!(destination instanceof AQjmsDestination))
    {
      AQjmsError.throwInvalidDestEx(127);
    }
    // The destination's own flag decides, so a producer created for a queue can bulk-publish to a
    // topic passed in here.
    if(((AQjmsDestination)destination).isQueue())
      bulkSend((Queue)destination, messages, null, null, null, null, null, false);
    else
      bulkPublish((Topic)destination, messages, null, null, null, null, null, false, null); 

    // The exit trace uses a different label from the entry trace.
    AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "exit");
  }
 /**
  *  Bulk send a set of JMS messages by specifying the destination, delivery mode, 
  *  message priority and time-to-live.
  *
  *  @param destination    Destination where the messages should be delivered to
  *  @param messages       JMS messages for delivery.
  *  @param deliveryModes  Delivery modes for the corresponding messages 
  *  @param priorities     Priorities for the corresponding messages 
  *  @param timeToLives    Time-to-lives for the corresponding messages 
  */

  public void bulkSend(Destination destination,
                  Message [               ]    messages,
                  int[ ]                       deliveryModes,
                  int[ ]                       priorities,
                  long[ ]                      timeToLives)
  throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-4", "entry");
    checkClosed("bulkSend(dest,msg,mode,prio,ttl)");
    // Same validation and routing as the two-argument form, but the caller's arrays are passed
    // through; any of them may be null to take the producer default.
    if(!(destination instanceof AQjmsDestination))
    {
      AQjmsError.throwInvalidDestEx(127);
    }
    // Topic batches are sent with no recipient lists.
    if(((AQjmsDestination)destination).isQueue())
      bulkSend((Queue)destination, messages, deliveryModes, priorities, timeToLives, null, null, false);
    else
      bulkPublish((Topic)destination, messages, deliveryModes, priorities, timeToLives, null, null, false, null); 
    AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-4", "exit");
  }      
 /**
  * Resolves the queue and bulk-enqueues the messages to it.
  *
  * @param destination      Queue destination to deliver the messages to
  * @param message          Messages to send
  * @param delMode          Delivery modes for the corresponding messages
  * @param priority         Priorities for the corresponding messages
  * @param timeToLive       TTL for the corresponding messages
  * @param seq_dev          Sequence deviation option
  * @param corrid           Message id on which to do the sequence deviation
  */
  synchronized void bulkSend(Queue     destination,
                           Message [            ]    message,
                           int           [      ]    delMode,
                           int           [      ]    priority,
                           long          [      ]    timeToLive,
                           Integer                   seq_dev,
                           byte          [      ]    corrid,
                           boolean                   btrace
                                        
                           )
  throws JMSException
  {

    // dest stays null only on paths that throw, so the trace of its complete name below is safe.
    AQjmsDestination dest = null;
    String methodName;

    methodName = "AQjmsProducer.send-main";
    AQjmsOracleDebug.trace(4, methodName, "entry");
    // Every element is checked for null before anything is converted, so a null anywhere fails
    // with 133 and leaves the array untouched.
    if (message == null)
    {
      AQjmsError.throwEx(133);
    }
    for ( int i=0; i < message.length; i++)
      if (message[i] == null)
        AQjmsError.throwEx(133);

    // A null queue falls back to the producer's destination only if it has a queue name (else
    // 143). A given queue must have a queue name (143) and be an AQjmsDestination (125).
    if (destination == null)
    {
      if (prod_dest != null) {
        if (prod_dest.getQueueName() != null) {
          AQjmsOracleDebug.trace(5, "AQjmsProducer.send","prod_dest: " + prod_dest.getCompleteName());
          dest = prod_dest;
        }
        else AQjmsError.throwInvalidDestEx(143);
      } 
      else AQjmsError.throwInvalidDestEx(143);

    }
    else  {
        if (destination.getQueueName() != null) 
        {
          if (destination instanceof AQjmsDestination) {
            AQjmsOracleDebug.trace(5,"AQjmsProducer.send", "queue: " + ((AQjmsDestination)destination).getCompleteName()); 
            dest = (AQjmsDestination)destination;
          }
          else AQjmsError.throwInvalidDestEx(125);
        }   
        else AQjmsError.throwInvalidDestEx(143);
    }

    AQjmsOracleDebug.trace(5,"AQjmsProducer.send", "dest_queue: " + dest.getCompleteName());
    // Passes 10 as the queueness code, false for use_ocisend and no recipient lists.
    bulkEnqueue(dest, 10, message, delMode,
               priority, timeToLive, seq_dev, corrid, false, null);
    
    AQjmsOracleDebug.trace(4, methodName, "exit");
  }
  /**
   * Bulk send messages to the destination specified when the
   * AQjmsProducer was created.
   *
   * @param messages           Messages to bulk send
   */

  public void bulkSend(Message[] messages)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-1", "entry");
    checkClosed("bulkSend");
    // Allowed only for kind codes 10 and 30; other producers fail with 107, naming TopicPublisher.
    if (type != 10 && type != 30)
      AQjmsError.throwEx(107,"TopicPublisher");
    // A missing destination is reported with UnsupportedOperationException rather than a
    // JMSException.
    if(prod_dest == null)
      throw new UnsupportedOperationException("bulkSend is called without a valid Destination");
    // prod_dest can be passed as either Queue or Topic, and its own flag picks the queue or the
    // topic batch path.
    if(prod_dest.isQueue())
      bulkSend(prod_dest, messages, null, null, null, null, null, false);
    else    
      bulkPublish(prod_dest, messages, null, null, null, null, null, false, null);
	  AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-1", "exit");
  }
 /**
  *  Bulk send a set of JMS messages with specified delivery mode, priority and ttl
  *
  *  @param messages        Messages for delivery
  *  @param deliveryModes   Delivery modes for messages
  *  @param priorities      Priorities for messages
  *  @param timeToLives     Time-to-lives of the messages
  */
  
  public void bulkSend(Message[] messages, 
                       int[ ]    deliveryModes, 
                       int[ ]    priorities,  
                       long[ ]   timeToLives)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-2", "entry");
    checkClosed("bulkSend(msg,mode,prio,ttl)");
    // Same kind-code and destination rules as the one-argument form.
    if (type != 10 && type != 30)
      AQjmsError.throwEx(107,"TopicPublisher");
    if(prod_dest == null)
      throw new UnsupportedOperationException("bulkSend is called without a valid Destination");
    // Caller arrays are passed through; null entries take producer defaults inside bulkEnqueue.
    if(prod_dest.isQueue())
      bulkSend(prod_dest, messages, deliveryModes, priorities, timeToLives, null, null, false);
    else
      bulkPublish(prod_dest, messages, deliveryModes, priorities, timeToLives, null, null, false, null);
	  AQjmsOracleDebug.trace(4, "AQjmsProducer.bulkSend-2", "exit");
  }      

  /**
   * Returns false in every accepted case; a mismatch is reported only by throwing error 108 with
   * the message kind and the queue type. Each JMS body class is accepted on its own ADT type, on
   * SYS.ANYDATA, and on SYS.AQ$_JMS_MESSAGE only when is_JMS_Queue holds. AQjmsMapMessage sent to
   * SYS.AQ$_JMS_TEXT_MESSAGE therefore fails with 108 and "MapMessage".
   */
  boolean checkMessageType(AQjmsDestination dest, Message message,
                           boolean use_ocisend)
  throws JMSException
  {
    boolean retVal = false;

    String        qTableType = (String) null;

    // All type names below are compared case-insensitively.
    qTableType = dest.getAdtType();
 
  	AQjmsOracleDebug.trace(5, "AQjmsProducer.checkMessageType",
                           "adt_type: " + qTableType);
    AQjmsOracleDebug.trace(5, "AQjmsProducer.checkMessageType",
                           "message_class: " + message.getClass().getName());

    // The generic JMS type accepts body messages only on the OCI path or when the session reports
    // genMsgCompatible. bulkEnqueue passes false, so for batches only the session flag counts.
    boolean is_JMS_Queue = qTableType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")
                           && (use_ocisend || jms_sess.genMsgCompatible());

    if ( message instanceof AQjmsTextMessage )
    { 
      if ( ! (qTableType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
              qTableType.equalsIgnoreCase("SYS.ANYDATA") || is_JMS_Queue) ) 
        AQjmsError.throwEx(108, "TextMessage", qTableType);
    }
    else if (message instanceof AQjmsBytesMessage)
    {
      if ( ! (qTableType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
              qTableType.equalsIgnoreCase("SYS.ANYDATA") ||
              is_JMS_Queue) ) 
        AQjmsError.throwEx(108, "BytesMessage", qTableType);
    }
    else if (message instanceof AQjmsStreamMessage)
    {
      if ( ! (qTableType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE") ||
              qTableType.equalsIgnoreCase("SYS.ANYDATA") ||
              is_JMS_Queue) ) 
        AQjmsError.throwEx(108, "StreamMessage", qTableType);
    }
    else if (message instanceof AQjmsMapMessage)
    {
      if ( ! (qTableType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
              qTableType.equalsIgnoreCase("SYS.ANYDATA") ||
              is_JMS_Queue) ) 
        AQjmsError.throwEx(108, "MapMessage", qTableType);
    }
    else if (message instanceof AQjmsObjectMessage)
    {
      if ( ! (qTableType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
              qTableType.equalsIgnoreCase("SYS.ANYDATA") ||
              is_JMS_Queue) ) 
        AQjmsError.throwEx(108, "ObjectMessage", qTableType);
    }
    else if (message instanceof AQjmsAdtMessage)
    {
      // ADT messages are the reverse case: refused on the six JMS payload types, accepted on every
      // other type name, SYS.ANYDATA included.
      if (qTableType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
          qTableType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
          qTableType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
          qTableType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
          qTableType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
          qTableType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")) 
        AQjmsError.throwEx(108, "AdtMessage", qTableType);
    }
    else
    {
        // Any class outside the listed ones is refused, and the error names its class.
        AQjmsError.throwEx(108, message.getClass().getName(), qTableType);
    }
    return retVal;
  }
 /**
  * Closes the producer.
  */
  public void close()
  throws JMSException
  {
    super.close();
  }
  //Convert the foreign JMS message to AQjmsMessage
  private static Message convertForeignMessage(AQjmsSession jms_sess, Message message)	
    throws JMSException
  {
    // Null and provider messages come back as the same reference, which is how callers tell
    // whether a conversion happened.
    if ((message == null) || (message instanceof AQjmsMessage))
      return message;

    Message msg_conv = null;

    // The new message's class follows the first JMS interface matched, tested in the order bytes,
    // map, object, stream, text; anything else becomes a plain message carrying only headers and
    // properties.
    if (message instanceof BytesMessage)
      msg_conv = jms_sess.createBytesMessage();
    else if (message instanceof MapMessage)
      msg_conv = jms_sess.createMapMessage();
    else if (message instanceof ObjectMessage)
      msg_conv = jms_sess.createObjectMessage();
    else if (message instanceof StreamMessage)
      msg_conv = jms_sess.createStreamMessage();
    else if (message instanceof TextMessage)
      msg_conv = jms_sess.createTextMessage();
    else
      msg_conv = jms_sess.createMessage();

    // Target first, source second: the foreign message's headers are copied onto the new one.
    convertHeaders(msg_conv, message);

    String prop_name = null;
    Object prop_value = null;

    // A null enumeration is treated as no properties.
    Enumeration props = message.getPropertyNames();

    while((props != null) && (props.hasMoreElements()))
    {
      prop_name = (String)props.nextElement();
      // Null names and null values are skipped, so they are not carried over.
      if (prop_name != null)
      {
        prop_value = message.getObjectProperty(prop_name);
        if (prop_value != null)
        {
          // Non-system properties are always copied; system properties are copied only when
          // AQjmsMessage marks them settable, and the rest are dropped.
          if (! AQjmsMessage.isSystemProperty(prop_name))
          {
            // not system property
            msg_conv.setObjectProperty(prop_name, prop_value);
          }
          else
          {
            // the user is allowed to set only settable system properties
            if (AQjmsMessage.isSettableSystemProperty(prop_name))
            {
              msg_conv.setObjectProperty(prop_name, prop_value);
            }
          }
        }
      }
    }	  

    // reset puts the foreign body in read-only mode at its start, and the body is then copied in
    // 1024-byte chunks until readBytes returns -1. A 2,500-byte body is written as 1,024, 1,024
    // and 452 bytes.
    if (message instanceof BytesMessage)
    {
      ((BytesMessage)message).reset();
      int num_bytes = 0;
      byte [] bytes = new byte[1024];
      while ((num_bytes = ((BytesMessage)message).readBytes(bytes)) != -1)
        ((BytesMessage)msg_conv).writeBytes(bytes, 0, num_bytes);
    }
    else if (message instanceof MapMessage)
    {
      // Each entry is copied by name through getObject and setObject, so its stored value type
      // carries over.
      Enumeration maps = ((MapMessage)message).getMapNames();
      Object map_val = null;

      while((maps != null) && (maps.hasMoreElements()))
      {
        prop_name = (String)maps.nextElement();
        map_val= ((MapMessage)message).getObject(prop_name);
        ((MapMessage)msg_conv).setObject(prop_name, map_val);
      }
    }
    else if (message instanceof ObjectMessage)
    {
      // A null object leaves the new message's body unset.
      Serializable obj = ((ObjectMessage)message).getObject();
      if(obj != null)
        ((ObjectMessage)msg_conv).setObject(obj);
    }
    else if (message instanceof StreamMessage)
    {
      ((StreamMessage)message).reset();
      // reset rewinds the foreign stream first, so elements already read are copied too.
      Object obj = null;
      try {
      // Every element, null included, is copied until MessageEOFException reports the end of the
      // stream.
      while (true)
      {
        obj = ((StreamMessage)message).readObject();
        ((StreamMessage)msg_conv).writeObject(obj);
      }
      }
      catch(MessageEOFException mex)
      {}
    }
    else if (message instanceof TextMessage)
    {
      // Null text leaves the new body unset.
      String text_msg = ((TextMessage)message).getText();
      if(text_msg != null)
        ((TextMessage)msg_conv).setText(text_msg);
    }
    // The foreign message is only read, except for the reset calls on bytes and stream bodies.
    return msg_conv;
  }

  //Convert AQjmsMessage with Header-only to the corresponding AQjms subtype.
  private static Message convertHeaderMessage(Message msg, String adtType)
  throws JMSException
  {
    // Only header-only provider messages change. The target class comes from the queue's ADT type
    // name, compared case-insensitively, and each copy constructor receives the header-only
    // message; any other type name returns the message as it is.
    if ((msg instanceof AQjmsMessage) && (((AQjmsMessage)msg).isHeaderOnly()))
    {
      if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
        return new AQjmsTextMessage(((AQjmsMessage)msg));
      else if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
               adtType.equalsIgnoreCase("SYS.ANYDATA") ||
               adtType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
      {
        // For bytes, ANYDATA and generic JMS queues the copy is cleared and given a body of
        // exactly one zero byte, so its payload is never empty.
        AQjmsBytesMessage bytesMsg = new AQjmsBytesMessage(((AQjmsMessage)msg));
        bytesMsg.clearBody();
        bytesMsg.writeByte((byte)0); //write one empty byte
        return bytesMsg;
      }
      else if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
        return new AQjmsStreamMessage(((AQjmsMessage)msg));
      else if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
        return new AQjmsMapMessage(((AQjmsMessage)msg));
      else if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
        return new AQjmsObjectMessage(((AQjmsMessage)msg));
      else
        return msg;
    }
    else
      return msg;
  }

  /**
   * Copies ten JMS headers from message onto convertToMsg. Correlation ID, reply-to and type are
   * copied only when present, so a null in the source keeps the target's value; the other seven
   * always overwrite. It serves both directions: from a foreign original into its new copy, and
   * after an enqueue from the sent copy back to the caller's original.
   */
  private static void convertHeaders(Message convertToMsg, Message message)throws JMSException
  {
    if (message.getJMSCorrelationID() != null)
      convertToMsg.setJMSCorrelationID(message.getJMSCorrelationID());
    if (message.getJMSReplyTo() != null)
      convertToMsg.setJMSReplyTo(message.getJMSReplyTo());
    if (message.getJMSType() != null)
      convertToMsg.setJMSType(message.getJMSType());
    convertToMsg.setJMSDeliveryMode(message.getJMSDeliveryMode());
    convertToMsg.setJMSDestination(message.getJMSDestination());
    convertToMsg.setJMSExpiration(message.getJMSExpiration());
    convertToMsg.setJMSMessageID(message.getJMSMessageID());
    convertToMsg.setJMSPriority(message.getJMSPriority());
    convertToMsg.setJMSRedelivered(message.getJMSRedelivered());
    convertToMsg.setJMSTimestamp(message.getJMSTimestamp());
  }
  /**
   * Get Message Property List from message[] 
   * 
   * */
  private ARRAY convertToMessagePropertyArray(Message message[], int[] delMode, int[] priority, long[] timeToLive, AQjmsAgent[][] recipLists,
      Connection connection) throws JMSException {
    // Stays null only if an exception is thrown, since each failure leaves the method through a
    // throw.
    ARRAY msgProperties = null;

    try
    {
      // One property object per message, in the same order as the payload array.
      AQjmsMessageProperty[] msgProps = new AQjmsMessageProperty[message.length];
      
      for (int i = 0; i < message.length; i++)
      {
        msgProps[i] = new AQjmsMessageProperty();
        
        // In compliant mode, map the priority through toJMSPriority
        if (((AQjmsMessage)message[i]).isJMSBody() && jms_sess.getCompliant())
        {
          // In compliant sessions JMS-body messages store the toJMSPriority value of the caller's
          // priority; other messages store it unchanged.
          Integer prio = new Integer(((int)AQjmsMessage.toJMSPriority(priority[i])));
          msgProps[i].setPriority(prio);
        }
        else
        {
          Integer prio = new Integer(((int)priority[i]));
          msgProps[i].setPriority(prio);
        }

        // Expiration is stored in whole seconds, truncated: 90,500 ms gives 90, 999 ms gives 0,
        // and 0 or -1 gives -1.
        if ((timeToLive[i] != 0) && (timeToLive[i] != -1L))
        {
          Integer exp = new Integer( (int) (timeToLive[i] / 1000) ); //second
          msgProps[i].setExpiration(exp);
        }
        else
        {
          Integer exp = new Integer(-1);
          msgProps[i].setExpiration(exp);
        }

        // Delay, exception queue and signature are taken from each message as set by the caller.
        Integer delay = new Integer(((AQjmsMessage)message[i]).getDelay());
        msgProps[i].setDelay(delay);

        msgProps[i].setExceptionQueue(((AQjmsMessage)message[i]).getExceptionQueue());
        msgProps[i].setSignature(((AQjmsMessage)message[i]).getSignature());
        // A recipient list is attached only when recipLists is given and this message's entry is
        // non-null and non-empty. When given, recipLists must be at least as long as message.
        if(recipLists != null)
        {
          if ( (recipLists[i] != null) && (recipLists[i].length > 0) )
          {
            AQjmsRecipients recipients = new AQjmsRecipients(recipLists[i]);
            msgProps[i].setRecipientList(recipients); // ARRAY type in db
          }
        }
        // Sender and correlation ID come from the message, not from producer settings.
        msgProps[i].setSenderId(((AQjmsMessage)message[i]).getSenderID());
        msgProps[i].setCorrelation(((AQjmsMessage)message[i]).getJMSCorrelationID());
      } // for

      // Descriptor and array are built on the same connection the caller used for the type map.
      ArrayDescriptor desc = ArrayDescriptor.createDescriptor("SYS.AQ$_JMS_MESSAGE_PROPERTIES", connection);
      msgProperties = new ARRAY(desc, connection, msgProps); // Oracle Array
    } // try
    catch (JMSException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      // Non-JMS failures, SQL errors included, become error 204.
      AQjmsError.throwEx(204, ex);
    }
    return msgProperties;
  }

  /**
   * Convert messages into array of ORADATA
   * */
  private ARRAY convertToORADATAArray(Message message[], AQjmsDestination dest, AQjmsConnection aConnection,
      Connection connection) throws JMSException {

    ARRAY oraArray = null;
    AQjmsGenMessage_C[] araGenMsg = null;
    AQjmsTextMessage_C[] araTextMsg = null;
    AQjmsBytesMessage_C[] araBytesMsg = null;
    AQjmsStreamMessage_C[] araStreamMsg = null;
    AQjmsMapMessage_C[] araMapMsg = null;
    AQjmsObjectMessage_C[] araObjectMsg = null;

    try {

      // One branch per queue ADT type. Each builds a container array of message.length and wraps
      // it in an ARRAY of the matching plural collection type; any other type name fails with 127.
      String adtType = dest.getAdtType();
      // Generic JMS queues accept every body class, so each message fills its generic container
      // before its header, with properties, is attached.
      if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE")) {

        araGenMsg = new AQjmsGenMessage_C[message.length];
        for (int i = 0; i < message.length; i++) {
          if (message[i] instanceof AQjmsTextMessage) {
            ((AQjmsTextMessage) message[i]).populateGenMessageContainer((OracleConnection) connection);
            araGenMsg[i] = ((AQjmsTextMessage) message[i]).getGenMessageCont();
          } else if (message[i] instanceof AQjmsBytesMessage) {
            ((AQjmsBytesMessage) message[i]).populateGenMessageContainer((OracleConnection) connection);
            araGenMsg[i] = ((AQjmsBytesMessage) message[i]).getGenMessageCont();
          } else if (message[i] instanceof AQjmsStreamMessage) {
            ((AQjmsStreamMessage) message[i]).populateGenMessageContainer((OracleConnection) connection);
            araGenMsg[i] = ((AQjmsStreamMessage) message[i]).getGenMessageCont();
          } else if (message[i] instanceof AQjmsMapMessage) {
            ((AQjmsMapMessage) message[i]).populateGenMessageContainer((OracleConnection) connection);
            araGenMsg[i] = ((AQjmsMapMessage) message[i]).getGenMessageCont();
          } else if (message[i] instanceof AQjmsObjectMessage) {
            ((AQjmsObjectMessage) message[i]).populateGenMessageContainer((OracleConnection) connection);
            araGenMsg[i] = ((AQjmsObjectMessage) message[i]).getGenMessageCont();
          }
          // set the header
          AQjmsMessageHeaderExt hdr = getHeaderWithProperties(message[i], aConnection);
          // A null header, returned for ADT messages, leaves the container's header unset.
          if (hdr != null)
            araGenMsg[i].setHeader(hdr);
        }
        // The collection type name must match the statement's payload parameter for this ADT type.
        ArrayDescriptor desc = ArrayDescriptor.createDescriptor("SYS.AQ$_JMS_MESSAGES", connection);
        oraArray = new ARRAY(desc, connection, araGenMsg);

      } else if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE")) {
        araTextMsg = new AQjmsTextMessage_C[message.length];
        // Typed queues populate only messages of the matching class, passing true as the second
        // argument; checkMessageType has already refused every other class, so no slot stays null
        // in practice.
        for (int i = 0; i < message.length; i++) {
          if (message[i] instanceof AQjmsTextMessage) {
            ((AQjmsTextMessage) message[i]).populateMessageContainer((OracleConnection) connection, true);
            araTextMsg[i] = (AQjmsTextMessage_C) ((AQjmsTextMessage) message[i]).getMessageCont();
            // set the header
            AQjmsMessageHeaderExt hdr = getHeaderWithProperties(message[i], aConnection);
            if (hdr != null)
              araTextMsg[i].setHeader(hdr);
          }
        }
        ArrayDescriptor desc = ArrayDescriptor.createDescriptor("SYS.AQ$_JMS_TEXT_MESSAGES", connection);
        oraArray = new ARRAY(desc, connection, araTextMsg);

      } else if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")) {
        araBytesMsg = new AQjmsBytesMessage_C[message.length];
        // Same pattern as the text branch, with bytes containers.
        for (int i = 0; i < message.length; i++) {
          if (message[i] instanceof AQjmsBytesMessage) {
            ((AQjmsBytesMessage) message[i]).populateMessageContainer((OracleConnection) connection, true);
            araBytesMsg[i] = (AQjmsBytesMessage_C) ((AQjmsBytesMessage) message[i]).getMessageCont();
            // set the header
            AQjmsMessageHeaderExt hdr = getHeaderWithProperties(message[i], aConnection);
            if (hdr != null)
              araBytesMsg[i].setHeader(hdr);
          }
        }
        ArrayDescriptor desc = ArrayDescriptor.createDescriptor("SYS.AQ$_JMS_BYTES_MESSAGES", connection);
        oraArray = new ARRAY(desc, connection, araBytesMsg);
        // Stream Message
      } else if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")) {
        araStreamMsg = new AQjmsStreamMessage_C[message.length];
        // Same pattern, with stream containers.
        for (int i = 0; i < message.length; i++) {
          if (message[i] instanceof AQjmsStreamMessage) {
            ((AQjmsStreamMessage) message[i]).populateMessageContainer((OracleConnection) connection, true);
            araStreamMsg[i] = (AQjmsStreamMessage_C) ((AQjmsStreamMessage) message[i]).getMessageCont();
            // set the header
            AQjmsMessageHeaderExt hdr = getHeaderWithProperties(message[i], aConnection);
            if (hdr != null)
              araStreamMsg[i].setHeader(hdr);
          }
        }
        ArrayDescriptor desc = ArrayDescriptor.createDescriptor("SYS.AQ$_JMS_STREAM_MESSAGES", connection);
        oraArray = new ARRAY(desc, connection, araStreamMsg);
      } // Map Message
      else if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")) {
        araMapMsg = new AQjmsMapMessage_C[message.length];
        // Same pattern, with map containers.
        for (int i = 0; i < message.length; i++) {
          if (message[i] instanceof AQjmsMapMessage) {
            ((AQjmsMapMessage) message[i]).populateMessageContainer((OracleConnection) connection, true);
            araMapMsg[i] = (AQjmsMapMessage_C) ((AQjmsMapMessage) message[i]).getMessageCont();
            // set the header
            AQjmsMessageHeaderExt hdr = getHeaderWithProperties(message[i], aConnection);
            if (hdr != null)
              araMapMsg[i].setHeader(hdr);
          }
        }
        ArrayDescriptor desc = ArrayDescriptor.createDescriptor("SYS.AQ$_JMS_MAP_MESSAGES", connection);
        oraArray = new ARRAY(desc, connection, araMapMsg);
      } // Object Message
      else if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")) {
        araObjectMsg = new AQjmsObjectMessage_C[message.length];
        // Same pattern, with object containers.
        for (int i = 0; i < message.length; i++) {
          if (message[i] instanceof AQjmsObjectMessage) {
            ((AQjmsObjectMessage) message[i]).populateMessageContainer((OracleConnection) connection, true);
            araObjectMsg[i] = (AQjmsObjectMessage_C) ((AQjmsObjectMessage) message[i]).getMessageCont();
            // set the header
            AQjmsMessageHeaderExt hdr = getHeaderWithProperties(message[i], aConnection);
            if (hdr != null)
              araObjectMsg[i].setHeader(hdr);
          }
        }
        ArrayDescriptor desc = ArrayDescriptor.createDescriptor("SYS.AQ$_JMS_OBJECT_MESSAGES", connection);
        oraArray = new ARRAY(desc, connection, araObjectMsg);
      } else
        AQjmsError.throwEx(127);

    }// try
    catch (SQLException e) {
      // SQL errors are wrapped; JMS errors from the populate calls pass through as thrown.
      throw new AQjmsException(e);
    }
    return oraArray;

  }
  /**
   * Builds a SYS.AQ$_RECIPIENTS array from the recipient agents.
   */
  private ARRAY createRecpArrayfromAgentList(AQjmsAgent[] recipientList)
  throws JMSException
  {
    Connection connection = null;

    AQjmsOracleDebug.trace(5, "AQjmsProducer.createRecpArrayfromAgentList", "entry");
    // A null or empty list fails with 145 before anything is built.
    if (recipientList == null || recipientList.length == 0)
      AQjmsError.throwEx(145);

    int num_recp = recipientList.length;
    Object[] recp_agents = new Object[num_recp];
    try
    {
      // Each agent keeps its position, so recipient order is preserved; a null entry fails with
      // 201.
      for (int i = 0; i < num_recp; i++)
      {
        AQjmsAgent jms_agt = recipientList[i];
        if (jms_agt == null)
          AQjmsError.throwEx(201);
        // Copies name, address and protocol into the driver-side agent type; that constructor can
        // throw SQLException, wrapped below.
        AQOracleAgent ora_agt = new AQOracleAgent(jms_agt.getName(), jms_agt.getAddress(), jms_agt.getProtocol());
        AQjmsOracleDebug.trace(5, "AQjmsProducer", "recp[" + i + "]: " + jms_agt.getName() + "::"
                               + jms_agt.getAddress() + "::" + jms_agt.getProtocol());
        recp_agents[i] = ora_agt;
      }
    }
    catch (SQLException ex)
    {
      throw new AQjmsException(ex);
    }

    try {
      // The connection is fetched only after every agent is built; any failure to get it becomes
      // error 112.
      connection = jms_sess.getDBConnection();
    } catch (Exception ex) {
      AQjmsError.throwEx(112);
    }

    ARRAY recp_array;
    try
    {
      // Requires SYS.AQ$_AGENT to be registered in the type map first, which enqueue does before
      // calling this.
      ArrayDescriptor desc = ArrayDescriptor.createDescriptor("SYS.AQ$_RECIPIENTS", connection);
      recp_array = new ARRAY(desc, connection, recp_agents);
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsProducer.createRecpArrayfromAgentList", ex);
      throw new AQjmsException(ex);
    }
    AQjmsOracleDebug.trace(5, "AQjmsProducer.createRecpArrayfromAgentList", "exit");
    return recp_array;
  }
  /**
   * Enqueues a single message, through OCI when the session has an OCI AQ
   * context, otherwise through the session's enqueue statement.
   */
  synchronized void enqueue(AQjmsDestination dest,
                            int              queueness,
                            Message          message,
                            int              delMode,
                            int              priority,
                            long             timeToLive,
                            Integer          seq_dev,
                            byte         [ ] relMsgId,
                            boolean          use_commit,
                            AQjmsAgent   [ ] recipientList)
  throws JMSException
  {
    // Connection and statement live outside the inner try so the SQL error handler can destroy the
    // statement.
    Connection connection = null;
    OracleCallableStatement stmt = null;
    Hashtable ht = null;
    // One Date stamps JMSTimestamp and anchors the expiration written after the enqueue.
    Date dTime = new Date();
    String methodName = "AQjmsProducer.enqueue";

    AQjmsOracleDebug.trace(4, methodName, "entry");
    // A null message fails with 133 before the lock is taken.
    if (message == null)
    {
      AQjmsError.throwEx(133);
    }
    // The lock is taken with -1L as its wait argument, and failure becomes error 122. It sits
    // outside the try whose finally unlocks, so unlock runs only after a successful lock.
    if (!lock("enqueue", -1L))
    {
      AQjmsError.throwEx(122);
    }
    try
    {
      // Kept so the headers of the sent copy can be copied back onto the caller's object at the
      // end.
      Message origMessage = message;
      // Foreign conversion runs first and header-only conversion second; each returns its argument
      // unchanged when nothing applies.
      Message msg = convertHeaderMessage(convertForeignMessage(jms_sess, message), dest.getAdtType());

      // In compliant sessions the priority of JMS-body messages is mapped for the database; the
      // caller's JMSPriority keeps the JMS value.
      int jmsPriority = priority;
      // In compliant sessions the database receives the toJMSPriority value, while jmsPriority
      // keeps the caller's number for JMSPriority.
      if (((AQjmsMessage)msg).isJMSBody() && jms_sess.getCompliant())
        priority = AQjmsMessage.toJMSPriority(priority);
      // Properties set here become part of the header list built below, so they must be set before
      // it.
      if (((AQjmsMessage)msg).isHeaderOnly())
        ((AQjmsMessage)msg).setStringProperty2("JMS_OracleHeaderOnly", "yes");
      // ADT messages carry no delivery-mode property.
      if (!(msg instanceof AQjmsAdtMessage))
        ((AQjmsMessage)msg).setStringProperty2("JMS_OracleDeliveryMode", String.valueOf(delMode));
      // Topic destinations get the producer's connection ID; ADT messages never do.
      if (dest.isTopic() && !(msg instanceof AQjmsAdtMessage))
        ((AQjmsMessage)msg).setStringProperty2("JMS_OracleConnectionID", connection_id);
      // Set on the converted message, then copied to the original at the end if a conversion
      // happened.
      msg.setJMSTimestamp(dTime.getTime());

      if (dest == null)
      {
        AQjmsError.throwEx(127);
      }

      // Its user name is written into each non-ADT header.
      AQjmsConnection jmsConn = jms_sess.getJmsConnection();
      // ANYDATA queues never use OCI and are passed to write_lob.
      boolean is_anydata_q = dest.getAdtType().equalsIgnoreCase("SYS.ANYDATA");
      // With temporary LOBs, parameter 18 is set to 0 and write_lob is skipped; without them, LOB
      // data is written after the row exists.
      boolean useTempLobs = jms_sess.toUseTempLobs();
      // OCI is used only for JMS body messages on non-ANYDATA queues
      boolean use_of_oci = jms_sess.hasOciAQContext() && !(msg instanceof AQjmsAdtMessage) && !is_anydata_q;

      // The OCI decision feeds the check, because the generic JMS queue accepts body messages on
      // the OCI path.
      checkMessageType(dest, msg, use_of_oci);

      // Bound as parameter 1, or passed to ocienq on the OCI path.
      String q_name = dest.getCompleteName();
      AQjmsOracleDebug.trace(5, methodName, "q_name: " + q_name);

      // Time-to-live becomes whole seconds: 5,500 ms gives 5, and 0 or -1 gives -1.
      long ttl_secs;
      if ((timeToLive != 0) && (timeToLive != -1L))
        ttl_secs = timeToLive / 1000;
      else
        ttl_secs = -1L;

      try {
        // Failure to get the connection or its type map becomes error 112.
        connection = jms_sess.getDBConnection();
        ht = (Hashtable)((OracleConnection)connection).getTypeMap();
      } catch (Exception ex) {
        AQjmsError.throwEx(112);
      }

      try
      {
        // Same steps as getHeaderWithProperties: a reply-to agent named " " when none is set, the
        // JMS connection's user name, and the property hashtable turned into a list. This runs
        // before the payload is built so the header goes with it.
        if (!(msg instanceof AQjmsAdtMessage))
        {
          AQjmsMessageHeaderExt msghi = ((AQjmsMessage)msg).getMessageHeaderExt();
          if (msghi.getReplyto() == null)
            msghi.setReplyto(new AQjmsAgent(" ", null, 0));
          msghi.setUserid(jmsConn.getUserName());
          msghi.setProperties(
             AQjmsMessage.convertHashtableToPropertyList(
                 ((AQjmsMessage)msg).getPropertiesHashtable()));
        }

        // Delay, exception queue and signature are read now and written back on the message after
        // the enqueue.
        int delay = ((AQjmsMessage)msg).getDelay();
        String excpQ = ((AQjmsMessage)msg).getExceptionQueue();
        AQjmsSignature sign = ((AQjmsMessage)msg).getSignature();
        // Decides the generic-queue flag passed to ocienq, bound in the optional tail, and given
        // to write_lob.
        boolean isJMSTYPEQueue = "SYS.AQ$_JMS_MESSAGE".equalsIgnoreCase(dest.getAdtType());
        byte[] msgid;

        // OCI path: text, bytes, stream, map and object map to codes 0 to 4, any other class fails
        // with 122, and the message ID is read back from the message after ocienq.
        if (use_of_oci)
        {
          // Handles and context both come from the session, so the OCI call uses the session's
          // connection state.
          long[] handles = jms_sess.getOCIHandles();
          int msgtype = 0;
          if (msg instanceof AQjmsTextMessage)
            msgtype = 0;
          else if (msg instanceof AQjmsBytesMessage)
            msgtype = 1;
          else if (msg instanceof AQjmsStreamMessage)
            msgtype = 2;
          else if (msg instanceof AQjmsMapMessage)
            msgtype = 3;
          else if (msg instanceof AQjmsObjectMessage)
            msgtype = 4;
          else
            AQjmsError.throwEx(122, "wrong msg type for OCI calls");

          AQjmsOracleDebug.println("Context: " + jms_sess.oci_aq_cntxt);
          ocienq(q_name, msg, msgtype, isJMSTYPEQueue, priority, 2, ttl_secs,
                 recipientList, handles, jms_sess.oci_aq_cntxt, transfxm);
          msgid = ((AQjmsMessage)msg).getJMSMessageIDAsBytes();
          AQjmsOracleDebug.trace(5, methodName, "message id: " + msg.getJMSMessageID());
        }
        else
        {
          // Needed before createRecpArrayfromAgentList builds SYS.AQ$_AGENT objects.
          ht.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
          AQjmsOracleDebug.trace(5, methodName, "message type: " + msg.getClass().getName());

          // ADT path: the payload must be non-null (104) and be a CustomDatum or an ORAData (129),
          // bound at 15. With recipients, a statement taking them at 17 is used; without, a
          // variant that has no recipient parameter.
          if (msg instanceof AQjmsAdtMessage)
          {
            Object co_payload = ((AQjmsAdtMessage)msg).getAdtPayload();
            if (co_payload == null)
              AQjmsError.throwEx(104);
            AQjmsOracleDebug.trace(5, methodName, "co_payload: " + co_payload.getClass().getName());

            if (recipientList != null && recipientList.length > 0)
            {
              AQjmsOracleDebug.trace(5, methodName, "recipient list specified");
              stmt = jms_sess.getAdtStmt();
              stmt.setObject(17, createRecpArrayfromAgentList(recipientList), Types.ARRAY);
            }
            else
            {
              AQjmsOracleDebug.trace(5, methodName, "recipient list not specified");
              stmt = jms_sess.getAdtNoRecplStmt();
            }

            // CustomDatum is tested first, so a payload of both kinds is bound as CustomDatum.
            if (co_payload instanceof CustomDatum)
              stmt.setCustomDatum(15, (CustomDatum)co_payload);
            else if (co_payload instanceof ORAData)
              stmt.setORAData(15, (ORAData)co_payload);
            else
              AQjmsError.throwEx(129);
          }
          else if (msg instanceof AQjmsMessage)
          {
            // JMS body path: the session picks the statement for this message, and its container
            // is filled and bound at 15; population time is traced at level 1.
            stmt = jms_sess.getEnqueueStmt(msg);
            long popStart = System.currentTimeMillis();
            ((AQjmsMessage)msg).populateMessageContainer((OracleConnection)connection, useTempLobs);
            long popEnd = System.currentTimeMillis();
            AQjmsOracleDebug.trace(1, methodName, "populateContainer took " + (popEnd - popStart) + " msecs");
            stmt.setORAData(15, ((AQjmsMessage)msg).getMessageCont());
            // Parameter 18 is set only in the temporary-LOB case.
            if (useTempLobs)
              stmt.setObject(18, new Integer(0), Types.INTEGER);
          }
          else
          {
            // Reached by any message that is not an AQjmsMessage.
            AQjmsError.throwEx(129);
          }

          // Parameters 1 to 14 are bound the same way for ADT and body messages.
          stmt.setString(1, q_name);

          // Sender name, address and protocol go to 2, 3 and 4; without a sender, null strings and
          // protocol 0.
          AQjmsAgent sender = ((AQjmsMessage)msg).getSenderID();
          if (sender != null)
          {
            stmt.setString(2, sender.getName());
            stmt.setString(3, sender.getAddress());
            stmt.setInt(4, sender.getProtocol());
            AQjmsOracleDebug.trace(5, methodName, "sender: " + sender.getName() + ":: " + sender.getAddress());
          }
          else
          {
            stmt.setString(2, null);
            stmt.setString(3, null);
            stmt.setInt(4, 0);
          }

          // Parameter 5 is always SQL NULL.
          stmt.setNull(5, Types.BINARY);
          // Correlation ID goes to 6 and may be null; parameter 7 is always 2.
          stmt.setString(6, msg.getJMSCorrelationID());
          AQjmsOracleDebug.trace(5, methodName, "corrid: " + msg.getJMSCorrelationID());
          stmt.setObject(7, new Integer(2), Types.INTEGER);

          // Already replaced by the mapped value in compliant sessions.
          Integer prio = new Integer(priority);
          stmt.setObject(8, prio, Types.INTEGER);
          AQjmsOracleDebug.trace(5, methodName, "priority: " + prio);

          Integer delayObj = new Integer(delay);
          // Delay goes to 9, in whatever unit the message stores it.
          stmt.setObject(9, delayObj, Types.INTEGER);
          AQjmsOracleDebug.trace(5, methodName, "delay: " + delayObj);

          // Whole seconds, or -1 for no expiration.
          stmt.setLong(10, ttl_secs);
          AQjmsOracleDebug.trace(5, methodName, "ttl_secs: " + ttl_secs);

          // Same rule as the batch path: only 2 and 3 are accepted, otherwise 154. relMsgId goes
          // to 11 and seq_dev to 12; without a deviation both are NULL, with 12 typed NUMERIC.
          if (seq_dev != null)
          {
            if ((seq_dev.intValue() == 2) || (seq_dev.intValue() == 3))
            {
              stmt.setObject(12, seq_dev, Types.INTEGER);
              AQjmsOracleDebug.trace(5, methodName, "seq_dev: " + seq_dev);
              if (relMsgId != null)
                stmt.setObject(11, relMsgId, Types.BINARY);
              else
                stmt.setNull(11, Types.BINARY);
            }
            else
            {
              AQjmsError.throwEx(154);
            }
          }
          else
          {
            stmt.setNull(12, Types.NUMERIC);
            stmt.setNull(11, Types.BINARY);
          }

          // Exception queue goes to 13 and may be null.
          stmt.setString(13, excpQ);
          AQjmsOracleDebug.trace(5, methodName, "exceptionQ: " + excpQ);

          // Parameter 14 is always 1.
          Integer p_type = new Integer(1);
          stmt.setObject(14, p_type, Types.INTEGER);
          AQjmsOracleDebug.trace(5, methodName, "p_type: " + p_type);

          // index of the first optional parameter
          int paramIndex = 18;
          // Positions after 15 depend on the path. ADT messages always return their ID at 16, and
          // the optional tail starts at 18 with recipients and 17 without. Body messages bind
          // recipients, or a typed NULL, at 16, return the ID at 17, and start the tail at 18.
          if (msg instanceof AQjmsAdtMessage)
          {
            stmt.registerOutParameter(16, Types.BINARY);
            if (recipientList == null || recipientList.length <= 0)
              paramIndex = 17;
          }
          else
          {
            if (recipientList != null && recipientList.length > 0)
            {
              AQjmsOracleDebug.trace(5, methodName, "recp_list_len: " + recipientList.length);
              // Builds a SYS.AQ$_RECIPIENTS array; an entry that is null fails with 201.
              stmt.setObject(16, createRecpArrayfromAgentList(recipientList), Types.ARRAY);
            }
            else
            {
              stmt.setNull(16, Types.ARRAY, "SYS.AQ$_RECIPIENTS");
            }
            stmt.registerOutParameter(17, Types.BINARY);
          }

          // The optional tail is bound only in is82compatible sessions. For the five body classes
          // in a genMsgCompatible session, 1 or 0 first marks a generic queue, then the signature
          // or a typed NULL, then the transformation. A text message on a generic queue with no
          // recipients gets 18 = 1, 19 = signature, 20 = transformation.
          if (jms_sess.is82compatible())
          {
            if ((msg instanceof AQjmsTextMessage || msg instanceof AQjmsBytesMessage
                 || msg instanceof AQjmsStreamMessage || msg instanceof AQjmsMapMessage
                 || msg instanceof AQjmsObjectMessage) && jms_sess.genMsgCompatible())
            {
              if (isJMSTYPEQueue)
                stmt.setInt(paramIndex, 1);
              else
                stmt.setInt(paramIndex, 0);
              paramIndex++;
            }
            if (sign != null)
              stmt.setORAData(paramIndex, sign);
            else
              stmt.setNull(paramIndex, Types.STRUCT, "SYS.AQ$_SIG_PROP");
            paramIndex++;
            stmt.setString(paramIndex, transfxm);
          }

          long execStart = System.currentTimeMillis();
          // Execution time is traced at level 1.
          stmt.executeQuery();
          long execEnd = System.currentTimeMillis();
          AQjmsOracleDebug.trace(1, methodName, "execute Query " + (execEnd - execStart) + " msecs");

          // The ID is read from whichever position was registered as the out parameter above.
          if (msg instanceof AQjmsAdtMessage)
            msgid = stmt.getBytes(16);
          else
            msgid = stmt.getBytes(17);
          ((AQjmsMessage)msg).setJMSMessageID(msgid);
        }

        // Without temporary LOBs the LOB data is written after the row exists, located by table
        // name and the new message ID.
        if (!useTempLobs && msg instanceof AQjmsMessage)
          ((AQjmsMessage)msg).write_lob(connection, dest.getCompleteTableName(), msgid,
                                        isJMSTYPEQueue, is_anydata_q);

        ((AQjmsMessage)msg).getJMSMessageIDAsBytes();
        // Headers written back on the sent message: destination, delivery mode, expiration and the
        // caller's priority, with delay and exception queue restored.
        msg.setJMSDestination(dest);
        msg.setJMSDeliveryMode(delMode);
        // Expiration is built from whole seconds, so a time-to-live of 5,500 at timestamp
        // 1,000,000 gives 1,005,000, while 0 or -1 gives 0.
        if ((timeToLive != 0) && (timeToLive != -1L))
          msg.setJMSExpiration(dTime.getTime() + ttl_secs * 1000);
        else
          msg.setJMSExpiration(0);
        msg.setJMSPriority(jmsPriority);
        ((AQjmsMessage)msg).setDelay(delay);
        ((AQjmsMessage)msg).setExceptionQueue(excpQ);

        // Outside a transaction the enqueue is committed at once.
        if (! jms_sess.isInTransaction(true))
          jms_sess.forceCommit();
      }
      catch (SQLException ex)
      {
        // The statement is destroyed through the session; a failure doing so is only traced.
        try
        {
          if (stmt != null) jms_sess.destroyStmt(stmt);
        }
        catch (Exception ex2)
        {
          AQjmsOracleDebug.traceEx(5, "AQjmsProducer.enqueue-ex2", ex2);
        }
        AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex", ex);
        // Error 24033 is swallowed, letting the method continue to the header copy-back; any other
        // SQL error is wrapped.
        if (ex.getErrorCode() != 24033)
          throw new AQjmsException(ex);
      }
      catch (ClassNotFoundException ex)
      {
        // Raised only by the type-map registration.
        AQjmsError.throwEx(146, ex);
      }
      catch (JMSException ex)
      {
        // Rethrown unchanged so earlier codes are not wrapped again.
        throw ex;
      }
      catch (Exception ex)
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsProducer.enqueue-ex3", ex);
        // Any other failure is traced and wrapped as error 204.
        AQjmsError.throwEx(204, ex);
      }
      finally
      {
        ((AQjmsMessage)msg).closeContainer();
      }

      // Copies the ID, timestamp, expiration and other headers from the sent copy onto the
      // caller's object.
      if (origMessage != msg)
        convertHeaders(origMessage, msg);
    }
    finally
    {
      // Runs on every exit after the lock was taken, success or failure.
      unlock("enqueue");
      AQjmsOracleDebug.trace(4, methodName, "exit");
    }
  }
  /**
   * Private method to return the private header.
   */
  
  private AQjmsMessageHeaderExt getHeaderWithProperties(
                           Message msg, AQjmsConnection conn)
  throws JMSException
  {
    // Returns null for ADT messages, and callers skip setHeader when it does.
    AQjmsMessageHeaderExt msghi = null;
    String            userid = (String) null;

    try {
      if (!(msg instanceof AQjmsAdtMessage))
      {
        msghi = ((AQjmsMessage)msg).getMessageHeaderExt();

        // A missing reply-to is replaced by an agent named " ", so the header never carries a null
        // reply-to.
        if (msghi.getReplyto() == null) {
          msghi.setReplyto(new AQjmsAgent(" ", null, 0));
        }

        // The user ID comes from the JMS connection, not from the message.
        userid = conn.getUserName();
        msghi.setUserid(userid);
        // A snapshot of the properties at this moment, so properties added later are not sent.
        msghi.setProperties(
           AQjmsMessage.convertHashtableToPropertyList(
               ((AQjmsMessage)msg).getPropertiesHashtable()));
      }
    }
    catch (SQLException ex)
    {
      // SQL errors from the header calls are wrapped.
      throw new AQjmsException(ex);
    }
    return msghi;  
  }
 /**
   * Returns the delivery mode of the producer.
   *
   * @return   The delivery mode (persistent or non-persistent)
   * 		   of the message to be produced 
   */
  public synchronized int getDeliveryMode()
  throws JMSException
  {
    checkClosed("getDeliveryMode");
    // Returns the current default, 2 unless changed.
    return del_mode;
  }
   /**
   * Gets destination associated with this producer.
   *
   * @return   The destination associated with this producer
   */
  public Destination getDestination()
  throws JMSException
  {
    checkClosed("getDestination");
    // May return null for a producer with no bound destination.
    return prod_dest;
  }
 /**
   * Returns the stored disable-message-ID hint.
   *
   * @return   Whether the disable-message-ID hint is set
   */
  public synchronized boolean getDisableMessageID()
  throws JMSException
  {
    checkClosed("getDisableMessageID");
    // Returns the value last stored by setDisableMessageID, true by default.
    return msgid_enabled;
  }

 /**
   * Returns the stored disable-message-timestamp hint.
   *
   * @return   Whether the disableMessageTimestamp is set
   */
  public synchronized boolean getDisableMessageTimestamp()
  throws JMSException
  {
    checkClosed("getDisableMessageTimestamp");
    // Returns the value last stored by setDisableMessageTimestamp, true by default.
    return timestamp_enabled;
  }
  /**
   * Gets the priority of the message.
   *
   * @return   The priority of the message
   */
  public synchronized int getPriority()
  throws JMSException
  {
    checkClosed("getPriority");
    // Returns the stored default, without any compliant-session mapping.
    return m_priority;
  }
  /**
   * Gets the queue associated with this <b>AQjmsQueueSender</b>.
   *
   * @return   The queue
   */
  public synchronized Queue getQueue()
  throws JMSException
  {
    checkClosed("getQueue");
    // Only kind 10 returns the destination; every other kind fails with 107.
    if (type == 10)
      return (Queue)prod_dest;
    else
      AQjmsError.throwEx(107, "TopicPublisher");
    return null;
  }
 /**
   * Gets the time-to-live of the message.
   *
   * @return   The time-to-live of the message
   */
  public synchronized long getTimeToLive()
  throws JMSException
  {
    checkClosed("getTimeToLive");
    // Returns the stored default in milliseconds.
    return m_timetolive;
  }
 /**
   * Gets the topic associated with this <b>AQjmsTopicPublisher</b>.
   *
   * @return   The topic
   */
  public synchronized Topic getTopic()
  throws JMSException
  {
    checkClosed("getTopic");
    // Only kind 20 returns the destination; every other kind fails with 107.
    if (type == 20)
      return (Topic)prod_dest;
    else
      AQjmsError.throwEx(107, "QueueReceiver");
    return null;
  }
  public synchronized String getTransformation() {
    // Returned without a closed check; null when none was set.
    return transfxm;
  }
  boolean isProducerClosed()
  {
    // Closed means localClose has cleared the session reference.
    if(jms_sess == null) 
    {
			AQjmsOracleDebug.trace(5, "AQjmsProducer.isProducerClosed",
                             "Producer closed");
      return true;
    }
    return false;
  }
 /**
    * Private method on local close.
    */
  protected synchronized void localClose()
  throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsProducer.localClose", "ENTRY");
    // Only the session reference is cleared; destination and defaults are kept.
    jms_sess = null;
    AQjmsOracleDebug.trace(4, "AQjmsProducer.localClose", "EXIT");
  }
  /**
   * Native enqueue used by enqueue when the session has an OCI AQ context. It receives the
   * session's handles and the context value, and leaves the new message ID on the message.
   */
  private native void ocienq(String queue_name,
                             Message message, 
                             int msgtype, 
                             boolean type_of_queue,
                             int delivery_mode,
                             int retrieve_mode,
                             long expire, 
                             AQjmsAgent[] recipientList,
                             long[] enq_handles,
                             long usercontext,
                             String transfxm)
                             throws Exception;
 /**
   * Publishes a message to the topic with default Delivery Mode, priority and Time-to-Live.
   * The message will be deliverable immediately.
   *
   * @param message             The message to send
   * @exception JMSException    Thrown if the topic is invalid or the message was invalid.
   */

  public synchronized void publish(Message message)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-1", "entry");
    checkClosed("publish");
    // Only kind 20 may publish here; others fail with 107, naming QueueSender.
    if (type != 20)
       AQjmsError.throwEx(107,"QueueSender");
    // A missing topic is reported with UnsupportedOperationException.
    if(prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");
    // The producer defaults are read at call time, so setter calls affect later publishes.
    publish(prod_dest, message, del_mode , m_priority , m_timetolive, null, null, false, null);
		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-1", "exit");
  }
 /**
   * Publishes a message to the topic with specified Delivery Mode, priority and Time-to-Live.
   *
   * @param message             The message to send
   * @param deliveryMode        Delivery Mode for this message
   * @param priority            Priority for this message
   * @param timeToLive          Time to live for this message (in milli seconds).
   * @exception JMSException    Thrown if the topic is invalid or the message was invalid.
   */

  public synchronized void publish(Message message, 
                                   int    deliveryMode, 
                                   int    priority,  
                                   long   timeToLive)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-2", "entry");
    checkClosed("publish(msg,mode,prio,ttl)");
    if (type != 20)
       AQjmsError.throwEx(107,"QueueSender");
    if(prod_dest == null)
      throw new UnsupportedOperationException("publish is called without a valid Topic");
    // Caller values are passed without range checks; the delivery mode goes into the
    // JMS_OracleDeliveryMode property and the JMSDeliveryMode header.
    publish(prod_dest, message,
               deliveryMode, priority,  timeToLive, null, null, false, null);
		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-2", "exit");
  }
 public synchronized void publish(Message message, 
                                  AQjmsAgent[] recipientList)
 throws JMSException
 {
     AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-6", "entry");
     checkClosed("publish(msg,rcplist)");
     // Same kind and destination rules as the other producer-bound publishes, with the producer
     // defaults.
     if (type != 20)
        AQjmsError.throwEx(107,"QueueSender");
     if(prod_dest == null)
       throw new UnsupportedOperationException("publish is called without a valid Topic");
     // The recipient list goes to the statement's recipient parameter or to ocienq.
     publish(prod_dest, message, del_mode,  m_priority, m_timetolive, null, null, false,
                  recipientList);
     AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-6", "exit");
 }
 public synchronized void publish(Message message,
                                  AQjmsAgent[] recipientList,
                                  int    deliveryMode,
                                  int    priority,
                                  long   timeToLive)
 throws JMSException
 {
     AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-8", "entry");
     // Same kind and destination rules; the caller supplies mode, priority and time-to-live.
     if (type != 20)
        AQjmsError.throwEx(107,"QueueSender"); 
     if(prod_dest == null)
       throw new UnsupportedOperationException("publish is called without a valid Topic");
     publish( prod_dest, message, deliveryMode, priority, timeToLive, null, null, false,
              recipientList);
     AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-8", "exit");
 }
  /**
   * Publishes a message to a topic for an unidentified message producer.
   * Uses the <B>DeliveryMode</B>, <B>priority</B>, and <B>time-to-live</B>
   * of the <B>AQjmsTopicPublisher</B>.
   *
   * @param topic               The topic to publish this message to
   * @param message             The message to send
   * @exception JMSException    Thrown if the topic is invalid or the message was invalid.
   */
  public synchronized void publish(Topic topic, Message message)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-3", "entry");
    // A null topic falls back to the producer's own topic inside the resolving publish.
    publish(topic, message, del_mode, m_priority, m_timetolive, null, null, false, null);
 		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-3", "exit");
  }

  /**
   * Publishes a message to a topic for an unidentified message producer,
   * specifying Delivery Mode, Priority and Time-to-Live.
   *
   * @param topic               The topic to publish this message to
   * @param message             The message to send
   * @param deliveryMode        Delivery Mode for this message
   * @param priority            Priority for this message
   * @param timeToLive          Time to live for this message
   * @exception JMSException    Thrown if the topic is invalid or the message was invalid.
   */
  
  public synchronized void publish(Topic topic, 
                                   Message message,
                                   int    deliveryMode, 
                                   int    priority,  
                                   long   timeToLive)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-4", "entry");
    // All values are passed unchanged to the resolving publish.
    publish(topic, message, deliveryMode, priority, timeToLive, null, null, false, null);
 		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-4", "exit");
  }

 /**
  *  Resolves the topic and enqueues the message to it.
  */
  synchronized void publish( Topic                destination,
                             Message              message,
                             int                  delMode,
                             int                  priority,
                             long                 timeToLive,
                             Integer              seq_dev,
                             byte             [ ] corrid,
                             boolean              btrace,
                             AQjmsAgent[]         recipientList)
  throws JMSException
  {
    AQjmsDestination dest = null;
    String methodName;

    methodName = "AQjmsProducer.publish-5";
    AQjmsOracleDebug.trace(4, methodName, "entry");
    // The closed check runs here, so every public publish that reaches this point is covered.
    checkClosed("publish(t,msg,mode,prio,ttl,seq..)");
    if (message == null)
    {
      AQjmsError.throwEx(133);
    }

    // A null topic uses the producer's destination only when it has a topic name; otherwise, and
    // for any topic that is not an AQjmsDestination, the error is 166.
    if (destination == null)
    {
      if (prod_dest != null) {
         if (prod_dest.getTopicName() != null) {
             dest = prod_dest;
         }
         else AQjmsError.throwInvalidDestEx(166);
       }
       else AQjmsError.throwInvalidDestEx(166);
    }
    else  {
        if (destination instanceof AQjmsDestination) {
            AQjmsOracleDebug.trace(5,"AQjmsProducer.publish", "topic: " + ((AQjmsDestination)destination).getCompleteName());
            dest = (AQjmsDestination)destination;
        } 
        else AQjmsError.throwInvalidDestEx(166);
    }

    // Passes 20 as the queueness code, btrace as use_commit, and the recipient list unchanged.
    enqueue(dest, 20, message,
               delMode, priority,  timeToLive, seq_dev, corrid, btrace,
               recipientList);
    AQjmsOracleDebug.trace(4, methodName, "exit");
  }
  public synchronized void publish(Topic topic, 
                                   Message message,
                                   AQjmsAgent[] recipientList)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-7", "entry");
    // Uses producer defaults with the given recipients.
    publish(topic, message, del_mode, m_priority, m_timetolive, null, null, false,
                 recipientList);
 		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-7", "exit");
  }
  public synchronized void publish(Topic topic,
                                   Message message,
                                   AQjmsAgent[] recipientList,
                                   int    deliveryMode,
                                   int    priority,
                                   long   timeToLive)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-9", "entry");
    // Caller values and recipients are passed unchanged.
    publish(topic, message, deliveryMode, priority, 
               timeToLive, null, null, false, recipientList);
 		AQjmsOracleDebug.trace(4, "AQjmsProducer.publish-9", "exit");
  }
 /**
  * Send a message to a destination for an unidentified message producer.
  *
  * @param destination     Destination to which the message is to be sent
  * @param message         The message to send
  */

  public void send(Destination destination, Message message)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "entry");
    checkClosed("send(dest,msg)");
    // Only this provider's destinations are accepted (error 127).
    if(!(destination instanceof AQjmsDestination))
    {
      AQjmsError.throwInvalidDestEx(127);
    }
    // This overload is only for producers created without a destination; a bound producer gets
    // UnsupportedOperationException.
    if(prod_dest != null)
      throw new UnsupportedOperationException("MessageProducer was assigned a destination at creation time");
    // The destination's own flag decides between the queue and topic paths, both with producer
    // defaults.
    if(((AQjmsDestination)destination).isQueue()) {
      send((Queue)destination, message, del_mode, m_priority, m_timetolive, null, null, false);
    }
    else { 
      publish((Topic)destination, message, del_mode, m_priority, m_timetolive, null, null, false, null);
    }
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "exit");
  }

 /**
  * Send a message to a destination for an unidentified message producer,
  * specifying delivery mode, priority and time-to-live.
  *
  * @param destination     Destination to which the message is to be sent
  * @param message         The message to send
  * @param deliveryMode    Delivery mode for this message
  * @param priority        Priority for this message
  * @param timeToLive      Time to live for this message
  */

  public void send(Destination destination, 
                   Message message,
                   int    deliveryMode, 
                   int    priority,  
                   long   timeToLive)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "entry");
    checkClosed("send(dest,msg,mode,prio,ttl)");
    if(!(destination instanceof AQjmsDestination))
    {
      AQjmsError.throwInvalidDestEx(127);
    }
    // Routes on the destination's flag with the caller's mode, priority and time-to-live.
    if(((AQjmsDestination)destination).isQueue())
      send((Queue)destination, message, deliveryMode, priority, 
              timeToLive, null, null, false);
    else
      publish((Topic)destination, message, deliveryMode, priority,
                   timeToLive, null, null, false, null);
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "exit");
  }

 /**
  * Send a message to the destination associated with this producer,
  * using the <B>DeliveryMode</B>, <B>priority</B>, and <B>time-to-live</B>
  * of the <B>AQjmsQueueSender</B>.
  *
  * @param message         The message to send
  * @exception JMSException Thrown if the queue is invalid or the message was invalid.
  */

  public synchronized void send(Message message)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-1", "entry");
    checkClosed("send");
    // Allowed only for kinds 10 and 30; others fail with 107.
    if (type != 10 && type != 30)
       AQjmsError.throwEx(107,"TopicPublisher");
    if(prod_dest == null)
      throw new UnsupportedOperationException("send is called without a valid Queue");
    // A producer whose bound destination is a topic is sent through publish with no recipients.
    if(prod_dest.isQueue())
      send((Queue)prod_dest, message, del_mode,  m_priority, m_timetolive, null, null, false);
    else
      publish(prod_dest, message, del_mode,  m_priority, m_timetolive, null, null, false, null);
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-1", "exit");
  }

 /**
  * Send a message to the destination associated with this producer,
  * specifying delivery mode, priority and time-to-live.
  *
  * @param message         The message to send
  * @param deliveryMode    Delivery mode for this message
  * @param priority        Priority for this message
  * @param timeToLive      Time to live for this message (in milli seconds).
  * @exception JMSException Thrown if the queue is invalid or the message was invalid.
  */

  public synchronized void send(Message message,
                                int    deliveryMode,
                                int    priority,
                                long   timeToLive)
  throws JMSException
  {
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-2", "entry");
    checkClosed("send(msg,mode,prio,ttl)");
    // Same kind and destination rules as send(Message).
    if (type != 10 && type != 30)
      AQjmsError.throwEx(107,"TopicPublisher");
    if(prod_dest == null)
      throw new UnsupportedOperationException("send is called without a valid Queue");
    // Caller values are passed unchanged to whichever path the destination picks.
    if(prod_dest.isQueue())
      send((Queue)prod_dest, message, deliveryMode, priority, timeToLive, null, null, false);
    else
      publish(prod_dest, message, deliveryMode, priority, timeToLive,null, null, false, null);
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-2", "exit");
  }

 /**
  * Send a message to a queue for an unidentified message producer.  Uses the
  * <B>DeliveryMode</B>, <B>priority</B>, and <B>time-to-live</B>
  * of the sender.
  *
  * @param queue           The queue to send this message to
  * @param message         The message to send
  * @exception JMSException Thrown if the queue is invalid or the message was invalid.
  */

  public synchronized void send( Queue queue,
                                 Message message)
  throws JMSException
  {
    boolean use_commit = false;

		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "entry");
    checkClosed("send(q,msg)");
    // use_commit is true when the session reports no transaction, and it reaches enqueue as its
    // use_commit argument.
    if(!jms_sess.isInTransaction(true))
      use_commit = true;

    send( queue, message,  del_mode, m_priority, m_timetolive, null, null, use_commit);
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-3", "exit");
  }

 /**
  * Send a message to a queue for an unidentified message producer,
  * specifying delivery mode, priority and time-to-live.
  *
  * @param queue           The queue to send this message to
  * @param message         The message to send 
  * @param deliveryMode    Delivery Mode for this message 
  * @param priority        Priority for this message 
  * @param timeToLive      Time to live for this message (in milli seconds).
  * @exception JMSException Thrown if the queue is invalid or the message was invalid.
  */

  public synchronized void send( Queue queue, 
                                 Message message,
                                 int    deliveryMode, 
                                 int    priority,  
                                 long   timeToLive)
  throws JMSException
  {
    boolean use_commit = false;

		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "entry");
    checkClosed("send(q,msg,mode,prio,ttl)");
    // Same transaction test as the two-argument form.
    if(!jms_sess.isInTransaction(true))
      use_commit = true;

    send( queue, message, deliveryMode, priority, timeToLive, null, null, use_commit);
		AQjmsOracleDebug.trace(4, "AQjmsProducer.send-4", "exit");
  }

 /**
  *  Resolves the queue and enqueues the message to it.
  */
  synchronized void send( Queue                queue,
                          Message              message,
                          int                  delMode,
                          int                  priority,
                          long                 timeToLive,
                          Integer              seq_dev,
                          byte             [ ] corrid,
                          boolean              btrace
                                        
                        )
  throws JMSException
  {

    AQjmsDestination dest = null;
    String methodName;

    methodName = "AQjmsProducer.send-main";
    AQjmsOracleDebug.trace(4, methodName, "entry");
    // The closed check here covers every public send that reaches this method.
    checkClosed("send(q,msg,mode,prio,ttl,dev..)");
    if (message == null)
    {
      AQjmsError.throwEx(133);
    }
    
    // A null queue falls back to the producer's destination only if it has a queue name (else
    // 143). A given queue must have a queue name (143) and be an AQjmsDestination (125).
    if (queue == null)
    {
      if (prod_dest != null) {
        if (prod_dest.getQueueName() != null) {
          AQjmsOracleDebug.trace(5, "AQjmsProducer.send","prod_dest: " + prod_dest.getCompleteName());
          dest = prod_dest;
        }
        else AQjmsError.throwInvalidDestEx(143);
      } 
      else AQjmsError.throwInvalidDestEx(143);

    }
    else  {
        if (queue.getQueueName() != null) 
        {
          if (queue instanceof AQjmsDestination) {
            AQjmsOracleDebug.trace(5,"AQjmsProducer.send", "queue: " + ((AQjmsDestination)queue).getCompleteName()); 
            dest = (AQjmsDestination)queue;
          }
          else AQjmsError.throwInvalidDestEx(125);
        }   
        else AQjmsError.throwInvalidDestEx(143);
    }

    AQjmsOracleDebug.trace(5,"AQjmsProducer.send", "dest_queue: " + dest.getCompleteName());
    // Passes 10 as the queueness code and no recipient list; btrace becomes enqueue's use_commit.
    enqueue( dest, 10, message,
                 delMode, priority, timeToLive, seq_dev, corrid,
                 btrace, null);
    
    AQjmsOracleDebug.trace(4, methodName, "exit");
  }


 /**
  * Set the delivery mode for all messages sent using this producer.
  * Delivery mode can be persistent(2) or non-persistent(1)
  *
  * @param delMode       The message delivery mode for this message producer.
  */

  public synchronized void setDeliveryMode(int delMode)
  throws JMSException
  {
    checkClosed("setDeliveryMode");
    // Only 1 and 2 are accepted; any other value fails with 101 naming it, and the current mode is
    // kept.
    if ( (delMode != 2) && (delMode != 1))
       AQjmsError.throwEx(101, Integer.toString(delMode));

    del_mode = delMode;
  }

 /**
   * Stores the disable-message-ID hint.
   *
   * @param   value
   */
  public synchronized void setDisableMessageID(boolean value) throws JMSException {
    checkClosed("setDisableMessageID");
    msgid_enabled = value;
  }

 /**
   * Stores the disable-message-timestamp hint.
   *
   * @param   value         The value is stored by AQjmsProducer,
   *                        but not otherwise used
   */
  public synchronized void setDisableMessageTimestamp(boolean value) throws JMSException {
    checkClosed("setDisableMessageTimestamp");
    timestamp_enabled = value;
  }

 /**
   * Sets the priority of a message.
   *
   * @param priority          The priority for this message
   */

  public synchronized void setPriority(int priority)
  throws JMSException
  {
    checkClosed("setPriority");
    // Stored as given. In compliant sessions enqueue maps it for the database while the message's
    // JMSPriority keeps this value.
    m_priority = priority;
  }

 /**
   * Sets the time-to-live of a message.
   *
   * @param timeToLive      The time-to-live for messages sent by this producer
   */

  public synchronized void setTimeToLive(long timeToLive)
  throws JMSException
  {
    checkClosed("setTimeToLive");
    // In milliseconds; 0 and -1 mean no expiration, and positive values are cut to whole seconds
    // for the database.
    m_timetolive = timeToLive;
  }
  /**
   * Sets the transformation that is passed along when messages are enqueued.
   *
   * @param transformation
   */

  public synchronized void setTransformation(String transformation)
  {
    // Used by every later enqueue: parameter 8 in the batch call, the last tail parameter in
    // is82compatible sessions, and an argument to ocienq.
    transfxm = transformation;
  }
}
