package oracle.AQ;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
* Oracle implementation of the session-related AQ operations defined by AQSession.
*/
public class AQOracleSession  implements AQSession
{

  /**
   * This field is package-visible and is set only from a non-null connection in the constructor.
   * close() clears it.
   */
  Connection            db_conn;
  private CallableStatement    crqu_stmt;
  private CallableStatement    allq_stmt;
  private CallableStatement    allqo_stmt;
  private OracleCallableStatement     lstn_stmt;
  private short dbversion;

/**
 * Constructor for a db connection
  * @param    db_conn    connection to the database
  * @exception   AQException    AQ Exception that might be thrown
**/
  public AQOracleSession(Connection db_conn) throws AQException

  {
    this.crqu_stmt = this.allq_stmt = this.allqo_stmt = null;
    this.lstn_stmt = null;

    // A null connection is rejected before any field refers to it.
    if (db_conn == null)
      AQUtil.throwAQEx(111);

    this.db_conn = db_conn;

    // read the database version and make sure the connection has a type map
    try
    {    
        // A connection without a type map gets an empty one here, so that listen() can always add
        // the SYS.AQ$_AGENT mapping to it. Any failure, including a connection that is not an
        // Oracle connection, becomes error 112.
        Hashtable conn_hash = (Hashtable)((OracleConnection)db_conn).getTypeMap();
        dbversion = ((oracle.jdbc.internal.OracleConnection)db_conn).getVersionNumber();
        // create a hash table if one does not already exist
        if (conn_hash == null)
        {
            // initial capacity of 20
            conn_hash = new Hashtable(20);
            ((OracleConnection)db_conn).setTypeMap(conn_hash);
        }
    }
    catch (Exception exc)
    {
        AQUtil.throwAQEx(112);
    }
  }

  /**
  * Alter AQ Agent
  * @param    agent_name  The  name of AQ agent altered.
  * @param enable_http Status of HTTP protocol.enabling/diabling AQ HTTP protocols
  * @param  enable_smtp Status of SMTP protocol. enabling/diabling AQ SMTP protocols.
  * @param certificate_location Certificate location required by HTTP/SMTP protocols.
  * @exception   AQException    AQ Exception that might be thrown
  */

  public void alterAQAgent(String agent_name,
                           boolean enable_http,
                           boolean enable_smtp,
                           String certificate_location) throws AQException
  {
      AQOracleDebug.trace(4, "AQOracleSession.alterAQAgent", "entry");
      CallableStatement c_stmt = null;
      String hl = "false";
      String sl = "false";

      if (agent_name == null)
          AQUtil.throwAQEx(229, "agent_name");
      if (enable_http)
          hl = "true";
      if (enable_smtp)
          sl = "true";
      try 
      {
        // The two flags are spliced in as the literals true and false. The agent name and
        // certificate location are bound, and the certificate location may be null.
        c_stmt = db_conn.prepareCall("begin dbms_aqadm.alter_aq_agent"+
                                     "(agent_name=> ?, certificate_location => ?,"+
                                      " enable_http => "+ hl 
                                      +", enable_smtp => " +sl
                                      +"); end;");
        c_stmt.setString(1, agent_name);
        c_stmt.setString(2, certificate_location);
        c_stmt.execute();
        try
        {
            c_stmt.close () ;
        }
        catch (Exception e)
        {
        }
      }

      catch (SQLException sqlexc) 
      {
          try
          {
              c_stmt.close () ;
          }
          catch (Exception e)
          {
          }

          throw new AQOracleSQLException(sqlexc);
      }
          
        AQOracleDebug.trace(4, "AQOracleSession.alterAQAgent", "exit");
   }

  /**
   * close the AQSeession
  **/

  public void close()
  {
    try 
    {
        if (crqu_stmt!=null)        crqu_stmt.close();
    } 
    catch (Exception exc1) 
    {
    }
    try   
    {
        if (allqo_stmt!=null)       allqo_stmt.close();
    } 
    catch (Exception exc2) 
    {
    }
    try 
    {
        if (allq_stmt!=null)        allq_stmt.close();
    } 
    catch (Exception exc3) 
    {
    }
    try 
    {
        if (lstn_stmt!=null)        lstn_stmt.close();
    } 
    catch (Exception exc4) 
    {
    }
    
    // After close() the connection reference is cleared. listen() then fails with error 112; the
    // connection itself is not closed here.
    db_conn = null;
  }

  /**
  * Create an AQ Agent
  * @param agent_name Host-head name identifying an AQ agent.
  * @exception   AQException    AQ Exception that might be thrown
  */
  public void createAQAgent(String agent_name) throws AQException
  {
      AQOracleDebug.trace(4, "AQOracleSession.createAQAgent-1", "entry");
      // This creates the agent with HTTP and SMTP disabled and no certificate location.
      createAQAgent(agent_name, false, false, null);
      AQOracleDebug.trace(4, "AQOracleSession.createAQAgent-1", "exit");
  }


