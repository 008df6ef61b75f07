/*
 * Provides a queue handle over an Oracle Advanced Queuing queue, identified by owner, name and
 * queue table, whose payload kind is 2 for RAW or 1 for an object type. Administrative operations
 * wrap DBMS_AQADM procedures in anonymous PL/SQL blocks. Enqueue and dequeue bind long positional
 * parameter lists to DBMS_AQIN procedures and rebuild message properties from the output
 * parameters. Many callable statements are prepared lazily on the session connection, kept in
 * fields, reset with clearParameters on reuse, and closed and nulled after a SQLException so that
 * the next call prepares them again. Every database call goes through aq_sess, so a queue cloned
 * with no session, or one that has been closed or dropped, needs setAQSession before further use.
 */
package oracle.AQ;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.jms.JMSException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jms.AQjmsSession;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

//-------- AQOracleQueue

/***********************************************************************

  public class AQOracleQueue  implements oracle.AQ.AQQueue

  DESCRIPTION
 
     AQQueue implementation backed by an Oracle database queue. Queue
   administration goes through DBMS_AQADM, enqueue and dequeue through
   DBMS_AQIN, using JDBC callable statements that are cached per queue.

******************************************************************************/          

public class AQOracleQueue  implements oracle.AQ.AQQueue 
{
  // instance variables

  private String owner;			// owner
  /**
   * Unqualified queue name; the constructors reject a name containing a dot, because every call
   * builds the qualified "owner.name" itself.
   */
  private String name;			// name of this queue
  private String table;                 // name of queue table
  /**
   * Payload kind: 2 means RAW and 1 means object type, as toString shows. It chooses the enqueue
   * and dequeue statement variants and decides whether output parameter 25 exists.
   */
  private int pload_type;		// payload type
  /**
   * SQL object type name of the payload; the package constructor sets it to null for RAW queues.
   * Dequeue uses it to register output 25 and as the type-map key for an SQLData class when no
   * transformation is given.
   */
  private String p_data_type ;		// Object Type, if it has one
  /**
   * Cached queue property. getProperty() overwrites its fields in place from the data dictionary,
   * alterQueue copies altered values into it, and cloneQueue hands the same instance to the clone.
   */
  AQQueueProperty property;		// Queue property
  /**
   * Null until isMultiConsumer first asks the queue table; after that it holds 2 for
   * multi-consumer and 1 otherwise, and it is copied by cloneQueue.
   */
  Integer queue_type;			// Queue type (cached when asked)
  
  /**
   * Supplies the JDBC connection and the 8.2 and 10.0 compatibility checks. close and drop set it
   * to null, and setAQSession replaces it.
   */
  private AQOracleSession  aq_sess; 		    // database session object
  /**
   * Administrative statements, 57 through 66, are each prepared on first use by their method,
   * reused after clearParameters, and closed and nulled when a SQLException occurs.
   */
  private CallableStatement alterq_stmt;		// alter_queue stmt
  private CallableStatement rems_stmt;      	// remove_subscriber stmt
  private CallableStatement adds_stmt;            // add_subscriber stmt
  private CallableStatement alts_stmt;            // alter_subscriber stmt
  private CallableStatement allq_stmt;            // all_queues stmt
  private CallableStatement allqo_stmt;           // all_queues2 stmt
  private CallableStatement alprop_stmt;          // alter_prop_sch stmt
  private CallableStatement unscprop_stmt;        // unsched. prop stmt
  private CallableStatement enprop_stmt;          // enab. prop sch stmt
  private CallableStatement disprop_stmt;         // disab. prop sch stmt
  /**
   * The four enqueue variants and two dequeue variants are chosen by payload kind and by whether
   * recipients are present. destroyStmt identifies them by reference to null the matching field.
   */
  private OracleCallableStatement enqr_norcp_stmt;        // enq_raw stmt
  private OracleCallableStatement enqr_rcp_stmt;      	// enq_raw stmt with rcp list
  private OracleCallableStatement enqo_norcp_stmt;        // enq_obj stmt
  private OracleCallableStatement enqo_rcp_stmt;      	// enq_obj stmt with rcp list
  private OracleCallableStatement deq_raw_stmt;		// deq_raw stmt
  private OracleCallableStatement deq_obj_stmt;		// deq_obj stmt

  /**
   * Cache that maps "schema.name" of a transformation to its destination type name, filled by
   * getTransfxmDest; cloneQueue gives the clone a shallow copy.
   */
  private Hashtable trans_list;                         // transl hash table
  /**
   * Only stored here and reported by isSecure; nothing else in this class reads it.
   */
  private boolean secure;

  // constructors

  /*
   * constructor 
   * construct a AQOracleQueue object from a Oracle Database queue
   * package-private constructor
   */
  AQOracleQueue(AQOracleSession as, String qowner, String qname, 
		String qtable, AQQueueProperty qproperty, int pl_type, 
                String pt_name, boolean qsecure) throws AQException 
  {
    // The session is stored as given, null included, which cloneQueue depends on. No database call
    // is made here, so owner, table and type are not checked against the dictionary.
    owner = qowner;
    table = qtable; 
    aq_sess = as;

    // Because the owner is kept apart and prefixed later, a name such as "SCOTT.Q1" is reported
    // through throwAQEx. The caller must pass owner "SCOTT" and name "Q1" instead.
    if (qname == null ||  qname.indexOf(".") != -1)
      {
	AQUtil.throwAQEx(178, qname);
      }
    else
	name = qname;   
    
    // Every later path that reads property (getProperty, alterQueue comparison, toString) expects
    // a non-null object, so a null is reported here.
    if (qproperty == null)
      {
	// a queue property is required
	AQUtil.throwAQEx(185);
      }
    else
      property = qproperty ;

    // RAW queues (2) carry no object type. Object queues (1) need a non-empty type name, because
    // dequeue registers output 25 with it. Any other kind is reported through throwAQEx.
    if (pl_type == 2)
      p_data_type = null;
    else if (pl_type == 1)
      {
       if (pt_name == null || pt_name.equals(""))
        {
	  //throw an exception
          AQUtil.throwAQEx(122, "payload object type must be specified");
        }
        else
          p_data_type = pt_name;
      }
    else 
	AQUtil.throwAQEx(129);

    // Left null so that the first isMultiConsumer call looks up the queue table instead of
    // guessing.
    pload_type = pl_type;
    queue_type = null;

    // cached callable statements start out unprepared

    alterq_stmt = null ;
  
    adds_stmt = null ;
    alts_stmt = null ;
    rems_stmt = null ;     
    allq_stmt = null ;
    allqo_stmt = null ; 
    alprop_stmt = null ;
    unscprop_stmt = null ;
    enprop_stmt = null ;
    disprop_stmt = null ;
  
    enqr_norcp_stmt = null ; 
    enqr_rcp_stmt = null ;
    enqo_norcp_stmt = null ;
    enqo_rcp_stmt = null ;
    deq_obj_stmt = null ;
    deq_raw_stmt = null ;

    // Each new queue starts with an empty transformation cache; only cloneQueue replaces it,
    // through setTransTable.
    trans_list = new Hashtable();

    secure = qsecure;
  }

  /*
   * constructor
   * Constructs a AQQueue object from Oracle database queue using the
   * specified parameters and the connection of the JMS session.
   *
   * @param session                     JMS session
   * @param schemaName                  Schema containing the queue
   * @param queueName                   Name of the queue
   * @param qTableName                  Name of the queue table
   * @param qproperty                   queue property
   * @param ptype                       payload type
   * @param pt_name                     payload object type
   * @param qsecure                     secure queue flag
   */

  public AQOracleQueue(AQjmsSession  session, String schemaName, String queueName, String qTableName, 
		 AQQueueProperty qproperty, int ptype, String pt_name, boolean qsecure)
                    throws JMSException, AQException
    {
      // Builds an object-payload queue over the connection of a JMS session. A payload kind of 2
      // (RAW) is refused, and a non-empty object type name is always required.
      Connection conn = null;

      owner = schemaName;
      table = qTableName;

      if (queueName == null ||  queueName.indexOf(".") != -1)
      {
	AQUtil.throwAQEx(178, queueName);
      }
      else
        name = queueName;
     
      // The connection is taken from the JMS session and wrapped at 192 in a new AQOracleSession,
      // so every later call of this queue runs on that JMS connection.
      conn = session.getDBConnection();

      if (qproperty == null)
      {
        // a queue property is required
        AQUtil.throwAQEx(185);
      }
      else
        property = qproperty;
      
      aq_sess = new AQOracleSession(conn);

      // RAW (2) is refused here even though the package constructor accepts it.
      if (ptype == 2)
      {
        AQUtil.throwAQEx(193);
      }

      // Unlike the package constructor, this check applies whatever ptype is, because this
      // constructor serves only object queues.
      if (pt_name == null || pt_name.equals("") )
        {
	  //throw an exception
          AQUtil.throwAQEx(122, "payload object type must be specified");
        }

      p_data_type = pt_name;
      pload_type = ptype;

      // All cached statements start unprepared. queue_type keeps its field default of null, so
      // isMultiConsumer will look it up.
      alterq_stmt = null ;
      adds_stmt = null ;
      alts_stmt = null ;
      rems_stmt = null ;     
      allq_stmt = null ;
      allqo_stmt = null ; 
      alprop_stmt = null ;
      unscprop_stmt = null ;
      enprop_stmt = null ;
      disprop_stmt = null ;
  
      enqr_norcp_stmt = null ; 
      enqr_rcp_stmt = null ;
      enqo_norcp_stmt = null ;
      enqo_rcp_stmt = null ;
      deq_obj_stmt = null ;
      deq_raw_stmt = null ;

      trans_list = new Hashtable();

      secure = qsecure;
    }

  
  /**
   * Add an agent to the subscribers list for this Queue.
   *
   * @param agent           subscriber to be added
   * @param rule            rule associated with subscriber
   * @exception AQException
   */

  public void addSubscriber(AQAgent agent, String rule) throws AQException
  {
    // Turns the AQAgent into an AQOracleAgent and runs DBMS_AQADM.ADD_SUBSCRIBER with the rule
    // text passed unchanged, null included.
    Connection conn      = null;
    String q_name        = "";
    Hashtable  map       = null;
       
    if (agent == null)
        AQUtil.throwAQEx(149);

    // The qualified queue name is "owner.name", or just the name when owner is null or empty; for
    // example owner "SCOTT" and name "Q1" give "SCOTT.Q1". Every database method repeats this
    // rule.
    if (owner == null || owner.equals(""))
       q_name = name;
    else
       q_name = owner + "." + name;

    try 

    {
      try 
      {
         // Any failure while getting the connection or its type map, including a
         // NullPointerException from a null aq_sess after close or drop, is reported through
         // throwAQEx.
         conn = aq_sess.getDBConnection();         
         map = (Hashtable) ((oracle.jdbc.OracleConnection)conn).getTypeMap();
      }
      catch (Exception e) 
      {
         AQUtil.throwAQEx(184);
      } 
      
      try{
        // Maps SQL type SYS.AQ$_AGENT to AQOracleAgent in the connection's type map, so the agent
        // can be bound and read as a STRUCT. A missing class is reported with its cause.
        map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
      }
      catch (Exception e)
      {
         AQUtil.throwAQEx(146, e);
      }

      AQOracleAgent dbAgent = new 
         AQOracleAgent(agent.getName(), agent.getAddress(), agent.getProtocol());
 

      // The cached statement is reused after clearing its parameters; it is prepared only on the
      // first call or after a failure nulled it.
      if (adds_stmt!=null) adds_stmt.clearParameters();
      else
 	  adds_stmt = conn.prepareCall("begin dbms_aqadm.add_subscriber("
 	                            + "queue_name => ?, subscriber => ?, " 
				    + "rule => ?); end;");
      adds_stmt.setString(1, q_name);
      // The agent is bound as Types.STRUCT so the driver can turn the AQOracleAgent into the
      // SYS.AQ$_AGENT object the procedure expects.
      adds_stmt.setObject(2, dbAgent, Types.STRUCT);
      adds_stmt.setString(3, rule);
      adds_stmt.execute();
      return ;
    }
    catch (SQLException e)
    {
      // After a SQL failure the cached statement is closed and forgotten, so the next call
      // prepares a fresh one. The close error, if any, is swallowed so the original SQLException
      // is the one wrapped.
      try { adds_stmt.close() ; } catch (Exception d) {}
      adds_stmt = null ; 
      AQOracleDebug.traceEx(3, "AQOracleQueue.addSubscriber", e);
      throw new AQOracleSQLException(e);
    }
  }


  /**
   * Alter an existing propagation entry.
   *
   * @param dest		destination
   * @param dur                 duration of the propagation window, or null
   * @param nexttime		next time
   * @param latVal		latency value
   *
   * @exception AQException
   *
   */
  public void alterPropagationSchedule(String dest, Double dur, String nexttime,
              Double latVal)
    throws AQException
  {
    // Runs DBMS_AQADM.ALTER_PROPAGATION_SCHEDULE through a cached statement. A null duration
    // becomes SQL NULL and a null latency becomes 60.0.
    Connection conn 		  = null;
    String q_name		  = "";

    if (owner == null || owner.equals(""))
        q_name = name;
    else
        q_name = owner + "." + name;

    try 
    {
      try
      {
        conn = aq_sess.getDBConnection();
      }
      catch (Exception e)
      {
         AQUtil.throwAQEx(184);
      }
            
      if (alprop_stmt!=null) alprop_stmt.clearParameters();
      else
      		alprop_stmt = conn.prepareCall("begin dbms_aqadm.alter_propagation_schedule(" +
                    				       "queue_name => ?, destination => ?, duration => ?, " + 
                                                       "next_time => ?, latency => ?); end;");
      alprop_stmt.setString(1, q_name);
      alprop_stmt.setString(2, dest);

      // A null duration is bound as a typed SQL NULL, not omitted, because the statement text
      // always names the duration parameter.
      if (dur != null)
         alprop_stmt.setObject(3, dur, Types.DOUBLE);
      else
         alprop_stmt.setNull(3, Types.DOUBLE);

      // The next-time expression is passed through as text; a null string binds as NULL.
      alprop_stmt.setString(4, nexttime);

      // default latency when none is given
      if (latVal != null)
        alprop_stmt.setObject(5, latVal, Types.DOUBLE);
      else
      {
        // Only the local variable is replaced; the caller's Double is untouched. For example,
        // passing null sends latency 60.0.
        latVal = new Double(60.0);
        alprop_stmt.setObject(5, latVal, Types.DOUBLE);
      }

      alprop_stmt.execute();
      return ;
    }
    catch (SQLException e)
    {
      // Same recovery as the other cached administrative statements: close, null, trace, and wrap
      // the SQLException.
      try { alprop_stmt.close() ; } catch (Exception d) {}
      alprop_stmt = null ; 
      AQOracleDebug.traceEx(3, "AQOracleQueue.alterPropagationSchedule", e);
      throw new AQOracleSQLException(e);
    }
  }	

