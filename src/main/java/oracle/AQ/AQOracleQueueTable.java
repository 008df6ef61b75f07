package oracle.AQ;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.Referenceable;

import oracle.jdbc.OracleCallableStatement;

/**
 * AQOracleQueueTable
 *
 * Implements the AQQueueTable interface for AQ Oracle.
**/

public class AQOracleQueueTable implements AQQueueTable, Referenceable {

  private String owner;
  private String name;

  AQQueueTableProperty property;

  /*incomming queueTableProperty. Not the one from database.*/
  boolean multi_consumer;

  private AQOracleSession aq_sess;

  private CallableStatement crtq_stmt;
  private CallableStatement alqt_stmt;
  private CallableStatement allqt_stmt;
  private CallableStatement allqto_stmt;

  /**
   * AQOracleQueueTable
   *
   * aq_sess    - session handle
   * owner      - owner for this queue table
   * name       - name for this queue table
   * property   - property for this queue table
  **/ 

  AQOracleQueueTable(AQOracleSession aq_sess, String owner, String name, AQQueueTableProperty property) throws AQException {
    this.owner = owner;

    // don't allow schema specification in the table here
    if (name == null || name.indexOf(".") != -1) {
        AQUtil.throwAQEx(179, name);
    }

    this.name = name;
    this.property = property;
    this.aq_sess = aq_sess;

    // Taken from the caller's property at construction; later calls to getProperty do not change
    // it.
    multi_consumer = property.isMulticonsumerEnabled();
  }
  

  /**
   * Alter queue table: comment field only
   *
   * comment  - new comment
  **/ 

  public void alter(String comment) throws AQException {
    alter(comment, 0, 0);
  }
  

  /**
   * Alter queue table: comment, primary and secondary instance
   *
   * comment            - new comment
   * primary_instance   - new primary instance
   * secondary_instance - new secondary instance
  **/ 

  public void alter(String comment, int primary_instance, int secondary_instance) throws AQException {

    Connection dbconn = null;
    String qname = "";
    int cachesize = 0;
    String who = "false";
    String ag = "true";

    if (owner != null && !owner.equals(""))
      qname = owner + "." + name;
    else
      qname = name;

    try {
      try {
        dbconn = aq_sess.getDBConnection();
      } catch (Exception e) {
	AQUtil.throwAQEx(188);
      }

      if (alqt_stmt != null) {
        alqt_stmt.clearParameters();
      }
      else {
        // Prepared once and kept for reuse; the catch below closes it and sets it to null so a
        // failed statement is never reused.
        alqt_stmt = dbconn.prepareCall("begin dbms_aqadm.alter_queue_table(" 
		+ "queue_table => ?," 
		+ " comment => ?," 
		+ " primary_instance => ?,"
		+ " secondary_instance => ?); end;");
      }

      alqt_stmt.setString(1,qname);
      alqt_stmt.setString(2,comment);
      alqt_stmt.setInt(3,primary_instance);
      alqt_stmt.setInt(4,secondary_instance);

      ((OracleCallableStatement) alqt_stmt).executeQuery();

      // The cached property is updated only after the call succeeds; a zero instance means no
      // change, so it is not stored.
      property.setComment(comment);
      if (primary_instance != 0) property.setPrimaryInstance(primary_instance);
      if (secondary_instance != 0) property.setSecondaryInstance(secondary_instance);


    } catch (SQLException e) {
      // Close callable statement and throw AQ exception

      try {
        alqt_stmt.close();
      }
      catch (Exception e1) { }

      alqt_stmt = null;

      AQOracleDebug.traceEx(3, "AQOracleQueueTable.alter", e);
      throw new AQOracleSQLException(e);

    }
  }
  

  /**
   * Close the AQOracleQueueTable object 
  **/ 

  public void close() { 
    // Any error while closing is ignored, and the session reference is always cleared.
    try {
      if (crtq_stmt != null)
        crtq_stmt.close();
      if (alqt_stmt != null)
        alqt_stmt.close();
      if (allqt_stmt != null)
        allqt_stmt.close();
      if (allqto_stmt != null)
        allqto_stmt.close();
    }
    catch (Exception e) {  }

    aq_sess = null;
  }
    
  /**
   * Create a queue with the given name and property and return it 
  **/ 
  