  /**
  * Create an AQ Agent
  * @param agent_name Host-head name identifying an AQ agent.
  * @param enable_http Enabling/disabling AQ HTTP protocol
  * @param  enable_smtp Enabling/disabling AQ SMTP protocol.
  * @param certificate_location Certificate location required by HTTP/SMTP protocols.
  * @exception   AQException    AQ Exception that might be thrown
  */

  public void createAQAgent(String agent_name,
                           boolean enable_http,
                           boolean enable_smtp,
                           String certificate_location) throws AQException
  {
      AQOracleDebug.trace(4, "AQOracleSession.createAQAgent-2", "entry");
      CallableStatement c_stmt = null;
      String hl = "false";
      String sl = "false";

      if (agent_name == null)
          AQUtil.throwAQEx(229, "agent_name");
      if (enable_http)
          hl = "true";
      if (enable_smtp)
          sl = "true";
      try 
      {
        // This builds the same call shape as alterAQAgent but calls create_aq_agent.
        c_stmt = db_conn.prepareCall("begin dbms_aqadm.create_aq_agent"+
                                     "(agent_name=> ?, certificate_location => ?,"+
                                      " enable_http => "+ hl 
                                      +", enable_smtp => " +sl
                                      +"); end;");
        c_stmt.setString(1, agent_name);
        c_stmt.setString(2, certificate_location);
        c_stmt.execute();
        try
        {
            c_stmt.close () ;
        }
        catch (Exception e)
        {
        }

      }

      catch (SQLException sqlexc) 
      {
          try
          {
              c_stmt.close () ;
          }
          catch (Exception e)
          {
          }
          throw new AQOracleSQLException(sqlexc);
      }
          
        AQOracleDebug.trace(4, "AQOracleSession.createAQAgent-2", "exit");
   }
   /**
    * Create a queue in the AQ repository of a queue table 
    * @param    qtable    the queue table
    * @param    qname    name of queue to create
    * @param    prop    properties of the queue to create
    * @return     the queue that was created 
    * @exception   AQException    AQ Exception that might be thrown
  **/
  public AQQueue createQueue(AQQueueTable qtable, String qname, AQQueueProperty prop) throws AQException
  {   
    // This creates the queue outside an autonomous transaction.
    return createQueue(qtable, qname, prop, false);
  }

  /**
    * Create a queue in the AQ repository of a queue table 
    * @param    qtable    the queue table
    * @param    qname    name of queue to create
    * @param    prop    properties of the queue to create
    * @param isAutonomousTransaction Specifies if the operation should occur in the
   *                                             context of an autonomous transaction
    * @return     the queue that was created 
    * @exception   AQException    AQ Exception that might be thrown
  **/
  public AQQueue createQueue(AQQueueTable qtable, String qname, AQQueueProperty prop, boolean isAutonomousTransaction) throws AQException
  {   
    AQOracleQueue queue = null;
    String payload_type = null;
    String       callsql=null;
    String callsql_autocomm = "true";
    CallableStatement cr_stmt = null;

    if (qname == null || qname.equals(""))
      AQUtil.throwAQEx(134);

    if (prop == null)
      AQUtil.throwAQEx(185);

    if (qtable == null)
      AQUtil.throwAQEx(187);

    // Queue names must be unqualified; the schema always comes from the queue table's owner.
    if (qname.indexOf(".") != -1)
      AQUtil.throwAQEx(178, qname);

    String owner = qtable.getOwner();
    String creator;
    // With no owner, the queue table name is passed unqualified. Otherwise it becomes owner.name,
    // for example SCOTT.QT1.
    if (owner == null || owner.equals(""))
      creator = qtable.getName();
    else 
      creator = owner + "." + qtable.getName();

    try
    {
      if (isAutonomousTransaction)
      {
        // The autonomous form wraps the call in its own transaction block. Its auto_commit literal
        // follows the property, like the other forms.
        callsql = "declare PRAGMA AUTONOMOUS_TRANSACTION; begin dbms_aqadm.create_queue(queue_name => ?, queue_table => ?, queue_type => ?, max_retries => ?, retry_delay => ?, retention_time => ?, comment => ?, ";

        if(!prop.isAutoCommitEnabled()) 
        {
           callsql_autocomm = "false";
           callsql = callsql + "auto_commit => false); end;";
        }
        else
        {
          callsql = callsql + "auto_commit => true); end;";
        }

        cr_stmt = db_conn.prepareCall(callsql);
      }
      else
        
      if(!prop.isAutoCommitEnabled()) 
      {
        callsql_autocomm = "false";
        cr_stmt = db_conn.prepareCall("begin dbms_aqadm.create_queue(queue_name => ?, queue_table => ?, queue_type => ?, max_retries => ?, retry_delay => ?, retention_time => ?, comment => ?, auto_commit => false); end;");
      } 
      else 
      {
        // The auto-commit, non-autonomous form is cached in crqu_stmt and reused. The other forms
        // are prepared on every call and closed after executing or failing.
        if (crqu_stmt != null)
          crqu_stmt.clearParameters();
        else
          crqu_stmt = db_conn.prepareCall("begin dbms_aqadm.create_queue(queue_name => ?, queue_table => ?, queue_type => ?, max_retries => ?, retry_delay => ?, retention_time => ?, comment => ?, auto_commit => true); end;");
        cr_stmt = crqu_stmt;
      }

      cr_stmt.setString(1, qname);
      cr_stmt.setString(2, creator);
      cr_stmt.setInt(3, prop.getQueueType());
      
      // A null max_retries is bound as SQL NULL rather than a number.
      if (prop.max_retries != null)
        ((OracleCallableStatement)cr_stmt).setObject(4, prop.max_retries, Types.INTEGER);
      else
        ((OracleCallableStatement)cr_stmt).setNull(4, Types.INTEGER);
      
      cr_stmt.setDouble(5, prop.getRetryInterval());
      cr_stmt.setDouble(6, prop.getRetentionTime());
      cr_stmt.setString(7, prop.getComment());
      cr_stmt.execute();
      if (cr_stmt != crqu_stmt) { try { cr_stmt.close(); } catch (Exception exc) {} }
    } 
    catch (SQLException sqlexc) 
    {
      if (cr_stmt != crqu_stmt) { try { cr_stmt.close(); } catch (Exception exc) {} }
      // Only the auto-commit path may use the cached crqu_stmt, so a failure there closes and
      // drops it; the next auto-commit call then prepares a fresh one instead of reusing a
      // statement left in an unknown state.
      if (callsql_autocomm.equals("true"))
      {
         try 
         {
            crqu_stmt.close();
         } 
         catch (Exception exc) {}
         crqu_stmt = null;
      }

      AQOracleDebug.traceEx(3, "AQOracleSession.createQueue", sqlexc);
      throw new AQOracleSQLException(sqlexc);
    }

    // This cast requires the queue table to be an AQOracleQueueTable. Any payload type other than
    // RAW (in any letter case) is treated as an object type and passed on by name.
    payload_type = ((AQOracleQueueTable)qtable).property.getPayloadType();
    // 2 = RAW payload queue, 1 = object payload queue
    if (payload_type.equalsIgnoreCase("RAW"))
      queue = new AQOracleQueue(this, owner, qname, qtable.getName(), prop, 2, null, qtable.isSecure());
    else
      queue = new AQOracleQueue(this, owner, qname, qtable.getName(), prop, 1, payload_type, qtable.isSecure());

    return (AQQueue)queue;
  }