  /**
   * Alter an existing queue.
   *	   
   * @param property		queue property
   *
   * @exception AQException
   */
  public void alterQueue(AQQueueProperty property) throws AQException
  { 
        // Runs DBMS_AQADM.ALTER_QUEUE with the retry, retention and comment values from the
        // argument. It then copies the non-null ones into the cached property.
        OracleCallableStatement stmt = null;
        Connection conn 		  = null;
	String q_name		  = "";
	// caflag records which path was taken, so that both the success path and the error path close
	// the right statement.
	String caflag = "true";

	if (owner == null || owner.equals(""))
	    q_name = name;
	else
	    q_name = owner + "." + name;

  	try 
	{
		try
		{
                 	conn = aq_sess.getDBConnection();
		}
		catch (Exception e)
		{
         		AQUtil.throwAQEx(184);
         	}

	 	// auto_commit is written into the SQL text as a literal. The false variant is prepared
	 	// fresh and closed after use, while the true variant reuses the cached alterq_stmt.
	 	if (!property.isAutoCommitEnabled()) 
		{
			caflag = "false";
                        stmt = (OracleCallableStatement) conn.prepareCall("begin dbms_aqadm.alter_queue("
                                                             + "queue_name => ?, max_retries => ?, "
					                     + "retry_delay => ?, retention_time => ?, "
                                                             + "auto_commit => false, "
                                                             + "comment => ?); end;");
		}
		else
		{
				if (alterq_stmt!=null) alterq_stmt.clearParameters();
				else
 	  				alterq_stmt = conn.prepareCall("begin dbms_aqadm.alter_queue("
	                                        	+ "queue_name => ?, max_retries => ?, "
					        	+ "retry_delay => ?, retention_time => ?, "
                                                	+ "auto_commit => true, comment => ?); end;");
				stmt = (OracleCallableStatement) alterq_stmt;
		}

		stmt.setString(1, q_name);
		// Each unset field is bound as a typed NULL. For example, a property with only
		// retention_time set sends NULL for max_retries and retry_delay.
		if (property.max_retries!=null)
		  stmt.setObject(2, property.max_retries, Types.INTEGER);
		else
		  stmt.setNull(2, Types.INTEGER);

		if (property.retry_interval!=null)
		  stmt.setObject(3, property.retry_interval, Types.DOUBLE);
		else
                  stmt.setNull(3, Types.DOUBLE);

		if (property.retention_time!=null)
		  stmt.setObject(4, property.retention_time, Types.DOUBLE);
		else
                  stmt.setNull(4, Types.DOUBLE);

		// The comment is bound as a plain string; a null comment binds as NULL.
		stmt.setString(5, property.getComment());

		stmt.execute();
		// the non-auto-commit statement is not cached
		if (caflag.equals("false")) { try { stmt.close() ; } catch (Exception d) {} }
    		// The cached property is updated only when the argument is not equal to it, so passing
    		// this.property itself skips the copy. Only non-null values overwrite, so setting just
    		// retry_interval leaves max_retries as it was.
    		if (!property.equals(this.property))
		{
    			// keep the cached property in step with the database
    			if (property.max_retries != null) this.property.setMaxRetries(property.getMaxRetries());
    			if (property.retry_interval != null) this.property.setRetryInterval(property.getRetryInterval());
    			if (property.retention_time != null) this.property.setRetentionTime(property.getRetentionTime());
    			if (property.getComment() != null) this.property.setComment(property.getComment());
		}
		return ;
	}
	catch (SQLException e) 
	{
		// On the auto-commit path the cached statement is discarded so that the next call prepares
		// it again. The other path only closes its one-off statement.
		if (caflag.equals("true")) { 
			 try { alterq_stmt.close() ; } catch (Exception d) {}
			 alterq_stmt = null;
		}
		else { try { stmt.close() ; } catch (Exception d) {} }
		AQOracleDebug.traceEx(3, "AQOracleQueue.alterQueue", e);
		throw new AQOracleSQLException(e);
  	}
  }


   /**
    * Alter an existing subscriber.
    *	    
    * @param agent
    * @param rule
    * @exception AQException
    */
   public void alterSubscriber(AQAgent agent, String rule) throws AQException
   {
         // Runs DBMS_AQADM.ALTER_SUBSCRIBER to replace the rule of an existing subscriber. It uses
         // the same agent conversion, type-map registration and cached-statement handling as
         // addSubscriber.
         Connection conn      = null;
	 String q_name        = "";
         Hashtable  map = null; 
       
         if (agent == null)
             AQUtil.throwAQEx(149);

          if (owner == null || owner.equals(""))
              q_name = name;
          else
              q_name = owner + "." + name;

	try 
        {
            try 
            {
         	conn = aq_sess.getDBConnection();
         	map = (Hashtable) ((oracle.jdbc.OracleConnection)conn).getTypeMap();
            }
            catch (Exception e) 
            {
         	AQUtil.throwAQEx(184);
            } 
         
            try{
                 map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
            }
            catch (Exception e)
            {
                 AQUtil.throwAQEx(146,e);
            }

            AQOracleAgent dbAgent = new
                 AQOracleAgent(agent.getName(), agent.getAddress(), agent.getProtocol());

            // The cached alts_stmt is reused after clearParameters, or prepared on the first call
            // and after a failure.
            if (alts_stmt!=null) alts_stmt.clearParameters();
            else
 		alts_stmt = conn.prepareCall("begin dbms_aqadm.alter_subscriber("
                                            + "queue_name => ?, subscriber => ?, rule => ?); end;");
            alts_stmt.setString(1, q_name);
            alts_stmt.setObject(2, dbAgent, Types.STRUCT);
            alts_stmt.setString(3, rule);
            alts_stmt.execute();
            return ;
	}
	catch (SQLException e)
	{
            // The statement is closed and nulled so that a failed call never leaves a broken
            // statement cached.
            try { alts_stmt.close() ; } catch (Exception d) {}
            alts_stmt = null ;
            AQOracleDebug.traceEx(3, "AQOracleQueue.alterSubscriber", e);
            throw new AQOracleSQLException(e);
  	}
  }

  /**
   * create a copy of this queue that is not bound to a session
   * 
   * @return AQOracleQueue object
   * @exception AQException
   */
  public synchronized AQOracleQueue cloneQueue() throws AQException 
  {
        // Casting null to AQOracleSession selects the package constructor; a bare null would match
        // both constructors and not compile. The clone has no session and shares the same property
        // object. It gets a shallow copy of trans_list and a copy of the cached queue_type.
        AQOracleQueue q = new AQOracleQueue((AQOracleSession) null, owner, name, table, 
	                property,  pload_type, p_data_type, secure);
        q.setTransTable( (Hashtable) this.trans_list.clone());
        q.queue_type = queue_type;
        return q;
  } 


  /**
   * release database connection resources for this object
   */
  
  public void close()
  {
    // Each statement is closed in its own try, so one failure does not stop the remaining closes.
    // The fields are not nulled, but aq_sess is, so later database calls fail at the connection
    // step until setAQSession.
    try 
    {
        if (alterq_stmt!=null) alterq_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (rems_stmt!=null) rems_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (adds_stmt!=null) adds_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (alts_stmt!=null) alts_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (allq_stmt!=null) allq_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (allqo_stmt!=null) allqo_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (alprop_stmt!=null) alprop_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (unscprop_stmt!=null) unscprop_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (enprop_stmt!=null) enprop_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (disprop_stmt!=null) disprop_stmt.close();
    }
    catch (Exception e){}


    try
    {
        if (enqr_norcp_stmt!=null) enqr_norcp_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (enqo_rcp_stmt!=null) enqo_rcp_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (enqo_norcp_stmt!=null) enqo_norcp_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (enqr_rcp_stmt!=null) enqr_rcp_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (deq_raw_stmt!=null) deq_raw_stmt.close();
    }
    catch (Exception e){}

    try
    {
        if (deq_obj_stmt!=null) deq_obj_stmt.close();
    }
    catch (Exception e){}

     // With the session gone, every method that calls aq_sess.getDBConnection reports through
     // throwAQEx instead of using a stale connection.
     aq_sess = null; 
  }


  /**
   * Create a AQAgent Array from the AQ$_SUBSCRIBERS ARRAY object
   *
   * @param subs_array   AQ$_SUBSCRIBERS array object
   * @return       Array of agents
   * @exception AQException
   */
 private AQAgent[] createAgentListfromSubsArray(ARRAY subs_array) 
    throws AQException 
 {
      // Converts a SYS.AQ$_SUBSCRIBERS or recipients ARRAY into plain AQAgent objects, taking
      // name, address and protocol from each element.
      Connection   conn    = null;
      int            size  = 0;
      Object[] agents      = null;
      AQAgent[] retAgents   = null;
      Hashtable map        = null;

      try
      {
         // The connection's type map is used below so that each array element is built as an
         // AQOracleAgent.
         conn = aq_sess.getDBConnection();
         map = (Hashtable) ((oracle.jdbc.OracleConnection)conn).getTypeMap();
      }
      catch (Exception e)
      {
         AQUtil.throwAQEx(184);
      }

      try
      {
         // A null or empty array is reported through throwAQEx. For this reason getSubscribers and
         // dequeue check the length before calling.
         if ((subs_array == null) || (subs_array.length() == 0))
         {
             AQUtil.throwAQEx(145);
         }

         size = subs_array.length();
         retAgents = new AQAgent[size];
         // This relies on the caller having put SYS.AQ$_AGENT into the type map; otherwise the
         // cast on the next lines would not find AQOracleAgent instances.
         agents = (Object[])subs_array.getArray(map);
            
         for(int i=0; i< size; i++)
         {
	     AQOracleAgent ag = (AQOracleAgent) agents[i];

             AQOracleDebug.println("Agent: "+ag.name+"  "+ag.address+"  "+ag.protocol);
             // A new AQAgent is copied from the AQOracleAgent's fields, so callers never receive
             // the database-mapped type.
             retAgents[i] = new AQAgent(ag.name, ag.address, ag.protocol);  
         }            
         return retAgents;
      }
      catch(SQLException sqlex)
      {
         throw new AQOracleSQLException(sqlex);
      }	
  }


  /** 
   * Creates a new AQOracleMessage, assigning it a message property object
   * with a default configuration and an empty payload object
   * The payload object to be added is determined by the queue payload type
   * (pload_type) 
   *
   * @return             created and configured AQOracleMessage
   * @exception AQException
   */
  public AQMessage createMessage() throws AQException
  { 
	  // Creates a message with default properties and an empty payload whose kind matches the
	  // queue.
	  AQOracleMessage amsg = null ;
	  AQOracleRawPayload rpl = null ;
	  AQOracleObjectPayload opl = null ;
          AQMessageProperty mp = new AQMessageProperty() ;

          // Kind 2 gets an empty raw payload and kind 1 an empty object payload; any other kind is
          // reported through throwAQEx.
          if (pload_type == 2)
	    { rpl = new AQOracleRawPayload() ;
   	      amsg = new AQOracleMessage(pload_type, rpl, mp); }
          else  if (pload_type == 1)
	    { opl = new AQOracleObjectPayload() ;
   	      amsg = new AQOracleMessage(pload_type, opl, mp) ; }
	  else
	    { // unknown payload type
	      AQUtil.throwAQEx(129);	   
            }
	  return amsg;
  }

  /**
   * Builds the SYS.AQ$_RECIPIENTS ARRAY bound at position 17 of the recipient-list enqueue
   * statements.
   */
  private ARRAY createRecpArrayfromVector (Vector rlist) throws AQException {

    Connection      conn = null;
    int             size = 0;
    AQAgent           agent;
	  
    // Null or empty lists are reported through throwAQEx. enqueue calls this only when the
    // recipient count is above zero.
    if ((rlist == null) || (rlist.isEmpty()))
    {
        AQUtil.throwAQEx(145);
    }

    size = rlist.size();
    Object[] temp_array = new Object[size];
    for(int indx = 0; indx < size; indx ++)
    {
        agent = (AQAgent) rlist.elementAt(indx);
        // Every element must be an AQAgent; a different type would raise a ClassCastException
        // here.
        temp_array[indx] = new AQOracleAgent(agent.getName(), agent.getAddress(),
                                        agent.getProtocol());
    }

    try
    {
         conn = aq_sess.getDBConnection();
    }
    catch(Exception e)
    {
        AQUtil.throwAQEx(184);
    }

    try
    {
        // The array descriptor is looked up by SQL type name on the current connection each time,
        // then filled with the converted agents.
        ArrayDescriptor des = ArrayDescriptor.createDescriptor(
                            "SYS.AQ$_RECIPIENTS", conn);
        ARRAY recp_array = new ARRAY( des, conn, temp_array);
        return recp_array;
    }
    catch(SQLException sqlex)
    {
        throw new AQOracleSQLException(sqlex);
    }	
  }

