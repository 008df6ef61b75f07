/*
 * Receives messages for a JMS session from an AQ queue or topic, either one at a time through
 * dequeue or as an array through bulkDequeue. The public receive, browse, bulk and signature
 * methods choose the navigation and dequeue mode, take the receive lock, and call one of those two
 * methods. Each of them binds a statement from the session (dequeue can also call the native
 * ocideq through syncedOCIDeq), waits in close-check intervals, turns the payload into a JMS
 * message and commits when the session acknowledges automatically. The fields deq_mode, selector
 * and first_receive are shared state, and browse and purgeSeen change the first two for one call
 * only. Listener registration hands delivery to an AQjmsListenerWorker, and
 * closeConsumerResources, reached through localClose, releases the session link, the
 * temporary-destination count and the durable subscriber entry.
 */
package oracle.jms;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.Reference;
import javax.naming.Referenceable;

import oracle.AQ.AQSignature;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.util.RepConversion;
import oracle.sql.ARRAY;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * Message consumer implementing the AQ queue receiver, topic subscriber and topic receiver interfaces.
 */
public class AQjmsConsumer extends AQjmsObject implements AQjmsQueueReceiver, AQjmsTopicSubscriber,
                AQjmsTopicReceiver, Referenceable
{
                /**
                 * Owning session; it supplies the dequeue statements, the type map, the connection
                 * and the acknowledge mode. closeConsumerResources sets it to null, so public
                 * methods call checkClosed before they touch it.
                 */
                AQjmsSession      jms_sess;
                /**
                 * Filter for every dequeue. Type 30 binds a message id, type 20 a correlation id
                 * and type 50 a rule used as the dequeue condition. purgeSeen replaces it for its
                 * own loop and then restores it.
                 */
                AQjmsSelector     selector;
                /**
                 * Destination being read. Its ADT type name selects the payload factory in dequeue
                 * and the out-parameter array types in bulkDequeue.
                 */
                AQjmsDestination  cons_dest;
                /**
                 * 10 for a queue receiver and 20 for a topic subscriber, as getQueue and getTopic
                 * show. With any other value the receive methods run no dequeue and return null.
                 */
                int             dest_type;  
                /**
                 * Default dequeue mode, limited to 1 through 5 by the constructor. browse sets it
                 * to 1 or 2 for one call, while receiveNoData and receiveSignature pass 4 and 5
                 * directly instead of reading it.
                 */
                int             deq_mode;
                /**
                 * Navigation used by every receive after the first. It starts at 3 and
                 * setNavigationMode accepts only 1, 2 or 3.
                 */
                int             navig_mode;
                /**
                 * Visibility value bound into every single and array dequeue; the constructor
                 * fixes it at 2.
                 */
                int             visibility;  
                /**
                 * Name passed as the dequeue consumer for topic subscribers (dest_type 20). It may
                 * be null for queue receivers.
                 */
                String          cons_name;     
/**
 * True until the first receive, which then uses navigation 1 instead of navig_mode. It is
 * volatile, so a call to restart() from another thread is seen by the next receive.
 */
volatile        boolean         first_receive;
                /**
                 * Value reported by getNoLocal for topic subscribers.
                 */
                boolean         nolocal;
                /**
                 * Passed to every object-message construction and to the native dequeue; set by
                 * setXmlReceive.
                 */
                boolean         xml_receive;   
   /**
    * Factory for a custom ADT payload. The constructor sets at most one of cd_factory and
    * od_factory, and only for destinations that are neither JMS nor ANYDATA. When both are null,
    * dequeue treats the payload as JMS and decodes properties from the header.
    */
   CustomDatumFactory    cd_factory;
   ORADataFactory        od_factory;  


  /**
   * Statement bound for the dequeue in progress, taken from the session on each call. It is
   * destroyed after use unless the session caches dequeue statements, and it is always destroyed
   * after an exception.
   */
  private OracleCallableStatement deq_stmt;
  /**
   * Transformation name bound into both dequeue statements. When it is non-null, dequeue also uses
   * it to choose the declared type of payload out-parameter 25.
   */
  private String transfxm;
  /**
   * Client id of the connection, read once at construction. closeConsumerResources uses it as the
   * key when it deactivates a durable subscriber.
   */
  private String client_id;
   /**
    * False only when the ten-argument constructor is given false. getMessageSelector and
    * getNoLocal then raise error 233, and close skips subscriber deactivation.
    */
   private boolean hasInfo = true;

	 /**
	  * Changed only by setDurable. The durable subscriber entry is deactivated on close only while
	  * this is true.
	  */
	 private boolean durable = true;

                /**
                 * Worker that delivers messages to an asynchronous listener; null while none is
                 * registered. It is read and replaced only inside synchronized methods.
                 */
                AQjmsListenerWorker       m_lsnrWorker=null;

/**
 * Contructor of AQjmsConsumer
 * @param     session      session owning the consumer.
 * @param     destination  destination of the consumer.
 * @param     dest_type    destination type
 * @param     deq_mode     dequeue mode.
 * @param     cons_name    consumer name.
 * @param     type_factory object factory of the ADT message payload.     
 * @exception JMSException AQjmsConsumer creation failed.  
 */  

AQjmsConsumer(
   AQjmsSession           session,
   Destination            destination,
   int                    dest_type,
   int                    deq_mode,
   String                 cons_name,
   Object                 type_factory) throws JMSException
{
 	// Delegates with no selector, no transformation and nolocal false.
 	this(session, destination, dest_type, deq_mode, cons_name, type_factory, null, null, false);
}

AQjmsConsumer(
   AQjmsSession           session,
   Destination            destination,
   int                    dest_type,
   int                    deq_mode,
   String                 cons_name,
   Object                 type_factory,
   AQjmsSelector          selector,
   String                 trans_fx) throws JMSException
{
 	// Delegates with nolocal false.
 	this(session, destination, dest_type, deq_mode, cons_name, type_factory, selector, trans_fx, false);
}
/**
 * Contructor of AQjmsConsumer
 * @param     jms_sess     session owning the consumer.
 * @param     destination  destination of the consumer.
 * @param     dest_type    destination type
 * @param     deq_mode     dequeue mode.
 * @param     cons_name    consumer name.
 * @param     type_factory object factory of the ADT message payload.   
 * @param     selector     message selector for the consumer.    
 * @param     trans_fx     message transformation for the consumer.
 * @param     nolocal      no-local option of the consumer.    
 * @exception JMSException AQjmsConsumer creation failed.  
 */  

AQjmsConsumer(
   AQjmsSession           jms_sess,
   Destination            destination,
   int                    dest_type,
   int                    deq_mode,
   String                 cons_name,
   Object                 type_factory,
   AQjmsSelector          selector,
   String                 trans_fx,
   boolean                nolocal) throws JMSException
{
  super("MessageConsumer", jms_sess);

  AQjmsOracleDebug.trace(4, "AQjmsConsumer-constructor", "entry");

  // The null check comes before the cast on the next lines, so a missing destination is reported
  // as error 200 and not as a NullPointerException.
  if (destination == null) AQjmsError.throwEx(200); 
  this.jms_sess   = jms_sess;
  this.cons_dest  = (AQjmsDestination) destination;
  this.dest_type  = dest_type;  
  this.deq_stmt   = null;
  if (destination instanceof AQjmsDestination)
  {
    // A temporary destination is accepted only when AQjmsConnection.getJmsConnection returns this
    // session's own connection for it; otherwise error 231 is raised.
    if (((AQjmsDestination)destination).isTemp() &&
        (jms_sess.getJmsConnection() != AQjmsConnection.getJmsConnection((AQjmsDestination)destination)))
      AQjmsError.throwEx(231);
  }  

  // Modes outside 1 through 5 raise error 124, so a constructed consumer always holds a valid
  // default mode.
  if (deq_mode == 1 ||
      deq_mode == 2 ||
      deq_mode == 3 || 
      deq_mode == 4 ||
      deq_mode == 5) 
    this.deq_mode = deq_mode;
  else
    AQjmsError.throwEx(124);

  // New consumers use navigation 3 after the first receive (which uses 1) and visibility 2. Only
  // the navigation can be changed later, through setNavigationMode.
  this.navig_mode = 3;
  this.visibility = 2;

  // A topic subscriber must have a name, because the receive methods pass cons_name to dequeue as
  // the consumer; a missing name raises error 116.
  if (dest_type == 20 && cons_name == null) AQjmsError.throwEx(116);
  this.cons_name = cons_name;

  AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "dest_type: "+dest_type); 
  AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "cons_dest: "+cons_dest.getCompleteName()); 
  if (this.cons_name != null)
    AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "consumer_name: "+this.cons_name); 

  /* Is the destination of the subscriber a jms_type ? */
  String p_type = cons_dest.getAdtType();
  AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "p_type: "+p_type); 
  // The six JMS payload types are built with the consumer's own message classes, so a factory
  // supplied by the caller is rejected with error 136.
  if (p_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") || 
      p_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") || 
      p_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") || 
      p_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") || 
      p_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") || 
      p_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
  {
    if (type_factory != null) AQjmsError.throwEx(136);
    cd_factory = null;
    od_factory = null;
  }
  else if (p_type.equalsIgnoreCase("SYS.ANYDATA"))
  {
    // For ANYDATA, the five JMS struct classes are put into the map returned by the session's
    // getTypeMap, so that dequeue can rebuild an embedded JMS payload as one of them. A factory is
    // rejected with error 223, and a failed class lookup is only traced.
    Map         typemap;
    if (type_factory != null)
      AQjmsError.throwEx(223);
    typemap = this.jms_sess.getTypeMap();
    try {
      typemap.put("SYS.AQ$_JMS_TEXT_MESSAGE", 
                  Class.forName("oracle.jms.AQjmsTextMessage_C"));
      typemap.put("SYS.AQ$_JMS_BYTES_MESSAGE", 
                  Class.forName("oracle.jms.AQjmsBytesMessage_C"));
      typemap.put("SYS.AQ$_JMS_STREAM_MESSAGE",
                  Class.forName("oracle.jms.AQjmsStreamMessage_C"));
      typemap.put("SYS.AQ$_JMS_MAP_MESSAGE",   
                  Class.forName("oracle.jms.AQjmsMapMessage_C"));
      typemap.put("SYS.AQ$_JMS_OBJECT_MESSAGE",
                  Class.forName("oracle.jms.AQjmsObjectMessage_C"));
    } catch (Exception e) {
      AQjmsOracleDebug.traceEx(5, "AQjmsConsumer-constructor-typemap-ex", e);
    }
  }
  else
  {
    // Every other ADT needs a factory, or error 137 is raised. It must be a CustomDatumFactory or
    // an ORADataFactory, or error 222 is raised, and only the matching field is set.
    if (type_factory == null) AQjmsError.throwEx(137);

    this.cd_factory = null;
    this.od_factory = null;
    if (type_factory instanceof CustomDatumFactory)
      this.cd_factory = (CustomDatumFactory) type_factory;
    else if (type_factory instanceof ORADataFactory)
      this.od_factory = (ORADataFactory) type_factory;
    else
      AQjmsError.throwEx(222);
  }

  this.selector   = selector;

  if (selector != null)
  {
    AQjmsOracleDebug.trace(5, "AQjmsConsumer-constructor", "selector: "+selector.getSelectorString()); 
  }

  this.nolocal   = nolocal;
  this.first_receive = true;
  this.transfxm = trans_fx;

  AQjmsOracleDebug.trace(4, "AQjmsConsumer-constructor", "exit");  
  // The consumer is registered with its session after every check has passed, so a constructor
  // that throws leaves nothing attached.
  client_id = jms_sess.jms_conn.getClientIDForce();
  // attach this to jms_sess
  ((AQjmsObject)jms_sess).attach(this);
 
  // Raises the temporary destination's consumer count; closeConsumerResources lowers it again with
  // removeConsForTempDest.
  if(cons_dest.isTemp())
  	cons_dest.addConsForTempDest();
}

AQjmsConsumer(
   AQjmsSession           session,
   Destination            destination,
   int                    destType,
   int                    deqMode,
   String                 consumerName,
   Object                 typeFactory,
   AQjmsSelector          selector,
   String                 transFx,
   boolean                nolocal,
   boolean                hasInfo) throws JMSException
{
    // Set after the delegated constructor returns, so hasInfo is true for the whole of
    // construction.
    this(session, destination, destType, deqMode, consumerName, typeFactory, selector, transFx, nolocal);
    this.hasInfo = hasInfo;
}
/**
 * Browses a message of the destination without removing it.
 * @param   timeout     time period to wait for messages in browse mode; 0 waits forever.
 * @param   locked      true to lock the browsed message.
 * @exception JMSException Error while receiving the message.
 */