  /**
    * Create a queue table 
    * @param    owner    name of the queue table schema 
    * @param    qtablename    name of queue table to create
    * @param    qtable_prop    properties of the queue to create
    * @return     the queue table that was created 
    * @exception   AQException    AQ Exception that might be thrown
  **/
  public AQQueueTable createQueueTable(String owner, String qtablename,AQQueueTableProperty qtable_prop) throws AQException
  {  
    // This creates the queue table outside an autonomous transaction.
    return createQueueTable(owner, qtablename, qtable_prop, false);
  }

  /**
    * Create a queue table 
    * @param    owner    name of the queue table schema 
    * @param    qtablename    name of queue table to create
    * @param    qtable_prop    properties of the queue to create
    * @param isAutonomousTransaction Specifies if the operation should occur in the
   *                                             context of an autonomous transaction
    * @return     the queue table that was created 
    * @exception   AQException    AQ Exception that might be thrown
  **/

  public AQQueueTable createQueueTable(String owner, String qtablename,AQQueueTableProperty qtable_prop, boolean isAutonomousTransaction) throws AQException
  {
    CallableStatement cr_stmt = null;
    String tb_name;
    String       callsql="", secure = "false", multi_consumer = "false", autocomm = "true" ;

    if (qtablename == null || qtablename.equals(""))
      AQUtil.throwAQEx(134);

    if (qtablename.indexOf(".") != -1)
      AQUtil.throwAQEx(179, qtablename);

    if (qtable_prop == null)
      AQUtil.throwAQEx(186);

    // Dotted names were rejected above, so the owner is the only source of the schema prefix.
    tb_name = qtablename;
    
    if (owner != null && !owner.equals(""))
      tb_name = owner + "." + tb_name;

    String compatible = qtable_prop.getCompatible();
    // An unset or empty compatible level defaults to "8.1".
    if (compatible == null || compatible.equals(""))
      compatible = "8.1";

    try 
    {

      if (qtable_prop.isMulticonsumerEnabled())
        multi_consumer = "true";

     if (!qtable_prop.isAutoCommitEnabled())
        autocomm = "false";

      if (qtable_prop.isSecure())
        secure = "true";

      if(isAutonomousTransaction)
        callsql = "declare PRAGMA AUTONOMOUS_TRANSACTION; ";

      // The 9.2 test must come first because any 9.2 database also passes is82compatible(). Only
      // the 9.2 text adds the secure argument.
      if (is92compatible())
      {
        // multiple_consumers, auto_commit and secure are spliced in as PL/SQL literals. They can
        // only be "true" or "false", while every caller-supplied string is bound as a parameter.
        callsql = callsql + "begin dbms_aqadm.create_queue_table(queue_table => ?, queue_payload_type => ?, storage_clause => ?, sort_list => ?, multiple_consumers => " + multi_consumer + ", message_grouping => ?, comment => ?, auto_commit => "+autocomm+", primary_instance => ?, secondary_instance => ?, compatible => ?, non_repudiation => ?, secure => " + secure+ "); end;";
      }
      else if (is82compatible())
      {
        callsql = callsql + "begin dbms_aqadm.create_queue_table(queue_table => ?, queue_payload_type => ?, storage_clause => ?, sort_list => ?, multiple_consumers => " + multi_consumer + ", message_grouping => ?, comment => ?, auto_commit => "+autocomm+", primary_instance => ?, secondary_instance => ?, compatible => ?, non_repudiation => ?); end;";
      }
      else
      {
        callsql = callsql + "begin dbms_aqadm.create_queue_table(queue_table => ?, queue_payload_type => ?, storage_clause => ?, sort_list => ?, multiple_consumers => " + multi_consumer + ", message_grouping => ?, comment => ?, auto_commit => "+autocomm+", primary_instance => ?, secondary_instance => ?, compatible => ?); end;";
      }

      cr_stmt = db_conn.prepareCall(callsql);
      cr_stmt.setString(1, tb_name);
      cr_stmt.setString(2, qtable_prop.getPayloadType());
      cr_stmt.setString(3, qtable_prop.getStorageClause());
      cr_stmt.setString(4, qtable_prop.getSortOrder());
      cr_stmt.setInt(5, qtable_prop.getMessageGrouping());
      cr_stmt.setString(6, qtable_prop.getComment());
      cr_stmt.setInt(7, qtable_prop.getPrimaryInstance());
      cr_stmt.setInt(8, qtable_prop.getSecondaryInstance());
      cr_stmt.setString(9, compatible);
      // Parameter 10 (non_repudiation) exists only in the 8.2 and 9.2 call texts, so it is bound
      // under the same 8.2 test; the pre-8.2 text has only nine placeholders.
      if (is82compatible())
        cr_stmt.setInt(10, qtable_prop.getNonRepudiation());

      cr_stmt.execute();
      try
      {
          cr_stmt.close () ;
      } 
      catch (Exception exc)
      {
      }

    } 
    catch (SQLException sqlexc) 
    {
      AQOracleDebug.traceEx(3, "AQOracleSession.createQueueTable", sqlexc);
      try
      {
          cr_stmt.close () ;
      } 
      catch (Exception exc)
      {
      }
      throw new AQOracleSQLException(sqlexc);
    }

    // The returned object keeps the owner exactly as given, which may be null or empty.
    return new AQOracleQueueTable(this, owner, qtablename, qtable_prop);
  }

/**
  * creates a recipients array typed SYS.AQ$_RECIPIENTS
  * from an array of AQAgent objects.
  * @param    agt_lst    list of agents
  * @exception   AQException    AQ Exception that might be thrown
*/