  public AQQueue createQueue(String name, AQQueueProperty property) throws AQException {

    AQOracleQueue aq_queue = null;
    Connection dbconn = null;
    PreparedStatement crt_qConn = null;
    String qtname = "";
    String who = "false";
    String ag = "true";

    if (name == null || name.equals("")) 
      AQUtil.throwAQEx(134);

    if (property == null) 
      AQUtil.throwAQEx(185);

    // don't allow schema specification in the queue here
    if (name.indexOf(".") != -1) {
        AQUtil.throwAQEx(178, name);
    }

    if (owner != null && !owner.equals("")) 
      qtname = owner + "." + this.name;
    else
      qtname = this.name;

    try {
      try {
        dbconn = aq_sess.getDBConnection();
      } catch (Exception e) {
        AQUtil.throwAQEx(188);
      }

      // With auto commit off a fresh statement is prepared each time and is not cached in
      // crtq_stmt; only the auto-commit form is cached.
      if (property.isAutoCommitEnabled() == false) {
        crt_qConn =  
	  dbconn.prepareCall("begin dbms_aqadm.create_queue(" 
		+ "queue_name => ?," 
		+ " queue_table => ?," 
		+ " queue_type => ?,"
		+ " max_retries => ?,"
		+ " retry_delay => ?,"
		+ " retention_time => ?," 
		+ " comment => ?,"
		+ " auto_commit => false); end;");
      }
      else {
        if (crtq_stmt != null) {
           crtq_stmt.clearParameters();
        }
        else {
           crtq_stmt =  
	   dbconn.prepareCall("begin dbms_aqadm.create_queue(" 
	 	+ "queue_name => ?," 
		+ " queue_table => ?," 
		+ " queue_type => ?,"
		+ " max_retries => ?,"
		+ " retry_delay => ?,"
		+ " retention_time => ?," 
		+ " comment => ?,"
		+ " auto_commit => true); end;");
        }

        crt_qConn = crtq_stmt;
      }

          crt_qConn.setString(1, name);
          crt_qConn.setString(2, qtname);
          crt_qConn.setInt(3, property.getQueueType());

	  // Max retries
          if (property.max_retries != null)  {
            ((OracleCallableStatement) crt_qConn).setObject (4, property.max_retries,  java.sql.Types.INTEGER);
          }
          else {
            ((OracleCallableStatement) crt_qConn).setNull (4, java.sql.Types.INTEGER);
          }

	  // Retry delay
          crt_qConn.setDouble(5, property.getRetryInterval()); 

	  // Retention time
          crt_qConn.setDouble(6, property.getRetentionTime()); 

	  // Comment
          crt_qConn.setString(7, property.getComment()); 

          crt_qConn.execute();

          if (crt_qConn != crtq_stmt) {
            try { crt_qConn.close(); } catch (Exception e1) { }
          }

    } catch (SQLException e) {
      // Close callable statement and throw AQ exception
      try {
        // The cached auto-commit statement is closed here; a statement prepared for the
        // non-auto-commit form is closed just below.
        crtq_stmt.close();
      }
      catch (Exception e1) { }

      try {
        if (crt_qConn != crtq_stmt) crt_qConn.close();
      }
      catch (Exception e1) { }

      crtq_stmt = null;

      AQOracleDebug.traceEx(3, "AQOracleQueueTable.createQueue", e);
      throw new AQOracleSQLException(e);
    }

    // Queue kind passed on is 2 for a RAW payload table and 1 for any other payload type.
    if( this.property.getPayloadType().equalsIgnoreCase("RAW") ) {
    aq_queue = new AQOracleQueue(aq_sess, owner, name, this.name, property,
            2, this.property.getPayloadType(), this.property.isSecure());
    }
    else {
    aq_queue = new AQOracleQueue(aq_sess, owner, name, this.name, property,
            1, this.property.getPayloadType(), this.property.isSecure());
    }
    return aq_queue;
  }


  /**
   * Drop a queue table 
   * 
   * force  - specifies whether to force it (drop even if the queue table is not empty).
  **/ 