public Message browse(long timeout, boolean locked) throws JMSException
{
  Message msg;

  // receiveFromAQ and dequeue read -1 as waiting without limit and 0 as a single attempt with no
  // wait, so the documented 0 is mapped to -1.
  if (timeout == 0)
    timeout = -1;

  // The consumer's deq_mode is set for this browse only and restored afterwards.
  int prevo = deq_mode;
  // Mode 2 is used for a locking browse and mode 1 for a plain one. The finally block below
  // restores the previous mode even when the receive throws.
  if(locked)
    deq_mode = 2;
  else
    deq_mode = 1;

  try { msg = receiveFromAQ(timeout); } finally { deq_mode = prevo; }

  return msg;
}

/**
 * Same as browse(long timeout, boolean lock) without waiting.
 */
public Message browseNoWait(boolean locked) throws JMSException
{
  Message msg;

  int prevo = deq_mode;
  if(locked)
    deq_mode = 2;
  else
    deq_mode = 1;

  // Timeout 0 makes dequeue try once with a zero-second wait and no retry.
  try { msg = receiveFromAQ(0); } finally { deq_mode = prevo; }
  return msg;
}

/**
 * Dequeues up to prefetch messages in one call of the array dequeue statement.
 * Returns null when no message arrives in time or the consumer is closed.
 * @exception JMSException Error while receiving the message.
 */