  /** 
   * dequeue an AQOracleMessage for this queue from the associated database queue
   * based on the dequeue option. 
   *
   * @param deq_option     options use for dequeue
   * @return               dequeued AQOracleMessage
   * @exception AQException
   */
  public AQMessage dequeue (AQDequeueOption deq_option)
                    throws AQException
    { 
      
      // The plain overload serves RAW queues only, because an object queue needs a factory or
      // class to build its payload. is_propagation false means the recipient list is not read.
      if (pload_type == 1)           
        AQUtil.throwAQEx(174);

    return dequeue(deq_option, null, null, false);
   }

  /** 
   * dequeue an AQOracleMessage for this queue from the associated database queue
   * based on the dequeue option
   *
   * @param deq_option               options use for dequeue
   * @param cl                       Java object type, cl instance of SQLData or oracle.sql.STRUCT
   * @return                         dequeued AQMessage
   * @exception AQException
   */
  public  AQMessage dequeue (AQDequeueOption deq_option,
			     Class cl) throws AQException 
    
    {
      
      // The class must be oracle.sql.STRUCT or an implementation of SQLData. For example,
      // Person.class implementing SQLData passes, but SQLData.class itself is reported through
      // throwAQEx.
      if (pload_type == 2)
        AQUtil.throwAQEx(177);
      if (cl == null)
        AQUtil.throwAQEx(169);
      
      String clName = cl.getName();
      if (clName.equals("java.sql.SQLData"))
	AQUtil.throwAQEx(191);
      // STRUCT skips the interface check; dequeue then returns it as a raw structure without using
      // the type map.
      if (!clName.equals("oracle.sql.STRUCT"))
        {
          Class scl = null;
          try
            {
	      scl = Class.forName("java.sql.SQLData");
            }
          catch (Exception e)
            { AQUtil.throwAQEx(109); }

          //check to see if it is implementing SQLData interface
          if (!scl.isAssignableFrom(cl))
	    AQUtil.throwAQEx(191);
        }
      return dequeue(deq_option,(Object)null, cl, false);
  }

  /** 
   * dequeue an AQOracleMessage for this queue from the associated database queue
   * based on the dequeue option
   *
   * @param               deq_option options use for dequeue
   * @param               fact corressponding CustomDatumFactory object to create 
   *                      the custom Oracle datum object provided in the CustomDatum 
   *                      interface.
   * @return              dequeued message
   * @exception AQException
   */
  public AQMessage dequeue(AQDequeueOption deq_option, 
			   CustomDatumFactory fact) throws
      AQException 
    
    {
      
      // A CustomDatumFactory is passed as a plain Object; the shared dequeue tells it apart from
      // an ORADataFactory with instanceof.
      if (pload_type == 2)
        AQUtil.throwAQEx(177);
      if (fact == null)
        AQUtil.throwAQEx(137);
      
      return dequeue(deq_option,(Object)fact, null, false);
      
    }
  
  /** 
   * dequeue an AQOracleMessage for this queue from the associated database queue
   * based on the dequeue option
   *
   * @param               deq_option options use for dequeue
   * @param               fact corressponding ORADataFactory object to create 
   *                      the Oracle datum object provided in the ORAData 
   *                      interface.
   * @return              dequeued message
   * @exception AQException
   */
  public AQMessage dequeue(AQDequeueOption deq_option, 
			   ORADataFactory fact) throws
      AQException 
    
    {
      
      // The ORAData path mirrors the CustomDatum one, and getORAData builds the payload at output
      // 25.
      if (pload_type == 2)
        AQUtil.throwAQEx(177);
      if (fact == null)
        AQUtil.throwAQEx(137);
      
      return dequeue(deq_option,(Object)fact, null, false);
      
    }
  
  /**
   * method that does the actual work of dequeue... called by the other public
   * dequeue functions.
   *
   * @param deq_option      dequeue options
   * @param factory         the factory to use in case of CustomDatum or ORAData,
   *                        null otherwise
   * @param clazz           the Java object type if applicable or null
   * @param is_propagation  true to also read the recipient list
   * @return            dequeued message
   * @exception AQException
   */