  public void drop(boolean force) throws AQException {

    CallableStatement drp_qCstat = null;
    Connection dbconn = null;
    String qname = "";
    int commit = 1;
    int cachesize = 0;
    String who = "false";
    String ag = "true";

    if (name == null || name.equals(""))
      AQUtil.throwAQEx(188);

    if (owner != null && !owner.equals("")) 
      qname = owner + "." + name;
    else
      qname = name;

    try {
      try {
        dbconn = aq_sess.getDBConnection();
      } catch (Exception e) {
        AQUtil.throwAQEx(188);
      }

      // force and auto_commit are written into the SQL text as literals, so only the fixed words
      // true and false ever reach it.
      if (force == true) who = "true"; else who = "false";
      if (commit == 0) ag = "false"; else ag = "true";

          drp_qCstat = dbconn.prepareCall(
                        "begin dbms_aqadm.drop_queue_table(" 
                                        + "queue_table => ?,"
                                        + " force => " + who + ","
                                        + " auto_commit => " + ag
                                        + "); end;"
                                                        );
          drp_qCstat.setString(1, qname);

	  ((OracleCallableStatement) drp_qCstat).executeQuery();

	  try { drp_qCstat.close(); } catch (Exception e) {  }
    }

    catch (SQLException e) {
      AQOracleDebug.traceEx(3, "AQOracleQueueTable.drop", e);

    // Close callable statement and throw AQ exception
    try { drp_qCstat.close(); } catch (Exception e1) {  }

    throw new AQOracleSQLException(e);
    }

    // After a successful drop the session is dropped as well, so later calls on this object that
    // need the session fail.
    aq_sess = null;
  }


  /**
   * Drop a queue 
   * 
   * queue_name  - queue name to drop
  **/ 

  public void dropQueue(String queue_name) throws AQException {

    CallableStatement drp_qCstat = null;
    Connection dbconn = null;
    String qname = "";
    String who = "false";
    String ag = "true";
    int commit = 1;

    // The owner prefix makes the name schema qualified, for example owner SCOTT and queue Q1 give
    // SCOTT.Q1.
    if (owner != null && !owner.equals(""))
      qname = owner + "." + queue_name;
    else
      qname = queue_name;

    // don't allow schema specification in the queue here
    if (queue_name.indexOf(".") != -1) {
        AQUtil.throwAQEx(178, queue_name);
    }

    /* Connect to the database */
    try {
      try {
        dbconn = aq_sess.getDBConnection();
      } catch (Exception e) {
        AQUtil.throwAQEx(188);
      }

      // Gets the connection a second time, after the guarded call above has already succeeded.
      dbconn = aq_sess.getDBConnection();

      if (commit == 0) ag = "false"; else ag = "true";

          drp_qCstat = dbconn.prepareCall(
                               "begin dbms_aqadm.drop_queue(" 
			        + "queue_name => ?,"
				+ " auto_commit =>"+ ag
			        + "); end;");

          drp_qCstat.setString(1, qname);

          drp_qCstat.execute();

          try {
            drp_qCstat.close();
          } catch (Exception e) {  }
    } catch (SQLException e) {
      AQOracleDebug.traceEx(3, "AQOracleQueue.dropQueue", e);

      // Close callable statement and throw AQ exception
      try {
        drp_qCstat.close();
      } catch (Exception e1) {  }

      throw new AQOracleSQLException(e);
    }
  }


  /**
   * Finalize the queue table. Invokes close() method.
  **/ 

  public void finalize() {
    try {
      close();
    }
    catch (Exception e) {  }
  }


  /** 
   * Get the AQ session associated with the queue table
   *
   * return  - AQSession object
  **/ 

  public AQSession getAQSession() { return aq_sess; }


  /** 
   * Get the name of the queue table
   *
   * return  - queue table name
  **/ 

  public String getName() throws AQException { 
    return name; 
  }


  /** 
   * Get the owner of the queue table   
   *
   * return  - owner of the queue table
  **/ 

  public String getOwner() throws AQException { 
    return owner; 
  }


  /** 
   * Get the properties of the queue table, connects to the database.
   *
   * return  - queue table property
  **/ 