Message[]  bulkDequeue(AQjmsDestination dest,
                      long timeout,
                      int prefetch,
                      String consumer_name,
                      int navig,
                      int deq_mode,
                      AQjmsSignature signature,
                      boolean skipCommit) throws JMSException
{
  ResultSet            rset = null;
  AQjmsGenMessages_C   gen_msgs; 
  AQjmsTextMessages_C  text_msgs;
  AQjmsBytesMessages_C bytes_msgs;
  AQjmsObjectMessages_C  object_msgs;
  AQjmsStreamMessages_C  stream_msgs;
  AQjmsMapMessages_C   map_msgs;

   String                q_name;
   Message              msgs[] = null;
   AQjmsMessageProperty[] msg_prop_arr;
   String                p_data_type = ""; 
   byte[][]              msg_ids=null;
   Hashtable             msg_props=null;
   Hashtable             typemap = null;
   String                deq_cond = null;
   String                corr_id = null;
   Object               s;
   long            sec_timeout = 0;
   long            wait_time = 1; /* should be more than zero */
   AQjmsConnection       jmsconnection;

   long                  no_of_wtime_iterations = 0;
   long                  last_intr_time = 0; 
   int                   close_check_interval;
   int                   nativeDeq = 0;

   AQjmsOracleDebug.trace(4, "AQjmsConsumer.bulkDequeue", "entry");

   // The rest of the method runs only on an open consumer; closing while a wait is in progress is
   // detected by the isClosed checks between intervals.
   checkClosed("bulkDequeue");

   // Converts milliseconds to whole seconds, rounding up: 1500 ms gives 2 s, 1 ms gives 1 s and 0
   // gives 0. Any negative value becomes -1, which selects the loop without a time limit.
   if (timeout >= 0)
     sec_timeout = (timeout + 999) / 1000;
   else
    sec_timeout = -1;
   
   // the wait is split into intervals so that closing can be noticed between them
   close_check_interval = jms_sess.getCloseCheckInterval();
   AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue",
       "sec_timeout: "+sec_timeout +
       "  close_check_interval: "+close_check_interval);
   // Splits the wait into intervals. With sec_timeout 25 and an interval of 10: 25/10 is 2 and the
   // remainder is 5, so there are 3 iterations and the last one waits 5. With 30 there are 3
   // iterations and the last one waits 10. With 7 there is one iteration of 7.
   if(sec_timeout > close_check_interval)
     {
       no_of_wtime_iterations = sec_timeout/close_check_interval;
       if((last_intr_time = sec_timeout%close_check_interval) > 0)
         no_of_wtime_iterations++;
       else
         last_intr_time = close_check_interval;
     }
   else
     {
       no_of_wtime_iterations = 1;
       last_intr_time = sec_timeout;
     }

   AQjmsOracleDebug.println("Timeout: "+sec_timeout +
         " Iterations: "+no_of_wtime_iterations +
         " Interval: "+close_check_interval+
         " Last_interval: "+last_intr_time);

   if (dest == null || dest.getCompleteName()==null) AQjmsError.throwEx(200); 
   p_data_type=dest.getAdtType();
   q_name = dest.getCompleteName();
   AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "q_name: "+q_name+
     "  p_data_type: "+p_data_type);
    
   jmsconnection = jms_sess.getJmsConnection();

   // ANYDATA destinations are accepted only on the oci8 driver; other drivers raise error 225.
   if (p_data_type.equalsIgnoreCase("SYS.ANYDATA") &&
       (!jmsconnection.getDriver().equalsIgnoreCase("oci8"))
       ) AQjmsError.throwEx(225);

   // The type map of the JDBC connection is cast to a Hashtable and filled below. Any failure to
   // obtain it raises error 112.
   try {
     typemap = (Hashtable)((OracleConnection) jms_sess.getDBConnection()).getTypeMap();
       } catch (Exception e) {
   AQjmsError.throwEx(112);
   }

   AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "After getDbConnection");
   try {

 // Maps the SQL type names of the agent, signature, recipients, property and message structs to
 // Java classes, so that STRUCT out-values come back as those classes. If any class fails to load,
 // error 146 is raised.
 s = Class.forName("oracle.AQ.AQOracleAgent");
       typemap.put("SYS.AQ$_AGENT", s);
       s = Class.forName("oracle.jms.AQjmsSignature");
       typemap.put("SYS.AQ$_SIG_PROP", s);

       s = Class.forName("oracle.jms.AQjmsRecipients");
       typemap.put("SYS.AQ$_RECIPIENTS", s);

       s = Class.forName("oracle.jms.AQjmsMessageProperty");
       typemap.put("SYS.AQ$_JMS_MESSAGE_PROPERTY", s);

       s = Class.forName("oracle.jms.AQjmsTextMessage_C");
       typemap.put("SYS.AQ$_JMS_TEXT_MESSAGE", s);

       s = Class.forName("oracle.jms.AQjmsBytesMessage_C");
       typemap.put("SYS.AQ$_JMS_BYTES_MESSAGE", s);

       s = Class.forName("oracle.jms.AQjmsStreamMessage_C");
       typemap.put("SYS.AQ$_JMS_STREAM_MESSAGE", s);

       s = Class.forName("oracle.jms.AQjmsMapMessage_C");
       typemap.put("SYS.AQ$_JMS_MAP_MESSAGE", s);

       s = Class.forName("oracle.jms.AQjmsObjectMessage_C");
       typemap.put("SYS.AQ$_JMS_OBJECT_MESSAGE", s);

       s = Class.forName("oracle.jms.AQjmsGenMessage_C");
       typemap.put("SYS.AQ$_JMS_MESSAGE", s);

   } catch (Exception e) {
     AQjmsError.throwEx(146);   
   }

   try 
   {
      // The selector values are read here so they can be bound below. A message-id selector (type
      // 30) is only traced, because the array statement has no message-id parameter; it takes only
      // a correlation (8) and a condition (9).
      if (selector != null)
      {
        AQjmsOracleDebug.println("AQjmsConsumer selector: "+selector); 
 
        if (selector.getSelectorType() == 30)
        {
           AQjmsOracleDebug.println("AQjmsConsumer selector-msgid: "+RepConversion.bArray2String(selector.getSelectorMessageId())); 
        }
        else if (selector.getSelectorType() == 20)
        {
          corr_id = selector.getSelectorCorrelationId();
          AQjmsOracleDebug.println("AQjmsConsumer selector corr_id: "+corr_id); 
        }
        else if (selector.getSelectorType() == 50)
        {
          deq_cond = selector.getRule();
          AQjmsOracleDebug.println("AQjmsConsumer selector deq_cnd: "+deq_cond); 
        }
      }   

      // array dequeue always goes through PL/SQL
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "use_ociaq_lib = false"); 

      // Binds for the array statement: 1 queue, 2 prefetch count, 3 consumer, 4 mode, 5
      // navigation, 6 visibility, 7 wait seconds, 8 correlation, 9 condition, 10 signature and 11
      // transformation. The outs are 12 properties, 13 payload array, 14 message ids and 15
      // message count.
      deq_stmt = jms_sess.getArrayDequeueStmt(p_data_type);

      deq_stmt.setString(1, q_name);
      Object prefetchVal = (Object) (new Integer(prefetch));
      deq_stmt.setObject(2, prefetchVal, OracleTypes.INTEGER);
      deq_stmt.setString(3, consumer_name);
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "consumer_name: "+consumer_name); 

      // Parameters 8 and 9 are bound on every path, at most one of them non-null, so a statement
      // reused from the cache never keeps a selector from an earlier call.
      if(selector != null) 
      {
          AQjmsOracleDebug.println("AQjmsConsumer selector: "+selector); 

          if (selector.getSelectorType() == 20)
          {
             deq_stmt.setString(8, corr_id);
             deq_stmt.setString(9, null);
             AQjmsOracleDebug.println("AQjmsConsumer selector-corrid: "+corr_id); 
          }
          else if (selector.getSelectorType() == 50)
          {
             deq_stmt.setString(8, null);
             deq_stmt.setString(9, deq_cond);
             AQjmsOracleDebug.println("AQjmsConsumer selector-condition: "+deq_cond); 
          }
          else 
          {
             deq_stmt.setString(8, null);
             deq_stmt.setString(9, null);
          }
      } 
      else
      {
         deq_stmt.setString(8, null);
         deq_stmt.setString(9, null);
      }
      Object deq_mode_obj  = (Object) (new Integer(deq_mode));
      Object navig_obj  = (Object) (new Integer(navig));
      Object visibility_obj  = (Object) (new Integer(visibility));

      deq_stmt.setObject(4, deq_mode_obj, OracleTypes.INTEGER); 
      deq_stmt.setObject(5, navig_obj, OracleTypes.INTEGER); 
      deq_stmt.setObject(6, visibility_obj, OracleTypes.INTEGER); 

      AQjmsOracleDebug.trace(5, 
                             "AQjmsConsumer.bulkDequeue", 
                             "dq_mode: " + deq_mode_obj +
                             "navig: " + navig_obj + 
                             "visibility: " + visibility_obj);

      ((CallableStatement)deq_stmt).registerOutParameter(12, OracleTypes.ARRAY, 
                                           "SYS.AQ$_JMS_MESSAGE_PROPERTIES");
      // The declared array type of out-parameter 13 must match the queue's payload type. ANYDATA
      // and custom ADT queues fall through to error 127 before the statement runs.
      if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
      {
        ((CallableStatement)deq_stmt).registerOutParameter(13, OracleTypes.ARRAY, 
                                             "SYS.AQ$_JMS_MESSAGES"); 
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
      {
        ((CallableStatement)deq_stmt).registerOutParameter(13, OracleTypes.ARRAY, 
                                             "SYS.AQ$_JMS_TEXT_MESSAGES"); 
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
      {
        ((CallableStatement)deq_stmt).registerOutParameter(13, OracleTypes.ARRAY, 
                                             "SYS.AQ$_JMS_BYTES_MESSAGES"); 
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
      {
        ((CallableStatement)deq_stmt).registerOutParameter(13, OracleTypes.ARRAY, 
                                             "SYS.AQ$_JMS_STREAM_MESSAGES"); 
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
      {
        ((CallableStatement)deq_stmt).registerOutParameter(13, OracleTypes.ARRAY, 
                                             "SYS.AQ$_JMS_MAP_MESSAGES"); 
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
      {
        ((CallableStatement)deq_stmt).registerOutParameter(13, OracleTypes.ARRAY, 
                                             "SYS.AQ$_JMS_OBJECT_MESSAGES"); 
      }
      else 
      //to make sure that type registration is set up fine!
      {
         AQjmsError.throwInvalidDestEx(127);
      } 
       // registering msgids
       ((CallableStatement)deq_stmt).registerOutParameter(14, OracleTypes.ARRAY,
                              "SYS.AQ$_JMS_ARRAY_MSGIDS");
       ((CallableStatement)deq_stmt).registerOutParameter(15, OracleTypes.INTEGER);

      // A missing signature is bound as a typed NULL of the signature struct, so parameter 10 is
      // always set.
      if (signature != null)
        deq_stmt.setORAData(10, signature);
      else
        deq_stmt.setNull(10, OracleTypes.STRUCT, "SYS.AQ$_SIG_PROP");
      deq_stmt.setString(11, transfxm);

     // Without a time limit, each call waits one full close_check_interval. A retried error starts
     // another pass, a success breaks out, and after each pass a closed consumer returns null.
     // With an interval of 10, calls of 10 s repeat until a message arrives or the consumer
     // closes.
     if(sec_timeout == -1)  // wait forever, one interval at a time
     {
       boolean err_tag = true;
  
       while(err_tag)
       {
         err_tag = false;
 
          try 
          {
            wait_time = close_check_interval; 
            AQjmsOracleDebug.println("AQjmsConsumer.bulkDequeue: " +
                                            "wt_time: "+wait_time );  
            if(nativeDeq != 0)
            {
              AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "Calling Native Deq-1");
            }
            else
            {
               deq_stmt.setLong(7, wait_time); 
               rset = deq_stmt.executeQuery();
            }
          } catch (SQLException ex)
          {
            err_tag = true;
            AQjmsOracleDebug.println("SQL excpetion-1:"+ex.getErrorCode());
            // 25228 and 25263 are retried
            if (ex.getErrorCode() == 25228 || ex.getErrorCode() == 25263)
            {
              // The result set is closed before the next attempt and any close failure is ignored.
              // Every other SQLException is rethrown and reaches the outer catch, which destroys
              // the statement and raises error 120.
              try {
                if (rset != null) rset.close();
              } catch(Exception excep){ } 
            } 
            else 
            {
             AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.bulkDequeue-sqlex", ex);
             throw ex;
            }
          }
          AQjmsOracleDebug.println("Checking if session is closed: retry: "+err_tag);
          //Break to check if session is closed
          if(isClosed())
          {
            AQjmsOracleDebug.println("Session closed: return");
            // The statement is released before the early return, unless the session caches it.
            if(!jms_sess.isDeqStmtCachingEnabled() && ((deq_stmt != null)) ) jms_sess.destroyStmt(deq_stmt);
            return null;
          }
          if(!err_tag)
          {
              break;
          }
          else 
          {
             Thread.yield();
          }
       }
     }
     else
     {
       // With a time limit, at most no_of_wtime_iterations calls run. Each waits one interval
       // except the last, which waits the remainder: 25 s with an interval of 10 runs calls of 10,
       // 10 and 5 seconds, and stops at the first success.
       for(int kk = 0; kk < no_of_wtime_iterations; kk++)
       {
         boolean err_tag = false;
   
         try 
         {
            if(kk == (no_of_wtime_iterations - 1))
              wait_time = last_intr_time;
            else
              wait_time = close_check_interval;

            AQjmsOracleDebug.println("AQjmsConsumer.bulkDequeue: " +
                                          "wt_time: "+wait_time );  

            deq_stmt.setLong(7, wait_time); 
            rset = deq_stmt.executeQuery();
         } catch (SQLException ex)
         {
           // On the last iteration even the two retried codes are rethrown. The outer catch then
           // returns null for them unless the mode is 4, so a timed bulk receive that gets no
           // message ends with null and not an exception.
           err_tag = true;
           AQjmsOracleDebug.println("SQL excpetion-2:"+ex.getErrorCode());
           // 25228 and 25263 are retried until the last interval
           if (kk >= (no_of_wtime_iterations - 1) || (ex.getErrorCode() != 25228  && ex.getErrorCode() != 25263))  throw ex;
           else
           {
             try {
               if (rset != null) rset.close();
             } catch(Exception excep){ }
           }
         }
         AQjmsOracleDebug.println("Checking if session is closed: retry: "+err_tag);
   
         //Break to check if session is closed
         if(isClosed())
         {
           AQjmsOracleDebug.println("Session closed: return");
           if(!jms_sess.isDeqStmtCachingEnabled() && ((deq_stmt != null)) ) jms_sess.destroyStmt(deq_stmt);
           return null;
         }
         if(!err_tag)
         {
             break;
         }
         else 
         {
              Thread.yield();
         }
       }
     }
     // Mode 4 returns null as soon as the statement has run, without reading the outs and without
     // the commit done on the message path.
     if (deq_mode == 4)
     {
        AQjmsOracleDebug.trace(4, "AQjmsConsumer.bulkDequeue", "exit-1");
        if(!jms_sess.isDeqStmtCachingEnabled() && ((deq_stmt != null)) ) jms_sess.destroyStmt(deq_stmt);
        return null;
     }
     // Out-parameter 15 holds the number of messages returned. When it is zero, msgs stays null,
     // but the commit below still runs unless skipCommit is set.
     if (((CallableStatement)deq_stmt).getInt(15) > 0)
     {
      // In the generic type, each element's message type picks the class: 0 text, 1 bytes, 2
      // stream, 3 map and 4 object. Any other value raises error 108.
      if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
      {
        gen_msgs=(AQjmsGenMessages_C)(deq_stmt.getORAData(
                      13, AQjmsGenMessages_C.getORADataFactory())); 
        AQjmsGenMessage_C gen_msgs_arr[] = gen_msgs.getArray();
        msgs = new Message[gen_msgs_arr.length]; 
        for (int i=0; i<gen_msgs_arr.length; i++)
        {
          switch (gen_msgs_arr[i].getMessageType())
          {
            case 0:
              msgs[i] =  new AQjmsTextMessage(jms_sess, gen_msgs_arr[i]);
              break;

            case 1:
              msgs[i] =  new AQjmsBytesMessage(jms_sess, gen_msgs_arr[i]);
              break;

            case 2:
              msgs[i] =  new AQjmsStreamMessage(jms_sess, gen_msgs_arr[i]);
              break;

            case 3:
              msgs[i] =  new AQjmsMapMessage(jms_sess, gen_msgs_arr[i]);
              break;

            case 4:
              msgs[i] =  new AQjmsObjectMessage(jms_sess, gen_msgs_arr[i]);
              break;

            default:
              AQjmsError.throwEx(108, "The message_type within aq$_jms_message ADT "
                             + gen_msgs_arr[i].getMessageType() +
                             " is not valid JMS message type");
          };
       }
       AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "general payload messaeg retrieved");

      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
      { 
          text_msgs = (AQjmsTextMessages_C) 
                     (deq_stmt.getORAData(
                 13, AQjmsTextMessages_C.getORADataFactory())); 

          AQjmsTextMessage_C text_msg_arr[] = text_msgs.getArray();
          msgs = new Message[text_msg_arr.length]; 
          for (int i=0; i<text_msg_arr.length; i++)
          { 
           msgs[i] = new AQjmsTextMessage(jms_sess, text_msg_arr[i]);
          }

           AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "text_message retrieved");

     }
     else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
     {
          bytes_msgs = (AQjmsBytesMessages_C) 
                     (deq_stmt.getORAData(
                 13, AQjmsBytesMessages_C.getORADataFactory())); 

          AQjmsBytesMessage_C bytes_msg_arr[] = bytes_msgs.getArray();
          msgs = new Message[bytes_msg_arr.length]; 
          for (int i=0; i<bytes_msg_arr.length; i++)
          { 
           msgs[i] = new AQjmsBytesMessage(jms_sess, bytes_msg_arr[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "bytes_message retrieved");
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
     {
          map_msgs = (AQjmsMapMessages_C) 
                     (deq_stmt.getORAData(
                 13, AQjmsMapMessages_C.getORADataFactory())); 

          AQjmsMapMessage_C map_msg_arr[] = map_msgs.getArray();
          msgs = new Message[map_msg_arr.length]; 
          for (int i=0; i<map_msg_arr.length; i++)
          { 
           msgs[i] = new AQjmsMapMessage(jms_sess, map_msg_arr[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "map_message retrieved");
      }
 
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
         {
          object_msgs = (AQjmsObjectMessages_C) 
                     (deq_stmt.getORAData(
                 13, AQjmsObjectMessages_C.getORADataFactory())); 

          AQjmsObjectMessage_C object_msg_arr[] = object_msgs.getArray();
          msgs = new Message[object_msg_arr.length]; 
          for (int i=0; i<object_msg_arr.length; i++)
          { 
           msgs[i] = new AQjmsObjectMessage(jms_sess, object_msg_arr[i], xml_receive);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "object_message retrieved");
      }
      else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
      {
          stream_msgs = (AQjmsStreamMessages_C) 
                     (deq_stmt.getORAData(
                 13, AQjmsStreamMessages_C.getORADataFactory())); 

          AQjmsStreamMessage_C stream_msg_arr[] = stream_msgs.getArray();
          msgs = new Message[stream_msg_arr.length]; 
          for (int i=0; i<stream_msg_arr.length; i++)
          { 
           msgs[i] = new AQjmsStreamMessage(jms_sess, stream_msg_arr[i]);
          }
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "stream_message retrieved");
     }
       else
       {
	 AQjmsError.throwInvalidDestEx(127);
       }    

      // The property array runs parallel to the payloads, so element i describes msgs[i]. The ids
      // from out-parameter 14 are read the same way.
      msg_prop_arr = ((AQjmsMessageProperties) deq_stmt.getORAData(12, 
                            AQjmsMessageProperties.getORADataFactory())).getArray();
      
      ARRAY msg_ids_sqlarr = deq_stmt.getARRAY(14);
      // get the msgids
      if (msg_ids_sqlarr != null)
        msg_ids = (byte[][])msg_ids_sqlarr.getArray();
        
      // Copies the AQ header values of each message into its JMS header: enqueue time, state, id,
      // correlation, priority, delay, expiration, attempts, exception queue, sender, original id
      // and signature.
      for (int i=0; i<msgs.length; i++)
      {
        long tmp = msg_prop_arr[i].getEnqueueTime().getTime();
         
        ((AQjmsMessage)msgs[i]).setEnqueueTime(tmp);


        AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue",
                               "set AQ enqueue_time as "+tmp);

        ((AQjmsMessage)msgs[i]).setMessageState(msg_prop_arr[i].getState());

        ((AQjmsMessage)msgs[i]).setJMSMessageID(msg_ids[i]);

        msgs[i].setJMSCorrelationID(msg_prop_arr[i].getCorrelation());

        msgs[i].setJMSPriority(msg_prop_arr[i].getPriority());

        AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "msg_id: "+
                               msgs[i].getJMSMessageID()+
                               " corrid: "+msg_prop_arr[i].getCorrelation()
                     +" priority: "+msg_prop_arr[i].getPriority());

        ((AQjmsMessage)msgs[i]).setDelay(msg_prop_arr[i].getDelay());

        AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "msg_delay(secs): "+msg_prop_arr[i].getDelay()); 

        msgs[i].setJMSExpiration(msg_prop_arr[i].getExpiration().longValue()); 

        AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "exptime(secs): "+msg_prop_arr[i].getExpiration()); 

        ((AQjmsMessage)msgs[i]).setAttempts(msg_prop_arr[i].getAttempts());

        AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "attempts: "+msg_prop_arr[i].getAttempts().intValue()); 

        ((AQjmsMessage)msgs[i]).setExceptionQueue(msg_prop_arr[i].getExceptionQueue()); 
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "excp_q: "+msg_prop_arr[i].getExceptionQueue()); 

        ((AQjmsMessage)msgs[i]).setSenderID(msg_prop_arr[i].getSenderId()); 
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "Sender"+msg_prop_arr[i].getSenderId()); 


        ((AQjmsMessage)msgs[i]).setOriginalMessageId(msg_prop_arr[i].getOriginalMsgid());
        ((AQjmsMessage)msgs[i]).setSignature(msg_prop_arr[i].getSignature());

        // In a compliant session the AQ priority of a JMS-bodied message is converted with
        // toJMSPriority, after the raw value has been set.
        if (((AQjmsMessage)msgs[i]).isJMSBody() && jms_sess.getCompliant() )
        {
          msgs[i].setJMSPriority(AQjmsMessage.toJMSPriority(msgs[i].getJMSPriority()));
        }

        // Properties are decoded from the message header only for JMS payloads, that is, when the
        // consumer has no ADT factory. An empty list gives an empty Hashtable.
        if (cd_factory == null && od_factory == null) 
        {

           AQjmsPropertyList list = ((AQjmsMessage)msgs[i]).getMessageHeaderExt().getProperties();
       
           if (list == null)
              msg_props = new Hashtable();
           else 
              msg_props = AQjmsMessage.convertPropertyListToHashtable(list);
           ((AQjmsMessage)msgs[i]).setPropertiesHashtable(msg_props);
        }


        // A message flagged JMS_OracleHeaderOnly is replaced in the array by a plain AQjmsMessage
        // copy marked header-only.
        if (msg_props != null &&
              msg_props.get("JMS_OracleHeaderOnly")!=null)
        {
           AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", " Header only, Copying to generic msg");
           AQjmsMessage tmp_aq_msg = new AQjmsMessage((AQjmsMessage)msgs[i]);
           msgs[i] = null;
           msgs[i] = tmp_aq_msg;
           ((AQjmsMessage)msgs[i]).setHeaderOnly();
        }
        // When present, the delivery mode comes from the string property JMS_OracleDeliveryMode,
        // parsed with Integer.parseInt.
        if (msg_props != null &&
              msg_props.get("JMS_OracleDeliveryMode")!=null) {
           msgs[i].setJMSDeliveryMode(Integer.parseInt(((String)
              msgs[i].getStringProperty("JMS_OracleDeliveryMode"))));
         }

         // AQ gives expiration in seconds. A value of 0 or less is stored as 0; otherwise the
         // value becomes an absolute time in ms, so 60 with a timestamp of 1,000,000 gives
         // 1,060,000.
         if (msgs[i].getJMSExpiration() <=0)
            msgs[i].setJMSExpiration( 0 ) ;
         else
            msgs[i].setJMSExpiration( (msgs[i].getJMSExpiration()*1000) +
                      msgs[i].getJMSTimestamp());

         Date recv_time = new Date();
         ((AQjmsMessage)msgs[i]).setReceiveTime(recv_time.getTime());
         // The message is marked redelivered whenever AQ reports one or more earlier attempts.
         if (msg_prop_arr[i].getAttempts().intValue() > 0)
           msgs[i].setJMSRedelivered(true);
         else 
           msgs[i].setJMSRedelivered(false);

         AQjmsOracleDebug.trace(5, "AQjmsConsumer.bulkDequeue", "recv_time: "+recv_time);
         ((AQjmsMessage)msgs[i]).setPropReadOnly(true);
         ((AQjmsMessage)msgs[i]).setAccessMode(0);
         msgs[i].setJMSDestination((Destination) dest);
      }
     }

     // doCommit commits only for auto or dups-ok acknowledge; skipCommit lets the caller choose
     // when to commit.
     if(!skipCommit) {
         doCommit(jms_sess);
     }

     if(!jms_sess.isDeqStmtCachingEnabled() && ((deq_stmt != null)) ) jms_sess.destroyStmt(deq_stmt);
   


   } catch (SQLException ex) {

    // After any SQL error the statement is destroyed even when caching is on. The two retried
    // codes then yield null unless the mode is 4; every other code raises error 120 with the
    // cause.
    jms_sess.destroyStmt(deq_stmt);
    if (((ex.getErrorCode() == 25228 )||
        (ex.getErrorCode() == 25263)) && deq_mode != 4)
    {
        msgs = null;
     }
     else  {
        ex.printStackTrace();
        AQjmsError.throwEx(120, ex);
     }
   } catch (Exception e) {
    jms_sess.destroyStmt(deq_stmt);
     AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.bulkDequeue-ex3", e);
     e.printStackTrace();
     AQjmsError.throwEx(120, e);
   }
  
   AQjmsOracleDebug.trace(4, "AQjmsConsumer.bulkDequeue", "exit-2");

   return msgs;
}