  AQMessage dequeue(AQDequeueOption deq_option,Object 
		    factory,Class clazz, boolean is_propagation) throws
      AQException  
   {
      // Shared dequeue. It chooses the raw or object statement, binds the options to positions 1
      // to 8 and 23, and registers outputs 9 to 22, 24 and, for objects, 25. With 8.2
      // compatibility it also binds condition, signature and transformation. After execution it
      // rebuilds an AQMessageProperty and payload from those outputs.
      Connection conn      = null;
      String q_name        = "";
      OracleCallableStatement stmt        = null;
 
      byte[] payload = null;
      AQOracleObjectPayload obj_payload = null;
      // sig_idx remembers where the signature output lands so it can be read after execution;
      // vars_bound is the next free parameter position.
      int sig_idx = -1, vars_bound = -1;
      
      AQAgent recp_agent = null;
      Integer pld_type = null;
      Vector rcpList = null;

      
      byte[]  msgID = null;
      Timestamp etime = null;
      Date enq_time   = null;
      long enq_time_l = 0L;
      String  correlation = null ;
      String  s_name       = null;
      String  s_addr       = null;
      Integer s_prot       = null;
      Hashtable map        = null;
      ARRAY recp_array  = null;
      String	dest_type = null;
      
      // Without options none of positions 2 to 8 could be bound, so null is reported first.
      if (deq_option == null)
          AQUtil.throwAQEx(175);
      
      //set schema name also
      if (owner == null || owner.equals(""))
          q_name = name;
      else
	  q_name = owner +"." + name;
      
      // An object queue needs exactly one payload builder: both null is reported, and both
      // non-null is reported as ambiguous.
      if ((pload_type == 1 && 
            factory == null && clazz == null)) {
            AQUtil.throwAQEx(167);
      }
      if (factory != null && clazz != null)
      {
	 //both OTF and SQLData object passed. Ambiguous. So throw an exception
         AQUtil.throwAQEx(168);
      }

      try
      {
         try
         {
		// The same map object is changed twice below: the agent mapping now, and the payload class
		// mapping when an SQLData class is requested.
		conn = aq_sess.getDBConnection();
		map = (Hashtable) ((oracle.jdbc.OracleConnection)conn).getTypeMap();
         } catch (Exception e) {
		AQUtil.throwAQEx (184);
         }

         try {
 		map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
         }
         catch (Exception e)
         {
 		AQUtil.throwAQEx(146,e);
         }

	 // RAW queues receive the payload in output 24. Object queues also register 24 as BINARY and
	 // receive the object itself in output 25.
	 if (pload_type == 2)
 	    {
                stmt = getDeqRawStmt(conn);
		pld_type = new Integer(2);
		stmt.registerOutParameter(24, Types.BINARY);
            }
          else if (pload_type == 1)
            {
                stmt = getDeqObjStmt(conn);
		pld_type = new Integer(1);

		stmt.registerOutParameter(24, Types.BINARY);

		// With a transformation, the payload arrives as the transformation's destination type, so
		// output 25 is registered with that type instead of the queue's own.
		if (deq_option.getTransformation() != null)
                {
                   // A database error of the lookup reaches the caller; a null result is reported
                   // as an AQException below.
                   dest_type = getTransfxmDest(deq_option.getTransformation());
                   if (dest_type == null)
                      AQUtil.throwAQEx(122, "transformation type not found: " + deq_option.getTransformation());
                   AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "transfxm:"+deq_option.getTransformation());
                   AQOracleDebug.trace(5, "AQOracleQueue.dequeue", "user_payload_type: "+dest_type);
                   // XMLTYPE is registered with type code 2007 instead of Types.STRUCT; every
                   // other type is registered as a named STRUCT.
                   if (dest_type.equalsIgnoreCase("SYS.XMLTYPE"))
		      stmt.registerOutParameter(25, 2007, dest_type);
                   else 
		     stmt.registerOutParameter(25,Types.STRUCT, dest_type);
                   
                }
		else
                {
                   // Without a transformation, output 25 uses the queue's object type name.
                   if (this.p_data_type.equalsIgnoreCase("SYS.XMLTYPE"))
                      stmt.registerOutParameter(25, 2007, p_data_type);
                   else
		     stmt.registerOutParameter(25,Types.STRUCT, p_data_type);
                }

	    } 
	    else {
		// unknown payload type
                AQUtil.throwAQEx(129);
	    }

	AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "q_name="+q_name);
	// Inputs 1 to 8 are queue name, consumer, message id, correlation, dequeue mode, navigation
	// mode, visibility and wait time.
	stmt.setString(1,q_name);
        AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "cons_name="+deq_option.getConsumerName());
	stmt.setString(2, deq_option.getConsumerName());

	AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "message_id="+deq_option.getMessageId());
	// A null message id is bound as a typed BINARY NULL so the parameter is still set on the
	// reused statement.
	if (deq_option.getMessageId() == null) {
	    stmt.setNull(3, Types.BINARY);
	}
	else {
	    stmt.setBytes(3, deq_option.getMessageId());
	}

	AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "corr_id="+deq_option.getCorrelation());
	stmt.setString(4,deq_option.getCorrelation());

	AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "deq_mode="+deq_option.getDequeueMode());
	// The modes and the wait time are sent as integers exactly as AQDequeueOption reports them; no
	// range check is done here.
	stmt.setObject(5, new Integer(deq_option.getDequeueMode()), Types.INTEGER);
	stmt.setObject(6, new Integer(deq_option.getNavigationMode()), Types.INTEGER);
	stmt.setObject(7, new Integer(deq_option.getVisibility()), Types.INTEGER);
	stmt.setObject(8, new Integer(deq_option.getWaitTime()), Types.INTEGER);

	// Register the output paramters of the caller
        if (aq_sess.is100compatible())
	   stmt.registerOutParameter(9, Types.TIMESTAMP);
        else
	   stmt.registerOutParameter(9, Types.DATE);

	// Outputs 10 to 22 are read back below in the same order. Output 18 is the recipients array
	// and is read only for propagation. Output 9, the enqueue time, was registered just above as
	// TIMESTAMP under 10.0 compatibility and as DATE otherwise.
	stmt.registerOutParameter(10, Types.INTEGER);
	stmt.registerOutParameter(11, Types.BINARY);
	stmt.registerOutParameter(12, Types.VARCHAR);
	stmt.registerOutParameter(13, Types.INTEGER);
	stmt.registerOutParameter(14, Types.INTEGER);
	stmt.registerOutParameter(15, Types.INTEGER);
	stmt.registerOutParameter(16, Types.INTEGER);
	stmt.registerOutParameter(17, Types.VARCHAR);
	stmt.registerOutParameter(18, Types.ARRAY, "SYS.AQ$_RECIPIENTS");
	stmt.registerOutParameter(19, Types.VARCHAR);
	stmt.registerOutParameter(20, Types.VARCHAR);
	stmt.registerOutParameter(21, Types.INTEGER);
	stmt.registerOutParameter(22, Types.BINARY);

	// Position 23 tells the procedure which payload kind to return, 2 or 1.
	stmt.setObject(23, pld_type, Types.INTEGER);

        AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "bound all pre82 params");

        // With 8.2 compatibility, extra parameters follow the payload outputs. RAW starts at 25,
        // giving condition 25, signature in 26, signature out 27 and transformation 28. Object
        // starts at 26, giving 26, 27, 28 and 29. These match the 28 and 29 placeholders that the
        // prepared statements contain.
        if (aq_sess.is82compatible())
        {
            AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "binding v82 params");

	    if (pload_type == 2)
               vars_bound = 25;
            else if (pload_type == 1)
               vars_bound = 26 ;

            AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "idx: " + vars_bound + " condition: " + 
			   deq_option.getCondition());

            // vars_bound moves forward after each bind, so the order condition, signature in,
            // signature out, transformation must stay as written.
            stmt.setString(vars_bound++, deq_option.getCondition());

            // A missing signature is bound as a NULL of type SYS.AQ$_SIG_PROP so that the
            // placeholder is still filled.
            if (deq_option.getSignature() != null)
                stmt.setORAData(vars_bound++, deq_option.getSignature());
            else
                stmt.setNull(vars_bound++, Types.STRUCT, "SYS.AQ$_SIG_PROP");
            // The signature output shares no position with the input; sig_idx keeps its position
            // for the read after execution.
            stmt.registerOutParameter(vars_bound, Types.STRUCT, 
		   "SYS.AQ$_SIG_PROP");
            sig_idx = vars_bound++;
	    // A null transformation binds as NULL, and the procedure then does no transformation.
	    stmt.setString(vars_bound, deq_option.getTransformation());

        }        

        AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "before execute");
        // executeQuery is used to run the anonymous block; the results come only from the
        // registered output parameters.
        stmt.executeQuery();
        AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "after execute");
      
        //get the output from the callable statement
        AQMessageProperty msg_prop = new AQMessageProperty();

	// The read must match how position 9 was registered: the Oracle TIMESTAMP accessor under 10.0
	// compatibility, and getTimestamp for DATE otherwise.
	if (aq_sess.is100compatible())
	   etime = stmt.getTIMESTAMP(9).timestampValue();
        else
	   etime = stmt.getTimestamp(9);
	// The enqueue time becomes a java.util.Date through its millisecond value.
	enq_time_l = etime.getTime();
	enq_time  = new Date(enq_time_l);
        msg_prop.setEnqueueTime(enq_time);

        // Outputs 10 and 13 to 17 fill state, priority, delay, expiration, attempts and exception
        // queue, in that order. Expiration is read as a long.
        msg_prop.setState(stmt.getInt(10));

	msgID = stmt.getBytes(11);
	correlation = stmt.getString(12);
        msg_prop.setCorrelation(correlation);

        msg_prop.setPriority(stmt.getInt(13));

        msg_prop.setDelay(stmt.getInt(14));

        msg_prop.setExpiration(stmt.getLong(15));

        msg_prop.setAttempts(stmt.getInt(16));

        msg_prop.setExceptionQueue(stmt.getString(17));

	// The recipients array is read only for propagation dequeues. A null or empty array leaves the
	// recipient list unset instead of failing in createAgentListfromSubsArray.
	if (is_propagation)
        {
	   recp_array = stmt.getARRAY(18);
	   if ((recp_array != null) && (recp_array.length() > 0))
           {
	     AQAgent[] agents = createAgentListfromSubsArray(recp_array);
             rcpList = new Vector(agents.length);
	     for (int i = 0; i < agents.length; i++)
             {
              	 rcpList.addElement(agents[i]);
             }
             msg_prop.setRecipientList(rcpList); 
            }    
         }

 	// A sender is attached only when the returned name is non-empty; address and protocol are read
 	// only in that case.
 	s_name = stmt.getString(19);

        if (s_name != null && !s_name.equals("") ) {
            s_addr = stmt.getString(20);
            s_prot = new Integer(stmt.getInt(21));

            recp_agent = new AQAgent(s_name, s_addr, s_prot.intValue());
            msg_prop.setSender(recp_agent);
           
         }

        // The original message id from output 22 is stored as returned, which may be null.
        msg_prop.setOrigMessageId(stmt.getBytes(22));

        AQOracleMessage msg;
        if (pload_type == 2)
        {
	    // The raw payload length is taken from the returned byte array itself.
	    payload = stmt.getBytes(24);
            AQOracleRawPayload obj = new AQOracleRawPayload(payload, 
		      payload.length);
            msg = new AQOracleMessage(pload_type, obj, msg_prop); 
        }
        else 
        {
          /*
          **  If factory is non-null then that means this API was
          **  called from dequeue(AQDequeueOption, CustomDatumFactory)
          **  or  dequeue(AQDequeueOption, ORADataFactory). Use this
          **  factory to construct the Java payload object.
          **
          **  If factory is null then the Java class sent in selects
          **  either a raw oracle.sql.STRUCT or an SQLData object
          **  mapped through the connection type map.
          */
          
          if(factory != null)
          {
            AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "payload_fact != null");
            // A CustomDatumFactory builds a CustomDatum and any other factory is treated as an
            // ORADataFactory. Each result is wrapped in an object payload.
            if (factory instanceof CustomDatumFactory)
            {
	      AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "payload_fact == CustomDatumFactory");
              CustomDatum cd = (CustomDatum) stmt.getCustomDatum(25, 
			  (CustomDatumFactory)factory);
              obj_payload = new AQOracleObjectPayload(cd);
            }
            else
            {
               AQOracleDebug.trace(4, "AQOracleQueue.dequeue", "payload_fact == ORADataFactory");
               ORAData od = (ORAData) stmt.getORAData(25, (ORADataFactory)factory);
               obj_payload = new AQOracleObjectPayload(od);
            }
          }
          else if (clazz != null)
          {
             
             String clName = clazz.getName();
             AQOracleDebug.trace(5, "AQOracleQueue.dequeue", "sql_data_cl!= null:" + clName);

             // For STRUCT, the value at 25 is returned as a raw structure and wrapped unchanged.
             if (clName.equals("oracle.sql.STRUCT"))
             {
                 STRUCT o = (STRUCT) stmt.getObject(25, (Map)null);
                 obj_payload = new AQOracleObjectPayload(o);
             }
             else
             {
                 // map the payload SQL type to the requested class
                 if (deq_option.getTransformation() != null)
                    map.put(dest_type, clazz);
                 else                 
	            map.put(p_data_type, clazz);

                 // The mapping added just above, from the destination type under a transformation
                 // or else p_data_type, makes getObject(25) build the requested SQLData class. The
                 // mapping stays in the type map after this call.
                 SQLData o = (SQLData) stmt.getObject(25);
                 obj_payload = new AQOracleObjectPayload(o);
             }
          }
          AQOracleDebug.trace(5, "AQOracleQueue.dequeue", "before constructing message");
          msg = new AQOracleMessage(pload_type, obj_payload, msg_prop);
          AQOracleDebug.trace(5, "AQOracleQueue.dequeue", "after constructing message");
        }
	
	// The message id from output 11 is set after the message is built, because the constructor
	// takes only kind, payload and properties.
	msg.setMessageId(msgID);

	// The signature is read from sig_idx only when that output was registered, that is, under 8.2
	// compatibility; for a RAW queue this is position 27.
	if (aq_sess.is82compatible())
		msg_prop.setSignature((AQSignature)stmt.getORAData(sig_idx, 
			   AQSignature.getFactory()));
       
      // With statement caching off, the statement is closed and its field nulled after each call,
      // so the next dequeue prepares it again.
      if (!AQDriverManager.isStmtCachingEnabled())
      {
	      destroyStmt(stmt);
      }
      
      return msg;
   }
   //catch AQException separately 

    catch (AQException e)
      {
	// An AQException is rethrown unchanged and a SQLException is wrapped. Both paths discard the
	// statement so one in an unknown state is not reused.
	AQOracleDebug.traceEx(3, "AQOracleQueue.dequeue-2",e);
	destroyStmt(stmt);
	throw e;
      }
    catch (SQLException e)
      {
	AQOracleDebug.traceEx(3, "AQOracleQueue.dequeue-3", e);
        destroyStmt(stmt);
	throw new AQOracleSQLException(e);
      }
  }
  
  /**
   * Finds which cached enqueue or dequeue field refers to stmt, nulls that field, and closes the
   * statement. Null is ignored.
   */
  void destroyStmt(OracleCallableStatement stmt) throws AQException 
  {
      if (stmt==null)
        return;

      try{
        
         // The match is by reference, so only the exact cached instances are recognised.
         if ( stmt == enqo_rcp_stmt)
         {
           enqo_rcp_stmt = null;
         }
         else if (stmt == enqo_norcp_stmt)
         {
           enqo_norcp_stmt = null;
         }
         else if ( stmt == enqr_rcp_stmt)
         {
           enqr_rcp_stmt = null;
         }
         else if (stmt == enqr_norcp_stmt)
         {
           enqr_norcp_stmt = null;
         }
         else if (stmt == deq_raw_stmt)
         {
           deq_raw_stmt = null; 
         }
         else if (stmt == deq_obj_stmt)
         {
           deq_obj_stmt  = null;  
         }
         else
         {
           // A statement that matches no cached field is traced and reported through throwAQEx,
           // and in that case it is not closed.
           AQOracleDebug.trace(1, "AQOracleQueue.destroyStmt", "internal error - stmt not found");
           AQUtil.throwAQEx(122, "stmt not found");
         }
         // The field is nulled before closing, so even a failing close leaves no closed statement
         // in the cache.
         stmt.close();
      }
      catch (SQLException e)
      {
	// Close failures are only traced, so callers on an error path still rethrow their original
	// exception.
	AQOracleDebug.traceEx(3, "AQOracleQueue.destroystmterror during stmt close",e);
      }
  }

  /**
   * Disable an existing propagation entry.
   *
   * @param dest		destination
   */
  public void disablePropagationSchedule(String dest) throws AQException
  {
    // Runs DBMS_AQADM.DISABLE_PROPAGATION_SCHEDULE for this queue and the given destination, using
    // a cached statement.
    Connection conn 		  = null;
    String q_name		  = "";

    if (owner == null || owner.equals(""))
        q_name = name;
    else
        q_name = owner + "." + name;

    try 
    {
      try
      {
        conn = aq_sess.getDBConnection();
      }
      catch (Exception e)
      {
         AQUtil.throwAQEx(184);
      }
            
      // The cached disprop_stmt is reused after clearParameters, or prepared on the first call and
      // after a failure.
      if (disprop_stmt!=null) disprop_stmt.clearParameters();
      else
      		disprop_stmt = conn.prepareCall("begin dbms_aqadm.disable_propagation_schedule("
                                 +"queue_name => ?, destination => ?); end;");
      disprop_stmt.setString(1, q_name);
      disprop_stmt.setString(2, dest);

      disprop_stmt.execute();
      return ;
    }
    catch (SQLException e)
    {
      // The statement is closed and nulled so the next call prepares it again.
      try { disprop_stmt.close() ; } catch (Exception d) {}
      disprop_stmt = null ; 
      AQOracleDebug.traceEx(3, "AQOracleQueue.disablePropagationSchedule", e);
      throw new AQOracleSQLException(e);
    }
  }	

 
  /**
   * drop an existing queue 
   * @exception  AQException 
   */

  public void drop() throws AQException 
  {
        // Runs DBMS_AQADM.DROP_QUEUE with a statement prepared for this call and then closed.
        // After success the session reference is dropped.
        CallableStatement stmt = null;
        Connection conn 		  = null;
	String q_name		  = "";
	String caflag = "true";
	
	if (owner == null || owner.equals(""))
	    q_name = name;
	else
	    q_name = owner + "." + name;

  	try 
	{
		int auto_commit = 1;
		
		try
		{
                 	conn = aq_sess.getDBConnection();
		}
		catch (Exception e)
		{
         		AQUtil.throwAQEx(184);
         	}

	 	if (auto_commit == 0) 
		{
			caflag = "false";
		}

                // The auto_commit value is written into the SQL text, not bound, so the statement
                // text depends on caflag.
                stmt = conn.prepareCall("begin dbms_aqadm.drop_queue("
                     + "queue_name => ?, auto_commit =>"+caflag+"); end;");
		
		stmt.setString(1, q_name);

		stmt.execute();
    	}

	catch (SQLException e)          
	{
		AQOracleDebug.traceEx(3, "AQOracleQueue.dropQueue", e);
                try { stmt.close(); } catch (Exception dummy) {}
		throw new AQOracleSQLException(e);
  	}
        try { stmt.close(); } catch (Exception dummy) {}
	// Clearing aq_sess means any later database call on this object fails at the connection step
	// until setAQSession.
	aq_sess = null;	
  }

  /**
   * Enable an existing propagation entry.
   *
   * @param dest		destination
   * @exception AQException
   */
  public void enablePropagationSchedule(String dest) throws AQException
  {
    // Runs DBMS_AQADM.ENABLE_PROPAGATION_SCHEDULE for this queue and destination; a SQLException
    // discards the cached statement.
    Connection conn 		  = null;
    String q_name		  = "";

    if (owner == null || owner.equals(""))
        q_name = name;
    else
        q_name = owner + "." + name;

    try 
    {
      try
      {
        conn = aq_sess.getDBConnection();
      }
      catch (Exception e)
      {
         AQUtil.throwAQEx(184);
      }
            
      if (enprop_stmt!=null) enprop_stmt.clearParameters();
      else
      		enprop_stmt = conn.prepareCall("begin dbms_aqadm.enable_propagation_schedule("
                             +"queue_name => ?, destination => ?); end;");
      enprop_stmt.setString(1, q_name);
      enprop_stmt.setString(2, dest);

      enprop_stmt.execute();
      return ;
    }
    catch (SQLException e)
    {
      try { enprop_stmt.close() ; } catch (Exception d) {}
      enprop_stmt = null ; 
      AQOracleDebug.traceEx(3, "AQOracleQueue.enablePropagationSchedule", e);
      throw new AQOracleSQLException(e);
    }
  }	


  /** 
   * enqueue the AQOracleMessage to the associated database queue
   *
   * @param eq_option options to use for message enqueue
   * @param msg message to enqueue 
   * @return byte[] the message id
   * @exception AQException
   */
  public byte [] enqueue (AQEnqueueOption eq_option, AQMessage msg)
                    throws AQException 
    {
      // Picks the raw or object enqueue statement from the payload and whether recipients exist,
      // binds sender and message properties to fixed positions, and runs it. It returns the new
      // message id from output 16 and also stores it in the message.
      Connection conn = null;
      String q_name = "";
      OracleCallableStatement stmt = null;
      ResultSet rset = null;
      byte[] msg_id = null;
      
      AQMessageProperty msg_prop = null;
      AQAgent sender_name = null;
      Vector vect = null;
      Integer pld_type = null;
      Hashtable map = null;
      int size = 0;
      AQSignature signature = null;

      // The message and the options are both required; the message property is then read from the
      // message without a null check.
      if (msg == null)
        AQUtil.throwAQEx(133);
      
      if (eq_option == null)
          AQUtil.throwAQEx(176);
      
      //set schema name also
      if (owner == null || owner.equals(""))
          q_name = name;
      else
	  q_name = owner +"." + name;
      
      msg_prop = msg.getMessageProperty();
      sender_name    = msg_prop.getSender();
      signature      = msg_prop.getSignature();

	  try
	    {
	      conn = aq_sess.getDBConnection();
	      map = (Hashtable) ((oracle.jdbc.OracleConnection)conn).getTypeMap();
	    }
	  catch (Exception e)
	    {
	      AQUtil.throwAQEx(184);
	    }
      
	  try {
            // The agent mapping lets the driver convert AQOracleAgent values for the recipients
            // array and sender fields.
            map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
	  }
	  catch (Exception e)
	    {
	      AQUtil.throwAQEx(146,e);
	    }

    	  // A raw payload on an object queue, or an object payload on a RAW queue, is reported
    	  // through throwAQEx before any statement is used.
    	  AQOracleRawPayload obj = (AQOracleRawPayload) msg.getRawPayload();
	  
	  if (obj != null) 
	    { if (pload_type != 2)
              	AQUtil.throwAQEx(171, "RAW");
	    }
	  AQOracleObjectPayload obj_payload = (AQOracleObjectPayload) msg.getObjectPayload();
	  if (obj_payload != null)
	    {
	      if (pload_type != 1)
		AQUtil.throwAQEx(171, "OBJECT");
	    }
          
          // The recipient count only chooses the statement variant: zero, a null list or an empty
          // list gives the no-recipient procedure.
          vect = msg_prop.getRecipientList();
          if ( vect != null && !vect.isEmpty() )
            {
	      size = vect.size();
	    }

      try
	{  
	  // The raw payload takes precedence when both kinds are present. Its bytes go to position 15,
	  // which is raw_user_data in the raw statements.
	  if (obj != null) 
	    {
	      stmt = getEnqRawStmt(size,conn);
              stmt.setBytes(15, obj.getBytes()); 

	      pld_type = new Integer(2);
	    } 
	  else if (obj_payload != null)
	    {
	      // For objects, the first non-null form wins in the order CustomDatum, ORAData, SQLData,
	      // STRUCT, and it is bound to object_user_data at position 15.
	      stmt = getEnqObjStmt(size,conn);
	      if (obj_payload.getCustomDatum() != null)
                stmt.setCustomDatum(15, obj_payload.getCustomDatum());
	      else if (obj_payload.getORAData() != null)
	        stmt.setORAData(15, obj_payload.getORAData());
	      else if (obj_payload.getSqlData() != null)
	        {
		  stmt.setObject(15, obj_payload.getSqlData(), Types.STRUCT);
	        }
	      else if (obj_payload.getStruct() != null)
	        {
		          stmt.setObject(15, obj_payload.getStruct(),
                          Types.STRUCT); 

	        }
	      else {
	            // An object payload with none of the four forms set is reported through throwAQEx.
	            AQOracleDebug.trace(3, "AQOracleQueue.enqueue-3","Null object payload");
                    AQUtil.throwAQEx(104);
	      }
	      pld_type = new Integer(1);
	    }
	  else {
	    // A message with neither payload kind is reported through throwAQEx.
	    AQOracleDebug.trace(3, "AQOracleQueue.enqueue-2","Null payload");
                  AQUtil.throwAQEx(104);
              }
	  
	  // Position 1 takes the qualified queue name. A missing sender is sent as NULL name and
	  // address with protocol 0.
	  stmt.setString(1, q_name );
	  if (sender_name != null) { 
	      stmt.setString(2, sender_name.getName());
	      stmt.setString(3,
			     sender_name.getAddress());
	      stmt.setInt(4,
			  sender_name.getProtocol());
	    }
	  else
	    { stmt.setString(2, null);
	      stmt.setString(3, null);
	      stmt.setInt(4, 0);
	    };
	  
	  // A null original message id is bound as a typed BINARY NULL.
	  if (msg_prop.getOrigMessageId() != null)
	    stmt.setObject(5,msg_prop.getOrigMessageId(), Types.BINARY);
	  else
	    stmt.setNull(5,Types.BINARY);
	  
	  stmt.setString(6,msg_prop.getCorrelation());
	  // Visibility comes from the options, while priority, delay and expiration come from the
	  // message property; expiration is a long.
	  stmt.setObject(7, new Integer(eq_option.getVisibility())
                      , Types.INTEGER);
	  
	  stmt.setObject(8, new Integer(msg_prop.getPriority())
                      , Types.INTEGER);
	  stmt.setObject(9, new Integer(msg_prop.getDelay()), Types.INTEGER);
	  stmt.setLong(10, msg_prop.getExpiration());
	  
	  // A null relative message id is bound as NULL; otherwise the bytes are sent as given.
	  if (eq_option.getRelMessageId() == null)
	      stmt.setNull(11, Types.BINARY);
	  else
	      stmt.setBytes(11, eq_option.getRelMessageId());
	  
	  // The sequence deviation is read from the options field directly. When it is null it is
	  // bound as a NUMERIC NULL, and otherwise as an integer.
	  if (eq_option.seq_deviation == null)
	      stmt.setNull(12, Types.NUMERIC);
	  else
	    stmt.setObject(12, eq_option.seq_deviation,                        
			    Types.INTEGER);
	  stmt.setString(13, msg_prop.getExceptionQueue()); 
          

	  {
	    // Position 14 is the payload kind and 16 is the message id output. Position 17 holds the
	    // recipients array only in the recipient variant.
	    stmt.setObject(14, pld_type, Types.INTEGER);
	    // msgid output is var 16        
	    stmt.registerOutParameter(16, Types.BINARY);

	    if (size > 0) {
                stmt.setObject(17, createRecpArrayfromVector(vect),
                        Types.ARRAY);
	    }
	}

        // With 8.2 compatibility, the signature follows the last used position and the
        // transformation comes next. For example, with no recipients the signature is 17 and the
        // transformation 18; with recipients they are 18 and 19.
        if (aq_sess.is82compatible())
        {
           AQOracleDebug.trace(3, "AQOracleQueue.enqueue" ,"82 compatible");

           int idx = size > 0 ? 18 : 17 ; 
           
           if (signature != null)
               stmt.setORAData(idx, signature);
           else
               stmt.setNull(idx, Types.STRUCT, "SYS.AQ$_SIG_PROP");

           stmt.setString(++idx, eq_option.getTransformation());
        }

        // The block is run with executeQuery; the message id is read from output 16, not from the
        // result set.
        rset = stmt.executeQuery();

	// The id is written back into the caller's message, which is cast to AQOracleMessage, as well
	// as returned.
	msg_id = stmt.getBytes(16);

	((AQOracleMessage)msg).setMessageId((byte[])msg_id);
	if (AQOracleDebug.DEBUG)
	  AQOracleDebug.trace(3, "AQOracleQueue.enqueue", stmt.getString(16));
        
      // With caching off, the statement is discarded after each enqueue so the next call prepares
      // a new one.
      if (!AQDriverManager.isStmtCachingEnabled())
      {
	     destroyStmt(stmt);
      }         
      rset.close();       
      return msg_id;
    }
    // catch AQException separately
    catch (AQException e)
    {
      // Both failure paths discard the statement. An AQException is rethrown as is, and a
      // SQLException is wrapped.
      AQOracleDebug.traceEx(3, "AQOracleQueue.enqueue-4",e);
      destroyStmt(stmt);
      throw e;
    }
    catch(SQLException e)
      {
	AQOracleDebug.traceEx(3, "AQOracleQueue.enqueue-5", e);
        destroyStmt(stmt);
	throw new AQOracleSQLException(e);
      }
  }
  

  /**
   * call finalize when object is garbage collected
   */

  public void finalize()
  {
    // Calls close when the object is garbage collected and ignores any exception, so finalization
    // never throws.
    try 
    {
         close() ; 
    } 
    catch (Exception e) {}
  }
  /**
   * get the session the queue is associated with
   * @return AQSession 
   */
  public AQSession getAQSession()
  {
    // May return null after close, drop, or for a clone that has not yet been given a session.
    return aq_sess;
  }

  /**
   * get the complete name [schema].[queuename] of the queue
   * @return String complete name
   */
  public  String getCompleteName() 
  {
      // For example, owner "SCOTT" and name "Q1" give "SCOTT.Q1", and a null or empty owner gives
      // just "Q1".
      String q_name        = "";

      if (owner == null || owner.equals(""))
        q_name = name;
      else
        q_name = owner + "." + name;
      return q_name;
  }

  /*
   * creates a cached AQ$_DEQUEUE_IN callable statement
   */
  OracleCallableStatement getDeqObjStmt( Connection conn) throws
		     AQException, SQLException
  {
      // Returns the cached object dequeue statement, preparing it on first use. It has 29
      // placeholders under 8.2 compatibility and 25 otherwise, matching the positions bound in
      // dequeue.
      AQOracleDebug.trace(4,"AQOracleQueue.getDeqObjStmt", "entry"); 
      if (deq_obj_stmt == null)
      {
	  AQOracleDebug.trace(4,"AQOracleQueue.getDeqObjStmt", "stmt=null"); 
          // The compatibility flag is checked only when preparing, so a cached statement keeps the
          // shape it was first prepared with.
          if (aq_sess.is82compatible())
              deq_obj_stmt = (OracleCallableStatement) conn.prepareCall("begin dbms_aqin.aq$_dequeue_in( ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?); end; ");
          else
              deq_obj_stmt = (OracleCallableStatement) conn.prepareCall("begin dbms_aqin.aq$_dequeue_in( ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?, ?, ?,"
                            + " ?); end; ");
	  
       }
       else 
       {
	 // clear parameters set
         ((PreparedStatement)deq_obj_stmt).clearParameters();
       }
       // A reused statement has had its parameters cleared, so dequeue must bind and register
       // every position again.
       return deq_obj_stmt ;
  }

  
  /*
   * return the AQ$_DEQUEUE_RAW callable statement
   */
  OracleCallableStatement getDeqRawStmt( Connection conn) throws AQException, 
	      SQLException 
  {
      // Returns the cached raw dequeue statement with 28 placeholders under 8.2 compatibility and
      // 24 otherwise; it has no position 25 for an object.
      AQOracleDebug.trace(4,"AQOracleQueue.getDeqRawStmt", "entry"); 
      if (deq_raw_stmt == null)
      {
	  AQOracleDebug.trace(4,"AQOracleQueue.getDeqRawStmt", "stmt=null"); 
          if (aq_sess.is82compatible())
              deq_raw_stmt = (OracleCallableStatement) conn.prepareCall("begin dbms_aqin.aq$_dequeue_raw( ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?); end; ");
	  else
              deq_raw_stmt = (OracleCallableStatement) conn.prepareCall("begin dbms_aqin.aq$_dequeue_raw( ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?,"
                                 + " ?, ?, ?); end; ");

      }
      else 
      {
	 // clear parameters set
         ((PreparedStatement)deq_raw_stmt).clearParameters();
      }
      return deq_raw_stmt ;
  }

  /*
   * return AQ$_ENQUEUE_OBJ callable statement with or without array
   * @param num_recps   specifies whether to create a callable statement
   *                    with or without array.
   *                    if num_recps > 0, create callable stmt with array
   */
  OracleCallableStatement getEnqObjStmt(int num_recps, Connection conn) 
              throws AQException, SQLException
  {
       // Returns one of two cached object enqueue statements, with or without a recipients
       // parameter. Named parameters keep queue_name through object_user_data and msgid at
       // positions 1 to 16 in both.
       int msg_num_recps =  num_recps ;

       AQOracleDebug.trace(4,"AQOracleQueue.getEnqObjStmt","num_recps="+num_recps);

       // Any count above zero selects the recipient variant, whose recipients placeholder is
       // position 17.
       if (msg_num_recps > 0)
	 {
	  if (enqo_rcp_stmt == null)
          {
            AQOracleDebug.trace(4, "AQOracleQueue.getEnqObjStmt", "recp list - stmt=null"); 
             // Under 8.2 compatibility, signature and transformation follow as the last two
             // placeholders; raw_user_data is a literal null and uses no position.
             if (aq_sess.is82compatible())
             {
               AQOracleDebug.trace(3, "AQOracleQueue.getEnqObjStmt" ,"82 compatible");
	       enqo_rcp_stmt = (OracleCallableStatement)
                    conn.prepareCall("begin dbms_aqin.aq$_enqueue_obj( "
                       + "queue_name => ?, "
                       + "sender_name => ?, "
                       + "sender_addr => ?, "
                       + "sender_protocol => ?, "
                       + "original_msgid => ?, "
                       + "correlation => ?, "
                       + "visibility => ?, "
                       + "priority => ?, "
                       + "delay => ?, "
                       + "expiration=> ?, "
                       + "relative_msgid => ?, "
                       + "sequence_deviation => ?, "
                       + "exception_queue => ?, "
                       + "payload_type => ?, "
                       + "raw_user_data => null, "
                       + "object_user_data => ?, "
                       + "msgid => ?, "
                       + "recipients => ?, "
                       + "signature => ?, "
                       + "transformation => ?); end;") ;
	      }
	      else
              {
                AQOracleDebug.trace(3, "AQOracleQueue.getEnqObjStmt" ,"not 82 compatible");

	        enqo_rcp_stmt = (OracleCallableStatement)
                    conn.prepareCall("begin dbms_aqin.aq$_enqueue_obj( "
                       + "queue_name => ?, "
                       + "sender_name => ?, "
                       + "sender_addr => ?, "
                       + "sender_protocol => ?, "
                       + "original_msgid => ?, "
                       + "correlation => ?, "
                       + "visibility => ?, "
                       + "priority => ?, "
                       + "delay => ?, "
                       + "expiration=> ?, " 
                       + "relative_msgid => ?, "
                       + "sequence_deviation => ?, "
                       + "exception_queue => ?, "
                       + "payload_type => ?, "
                       + "raw_user_data => null, "
                       + "object_user_data => ?, "
                       + "msgid => ?, "
                       + "recipients => ?); end;") ;

              }
	  }
          else 
          {
	     // clear parameters set
             ((PreparedStatement)enqo_rcp_stmt).clearParameters();
          }
          return  (OracleCallableStatement)enqo_rcp_stmt;
	 }
       else
	 {
	  // The no-recipient variant calls aq$_enqueue_obj_no_recpl, so signature and transformation
	  // become positions 17 and 18.
	  if (enqo_norcp_stmt == null)
          {
            AQOracleDebug.trace(4, "AQOracleQueue.getEnqObjStmt", "no recp list - stmt=null"); 
            if (aq_sess.is82compatible())
            {
	       AQOracleDebug.trace(3, "AQOracleQueue.getEnqObjStmt" ,"82 compatible");
	    
              enqo_norcp_stmt = (OracleCallableStatement) 
                   conn.prepareCall("begin dbms_aqin.aq$_enqueue_obj_no_recpl( "
                                       + "queue_name => ?, "
                                       + "sender_name => ?, "
                                       + "sender_addr => ?, "
                                       + "sender_protocol => ?, "
                                       + "original_msgid => ?, "
                                       + "correlation => ?, "
                                       + "visibility => ?, "
                                       + "priority => ?, "
                                       + "delay => ?, "
                                       + "expiration=> ?, "
                                       + "relative_msgid => ?, "
                                       + "sequence_deviation => ?, "
                                       + "exception_queue => ?, "
                                       + "payload_type => ?, "
                                       + "raw_user_data => null, "
                                       + "object_user_data => ?, "
                                       + "msgid => ?, "
                                       + "signature => ?, "
                                       + "transformation => ?); end; ") ;
            }
	    else
            {
               AQOracleDebug.trace(3, "AQOracleQueue.getEnqObjStmt" ,"not 82 compatible");

              enqo_norcp_stmt = (OracleCallableStatement) 
                   conn.prepareCall("begin dbms_aqin.aq$_enqueue_obj_no_recpl( "
                                       + "queue_name => ?, "
                                       + "sender_name => ?, "
                                       + "sender_addr => ?, "
                                       + "sender_protocol => ?, "
                                       + "original_msgid => ?, "
                                       + "correlation => ?, "
                                       + "visibility => ?, "
                                       + "priority => ?, "
                                       + "delay => ?, "
                                       + "expiration=> ?, "
                                       + "relative_msgid => ?, "
                                       + "sequence_deviation => ?, "
                                       + "exception_queue => ?, "
                                       + "payload_type => ?, "
                                       + "raw_user_data => null, "
                                       + "object_user_data => ?, "
                                       + "msgid => ?); end; ") ;
            }
          } 
	  else 
          {
	     // clear parameters set
	     ((PreparedStatement)enqo_norcp_stmt).clearParameters();
          }
          return (OracleCallableStatement)enqo_norcp_stmt;
	 }
  }

  /*
   * return AQ$_ENQUEUE_RAW callable statement with or without array
   * @param num_recps   specifies whether to create a callable statement
   *                    with or without array.
   *                    if num_recps > 0, create callable stmt with array
   */
  OracleCallableStatement getEnqRawStmt(int num_recps, Connection conn) 
              throws AQException, SQLException
  {
       // Raw counterpart of getEnqObjStmt. raw_user_data is placeholder 15 and msgid 16, while
       // object_user_data is a literal null, so the positions bound by enqueue match the object
       // statements.
       int msg_num_recps =  num_recps ;

       AQOracleDebug.trace(4,"AQOracleQueue.getEnqRawStmt","num_recps="+num_recps);

       if (msg_num_recps > 0)
	 {
	  // The recipient variant puts recipients at 17, followed by signature and transformation
	  // under 8.2 compatibility.
	  if (enqr_rcp_stmt == null)
          {
            AQOracleDebug.trace(4, "AQOracleQueue.getEnqRawStmt", "recp list - stmt=null"); 
            if (aq_sess.is82compatible())
               enqr_rcp_stmt = (OracleCallableStatement) 
                    conn.prepareCall("begin dbms_aqin.aq$_enqueue_raw( "
                                       + "queue_name => ?, "
                                       + "sender_name => ?, "
                                       + "sender_addr => ?, "
                                       + "sender_protocol => ?, "
                                       + "original_msgid => ?, "
                                       + "correlation => ?, "
                                       + "visibility => ?, "
                                       + "priority => ?, "
                                       + "delay => ?, "
                                       + "expiration=> ?, "
                                       + "relative_msgid => ?, "
                                       + "sequence_deviation => ?, "
                                       + "exception_queue => ?, "
                                       + "payload_type => ?, "
                                       + "raw_user_data => ?, "
                                       + "msgid => ?, "
                                       + "object_user_data => null, "
                                       + "recipients => ?, "
                                       + "signature => ?, "
                                       + "transformation => ?); end; ") ;
	    else
               enqr_rcp_stmt = (OracleCallableStatement) 
                    conn.prepareCall("begin dbms_aqin.aq$_enqueue_raw( "
                                       + "queue_name => ?, "
                                       + "sender_name => ?, "
                                       + "sender_addr => ?, "
                                       + "sender_protocol => ?, "
                                       + "original_msgid => ?, "
                                       + "correlation => ?, "
                                       + "visibility => ?, "
                                       + "priority => ?, "
                                       + "delay => ?, "
                                       + "expiration=> ?, "
                                       + "relative_msgid => ?, "
                                       + "sequence_deviation => ?, "
                                       + "exception_queue => ?, "
                                       + "payload_type => ?, "
                                       + "raw_user_data => ?, "
                                       + "msgid => ?, "
                                       + "object_user_data => null, "
                                       + "recipients => ?); end; ") ;

	  }
          else 
          {
	     // clear parameters set
             ((PreparedStatement)enqr_rcp_stmt).clearParameters();
          }
          return  (OracleCallableStatement)enqr_rcp_stmt;
	 }
       else
	 {
	  // Without recipients, the 8.2 variant ends with signature 17 and transformation 18.
	  if (enqr_norcp_stmt == null)
          {
            AQOracleDebug.trace(4, "AQOracleQueue.getEnqRawStmt", "no recp list - stmt=null"); 
            if (aq_sess.is82compatible())
                enqr_norcp_stmt = (OracleCallableStatement) 
                    conn.prepareCall("begin dbms_aqin.aq$_enqueue_raw_no_recpl( "
                                       + "queue_name => ?, "
                                       + "sender_name => ?, "
                                       + "sender_addr => ?, "
                                       + "sender_protocol => ?, "
                                       + "original_msgid => ?, "
                                       + "correlation => ?, "
                                       + "visibility => ?, "
                                       + "priority => ?, "
                                       + "delay => ?, "
                                       + "expiration=> ?, "
                                       + "relative_msgid => ?, "
                                       + "sequence_deviation => ?, "
                                       + "exception_queue => ?, "
                                       + "payload_type => ?, "
                                       + "raw_user_data => ?, "
                                       + "msgid => ?, "
                                       + "signature => ?, "
                                       + "transformation => ?); end; ") ;
            else
                enqr_norcp_stmt = (OracleCallableStatement) 
                    conn.prepareCall("begin dbms_aqin.aq$_enqueue_raw_no_recpl( "
                                       + "queue_name => ?, "
                                       + "sender_name => ?, "
                                       + "sender_addr => ?, "
                                       + "sender_protocol => ?, "
                                       + "original_msgid => ?, "
                                       + "correlation => ?, "
                                       + "visibility => ?, "
                                       + "priority => ?, "
                                       + "delay => ?, "
                                       + "expiration=> ?, "
                                       + "relative_msgid => ?, "
                                       + "sequence_deviation => ?, "
                                       + "exception_queue => ?, "
                                       + "payload_type => ?, "
                                       + "raw_user_data => ?, "
                                       + "msgid => ?); end; ") ;
          }
	  else 
          {
	     // clear parameters set
	     ((PreparedStatement)enqr_norcp_stmt).clearParameters();
          }
          return (OracleCallableStatement)enqr_norcp_stmt;
	 }
  }


  /**
   * get name of queue
   * @return String 	 queue name
   */
  public String getName() 
  {
      return name;
  }

  /**	
   * get the payload object type
   *
   * @return name	Object type name, null for RAW queues
   */
  public String getObjectPayloadType()	throws AQException
  {
	// Null for a RAW queue built by the package constructor; otherwise it is the type name given
	// at construction.
	return p_data_type;
  }

  
  /**
   * get the owner of the queue, null if user defaults
   * @return String queue owner
   */
  public String getOwner() 
  {
      return owner;
  }

  

  /** 
   * get the payload type for this queue
   */
  public int getPayloadType() throws AQException 
  {
	// 2 means RAW and 1 means object, as set by the constructors or setPayloadType.
	return pload_type;
  }

  /**
   * get the current property for this queue from the database
   *
   * @return AQQueueProperty object
   * @exception AQException
   *
   */

  public synchronized AQQueueProperty getProperty() 
                  throws AQException 
  {
        // Reads the queue's row from ALL_QUEUES joined with ALL_QUEUE_TABLES into the cached
        // property, changing it in place, and returns that same object. Exactly one matching row
        // is required.
        Connection conn = null;
	AQOracleDebug.trace(4, "AQOracleQueue.getProperty", "entry-no params");
  	try {
      
		try
		{
                 	conn = aq_sess.getDBConnection();
		}
		catch (Exception e)
		{
         		AQUtil.throwAQEx(184);
         	}
     
	  ResultSet rset = null;
	try
    	{
          // With an owner, both the queue and its table are matched by that owner. Without one,
          // any schema's queue with this name matches, with its table joined by the same owner.
          if (owner != null && !owner.equals(""))
	  {
             if (allqo_stmt==null){
                 AQOracleDebug.trace(5, "AQOracleQueue.getProperty","before prepare-2");
                 allqo_stmt = conn.prepareCall("select t1.owner, t1.name, " + 
			   "t1.queue_table, "+
             	           "t1.queue_type, t1.max_retries, " + 
             		   "t1.retry_delay, t1.retention, t1.user_comment, "+
                           "t2.type from all_queues t1, all_queue_tables t2 " +
                           "where t1.owner=? and t1.name=? and "+
			   "t2.owner=? and t1.queue_table=t2.queue_table");

		} else {
                 allqo_stmt.clearParameters();
		}
                 // Names are upper-cased before binding, so "scott" and "q1" look up "SCOTT" and
                 // "Q1".
                 allqo_stmt.setString(1,owner.toUpperCase());
                 allqo_stmt.setString(2,name.toUpperCase());
                 allqo_stmt.setString(3, owner.toUpperCase() );
                 AQOracleDebug.trace(5, "AQOracleQueue.getProperty", "before execute");
                 rset = allqo_stmt.executeQuery();
	  }
          else
          {
	  
            if (allq_stmt == null) {
		 AQOracleDebug.trace(5, "AQOracleQueue.getProperty","before prepare-1");
                 allq_stmt = conn.prepareCall("select t1.owner, t1.name, t1.queue_table, "+
                                "t1.queue_type, t1.max_retries, " + 
                                "t1.retry_delay, t1.retention, t1.user_comment, "+
                                "t2.type from all_queues t1, all_queue_tables t2 " +
                                "where t1.name=? and "+
			        "t1.queue_table=t2.queue_table and t1.owner=t2.owner");
	       } else
                 allq_stmt.clearParameters();
	       allq_stmt.setString(1,name.toUpperCase());
	       rset = allq_stmt.executeQuery();
           }

        }
	catch (SQLException e)
    	{
  		// log the exception e
		AQOracleDebug.traceEx(3, "AQOracleQueue.getProperty-1", e);
		// On a query failure the statement actually used is closed and nulled, and the exception
		// goes on to the outer catch, which wraps it.
		if (owner != null && !owner.equals("")) 
         	{
	                 try { allqo_stmt.close() ; } catch (Exception d) {}
	                 allqo_stmt = null ;
		}
		else
		{
	                 try{ allq_stmt.close() ; } catch (Exception d) {}
	                 allq_stmt = null ;
		}
       		throw e;
  	}
    	// Only the first row is applied to the property.
    	if(rset.next())
    	{
    		// The queue type is set to 1 only for an exception queue; otherwise it keeps whatever
    		// value the property already held.
    		if (rset.getString(4).equals("EXCEPTION_QUEUE"))
			property.setQueueType(1);
      		property.setMaxRetries(rset.getInt(5));
     		property.setRetryInterval(rset.getInt(6));
      		// A retention of FOREVER becomes -1.0; any other value is read again as a double, for
      		// example "3600" gives 3600.0.
      		String ret_time = rset.getString(7).trim();
      		if (ret_time.equals("FOREVER"))
      	  		property.setRetentionTime(-1.0);
      		else 
      			property.setRetentionTime(rset.getDouble(7));
      		property.setComment(rset.getString(8));
    	}
    	else
	{
		// No row is reported through throwAQEx with the name that was searched for, qualified when
		// an owner is set.
		if (owner != null && !owner.equals(""))
			AQUtil.throwAQEx(190,owner+"."+name);
		else
			AQUtil.throwAQEx(190,name);
    	}
    	// A second row is reported through throwAQEx. This can happen, for example, when an
    	// unqualified name exists in two schemas.
    	if (rset.next())
       	{
   		AQUtil.throwAQEx(182);
    	}
    	try { rset.close(); } catch(Exception d) {}
    }
     
    catch (SQLException e) 
    {
	AQOracleDebug.traceEx(3, "AQOracleQueue.getProperty-2", e);
        throw new AQOracleSQLException(e);
    }
    AQOracleDebug.trace(5,"AQOracleQueue.getProperty","exit");
    // The returned object is the cached property itself, so callers that change it also change
    // this queue's state.
    return property;
  }

  /**	
   * 
   * get the cached property of the queue if cached is true or 
   * retrieve it from the database otherwise
   *
   * @return AQQueueProperty object
   *
   */
  public AQQueueProperty getProperty(boolean cached) 
    throws AQException
  {
   // true returns the cached object without a database call, and false calls the synchronized
   // getProperty().
   if(cached)
   {
     AQOracleDebug.trace(5, "AQOracleQueue.getProperty", "return cached prop");
     return property;
   }
   else
   {
     AQOracleDebug.trace(5, "AQOracleQueue.getProperty", "get prop from db");
     return getProperty();
   }
  }



  /**	
   * get name of the queue table
   *
   * @return String table name
   */
  public String getQueueTableName() 
                throws AQException
  {	return table;
  }
  

  /**
   * get the subscribers of the queue
   *
   * @return array of subscribers, null if there are none
   * @exception AQException
   *
   */

  public AQAgent[] getSubscribers()
                     throws AQException {
      // Calls aq$_queue_subscribers to get the subscriber array and converts it to AQAgent
      // objects. It returns null, not an empty array, when there are none.
      Connection conn      = null;
      String q_name        = "";
      OracleCallableStatement stmt        = null;
      Hashtable map        = null;

      ARRAY recipient_array = null;
      AQAgent [] r_list    = null;

      if (owner == null ||owner.equals(""))
          q_name = name;
      else
          q_name = owner + "." + name;
      
   try
   {
       try
       {
		conn = aq_sess.getDBConnection();
          	map = (Hashtable) ((oracle.jdbc.OracleConnection)conn).getTypeMap();
   	} catch (Exception e) {
        	AQUtil.throwAQEx(184);
      	}
             	
      	try {
         	map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
      	}
      	catch (Exception e)
      	{
          	AQUtil.throwAQEx(146,e);
      	}

    	// This statement is prepared and closed on every call; it is not cached.
    	stmt = (OracleCallableStatement) conn.prepareCall("begin dbms_aqin.aq$_queue_subscribers(?, ?); end;");

    	stmt.setString(1, q_name);

    	stmt.registerOutParameter(2, Types.ARRAY, "SYS.AQ$_SUBSCRIBERS");
    	stmt.execute();
    	recipient_array = stmt.getARRAY(2);

	// The length check avoids createAgentListfromSubsArray, which would report an empty array as
	// an error.
	if ((recipient_array != null) && (recipient_array.length() > 0))
        {
            // get the reference to the array
            AQOracleDebug.println("Array is of length: "+ recipient_array.length());
            AQOracleDebug.println("Array is of type "+recipient_array.getSQLTypeName());
            AQOracleDebug.println("Array element is of type code "+recipient_array.getBaseType());
            AQOracleDebug.println("Array element is of type name "+recipient_array.getBaseTypeName());

            r_list = createAgentListfromSubsArray(recipient_array);
        }	
        try { stmt.close() ; } catch (Exception d) {}
        return r_list;
    }
    catch (SQLException e)
    {
        AQOracleDebug.traceEx(3, "AQOracleQueue.getSubscribers", e);
        try { stmt.close() ; } catch (Exception d) {}
            throw new AQOracleSQLException(e);
    }
  }

  /*
   * returns the destination type of a transformation, caching it per
   * schema.name; null if it cannot be determined
   */
  String getTransfxmDest(String transfm) throws SQLException
  {
    // Resolves a transformation name to its destination type by calling
    // dbms_aqjms.aq$_get_trans_type, caching non-null results in trans_list under "schema.name".
    Connection conn = null;
    OracleCallableStatement stmt = null;
    String schema = null;
    String name = null;
    String dest_type = null;
    // The search for the dot starts at index 1, so only a dot after the first character splits the
    // name. For example, "HR.T1" gives schema "HR" and name "T1".
    int idx = transfm.indexOf(".",1);

    AQOracleDebug.trace(3,"AQOracleQueue.getTransfxmDest", "enter:"+transfm);
   
    try
      {
        // An unqualified name uses the connection's user name as the schema.
        if (idx == -1)
        {
          // unqualified name: use the session's schema
          conn = aq_sess.getDBConnection();
          schema = ((OracleConnection) conn).getUserName();
          name = transfm;
        }
        else
        {
           schema = transfm.substring(0, idx);
           name = transfm.substring(idx+1);
        }

        AQOracleDebug.trace(3,"AQOracleQueue.getTransfxmDest", "schema"+schema+" name: "+name);

        // The cache key uses schema and name exactly as given, while the database lookup
        // upper-cases them, so "hr.t1" and "HR.T1" are cached separately.
        dest_type = (String) trans_list.get(schema+"."+name);

        if (dest_type != null)
        {
           AQOracleDebug.trace(3,"AQOracleQueue.getTransfxmDest", "dest_type cached:"+dest_type);
           return dest_type;
        }

        conn = aq_sess.getDBConnection();
        stmt = (OracleCallableStatement) conn.prepareCall("begin dbms_aqjms.aq$_get_trans_type("
                                     + "?, ?, ?, ?); end;");
        
        // The database lookup gets upper-case schema and name, and output 4 carries the
        // destination type.
        stmt.setString(1, schema.toUpperCase());
        stmt.setString(2, name.toUpperCase());
        stmt.registerOutParameter(3, Types.VARCHAR);
        stmt.registerOutParameter(4, Types.VARCHAR);

        stmt.executeQuery();
        stmt.getString(3);
        dest_type = stmt.getString(4);

        AQOracleDebug.trace(3,"AQOracleQueue.getTransfxmDest", "dest_type:"+dest_type);
      }
    catch (SQLException e)
      { AQOracleDebug.traceEx(3, "AQOracleQueue.getTransfxmDest ex1", e);
        try { stmt.close(); } catch (Exception e1) {}
        throw e; }
    catch (AQException e)
      { AQOracleDebug.traceEx(3, "AQOracleQueue.getTransfxmDest ex2", e); }

    try { stmt.close(); } catch (Exception e) {}
    
    // Only non-null results are cached, so an unresolved name is looked up again next time. An
    // AQException while getting the connection is only traced, and null is returned.
    if (dest_type != null)
      trans_list.put(schema+"."+name, dest_type);

    return dest_type;
  }

  /**
   * Grant queue access to a user. The current user must have
   * the necessary privileges to grant access.
   *
   * @param priv 		privilege
   * @param user 		user
   * @exception AQException
   */

  public void grantQueuePrivilege(String priv, String user)
                    throws AQException 
  {
    // Grants without the grant option.
    grantQueuePrivilege(priv,user,false);			  
  } 

  /**
   * Runs DBMS_AQADM.GRANT_QUEUE_PRIVILEGE with a statement prepared for this call and then closed.
   */
  public void grantQueuePrivilege(String priv, String user, boolean opt)
                    throws AQException 
  {
      	Connection conn = null;
  	CallableStatement stmt = null;	
      	String q_name = "";
	String grantOpt = "false";

	if (owner == null || owner.equals(""))
	    q_name = name;
	else
	    q_name = owner + "." + name;

  	try
  	{
    		try
		{
                 	conn = aq_sess.getDBConnection();
		}
		catch (Exception e)
		{
         		AQUtil.throwAQEx(184);
         	}

        	if (opt)
			grantOpt = "true";
		// The grant option is written into the SQL text as true or false, while privilege, queue
		// and grantee are bound.
		stmt = conn.prepareCall("begin dbms_aqadm.grant_queue_privilege("
                           	+ "privilege => ?, queue_name => ?, grantee => ?,"
                           	+ " grant_option => "+grantOpt+"); end;");

    		stmt.setString(1, priv);
    		stmt.setString(2, q_name);
    		stmt.setString(3, user);

    		stmt.execute();
                try { stmt.close() ; } catch (Exception d) {}
         }
  	catch (SQLException e)
  	{
		AQOracleDebug.traceEx(3, "AQOracleQueue.grantQueuePrivilege", e);
        	try { stmt.close() ; } catch (Exception d) {}
    		throw new AQOracleSQLException(e);
  	}
  }

  /**
   * Initialize the multi-consumer flag for a queue
   */
  public boolean isMultiConsumer() throws AQException
  {
      // The queue table is asked through the session on the first call only; afterwards the cached
      // 2 or 1 answers without a database call.
      if (queue_type == null)
      {
        AQOracleDebug.trace(4, "AQOracleQueue.isMultiConsumer", "queue_type==null");
        //get the queue table
        if (((AQOracleQueueTable)aq_sess.getQueueTable
                                  (this.getOwner(), this.getQueueTableName()))
                                  .isMulticonsumerEnabled())
          queue_type = new Integer(2);
        else 
          queue_type = new Integer(1);
      }

       // Only the cached value 2 means multi-consumer.
       if (queue_type.intValue() == 2)
             return true;
      else 
             return false;
  }

  public boolean isSecure()
  {
    return secure;
  }

   /**
    * propagatedDequeue : receiver-side dequeue operation for AQOracleQueue
    * for propagated messages									  
    *
    * @param deq_option      options use for dequeue
    * @return                dequeued AQOracleMessage
    * @exception AQException
    */
  public AQMessage propDequeue(AQDequeueOption deq_option) throws AQException                   
    {
      
      // Propagation counterpart of dequeue(AQDequeueOption), for RAW queues. Passing true makes
      // dequeue read the recipient list into the message property.
      if (pload_type == 1)           
        AQUtil.throwAQEx(174);            
      return dequeue(deq_option,null, null, true);            
    }  			    

  /*
   * proprogatedDequeue : receiver-side dequeue operation for AQOracleQueue
   * for propagated messages									  
   * for Oracle Object Type messages
   *
   * @param deq_option options use for dequeue
   * @param		      cl Java object type, cl instance of SQLData
   * @return                    dequeued message
   * @exception AQException
   */

  public AQMessage  propDequeue(AQDequeueOption deq_option,
				Class cl) throws AQException 
  {
	  
	// Requires an object queue and a class. Unlike dequeue(Class), the class is not checked
	// against oracle.sql.STRUCT first; it must implement SQLData.
	if (pload_type == 2)
		AQUtil.throwAQEx(177);
	if (cl == null)
		AQUtil.throwAQEx(169);
	
	Class scl = null;

        String clName = cl.getName();
        if (clName.equals("java.sql.SQLData"))
	  AQUtil.throwAQEx(191);
	// Class.forName loads java.sql.SQLData so isAssignableFrom can check whether cl implements it.
	try{ scl = Class.forName("java.sql.SQLData"); }
	catch (Exception e){ AQUtil.throwAQEx(109); }
	//check to see if it is implementing SQLData interface
	if (scl.isAssignableFrom(cl))
	  return dequeue(deq_option,(Object)null,cl, true);
	else
	  AQUtil.throwAQEx(191);
	return null ; 
  }	     			   
  
  /**
   * propagatedDequeue : receiver-side dequeue operation for AQOracleQueue
   * for propagated messages									  
   * for Custom Oracle Object Type messages
   *
   * @param            dq_opt options use for dequeue
   * @param             cl corressponding CustomDatumFactory object
   *		      to create the custom Oracle datum object provided 
   *		      in the CustomDatum interface.
   * @return            dequeued message
   * @exception AQException
   */
  public AQMessage propDequeue(AQDequeueOption dq_opt, 
			       CustomDatumFactory cl) throws AQException 
  {

	// Object queues only; the CustomDatumFactory goes to the shared dequeue with recipient reading
	// on.
	if (pload_type == 2)
	  AQUtil.throwAQEx(177);
	if (cl == null)
	  AQUtil.throwAQEx(137);
	
	return dequeue(dq_opt, (Object)cl, null, true);
	
  }
  

  /**
   * propagatedDequeue : receiver-side dequeue operation for AQOracleQueue
   * for propagated messages									  
   * for Oracle Object Type messages built by an ORADataFactory
   *
   * @param  dq_opt options use for dequeue
   * @param  fact ORADataFactory object
   *		      to create the Oracle datum object provided 
   *		      in the ORAData interface.
   * @return             dequeued message
   * @exception AQException
   */
  public AQMessage propDequeue(AQDequeueOption dq_opt,
			       ORADataFactory fact) throws
    AQException 
  {
    // Object queues only; the ORADataFactory goes to the shared dequeue with recipient reading on.
    if (pload_type == 2)
      AQUtil.throwAQEx(177);
    if (fact == null)
      AQUtil.throwAQEx(137);
    
    return dequeue(dq_opt, (Object)fact, null, true);
    
  }
  
  /**
   * propagatedEnqueue : enqueue operation for propagated messages
   * @param  enq_option options use for enqueue
   * @param  message message to enqueue
   * @return             the message id
   * @exception AQException
   */
  public byte[] propEnqueue(AQEnqueueOption enq_option, AQMessage message)
                    throws AQException 
  { return enqueue(enq_option, message); }

  /**
   * Remove an agent from the subscribers list for this queue.
   *
   * @param agent		subscriber to be removed
   * @exception AQException
   */

  public void removeSubscriber(AQAgent agent) throws AQException
  {
    // Runs DBMS_AQADM.REMOVE_SUBSCRIBER with the agent converted to AQOracleAgent; it shares the
    // cached-statement handling of addSubscriber.
    Connection conn      = null;
    String q_name	 = "";
    Hashtable	map      = null;
    
    if (agent == null)
      AQUtil.throwAQEx(149);
       
    if (owner == null || owner.equals(""))
       q_name=name;
    else
       q_name=owner+"."+name;
    
    try 
    {
      try 
      {
         conn = aq_sess.getDBConnection();
	 map = (Hashtable) ((oracle.jdbc.OracleConnection)conn).getTypeMap();
      }
      catch (Exception e) {
         AQUtil.throwAQEx(184);
      } 
      
      try{
        map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
      }
      catch (Exception e){
         AQUtil.throwAQEx(146,e);
      }
      AQOracleAgent dbAgent = new 
         AQOracleAgent(agent.getName(), agent.getAddress(), agent.getProtocol());
 

      // The cached rems_stmt is reused after clearParameters, or prepared on the first call and
      // after a failure.
      if (rems_stmt!=null) rems_stmt.clearParameters();
      else
 	  rems_stmt = conn.prepareCall("begin dbms_aqadm.remove_subscriber("
 	                            + "queue_name => ?, subscriber => ?); end;");
      rems_stmt.setString(1, q_name);
      rems_stmt.setObject(2, dbAgent, Types.STRUCT);
      rems_stmt.execute();
      return ;
    }
    catch (SQLException e)
    {
      try { rems_stmt.close() ; } catch (Exception d) {}
      rems_stmt = null ; 
      AQOracleDebug.traceEx(3, "AQOracleQueue.removeSubscriber", e);
      throw new AQOracleSQLException(e);
    }
  }
       
  /**
   * Revoke queue access to a user. The current user must have
   * the necessary privileges to revoke access.
   *
   * @param priv 		privilege
   * @param user 		user
   * @exception AQException
   */
  public void revokeQueuePrivilege(String priv, String user)
                  throws AQException
  {
      // Runs DBMS_AQADM.REVOKE_QUEUE_PRIVILEGE with all three values bound, using a statement
      // prepared and closed on each call.
      Connection conn = null;
  	CallableStatement stmt = null;	
      String q_name = "";

	    if (owner == null || owner.equals(""))
	      q_name = name;
	    else
	      q_name = owner + "." + name;

	try
  	{
    	    try
	    {
                conn = aq_sess.getDBConnection();
 	    }
	    catch (Exception e)
	    {
              AQUtil.throwAQEx(184);
            }

	    stmt = conn.prepareCall("begin dbms_aqadm.revoke_queue_privilege("
		   + "privilege => ?, queue_name => ?, grantee => ?); end;");

    	    stmt.setString(1, priv);
    	    stmt.setString(2, q_name);
    	    stmt.setString(3, user);

    	    stmt.execute();
            try{ stmt.close(); } catch(Exception e) {}
         }
  	 catch (SQLException e)
  	 {
            AQOracleDebug.traceEx(3, "AQOracleQueue.revokeQueuePrivilege",e);
            try { stmt.close() ; } catch (Exception d) {}
    	    throw new AQOracleSQLException(e);
  	 }
  }
  /*
   * Creates a propagation entry for the queue.
   * The start time is only passed on when it is not null.
   *
   * @param dest		destination
   * @param start_time          start time, or null
   * @param dur                 duration of the propagation window, or null
   * @param nexttime		next time
   * @param latVal		latency value, or null for the default
   * @exception AQException
   */
  public void schedulePropagation(String dest, Date start_time,
				  Double dur, String nexttime, Double latVal)
				    throws AQException
  {
    // Runs DBMS_AQADM.SCHEDULE_PROPAGATION with a statement prepared for this call and then
    // closed. The statement text includes start_time only when a start time is given.
    Connection conn = null;
    CallableStatement stmt = null;
    Timestamp ts = null;
    String q_name = "";


    if (owner == null || owner.equals(""))
        q_name = name;
    else
        q_name = owner + "." + name;

    try
    {
      try
      {
         conn = aq_sess.getDBConnection();
      }
      catch (Exception e)
      {
         AQUtil.throwAQEx(184);
      }

         // A start time adds a sixth placeholder, bound as a Timestamp from the Date's
         // milliseconds. Without one, the block has five placeholders and start_time is left out.
         if (start_time != null)
         {
                ts = new Timestamp(start_time.getTime());
                stmt = conn.prepareCall("begin dbms_aqadm.schedule_propagation("
                                     + "queue_name => ?, destination => ?, duration => ?, "
   				     + "next_time => ?, latency => ?, start_time => ?); end;");
		stmt.setTimestamp(6, ts);
         }
      else
		stmt = conn.prepareCall("begin dbms_aqadm.schedule_propagation("
                                     + "queue_name => ?, destination => ?, duration => ?, "
   				     + "next_time => ?, latency => ?); end;");

        stmt.setString(1, q_name);
        stmt.setString(2, dest);

        // A null duration is bound as a typed DOUBLE NULL.
        if (dur != null)
                stmt.setObject(3, dur, Types.DOUBLE);
        else
                stmt.setNull(3, Types.DOUBLE);

        stmt.setString(4, nexttime);
        // A null latency is sent as 60.0, the same default alterPropagationSchedule uses.
        if (latVal != null)
	   stmt.setObject(5, latVal, Types.DOUBLE);
        else
	   stmt.setObject(5, new Double(60.0),
                 Types.DOUBLE);
                 
        stmt.execute();
        try { stmt.close() ; } catch (Exception d) {}
	return ;
    }
    catch (SQLException e)
    {
	AQOracleDebug.traceEx(3, "AQOracleQueue.schedulePropagation", e);
        try { stmt.close() ; } catch (Exception d) {}
        throw new AQOracleSQLException(e);
    }
  }

  /**
   * Set aq session for queue 
   * @param  as    database session to use
   * @exception AQException
   */
  public void setAQSession(AQOracleSession as) throws AQException  
  {
    // A null session is reported through throwAQEx. Otherwise the new session replaces the old one
    // and every cached statement reference is dropped, so each is prepared again on the new
    // session's connection.
    if (as == null)
        AQUtil.throwAQEx(122, "Session cannot be null");
    else
    {
      AQOracleDebug.trace(3, "AQOracleQueue.setAQSession", "entry");
      aq_sess = as;
      alterq_stmt = null ;
      adds_stmt = null ;
      alts_stmt = null ;
      rems_stmt = null ;
      allq_stmt = null ;
      allqo_stmt = null ;
      alprop_stmt = null ;
      unscprop_stmt = null ;
      enprop_stmt = null ;
      disprop_stmt = null ;
      enqr_norcp_stmt = null ;
      enqr_rcp_stmt = null ;
      enqo_norcp_stmt = null ;
      enqo_rcp_stmt = null ;
      deq_obj_stmt = null ;
      deq_raw_stmt = null ;
    }
  }

  /**
   * Direct assignment; later calls build the qualified queue name from this value.
   */
  void setName( String qname) throws AQException
   {
     name=qname;
   }

  void setOwner( String qowner) throws AQException
   { 
     owner = qowner;
   }


  /**
   * set payload type
   *
   * @param pl_type payload type 
   * @exception AQException
   */

  void setPayloadType (int pl_type) throws
   AQException
  {	pload_type = pl_type;
  }
  
  /**
   * Replaces the cached property object that getProperty and alterQueue later change in place.
   */
  void setProperty(AQQueueProperty qproperty) 
                          throws AQException
  {
   property = qproperty;
  }
 
  
 void setQueueTableName (String qtable) throws 
   AQException
   { table = qtable;
   }

  /**    
   * set the transformation mapping hash table
   *
   * @param transTab hashtable
   */    
  void setTransTable(Hashtable transTab)
  {
    // Replaces the transformation cache; cloneQueue passes a shallow copy of its own.
    trans_list = transTab;
  }   

  /**
   * start() asks for both enqueue and dequeue, without an autonomous transaction.
   */
  public void start() throws AQException 
    { start(true,true);}
  
  public void start(boolean en_opt, boolean d_opt) throws AQException 
    { start(en_opt,d_opt,false);}
  

  /**
   * start queue - sets the enqueue_enabled and dequeue_enabled
   * fields to TRUE
   *
   * @param en_opt  true = enable enqueue
   * @param d_opt   true = enable dequeue
   * @param commit  true = run in an autonomous transaction
   * @exception AQException
   */ 
    public void start(boolean en_opt, boolean d_opt, 
		      boolean commit) throws AQException 
    {
        // Runs DBMS_AQADM.START_QUEUE with the enqueue and dequeue flags written into the SQL text
        // as true or false.
        CallableStatement stmt = null;
        Connection conn = null;
        String q_name = "";
	String enqflag = "true";
	String deqflag = "true";
        String commflag;

	// A null or empty name is reported through throwAQEx before any database work.
	if (name == null || name.equals(""))
		AQUtil.throwAQEx(122, "name invalid");
	
	if (owner == null || owner.equals(""))
	    q_name = name;
	else
	    q_name = owner + "." + name;
      

    	try
    	{

        	try{
                	conn = aq_sess.getDBConnection();
	 	}
		catch (Exception e)
		{
	 		AQUtil.throwAQEx(184);
	 	}

	 	// For example, start(true, false) produces "enqueue => true, dequeue => false".
	 	if (en_opt == false) enqflag = "false";
	 	if (d_opt == false) deqflag = "false";

                commflag = "";

                if (commit)
			 commflag = "declare PRAGMA AUTONOMOUS_TRANSACTION; "; 

                // The statement is built per call because its text depends on the flags, and it is
                // closed after execution or failure.
                stmt = conn.prepareCall(commflag+"begin dbms_aqadm.start_queue("
                                                    + "queue_name => ?, enqueue => "+enqflag+","
                                                    + " dequeue => "+deqflag+"); end;");

        	stmt.setString(1, q_name);

        	stmt.execute();
                try { stmt.close() ; } catch (Exception d) {}
                return ;
    	}

    	catch (SQLException e)
    	{
		AQOracleDebug.traceEx(3, "AQOracleQueue.start", e);
                try { stmt.close() ; } catch (Exception d) {}
		throw new AQOracleSQLException(e);
    	}

  }

  /**
   * startDequeue passes enqueue false and dequeue true, and startEnqueue the opposite.
   */
  public void startDequeue() throws AQException { start(false,true); }
  public void startEnqueue() throws AQException { start(true,false); }

  /**
   * stop(wait) passes true for both enqueue and dequeue, without an autonomous transaction.
   */
  public void stop(boolean wait) throws AQException
    { stop(true,true,wait); }

  public void stop(boolean en_opt, boolean d_opt, 
		   boolean wait) throws AQException 
    { stop(en_opt,d_opt,wait,false); }  

    /**
  * stop queue - sets the enqueue_enabled and dequeue_enabled
  * fields to FALSE
  *
  * @param en_opt  true = stop enqueue
  * @param d_opt   true = stop dequeue
  * @param wait    true = wait for pending transactions
  * @param commit  true = run in an autonomous transaction
  * @exception AQException
  */ 
    public void stop(boolean en_opt, boolean d_opt, 
		     boolean wait, boolean commit) throws AQException 	
    {
      // Runs DBMS_AQADM.STOP_QUEUE with enqueue, dequeue and wait written into the SQL text as
      // true or false literals.
      CallableStatement stmt = null;
      Connection conn = null;
      String q_name = "";
      String enqflag = "true";
      String deqflag = "true";
      String waitflag = "false";
      String commflag;

      if (name == null || name.equals(""))
	 AQUtil.throwAQEx(122, "invalid name");

      if (owner == null || owner.equals(""))
	 q_name = name;
      else
         q_name = owner + "." + name;
	
      try
      {
        try
	{
	    conn = aq_sess.getDBConnection();
	}
	catch (Exception e)
	{
	    AQUtil.throwAQEx(184);
	}

	if (en_opt == false) enqflag = "false";
	if (d_opt == false) deqflag = "false";
	// For example, stop(true, false, true, false) gives "enqueue => true, dequeue => false, wait
	// => true".
	if (wait) waitflag = "true";

        commflag = "";

        // commit adds the same autonomous-transaction declare prefix as start.
        if (commit)
		commflag = "declare PRAGMA AUTONOMOUS_TRANSACTION; "; 
						 
        stmt = conn.prepareCall(commflag+"begin dbms_aqadm.stop_queue("
                                           + "queue_name => ?, enqueue => "+enqflag+","
                                           + " dequeue => "+deqflag+", wait => "+waitflag+"); end;");

        stmt.setString(1, q_name);
        stmt.execute();
        try { stmt.close() ; } catch (Exception d) {}
    }
    catch (SQLException e)
    {
       AQOracleDebug.traceEx(3, "AQOracleQueue.stop",e);
       try { stmt.close() ; } catch (Exception d) {}
       throw new AQOracleSQLException(e);
    }
  }

  /**
   * stopDequeue sends enqueue false and dequeue true, and stopEnqueue the reverse, each with the
   * caller's wait flag.
   */
  public void stopDequeue(boolean wait) throws AQException
  { stop(false,true,wait); }

  public void stopEnqueue(boolean wait) throws AQException 
  { stop(true,false,wait); }

  /**
   * Lists owner, name, table, the property if set, and the payload kind: 2 prints RAW, 1 prints
   * OBJECT, and anything else prints UNKNOWN.
   */
  public String toString() 
  {
	  StringBuffer buf = new StringBuffer(); 
	  buf.append("[AQQueue]"); 
	  buf.append ("\n  owner            : " + owner); 
	  buf.append ("\n  name             : " + name); 
	  buf.append ("\n  queue table      : " + table); 

	  if (property != null) 
	    buf.append("\n" + property.toString()); 
	  
	  if (pload_type == 2)
	    buf.append("\n  Payload type     : " + "RAW"); 
          else if (pload_type == 1)
	    buf.append("\n  Payload type     : " + "OBJECT");
          else
	    buf.append("\n  Payload type     : " + "UNKNOWN");

	  buf.append("\n"); 
	  return buf.toString();
  }
  
 /**
  * Runs DBMS_AQADM.UNSCHEDULE_PROPAGATION for this queue and destination with a cached statement.
  */
 public void unschedulePropagation(String dest) throws AQException 
  {
    Connection conn 		  = null;
    String q_name = "";

    if (owner == null || owner.equals(""))
        q_name = name;
    else
        q_name = owner + "." + name;

    try 
    {
      try
      {
        conn = aq_sess.getDBConnection();
      }
      catch (Exception e)
      {
         AQUtil.throwAQEx(184);
      }
            
      // The cached unscprop_stmt is reused after clearParameters; after a SQLException it is
      // closed and nulled so the next call prepares it again.
      if (unscprop_stmt!=null) unscprop_stmt.clearParameters();
      else
      		unscprop_stmt = conn.prepareCall("begin dbms_aqadm.unschedule_propagation("
                             + "queue_name => ?, destination => ?); end;");
      unscprop_stmt.setString(1, q_name);
      unscprop_stmt.setString(2, dest);

      unscprop_stmt.execute();
      return ;
    }
    catch (SQLException e)
    {
      try { unscprop_stmt.close() ; } catch (Exception d) {}
      unscprop_stmt = null ; 
      AQOracleDebug.traceEx(3, "AQOracleQueue.unschedulePropagation", e);
      throw new AQOracleSQLException(e);
    }
  }	 
  
}


/************************ end class AQOracleQueue *************************************/