  private ARRAY createRecpArrayfromAgentList(AQAgent[] agt_lst) throws AQException
  {
      AQOracleAgent ag;
      AQAgent agent;
      ArrayDescriptor ad = null;
      ARRAY ar = null;
      Object[] obj_arr;              // storing recipient objects
      int num_agts;

      // A null list fails here with a NullPointerException. An empty list yields an empty
      // recipient array.
      num_agts = agt_lst.length;
      obj_arr = new Object[num_agts];        // hold equal number of recipients
                                             // as the number of agents
      AQOracleDebug.trace(4, 
                        "AQOracleSession.createRecpArrayfromAgentList", "num_agts = "+num_agts);
      for (int i=0; i< num_agts; i++)
      {
        // get an agent
        agent = agt_lst[i];
        if (agent == null)
            AQUtil.throwAQEx(145);
        // create an oracle agent object
        ag =  new AQOracleAgent (agent.getName(), agent.getAddress(), agent.getProtocol());
        AQOracleDebug.trace(4, "AQOracleSession.createRecpArrayfromAgentList", "agt-"+i+":: " + ag.name + "::" + ag.address+ "::" + ag.protocol);

        obj_arr[i] = ag; // this is a recipient.
      }

      try 
      {
          // The descriptor is looked up on every call. Element i of the resulting array is the
          // recipient made from agt_lst[i], so order is preserved.
          ad = ArrayDescriptor.createDescriptor( "SYS.AQ$_RECIPIENTS", db_conn);
          ar = new ARRAY(ad, db_conn, obj_arr);
      }
      catch (SQLException se)
      {
          throw new AQOracleSQLException(se);
      }
      return ar;
  }

    /**
     * Revokes from an AQ agent the privilege to dequeue from a queue
     * @param agent_name Host-head name identifying an AQ agent
     * @param db_username Name of the database user to which the AQ agent is mapped.
     * @exception  AQException If there is some error revoking the privileges.
     */    
    public void disableDBAccess(String agent_name, String db_username)
                                                      throws AQException
    {
        AQOracleDebug.trace(4, "AQOracleSession.disableDBAccess", "entry");
        CallableStatement c_stmt = null;

        if (agent_name == null)
            AQUtil.throwAQEx(229, "agent_name");
        if (db_username == null)
            AQUtil.throwAQEx(229, "db_username");

        try {
        c_stmt = db_conn.prepareCall(
        "begin dbms_aqadm.disable_db_access"+"(agent_name=> ?, db_username => ? ); end;");
    
        c_stmt.setString(1, agent_name);
        c_stmt.setString(2, db_username);
        c_stmt.execute();
        try
        {
            c_stmt.close () ;
        }
        catch (Exception e)
        {
        }

        } 
        catch(SQLException sqlexc)
        {
            try
            {
              c_stmt.close () ;
            } 
            catch (Exception e)
            {
            }
            throw new AQOracleSQLException(sqlexc);
        }

        AQOracleDebug.trace(4, "AQOracleSession.disableDBAccess", "exit");
    }