public javax.jms.Message[]  bulkReceive(int prefetch) throws JMSException
{
  // A timeout of -1 makes bulkDequeue wait without limit, one close-check interval at a time.
  return  bulkReceiveFromAQ(-1, prefetch, null);
}

public javax.jms.Message[]  bulkReceive(int prefetch, long timeout)
                                         throws JMSException
{
  // The timeout is in milliseconds. Unlike receive(long), 0 is not mapped to -1, so 0 here means a
  // single call with no wait.
  return  bulkReceiveFromAQ(timeout, prefetch, null);
}


Message[] bulkReceiveFromAQ(long timeout, int prefetch, AQjmsSignature signature) throws JMSException
{
  int navig;
  Message[] msgs = null;
   
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.batchReceivefromAQ", "entry");

  checkClosed("bulkReceiveFromAQ");

  AQjmsConnection jmsconnection = (AQjmsConnection) jms_sess.getJmsConnection();

  // Unlike receive, which waits for start(), a stopped connection makes bulk receive return null
  // without waiting.
  if (!((AQjmsConnection)jmsconnection).isStarted())
     return null;

  // Synchronous receive is refused with error 198 while the session has its own message listener.
  if (jms_sess.getMessageListener() != null)
     AQjmsError.throwEx( 198);

  AQjmsOracleDebug.trace(5, "AQjmsConsumer.batchReceiveFromAQ",
                             "timeout(millisecs): "+timeout);

  jms_sess.checkForGlobalTxn();

  // The first receive starts with navigation 1, and later receives use navig_mode. The flag is
  // cleared before the lock is taken.
  if (first_receive) 
  { 
    navig = 1;
    first_receive = false;
  }
  else 
  { 
    navig = navig_mode;
  }

  // take the receive lock; nothing is received if it is not acquired
  if (!this.lockReceive("batchReceiveFromAQ(sig)", timeout)) 
	  return null;

  try
  {
  // A queue receiver (10) passes no consumer name and a subscriber (20) passes cons_name.
  // skipCommit is false, so bulkDequeue commits in auto-acknowledge modes.
  if (dest_type == 10)
    msgs = bulkDequeue(cons_dest, timeout, prefetch, null, 
                           navig, deq_mode, signature, false);
  else if (dest_type == 20)
    msgs = bulkDequeue(cons_dest, timeout, prefetch, cons_name,
                           navig, deq_mode , signature, false);
  }
  finally
  {
    // Releases the lock taken by lockReceive even when bulkDequeue throws.
    this.unlock("bulkReceiveFromAQ(sig)");
  }

  AQjmsOracleDebug.trace(4, "AQjmsConsumer.receive-2", "exit");

  return msgs;
}


public javax.jms.Message[]  bulkReceiveNoWait(int prefetch) throws JMSException
{
   	// Timeout 0 gives one call with no wait.
   	return  bulkReceiveFromAQ(0, prefetch, null);
}
/**
 * Closes the consumer and frees its resources.
 * @exception JMSException Error closing the consumer. 
 */
public void close() throws JMSException
{
   super.close();
}

synchronized void closeConsumerResources(AQjmsConnection jmsconn)
{
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.closeConsumerResources", "entry");

  // The consumer is removed from its session before its fields are cleared below.
  jms_sess.removeConsumer(this);

  AQjmsOracleDebug.trace(5, "AQjmsConsumer.close", "deq_stmt closed"); 

  // Only durable subscribers with info, a non-empty name and a client id are deactivated, in any
  // mode (getDurableSubscriber activates map entries in any mode).
  if (isDurable() && hasInfo && cons_name != null && !cons_name.equals("") && 
         client_id != null)
  {
    // Deactivation is keyed by client id and subscriber name. A missing entry is only traced, so
    // closing never fails on it.
    if (AQjmsClientSubscriberMap.deactivateClientSubscriber(client_id, cons_name))
    {
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.close", "deactivate subscriber "+cons_name+" success.");
    }
    else
    {                          
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.close", "deactivate subscriber, "+cons_name+" not found.");
    }
  }
 
 // Pairs with the constructor's addConsForTempDest, so every consumer of a temporary destination
 // is counted once and removed once.
 if(cons_dest.isTemp())
    cons_dest.removeConsForTempDest();
 
  // Clearing these references means any later use must first pass checkClosed, which every public
  // receive, getter and listener method calls.
  selector     = null;
  cons_dest  = null;
  cd_factory   = null;
  od_factory   = null;
  jms_sess = null;
  deq_stmt = null;

  AQjmsOracleDebug.trace(4, "AQjmsConsumer.localClose", "exit-2");
}

/**
 * Dequeues one message from dest through the native ocideq or through the session's PL/SQL dequeue
 * statement, then fills the JMS header from the out values. It returns null for mode 4, when the
 * native call finds nothing, when a retried error finds the consumer closed, and when a retried
 * code ends the timed wait. It commits through doCommit unless skipCommit is set.
 */