  public AQQueueTableProperty getProperty() throws AQException {
    Connection dbconn = null;

    ResultSet rs = null; 

    String s1, s2, s3, s4, s5, s6, s7;
    String s12;
    String A_owner = null;

    try {
        try {
          dbconn = aq_sess.getDBConnection();
        } catch (Exception e) {
         AQUtil.throwAQEx(188);
        }

      /* Check if an owner was specified */

      if (owner != null && !owner.equals("")) 
        A_owner = owner;

      if (A_owner != null) {
        // owner known: query all_queue_tables by owner and name
        try {

        // Statements are prepared once and reused with cleared parameters; on a SQL error they are
        // closed and set to null so the next call prepares a fresh one.
        if (allqto_stmt == null) {
          if (aq_sess.is92compatible()) {
	  allqto_stmt = dbconn.prepareCall(
	  "select queue_table, type, object_type, sort_order, recipients, message_grouping, user_comment, compatible, primary_instance, secondary_instance, owner, secure"
	     + " from all_queue_tables" 
	     + " where owner = ? and queue_table = ?" 
	   );
          } else {
	  allqto_stmt = dbconn.prepareCall(
	  "select queue_table, type, object_type, sort_order, recipients, message_grouping, user_comment, compatible, primary_instance, secondary_instance, owner"
	     + " from all_queue_tables" 
	     + " where owner = ? and queue_table = ?" 
	   );
          }
        }
        else 
          allqto_stmt.clearParameters();
        
        // Dictionary names are stored in upper case, so both keys are upper-cased before matching.
        allqto_stmt.setString(1,A_owner.toUpperCase());
        allqto_stmt.setString(2,name.toUpperCase());
        rs = allqto_stmt.executeQuery();

        } catch (SQLException e) {
            AQOracleDebug.traceEx(3, "AQOracleQueueTable.getProperty-1", e);

	    try { allqto_stmt.close(); } catch (Exception e2) { }
            allqto_stmt = null;

	    throw e; 
        }
      }
      else {
        // no owner: query all_queue_tables by name only
        try {

            if (A_owner == null) {
             if (allqt_stmt == null) {
             if (aq_sess.is92compatible()) {
             allqt_stmt = 
             dbconn.prepareCall("select queue_table, type, object_type, sort_order," 
                     + " recipients, message_grouping, user_comment, compatible," 
		     + " primary_instance, secondary_instance, owner, secure"
		     + " from all_queue_tables" 
		     + " where queue_table = ?"
		     );
             } else {
             allqt_stmt = 
             dbconn.prepareCall("select queue_table, type, object_type, sort_order," 
                     + " recipients, message_grouping, user_comment, compatible," 
		     + " primary_instance, secondary_instance, owner"
		     + " from all_queue_tables" 
		     + " where queue_table = ?"
		     );
             }
             }
             else
               allqt_stmt.clearParameters();
             allqt_stmt.setString(1,name.toUpperCase());
             rs = allqt_stmt.executeQuery();
            }
          } catch (SQLException e) {
            /* catch exception, close stmt, and throw exception */
            try { allqt_stmt.close(); } catch (Exception e1) { }
            allqt_stmt = null;

            AQOracleDebug.traceEx(3, "AQOracleQueueTable.getProperty-2", e);
            throw e; 
          }
      }

        // The result set is positioned on the first matching row; the column indexes below follow
        // the select list order, with type at 2 and object_type at 3.
        if (rs != null && rs.next()) {

          /* apply values to the queuetabe property */

          s1 = rs.getString(2);

          // A RAW queue table has no object type, so column 3 is read only for object payloads.
          if (s1.equals("RAW")) 
	    property = new AQQueueTableProperty("RAW");
          else {
            s2 = rs.getString(3);
	    property = new AQQueueTableProperty(s2);
          }

          s3 = rs.getString(4);
          property.setSortOrder(s3);

          s4 = rs.getString(5);
          if (s4.equals("SINGLE")) property.setMultiConsumer(false);
          else property.setMultiConsumer(true);

          s5 = rs.getString(6);
          // Only TRANSACTIONAL changes grouping; any other value keeps the property's default.
          if (s5.equals("TRANSACTIONAL")) property.setMessageGrouping(1); 

          if (rs.getString(7) != null) {
            s6 = rs.getString(7);
            property.setComment(s6);
          }

          s7 = rs.getString(8);
          property.setCompatible(s7);
          property.setPrimaryInstance(rs.getInt(9));
          property.setSecondaryInstance(rs.getInt(10));

          // Column 12 (secure) is selected only when the session is 9.2 compatible, so it must be
          // read only under the same check or the column index is out of range.
          if (aq_sess.is92compatible()) {
	  s12 = rs.getString(12);
          AQOracleDebug.trace(5, "AQOracleQueueTable.getProperty", "Secure queue table: " + s12);

          if (s12.equalsIgnoreCase("YES")) {
             property.setSecure(true);
          }

          }

        }
      else {
        // q does not exist
        if (A_owner != null) {
          // Owner was explicitly specified, so use it in the exception message
          AQUtil.throwAQEx(173, A_owner + "." + name);
        } else {
          // Owner was not explicitly specified, so do not use it in exception message
          AQUtil.throwAQEx(173, name);
        }
      }

        // A second row means the name matched queue tables under more than one owner; this can
        // only happen on the query by name alone, and the caller is told to give the owner.
        if (rs.next()) { 
           if (A_owner != null)
             // Owner was explicitly specified
             AQUtil.throwAQEx(172, "");
           else
             // Owner was not explicitly specified, so provide a message indicating that the owner should should be specified 
             AQUtil.throwAQEx(172, "(must specify owner)");
        }

      /* drop the rs */
      try { 

       if (rs != null)
        rs.close();

      } catch (Exception e) {  }

    } catch (SQLException e) {

      try {if (rs != null) { rs.close(); rs = null; } } catch (Exception e1) {  }

      AQOracleDebug.traceEx(3, "AQOracleQeueueTable.getProperty-3", e);
      throw new AQOracleSQLException(e);

    } /* catch ends */

    // Returns the newly built property, which also replaces the cached one used by
    // getProperty(true).
    return property;
  }