    /**
     * Drops an AQ agent
     * @param agent_name  Host-head name identifying an AQ agent.
     * @exception  AQException If there is some error dropping the AQ agent.
     */    
     public void dropAQAgent(String agent_name) throws AQException
     {
        AQOracleDebug.trace(4, "AQOracleSession.dropAQAgent", "entry");
        CallableStatement c_stmt = null;
     
         if (agent_name == null)
             AQUtil.throwAQEx(229, "agent_name");
     
         try {
         c_stmt = db_conn.prepareCall(
         "begin dbms_aqadm.drop_aq_agent"+"(agent_name=> ? ); end;");
     
         c_stmt.setString(1, agent_name);
         c_stmt.execute();
         try
         {
            c_stmt.close () ;
         }
         catch (Exception e)
         {
         }
     
         } 
         catch(SQLException sqlexc)
         {
             try
             {
               c_stmt.close () ;
             }
             catch (Exception e)
             {
             }
             throw new AQOracleSQLException(sqlexc);
         }
     
         AQOracleDebug.trace(4, "AQOracleSession.dropAQAgent", "exit");
     }

    /**
     * Grants an AQ agent the privilege to dequeue from a queue
     * @param agent_name Host-head name identifying an AQ agent
     * @param db_username Name of the database user to which the AQ agent is mapped.
     * @exception  AQException    AQ Exception that might be thrown
     */    
    public void enableDBAccess(String agent_name, String db_username) throws AQException
    {
        AQOracleDebug.trace(4, "AQOracleSession.enableDBAccess", "entry");
        CallableStatement c_stmt = null;
    
        if (agent_name == null)
            AQUtil.throwAQEx(229, "agent_name");
        if (db_username == null)
            AQUtil.throwAQEx(229, "db_username");

        try {
        c_stmt = db_conn.prepareCall(
        "begin dbms_aqadm.enable_db_access"+"(agent_name=> ?, db_username => ? ); end;");
    
        c_stmt.setString(1, agent_name);
        c_stmt.setString(2, db_username);
        c_stmt.execute();
        try
        {
            c_stmt.close () ;
        } 
        catch (Exception e)
        {
        }

        } 
        catch(SQLException sqlexc)
        {
            try
            {
              c_stmt.close () ;
            } 
            catch (Exception e) 
            { 
            }
            throw new AQOracleSQLException(sqlexc);
        }

        AQOracleDebug.trace(4, "AQOracleSession.enableDBAccess", "exit");
    }

  /**
   * Get the database connection object 
   *
   * @return db connection object
  **/
  public Connection getDBConnection() throws AQException
  {
    return db_conn;
  }