Message dequeue(AQjmsDestination dest,
                long timeout,
                String consumer_name,
                int navig,
                int deq_mode,
                AQjmsSignature signature,
                boolean skipCommit) throws JMSException
{
  String            tmp_str;
  ResultSet         rset = null;
  AQjmsGenMessage_C gen_msg; 
  AQjmsTextMessage_C    text_msg;
  AQjmsBytesMessage_C   bytes_msg;
  AQjmsObjectMessage_C  object_msg;
  AQjmsStreamMessage_C  stream_msg;
  AQjmsMapMessage_C     map_msg;
  AQjmsMessage          tmp_msg=null;

  CustomDatum           cd_payload=null;
  Object                cd_factory2=null; 

   ORAData              ora_payload=null; 
   
   Object           anydata_payload=null;

   String                q_name;

   Hashtable             msg_props=null;
   Hashtable             typemap = null;
   Object               s;
   long            sec_timeout = 0;
   long            wait_time = 1; /* should be more than zero */

   byte[]                msgid=null; 
   String                p_data_type;
   String                deq_cond = null;
   String                corr_id = null;
   boolean is_gen_msg = false;
   int payload_type = -1;
   int flag;
   int delay;
   long exptime;
   int attempts;
   long[]         oci_aq_cntxt = null;
   long           oci_aq_cntxt2 = 0;
   boolean               use_ociaq_lib = false;
   AQjmsConnection       jmsconnection; 


  long                  no_of_wtime_iterations = 0;
  long                  last_intr_time = 0; 
  int                   close_check_interval;
  boolean anydata_jms = false;
 
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue", "entry");
  checkClosed("dequeue");

  // Rounds up to whole seconds as bulkDequeue does: 2500 ms gives 3 s, and any negative timeout
  // becomes -1 for waiting without limit.
  if (timeout >= 0)
    sec_timeout = (timeout + 999) / 1000;
  else
    sec_timeout = -1;

  // the wait is split into intervals so that closing can be noticed between them
  close_check_interval = jms_sess.getCloseCheckInterval();
  AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", 
                               "sec_timeout: "+sec_timeout +
                               "  close_check_interval: "+close_check_interval);
  if(sec_timeout > close_check_interval)
  {
    no_of_wtime_iterations = sec_timeout/close_check_interval;
    if((last_intr_time = sec_timeout%close_check_interval) > 0)
      no_of_wtime_iterations++;
    else
      last_intr_time = close_check_interval;
  }
  else
  {
    no_of_wtime_iterations = 1;
    last_intr_time = sec_timeout;
  }
  AQjmsOracleDebug.println("Timeout: "+sec_timeout +
         " Iterations: "+no_of_wtime_iterations +
         " Interval: "+close_check_interval+
         " Last_interval: "+last_intr_time);
      
  // The first wait is one full interval. This value is bound to parameter 8 and is the only wait
  // used by the loop without a time limit.
  wait_time = close_check_interval;
    
  if (dest == null || dest.getCompleteName()==null) AQjmsError.throwEx(200); 
    
  p_data_type=dest.getAdtType();
  q_name = dest.getCompleteName();

  AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "q_name: "+q_name+
                            "  p_data_type: "+p_data_type);

  jmsconnection = jms_sess.getJmsConnection();

  if (p_data_type.equalsIgnoreCase("SYS.ANYDATA") &&
      (!jmsconnection.getDriver().equalsIgnoreCase("oci8"))
      ) AQjmsError.throwEx(225);

  try {
   typemap = (Hashtable)((OracleConnection) jms_sess.getDBConnection()).getTypeMap();
  } catch (Exception e) {
    AQjmsError.throwEx(112);
  }

  AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "After getDbConnection");

  // Only the agent struct is registered here, because the payload is read with an explicit factory
  // below.
  try {
    s = Class.forName("oracle.AQ.AQOracleAgent");
    typemap.put("SYS.AQ$_AGENT", s);
  } catch (Exception e) {
    AQjmsError.throwEx(146);
  }


  try 
  {   
    // payload_type tells the native call which JMS class to build: 0 text (also used for the
    // generic type, whose real kind is inside the payload), 1 bytes, 2 stream, 3 map and 4 object.
    // It stays -1 for ANYDATA and custom ADTs.
    if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
    {
      is_gen_msg = true;
      cd_factory2 = AQjmsGenMessage_C.getFactory(); 
      payload_type = 0; 
    }
    else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
    {
      cd_factory2 = AQjmsTextMessage_C.getFactory(); 
      payload_type = 0;
    }
    else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
    {
      cd_factory2 = AQjmsBytesMessage_C.getFactory(); 
      payload_type = 1;
    }
    else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
    {
      cd_factory2 = AQjmsStreamMessage_C.getFactory(); 
      payload_type = 2;
    }    
    else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
    {
      cd_factory2 = AQjmsMapMessage_C.getFactory(); 
      payload_type = 3;
    } 
    else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
    {
      cd_factory2 = AQjmsObjectMessage_C.getFactory(); 
      payload_type = 4;
    }
    else if (p_data_type.equalsIgnoreCase("SYS.ANYDATA"))
    {
      cd_factory2 = null; 
    }        
    else 
    {
      /* It is a Oracle defined ADT */   
      if ((cd_factory == null) && (od_factory == null))
        AQjmsError.throwEx(129, p_data_type);        
      // For a custom ADT the CustomDatumFactory is preferred. Without either factory, error 129
      // names the payload type.
      cd_factory2 = (cd_factory != null) ? cd_factory : od_factory; 
    }
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "Payload type"+payload_type);
    // The selector values are read here because the native call takes them as arguments; the
    // PL/SQL path reads them again when it binds.
    if (selector != null)
    {
      AQjmsOracleDebug.println("AQjmsConsumer selector: "+selector); 
 
      if (selector.getSelectorType() == 30)
      {
         msgid = selector.getSelectorMessageId();
         AQjmsOracleDebug.println("AQjmsConsumer selector-msgid: "+RepConversion.bArray2String(selector.getSelectorMessageId())); 
      }
      else if (selector.getSelectorType() == 20)
      {
        corr_id = selector.getSelectorCorrelationId();
        AQjmsOracleDebug.println("AQjmsConsumer selector corr_id: "+corr_id); 
      }
      else if (selector.getSelectorType() == 50)
      {
        deq_cond = selector.getRule();
        AQjmsOracleDebug.println("AQjmsConsumer selector deq_cnd: "+deq_cond); 
      }
    }   
    // The native path is used only when the session has an OCI AQ context and the payload is a JMS
    // type. Custom ADTs and ANYDATA always use the PL/SQL statement.
    if (jms_sess.hasOciAQContext() && cd_factory == null && od_factory == null &&
     !p_data_type.equalsIgnoreCase("SYS.ANYDATA"))
    {
      oci_aq_cntxt = jms_sess.getOCIHandles();
      oci_aq_cntxt2 = jms_sess.oci_aq_cntxt;
      use_ociaq_lib = true;
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "use_ociaq_lib = true");
    }
    else 
    {
      use_ociaq_lib = false;
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "use_ociaq_lib = false"); 
      // Binds for the single dequeue: 1 queue, 2 consumer, 3 message id, 4 correlation, 5 mode, 6
      // navigation, 7 visibility, 8 wait, 23 flag and 26 condition. Parameter 27 is the signature
      // and 29 the transformation; 26 to 29 are bound only for 8.2-compatible sessions.
      deq_stmt = jms_sess.getDequeueStmt();

        /** setting for common params **/
      deq_stmt.setString (1, q_name);              //q_name
      deq_stmt.setString (2, consumer_name);       //consumer_name 
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "consumer_name: "+consumer_name); 


      if(selector != null) 
      {
          AQjmsOracleDebug.println("AQjmsConsumer selector: "+selector); 

          if (selector.getSelectorType() == 30)
          {
          msgid = selector.getSelectorMessageId();
          deq_stmt.setBytes(3, msgid);
              deq_stmt.setString(4, null);
          // Parameter 26 exists only in the 8.2-compatible statement, so it is bound only then.
          // Every selector branch sets 3, 4 and, where it exists, 26, so a cached statement keeps
          // no earlier selector.
          if (jms_sess.is82compatible())
              deq_stmt.setString(26, null);  //deq_cnd
              AQjmsOracleDebug.println("AQjmsConsumer selector-msgid: "+RepConversion.bArray2String(selector.getSelectorMessageId())); 
          }
          else if (selector.getSelectorType() == 20)
          {
             deq_stmt.setNull(3, Types.BINARY);
             deq_stmt.setString(4, corr_id);
             if (jms_sess.is82compatible())
                    deq_stmt.setString(26, null);  
             AQjmsOracleDebug.println("AQjmsConsumer selector-corrid: "+corr_id); 
          }
          else if (selector.getSelectorType() == 50)
          {
             deq_stmt.setNull(3, Types.BINARY);
             deq_stmt.setString(4, null);
             if (jms_sess.is82compatible())
               deq_stmt.setString(26, deq_cond);
             AQjmsOracleDebug.println("AQjmsConsumer selector-condition: "+deq_cond); 
          }
          else 
          {
             deq_stmt.setNull(3, Types.BINARY);
             deq_stmt.setString(4, null);
             if (jms_sess.is82compatible())
                    deq_stmt.setString(26, null);  
          }
      } 
      else
      {
            deq_stmt.setNull(3, Types.BINARY);
            deq_stmt.setString(4, null);
            if (jms_sess.is82compatible())
                deq_stmt.setString(26, null);  
      }

          Object deq_mode_obj  = (Object) (new Integer(deq_mode));
          Object navig_obj  = (Object) (new Integer(navig));
          Object visibility_obj  = (Object) (new Integer(visibility));

          deq_stmt.setObject(5, deq_mode_obj,  OracleTypes.INTEGER);
          deq_stmt.setObject(6, navig_obj,     OracleTypes.INTEGER);
          deq_stmt.setObject(7, visibility_obj,OracleTypes.INTEGER);

          AQjmsOracleDebug.trace(5, 
                                 "AQjmsConsumer.dequeue", 
                                 "dq_mode: " + deq_mode_obj +
                                 "navig: " + navig_obj + 
                                 "visibility: " + visibility_obj);


      // Starts at one full interval; the timed loop rebinds it only for its last iteration.
      deq_stmt.setLong(8, wait_time);

      /** register output params **/

      deq_stmt.registerOutParameter(9, Types.TIMESTAMP);
      // The out values read after a success are 9 enqueue time, 10 state, 11 id, 12 correlation,
      // 13 priority, 14 delay, 15 expiration seconds, 16 attempts, 17 exception queue, 19 to 21
      // the sender's name, address and protocol, and 22 the original id.
      deq_stmt.registerOutParameter(10,Types.INTEGER);
      deq_stmt.registerOutParameter(11,Types.BINARY);
      deq_stmt.registerOutParameter(12,OracleTypes.VARCHAR);

      deq_stmt.registerOutParameter(13,OracleTypes.INTEGER);
      deq_stmt.registerOutParameter(14,OracleTypes.INTEGER);
      deq_stmt.registerOutParameter(15,OracleTypes.INTEGER);
      deq_stmt.registerOutParameter(16,OracleTypes.INTEGER);
      deq_stmt.registerOutParameter(17,OracleTypes.VARCHAR);

      deq_stmt.registerOutParameter(18, OracleTypes.ARRAY, "SYS.AQ$_RECIPIENTS");

      deq_stmt.registerOutParameter(19,OracleTypes.VARCHAR);
      deq_stmt.registerOutParameter(20,OracleTypes.VARCHAR);
      deq_stmt.registerOutParameter(21,OracleTypes.INTEGER);
      deq_stmt.registerOutParameter(22,Types.BINARY);

      flag = 1;                
      deq_stmt.setObject(23, new Integer(flag), OracleTypes.INTEGER);      
      deq_stmt.registerOutParameter(24, Types.BINARY); 

      // With a transformation, parameter 25 is declared as the type the transformation produces,
      // which getTransfxmDest looks up and caches. SYS.XMLTYPE is registered as OPAQUE and every
      // other type as STRUCT.
      if (transfxm != null) {
        tmp_str = getTransfxmDest(dest, transfxm);
        if(tmp_str.equalsIgnoreCase("SYS.XMLTYPE"))
          deq_stmt.registerOutParameter(25,OracleTypes.OPAQUE, tmp_str);
        else
          deq_stmt.registerOutParameter(25,OracleTypes.STRUCT, tmp_str);
      } else {
        if(p_data_type.equalsIgnoreCase("SYS.XMLTYPE"))
          deq_stmt.registerOutParameter(25,OracleTypes.OPAQUE, p_data_type);
        else
          deq_stmt.registerOutParameter(25,OracleTypes.STRUCT, p_data_type);
      }

      // The signature in (27), signature out (28) and transformation (29) exist only in the
      // 8.2-compatible statement.
      if (jms_sess.is82compatible())
      {
        if (signature != null)
          (deq_stmt).setORAData(27, signature);
        else
          deq_stmt.setNull(27, OracleTypes.STRUCT, "SYS.AQ$_SIG_PROP");
        deq_stmt.registerOutParameter(28, OracleTypes.STRUCT, "SYS.AQ$_SIG_PROP");

        deq_stmt.setString(29, transfxm);
      }

    } // native deq

     // Without a time limit every call waits wait_time, one full interval. A retried error repeats
     // the call, and the consumer's closed state is checked only after such an error.
     if(sec_timeout == -1)  // wait forever, one interval at a time
     {
       boolean err_tag = true;
  
       while(err_tag)
       {
         err_tag = false;
         
          try 
          {
            AQjmsOracleDebug.println("AQjmsConsumer.dequeue: wt_time: " + wait_time);  

            if (use_ociaq_lib == true)
            {
              AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "Calling Native Deq-1");
              // The native call receives the consumer name in upper case; repeating the conversion
              // on each pass leaves it unchanged.
              if (consumer_name != null)
                 consumer_name = consumer_name.toUpperCase();
              tmp_msg = syncedOCIDeq(q_name, consumer_name, payload_type,
                                     is_gen_msg, navig, deq_mode, corr_id,
                                     deq_cond, msgid, visibility, wait_time, xml_receive,
                                     oci_aq_cntxt, oci_aq_cntxt2, transfxm, jms_sess); 
            }
            else
               rset = deq_stmt.executeQuery();
          } catch (SQLException ex)
          {
            err_tag = true; 
            AQjmsOracleDebug.println("SQL excpetion-1:"+ex.getErrorCode());
            // 25228 and 25263 are retried
            if (ex.getErrorCode() == 25228 || ex.getErrorCode() == 25263) 
            {
              // A consumer closed during the wait returns null at once, without commit and without
              // touching the statement.
              if(isClosed())
              {
                return null;
              }
              try {
                if (rset != null) rset.close();
              } catch(Exception excep){ } 
            } 
            else 
            {
             AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.dequeue-sqlex", ex);
             throw ex;
            }
          }
          AQjmsOracleDebug.println("Checking if session is closed: retry: "+err_tag);
          if(!err_tag)
          {
            break;
          }
          else 
          {
             Thread.yield();
          }
       }        
     }
     else
     {                    
       // Timed wait, split as in bulkDequeue: 25 s with an interval of 10 runs calls of 10, 10 and
       // 5 seconds and stops at the first success.
       for(int kk = 0; kk < no_of_wtime_iterations; kk++)
       {
         boolean err_tag = false;

         try 
         {
          
          if(kk == (no_of_wtime_iterations - 1))
            wait_time = last_intr_time;
          else
            wait_time = close_check_interval;

          AQjmsOracleDebug.println("AQjmsConsumer.dequeue: wt_time: " + wait_time);  

          if(use_ociaq_lib == true)
          {
             AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "Calling Native Deq-2");
             AQjmsOracleDebug.println("Context: "+oci_aq_cntxt2);
             if (consumer_name != null)
               consumer_name = consumer_name.toUpperCase();

                       AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
                             "msg_dequeue_mode: " + deq_mode);
                       AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue",
                             "consumer_name: " + consumer_name);

             tmp_msg = syncedOCIDeq(q_name, consumer_name, payload_type,
                                    is_gen_msg, navig, deq_mode, corr_id,
                                    deq_cond, msgid, visibility, wait_time, xml_receive,
                                    oci_aq_cntxt, oci_aq_cntxt2, transfxm, jms_sess);
          }
          else
          {
             // the statement keeps the full interval until the last iteration
             if(kk == (no_of_wtime_iterations - 1))
             {
                // Parameter 8 already holds a full interval from the setup above, so only the
                // last, shorter wait needs a new binding.
                deq_stmt.setLong(8, wait_time); 
             }
             rset = deq_stmt.executeQuery();
          }
         } catch (SQLException ex)
         {
           // On the last iteration, or for any other code, the error is rethrown. The outer catch
           // then returns null for the two retried codes unless the mode is 4, and otherwise
           // raises error 120.
           err_tag = true; 
           AQjmsOracleDebug.println("SQL excpetion-2:"+ex.getErrorCode());
  
           // 25228 and 25263 are retried until the last interval
           if (kk >= (no_of_wtime_iterations - 1) || (ex.getErrorCode() != 25228  && ex.getErrorCode() != 25263))  throw ex;
           else
           {
             if(isClosed())
             {
               return null;
             }
     
             try {
               if (rset != null) rset.close();
             } catch(Exception excep){ }
           }
         }
          
         AQjmsOracleDebug.println("Checking if session is closed: retry: "+err_tag);
         
         if(!err_tag)
         {
            break;
         }
         else 
         {
              Thread.yield();
         }
      }  
    }
      
    // Mode 4 dequeues with no data, so no message is built: it is acknowledged as any receive is,
    // and null is returned.
    if(deq_mode == 4)
    {
      // The commit in mode 4 makes the removal final in auto-acknowledge sessions, even though no
      // message is built.
      if(!skipCommit) doCommit(jms_sess);
      AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue", "exit-1");
      if(!jms_sess.isDeqStmtCachingEnabled() && ((deq_stmt != null)) ) jms_sess.destroyStmt(deq_stmt);
      return null;
    }

    // On the PL/SQL path this placeholder is overwritten below. On the native path, a null from
    // syncedOCIDeq means no message, so null is returned without committing.
    if(tmp_msg == null) 
    {
      if (use_ociaq_lib == true)
      {
        AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue", "exit-3");
        return null;
      }
      AQjmsOracleDebug.trace(1, "AQjmsConsumer.dequeue", "faking empty bytes message");
      tmp_msg = (AQjmsMessage) jms_sess.createBytesMessage();
    }
    
    // On the native path ocideq has already filled the message, so only the attempts are taken
    // from it. The header reads from the statement below belong to the PL/SQL path only.
    if (use_ociaq_lib == true) {
      attempts = tmp_msg.getAttempts();
    }	    
    else 
    {
     if(p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE"))
     {
        gen_msg = (AQjmsGenMessage_C) deq_stmt.getORAData(25,
                                                      (ORADataFactory) cd_factory2);
        switch (gen_msg.getMessageType())
        {
          case 0:
            tmp_msg =  new AQjmsTextMessage(jms_sess, gen_msg);
            break;

          case 1:
            tmp_msg =  new AQjmsBytesMessage(jms_sess, gen_msg);
            break;

          case 2:
            tmp_msg =  new AQjmsStreamMessage(jms_sess, gen_msg);
            break;

          case 3:
            tmp_msg =  new AQjmsMapMessage(jms_sess, gen_msg);
            break;

          case 4:
            tmp_msg =  new AQjmsObjectMessage(jms_sess, gen_msg);
            break;

          default:
            AQjmsError.throwEx(108, "The message_type within aq$_jms_message ADT "
                             + gen_msg.getMessageType() +
                             " is not valid JMS message type");
        };
         AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "general payload messaeg retrieved");
   }
     else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE"))
     {
        text_msg = (AQjmsTextMessage_C) deq_stmt.getORAData(25,
                                                      (ORADataFactory) cd_factory2);
         tmp_msg = (AQjmsMessage) new AQjmsTextMessage(jms_sess, text_msg);
         AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "text_message retrieved");
     } 
     else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE"))
     {
        bytes_msg = (AQjmsBytesMessage_C) deq_stmt.getORAData(25,
                                                      (ORADataFactory) cd_factory2);
         tmp_msg = (AQjmsMessage) new AQjmsBytesMessage(jms_sess, bytes_msg);
         AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "bytes_message retrieved");
     }
     else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE"))
     {
        map_msg = (AQjmsMapMessage_C) deq_stmt.getORAData(25,
                                                      (ORADataFactory) cd_factory2);
         tmp_msg = (AQjmsMessage) new AQjmsMapMessage(jms_sess, map_msg);
         AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "map_message retrieved");
     }
     else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE"))
     {
        object_msg = (AQjmsObjectMessage_C) deq_stmt.getORAData(25,
                                                      (ORADataFactory) cd_factory2);
         tmp_msg = (AQjmsMessage) new AQjmsObjectMessage(jms_sess, object_msg, xml_receive);
         AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "object_message retrieved");
     }       
     else if (p_data_type.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))
     {
        stream_msg = (AQjmsStreamMessage_C) deq_stmt.getORAData(25,
                                                      (ORADataFactory) cd_factory2);
         tmp_msg = (AQjmsMessage) new AQjmsStreamMessage(jms_sess, stream_msg);
         AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "stream_message retrieved");
     }     
     else if (p_data_type.equalsIgnoreCase("SYS.ANYDATA"))
     {
       AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "before receiving anydata message");
       // getAnyDataEmbeddedObject rebuilds the payload through the type map filled by the
       // constructor. JMS struct classes become JMS messages and set anydata_jms; any other
       // ORAData becomes an AQjmsAdtMessage. A non-ORAData or null payload raises error 224.
       anydata_payload = deq_stmt.getAnyDataEmbeddedObject(25);
       if(anydata_payload instanceof ORAData)
       {
         if(anydata_payload instanceof AQjmsTextMessage_C)
         {
           AQjmsTextMessage_C tmp_txt_msg = (AQjmsTextMessage_C)anydata_payload;

           AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "text_message retrieved from anydata");
           tmp_msg = (AQjmsMessage) new AQjmsTextMessage(jms_sess, tmp_txt_msg);
           anydata_jms = true;
         }
         else if (anydata_payload instanceof AQjmsBytesMessage_C)
         {
           AQjmsBytesMessage_C tmp_bytes_msg = (AQjmsBytesMessage_C)anydata_payload;

           AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "bytes_message retrieved from anydata");
           tmp_msg = (AQjmsMessage) new AQjmsBytesMessage(jms_sess, tmp_bytes_msg);
           anydata_jms = true;
         }
         else if (anydata_payload instanceof AQjmsMapMessage_C)
         {
           AQjmsMapMessage_C tmp_map_msg = (AQjmsMapMessage_C)anydata_payload;

           AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "map_message retrieved from anydata");
           tmp_msg = (AQjmsMessage) new AQjmsMapMessage(jms_sess, tmp_map_msg);
           anydata_jms = true;
         }
         else if (anydata_payload instanceof AQjmsObjectMessage_C)
         {
           AQjmsObjectMessage_C tmp_obj_msg = (AQjmsObjectMessage_C)anydata_payload;

           AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "object_message retrieved from anydata");
           tmp_msg = (AQjmsMessage) new AQjmsObjectMessage(jms_sess, tmp_obj_msg, xml_receive);
           anydata_jms = true;
         }
         else if (anydata_payload instanceof AQjmsStreamMessage_C)
         {
           AQjmsStreamMessage_C tmp_stream_msg = (AQjmsStreamMessage_C)anydata_payload;

           AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "stream_message retrieved from anydata");
           tmp_msg = (AQjmsMessage) new AQjmsStreamMessage(jms_sess, tmp_stream_msg);
           anydata_jms = true;
         }
         else 
         {
           tmp_msg = (AQjmsMessage) new AQjmsAdtMessage((ORAData) anydata_payload);
           anydata_jms = false;
         }               
       }
       else
       {
         AQjmsOracleDebug.trace(3, "AQjmsConsumer.dequeue", "anydata-invalid obj");
         if(anydata_payload != null)
           AQjmsOracleDebug.trace(3, "AQjmsConsumer.dequeue", "anydata-invalid obj class:"+anydata_payload.getClass().getName());
         AQjmsError.throwEx(224);
       }
       AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "AnyData AdtMessage retrieved");
     }
     else  
     {
       /* It is Oracle defined ADT, custom datum */   
       if (cd_factory2 instanceof CustomDatumFactory)
       {  
         cd_payload = (CustomDatum) deq_stmt.getCustomDatum( 
            25, (CustomDatumFactory) cd_factory2);  
         tmp_msg = (AQjmsMessage) new AQjmsAdtMessage(cd_payload);
       }
       else // oradatum
       {     
         ora_payload = (ORAData) deq_stmt.getORAData(25,
                                                      (ORADataFactory) cd_factory2);

         tmp_msg = (AQjmsMessage) new AQjmsAdtMessage(ora_payload);
       }
       AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "adt_message retrieved");

     }
     // The enqueue time comes from timestamp out-parameter 9, converted to milliseconds.
     long  tmp  = deq_stmt.getTIMESTAMP(9).timestampValue().getTime();
     tmp_msg.setEnqueueTime(tmp);
     AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "set AQ enqueue_time as "+tmp); 

     tmp_msg.setMessageState(((CallableStatement)deq_stmt).getInt(10));
     msgid = ((CallableStatement)deq_stmt).getBytes(11);
     tmp_msg.setJMSMessageID(msgid);
     
     tmp_msg.setJMSCorrelationID(((CallableStatement)deq_stmt).getString(12));

     tmp_msg.setJMSPriority(((CallableStatement)deq_stmt).getInt(13));

     AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", 
                                    "msg_id: "+RepConversion.bArray2String(msgid)+
                                    " corrid: "+((CallableStatement)deq_stmt).getString(12)
                     +" priority: "+((CallableStatement)deq_stmt).getInt(13));
      
     delay = ((CallableStatement)deq_stmt).getInt(14);
     tmp_msg.setDelay(delay);
     AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "msg_delay(secs): "+delay); 
 
     // Expiration is stored in seconds here and turned into an absolute time after the properties
     // have been read.
     exptime = ((CallableStatement)deq_stmt).getLong(15);
     tmp_msg.setJMSExpiration(exptime); 

     AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "exptime(secs): "+exptime); 

     attempts = ((CallableStatement)deq_stmt).getInt(16);
     tmp_msg.setAttempts(attempts);
     AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "attempts: "+attempts);
               
     tmp_msg.setExceptionQueue(((CallableStatement)deq_stmt).getString(17));
        AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "excp_q: "+
              ((CallableStatement)deq_stmt).getString(17)); 

     String agt_nm = 
     ((CallableStatement)deq_stmt).getString(19);
     // The sender is set only when AQ returns a non-empty agent name; otherwise the message keeps
     // no sender id.
     if ( (agt_nm != null) &&
           !agt_nm.equals("") )
     {   
       AQjmsAgent agent = new AQjmsAgent();
       agent.setName(agt_nm);
       agent.setAddress(((CallableStatement)deq_stmt).getString(20));
       agent.setProtocol(((CallableStatement)deq_stmt).getInt(21));
       tmp_msg.setSenderID(agent);
       AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "Sender"+agent); 
     }
     msgid = ((CallableStatement)deq_stmt).getBytes(22);
     tmp_msg.setOriginalMessageId(msgid);
     // The signature out value exists only in the 8.2-compatible statement.
     if (jms_sess.is82compatible())
        tmp_msg.setSignature((AQjmsSignature)deq_stmt.getORAData (28, AQjmsSignature.getFactory()));
    }


    // In a compliant session, AQ priority on a JMS body is converted with toJMSPriority, for both
    // the native and the PL/SQL path.
    if (((AQjmsMessage)tmp_msg).isJMSBody() && jms_sess.getCompliant() )
      tmp_msg.setJMSPriority(AQjmsMessage.toJMSPriority(tmp_msg.getJMSPriority()));


    AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "after receive- anyd_jms "+anydata_jms);

    // JMS payloads carry their properties in the message header
    if (((cd_factory == null) && (od_factory == null) && (anydata_payload == null)) || anydata_jms)
    {
      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "after receive-0 "+tmp_msg);
      AQjmsMessageHeaderExt msg_header_ext = tmp_msg.getMessageHeaderExt();

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "after receive-1");

      AQjmsPropertyList list = msg_header_ext.getProperties();

      AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "after receive-2");

      if (list == null)
         msg_props = new Hashtable();
      else 
         msg_props = AQjmsMessage.convertPropertyListToHashtable(list);

      tmp_msg.setPropertiesHashtable(msg_props);
    }

    // A header-only message is copied into a plain AQjmsMessage, so the caller gets no body
    // accessors for a body that was not sent.
    if (msg_props != null &&
          msg_props.get("JMS_OracleHeaderOnly")!=null)
    {
       AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", " Header only, Copying to generic msg");
       AQjmsMessage tmp_aq_msg = new AQjmsMessage(tmp_msg);
       tmp_msg = null;
       tmp_msg = tmp_aq_msg;
       tmp_msg.setHeaderOnly();
      
    }

     if (msg_props != null &&
           msg_props.get("JMS_OracleDeliveryMode")!=null) {
        tmp_msg.setJMSDeliveryMode(Integer.parseInt(((String)
           tmp_msg.getStringProperty("JMS_OracleDeliveryMode"))));
      }
      // Expiration 0 or less means the message never expires. Otherwise the seconds become an
      // absolute time in ms: 30 with a timestamp of 5,000 gives 35,000.
      if (tmp_msg.getJMSExpiration() <=0)
         tmp_msg.setJMSExpiration( 0 ) ;
      else
         tmp_msg.setJMSExpiration( (tmp_msg.getJMSExpiration()*1000) +
                  tmp_msg.getJMSTimestamp());
    
    Date recv_time = new Date();
    tmp_msg.setReceiveTime(recv_time.getTime());
    // Attempts come from ocideq on the native path and from out-parameter 16 on the PL/SQL path.
    if (attempts > 0)
      tmp_msg.setJMSRedelivered(true);
    else 
      tmp_msg.setJMSRedelivered(false);
    
    AQjmsOracleDebug.trace(5, "AQjmsConsumer.dequeue", "recv_time: "+recv_time);
    
    tmp_msg.setPropReadOnly(true);
    tmp_msg.setAccessMode(0);
    tmp_msg.setJMSDestination((Destination) dest);
    
    // Commits after the message is fully built, so a failure while building it leaves the dequeue
    // uncommitted.
    if(!skipCommit) {
        doCommit(jms_sess);
    }

    if(!jms_sess.isDeqStmtCachingEnabled() && ((deq_stmt != null)) ) jms_sess.destroyStmt(deq_stmt);

  } catch (SQLException ex) {

    // The statement is destroyed even when caching is on, because its state after a failed call is
    // not relied on again.
    jms_sess.destroyStmt(deq_stmt);

    if (((ex.getErrorCode() == 25228 )||
        (ex.getErrorCode() == 25263)) && deq_mode != 4)
    {
        tmp_msg = null;
     }
    else
      AQjmsError.throwEx(120, ex);
   } catch (Exception e) {
    jms_sess.destroyStmt(deq_stmt);
     AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.dequeue-ex3", e);
     AQjmsError.throwEx(120, e);
   }

   AQjmsOracleDebug.trace(4, "AQjmsConsumer.dequeue", "exit-2");
   return tmp_msg;
}