  /** 
   * Get the properties of the queue table
   *
   * useCached  - use cache or not. If set, use cache.
   *
   * return  - queue table property
  **/

  public AQQueueTableProperty getProperty(boolean useCached) throws AQException {

    // true returns the property held in memory without a database round trip; it may differ from
    // the stored table.
    if (useCached == true) {
        AQOracleDebug.trace(5, "AQOracleQueueTable.getProperty", "return cached prop");
	return property;
    }

    AQOracleDebug.trace(5, "AQOracleQueueTable.getProperty", "get prop from db");
    return getProperty();

  }


  public Reference getReference()
  {
    // Creates a JNDI reference that names the factory class used to rebuild this object; it stores
    // no address data.
    Reference ref = new Reference("oracle.AQ.AQOracleQueueTable","oracle.AQ.AQOracleQueueTableFactory",null);
    return ref;
  }


  /** 
   * Get the enabled multiconsumer feature for the queuetable
   *
   * return  - multi_consumer. 
  **/ 

  public boolean isMulticonsumerEnabled() throws AQException {
    return multi_consumer;
  }

  public boolean isSecure() {
    return property.isSecure();
  }


  //
  // Private Methods
  //

  /** 
   * Set the AQ session associated with the queue table.
   *
   * aq_sess  - AQ oracle session
  **/ 

  private void setAQSession(AQOracleSession aq_sess) throws AQException {
    if (aq_sess != null) {
      this.aq_sess = aq_sess;
    }
    else {
      AQUtil.throwAQEx(194);
    }
  }


  /** 
   * Set the name of the queue table.   
   *
   * name  - name of the queue table.
  **/ 

  void setName(String name) throws AQException {
    if (name == null || name.equals("")) {
        AQUtil.throwAQEx(179, "");
    }

    // don't allow schema specification in the table here
    if (name.indexOf(".") != -1) {
        AQUtil.throwAQEx(179, name);
    }

    this.name = name;
  }
  
  
  /** 
   * Set the owner for the queue table.   
   *
   * owner  - owner of the queue table.
  **/ 

  void setOwner(String owner) throws AQException {
    this.owner = owner;
  }


  /** 
   * Set the property for the queue table.   
   *
   * property  - property of the queue table.
  **/

  void setProperty(AQQueueTableProperty property) throws AQException {
    this.property = property;
  }

  
  /** 
   * Return the string format for the queue table instance
   *
   * return  - string format for the queue table instance
  **/

  public String toString() {
    StringBuffer sb = new StringBuffer();

    /* print the oracleAQqueue table name and owner */

    sb.append("[AQQueueTable]");
    sb.append("\n  owner            : " + owner);
    sb.append("\n  name             : " + name);

    if (property != null)
    sb.append("\n" + property.toString());

    if (aq_sess != null)
    sb.append("\n" + aq_sess.toString());

    sb.append("\n");

    return sb.toString();
  }


} // AQOracleQueueTable ends