  /**
  * Get a currently existing queue, if it exists
  * @param    schema    schema    name of the queue schema
  * @param    qname    name of the queue
  * @return      the queue of the specified name
  * @exception   AQException    AQ Exception that might be thrown
  **/    
  public AQQueue getQueue(String schema, String qname) throws AQException
  {
    AQOracleQueue queue;
    AQQueueProperty prop = null;
    ResultSet row;
    int type = 0;
    String payload_type = "";
    boolean secure = false;

    if (qname == null || qname.equals(""))
      AQUtil.throwAQEx(134);

    if (qname.indexOf(".") != -1)
      AQUtil.throwAQEx(178, qname);

    try 
    {
      try 
      {
        if (schema!=null && !schema.equals("")) 
        {
          // The lookup statements are prepared once per session and reused with cleared
          // parameters. close() releases them.
          if (allqo_stmt == null) 
          {
            if (is92compatible())
              allqo_stmt = db_conn.prepareCall("select /*+ FIRST_ROWS */ t1.owner, t1.name, t1.queue_table, t1.queue_type, t1.max_retries, t1.retry_delay, t1.retention, t1.user_comment, t2.type, t2.object_type, t2.secure from all_queues t1, all_queue_tables t2 where t1.owner=? and t1.name=? and t2.owner=? and t1.queue_table=t2.queue_table");
            else
              allqo_stmt = db_conn.prepareCall("select /*+ FIRST_ROWS */ t1.owner, t1.name, t1.queue_table, t1.queue_type, t1.max_retries, t1.retry_delay, t1.retention, t1.user_comment, t2.type, t2.object_type from all_queues t1, all_queue_tables t2 where t1.owner=? and t1.name=? and t2.owner=? and t1.queue_table=t2.queue_table");
          } 
          else allqo_stmt.clearParameters();
          // Unquoted names are stored in upper case in the data dictionary, so names are
          // upper-cased before matching. Schema is bound twice so that both the queue and its
          // queue table come from that owner.
          allqo_stmt.setString(1, schema.toUpperCase());
          allqo_stmt.setString(2, qname.toUpperCase());
          allqo_stmt.setString(3, schema.toUpperCase());
          row = allqo_stmt.executeQuery();
        } 
        else 
        {
          if (allq_stmt == null) 
          {
            if (is92compatible())
              allq_stmt = db_conn.prepareCall("select t1.owner, t1.name, t1.queue_table, t1.queue_type, t1.max_retries, t1.retry_delay, t1.retention, t1.user_comment, t2.type, t2.object_type, t2.secure from all_queues t1, all_queue_tables t2 where t1.name=? and t1.queue_table=t2.queue_table and t1.owner=t2.owner");
            else
              allq_stmt = db_conn.prepareCall("select t1.owner, t1.name, t1.queue_table, t1.queue_type, t1.max_retries, t1.retry_delay, t1.retention, t1.user_comment, t2.type, t2.object_type from all_queues t1, all_queue_tables t2 where t1.name=? and t1.queue_table=t2.queue_table and t1.owner=t2.owner");
          } 
          else allq_stmt.clearParameters();
          allq_stmt.setString(1, qname.toUpperCase());
          row = allq_stmt.executeQuery();
        }
      } 
      catch (SQLException sqlexc) 
      {
        AQOracleDebug.traceEx(3, "AQOracleSession.getQeueue-1", sqlexc);
        // Drops whichever cached statement was in use for this lookup, so a failed prepare or
        // execute is not reused on the next call.
        if(schema != null && !schema.equals(""))
        {
            try
            {
                allqo_stmt.close();
            }catch (Exception exc) {}
            allqo_stmt = null;
        }
        else
        {
            try
            {
                allq_stmt.close(); 
            }catch (Exception exc) {}
            allq_stmt = null;
        }

        throw sqlexc;
      }

      if (row.next()) 
      {
        prop = new AQQueueProperty();

        //set the queue type (1 = exception queue)
        if (row.getString(4).equals("EXCEPTION_QUEUE"))
          prop.setQueueType(1);
        //set the max. retries
        prop.setMaxRetries(row.getInt(5));
        //set the retry interval
        prop.setRetryInterval(row.getInt(6));

        //set the retention
        String retention = row.getString(7).trim();
        // The retention column holds either the word FOREVER, which maps to -1, or a number, which
        // is read as a double from the same column.
        if (retention.equals("FOREVER"))
          prop.setRetentionTime(-1);
        else
          prop.setRetentionTime(row.getDouble(7));
        // set the comment
        prop.setComment(row.getString(8));
        //get the queue type: 2 = RAW payload, 1 = object payload
        if (row.getString(9).equals("RAW"))
          type = 2;
        else 
        {
          type = 1;
          payload_type = row.getString(10);
        }
        // Column 11 (secure) is selected only by the 9.2 query texts, so it is read only under the
        // same test.
        if (is92compatible())
        {
           String secure_flg = row.getString(11);
           AQOracleDebug.trace(5, "AQOracleSession.getQueue", "Secure queue table: "+
                       secure_flg);
           if (secure_flg.equalsIgnoreCase("YES"))
               secure = true;

        }
      }
      else
      {
        if (schema != null && !schema.equals(""))
          AQUtil.throwAQEx(190, schema+"."+qname);
        else
          AQUtil.throwAQEx(190, qname);
      }

      // Type 2 means a RAW payload, which has no object type name. Type 1 passes the object type
      // read from column 10.
      if (type == 2)
          queue = new AQOracleQueue(this, row.getString(1), qname, row.getString(3), prop, type, null, secure);
      else queue = new AQOracleQueue(this, row.getString(1), qname, row.getString(3), prop, type, payload_type, secure);

      // The queue is built from the first row, but a second row means the name matched queues in
      // more than one schema. That is reported as error 182 rather than picking one.
      if (row.next())
        AQUtil.throwAQEx(182);
    }

    catch(AQException a2)
    {
      AQOracleDebug.traceEx(3, "AQOracleSession.getQueue-2", a2);
      throw a2;
    } 
    catch (SQLException sqlexc) 
    {
      AQOracleDebug.traceEx(3, "AQOracleSession.getQueue-3", sqlexc);
      throw new AQOracleSQLException(sqlexc);
    }
    return (AQQueue) queue;
  }