/**
 * Acknowledges a received message by committing the session's connection, only in AUTO_ACKNOWLEDGE
 * or DUPS_OK_ACKNOWLEDGE mode; other modes leave the dequeue uncommitted here. Any failure is
 * raised as error 120 with the cause.
 */
private void doCommit(AQjmsSession jmsSession) throws JMSException
{
    try 
    {
        int        mode = jmsSession.getAcknowledgeMode();
        
        if (mode == Session.AUTO_ACKNOWLEDGE || mode == Session.DUPS_OK_ACKNOWLEDGE) 
        { 
            ((AQjmsSession)jmsSession).commitNoCheck();
            AQjmsOracleDebug.trace(3, "AQjmsConsumer.doCommit",
                         "acknowledged one message received by committing the database connection");
        }
    }
    catch(Exception e)
    {
        AQjmsError.throwEx(120, e);
    }
}   

public void finalize()
{
  AQjmsOracleDebug.println("AQjmsConsumer.finalize");
}

/**
  * Getting the java listener worker thread.
  */
public  synchronized Thread getListenerWorkerThread()
{
 // Returns null when no listener worker exists, so callers can test for an active worker thread.
 if(m_lsnrWorker != null)
    return m_lsnrWorker.getListenerWorkerThread();
  else
  return null;
}

/**
  * Getting the message listener registered to the consumer
  */
synchronized public MessageListener getMessageListener() throws JMSException
{
  checkClosed("getMessageListener");
  // Refused with error 198 while the session has its own listener, matching the rule in
  // setMessageListener.
  if (jms_sess.getMessageListener() != null)
     AQjmsError.throwEx( 198);

	if(m_lsnrWorker != null)
    return m_lsnrWorker.getMessageListener(); // get consumer's (QueueReceiver/TopicSubscriber) messageListener
  else
  return null;
}

/**
  * Getting the message selector.
  */
synchronized  public  String getMessageSelector() throws JMSException
{

	checkClosed("getMessageSelector");

    // Consumers built with hasInfo false have no selector information and raise error 233 instead
    // of returning null.
    if(!hasInfo) AQjmsError.throwEx(233);

    if(selector != null) return selector.getSelectorString();
  else
  return null;
}

/**
  * Getting the message navigation mode
  */
synchronized public int getNavigationMode() throws JMSException
{
	checkClosed("getNavigationMode");

  return navig_mode;
}

/**
  * Getting the no local option for local message filtering
  */
synchronized  public boolean getNoLocal() throws JMSException
{
	checkClosed("getNoLocal");

	// No-local applies only to topic subscribers, so a queue receiver raises error 107.
	if(dest_type == 10) // cannot get from receiver
  	AQjmsError.throwEx(107, "QueueReceiver");

    if(!hasInfo) AQjmsError.throwEx(233);

  return nolocal;
}

/**
  * Getting the queue associated with the queue receiver
  */
synchronized  public  Queue getQueue() throws JMSException
{
	checkClosed("getQueue");

 // A queue receiver returns its destination; a topic subscriber raises error 107.
 if(dest_type == 10)
   return cons_dest;

 // cannot get Queue from topic
 AQjmsError.throwEx(107, "TopicSubscriber");
 return null;
}

/**
 * get the naming reference for the object
 */
public Reference getReference()
{
  // The reference names AQjmsSubscriberFactory as the JNDI object factory and carries no address
  // entries.
  return  new Reference("oracle.jms.AQjmsConsumer", "oracle.jms.AQjmsSubscriberFactory", null);
}

/**
  * Getting the topic associated with the topic subscriber
  */
synchronized public  Topic getTopic() throws JMSException
{
	checkClosed("getTopic");

  // A topic subscriber returns its destination; a queue receiver raises error 107.
  if(dest_type == 20)
    return cons_dest;

  // cannot get Topic from queue
  AQjmsError.throwEx(107, "QueueReceiver");
  return null;
}

 synchronized public String getTransformation()
{
  return transfxm;
}

  /**
   * Internal API to support the transformation dest_type.
   * This method queries the transformation name and finds out the
   * data type it produces. The result is cached in the transformation
   * table of the destination.
   */

  String getTransfxmDest (AQjmsDestination dest, String t_name) 
                          throws JMSException, SQLException {
    // Splits the transformation name at the first dot after position 0: "SCOTT.T1" gives schema
    // SCOTT and name T1, while "T1" takes the schema from the connection's user name. The produced
    // type is looked up through dbms_aqjms.aq$_get_trans_type and cached in the destination's
    // table under "schema.name".
    int dindex=-1;

    OracleCallableStatement        trans_stmt = null;
    String s = null;
    String schema = null;
    String name = null;
    Hashtable localMap = dest.getTransTable();
    Connection conn2 = null;

    dindex = t_name.indexOf(".", 1);
    AQjmsOracleDebug.trace(3, "AQjmsSession.getTransfxmDest","enter:"+t_name); 

     // get user_name, or the schema name
    try {
      conn2 = jms_sess.getDBConnection();
    }
    catch (Exception e)
    {
      // Without a database connection the lookup cannot run, so error 112 is raised.
      AQjmsError.throwEx(112);
    }

    try {
        if (dindex == -1) {
           schema = ((oracle.jdbc.OracleConnection)conn2).getUserName(); 
           name = t_name;
        }
        else {
          schema = t_name.substring(0, dindex);
          name = t_name.substring(dindex+1);
        }

        AQjmsOracleDebug.trace(3, "AQjmsSession.getTransfxmDest","schema"+schema
                  +" name: "+name); 

        /* search through the hash map  */
        s = (String) localMap.get(schema + "." + name);
        // A cached entry avoids the database call; only non-null results are stored, so a null
        // result is looked up again next time.
        if(s != null)
        {
           AQjmsOracleDebug.trace(3, "AQjmsSession.getTransfxmDest",
                                  "dest_type cached:"+s); 
           return s;
        }

      trans_stmt =  (OracleCallableStatement)conn2.prepareCall(
                          "begin dbms_aqjms.aq$_get_trans_type(?, ?, ?, ?);end;");

      trans_stmt.setString(1, schema);
      trans_stmt.setString(2, name);
      trans_stmt.registerOutParameter(3,Types.VARCHAR);
      trans_stmt.registerOutParameter(4,Types.VARCHAR);
      trans_stmt.executeQuery();

      ((java.sql.CallableStatement)trans_stmt).getString(3);
      s      = ((java.sql.CallableStatement)trans_stmt).getString(4);

      AQjmsOracleDebug.trace(3, "AQjmsSession.getTransfxmDest", "dest_type:"+s);

    } catch(SQLException e) {
  
     AQjmsOracleDebug.traceEx(3, "AQjmsSession.getTransfxmDest ex", e);
     // the database's error reaches the caller, as any error of the dequeue does
     try { trans_stmt.close(); } catch (Exception ex) {;}
     // The statement is closed before the SQLException is rethrown. dequeue's outer catch then
     // turns it into error 120.
     throw e;
   } // end of catch
 
    try {
        trans_stmt.close();
    } catch (Exception e) {;}

    // Caches the type so that later dequeues with the same transformation skip the PL/SQL call.
    if(s != null) {
        // store in local cache
        localMap.put(schema + "." + name, s);
    }
    return s;
  }

boolean isDurable()
{
  return durable;
}

protected synchronized void localClose() throws JMSException
{
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.localClose", "entry");
  // Cleanup runs through closeConsumerResources, which also removes the consumer from the session
  // and clears its fields.
  closeConsumerResources(jms_sess.getJmsConnection());
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.close", "exit");    
}

    /**
     * Native dequeue declared here; dequeue calls it only through syncedOCIDeq, which holds the
     * physical connection's monitor around it.
     */
    private native AQjmsMessage ocideq(String q_name, 
                                       String consumer_name,
                                       int    payload_type, 
                                       boolean use_factory,
                                       int    nav, 
                                       int    deq_mode,
                                       String corr_id,
                                       String deq_cond,
                                       byte[] msgid,
                                       int    visibility,
                                       long   wait,
                                       boolean xmlreceive,
                                       long[] params, 
                                       long newParams, 
                                       String transform_out,
                                       AQjmsSession curSession)
                                          throws Exception;
                                      

/**
 * Internal API for purging those messages that have already been seen
 * by the consumer. Each message is removed without data by using its
 * message id as selector.
 */
synchronized void purgeSeen(
   Hashtable msgidlist, 
   int       old_navig_mode) throws JMSException
{
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.purgeSeen", "entry");

  // Each id is a value, not a key, of the table. For each one a selector "JMSMessageID = 'id'" is
  // built and receiveNoData(0) removes that message without returning its body. The loop stops at
  // the first JMSException, and the exception is rethrown after the state is restored.
  if(msgidlist != null)
  {
    AQjmsSelector prviousSelector=selector;
    int  prevo=deq_mode;
    
    // receive with a msg_id as selector
   Enumeration ids=msgidlist.elements();
    JMSException ex = null;

    deq_mode = 3; 

    while(ids.hasMoreElements())
    {
      try
      {
        String msgid = (String) ids.nextElement();
        String selStr = "JMSMessageID = '" + msgid + "'";
        
        selector = new AQjmsSelector(selStr, 10, 
                      old_navig_mode, jms_sess.is82compatible(), jms_sess.getCompliant());
        receiveNoData(0);
      
      } 
      catch(JMSException me) 
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsConsumer.purgeSeen", me);
        ex = me;
        break;
      }
    }
    // restore the previous selector and dequeue mode before reporting an error
    selector = prviousSelector;
    deq_mode = prevo;
    if(ex != null) throw ex;
  }
  
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.purgeSeen", "exit");    
}


/**
 * Waits until a message is delivered.
 */
public javax.jms.Message receive() throws JMSException
{
   // -1 makes receiveFromAQ wait without limit.
   return receiveFromAQ(-1);
}


/**
 * Waits for the given amount of time for a message to be delivered before
 * returning null. The unit of the timeout value is milliseconds; 0 waits forever.
 * @param   timeout     time period to wait for messages.
 * @exception JMSException Error while receiving the message
 */
public Message receive(long timeout) throws JMSException
{
    // Maps the JMS rule "0 waits forever" onto -1; receiveNoWait passes 0 for a single attempt.
    if (timeout==0) timeout=-1;
    return receiveFromAQ(timeout);
}

/**
 * Waits for the given amount of time for a message to be delivered, before returning 
 * null, using the given signature; 0 waits forever.
 * @param   timeout       time period to wait for messages.
 * @param   signature     signature used for the dequeue.
 * @exception JMSException Error while receiving the message
 */