  /**
  * Get an existing queue table, if it exists
  * @param    qtable    name of the queue table to get
  * @param    owner    name of the queue table schema
  * @return    the queue table to get
  * @exception   AQException    AQ Exception that might be thrown
  **/    
  public AQQueueTable getQueueTable(String owner, String qtable) throws AQException
  {
    AQQueueTableProperty prop = null;
    ResultSet          row=null;
    String tableowner=null;
    String found_owner=null;
    String payload_type = "";
    String payload_type_disp = "";
    String sort_order="" ;
    CallableStatement tbl_stmt = null ;
    CallableStatement sch_stmt = null ;

    if (qtable == null || qtable.equals(""))
      AQUtil.throwAQEx(134);

    if (qtable.indexOf(".") != -1)
      AQUtil.throwAQEx(179, qtable);

    try 
    {
      if (owner!=null && !owner.equals("")) 
      {
        tableowner = owner;
      }

      if (tableowner!=null) 
      {
        try 
        {
          if (is92compatible())
            sch_stmt =db_conn.prepareCall("select queue_table, type, object_type, sort_order, recipients, message_grouping, user_comment, compatible, primary_instance, secondary_instance, owner, secure from all_queue_tables where owner = ? and queue_table = ?");
          else
            sch_stmt =db_conn.prepareCall("select queue_table, type, object_type, sort_order, recipients, message_grouping, user_comment, compatible, primary_instance, secondary_instance, owner from all_queue_tables where owner = ? and queue_table = ?");

          sch_stmt.setString(1, tableowner.toUpperCase());
          sch_stmt.setString(2, qtable.toUpperCase());
          row =  sch_stmt.executeQuery();
        } 
        catch (SQLException sqlexc) 
        {
          AQOracleDebug.traceEx(3, "AQOracleSession.getQueueTable-1", sqlexc);
          throw sqlexc;
        }
      } 
      else 
      {
        try 
        {
          if (is92compatible())
            tbl_stmt= db_conn.prepareCall("select queue_table, type, object_type, sort_order, recipients, message_grouping, user_comment, compatible, primary_instance, secondary_instance, owner, secure from all_queue_tables where queue_table = ?");
          else 
            tbl_stmt= db_conn.prepareCall("select queue_table, type, object_type, sort_order, recipients, message_grouping, user_comment, compatible, primary_instance, secondary_instance, owner from all_queue_tables where queue_table = ?");

          tbl_stmt.setString(1, qtable.toUpperCase());
          row = tbl_stmt.executeQuery();
        } 
        catch (SQLException sqlexc) 
        {
          AQOracleDebug.traceEx(3, "AQOracleSession.getQueueTable-2", sqlexc);
          throw sqlexc;
        }
      }

      // When no row matches, the error names owner.table if an owner was given, and the bare table
      // name otherwise.
      if (row != null && row.next()) 
      {
        //get the payload type
        payload_type = row.getString(2);
        AQOracleDebug.trace(5, "AQOracleSession.getQueueTable",
                          "Payload type: "+payload_type);
        //check type of payload
        if (payload_type.equals("RAW"))
          prop = new AQQueueTableProperty("RAW");
        else 
        {
          payload_type_disp = row.getString(3);
          prop = new AQQueueTableProperty(payload_type_disp);
        }

        //set the sort order
        sort_order = row.getString(4);
        prop.setSortOrder(sort_order);

        //set the multiple consumers property
        String multiconsumer = row.getString(5);
        // Any value other than SINGLE is treated as multi-consumer.
        if (multiconsumer.equals("SINGLE"))
          prop.setMultiConsumer(false);
        else
          prop.setMultiConsumer(true);
        
        //set the message_grouping property (1 = transactional)
        String msg_group = row.getString(6);
        // Only TRANSACTIONAL changes the grouping. Any other value leaves the property's default
        // in place.
        if (msg_group.equals("TRANSACTIONAL"))
          prop.setMessageGrouping(1);

        //set the comment, compatbile, primary and secondary instances
        if (row.getString(7) != null) 
          prop.setComment(row.getString(7));

        prop.setCompatible(row.getString(8));
        prop.setPrimaryInstance(row.getInt(9));
        prop.setSecondaryInstance(row.getInt(10));

        // Column 12 (secure) is present only in the 9.2 queries. Column 11 (owner) gives the
        // owner of the returned queue table.
        found_owner = row.getString(11);
        if (is92compatible())
        {
          String secure_flg = row.getString(12);
          AQOracleDebug.trace(5, "AQOracleSession.getQueueTable",
                               "Secure queue table: "+secure_flg);
          if (secure_flg.equalsIgnoreCase("YES"))
            prop.setSecure(true);
       }
      } 
      else 
      {
        if (tableowner!=null)
          AQUtil.throwAQEx(173, tableowner+"."+qtable);
        else 
          AQUtil.throwAQEx(173, qtable);
      }
      // More than one matching queue table is possible only when no owner was given. The error
      // text then asks the caller to specify the owner.
      if (row.next()) 
      {
        if (tableowner!=null)
          AQUtil.throwAQEx(172, "");
        else
          AQUtil.throwAQEx(172, "(must specify owner)");
      }
      // Only the statement that was prepared for this lookup is closed. Both statements are local
      // and never cached.
      try
      {
        if (tableowner!=null)
          sch_stmt.close () ;
        else tbl_stmt.close () ;
      } 
      catch (Exception exce) 
      {
      }
    }
    catch (Exception sqlexc) 
    {
      try
      {
        if (tableowner!=null)
          sch_stmt.close () ;
        else tbl_stmt.close () ;
      } 
      catch (Exception exce)
      {
      }

      AQOracleDebug.traceEx(3, "AQOracleSession.getQeueueTable-4", sqlexc);

      // Only an exception whose class is exactly oracle.AQ.AQException is rethrown as is. Every
      // other exception is cast to SQLException and wrapped.
      if (sqlexc.getClass().getName().equals("oracle.AQ.AQException"))
        throw (AQException)sqlexc;
      else 
        throw new AQOracleSQLException((SQLException)sqlexc);
    }
    return new AQOracleQueueTable(this, found_owner, qtable, prop);
  }

  boolean is100compatible()
  {
    boolean flg = false;

    if (dbversion >= 10000)
      flg = true;
    
    return flg;
  }

  boolean is82compatible()
  {
    boolean flg = false;

    if (dbversion >= 8200)
      flg = true;
    
    return flg;
  }

  /**
   * dbversion is read once in the constructor. For example, 9200 makes is92compatible() and
   * is82compatible() true and is100compatible() false, and 8170 makes all three false.
   */
  boolean is92compatible()
  {
    boolean flg = false;

    if (dbversion >= 9200)
      flg = true;
    
    return flg;
  }



  
  /**
  * waits for a message at one or more addresses (agents)
  * @param    agent_list    list of agents
  * @param    timeout    number of seconds to listen (timeout)
  * @return    agent which has a message, in the form of an agent (agent_name, address, protocol)
  * @exception   AQException    AQ Exception that might be thrown
  **/    
  public AQAgent listen(AQAgent[] agent_list, int timeout) throws AQException
  {
    AQOracleAgent qo_ag;
    AQAgent ag= null;
    Integer timeout_o;
    ResultSet rs=null;
    ARRAY agt_array;

    AQOracleDebug.trace(4, "AQOracleSession.listen", "entry");
    // Only the first element is checked here. A null at any later position is rejected with the
    // same error 145 while the recipient array is built.
    if (agent_list == null || agent_list.length == 0 || agent_list[0] == null)
      AQUtil.throwAQEx(145);

    // Add the SYS.AQ$_AGENT type information to the connection typemap
    try
    {    
      if(db_conn == null)
          AQUtil.throwAQEx(112);
        // SYS.AQ$_AGENT is mapped to AQOracleAgent so that getObject(3) below returns an
        // AQOracleAgent and can be cast. The constructor has already ensured the type map is not
        // null.
        Hashtable conn_hash = (Hashtable)((OracleConnection)db_conn).getTypeMap();
        conn_hash.put("SYS.AQ$_AGENT", 
                          Class.forName("oracle.AQ.AQOracleAgent"));
    }
    catch (Exception exc) 
    {
      AQUtil.throwAQEx(146, exc);
    }

    try
    {
      if (lstn_stmt == null)
      {      
        AQOracleDebug.trace(4, "AQOracleSession.listen", "lstn_stmt = null");
        lstn_stmt = (OracleCallableStatement) 
        db_conn.prepareCall("begin dbms_aqin.aq$_listen(?, ?, ?); end; ");
      }
      else
        lstn_stmt.clearParameters();

      agt_array =  createRecpArrayfromAgentList(agent_list);

      if (agt_array != null)
        AQOracleDebug.trace(4,
                         "AQOracleSession.listen", "generated recp array ");
      else
        AQOracleDebug.trace(4,
                         "AQOracleSession.listen", "recp array = nul");

      lstn_stmt.setObject(1, agt_array, Types.ARRAY);
      timeout_o = new Integer(timeout);
      AQOracleDebug.trace(4,
                         "AQOracleSession.listen", "wait "+timeout_o);
      // The timeout is passed in seconds.
      lstn_stmt.setObject(2, timeout_o, Types.INTEGER);
      // Parameter 3 returns the agent that has a message, as a SYS.AQ$_AGENT object.
      lstn_stmt.registerOutParameter(3, Types.STRUCT, "SYS.AQ$_AGENT");

      AQOracleDebug.trace(4,
                         "AQOracleSession.listen", "before execute");
      rs = lstn_stmt.executeQuery();
      AQOracleDebug.trace(4,
                         "AQOracleSession.listen", "after execute");

      // call successful, retrieve OUT params.
      qo_ag = (AQOracleAgent)lstn_stmt.getObject(3);
      try
      {
        if (rs != null)
            rs.close();
      } catch (Exception exc5){}
    }


    catch (SQLException sqlexc)
    {
      AQOracleDebug.traceEx(3, "AQOracleSession.listen-3", sqlexc);

      try
      {
        lstn_stmt.close();
      } catch (Exception exc5)
      {
        AQOracleDebug.traceEx(3, "AQOracleSession.listen-close_ex", exc5);
      }
      // The cached listen statement is discarded after a failure, so the next listen() prepares it
      // again.
      lstn_stmt = null;

      throw new AQOracleSQLException(sqlexc);
    }
    // and finally get an agent response.
    if (qo_ag != null)
      ag = new AQAgent(qo_ag.name, qo_ag.address, qo_ag.protocol);

    return ag;
  }

  /**
   * The output shows only whether a connection is held, and the connection itself when it is.
   */
  public String toString()
  {
    StringBuffer s = new StringBuffer();

    s.append("[AQOracleSession]");
    if (db_conn != null)
      s.append("\n  db_conn          : "+db_conn );
    else s.append("\n  db_conn          : NULL");

    return s.toString();
  }
}