public Message receive(long timeout, AQjmsSignature signature) throws JMSException
{
       if (timeout == 0) timeout = -1;
       return receiveFromAQ(timeout, signature);
}

public Message receive (AQjmsSignature signature) throws JMSException
{
        // Waits without limit and binds the given signature into the dequeue.
        return receiveFromAQ(-1, signature);
}

/**
 * Receives one message for the listener without waiting; the caller
 * takes care of the commit.
 */
Message receiveForListener() throws JMSException
{
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveForListener", "entry");
  // A listener gets nothing while the connection is stopped, and the method returns without
  // waiting.
  if (!jms_sess.getJmsConnection().isStarted())   // nothing for a listener while stopped
    return null;
  // Uses navigation 1 and mode 3 with no wait. skipCommit is true, so the listener's caller
  // commits, and no receive lock is taken here.
  Message msg = dequeue(cons_dest, 0, cons_name, // notice wait=0 used..
                        1, 
                        3, null, true);

  AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveForListener", "exit");
  return msg;
}

Message receiveFromAQ(long timeout) throws JMSException
{
  return receiveFromAQ(timeout, null);
}

Message receiveFromAQ(long timeout, AQjmsSignature signature) throws JMSException
{
  int navig;
  Message msg = null;
   
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.receive-2", "entry");

  checkClosed("receiveFromAQ");

  // a stopped connection holds the receive until start(), the timeout or close
  if (!jms_sess.getJmsConnection().waitStarted(this, timeout))
    return null;

  // Synchronous receive is refused with error 198 while the session has a listener.
  if (jms_sess.getMessageListener() != null)
     AQjmsError.throwEx( 198);

  AQjmsOracleDebug.trace(5, "AQjmsConsumer.receive-2",
                             "timeout(millisecs): "+timeout);

  // A false result from lockReceive (lock not obtained within the timeout) returns null without
  // any dequeue.
  if (!this.lockReceive("receiveFromAQ(sig)", timeout)) 
	  return null;

  try
  {

  jms_sess.checkForGlobalTxn();

  if (first_receive) 
  { 
    navig = 1;
    first_receive = false;
  }
  else 
  { 
    navig = navig_mode;
  }

  // For a topic, navigation is reset to 1 when diffSubName reports a change in subscriber name for
  // this session.
  if (  (cons_dest.isTopic())
      && jms_sess.diffSubName(cons_name) )
         navig = 1;


  // A queue receiver passes no consumer name and a subscriber passes cons_name. Both use the
  // consumer's deq_mode, which browse may have changed for this call.
  if (dest_type == 10 )
    msg = dequeue(cons_dest, timeout, null, navig, deq_mode, signature, false);
  else if (dest_type == 20)
    msg = dequeue(cons_dest, timeout, cons_name, navig, deq_mode , signature, false);
  }
  finally
  {
    this.unlock("receiveFromAQ(sig)");
  }

  AQjmsOracleDebug.trace(4, "AQjmsConsumer.receive-2", "exit");
  return msg;
}

synchronized public void receiveNoData() throws JMSException
{
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveNoData-1", "entry");
  receiveNoData(-1);
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveNoData-1", "exit");
}

synchronized public void receiveNoData(long timeout) throws JMSException
{
   int  navig;
   AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveNoData-2", "entry");

   AQjmsOracleDebug.trace(5, "AQjmsConsumer.receiveNoData", "timeout: "+timeout);
   checkClosed("receiveNoData");

   // Unlike receive, a stopped connection raises error 113 here instead of waiting.
   if (!((AQjmsConnection) jms_sess.getJmsConnection()).isStarted())
     AQjmsError.throwEx(113); 

   jms_sess.checkForGlobalTxn();
   if (first_receive) 
   { 
     navig = 1;
     first_receive = false;
   }
   else 
   { 
     navig = navig_mode;
   }

  // When the lock is not obtained the method returns quietly; the first-receive flag has already
  // been cleared.
  if (!this.lockReceive("receiveNoData", timeout)) 
	  return ;

  try
  {
   // Mode 4 is passed directly, so the consumer's deq_mode is left unchanged, and dequeue returns
   // null.
   if (dest_type == 10)
   {
     dequeue(cons_dest, timeout, null, navig, 
                   4, null, false);
   }
   else if (dest_type == 20)
   {
     dequeue(cons_dest, timeout, cons_name, navig, 
                   4 , null, false);
   }
  }
  finally
  {
    this.unlock("receiveNoData");
  }

   AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveNoData-2", "exit");
}

public javax.jms.Message receiveNoWait() throws JMSException
{
   // Timeout 0 makes one dequeue attempt with no wait.
   return receiveFromAQ(0);
}

public Message receiveSignature() throws JMSException
{
 AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveSignature-1", "entry");
 // -1 waits without limit.
 return  receiveSignature(-1);
}

synchronized public  Message receiveSignature(long timeout) throws JMSException
{
   int  navig;
   Message msg = null;
   AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveSignature-2", "entry");

   AQjmsOracleDebug.trace(5, "AQjmsConsumer.receiveSignature-2", "timeout: "+timeout);
   checkClosed("receiveSignature");

   // A stopped connection raises error 113, as in receiveNoData.
   if (!((AQjmsConnection) jms_sess.getJmsConnection()).isStarted())
     AQjmsError.throwEx(113); 

   jms_sess.checkForGlobalTxn();
   if (first_receive) 
   { 
     navig = 1;
     first_receive = false;
   }
   else 
   { 
     navig = navig_mode;
   }

  if (!this.lockReceive("receiveSignature", timeout)) 
	  return null;

  try
  {
   // Mode 5 is passed directly, and the message returned by dequeue is handed back to the caller.
   if (dest_type == 10)
   {
     msg = dequeue(cons_dest, timeout, null, navig, 
                   5, null, false);
   }
   else if (dest_type == 20)
   {
     msg = dequeue(cons_dest, timeout, cons_name, navig, 
                   5, null, false);
   }
  }
  finally
  {
    unlock("receiveSignature");
  }

   AQjmsOracleDebug.trace(4, "AQjmsConsumer.receiveSignature-2", "exit");
   return msg;
}

/* Makes the next receive start again from the first message.
 * Package visibility.
 */
void restart()
{
  // Only the flag is reset; the next receive then uses navigation 1 instead of navig_mode.
  first_receive = true;
}

void setDurable(boolean durable)
{
  this.durable = durable;
}

/**
 * Registers an asynchronous message listener. The delivery of messages to this
 * listener is processed by a listener worker. Passing null removes the listener.
 * @param   onq   callback object for the listener.
 * @exception JMSException Error setting up the listener.
 */
synchronized public void setMessageListener(MessageListener onq) throws JMSException
{
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "entry");
  checkClosed("setMessageListener(MessageListener)");

        // not allowed while the session has its own listener
        if (jms_sess.getMessageListener() != null)
           AQjmsError.throwEx(198);

  // An existing worker gets the new listener, and passing null also drops the worker reference.
  // When no worker exists, a new one is created and launched.
  if(m_lsnrWorker != null)
  {
    m_lsnrWorker.setMessageListener(onq);

    if(onq == null)
      m_lsnrWorker = null;
  }
  else
  {
    m_lsnrWorker = new AQjmsListenerWorker(jms_sess, this, onq);
           m_lsnrWorker.launch();
  }

  AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "exit");
}

/**
 * Registers a listener that is dispatched by the given scheduler and
 * launched on the given thread proxy.
 **/
synchronized public void setMessageListener(
     MessageListener onq, 
     DispatchScheduler sche, 
     ThreadProxy tproxy
     ) throws JMSException
{
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "entry");
  checkClosed("setMessageListener(MessageListener, DispatchScheduler");

  // not allowed while the session has its own listener
  if (jms_sess.getMessageListener() != null)
      AQjmsError.throwEx( 198);

  if(m_lsnrWorker != null)
  {
    m_lsnrWorker.setMessageListener(onq, sche);

    if(onq == null)
      m_lsnrWorker = null;
  }
  else
  {
    m_lsnrWorker = new AQjmsListenerWorker(jms_sess, this, onq, sche);
    // The worker starts on the thread supplied by the given proxy instead of on its own launch
    // thread.
    m_lsnrWorker.launch(tproxy); // use the thread provided
  }

  AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "exit");
}


/**
 * Sets the message navigation mode used by later receives.
 * It must be 1, 2 or 3; the default is 3.
 */
synchronized public void  setNavigationMode(int nav) throws JMSException
{
    checkClosed("setNavigationMode");

    // Only 1, 2 and 3 are accepted, and anything else raises error 128. The value takes effect
    // from the second receive onward, because the first receive uses 1.
    if (nav == 1
        || nav == 3
        || nav == 2
       ) 
        navig_mode = nav;
    else
        AQjmsError.throwEx( 128); 

    AQjmsOracleDebug.trace(5, "AQjmsConsumer.setNavigationMode",
                                "navig_mode: "+nav);
}
/**
 * Registers a listener without checking for a session listener.
 */


synchronized void setPrivilegedMessageListener(MessageListener onq) throws JMSException
{
  AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "entry");
  checkClosed("setPrivilegedMessageListener(MessageListener)");

  // Same as setMessageListener(MessageListener), but a listener on the session does not block it.
  if(m_lsnrWorker != null)
  {
    m_lsnrWorker.setMessageListener(onq);

    if(onq == null)
      m_lsnrWorker = null;
  }
  else
  {
    m_lsnrWorker = new AQjmsListenerWorker(jms_sess, this, onq);
           m_lsnrWorker.launch();
  }

  AQjmsOracleDebug.trace(4, "AQjmsConsumer.setMessageListener", "exit");
}

/**
 *  Sets the transformation applied to received messages.
 */
public synchronized void setTransformation (String transfxm)
{
  this.transfxm = transfxm;
}

public void setXmlReceive (boolean xml_receive)
{
  // Read at each later dequeue for object messages and for the native call.
  this.xml_receive = xml_receive;
}



private AQjmsMessage syncedOCIDeq( String q_name, 
                          String consumer_name,
                          int    payload_type, 
                          boolean use_factory,
                          int    nav, 
                          int    deq_mode,
                          String corr_id,
                          String deq_cond,
                          byte[] msgid,
                          int    visibility,
                          long   wait,
                          boolean xmlreceive, 
                          long[] params, 
                          long newParams, 
                          String transform_out,
                          AQjmsSession curSession
) throws Exception {
          // Holds the physical connection's monitor while the native dequeue runs, so other users
          // of that connection wait. When _getPC returns null, the call runs without that lock if
          // the logical connection is open, and error 112 is raised if it is closed. A closed
          // physical connection, or an IllegalStateException, yields null.
          AQjmsOracleDebug.trace(5, "AQjmsConsumer.syncedOCIDeq", "ENTRY");
          AQjmsMessage retmsg = null;
          try {
              // hold the physical connection lock while the native dequeue runs
              Connection dbconn = jms_sess.getDBConnection();
              Connection pcconn; 
	      if ((pcconn = ((OracleConnection)dbconn)._getPC()) == null) 
                 {
                   if (!dbconn.isClosed())
                      retmsg = ocideq(q_name, consumer_name, payload_type, 
                                               use_factory, nav, deq_mode, corr_id,
                                               deq_cond, msgid, visibility, 
                                               wait, xmlreceive, params, 
                                               newParams, transform_out, curSession);
                 else
                 {
                  AQjmsOracleDebug.trace(1, "AQjmsConsumer.syncedOCIDeq", 
                      "WARNING!!: Physical connection is null");
                   AQjmsError.throwEx(112, "ocideq: Physical conn is null");
                 }
               }
              else  { 
                  synchronized (pcconn)
                  {
                   AQjmsOracleDebug.trace(5, "AQjmsConsumer.syncedOCIDeq",
                             "in connection sync block, conn= "+dbconn+ 
                             ", pc-conn="+pcconn);
                    if (!pcconn.isClosed())
                             retmsg = ocideq(q_name, consumer_name, payload_type, 
                                               use_factory, nav, deq_mode, corr_id,
                                               deq_cond, msgid, visibility, 
                                               wait, xmlreceive, params, 
                                               newParams, transform_out, curSession);
                 }
	          }

          } catch (javax.jms.IllegalStateException e) {
              // ignored; no message is returned
          }
          finally {
                 AQjmsOracleDebug.trace(5, "AQjmsConsumer.syncedOCIDeq", "EXIT: retmsg="+retmsg);
          }
          return retmsg;
}

}
