/*
 * Provides a JMS session over queues and topics held in an AQ database. It runs PL/SQL calls and
 * AQ API calls over one JDBC connection, which it takes from an AQjmsGeneralDBConnection when it
 * is built. The factory methods check destinations, turn selector strings into AQjmsSelector
 * objects and hand off to AQjmsConsumer, AQjmsProducer, the browser classes and the message
 * classes, recording every consumer in cons_list. Enqueue, dequeue and subscriber-admin statements
 * are prepared on first use and reused through clearParameters; their shape follows dbversion
 * through the isNNcompatible checks, markClosed cancels them and localClose closes them. Commit,
 * rollback and recover act on the JDBC connection and then restart every tracked consumer. Durable
 * subscriptions are tracked in the database, in m_subt and m_ndsubs, and in compliant mode also in
 * the shared AQjmsClientSubscriberMap.
 */
package oracle.jms;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import oracle.AQ.AQDriverManager;
import oracle.AQ.AQException;
import oracle.AQ.AQOracleAdmin;
import oracle.AQ.AQOracleAgent;
import oracle.AQ.AQOracleQueue;
import oracle.AQ.AQOracleQueueTable;
import oracle.AQ.AQOracleSession;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleTypes;

/**
 * Serves both the queue and the topic JMS interfaces, and sess_type decides which half is usable.
 * Several queue-only methods refuse type 20 and several topic-only methods refuse type 10, each
 * with error 234. Type 30 passes both kinds of check.
 */
public class AQjmsSession extends AQjmsObject implements javax.jms.QueueSession,
		javax.jms.TopicSession {
	/**
	 * Value returned by getCloseCheckInterval. setCloseCheckInterval only replaces it with values
	 * of 1 or more, so it never drops below 1.
	 */
	int cl_check_interval = 120;
	/**
	 * A null here means the session is closed. isSessionClosed sets it to null once the database
	 * connection is found closed, and localClose sets it to null at the end.
	 */
	AQjmsConnection jms_conn;
	/**
	 * When the session is neither transacted nor in an emulated global transaction, the
	 * constructor replaces any value other than the three JMS acknowledge modes with
	 * AUTO_ACKNOWLEDGE.
	 */
	int ack_mode;
	boolean transacted;
	/**
	 * Holds 10, 20 or 30 as explained in the constructor. Any other code is refused, so the field
	 * keeps one of these three values.
	 */
	int sess_type;
	/**
	 * Subscriber and agent admin statements, prepared on first use and then reused. When one fails
	 * with an SQL error it is closed and set to null, so the next call prepares it again.
	 * cancelAllStatements cancels these statements and localClose closes them.
	 */
	private CallableStatement rems_stmt, adds_stmt, alts_stmt, bind_stmt, ubnd_stmt, chks_stmt;
	/**
	 * Each consumer is stored as both key and value, so the table works as a set. restartConsumers
	 * and setMessageListener walk it, and removeConsumer takes entries out.
	 */
	private Hashtable cons_list;
	/**
	 * Volatile, because markClosed may set it on another thread while isSessionClosed reads it
	 * without a lock as its quick first test.
	 */
	private volatile boolean close_in_progress;
	private javax.jms.QueueBrowser queue_browser;
	/**
	 * The session-wide listener. While it is set, creating a consumer or subscriber fails with
	 * error 107, and pollMessage uses it before the consumer's own listener.
	 */
	private javax.jms.MessageListener privileged_listener;
	/**
	 * The OCI environment, error and service-context handles, at indexes 0, 1 and 2, read as
	 * numbers from the connection's properties. getOCIHandles compares them to the fresh values to
	 * see whether the native context must be rebuilt.
	 */
	long[] oci_handles = new long[3];
	/**
	 * The native AQ context returned by ociinit; 0 means none exists. hasOciAQContext,
	 * freeOCIHandles and markClosed all test it against 0.
	 */
	long oci_aq_cntxt = 0;
	/**
	 * The version code of the database, read from the connection. Every isNNcompatible check and
	 * genMsgCompatible compare against it. For example, 9202 passes is82compatible, is92compatible
	 * and genMsgCompatible but fails is10compatible.
	 */
	short dbversion;

	// JMS Statements
	OracleCallableStatement st_text = null, st_bytes = null, st_map = null, 
		st_stream = null, st_object = null, st_adt = null, st_adt_rep = null,
			deq_stmt = null;
	
	/**
	 * One cached array statement per JMS payload type for each direction. getArrayEnqueueStmt and
	 * getArrayDequeueStmt pick one by the payload type name.
	 */
	OracleCallableStatement
					st_array_enqueue = null,
					st_array_text_enqueue = null,
					st_array_bytes_enqueue = null,
					st_array_stream_enqueue = null,
					st_array_map_enqueue = null,
					st_array_object_enqueue = null,
					st_array_dequeue = null,
					st_array_text_dequeue = null,
					st_array_bytes_dequeue = null,
					st_array_stream_dequeue = null,
					st_array_map_dequeue = null,
					st_array_object_dequeue = null;

	/**
	 * The JDBC connection of genConn. All SQL of the session runs on it, and localClose sets it to
	 * null.
	 */
	Connection db_conn = null;
	/**
	 * Only set by setDeqStmtCachingFlag and read by isDeqStmtCachingEnabled in the code shown.
	 */
	boolean cache_deq_stmt = false;

	/**
	 * Static, so it is shared by every session of the class. It only becomes true once a library
	 * has been loaded on Windows or OpenVMS; on other systems it stays false and the load step
	 * does nothing.
	 */
	static boolean loaded_library = false;

	/**
	 * Maps each non-durable topic consumer to the subscriber name generated for it. removeConsumer
	 * uses this to drop that subscriber from the database.
	 */
	private Hashtable m_ndsubs = new Hashtable(); // List of non-durable
													// subscriptions
	private Hashtable m_subt = new Hashtable(); // list of subscription name to
												// topic

	private final Object m_sync = new Object();
	/**
	 * Guards the check-then-clear of jms_conn in isSessionClosed, so that only one thread does the
	 * check and clears the field.
	 */
	private final Object m_consync = new Object(); // Lock for connection
													// state checks
	private boolean compliant = AQjmsConstants.IS_COMPLIANT;
	/**
	 * Set only while localClose runs. checkSessionStarted lets this thread through even though the
	 * session already reports itself closed.
	 */
	private java.lang.Thread closingThread = null;
	/**
	 * Owns db_conn. localClose closes it, and preClose asks it whether the connection is external
	 * before rolling back.
	 */
	AQjmsGeneralDBConnection genConn = null;

	/**
	 * The last name given to diffSubName, which compares against it without regard to case.
	 */
	private String prevSubName = null;

	/**
	 * Built only when AQjmsConstants.useEmulatedXA() is true. When it is null, inGlobalTrans
	 * reports false and checkForGlobalTxn does nothing.
	 */
	private EmulatedXAHandler xaHandler;

	/**
	 * The lock object for m_inlis. startListener, stopListener and inListener all synchronize on
	 * it.
	 */
	private java.lang.Boolean m_lsync = new Boolean(true); // synchronize
															// listener usage
	private boolean m_inlis = false; // message listener is executing

	/**
	 * Subscriber names are cut to 30 characters, and temporary queue and queue table names to 24,
	 * by chopit.
	 */
	static final private int MAX_SUBSCRIBER_LEN = 30, MAX_QUEUE_NAME_LEN = 24,
			MAX_QUEUETABLE_NAME_LEN = 24;

	/**
	 * Builds the session on the given general connection, checks the type and acknowledge mode,
	 * registers OCI handles, turns off auto-commit, and finally attaches itself to the JMS
	 * connection.
	 */
	AQjmsSession(AQjmsConnection conn,
			int ack, boolean trans, int type, AQjmsGeneralDBConnection ours)
			throws JMSException {

		// Passes the connection to AQjmsObject, which provides lock, unlock, checkClosed and close
		// to this class.
		super("Session", conn);

		jms_conn = conn;
		ack_mode = ack;
		transacted = trans;
		// The connection's setting replaces the default from AQjmsConstants, so every session of
		// one connection agrees on compliant mode.
		compliant = conn.getCompliant();

		genConn = ours;
		// All later SQL, including transaction control, runs on this one JDBC connection.
		db_conn = ours.getDBConnection();

                // Must be read before getOCIHandles runs further down, because ociinit takes
                // dbversion as an argument.
                dbversion = ((AQjmsConnection)conn).getDBVersion();

		AQjmsOracleDebug.trace(5, "AQjmsSession.constructor", "dbversion=" +
		dbversion);

		// Set to null so each statement is prepared lazily, on the first call that needs it.
		rems_stmt = adds_stmt = alts_stmt = bind_stmt = ubnd_stmt = chks_stmt = null;

		// 10 = queue session, 20 = topic session, 30 = unified session
		if ((type != 10)
				&& (type != 20)
				&& (type != 30)) {

			// A type code other than 10, 20 or 30 is refused with error 122, and sess_type is only
			// assigned in the else branch.
			AQjmsOracleDebug.trace(1, "AQjmsSession.constructor1",
					"Invalid type - not a Queue or Topic");
			AQjmsError.throwEx(122, "invalid type"); // ex
		} else
			sess_type = type;

		// The handler must exist before the acknowledge check below, because isInTransaction asks
		// inGlobalTrans, which reads xaHandler.
		if (AQjmsConstants.useEmulatedXA())
			xaHandler = new EmulatedXAHandler(db_conn);
		else
			xaHandler = null;

		// Inside a transaction the passed mode is kept as it is. Outside one, any mode other than
		// AUTO, CLIENT or DUPS_OK becomes AUTO_ACKNOWLEDGE; for example, a session that is not
		// transacted and passes 0 ends up with AUTO_ACKNOWLEDGE.
		if (!isInTransaction(true)
				&& ((ack_mode != javax.jms.Session.AUTO_ACKNOWLEDGE)
						&& (ack_mode != javax.jms.Session.CLIENT_ACKNOWLEDGE)
				&& (ack_mode != javax.jms.Session.DUPS_OK_ACKNOWLEDGE))) {
			AQjmsOracleDebug
					.trace(1, "AQjmsSession.constructor1",
							"Wrong ACKOWLEDGE MODE: ack_mode, setting it to AUTO_ACKNOWLEDGE");
			ack_mode = javax.jms.Session.AUTO_ACKNOWLEDGE;
		}

		// Fresh tracking state for consumers, listener and browser, before the session is
		// attached.
		cons_list = new Hashtable();
		close_in_progress = false;
		queue_browser = null;
		privileged_listener = null;
		cache_deq_stmt = false;

		AQjmsOracleDebug.trace(3, "AQjmsSession.constructor1",
				"oci enabled = " + AQDriverManager.isOciAQEnabled());

		// Needs jms_conn, db_conn and dbversion already set. It returns early unless the driver is
		// OCI and the native path is enabled.
		getOCIHandles(); // Register the OCI service and error handles

		// Set Auto Commit false
		if (!((oracle.jdbc.OracleConnection) db_conn).getUsingXAFlag())
			try {
				// With auto-commit off, commit, rollback and the acknowledge logic decide when
				// dequeues become final. The step is skipped for XA connections, where the XA flag
				// is set.
				db_conn.setAutoCommit(false);
			} catch (SQLException sql_ex) {
				AQjmsError.throwEx("can not set autocommit for the db connection", sql_ex);
			}
		// Attach the session to the underlying connection.
		conn.attach(this);
	}

	/**
	 * Registers the agent as a subscriber of the topic through dbms_aqjms.aq$_add_subscriber. The
	 * number of arguments (3, 4 or 5) depends on dbversion. Unless verifyExists is true, it also
	 * returns a new consumer for the subscriber and tracks it; with verifyExists true it only
	 * registers and returns null, which is how createRemoteSubscriber uses it.
	 */
	private synchronized TopicSubscriber addDurableSubscriber(
			javax.jms.Topic topic, AQjmsAgent agent, AQjmsSelector sel,
			boolean noLoc, Object base_message, boolean verifyExists,
			String ruleBased) throws JMSException {

		String subs_name = "", subs_addr = "";
		java.lang.Object subs_protocol = null;
		java.util.Hashtable type_map = null;
		java.lang.Object agentObject = null;
		int prot = 0;
		String rule;
		java.lang.Object queue_signature = null;
		java.sql.Connection default_conn = null;

		rule = null;

		// Getting the connection first means a closed session is refused before the arguments are
		// checked.
		default_conn = getDBConnection();

		// validate input parameters first

		if (topic == null) {
			AQjmsError.throwInvalidDestEx(166);
		}

		// Only AQjmsDestination objects that report isTopic are accepted; anything else gets error
		// 126.
		if (!(topic instanceof AQjmsDestination)
				|| !(((AQjmsDestination) topic).isTopic())) {
			AQjmsError.throwInvalidDestEx(126);
		}

		if (agent == null) {
			AQjmsError.throwEx(105);
		}

		try
		// protect the SQL code
		{
			subs_name = agent.getName();

			subs_addr = agent.getAddress();

			prot = agent.getProtocol();

			String topic_name = ((AQjmsDestination) topic).getCompleteName();

					// prepare type map for the remote agent record

			try {
				// Error 112 if the connection's type map cannot be read.
				type_map = (Hashtable) ((OracleConnection) default_conn).getTypeMap();
			} catch (Exception ex) {
				AQjmsError.throwEx(112);
			}
			try {
				// Maps the SQL agent type to AQOracleAgent so the agent can be bound below as a
				// STRUCT with setObject. Failure to load the class gives error 146.
				type_map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
			} catch (Exception ex) {
				AQjmsError.throwEx(146,ex);
			}

			// The database-side form of the agent, built from the name, address and protocol read
			// above.
			AQOracleAgent oa = new AQOracleAgent(subs_name, subs_addr, prot);

			// construct the stored procedure call

			if (sel != null) {
				if (sel.getSelectorType() == 10) {
					rule = sel.getRule();
					AQjmsOracleDebug.trace(5, "AQjmsSession.addDurableSubscriber", "Rule: " + rule);
				} else if (sel.getSelectorType() == 40) {
					rule = sel.getAdtRule();
				}
			}

			// The argument count is fixed when the statement is first prepared. For example,
			// dbversion 9200 gives 5 placeholders, 8200 gives 4, and lower versions give 3. Later
			// calls only clear the parameters.
			if (adds_stmt != null) {
				adds_stmt.clearParameters();
			} else {
				if (is92compatible())  {
					AQjmsOracleDebug.trace(5, "AQjmsSession.addDurableSubscriber", "before add_sub-92");
					adds_stmt = default_conn
						.prepareCall("begin dbms_aqjms.aq$_add_subscriber" + "(?, ?, ?, ?, ?); end;");
				} else if (is82compatible())  {
					AQjmsOracleDebug.trace(5, "AQjmsSession.addDurableSubscriber", "before add_sub-82");
					adds_stmt = default_conn
						.prepareCall("begin dbms_aqjms.aq$_add_subscriber" + "(?, ?, ?, ?); end;");
				} else {
					AQjmsOracleDebug.trace(5, "AQjmsSession.addDurableSubscriber", "before add_sub-81");
					adds_stmt = default_conn
						.prepareCall("begin dbms_aqjms.aq$_add_subscriber" + "(?, ?, ?); end;");
				}
			}

			// Position 1 takes the full topic name from getCompleteName.
			adds_stmt.setString(1, topic_name);

			adds_stmt.setObject(2, oa, OracleTypes.STRUCT);

			adds_stmt.setString(3, rule);

			// Positions 4 and 5 are bound under the same version tests used at prepare time, so
			// the bound count always matches the placeholders. Position 5 carries 1 for a secure
			// topic and 0 otherwise.
			if( is82compatible())  {
				adds_stmt.setString(4, ruleBased);

				if (is92compatible()) {
					if (((AQjmsDestination) topic).isSecure())
						adds_stmt.setInt(5, 1);
					else
						adds_stmt.setInt(5, 0);
				}
			}


			// now EXECUTE
			adds_stmt.execute();
		} catch (SQLException ex) {
			// Drops the cached statement after any SQL error, so the next call prepares a new one;
			// close errors are ignored.
			try {adds_stmt.close();} catch (Exception xx){}
			adds_stmt=null;
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.addDurableSubscriber", ex);

			throw new AQjmsException(ex);
		}

		// We have to hash this Consumer somewhere
		TopicSubscriber dsc = null;

		// The consumer is built with destination type 20, mode 3 and the subscriber name, together
		// with the caller's selector, noLocal flag and transformation.
		if (!verifyExists) {

			dsc = new AQjmsConsumer(this, topic,
					20,
					3, subs_name,
					base_message, sel, ruleBased, noLoc);

			// Tracked so that commit, rollback and listener changes reach this consumer.
			cons_list.put(dsc, dsc);
		}

		return dsc;
	}

	/**
	 * Calls dbms_aqadm.alter_aq_agent with a statement prepared per call and closed before
	 * returning, on success and on SQL failure alike.
	 */
	public void alterAQAgent(String agent_name, boolean enable_http,
			boolean enable_smtp, String certificate_location)
			throws JMSException {

		CallableStatement _stmt = null;
		java.sql.Connection default_conn = null;
		String enb_smtp = "false", enb_http = "false";

		AQjmsOracleDebug.trace(4, "AQjmsSession.alterAQAgent", "entry");

		// A null agent name is refused with error 229, naming the parameter.
		if (agent_name == null)
			AQjmsError.throwEx(229, "agent_name");

		if (enable_http)
			enb_http = "true";

		if (enable_smtp)
			enb_smtp = "true";

		try {
			default_conn = getDBConnection();

			// The two flags go into the PL/SQL text as the literals true or false, because only
			// those two words can come from the booleans above. The name and the certificate
			// location are bound.
			_stmt = default_conn
					.prepareCall(new StringBuffer()
							.append("begin dbms_aqadm.alter_aq_agent("
									+ "agent_name=> ?, "
									+ "certificate_location => ?, "
									+ "enable_http => ").append(enb_http).append(", enable_smtp => ").append(
											enb_smtp).append("); end;")
							.toString());

			_stmt.setString(1, agent_name);

			_stmt.setString(2, certificate_location);

			_stmt.execute();

			try {
				_stmt.close();
			} catch (Exception x) {
			}
		} catch (SQLException ex) {
			try {
				_stmt.close();
			} catch (Exception xx) {
			}
			throw new AQjmsException(ex);
		}

AQjmsOracleDebug.trace(4, "AQjmsSession.alterAQAgent", "exit");
	}

	/**
	 * Same flow as addDurableSubscriber, but calls dbms_aqjms.aq$_alter_subscriber through the
	 * cached alts_stmt. createRemoteSubscriber, createSubInCompliantMode and createSubInOldMode
	 * use it when the subscriber must be changed rather than added.
	 */
	private synchronized TopicSubscriber alterDurableSubscriber(
			javax.jms.Topic topic, AQjmsAgent agent, AQjmsSelector sel,
			boolean noLoc, Object base_message, boolean verifyExists,
			String ruleBased) throws JMSException {

		String subs_name = "", subs_addr = "";
		java.lang.Object subs_protocol = null;
		java.util.Hashtable type_map = null;
		java.lang.Object agentObject = null;
		int prot = 0;
		String rule;
		java.lang.Object queue_signature = null;
		java.sql.Connection default_conn = null;

		rule = null;

		default_conn = getDBConnection();

		// validate input parameters first

		if (topic == null) {
			AQjmsError.throwInvalidDestEx(166);
		}

		if (!(topic instanceof AQjmsDestination)
				|| !(((AQjmsDestination) topic).isTopic())) {
			AQjmsError.throwInvalidDestEx(126);
		}

		if (agent == null) {
			AQjmsError.throwEx(105);
		}

		try
		// protect the SQL code
		{
			subs_name = agent.getName();

			subs_addr = agent.getAddress();

			prot = agent.getProtocol();

			String topic_name = ((AQjmsDestination) topic).getCompleteName();

					// prepare type map for the remote agent record

			try {
				type_map = (Hashtable) ((OracleConnection) default_conn).getTypeMap();
			} catch (Exception ex) {
				AQjmsError.throwEx(112);
			}
			try {
				type_map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
			} catch (Exception ex) {
				AQjmsError.throwEx(146);
			}

			AQOracleAgent oa = new AQOracleAgent(subs_name, subs_addr, prot);

			// construct the stored procedure call

			if (sel != null) {
				// Uses the same rule choice as addDurableSubscriber: type 10 gives a JMS rule,
				// type 40 an ADT rule, and otherwise there is none.
				if (sel.getSelectorType() == 10) {
					rule = sel.getRule();
					AQjmsOracleDebug.trace(5,
							"AQjmsSession.alterDurableSubscriber", "Rule: " + rule);
				} else if (sel.getSelectorType() == 40) {
					rule = sel.getAdtRule();
					AQjmsOracleDebug.trace(5,
							"AQjmsSession.alterDurableSubscriber",
							"Alter Rule: " + rule);
				}
			}

			// The placeholder count follows dbversion at first preparation: 5 from 9200, 4 from
			// 8200, otherwise 3.
			if (alts_stmt != null) {
				alts_stmt.clearParameters();
			} else {
				if (is92compatible()) {
					alts_stmt = default_conn
							.prepareCall("begin dbms_aqjms.aq$_alter_subscriber"
									+ "(?, ?, ?, ?, ?); end;");
				} else if (is82compatible()) {
					alts_stmt = default_conn
							.prepareCall("begin dbms_aqjms.aq$_alter_subscriber"
									+ "(?, ?, ?, ?); end;");
				} else {
					alts_stmt = default_conn
							.prepareCall("begin dbms_aqjms.aq$_alter_subscriber"
									+ "(?, ?, ?); end;");
				}
			}

			alts_stmt.setString(1, topic_name);

			alts_stmt.setObject(2, oa, OracleTypes.STRUCT);

			alts_stmt.setString(3, rule);

			// Binds positions 4 and 5 only when the matching placeholders were prepared.
			if( is82compatible())  {
				alts_stmt.setString(4, ruleBased);

				if (is92compatible()) {
					if (((AQjmsDestination) topic).isSecure())
						alts_stmt.setInt(5, 1);
					else
						alts_stmt.setInt(5, 0);
				}
			}


			// now EXECUTE
			alts_stmt.execute();
			AQjmsOracleDebug.trace(5, "AQjmsSession.alterDurableSubscriber", "Alter Subscriber");
		} catch (SQLException ex) {
			// Dropping the cached statement after an SQL error forces it to be prepared again on
			// the next call.
			try {alts_stmt.close();} catch (Exception xx){}
			alts_stmt=null;
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.alterDurableSubscriber",
					ex);

			throw new AQjmsException(ex);
		}

		// We have to hash this Consumer somewhere
		TopicSubscriber dsc = null;

		// With verifyExists false, a consumer bound to the altered subscriber is created and
		// tracked, exactly as after an add.
		if (!verifyExists) {

			dsc = new AQjmsConsumer(this, topic,
					20,
					3, subs_name,
					base_message, sel, ruleBased, noLoc);

			cons_list.put(dsc, dsc);
		}

		return dsc;
	}

	/**
	 * Binds an agent with a certificate location through dbms_aq.bind_agent, on the cached
	 * bind_stmt.
	 */
	public void bindAgent(AQjmsAgent agent, String certificate_location)
			throws JMSException {

		java.lang.Object agentObject = null;
		java.util.Hashtable type_map = null;
		java.sql.Connection default_conn = null;

		default_conn = getDBConnection();

		// validate input parameters first

		if (agent == null) {
			AQjmsError.throwEx(105);
		}

		try
		// protect the SQL code
		{
			String subs_name = agent.getName();

			String subs_addr = agent.getAddress();

			int prot = agent.getProtocol();

					// prepare type map for the remote agent record

			try {
				type_map = (Hashtable) ((OracleConnection) default_conn).getTypeMap();
			} catch (Exception ex) {
				AQjmsError.throwEx(112);
			}
			try {
				type_map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
			} catch (Exception ex) {
				AQjmsError.throwEx(146,ex);
			}

			AQOracleAgent oa = new AQOracleAgent(subs_name, subs_addr, prot);

			// construct the stored procedure call

			if (bind_stmt != null) {
				bind_stmt.clearParameters();
			} else {
				// Named PL/SQL parameters, so the two bind positions follow the order written
				// here.
				bind_stmt = default_conn
						.prepareCall("begin dbms_aq.bind_agent"
								+ "(agent=>?, certificate_location=>?); end;");
			}

			bind_stmt.setObject(1, oa, OracleTypes.STRUCT);

			bind_stmt.setString(2, certificate_location);

			bind_stmt.execute();

		} catch (SQLException ex) {
			// After an SQL error the statement is closed and set to null so it is prepared again.
			try {bind_stmt.close();} catch (Exception xx){}
			bind_stmt=null;
			throw new AQjmsException(ex);
		}

	}

	/**
	 * Cancels each cached statement that exists, but neither closes nor clears it. markClosed
	 * calls this to interrupt database calls that may be running on other threads.
	 */
	void cancelAllStatements() throws java.sql.SQLException
	{
        	if (deq_stmt != null) deq_stmt.cancel();
        	if (rems_stmt != null) rems_stmt.cancel();
        	if (adds_stmt != null) adds_stmt.cancel();
        	if (alts_stmt != null) alts_stmt.cancel();
        	if (bind_stmt != null) bind_stmt.cancel();
        	if (ubnd_stmt != null) ubnd_stmt.cancel();
        	if (chks_stmt != null) chks_stmt.cancel();

        	if (st_text != null) st_text.cancel();
        	if (st_bytes != null) st_bytes.cancel();
        	if (st_map != null) st_map.cancel();
        	if (st_object != null) st_object.cancel();
        	if (st_stream != null) st_stream.cancel();
        	if (st_adt != null) st_adt.cancel();
        	if (st_adt_rep != null) st_adt_rep.cancel();
			if (st_array_enqueue != null) st_array_enqueue.cancel();
			if (st_array_text_enqueue != null) st_array_text_enqueue.cancel();
			if (st_array_bytes_enqueue != null) st_array_bytes_enqueue.cancel();
			if (st_array_stream_enqueue != null) st_array_stream_enqueue.cancel();
			if (st_array_map_enqueue != null) st_array_map_enqueue.cancel();
			if (st_array_object_enqueue != null) st_array_object_enqueue.cancel();

			if (st_array_dequeue != null) st_array_dequeue.cancel();
			if (st_array_text_dequeue != null) st_array_text_dequeue.cancel();
			if (st_array_bytes_dequeue != null) st_array_bytes_dequeue.cancel();
			if (st_array_stream_dequeue != null) st_array_stream_dequeue.cancel();
			if (st_array_map_dequeue != null) st_array_map_dequeue.cancel();
			if (st_array_object_dequeue != null) st_array_object_dequeue.cancel();
	}
	
	
	/**
	 * Only acts when emulated XA is on. When the handler's check returns true, every tracked
	 * consumer is restarted.
	 */
	void checkForGlobalTxn() throws javax.jms.JMSException {

		AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn", "entry");

		if (xaHandler == null)
			AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn",
					"oracle.jms.useEmulatedXA is off");
		else {
			AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn",
					"oracle.jms.useEmulatedXA is on");
			if (xaHandler.checkForGlobalTxn())
				restartConsumers();
		}

		AQjmsOracleDebug.trace(3, "AQjmsSession.checkForGlobalTxn", "exit");
	}

	/**
	 * A closed session is refused with illegal-state error 131, except on the thread running
	 * localClose, which must still reach session members while it closes.
	 */
	private void checkSessionStarted() throws JMSException {
		if (isSessionClosed()) {
			if (java.lang.Thread.currentThread() != closingThread)
				AQjmsError.throwIllegalStateEx(131, null);
		}
	}

	/**
	 * Asks dbms_aqjms.subscriber_exists whether the agent subscribes to the topic. The existence
	 * flag is the last out parameter: position 9 when dbversion is 10000 or more, else position 8.
	 * It returns true only when that flag is 1; every error, SQL or not, is traced and gives
	 * false, so callers cannot tell a missing subscriber from a failed check.
	 */
	synchronized boolean checkSubscriberExists(Topic topic, AQjmsAgent agent) {
		String subs_name = "", subs_addr = "";
		java.lang.Object s_protocol = null;
		java.util.Hashtable type_map = null;
		java.lang.Object agentObject = null;
		int prot = 0;
		java.lang.Object queue_signature = null;
		java.sql.Connection default_conn = null;
		int there = 0;
		String e_type = null, sub_name = null, rule = null;
		String trans = null;
		int ruleBased = 0;

		AQjmsOracleDebug.trace(5, "AQjmsSession.checkSubscriberExists", "entry");

		// The broad catch below also takes the exception from a null agent (error 105), so a null
		// agent returns false instead of throwing.
		try { // get any exception
			if (agent == null) {
				AQjmsError.throwEx(105);
			}

			default_conn = getDBConnection();

			subs_name = agent.getName();
			subs_addr = agent.getAddress();
			prot = agent.getProtocol();

			String topic_name = ((AQjmsDestination) topic).getCompleteName();

			// prepare type map for the remote agent record

			try {
				type_map = (Hashtable) ((OracleConnection) default_conn).getTypeMap();
			} catch (Exception ex) {
				AQjmsError.throwEx(112);
			}
			try {
				type_map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
			} catch (Exception ex) {
				AQjmsError.throwEx(146,ex);
			}

			AQOracleAgent oa = new AQOracleAgent(subs_name, subs_addr, prot);

			AQjmsOracleDebug.trace(5,
					"AQjmsSession.checkSubscriberExists",
					"subs_name: " + subs_name + " subs_addr: " + subs_addr + " subs_prot: " + prot);

			// construct the stored procedure call

			if (chks_stmt != null) {
				chks_stmt.clearParameters();
			} else {
				AQjmsOracleDebug.trace(5,
						"AQjmsSession.checkSubscriberExists",
						"before subs_exists t_name: " + topic_name);

				// The statement shape is fixed when it is first prepared: nine placeholders from
				// dbversion 10000, eight below.
				if (is10compatible()) {
					chks_stmt = default_conn
							.prepareCall("begin dbms_aqjms.subscriber_exists"
									+ "(?, ?, ?, ?, ?, ?, "
									+ "?, ?, ?); end;");
				} else {				
					chks_stmt = default_conn
							.prepareCall("begin dbms_aqjms.subscriber_exists"
									+ "(?, ?, ?, ?, ?, ?, "
									+ "?, ?); end;");
				}
			}

			chks_stmt.setString(1, topic_name);
			chks_stmt.setObject(2, oa, OracleTypes.STRUCT);
			// Position 3 is always bound to 1; positions 4 to 7 are out values that are registered
			// but never read here.
			chks_stmt.setObject(3, new Integer(1));
			chks_stmt.registerOutParameter(4, OracleTypes.NUMBER);
			chks_stmt.registerOutParameter(5, OracleTypes.VARCHAR);
			chks_stmt.registerOutParameter(6, OracleTypes.VARCHAR);
			chks_stmt.registerOutParameter(7, OracleTypes.VARCHAR);

			// the last parameter returns whether the subscriber exists
			if (is10compatible()) {
				// With the longer form, positions 8 and 9 are out values, and only 9 is read as
				// the existence flag.
				chks_stmt.registerOutParameter(8, OracleTypes.VARCHAR);
				chks_stmt.registerOutParameter(9, OracleTypes.NUMBER);
				chks_stmt.executeQuery();
				there = chks_stmt.getInt(9);
			} else {
				chks_stmt.registerOutParameter(8, OracleTypes.NUMBER);
				chks_stmt.executeQuery();
				there = chks_stmt.getInt(8);
			}
		} catch (SQLException sql_ex) {
			// Discards the cached statement so the next check prepares a new one.
			try {
				chks_stmt.close();
			} catch (Exception e) {
			}
			chks_stmt = null;
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.checkSubscriberExists-sqlex", sql_ex);

			there = 0;
		} catch (java.lang.Exception ex) {
			// Any other exception also yields false.
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.checkSubscriberExists-ex", ex);

			there = 0;
		};

		AQjmsOracleDebug.trace(5, "AQjmsSession.checkSubscriberExists",
				"exit s_exists=" + there);

		// Any value other than 1, including the 0 set on error, means the subscriber does not
		// exist.
		if (there == 1)
			return true;
		else
			return false;
	}
	/**
	 * Cuts the string to at most len characters; null or shorter strings come back unchanged. For
	 * example, chopit("abcdef", 4) gives "abcd".
	 */
	private static String chopit(String in, int len)
	{
	     if(in == null || in.length() <= len) return in;
	     AQjmsOracleDebug.trace(5, "AQjmsSession.chopit",in + " -> " + in.substring(0,len));
		   return in.substring(0,len);
	}

	/**
	 * Delegates to AQjmsObject.close.
	 */
	public void close() throws javax.jms.JMSException {
		super.close();
	}

	/**
	 * Only a transacted session may commit; otherwise it is illegal-state error 227. The commit
	 * runs under the object lock "commit", and the lock is released even if the commit fails.
	 */
	public void commit() throws javax.jms.JMSException {
		java.sql.Connection dconn = null;

		checkSessionStarted();

		if (transacted == false) {
			AQjmsError.throwIllegalStateEx(227, null);
		}

		// If the lock cannot be taken, the call fails with error 122.
		if (!lock("commit", -1)) {
			AQjmsError.throwEx(122);
		}

		// commitNoCheck does the commit and consumer restart; the finally block always releases
		// the lock.
		try {
			commitNoCheck();
		} finally {
			unlock("commit");
		}
	}
	
	/**
	 * Commits the JDBC connection and then restarts every tracked consumer. If the commit throws,
	 * the consumers are not restarted. commit and forceCommit call this under their locks.
	 */
	synchronized void commitNoCheck() throws JMSException {

		java.sql.Connection dconn = getDBConnection();

		try {

			// Commits everything done on the session's connection, both enqueues and dequeues.
			dconn.commit();
		} catch (java.sql.SQLException sql_ex) {
			throw new AQjmsException(sql_ex);
		}

		// Recall restart on all the listener/reciever consumers
		restartConsumers();
		
	}

	/**
	 * Creates an agent with HTTP and SMTP off and no certificate location.
	 */
	public void createAQAgent(String agent_name) throws JMSException {

AQjmsOracleDebug.trace(4, "AQjmsSession.createAQAgent-1", "entry");
    	createAQAgent(agent_name, false, false, null);
AQjmsOracleDebug.trace(4, "AQjmsSession.createAQAgent-1", "exit");
	}

	/**
	 * Calls dbms_aqadm.create_aq_agent, putting the two flags into the text as literals and
	 * binding the name and certificate. The statement is closed before returning.
	 */
	public void createAQAgent(String agent_name, boolean enable_http,
			boolean enable_smtp, String certificate_location)
			throws JMSException {

		CallableStatement _stmt = null;
		java.sql.Connection default_conn = null;
		String enb_smtp = "false", enb_http = "false";

		AQjmsOracleDebug.trace(4, "AQjmsSession.createAQAgent-2", "entry");

		if (agent_name == null)
			AQjmsError.throwEx(229, "agent_name");

		if (enable_http)
			enb_http = "true";

		if (enable_smtp)
			enb_smtp = "true";

		try {
			default_conn = getDBConnection();

			// Built per call and not cached, unlike the subscriber statements.
			_stmt = default_conn
					.prepareCall(new StringBuffer()
							.append("begin dbms_aqadm.create_aq_agent("
									+ "agent_name=> ?, "
									+ "certificate_location => ?, "
									+ "enable_http => ").append(enb_http).append(", enable_smtp => ").append(
											enb_smtp).append("); end;")
							.toString());

			_stmt.setString(1, agent_name);

			_stmt.setString(2, certificate_location);

			_stmt.execute();

			try {
				_stmt.close();
			} catch (Exception x) {
			}

		} catch (SQLException ex) {
			try {_stmt.close();} catch (Exception x){}

			throw new AQjmsException(ex);
		}

AQjmsOracleDebug.trace(4, "AQjmsSession.createAQAgent-2", "exit");
	}

	/**
	 * Creates an ADT message without a payload.
	 */
	public synchronized AdtMessage createAdtMessage()
			throws javax.jms.JMSException {
		return createAdtMessage(null);
	}

	/**
	 * Refused once the session is closed; the payload may be null.
	 */
	public synchronized AQjmsAdtMessage createAdtMessage(
			oracle.sql.CustomDatum adt_payload) throws javax.jms.JMSException {

		checkSessionStarted();

		AQjmsAdtMessage ret = new AQjmsAdtMessage(adt_payload);

		AQjmsOracleDebug.trace(5, "AQjmsSession.createAdtMessage",
				"return adt message");

		return ret;
	}

	/**
	 * Each short overload fills in the missing selector, ADT object or lock flag with null or
	 * false and calls the full queue version.
	 */
	public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue)
			throws javax.jms.JMSException {
		return createBrowser(queue, null, null, false);
	}

	public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue,
			Object o) throws javax.jms.JMSException {
		return createBrowser(queue, null, o, false);
	}

	public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue,
			String selector) throws javax.jms.JMSException {
		return createBrowser(queue, selector, null, false);
	}

	public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue,
			String selector, Object adt_o) throws javax.jms.JMSException {
		return createBrowser(queue, selector, adt_o, false);
	}

	/**
	 * Creates a browser on a queue. A locked browser uses mode 2 instead of 1. An empty selector
	 * means no selector. The selector kind is 2 when an ADT object is given, 3 when the queue's
	 * ADT type is SYS.ANYDATA, and 1 otherwise.
	 */
	public synchronized javax.jms.QueueBrowser createBrowser(
			javax.jms.Queue queue, String selector, Object adt_o,
			boolean locked) throws javax.jms.JMSException {

		javax.jms.QueueBrowser b;
		int mode = 1;
		AQjmsSelector sel = null;
		String ruleBased = null;

		checkSessionStarted();

		if (queue == null)
			throw new javax.jms.InvalidDestinationException(AQjmsError.getMessage(143));

		// Topic-only sessions (type 20) cannot browse queues.
		if (sess_type == 20) {
			AQjmsError.throwIllegalStateEx(234, null);
		}

		if (!(queue instanceof AQjmsDestination)
				|| !(((AQjmsDestination) queue).isQueue())) {
			AQjmsError.throwInvalidDestEx(125);
		}

		String qname = ((AQjmsDestination) queue).getCompleteName();

		// locked=true switches the browser from mode 1 to mode 2.
		if (locked) {
			mode = 2;
		}

		// The selector kind follows the payload: a given ADT object wins, then an ANYDATA queue,
		// then the default. For example, selector "x=1" on an ANYDATA queue with no ADT object
		// gets kind 3.
		if ((selector != null) && (!selector.equals(""))) {
			if (adt_o != null)
				sel = new AQjmsSelector(selector,
						10,
						2, is82compatible(), this.getCompliant());
			else if (((AQjmsDestination) queue).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
				sel = new AQjmsSelector(selector,
						10,
						3, 
						is82compatible(), this.getCompliant());
			else
				sel = new AQjmsSelector(selector,
						10,
						1, is82compatible(), this.getCompliant());
		}

		// The subscriber name is null, because a queue browser has no subscriber.
		b = new AQjmsQueueBrowser(this, queue,
				10, mode, null, sel, adt_o);

		return b;
	}

	public javax.jms.QueueBrowser createBrowser(javax.jms.Queue queue,
			String selector, boolean locked) throws javax.jms.JMSException {
		return createBrowser(queue, selector, null, locked);
	}

	/**
	 * Short topic overloads fill in selector, ADT object and lock flag and call the full topic
	 * version.
	 */
	public TopicBrowser createBrowser(javax.jms.Topic topic,
			String subscriber) throws javax.jms.JMSException {

		return createBrowser((javax.jms.Topic) topic, subscriber, null, null,
				false);
	}

	public TopicBrowser createBrowser(javax.jms.Topic topic,
			String subscriber, Object adt_o) throws javax.jms.JMSException {

		return createBrowser((javax.jms.Topic) topic, subscriber, null, adt_o,
				false);
	}

	public TopicBrowser createBrowser(javax.jms.Topic topic,
			String subscriber, Object adt_o, boolean locked)
			throws javax.jms.JMSException {

		return createBrowser((javax.jms.Topic) topic, subscriber, null, adt_o,
				locked);
	}

	public TopicBrowser createBrowser(javax.jms.Topic topic,
			String subscriber, String selector) throws javax.jms.JMSException {

		return createBrowser((javax.jms.Topic) topic, subscriber, selector,
				null, false);
	}

	public TopicBrowser createBrowser(javax.jms.Topic topic,
			String subscriber, String selector, Object adt_o)
			throws javax.jms.JMSException {

		return createBrowser((javax.jms.Topic) topic, subscriber, selector,
				adt_o, false);
	}

	/**
	 * Creates a browser on a topic for the named subscriber. It validates and builds the selector
	 * like the queue version, but passes destination type 20 and the subscriber name. Unlike the
	 * queue version, it does not check sess_type.
	 */
	public synchronized TopicBrowser createBrowser(
			javax.jms.Topic topic, String subscriber, String selector,
			Object adt_o, boolean locked) throws javax.jms.JMSException {
		TopicBrowser b;
		int mode = 1;
		AQjmsSelector sel = null;
		String ruleBased = null;

		checkSessionStarted();

		if (topic == null) {
			AQjmsError.throwEx(166);
		}

		if (!(topic instanceof AQjmsDestination)
				|| !(((AQjmsDestination) topic).isTopic())) {
			AQjmsError.throwInvalidDestEx(126);
		}

		String qname = ((AQjmsDestination) topic).getCompleteName();

		// locked=true selects mode 2, as for queue browsers.
		if (locked) {
			mode = 2;
		}

		// as for a topic receiver, the selector is a dequeue condition (a rule would not filter the browse)
		if ((selector != null) && (!selector.equals(""))) {
			if (adt_o != null)
				sel = new AQjmsSelector(selector,
						10,
						2, is82compatible(), this.getCompliant());
			else if (((AQjmsDestination) topic).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
				sel = new AQjmsSelector(selector,
						10,
						3, 
						is82compatible(), this.getCompliant());
			else
				sel = new AQjmsSelector(selector,
						10,
						1, is82compatible(), this.getCompliant());
		}

		// The subscriber name decides whose messages the browser sees on the topic.
		b = new AQjmsTopicBrowser(this, topic,
				20, mode, subscriber, sel, adt_o);

		return b;

	}

	public TopicBrowser createBrowser(javax.jms.Topic topic,
			String subscriber, String selector, boolean locked)
			throws javax.jms.JMSException {

		return createBrowser((javax.jms.Topic) topic, subscriber, selector,
				null, locked);
	}

	public TopicBrowser createBrowser(javax.jms.Topic topic,
			String subscriber, boolean locked) throws javax.jms.JMSException {

		return createBrowser((javax.jms.Topic) topic, subscriber, null, null,
				locked);
	}

	/**
	 * Refused once the session is closed.
	 */
	public javax.jms.BytesMessage createBytesMessage()
			throws javax.jms.JMSException {
		javax.jms.BytesMessage ret;

		checkSessionStarted();

		ret = new AQjmsBytesMessage(this);

		AQjmsOracleDebug.trace(5, "AQjmsSession.createBytesMesage",
				"returning bytes message");

		return ret;
	}

	/**
	 * Two-argument forms pass no ADT object, no transformation and noLocal false.
	 */
	public javax.jms.MessageConsumer createConsumer(
			javax.jms.Destination destination) throws javax.jms.JMSException {
		return createConsumer(destination, null, null, null, false);
	}

	public javax.jms.MessageConsumer createConsumer(
			javax.jms.Destination destination, String selector)
			throws javax.jms.JMSException {
		return createConsumer(destination, selector, null, null, false);
	}

	/**
	 * Creates a consumer. For a queue it builds an AQjmsConsumer directly with the selector. For a
	 * topic it creates a database subscriber under a generated name in old (non-compliant) mode,
	 * marks it non-durable and remembers the name in m_ndsubs, so removeConsumer can drop the
	 * subscriber later. Either way the consumer is tracked in cons_list.
	 */
	public synchronized javax.jms.MessageConsumer createConsumer(
			javax.jms.Destination destination, String selector, java.lang.Object adt_o, String transformation,
			boolean noLocal) throws javax.jms.JMSException {
		AQjmsConsumer ret;
		int consumer_mode;
		int dest_type;
		AQjmsSelector sel = null;
		String ruleBased = null;

		checkSessionStarted();

		if (destination == null)
			throw new javax.jms.InvalidDestinationException(AQjmsError.getMessage(200));

		if (!(((destination instanceof AQjmsDestination))))
			AQjmsError.throwInvalidDestEx(127);

		// No consumer may be added while a session listener is set; the call fails with error 107.
		if (getMessageListener() != null)
			AQjmsError.throwEx(107,
					"createConsumer after MessageListener of Session is set");

		// Anything that does not report isQueue is treated as a topic (type 20).
		if (((AQjmsDestination) destination).isQueue())
			dest_type = 10;
		else
			dest_type = 20;

		// Every consumer made here uses mode 3.
		consumer_mode = 3;


		// Same selector kind choice as the browsers, but tagged with the real destination type.
		if ((selector != null) && (!selector.equals(""))) {
			if (adt_o != null)
				sel = new AQjmsSelector(selector,
						dest_type,
						2,
						is82compatible(), this.getCompliant());
			else if (((AQjmsDestination) destination).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
				sel = new AQjmsSelector(selector,
						dest_type,
						3, 
						is82compatible(), this.getCompliant());
			else
				sel = new AQjmsSelector(selector,
						dest_type,
						1, is82compatible(), this.getCompliant());
		}

		AQjmsOracleDebug.trace(5, "AQjmsSession.createConsumer", "Selector: " + sel);

		// Only queue consumers use the selector built above; the topic branch passes the raw
		// selector string on.
		if (dest_type == 10)
			ret = new AQjmsConsumer(this, destination, dest_type,
					consumer_mode, null, adt_o, sel, transformation);
		else {
			// A generated TSUB_ name, so each non-durable topic consumer gets its own database
			// subscriber.
			String sAName = getSubsName();
			// The old-mode path skips the compliant client-subscriber map, so generated names
			// never enter it.
			ret = (AQjmsConsumer)forceCreateOldSubscriber((Topic) destination, sAName, selector, noLocal, adt_o, transformation);
			// Marked non-durable so the consumer is handled as a temporary subscription.
			ret.setDurable(false);
			m_ndsubs.put(ret, sAName);
		}

		// Topic consumers are already in cons_list from createDurableSubscriber; putting the same
		// key again still leaves one entry.
		cons_list.put(ret, ret);
		return ret;

	}

	public javax.jms.MessageConsumer createConsumer(
			javax.jms.Destination destination, String selector_msg, boolean noLocal)
			throws javax.jms.JMSException {
		return createConsumer(destination, selector_msg, null, null, noLocal);
	}

	/**
	 * Public overloads all go through the same path with oldMode false, so the session's compliant
	 * setting decides how the subscriber is created.
	 */
	public javax.jms.TopicSubscriber createDurableSubscriber(
			javax.jms.Topic topic, String subName)
			throws javax.jms.JMSException {
		return createDurableSubscriber(topic, subName, null, false, null, null);
	}

	public javax.jms.TopicSubscriber createDurableSubscriber(
			javax.jms.Topic topic, String subName, Object adt_o)
			throws javax.jms.JMSException {
		return createDurableSubscriber(topic, subName, null, false, adt_o, null);
	}

	public javax.jms.TopicSubscriber createDurableSubscriber(
			javax.jms.Topic topic, String subName, String selector, boolean noLoc)
			throws javax.jms.JMSException {
		return createDurableSubscriber(topic, subName, selector, noLoc, null, null);

	}

	public synchronized javax.jms.TopicSubscriber createDurableSubscriber(
			javax.jms.Topic topic, String subName, String selector,
			boolean noLoc, java.lang.Object adt_o) throws javax.jms.JMSException {
		return createDurableSubscriber(topic, subName, selector, noLoc, adt_o, null);
	}

	/**
	 * Delegates with oldMode false.
	 */
	public synchronized javax.jms.TopicSubscriber createDurableSubscriber(
			javax.jms.Topic topic, String subName, String selector,
			boolean noLoc, java.lang.Object adt_o, String transformation) throws javax.jms.JMSException {
            return createDurableSubscriber(topic, subName, selector, noLoc, adt_o, transformation, false);
        }

	/**
	 * Creates or reuses a durable subscriber named subName on the topic and returns a tracked
	 * consumer for it. When oldMode is set or the session is not compliant, createSubInOldMode is
	 * used; otherwise createSubInCompliantMode also keeps the client-subscriber map in step.
	 */
	private synchronized javax.jms.TopicSubscriber createDurableSubscriber(
			javax.jms.Topic topic, String subName, String selector,
			boolean noLoc, java.lang.Object adt_o, String transformation, boolean oldMode) throws javax.jms.JMSException {
		TopicSubscriber sub = null;
		String sAName;
		Topic pub;
		boolean created = false;

		checkSessionStarted();

		// Queue-only sessions (type 10) cannot subscribe.
		if (sess_type == 10)
			AQjmsError.throwIllegalStateEx(234, null);

		Connection dconn = getDBConnection();

		if (subName == null)
			AQjmsError.throwEx(116);

		// Database subscriber names keep only the first 30 characters, so two names that agree in
		// their first 30 characters refer to the same subscriber.
		sAName = chopit(subName, 30);

		if (topic == null)
			throw new javax.jms.InvalidDestinationException(AQjmsError.getMessage(166));

		if (!(topic instanceof AQjmsDestination) || !(((AQjmsDestination) topic).isTopic()))
			AQjmsError.throwInvalidDestEx(126);

		// Refused with error 107 while a session listener is set.
		if (getMessageListener() != null)
			AQjmsError.throwEx(107,
					"createDurableSubscriber after MessageListener of Session is set");

		AQjmsAgent sAgent;

		// agent corresponding to subscriber
		try {
			// Only the agent name is set; address and protocol keep whatever AQjmsAgent starts
			// with.
			sAgent = new AQjmsAgent(); // will throw SQLException if no
			// backend connection
			sAgent.setName(sAName);
		} catch (SQLException sql_ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.createDurableSubscriber - error createing agent", sql_ex);

			throw new AQjmsException(sql_ex);

		}
		// compute jms selector
		AQjmsSelector sel = getAQJmsSelector((AQjmsDestination)topic, selector, noLoc, adt_o);


		// The JMS selector was built above by getAQJmsSelector, which adds the noLocal condition
		// for native JMS payloads.
		if (oldMode || !getCompliant())	{  // use the kprb compatible way to create the subscriber
			sub = createSubInOldMode((Topic)topic, sAName, sel, noLoc, adt_o, transformation, sAgent);			
		
		} else  {			
                  // use the compliance mode subscriber map
		  sub = createSubInCompliantMode((Topic)topic, sAName, selector, sel, noLoc, adt_o, transformation, sAgent);
		}

		// m_subt maps the (cut) subscriber name to its topic, which unsubscribe(String) and
		// removeConsumer need to find the topic again.
		cons_list.put(sub, sub);
		m_subt.put(sAName, topic);
		return sub;

	}

	/**
	 * Refused once the session is closed.
	 */
	public synchronized javax.jms.MapMessage createMapMessage()
			throws javax.jms.JMSException {
		javax.jms.MapMessage ret;

		checkSessionStarted();

		ret = new AQjmsMapMessage(this);

		AQjmsOracleDebug.trace(5, "AQjmsSession.createMapMessage",
				"returning map message");

		return ret;
	}

	/**
	 * Makes a plain message carrying only header and properties, with no body.
	 */
	public synchronized javax.jms.Message createMessage()
			throws javax.jms.JMSException {
		javax.jms.Message ret;

		checkSessionStarted();

		// setHeaderOnly marks the message as having no body.
		ret = new AQjmsMessage(this, true);
		((AQjmsMessage) ret).setHeaderOnly();

		AQjmsOracleDebug.trace(5, "AQjmsSession.createMessage", "return message");

		return ret;
	}

	public synchronized AdtMessage createORAMessage() throws JMSException {
		return createORAMessage(null);
	}

	/**
	 * Wraps an ORAData object as an ADT message; the object may be null.
	 */
	public synchronized AQjmsAdtMessage createORAMessage(
			oracle.sql.ORAData o_obj) throws javax.jms.JMSException {

		checkSessionStarted();

		AQjmsAdtMessage ret = new AQjmsAdtMessage(o_obj);

		AQjmsOracleDebug.trace(5, "AQjmsSession.createAdtMessage",
				"return adt message");

		return ret;
	}

	public synchronized javax.jms.ObjectMessage createObjectMessage()
			throws javax.jms.JMSException {
		javax.jms.ObjectMessage ret;

		checkSessionStarted();

		ret = new AQjmsObjectMessage(this);

		AQjmsOracleDebug.trace(5, "AQjmsSession.createObjectMessage",
				"return object message");

		return ret;
	}

	/**
	 * The new message is filled with the given object before it is returned.
	 */
	public synchronized javax.jms.ObjectMessage createObjectMessage(
			java.io.Serializable object) throws javax.jms.JMSException {
		javax.jms.ObjectMessage ret;

		checkSessionStarted();

		ret = new AQjmsObjectMessage(this);

		ret.setObject(object);

		AQjmsOracleDebug.trace(5, "AQjmsSession.createObjectMessage",
				"return initialized object message");

		return ret;
	}

	/**
	 * A null destination is allowed and gives a producer bound to no destination. Type 30 lets the
	 * producer serve both queues and topics.
	 */
	public synchronized javax.jms.MessageProducer createProducer(
			javax.jms.Destination destination) throws javax.jms.JMSException {
		javax.jms.MessageProducer producer;

		checkSessionStarted();

		AQjmsDestination dest = null;

		// Only a non-null destination is checked, and it must be an AQjmsDestination (error 127).
		if (destination != null) {
			if (!(destination instanceof AQjmsDestination))
				AQjmsError.throwInvalidDestEx(127);

			dest = (AQjmsDestination) destination;
		}

		// Producer type 30, for any kind of destination.
		producer = new AQjmsProducer(
				this,
				dest,
				30);

		return producer;
	}

	/**
	 * A null topic is allowed; a non-null one must be an AQjmsDestination that reports isTopic
	 * (error 126).
	 */
	public synchronized javax.jms.TopicPublisher createPublisher(
			javax.jms.Topic topic) throws javax.jms.JMSException {
		javax.jms.TopicPublisher ret;

		checkSessionStarted();

		if (topic != null) {
			if (!((topic instanceof oracle.jms.AQjmsDestination))
					|| !(((AQjmsDestination) topic).isTopic()))
				AQjmsError.throwInvalidDestEx(126);
		}

		ret = new AQjmsProducer(this, (AQjmsDestination)topic, 20);

		return ret;
	}

	/**
	 * Looks up an existing queue by "owner.name", or by "name" in the connection user's schema,
	 * and returns it as a JMS queue. Any failure of getQueue, including a topic-backed queue, is
	 * reported as error 190 with the name.
	 */
	public synchronized javax.jms.Queue createQueue(String name)
			throws javax.jms.JMSException {
		AQjmsOracleDebug.trace(3, "AQjmsSession.createQueue IN", "queuename: " + name);
		javax.jms.Queue queue = null;

		// Uses AQjmsObject.checkClosed, not checkSessionStarted, so the closing-thread exception
		// does not apply here.
		checkClosed("createQueue");

		if (sess_type == 20)
			AQjmsError.throwIllegalStateEx(234, null);

		// For example, "OWN.Q1" gives owner "OWN" and name "Q1", while "Q1" gives the connection
		// user and "Q1".
		String owner = getAQOwner(name);
		String qNam = getAQName(name);
		try {
			queue = getQueue(owner, qNam);
		} catch(Exception e) {
			AQjmsOracleDebug.traceEx(5, "AQjmsSession.createQueue: getQueue failed: ", e);
			// Wraps the cause as error 190 and quotes the name the caller gave.
			AQjmsError.throwEx(190, name, e);
		}

		AQjmsOracleDebug.trace(3, "AQjmsSession.createQueue EXIT ", "");

		return queue;
	}

	public synchronized javax.jms.Queue createQueue(AQQueueTable queueTab,
			String name, AQjmsDestinationProperty props)
			throws javax.jms.JMSException {
		return createQueue(queueTab, name, props, false);
	}

	/**
	 * Creates a new single-consumer queue in the given queue table through AQOracleSession and
	 * returns it as a JMS queue. Properties and queue table are required (errors 121 and 187), and
	 * multi-consumer tables are refused with error 144.
	 */
	public synchronized javax.jms.Queue createQueue(AQQueueTable queueTab,
			String name, AQjmsDestinationProperty props, boolean hidden)
			throws javax.jms.JMSException {

		AQOracleQueue q = null;
		AQOracleSession aqs;
		javax.jms.Queue qReturn = null;
		java.sql.Connection dconn = null;
		String err = "";

		dconn = getDBConnection();

		if (props == null)
			AQjmsError.throwEx(121);

		if (queueTab == null)
			AQjmsError.throwEx(187);

		try {
			// Multi-consumer tables are refused here; createTopic requires them instead.
			if (((AQOracleQueueTable) queueTab).isMulticonsumerEnabled())
				AQjmsError.throwEx(144);
		} catch (AQException ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.createQueue", ex);

			throw new AQjmsException(ex);
		}

		try
		// protect the AQOracleSession code
		{

			// A short-lived AQ session on the same JDBC connection; it is closed at the end of the
			// try block.
			aqs = new AQOracleSession(dconn);

			q = (AQOracleQueue) aqs.createQueue(queueTab, name, props, hidden);

			// Re-reads the properties from the created queue, so the returned destination holds
			// the values the database applied, not the ones passed in.
			props = new AQjmsDestinationProperty(q.getProperty(true));

			// Type 10 marks the destination as a queue; the secure flag comes from the queue
			// table.
			qReturn = new AQjmsDestination(q.getOwner(), q.getName(),
					10, q.getPayloadType(), q.getObjectPayloadType(), props,
					q.getQueueTableName(), ((AQOracleQueueTable)queueTab).isSecure());

			// Closed only on the success path; when AQ fails, the exception is wrapped and
			// rethrown.
			q.close();
			aqs.close();
		} catch (oracle.AQ.AQException ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.createQueue", ex);

			throw new AQjmsException(ex);

		}

		return qReturn;

	}

	/**
	 * Creates a visible queue table (hidden false).
	 */
	public AQQueueTable createQueueTable(String owner, String queuetable,
			AQQueueTableProperty props) throws javax.jms.JMSException {

		return createQueueTable(owner, queuetable, props, false);
	}

	/**
	 * Creates a queue table through a new AQOracleSession on the session's connection and returns
	 * it; AQ errors are wrapped.
	 */
	public synchronized AQQueueTable createQueueTable(String owner,
			String q_tab, AQQueueTableProperty props, boolean hidden)
			throws javax.jms.JMSException {

		oracle.AQ.AQQueueTable qTabReturn = null;
		AQOracleSession aqs;
		java.sql.Connection dconn = null;

		dconn = getDBConnection();

		try
		// protect the AQOracleSession code
		{
			aqs = new AQOracleSession(dconn);
			qTabReturn = aqs.createQueueTable(owner, q_tab, props, hidden);

		} catch (AQException ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.createQueueTable", ex);
			throw new AQjmsException(ex);
		}

		return qTabReturn;

	}

	/**
	 * Creates a queue receiver with no selector and no ADT object, refused while a session
	 * listener is set.
	 */
	public synchronized javax.jms.QueueReceiver createReceiver(
			javax.jms.Queue queue) throws javax.jms.JMSException {

		checkSessionStarted();

		if (queue == null)
			throw new javax.jms.InvalidDestinationException(AQjmsError.getMessage(143));

		if (!(queue instanceof AQjmsDestination)
				|| !(((AQjmsDestination) queue).isQueue()))
			AQjmsError.throwInvalidDestEx(125);

		if (getMessageListener() != null)
			AQjmsError.throwEx(107,
					"createReceiver after MessageListener of Session is set");

		// Destination type 10 and mode 3, with no name and no ADT object.
		AQjmsConsumer q = new AQjmsConsumer(this, queue,
				10,
				3, null, null);

		cons_list.put(q, q);

		return q;
	}

	public synchronized javax.jms.QueueReceiver createReceiver(
			javax.jms.Queue queue, Object adtObj) throws javax.jms.JMSException {

		checkSessionStarted();

		if (queue == null)
			throw new javax.jms.InvalidDestinationException(AQjmsError.getMessage(143));

		if (!(queue instanceof AQjmsDestination)
				|| !(((AQjmsDestination) queue).isQueue()))
			AQjmsError.throwInvalidDestEx(125);

		if (getMessageListener() != null)
			AQjmsError.throwEx(107,
					"createReceiver after MessageListener of Session is set");

		AQjmsConsumer q = new AQjmsConsumer(this, queue,
				10,
				3, null, adtObj);

		cons_list.put(q, q);

		return q;
	}

	public javax.jms.QueueReceiver createReceiver(javax.jms.Queue queue,
			String selector) throws javax.jms.JMSException {

		return createReceiver(queue, selector, null);

	}

	/**
	 * Like the other receivers, but builds the selector kind from the ADT object and the queue's
	 * ADT type: 2 with an ADT object, 3 for ANYDATA, else 1.
	 */
	public synchronized javax.jms.QueueReceiver createReceiver(
			javax.jms.Queue queue, String selector, Object adt_o)
			throws javax.jms.JMSException {

		AQjmsSelector sel = null;
		String ruleBased = null;

		checkSessionStarted();

		if (queue == null)
			throw new javax.jms.InvalidDestinationException(AQjmsError.getMessage(143));

		if (!(queue instanceof AQjmsDestination)
				|| !(((AQjmsDestination) queue).isQueue()))
			AQjmsError.throwInvalidDestEx(125);

		if (getMessageListener() != null)
			AQjmsError.throwEx(107,
					"createReceiver after MessageListener of Session is set");

		if ((selector != null) && (!selector.equals(""))) {
			if (adt_o != null)
				sel = new AQjmsSelector(selector,
						10,
						2, is82compatible(), this.getCompliant());
			else if (((AQjmsDestination)queue).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
				sel = new AQjmsSelector(selector,
						10,
						3, 
						is82compatible(), this.getCompliant());
			else
				sel = new AQjmsSelector(selector,
						10,
						1, is82compatible(), this.getCompliant());
		}

		AQjmsOracleDebug.trace(5, "AQjmsSession.createReceiver", "Selector: " + sel);

		AQjmsConsumer q = new AQjmsConsumer(this, queue,
				10,
				3, null, adt_o, sel, null);

		cons_list.put(q, q);

		return q;
	}

	/**
	 * Overloads default the ADT object and transformation to null.
	 */
	public synchronized void createRemoteSubscriber(javax.jms.Topic topic,
			AQjmsAgent agent, String selector) throws javax.jms.JMSException {
		createRemoteSubscriber(topic, agent, selector, null, null);
	}


	public synchronized void createRemoteSubscriber(javax.jms.Topic topic,
			AQjmsAgent agent, String selector, Object adt_o) throws javax.jms.JMSException {
		createRemoteSubscriber(topic, agent, selector, adt_o, null);
	}
	/**
	 * Registers a remote agent, which must have a non-empty address (error 197), as a subscriber
	 * of the topic without creating a local consumer. If adding fails with error 24034, it alters
	 * the existing registration instead.
	 */
	public synchronized void createRemoteSubscriber(javax.jms.Topic topic,
			AQjmsAgent agent, String selector, Object adt_o, String transformation) throws javax.jms.JMSException {

		AQjmsSelector sel = null;
		String ruleBased = null;

		java.sql.Connection dconn = getDBConnection();

		if (agent == null)
			AQjmsError.throwEx(105);

		String subs_addr;
		try {
			subs_addr = agent.getAddress();
		} catch (SQLException sql_ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.createRemoteSubscriber1 - get address of remote subscriber", sql_ex);

			throw new AQjmsException(sql_ex);
		}

		// Remote subscribers are identified by address, so a null or empty address is refused.
		if ((subs_addr == null) || (subs_addr.equals("")))
			AQjmsError.throwEx(197);

		if (topic == null)
			AQjmsError.throwEx(166);

		if (!(topic instanceof AQjmsDestination)
				|| !(((AQjmsDestination) topic).isTopic()))
			AQjmsError.throwInvalidDestEx(126);

		// The selector kind follows the topic's ADT type: the six JMS message types give 1,
		// ANYDATA gives 3, and any other type needs an ADT object (error 137) and gives 2.
		if ((selector != null) && (!selector.equals(""))) {
			String adtType = ((AQjmsDestination) topic).getAdtType();

			// see if it is native JMS message payload
			if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
					adtType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
					adtType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
					adtType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
					adtType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
					adtType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")) {
				sel = new AQjmsSelector(selector, 20,
						1, is82compatible(), this.getCompliant());
			} else if (adtType.equalsIgnoreCase("SYS.ANYDATA"))
				sel = new AQjmsSelector(selector,
						20,
						3,
						is82compatible(), this.getCompliant());

			else {
				// Custom ADT payloads need a sample object to build the selector against.
				if (adt_o == null)
					AQjmsError.throwEx(137);

				sel = new AQjmsSelector(selector,20, 2, is82compatible(), this.getCompliant());
			}
		}

		try {
			// verifyExists true makes the add only register the subscriber, so no consumer is
			// created or tracked.
			addDurableSubscriber(topic, agent, sel, false, null, true, transformation);
		} catch(AQjmsException aq_ex) {
			AQjmsOracleDebug.trace(3, "AQjmsSession.createRemoteSubscriber - aq_ex", "error number: " + aq_ex.getErrorNumber());
			// Any other error number is passed on unchanged.
			if( aq_ex.getErrorNumber() == 24034)
				// the subscriber exist : do alter Durable Subscriber

				alterDurableSubscriber(topic, agent, sel, false, null, true, transformation);
			else
				throw aq_ex;
		}

	}

	/**
	 * A null queue is allowed; a non-null one must be an AQjmsDestination that reports isQueue
	 * (error 125).
	 */
	public synchronized javax.jms.QueueSender createSender(javax.jms.Queue q)
			throws javax.jms.JMSException {
		javax.jms.QueueSender ret = null;

		checkSessionStarted();

		if (q != null)
			if (!(q instanceof AQjmsDestination)
					|| !(((AQjmsDestination) q).isQueue()))
				AQjmsError.throwInvalidDestEx(125);

		ret = new AQjmsProducer(this, (AQjmsDestination)q, 10);

		return ret;
	}

	/**
	 * Refused once the session is closed.
	 */
	public synchronized javax.jms.StreamMessage createStreamMessage()
			throws javax.jms.JMSException {
		javax.jms.StreamMessage ret;

		checkSessionStarted();

		ret = new AQjmsStreamMessage(this);

		AQjmsOracleDebug.trace(5, "AQjmsSession.createStreamMessage",
				"return stream message");

		return ret;
	}

	/**
	 * Creates a durable subscriber while keeping the shared client-subscriber map in step with the
	 * database. The outcome depends on whether the database already has the subscriber and on the
	 * map entry that existed before (old_sub_entry): alter when the database has it with no
	 * earlier entry, or with the same topic and selector; remove and re-add when the topic or
	 * selector changed; add when the database lacks it. Every failure restores or removes the map
	 * entry before rethrowing.
	 */
	private TopicSubscriber createSubInCompliantMode(Topic topic, String sAName,
												String selector, AQjmsSelector sel, boolean noLoc, 
												Object adt_o, String transformation, 
												AQjmsAgent sAgent) throws JMSException {
	  TopicSubscriber sub = null;
          // The client ID keys the map; the "Force" getter is used so an ID is available even if
          // the application set none.
          String clientID = jms_conn.getClientIDForce();

          // Records the new subscriber in the map. The return value is the entry that was there
          // before, or null; later steps compare against it and recoverClientSubscriber puts it
          // back on failure.
          AQjmsCliSubMapEntry old_sub_entry = 
		AQjmsClientSubscriberMap.createClientSubscriber(clientID,
						sAName, topic, selector, noLoc, jms_conn.getConnectionID(), transformation);

          if( old_sub_entry == null )
	AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + sAName + " is NOT in subscriber map.");
          else
	AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + sAName + " is in subscriber map.");

          // The database is the authority on whether the subscriber exists; the map only says how
          // it was last defined.
          if( checkSubscriberExists( topic, sAgent)) {
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + sAName + " is in database.");

              // The database has the subscriber but this process has no record of it, so it is
              // altered to take the new selector and transformation.
              if( old_sub_entry == null ) {

AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + sAName + " is not in subscribers map in memory.");

			try {
		      // verifyExists false, so a consumer is created and tracked by
		      // alterDurableSubscriber.
		      sub = alterDurableSubscriber( topic, sAgent, sel, 
					noLoc, adt_o, false, transformation);
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "alterDurableSubscriber is called.");
			} catch (AQjmsException aq_ex) {
				AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode - aq_ex", "error number: " + aq_ex.getErrorNumber());
				// On a secure topic, error 1031 from the alter is handled by creating a consumer
				// for the existing subscriber without changing it.
				if( aq_ex.getErrorNumber() == 1031 && ((AQjmsDestination) topic).isSecure() ) {
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "secure queue - agent exists");
				  // if secure queue subscriber exists, just create a consumer
			          sub = new AQjmsConsumer(
					this, topic, 20,
					3, sAName, adt_o, sel,
					transformation);
				} else {
					// Any other failure removes the map entry just added, since there was no
					// earlier one to restore.
					AQjmsClientSubscriberMap.removeClientSubscriber(clientID, sAName);
					throw aq_ex;
				}
			}
              }
              else {
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + sAName + " is in subscribers map in memory.");

		      	// Topic and selector are both compared; if either differs, altering is not enough
		      	// and the subscriber is rebuilt below.
		      	boolean _topic_selector_same = false;
                      	try {
		                _topic_selector_same = 
			        AQjmsUtil.topicEquals((AQjmsDestination)topic, (AQjmsDestination)old_sub_entry.m_topic)
					&& AQjmsUtil.selectorEquals(selector, old_sub_entry.m_selector);
			}
			catch( javax.jms.JMSException jms_ex) {
				// If the comparison itself throws, the earlier entry is put back before
				// rethrowing.
				AQjmsClientSubscriberMap.recoverClientSubscriber(clientID, sAName, old_sub_entry);
				throw jms_ex;

			} 

                        // Same topic and selector: alter so the noLocal flag and transformation
                        // follow the new call.
                        if( _topic_selector_same ) { 
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "the topic and selector are the same for old and new subscribers");
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "Always alter the subscriber.");
				try { 
	                          // Same secure-topic handling for error 1031 as in the first alter
	                          // branch.
	                          sub = alterDurableSubscriber(topic, sAgent, sel, noLoc, 
					adt_o, false, transformation);
				} catch (AQjmsException aq_ex) {
			          AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode-2 - aq_ex", "error number: " + aq_ex.getErrorNumber());
			          if( aq_ex.getErrorNumber() == 1031 && ((AQjmsDestination) topic).isSecure() ) {
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "secure queue - agent exists");
				    // if secure queue subscriber exists, just create a consumer
		                    sub = new AQjmsConsumer(
					      this, topic, 20,
					      3, sAName, adt_o, sel,
					      transformation);
			          } else {
					// Here a previous entry existed, so it is restored rather than removed.
					AQjmsClientSubscriberMap.recoverClientSubscriber(clientID, sAName, old_sub_entry);
					throw aq_ex;
				  }
				}
                        }
                        else {
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "the topic and selector are different for old and new subscribers");
				 // The removal uses the old entry's topic, which may differ from the new topic.
				 try { 
				    // can't simply alter it: remove the old one first, then recreate this new one
					removeSubscriber(old_sub_entry.m_topic, sAgent);
                                        sub = addDurableSubscriber(topic, sAgent, sel, noLoc, adt_o, false, transformation);
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber is removed and then recreated.");
				} catch (AQjmsException aq_ex) {
       					AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode - aq_ex", "error number: " + aq_ex.getErrorNumber());

					// After a failed remove or add, the map entry is dropped rather than restored.
					AQjmsClientSubscriberMap.removeClientSubscriber(clientID, sAName);
					throw aq_ex;
                               }
                        }
              } // else
          } // if( checkSubscriberExists
          else {
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber " + sAName + " is not in database.");
	     try {
		// Not in the database but the map names a different topic: the stale registration on the
		// old topic is removed first.
		if( old_sub_entry != null && ( ! AQjmsUtil.topicEquals( (AQjmsDestination)topic, 
			(AQjmsDestination)(old_sub_entry.m_topic)) ) ) {
		  // this handle the case when the user recreates the subscriber with same name
		  // but different topic
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "Recreate the subscriber with same name but different topic.");

		  // Error 24035 from this removal is only traced; any other error goes to the outer catch.
		  try { // error 24035 is tolerated here
			removeSubscriber(old_sub_entry.m_topic, sAgent);
		  } catch( AQjmsException jms_ex) {
			if( jms_ex.getErrorNumber() == 24035) {
       				AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode - aq_jex", "error number: " + jms_ex.getErrorNumber());
			} else
				throw jms_ex;
		  }

AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInCompliantMode", "The subscriber is removed and then recreated.");
		}

                // Always reached in the not-in-database case, whether or not a stale registration
                // was removed.
                sub = addDurableSubscriber(topic, sAgent, sel, noLoc, adt_o, false, transformation);
	     } catch (AQjmsException aq_ex) {
       			AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInCompliantMode - aq_ex", "error number: " + aq_ex.getErrorNumber());

			// A failed add leaves no map entry for this name.
			AQjmsClientSubscriberMap.removeClientSubscriber(clientID, sAName);

		throw aq_ex;
	    }
	  }
	  // Non-null on every normal return: each branch either assigns a consumer or throws.
	  return sub;
	}

	/**
	 * Creates a durable subscriber using only the database, without the client map. It adds first;
	 * on error 24034 it alters; on error 1031 for a secure topic it creates a consumer only if
	 * checkSubscriberExists confirms the subscriber; any other error is rethrown.
	 */
	private TopicSubscriber createSubInOldMode(Topic topic, String sAName, AQjmsSelector sel,
	     boolean noLoc, Object adt_o, String transformation, AQjmsAgent sAgent) throws JMSException {
	      TopicSubscriber sub = null;

		try {
			// verifyExists false, so the add also creates and tracks the consumer.
			sub = addDurableSubscriber(topic, sAgent, sel, noLoc, adt_o, false, transformation);
		} catch (AQjmsException aq_ex) {
			AQjmsOracleDebug.trace(3, "AQjmsSession.createSubInOldMode - aq_ex", "error number: " + aq_ex.getErrorNumber());

			// For a secure topic, error 1031 leads to an existence check instead of an alter.
			if( aq_ex.getErrorNumber() == 1031 && ((AQjmsDestination) topic).isSecure() ) {
				// if secure queue subscriber exists, just create a consumer
AQjmsOracleDebug.trace(5, "AQjmsSession.createSubInOldMode", "secure queue - check if agent exists");
				// If the check says the subscriber is absent, the original error is rethrown.
				if( checkSubscriberExists( topic, sAgent) ) { 
			          sub = new AQjmsConsumer(
					this, topic, 20,
					3, sAName, adt_o, sel, transformation);
				}
				else
					throw aq_ex;
			}
			else if( aq_ex.getErrorNumber() == 24034)
				// the subscriber exist : do alter Durable Subscriber

				sub = alterDurableSubscriber(topic, sAgent, sel, noLoc, adt_o, false, transformation);
			else
				throw aq_ex;
		}

		return sub;
	}

	/**
	 * Creates a non-durable subscriber: a database subscriber under a generated name, made in old
	 * mode, marked non-durable and recorded in m_ndsubs so removeConsumer deletes it.
	 */
	public javax.jms.TopicSubscriber createSubscriber(javax.jms.Topic topic)
			throws javax.jms.JMSException {
		checkSessionStarted();

		// Reads a counter from the connection and builds a TSUB_ name, cut to 30 characters.
		String sAName = getSubsName();
		TopicSubscriber ret = forceCreateOldSubscriber(topic, sAName);
		((AQjmsConsumer) ret).setDurable(false);
		// Without this entry, removeConsumer would not know to remove the generated database
		// subscriber.
		m_ndsubs.put(ret, sAName);

		AQjmsOracleDebug.trace(3, "AQjmsSession.createSubscriber",
				"Created non durable subscriber " + sAName);
		return ret;
	}

	/**
	 * Same as the one-argument form, but passes the selector string and noLocal flag on.
	 */
	public javax.jms.TopicSubscriber createSubscriber(javax.jms.Topic topic,
			String selector_msg, boolean noLocal) throws javax.jms.JMSException {
		checkSessionStarted();

		String sAName = getSubsName();
		TopicSubscriber ret = forceCreateOldSubscriber(topic, sAName, selector_msg, noLocal);
		((AQjmsConsumer) ret).setDurable(false);
		m_ndsubs.put(ret, sAName);

		AQjmsOracleDebug.trace(3, "AQjmsSession.createSubscriber",
				"Created non durable subscriber " + sAName);
		return ret;
	}

	/**
	 * Refused in topic-only sessions (type 20); the queue is built by makeTemporaryQueue.
	 */
	public synchronized javax.jms.TemporaryQueue createTemporaryQueue()
			throws javax.jms.JMSException {
		checkSessionStarted();

		if (sess_type == 20)
			AQjmsError.throwIllegalStateEx(234, null);

		return makeTemporaryQueue(false);
	}

	/**
	 * Refused in queue-only sessions (type 10); makeTemporaryQueue builds it as multi-consumer.
	 */
	public synchronized javax.jms.TemporaryTopic createTemporaryTopic()
			throws javax.jms.JMSException {

		checkSessionStarted();

		if (sess_type == 10)
			AQjmsError.throwIllegalStateEx(234, null);
		return makeTemporaryQueue(true);
	}

	/**
	 * Creates an empty text message; refused once the session is closed.
	 */
	public synchronized javax.jms.TextMessage createTextMessage()
			throws javax.jms.JMSException {
		javax.jms.TextMessage ret;

		checkSessionStarted();

		ret = new AQjmsTextMessage(this);

		AQjmsOracleDebug.trace(5, "AQjmsSession.createTextMessage",
				"return text message");

		return ret;
	}

	/**
	 * The new message is filled with the given text before it is returned.
	 */
	public synchronized javax.jms.TextMessage createTextMessage(String text)
			throws javax.jms.JMSException {
		javax.jms.TextMessage ret;

		checkSessionStarted();

		ret = new AQjmsTextMessage(this);

		ret.setText(text);

		AQjmsOracleDebug.trace(5, "AQjmsSession.createTextMessage",
				"return initialized text message");

		return ret;
	}

	/**
	 * The buffer's current content is copied into the message as a String.
	 */
	public synchronized javax.jms.TextMessage createTextMessage(StringBuffer text)
			throws javax.jms.JMSException {
		javax.jms.TextMessage ret;

		checkSessionStarted();

		ret = new AQjmsTextMessage(this);

		ret.setText(text.toString());

		AQjmsOracleDebug.trace(5, "AQjmsSession.createTextMessage",
				"return initialized text message");

		return ret;
	}

	/**
	 * Looks up an existing topic by "owner.name" or by name in the connection user's schema.
	 * getTopic refuses queues that do not sit in a multi-consumer table.
	 */
	public synchronized javax.jms.Topic createTopic(String name)
			throws javax.jms.JMSException {

		checkSessionStarted();

		if (sess_type == 10)
			AQjmsError.throwIllegalStateEx(234, null);

		String owner = getAQOwner(name);
		String tNam = getAQName(name);
		Topic ret = null;

		// AQ and multi-consumer errors from getTopic pass through unchanged, unlike
		// createQueue(String), which wraps them as error 190.
		ret = getTopic(owner, tNam);

		return ret;

	}

	/**
	 * Creates a visible topic (hidden false).
	 */
	public javax.jms.Topic createTopic(AQQueueTable queueTab, String name,
			AQjmsDestinationProperty props) throws javax.jms.JMSException {
		return createTopic(queueTab, name, props, false);
	}

	/**
	 * Creates a new topic in a multi-consumer queue table and returns it as a destination of type
	 * 20. A queue type of 1 is refused with error 151, and a table without multi-consumer support
	 * with error 142.
	 */
	public synchronized javax.jms.Topic createTopic(AQQueueTable queueTab,
			String name, AQjmsDestinationProperty props, boolean hidden)
			throws javax.jms.JMSException {

		javax.jms.Topic tp = null;
		AQOracleSession aqs;
		AQOracleQueue t = null;
		java.sql.Connection dconn = null;

		dconn = getDBConnection();

		if (queueTab == null)
			AQjmsError.throwEx(187);

		if (props == null)
			AQjmsError.throwEx(121);

		try
		// protect the call to AQOracleSession
		{
			// Queue type 1 cannot back a topic, matching getJmsDestination, which never maps type
			// 1 to a topic.
			if (props.getQueueType() == 1)
				AQjmsError.throwEx(151);

			// Topics need a multi-consumer table; createQueue requires the opposite.
			if (!((AQOracleQueueTable) queueTab).isMulticonsumerEnabled())
				AQjmsError.throwEx(142);

			aqs = new AQOracleSession(dconn);

			t = (AQOracleQueue) aqs.createQueue(queueTab, name, props, hidden);

			AQjmsOracleDebug.trace(5, "AQjmsSession.createTopic",
					"Queue table: " + t.getQueueTableName());

			// The returned destination carries the properties the database reports for the new
			// queue.
			props = new AQjmsDestinationProperty(t.getProperty(true));

			tp = new AQjmsDestination(t.getOwner(), t.getName(),
					20, t.getPayloadType(), t.getObjectPayloadType(), props,
					t.getQueueTableName(), ((AQOracleQueueTable)queueTab).isSecure());

			t.close();
			aqs.close();
		} catch (oracle.AQ.AQException ex) {
			AQjmsOracleDebug.traceEx(5, "AQjmsSession.createTopic", ex);

			throw new AQjmsException(ex);
		}

		return tp;

	}

	/**
	 * Delegates with no ADT object.
	 */
	public synchronized AQjmsTopicReceiver createTopicReceiver(
			javax.jms.Topic topic, String subsName, String selector)
			throws javax.jms.JMSException {
		return createTopicReceiver(topic, subsName, selector, null);
	}

	/**
	 * Creates a receiver on a topic for an existing subscriber name, without registering anything
	 * in the database. The name is used as given: it is not cut to 30 characters and not recorded
	 * in m_subt.
	 */
	public synchronized AQjmsTopicReceiver createTopicReceiver(
			javax.jms.Topic topic, String subsName, String selector, Object adt_o)
			throws javax.jms.JMSException {

		checkSessionStarted();

		if (topic == null)
			AQjmsError.throwEx(166);

		if (!(topic instanceof AQjmsDestination)
				|| !(((AQjmsDestination) topic).isTopic()))
			AQjmsError.throwInvalidDestEx(126);

		if (getMessageListener() != null)
			AQjmsError.throwEx(107,
					"createTopicReceiver after MessageListener is set");

		AQjmsSelector sel = null;
		String ruleBased = null;

		// As with topic browsers, the selector is tagged with destination type 10, while the
		// consumer below uses type 20.
		if ((selector != null) && (!selector.equals(""))) {
			if (adt_o != null)
				sel = new AQjmsSelector(selector,
						10,
						2, is82compatible(), this.getCompliant());
			else if (((AQjmsDestination) topic).getAdtType().equalsIgnoreCase("SYS.ANYDATA"))
				sel = new AQjmsSelector(selector,
						10,
						3, 
						is82compatible(), this.getCompliant());
			else
				sel = new AQjmsSelector(selector,
						10,
						1, is82compatible(), this.getCompliant());
		}

		// Tracked in cons_list, so commits and listener changes reach it.
		AQjmsConsumer tp = new AQjmsConsumer(this, topic,
				20,
				3, subsName, adt_o, sel, null);

		cons_list.put(tp, tp);

		return tp;

	}


	/**
	 * Closes the statement and clears the field that holds it, but only when it is one of the
	 * session's cached enqueue or dequeue statements, matched by identity. Any other statement, or
	 * null, is left alone. Close errors are ignored.
	 */
	void destroyStmt (OracleCallableStatement stmt) {
		if (stmt == null) return;
		boolean _close = false;
		
		// Identity, not equals, decides the match, so only the very object in a field is cleared.
		if (stmt == st_text) {
			st_text = null;
			_close = true;
		} else if (stmt == st_map) {
			st_map = null;
			_close = true;
		} else if (stmt == st_bytes) {
			st_bytes = null;
			_close = true;
		} else if (stmt == st_stream) {
			st_stream = null;
			_close = true;
		} else if (stmt == st_object) {
			st_object = null;
			_close = true;
		} else if (stmt == st_adt) {
			st_adt = null;
			_close = true;
		} else if (stmt == st_adt_rep) {
			st_adt_rep = null;
			_close = true;
		} else if (stmt == deq_stmt) {
			deq_stmt = null;
			_close = true;
		} else if (stmt == st_array_enqueue) {
			st_array_enqueue = null;
			_close = true;
		} else if (stmt == st_array_text_enqueue) {
			st_array_text_enqueue = null;
			_close = true;
		} else if (stmt == st_array_bytes_enqueue) {
			st_array_bytes_enqueue = null;
			_close = true;
		} else if (stmt == st_array_stream_enqueue) {
			st_array_stream_enqueue = null;
			_close = true;
		} else if (stmt == st_array_map_enqueue) {
			st_array_map_enqueue = null;
			_close = true;
		} else if (stmt == st_array_object_enqueue) {
			st_array_object_enqueue = null;
			_close = true;
		} else if (stmt == st_array_dequeue) {
			st_array_dequeue = null;
			_close = true;
		} else if (stmt == st_array_text_dequeue) {
			st_array_text_dequeue = null;
			_close = true;
		} else if (stmt == st_array_bytes_dequeue) {
			st_array_bytes_dequeue = null;
			_close = true;
		} else if (stmt == st_array_stream_dequeue) {
			st_array_stream_dequeue = null;
			_close = true;
		} else if (stmt == st_array_map_dequeue) {
			st_array_map_dequeue = null;
			_close = true;
		} else if (stmt == st_array_object_dequeue) {
			st_array_object_dequeue = null;
			_close = true;
		}
		
		// only statements owned by this session are closed
		if (_close) {
			// The matching field is already null, so a new statement is prepared on next use even
			// if this close fails.
			try { stmt.close(); } 
			catch(Exception e) {} ;
		}
	}

	/**
	 * Returns false when the name matches the previous one without regard to case; otherwise it
	 * stores the name and returns true. For example, "A" then "a" gives true, then false.
	 */
	boolean diffSubName(String subName) {
		if (prevSubName != null && prevSubName.equalsIgnoreCase(subName))
			return false;
		else {
			prevSubName = subName;
			return true;
		}
	}

	/**
	 * Calls dbms_aqadm.disable_db_access with both names bound; either name null is refused with
	 * error 229. The statement is prepared per call and closed.
	 */
	public void disableDBAccess(String agent_name, String db_username)
			throws JMSException {

		CallableStatement _stmt = null;
		java.sql.Connection default_conn = null;

		AQjmsOracleDebug.trace(4, "AQjmsSession.disableDBAccess", "entry");

		if (agent_name == null)
			AQjmsError.throwEx(229, "agent_name");

		if (db_username == null)
			AQjmsError.throwEx(229, "db_username");

		try {
			default_conn = getDBConnection();

			_stmt = default_conn.prepareCall(new StringBuffer()
					.append(
							"begin dbms_aqadm.disable_db_access(agent_name=> ?, "
									+ "db_username => ? ); end;").toString());

			_stmt.setString(1, agent_name);

			_stmt.setString(2, db_username);

			_stmt.execute();

			try {
				_stmt.close();
			} catch (Exception x) {
			}

		} catch (SQLException ex) {
			try {_stmt.close();} catch (Exception x){}

			throw new AQjmsException(ex);
		}

		AQjmsOracleDebug.trace(4, "AQjmsSession.disableDBAccess", "exit");
	}

	/**
	 * Calls dbms_aqadm.drop_aq_agent for the named agent, with a statement closed before
	 * returning.
	 */
	public void dropAQAgent(String agent_name) throws JMSException {

		CallableStatement _stmt = null;
		java.sql.Connection default_conn = null;

		AQjmsOracleDebug.trace(4, "AQjmsSession.dropAQAgent", "entry");

		if (agent_name == null)
			AQjmsError.throwEx(229, "agent_name");

		try {
			default_conn = getDBConnection();

			_stmt = default_conn.prepareCall(new StringBuffer().append(
					"begin dbms_aqadm.drop_aq_agent(agent_name=> ? ); end;")
					.toString());

			_stmt.setString(1, agent_name);

			_stmt.execute();

			try {
				_stmt.close();
			} catch (Exception x) {
			}
		} catch (SQLException ex) {
			try {_stmt.close();} catch (Exception x){}

			throw new AQjmsException(ex);
		}

		AQjmsOracleDebug.trace(4, "AQjmsSession.dropAQAgent", "exit");
	}

	/**
	 * Mirror of disableDBAccess using dbms_aqadm.enable_db_access.
	 */
	public void enableDBAccess(String agent_name, String db_username)
			throws JMSException {

		CallableStatement _stmt = null;
		java.sql.Connection default_conn = null;

		AQjmsOracleDebug.trace(4, "AQjmsSession.enableDBAccess", "entry");

		if (agent_name == null)
			AQjmsError.throwEx(229, "agent_name");

		if (db_username == null)
			AQjmsError.throwEx(229, "db_username");

		try {
			default_conn = getDBConnection();

			_stmt = default_conn.prepareCall(new StringBuffer().append(
					"begin dbms_aqadm.enable_db_access(agent_name=> ?, "
							+ "db_username => ? ); end;").toString());

			_stmt.setString(1, agent_name);

			_stmt.setString(2, db_username);

			_stmt.execute();

			try {
				_stmt.close();
			} catch (Exception x) {
			}

		} catch (SQLException ex) {
			try {_stmt.close();} catch (Exception x){}

			throw new AQjmsException(ex);
		}

		AQjmsOracleDebug.trace(4, "AQjmsSession.enableDBAccess", "exit");
	}

	/**
	 * Only writes a trace line; it releases nothing.
	 */
	public void finalize() {
		AQjmsOracleDebug.println("AQjmsSession.finalize");
	}

	/**
	 * Commits under the "forceCommit" lock without checking transacted or closed state.
	 * pollMessage uses it to acknowledge automatically after a listener call.
	 */
	void forceCommit() throws javax.jms.JMSException {
		if (!lock("forceCommit", -1))
			AQjmsError.throwEx(122);

		try {
			commitNoCheck();
		} finally {
			unlock("forceCommit");
		}
	}


	/**
	 * All overloads pass oldMode true, which skips the compliant client map whatever the session
	 * setting.
	 */
	public TopicSubscriber forceCreateOldSubscriber(javax.jms.Topic topic, String subName) throws JMSException {
		return createDurableSubscriber(topic, subName, null, false, null, null, true);
	
	}

	public TopicSubscriber forceCreateOldSubscriber(javax.jms.Topic topic, String subName, Object adt_o) throws JMSException {
		return createDurableSubscriber(topic, subName, null, false, adt_o, null, true);
	}

	public TopicSubscriber forceCreateOldSubscriber(javax.jms.Topic topic, String subName, String selector, Object adt_o) throws JMSException {
		return createDurableSubscriber(topic, subName, selector, false, adt_o, null, true);

	}

	public TopicSubscriber forceCreateOldSubscriber(
			javax.jms.Topic topic, String subName, String selector,
			boolean noLoc) throws javax.jms.JMSException {
		return createDurableSubscriber(topic, subName, selector, noLoc, null, null, true);

	}

	public TopicSubscriber forceCreateOldSubscriber(
			javax.jms.Topic topic, String subName, String selector,
			boolean noLoc, java.lang.Object adt_o, String transformation) throws javax.jms.JMSException {
		return createDurableSubscriber(topic, subName, selector, noLoc, adt_o, transformation, true);
	}

	/**
	 * Rolls back the connection and restarts every tracked consumer. Unlike rollback, it does not
	 * require a transacted session; pollMessage calls it when a listener throws.
	 */
	synchronized void forceRollback() throws javax.jms.JMSException {
		java.sql.Connection dconn = null;

		dconn = getDBConnection();

		try {
			dconn.rollback();

		} catch (java.sql.SQLException sql_ex) {
			throw new AQjmsException(sql_ex);
		}

		// Recall restart on all the listener/reciever consumers
		restartConsumers();
	}

	/**
	 * Releases the native AQ context when one exists. If the connection is already closed it
	 * returns at once and leaves oci_aq_cntxt unchanged; otherwise it frees the context when DB
	 * access properties are present and then sets the field to 0.
	 */
	void freeOCIHandles() throws javax.jms.JMSException {
		if (oci_aq_cntxt != 0) {
			Properties dba_props = null;
			Connection ourDBC = null;

			try {
				ourDBC = getOurDBConnection();
				// The early return skips the reset at the end, so hasOciAQContext still reports
				// true afterwards.
				if( ourDBC.isClosed())
					return;
				dba_props = ((oracle.jdbc.internal.OracleConnection) ourDBC).getDBAccessProperties();
			} catch (Exception e) {
				AQjmsError.throwEx(122, "Properties Not Found", e);

			}

			// ocifrctx is skipped when no properties come back, but the context field is still
			// cleared below.
			if (dba_props != null) {
				try {
					ocifrctx(oci_handles, oci_aq_cntxt,
							AQjmsOracleDebug.getTraceLevel());
				} catch (Exception ex) {
					AQjmsOracleDebug.traceEx(3, "freeOCIHandles excp:", ex);
					AQjmsError.throwEx(122, "Freeing OCI handles", ex);
				}

				AQjmsOracleDebug.trace(3, "AQjmsSession.freeOCIHandles():",
						"Freed AQ context");
			}
		}

		// Reached after a successful free, or when there was no context at all.
		oci_aq_cntxt = 0;
	}

	/**
	 * Whether the database version supports generated message payloads.
	 */
	boolean genMsgCompatible() {
		boolean ret = false;
		// Only version 9014 exactly, and versions from 9202 up, qualify; for example, 9100 gives
		// false and 9202 gives true.
		if( dbversion == 9014 || dbversion >= 9202)
			ret = true;

		AQjmsOracleDebug.trace(5, "AQjmsSession.genMsgCompatible", "genMsgCompatible=" +
				ret);

		return ret;
	} // genMsgCompatible

	/**
	 * Builds the subscriber selector. For native JMS payload types with noLocal set, it adds a
	 * condition that excludes messages from this connection's ID. It then picks the selector kind:
	 * 1 for JMS payloads, 3 for ANYDATA, and 2 for other ADTs, which need base_message (error
	 * 137). An empty result gives null.
	 */
	private AQjmsSelector getAQJmsSelector(AQjmsDestination topic, String selector, boolean noLoc, 
					Object base_message) throws javax.jms.JMSException {
		AQjmsSelector sel = null;
		String adtType = ((AQjmsDestination) topic).getAdtType();
		boolean isNativePayload = false;
		String fixedSelector = selector;

		// see if it is native JMS message payload
		if (adtType.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
				adtType.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
				adtType.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
				adtType.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
				adtType.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
				adtType.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")) 
			isNativePayload = true;
		
		// For example, connection ID C1 and selector "a=1" give "(a=1) and (JMS_OracleConnectionID
		// <> 'C1')"; with no selector the result is just the second part. For other payload types
		// noLocal changes nothing.
		if ( noLoc  &&  isNativePayload ) {
			if( selector == null || selector.trim().equals(""))
				fixedSelector = "JMS_OracleConnectionID <> '" + jms_conn.getConnectionID() + "'";
			else 
				fixedSelector = "(" + selector + ") and (JMS_OracleConnectionID <> '" 
					+ jms_conn.getConnectionID() + "')";

			AQjmsOracleDebug.trace(5, "AQjmsSession.getAQJmsSelector", "The fixed selector for noLocal option is: " +
					fixedSelector);
		}

		// When noLocal applies to a native payload, the fixed selector is never empty, so sel is
		// set and the later m_selector assignment has an object to work on.
		if ((fixedSelector != null) && (!fixedSelector.equals(""))) {
			if (isNativePayload) {
				sel = new AQjmsSelector(fixedSelector,
						20,
						1, is82compatible(), this.getCompliant());
			} else if (adtType.equalsIgnoreCase("SYS.ANYDATA"))
				sel = new AQjmsSelector(fixedSelector,
						20,
						3, 
						is82compatible(), this.getCompliant());
			else {
				// A custom ADT topic needs a sample payload object to build the selector.
				if (base_message == null)
					AQjmsError.throwEx(137);

				sel = new AQjmsSelector(fixedSelector,
						20,
						2, is82compatible(), this.getCompliant());
			}
		}
		// The consumer reports the caller's selector, not the noLocal condition added above.
		if (noLoc && isNativePayload)
			sel.m_selector = (selector == null || selector.trim().equals("")) ? null : selector;

		// Null when neither the selector nor the noLocal rule gave any text.
		return sel;
	}

	/**
	 * Returns the text after the first dot, or the whole name if there is none. For example,
	 * "OWN.Q1" gives "Q1" and "A.B.C" gives "B.C".
	 */
	private String getAQName(String name) {
		int idx = name.indexOf('.');
		String nam;

		if (idx == -1)
			nam = name;
		else
			nam = name.substring(idx + 1);

		return nam;
	}

	/**
	 * Returns the text before the first dot; with no dot it returns the connection user's name.
	 * makeTemporaryQueue passes "" to get the current user.
	 */
	private String getAQOwner(String name) throws javax.jms.JMSException {
		int idx = name.indexOf('.');
		String owner;

		if (idx == -1) {
			java.sql.Connection dconn = getDBConnection();
			try {
				owner = dconn.getMetaData().getUserName();
			} catch (SQLException sql_ex) {
				throw new AQjmsException(sql_ex);
			}
		} else
			owner = name.substring(0, idx);

		return owner;
	}

	/**
	 * Returns the stored mode, and is refused once the session is closed.
	 */
	public synchronized int getAckMode() throws javax.jms.JMSException {
		checkSessionStarted();

		return ack_mode;
	}

	/**
	 * Reports SESSION_TRANSACTED whenever the session is transacted or inside an emulated global
	 * transaction; otherwise the stored mode. It does not check for a closed session.
	 */
	public int getAcknowledgeMode() throws javax.jms.JMSException {
		if (isInTransaction(false))
			return javax.jms.Session.SESSION_TRANSACTED;
		else
			return ack_mode;
	}

	/**
	 * Prepares or reuses the statement that enqueues an ADT payload with no recipient list. From
	 * dbversion 8200 it also binds signature and transformation.
	 */
	OracleCallableStatement getAdtNoRecplStmt() throws SQLException {
		if (st_adt_rep == null) {
                  // The placeholder count is fixed at first preparation from dbversion, so the
                  // caller must bind by the same rule.
                  if (is82compatible()) {
			AQjmsOracleDebug.trace(5, "AQjmsSession.getAdtNoRecplStmt", "82compat- adt");
                          st_adt_rep = (OracleCallableStatement) db_conn.prepareCall(
                                  "begin dbms_aqin.aq$_enqueue_obj_no_recpl( "
                                          + "queue_name => ?, "
                                          + "sender_name => ?, "
                                          + "sender_addr =>?, "
                                          + "sender_protocol => ?, "
                                          + "original_msgid => ?, "
                                          + "correlation => ?, "
                                          + "visibility => ?,"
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
                                          + "transformation => ? ); end; ");
                  } else {
			AQjmsOracleDebug.trace(5, "AQjmsSession.getAdtNoRecplStmt", "not 82 compat- adt");
                          st_adt_rep = (OracleCallableStatement) db_conn.prepareCall(
                                  "begin dbms_aqin.aq$_enqueue_obj_no_recpl( "
                                          + "queue_name => ?, "
                                          + "sender_name => ?, "
                                          + "sender_addr =>?, "
                                          + "sender_protocol => ?, "
                                          + "original_msgid => ?, "
                                          + "correlation => ?, "
                                          + "visibility => ?,"
                                          + "priority => ?, "
                                          + "delay => ?, "
                                          + "expiration=> ?, "
                                          + "relative_msgid => ?, "
                                          + "sequence_deviation => ?, "
                                          + "exception_queue => ?, "
                                          + "payload_type => ?, "
                                          + "raw_user_data => null, "
                                          + "object_user_data => ?, "
                                          + "msgid => ?); end; ");
                  }
		} else {
			((PreparedStatement) st_adt_rep).clearParameters();
		}

		return st_adt_rep;
	}

	/**
	 * Same pattern as getAdtNoRecplStmt, but with a recipients parameter. From dbversion 8200 it
	 * adds signature and transformation after it.
	 */
	OracleCallableStatement getAdtStmt() throws SQLException {
		if (st_adt == null) {
                  if (is82compatible()) {
                          st_adt = (OracleCallableStatement) db_conn.prepareCall(
                                  "begin dbms_aqin.aq$_enqueue_obj( "
                                          + "queue_name => ?, "
                                          + "sender_name => ?, "
                                          + "sender_addr => ?, "
                                          + "sender_protocol => ?, "
                                          + "original_msgid => ?, "
                                          + "correlation => ?, "
                                          + "visibility => ?, "
                                          + "priority=> ?, "
                                          + "delay => ?, "
                                          + "expiration=> ?, "
                                          + "relative_msgid => ?, "
                                          + "sequence_deviation => ?,"
                                          + "exception_queue => ?, "
                                          + "payload_type => ?, "
                                          + "raw_user_data => null, "
                                          + "object_user_data => ?, "
                                          + "msgid => ?, "
                                          + "recipients => ?, "
                                          + "signature => ?, "
                                          + "transformation => ? ); end; ");
                  } else {
                          st_adt = (OracleCallableStatement) db_conn.prepareCall(
                                  "begin dbms_aqin.aq$_enqueue_obj( "
                                          + "queue_name => ?, "
                                          + "sender_name => ?, "
                                          + "sender_addr => ?, "
                                          + "sender_protocol => ?, "
                                          + "original_msgid => ?, "
                                          + "correlation => ?, "
                                          + "visibility => ?, "
                                          + "priority=> ?, "
                                          + "delay => ?, "
                                          + "expiration=> ?, "
                                          + "relative_msgid => ?, "
                                          + "sequence_deviation => ?,"
                                          + "exception_queue => ?, "
                                          + "payload_type => ?, "
                                          + "raw_user_data => null, "
                                          + "object_user_data => ?, "
                                          + "msgid => ?, "
                                          + "recipients => ? ); end; ");
                  }
		} else {
			((PreparedStatement) st_adt).clearParameters();
		}

		return st_adt;
	}
	
	/**
	 * Returns the cached array dequeue statement for the given JMS payload type name, compared
	 * without regard to case, preparing it on first use. Every type uses the same 15 parameters in
	 * the order marked. A name outside the six JMS types returns null.
	 */
	OracleCallableStatement getArrayDequeueStmt(String topCT) throws SQLException {
		if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") )  {
			if( st_array_dequeue == null ) {
			   st_array_dequeue = (OracleCallableStatement) db_conn.prepareCall(
		    	       "begin dbms_aqjms_internal.aq$_jms_dequeue_messages( " +
		    		   	"queue_name => ?, " +		/* 1 */
		    		   	"num_messages => ?, " + 	/* 2 */
		    		   	"consumer_name => ?, " +	/* 3 */
		    		   	"dequeue_mode => ?, " + 	/* 4 */
		    		   	"navigation => ?, " + 		/* 5 */
		    		   	"visibility => ?, " +		/* 6 */
		    		   	"wait => ?, " + 			/* 7 */
		    		   	"correlation => ?, " + 		/* 8 */
		    		   	"deq_condition => ?, " + 	/* 9 */
		    		   	"signature => ?, " + 		/* 10 */
		    		   	"transformation => ?, " +	/* 11 */
		    		   	"message_props => ?, " +	/* 12 */
		    		   	"messages => ?, " + 		/* 13 */
		    		   	"msgids => ?, " +			/* 14 */
		    		   	"num_dequeued => ? " +		/* 15 */
		    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_dequeue).clearParameters();
			}
			return st_array_dequeue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE")) {
			if( st_array_text_dequeue == null ) {
			   st_array_text_dequeue = (OracleCallableStatement) db_conn.prepareCall(
		    	       "begin dbms_aqjms_internal.aq$_jms_dequeue_text_messages( " +
		    		   	"queue_name => ?, " +		/* 1 */
		    		   	"num_messages => ?, " + 	/* 2 */
		    		   	"consumer_name => ?, " +	/* 3 */
		    		   	"dequeue_mode => ?, " + 	/* 4 */
		    		   	"navigation => ?, " + 		/* 5 */
		    		   	"visibility => ?, " +		/* 6 */
		    		   	"wait => ?, " + 			/* 7 */
		    		   	"correlation => ?, " + 		/* 8 */
		    		   	"deq_condition => ?, " + 	/* 9 */
		    		   	"signature => ?, " + 		/* 10 */
		    		   	"transformation => ?, " +	/* 11 */
		    		   	"message_props => ?, " + 	/* 12 */
		    		   	"messages => ?, " + 		/* 13 */
		    		   	"msgids => ?, " + 			/* 14 */
		    		   	"num_dequeued => ? " + 		/* 15 */
		    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_text_dequeue).clearParameters();
			}
			return st_array_text_dequeue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")) {
			if( st_array_bytes_dequeue == null ) {
				   st_array_bytes_dequeue = (OracleCallableStatement) db_conn.prepareCall(
			    	       "begin dbms_aqjms_internal.aq$_jms_dequeue_bytes_messages( " +
			    		   	"queue_name => ?, " +		/* 1 */
			    		   	"num_messages => ?, " + 	/* 2 */
			    		   	"consumer_name => ?, " +	/* 3 */
			    		   	"dequeue_mode => ?, " + 	/* 4 */
			    		   	"navigation => ?, " + 		/* 5 */
			    		   	"visibility => ?, " +		/* 6 */
			    		   	"wait => ?, " + 			/* 7 */
			    		   	"correlation => ?, " + 		/* 8 */
			    		   	"deq_condition => ?, " + 	/* 9 */
			    		   	"signature => ?, " + 		/* 10 */
			    		   	"transformation => ?, "	+	/* 11 */
			    		   	"message_props => ?, " + 	/* 12 */
			    		   	"messages => ?, " + 		/* 13 */
			    		   	"msgids => ?, " + 			/* 14 */
			    		   	"num_dequeued => ? " + 		/* 15 */
			    		   	"); end; ");
				} else {
					((PreparedStatement) st_array_bytes_dequeue).clearParameters();
				}
				return st_array_bytes_dequeue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")) {
			if( st_array_stream_dequeue == null ) {
				   st_array_stream_dequeue = (OracleCallableStatement) db_conn.prepareCall(
			    	       "begin dbms_aqjms_internal.aq$_jms_dequeue_stream_messages( " +
			    		   	"queue_name => ?, " +		/* 1 */
			    		   	"num_messages => ?, " + 	/* 2 */
			    		   	"consumer_name => ?, " +	/* 3 */
			    		   	"dequeue_mode => ?, " + 	/* 4 */
			    		   	"navigation => ?, " + 		/* 5 */
			    		   	"visibility => ?, " +		/* 6 */
			    		   	"wait => ?, " + 			/* 7 */
			    		   	"correlation => ?, " + 		/* 8 */
			    		   	"deq_condition => ?, " + 	/* 9 */
			    		   	"signature => ?, " + 		/* 10 */
			    		   	"transformation => ?, "	+	/* 11 */
			    		   	"message_props => ?, " + 	/* 12 */
			    		   	"messages => ?, " + 		/* 13 */
			    		   	"msgids => ?, " + 			/* 14 */
			    		   	"num_dequeued => ? " + 		/* 15 */
			    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_stream_dequeue).clearParameters();
			}
			return st_array_stream_dequeue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")) {
			if( st_array_map_dequeue == null ) {
				   st_array_map_dequeue = (OracleCallableStatement) db_conn.prepareCall(
			    	       "begin dbms_aqjms_internal.aq$_jms_dequeue_map_messages( " +
			    		   	"queue_name => ?, " +		/* 1 */
			    		   	"num_messages => ?, " + 	/* 2 */
			    		   	"consumer_name => ?, " +	/* 3 */
			    		   	"dequeue_mode => ?, " + 	/* 4 */
			    		   	"navigation => ?, " + 		/* 5 */
			    		   	"visibility => ?, " +		/* 6 */
			    		   	"wait => ?, " + 			/* 7 */
			    		   	"correlation => ?, " + 		/* 8 */
			    		   	"deq_condition => ?, " + 	/* 9 */
			    		   	"signature => ?, " + 		/* 10 */
			    		   	"transformation => ?, "	+	/* 11 */
			    		   	"message_props => ?, " + 	/* 12 */
			    		   	"messages => ?, " + 		/* 13 */
			    		   	"msgids => ?, " + 			/* 14 */
			    		   	"num_dequeued => ? " + 		/* 15 */
			    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_map_dequeue).clearParameters();
			}
			return st_array_map_dequeue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")) {
			if( st_array_object_dequeue == null ) {
				   st_array_object_dequeue = (OracleCallableStatement) db_conn.prepareCall(
			    	       "begin dbms_aqjms_internal.aq$_jms_dequeue_object_messages( " +
			    		   	"queue_name => ?, " +		/* 1 */
			    		   	"num_messages => ?, " + 	/* 2 */
			    		   	"consumer_name => ?, " +	/* 3 */
			    		   	"dequeue_mode => ?, " + 	/* 4 */
			    		   	"navigation => ?, " + 		/* 5 */
			    		   	"visibility => ?, " +		/* 6 */
			    		   	"wait => ?, " + 			/* 7 */
			    		   	"correlation => ?, " + 		/* 8 */
			    		   	"deq_condition => ?, " + 	/* 9 */
			    		   	"signature => ?, " + 		/* 10 */
			    		   	"transformation => ?, "	+	/* 11 */
			    		   	"message_props => ?, " + 	/* 12 */
			    		   	"messages => ?, " + 		/* 13 */
			    		   	"msgids => ?, " + 			/* 14 */
			    		   	"num_dequeued => ? " + 		/* 15 */
			    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_object_dequeue).clearParameters();
			}
			return st_array_object_dequeue;
		}
		
		// Reached only for a type name outside the six JMS payload types, which callers must
		// handle.
		return null;
	}


	
	/**
	 * Array enqueue counterpart of getArrayDequeueStmt: one cached statement per JMS payload type,
	 * each with the 11 parameters marked, and null for any other type name.
	 */
	OracleCallableStatement getArrayEnqueueStmt(String topCT) throws SQLException {
		if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") )  {
			if( st_array_enqueue == null ) {
			   st_array_enqueue = (OracleCallableStatement) db_conn.prepareCall(
		    	       "begin dbms_aqjms_internal.aq$_jms_enqueue_messages( " +
		    		   	"queue_name => ?, " +		/* 1 */
		    		   	"messages => ?, " + 		/* 2 */
		    		   	"num_messages => ?, " + 	/* 3 */
		    		   	"message_props => ?, " + 	/* 4 */
		    		   	"visibility => ?, " + 		/* 5 */
		    		   	"relative_msgid => ?, " +	/* 6 */
		    		   	"sequence_deviation => ?, "	+	/* 7 */
		    		   	"transformation => ?, " + 	/* 8 */
		    		   	"msgids => ?, " + 			/* 9 */
		    		   	"errors => ?, " +			/* 10 */
		    		   	"num_enqueued => ? " + 		/* 11 */
		    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_enqueue).clearParameters();
			}
			return st_array_enqueue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE")) {
			if( st_array_text_enqueue == null ) {
			   st_array_text_enqueue = (OracleCallableStatement) db_conn.prepareCall(
		    	       "begin dbms_aqjms_internal.aq$_jms_enqueue_text_messages( " +
		    		   	"queue_name => ?, " +		/* 1 */
		    		   	"messages => ?, " + 		/* 2 */
		    		   	"num_messages => ?, " + 	/* 3 */
		    		   	"message_props => ?, " + 	/* 4 */
		    		   	"visibility => ?, " + 		/* 5 */
		    		   	"relative_msgid => ?, " +	/* 6 */
		    		   	"sequence_deviation => ?, "	+	/* 7 */
		    		   	"transformation => ?, " + 	/* 8 */
		    		   	"msgids => ?, " + 			/* 9 */
		    		   	"errors => ?, " +			/* 10 */
		    		   	"num_enqueued => ? " + 		/* 11 */
		    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_text_enqueue).clearParameters();
			}
			return st_array_text_enqueue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE")) {
			if( st_array_bytes_enqueue == null ) {
				   st_array_bytes_enqueue = (OracleCallableStatement) db_conn.prepareCall(
			    	       "begin dbms_aqjms_internal.aq$_jms_enqueue_bytes_messages( " +
			    		   	"queue_name => ?, " +		/* 1 */
			    		   	"messages => ?, " + 		/* 2 */
			    		   	"num_messages => ?, " + 	/* 3 */
			    		   	"message_props => ?, " + 	/* 4 */
			    		   	"visibility => ?, " +		/* 5 */
			    		   	"relative_msgid => ?, " + 	/* 6 */
			    		   	"sequence_deviation => ?, "	+	/* 7 */
			    		   	"transformation => ?, " + 	/* 8 */
			    		   	"msgids => ?, " +			/* 9 */
			    		   	"errors => ?, " +			/* 10 */
			    		   	"num_enqueued => ? " + 		/* 11 */
			    		   	"); end; ");
				} else {
					((PreparedStatement) st_array_bytes_enqueue).clearParameters();
				}
				return st_array_bytes_enqueue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE")) {
			if( st_array_stream_enqueue == null ) {
				   st_array_stream_enqueue = (OracleCallableStatement) db_conn.prepareCall(
			    	       "begin dbms_aqjms_internal.aq$_jms_enqueue_stream_messages( " +
			    		   	"queue_name => ?, " +		/* 1 */
			    		   	"messages => ?, " + 		/* 2 */
			    		   	"num_messages => ?, " + 	/* 3 */
			    		   	"message_props => ?, " + 	/* 4 */
			    		   	"visibility => ?, " +		/* 5 */
			    		   	"relative_msgid => ?, " + 	/* 6 */
			    		   	"sequence_deviation => ?, "	+	/* 7 */
			    		   	"transformation => ?, " + 	/* 8 */
			    		   	"msgids => ?, " +			/* 9 */
			    		   	"errors => ?, " +			/* 10 */
			    		   	"num_enqueued => ? " + 		/* 11 */
			    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_stream_enqueue).clearParameters();
			}
			return st_array_stream_enqueue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE")) {
			if( st_array_map_enqueue == null ) {
				   st_array_map_enqueue = (OracleCallableStatement) db_conn.prepareCall(
			    	       "begin dbms_aqjms_internal.aq$_jms_enqueue_map_messages( " +
			    		   	"queue_name => ?, " +		/* 1 */
			    		   	"messages => ?, " + 		/* 2 */
			    		   	"num_messages => ?, " + 	/* 3 */
			    		   	"message_props => ?, " + 	/* 4 */
			    		   	"visibility => ?, " +		/* 5 */
			    		   	"relative_msgid => ?, " + 	/* 6 */
			    		   	"sequence_deviation => ?, "	+	/* 7 */
			    		   	"transformation => ?, " + 	/* 8 */
			    		   	"msgids => ?, " +			/* 9 */
			    		   	"errors => ?, " +			/* 10 */
			    		   	"num_enqueued => ? " + 		/* 11 */
			    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_map_enqueue).clearParameters();
			}
			return st_array_map_enqueue;
		} else if( topCT.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE")) {
			if( st_array_object_enqueue == null ) {
				   st_array_object_enqueue = (OracleCallableStatement) db_conn.prepareCall(
			    	       "begin dbms_aqjms_internal.aq$_jms_enqueue_object_messages( " +
			    		   	"queue_name => ?, " +		/* 1 */
			    		   	"messages => ?, " + 		/* 2 */
			    		   	"num_messages => ?, " + 	/* 3 */
			    		   	"message_props => ?, " + 	/* 4 */
			    		   	"visibility => ?, " +		/* 5 */
			    		   	"relative_msgid => ?, " + 	/* 6 */
			    		   	"sequence_deviation => ?, "	+	/* 7 */
			    		   	"transformation => ?, " + 	/* 8 */
			    		   	"msgids => ?, " +			/* 9 */
			    		   	"errors => ?, " +			/* 10 */
			    		   	"num_enqueued => ? " + 		/* 11 */
			    		   	"); end; ");
			} else {
				((PreparedStatement) st_array_object_enqueue).clearParameters();
			}
			return st_array_object_enqueue;
		}
		
		// Null for any type name outside the six JMS payload types.
		return null;
	}


	/**
	 * Prepares or reuses the bytes-message enqueue statement. From dbversion 8200 it has 20
	 * placeholders when genMsgCompatible (gen_payload at 18) and 19 otherwise; below 8200 it has
	 * 17. The numbered marks give the bind positions the caller must follow.
	 */
	OracleCallableStatement getBytesStmt() throws SQLException {
		if (st_bytes == null) {

                  // raw_user_data is fixed to null in the text, so it takes no bind position;
                  // bytes_message is position 15.
                  if (is82compatible()) {
                          if( genMsgCompatible() )
                            st_bytes = (OracleCallableStatement) db_conn.prepareCall(
                                "begin dbms_aqin.aq$_jms_enqueue_bytes_message( "
                                        + "queue_name => ?, "                           /* 1 */
                                        + "sender_name => ?, "                          /* 2 */
                                        + "sender_addr => ?, "                          /* 3 */
                                        + "sender_protocol => ?, "                      /* 4 */
                                        + "original_msgid => ?, "                       /* 5 */
                                        + "correlation => ?, "                          /* 6 */
                                        + "visibility => ?, "                           /* 7 */
                                        + "priority => ?, "                             /* 8 */
                                        + "delay => ?, "                                /* 9 */
                                        + "expiration=> ?, "                            /* 10 */
                                        + "relative_msgid => ?, "                       /* 11 */
                                        + "sequence_deviation => ?, "                   /* 12 */
                                        + "exception_queue => ?, "                      /* 13 */
                                        + "payload_type => ?, "                         /* 14 */
                                        + "raw_user_data => null, "             	
                                        + "bytes_message => ?, "                        /* 15 */
                                        + "recipients => ?, "                           /* 16 */
                                        + "msgid => ?, "                                /* 17 */
                                        + "gen_payload => ?, "                               /* 18 */
                                        + "signature => ?, "                               /* 19 */
                                        + "transformation => ? ); end; ");              /* 20 */
                          else
                            st_bytes = (OracleCallableStatement) db_conn.prepareCall(
                                "begin dbms_aqin.aq$_jms_enqueue_bytes_message( "
                                        + "queue_name => ?, "                           /* 1 */
                                        + "sender_name => ?, "                          /* 2 */
                                        + "sender_addr => ?, "                          /* 3 */
                                        + "sender_protocol => ?, "                      /* 4 */
                                        + "original_msgid => ?, "                       /* 5 */
                                        + "correlation => ?, "                          /* 6 */
                                        + "visibility => ?, "                           /* 7 */
                                        + "priority => ?, "                             /* 8 */
                                        + "delay => ?, "                                /* 9 */
                                        + "expiration=> ?, "                            /* 10 */
                                        + "relative_msgid => ?, "                       /* 11 */
                                        + "sequence_deviation => ?, "                   /* 12 */
                                        + "exception_queue => ?, "                      /* 13 */
                                        + "payload_type => ?, "                         /* 14 */
                                        + "raw_user_data => null, "             	
                                        + "bytes_message => ?, "                        /* 15 */
                                        + "recipients => ?, "                           /* 16 */
                                        + "msgid => ?, "                                /* 17 */
                                        + "signature => ?, "                               /* 18 */
                                        + "transformation => ? ); end; ");              /* 19 */
                  } else if (is10compatible()) {
                          st_bytes = (OracleCallableStatement) db_conn.prepareCall(
                                  "begin dbms_aqin.aq$_jms_enqueue_bytes_message( "
                                          + "queue_name => ?, "                           /* 1 */
                                          + "sender_name => ?, "                          /* 2 */
                                          + "sender_addr => ?, "                          /* 3 */
                                          + "sender_protocol => ?, "                      /* 4 */
                                          + "original_msgid => ?, "                       /* 5 */
                                          + "correlation => ?, "                          /* 6 */
                                          + "visibility => ?, "                           /* 7 */
                                          + "priority => ?, "                             /* 8 */
                                          + "delay => ?, "                                /* 9 */
                                          + "expiration=> ?, "                            /* 10 */
                                          + "relative_msgid => ?, "                       /* 11 */
                                          + "sequence_deviation => ?, "                   /* 12 */
                                          + "exception_queue => ?, "                      /* 13 */
                                          + "payload_type => ?, "                         /* 14 */
                                          + "raw_user_data => null, "	              
                                          + "bytes_message => ?, "                        /* 15 */
                                          + "recipients => ?, "                           /* 16 */
                                          + "msgid => ?, "                                /* 17 */
                                          + "ins_empty_lob => ? ); end; ");               /* 18 */
                  } else {
                          st_bytes = (OracleCallableStatement) db_conn.prepareCall(
                                  "begin dbms_aqin.aq$_jms_enqueue_bytes_message( "
                                          + "queue_name => ?, "                           /* 1 */
                                          + "sender_name => ?, "                          /* 2 */
                                          + "sender_addr => ?, "                          /* 3 */
                                          + "sender_protocol => ?, "                      /* 4 */
                                          + "original_msgid => ?, "                       /* 5 */
                                          + "correlation => ?, "                          /* 6 */
                                          + "visibility => ?, "                           /* 7 */
                                          + "priority => ?, "                             /* 8 */
                                          + "delay => ?, "                                /* 9 */
                                          + "expiration=> ?, "                            /* 10 */
                                          + "relative_msgid => ?, "                       /* 11 */
                                          + "sequence_deviation => ?, "                   /* 12 */
                                          + "exception_queue => ?, "                      /* 13 */
                                          + "payload_type => ?, "                         /* 14 */
                                          + "raw_user_data => null, "		          
                                          + "bytes_message => ?, "                        /* 15 */
                                          + "recipients => ?, "                           /* 16 */
                                          + "msgid => ? ); end; ");                       /* 17 */
                  }
		} else {
			((PreparedStatement) st_bytes).clearParameters();
		}

		return st_bytes;
	}

	/**
	 * Return the interval with which we regularly check if the
	 * connection is closed.
	 */
	int getCloseCheckInterval() {
		// At least 1, because setCloseCheckInterval refuses smaller values.
		return cl_check_interval;
	}

	/**
	 * Is the Session in compliant mode or not.
	 */
	boolean getCompliant() {

		AQjmsOracleDebug.trace(4, "AQjmsSession.getCompliant",
				"Session <compliant>:" + compliant);
		// Fixed when the session is built, from the connection's setting.
		return compliant;
	}

	/**
	 * The public way to reach the JDBC connection. It refuses a closed session, except on the
	 * closing thread; getOurDBConnection skips that check.
	 */
	public Connection getDBConnection() throws javax.jms.JMSException {
		checkSessionStarted();

		return db_conn;
	}

	/**
	 * Prepares or reuses the dequeue statement, with 29 positional placeholders from dbversion
	 * 8200 and 25 below. For example, dbversion 9200 gets 29, so the caller must bind 29 values.
	 */
	OracleCallableStatement getDequeueStmt() throws SQLException {
		if (deq_stmt == null) {
                  // The form is fixed when first prepared; clearParameters only resets the values.
                  if (is82compatible()) {
			deq_stmt = (OracleCallableStatement) db_conn
			.prepareCall("begin dbms_aqin.aq$_dequeue_in( ?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?); end; ");
                  } else { 
			deq_stmt = (OracleCallableStatement) db_conn
			.prepareCall("begin dbms_aqin.aq$_dequeue_in( ?, ?, ?, ?, ?, "
		        		+ "?, ?, ?, ?, ?, " 
		        		+ "?, ?, ?, ?, ?, " 
		        		+ "?, ?, ?, ?, ?, "
		        		+ "?, ?, ?, ?, ?); end; ");
		}
		} else {
			((PreparedStatement) deq_stmt).clearParameters();
		}

		return deq_stmt;
	}

	/**
	 * Delegates with no sample ADT object.
	 */
	public javax.jms.TopicSubscriber getDurableSubscriber(javax.jms.Topic topic,
			String subName) throws javax.jms.JMSException,
			javax.jms.InvalidDestinationException {
		return getDurableSubscriber(topic, subName, null);
	}

	// Obtain a subscription that already exists.
	// If the there is no durable subscription for the client ID/subscription
	// name, we return null.
	public synchronized javax.jms.TopicSubscriber getDurableSubscriber(
			javax.jms.Topic topic, String subName, Object base_message)
			throws javax.jms.JMSException,
			javax.jms.InvalidDestinationException {
		// Validates the name, topic and listener state, cuts the name to 30 characters, and
		// returns null when the database has no such subscriber. Otherwise it records the
		// subscriber in the client map and builds a consumer from the stored selector, noLocal
		// flag and transformation when the map has them, or plain otherwise.
		AQjmsOracleDebug.trace(5, "AQjmsSession.getDurableSubscriber", "entry");
		TopicSubscriber ret = null;

		checkSessionStarted();

		if (subName == null) {
			AQjmsError.throwEx(116);
		}

		if (topic == null) {
			throw new javax.jms.InvalidDestinationException(
					AQjmsError.getMessage(166));
		}

		if (!(topic instanceof AQjmsDestination)
				|| !(((AQjmsDestination) topic).isTopic())) {
			AQjmsError.throwInvalidDestEx(126);
		}

		if (getMessageListener() != null) {
			AQjmsError
					.throwEx(107,
							"getDurableSubscriber after MessageListener of Session is set");
		}

		// Cut the same way as in createDurableSubscriber, so both reach the same database
		// subscriber.
		String sAName = chopit(subName, 30);
		AQjmsSelector sel=null;
		String ruleBased = null;

		AQjmsAgent sAgent = null;
		// agent corresponding to subscriber
		try {
			sAgent = new AQjmsAgent(); // will throw
			// SQLException if no backend
			// connection
			sAgent.setName(sAName);
		} catch (SQLException sql_ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.getDurableSubscriber - error createing agent", sql_ex);

			throw new AQjmsException(sql_ex);
		}

		// Any error inside checkSubscriberExists also ends here with null.
		if( ! checkSubscriberExists(topic, sAgent) ) {
			AQjmsOracleDebug.trace(3,
					"AQjmsSession.getDurableSubscriber",
					"subscriber is not in database, return null!!!");
		        return null;
		}

		AQjmsOracleDebug.trace(3,
					"AQjmsSession.getDurableSubscriber",
					"found the subscriber in the database");

		// Uses the connection's forced client ID, as createSubInCompliantMode does.
		AQjmsCliSubMapEntry subER = AQjmsClientSubscriberMap.addClientSubscriber(jms_conn.getClientIDForce(), sAName, topic);

		// A map entry restores the original selector and noLocal, so noLocal subscribers get the
		// connection-ID condition again.
		if( subER != null) { 
			AQjmsOracleDebug.trace(3, "AQjmsSession.getDurableSubscriber", 
					       "found the subscriber in the map");
			String selector = subER.m_selector;
			sel = getAQJmsSelector((AQjmsDestination)topic, selector, subER.m_noLocal, base_message);
			ret = new AQjmsConsumer( this, topic, 20,
					 3, sAName, base_message, sel, subER.m_transformation, subER.m_noLocal, true );
		} else {
			  AQjmsOracleDebug.trace(3, "AQjmsSession.getDurableSubscriber", 
					       "Did not found the subscriber in the map");
			  // Without a map entry there is no known transformation, so null is passed.
			  String transFormation = null;
			  // the subscriber is not in the map: create a consumer
			  // without selector or transformation
			  ret = new AQjmsConsumer( this, topic, 20,
					   		3, sAName, base_message, 
							null, transFormation, false, false);
		}

		cons_list.put(ret, ret);

		AQjmsOracleDebug.trace(5, "AQjmsSession.getDurableSubscriber", "exit");

		return ret;
	}


	 /**
	  * Chooses the cached enqueue statement by message class in this order: text, bytes, stream,
	  * map, object. Any other message, including a header-only AQjmsMessage, gives null.
	  */
	 OracleCallableStatement getEnqueueStmt(Message msg) throws SQLException {
		if( msg instanceof AQjmsTextMessage)
			return getTextStmt();
		else if( msg instanceof AQjmsBytesMessage)
			return getBytesStmt();
		else if( msg instanceof AQjmsStreamMessage)
			return getStreamStmt();
		else if( msg instanceof AQjmsMapMessage)
			return getMapStmt();
		else if( msg instanceof AQjmsObjectMessage)
			return getObjectStmt();
		else
			return null;
	}

	/**
	 * Returns the stored connection, which is null once the session has been found closed or has
	 * closed.
	 */
	public AQjmsConnection getJmsConnection() throws javax.jms.JMSException {
		return jms_conn;
	}

	/**
	 * Wraps an AQ queue as a JMS destination when its object payload is one of the six JMS message
	 * types, and returns null for any other payload. Multi-consumer queues whose queue type is not
	 * 1 become topics (type 20); all others become queues (type 10).
	 */
	public javax.jms.Destination getJmsDestination(AQOracleQueue q)
			throws JMSException {

		int qtype;

		javax.jms.JMSException jms_ex = null;

		// Called only for its closed-session check; the connection itself is not used.
		getDBConnection();

		AQjmsDestination retDest=null;
		try {
			String payload=null;
			// check if the queue payload is native JMS payload only then is
			// the JMS  queue visible to JMS
			payload = q.getObjectPayloadType();
			// Only queues with one of the six JMS payload types are visible to JMS. Any other
			// payload returns null.
			// (a RAW queue has no object payload type)
			if( payload != null && (payload.equalsIgnoreCase("SYS.AQ$_JMS_MESSAGE") ||
				payload.equalsIgnoreCase("SYS.AQ$_JMS_TEXT_MESSAGE") ||
				payload.equalsIgnoreCase("SYS.AQ$_JMS_BYTES_MESSAGE") ||
				payload.equalsIgnoreCase("SYS.AQ$_JMS_MAP_MESSAGE") ||
				payload.equalsIgnoreCase("SYS.AQ$_JMS_OBJECT_MESSAGE") ||
				payload.equalsIgnoreCase("SYS.AQ$_JMS_STREAM_MESSAGE"))) {
				AQjmsOracleDebug.trace(5,"AQjmsSession.getJmsDestination", "before newAQjmsDestProp");
				AQjmsDestinationProperty q_prop = new AQjmsDestinationProperty(q.getProperty(true));
				// The same rule getQueue uses to refuse topic-backed queues.
				if(q.isMultiConsumer() && q_prop.getQueueType() != 1)	{
					retDest =
						new AQjmsDestination(q.getOwner(), q.getName(), 20, q.getPayloadType(), q.getObjectPayloadType(), q_prop, 
					q.getQueueTableName(), q.isSecure());
				} else {
					retDest =
						new AQjmsDestination(q.getOwner(), q.getName(), 10, q.getPayloadType(), q.getObjectPayloadType(), q_prop,
					q.getQueueTableName(), q.isSecure());
				}
			} else
				retDest=null;
		} catch (oracle.AQ.AQException aq_ex) {
			AQjmsOracleDebug.traceEx(5,"AQjmsSession.geJmsDestination", aq_ex);
			throw new AQjmsException(aq_ex);
		}

		return retDest;
	}

	/**
	 * Map-message enqueue statement, built the same way as getBytesStmt: 20 or 19 placeholders
	 * from dbversion 8200 depending on genMsgCompatible, 17 below, with map_message at 15.
	 */
	OracleCallableStatement getMapStmt() throws SQLException {
		if (st_map == null) {
                          if (is82compatible()) {
                                  if( genMsgCompatible()) {
                                    st_map = (OracleCallableStatement) db_conn
                                     .prepareCall("begin dbms_aqin.aq$_jms_enqueue_map_message( "
                                                     + "queue_name => ?, "                                                   /* 1 */
                                                     + "sender_name => ?, "                                  /* 2 */
                                                     + "sender_addr =>?, "                                   /* 3 */
                                                     + "sender_protocol => ?, "                              /* 4 */
                                                     + "original_msgid => ?, "                               /* 5 */
                                                     + "correlation => ?, "                                  /* 6 */
                                                     + "visibility => ?, "                                   /* 7 */
                                                     + "priority => ?, "                                     /* 8 */
                                                     + "delay => ?, "                                        /* 9 */
                                                     + "expiration=> ?, "                                    /* 10 */
                                                     + "relative_msgid => ?, "                               /* 11 */
                                                     + "sequence_deviation => ?, "                           /* 12 */
                                                     + "exception_queue => ?, "                              /* 13 */
                                                     + "payload_type => ?, "                                 /* 14 */
                                                     + "raw_user_data => null, "                             
                                                     + "map_message => ?, "                                  /* 15 */
						     + "recipients => ?, "				     /* 16 */
                                                     + "msgid => ?, "                                        /* 17 */
                                                     + "gen_payload => ?, "                                  /* 18 */
                                                     + "signature => ?, "                               /* 19 */
                                                     + "transformation => ?); end; ");                       /* 20 */
                                  }
                                  else {
                                    st_map = (OracleCallableStatement) db_conn
                                     .prepareCall("begin dbms_aqin.aq$_jms_enqueue_map_message( "
                                                     + "queue_name => ?, "                                                   /* 1 */
                                                     + "sender_name => ?, "                                  /* 2 */
                                                     + "sender_addr =>?, "                                   /* 3 */
                                                     + "sender_protocol => ?, "                              /* 4 */
                                                     + "original_msgid => ?, "                               /* 5 */
                                                     + "correlation => ?, "                                  /* 6 */
                                                     + "visibility => ?, "                                   /* 7 */
                                                     + "priority => ?, "                                     /* 8 */
                                                     + "delay => ?, "                                        /* 9 */
                                                     + "expiration=> ?, "                                    /* 10 */
                                                     + "relative_msgid => ?, "                               /* 11 */
                                                     + "sequence_deviation => ?, "                           /* 12 */
                                                     + "exception_queue => ?, "                              /* 13 */
                                                     + "payload_type => ?, "                                 /* 14 */
                                                     + "raw_user_data => null, "                             
                                                     + "map_message => ?, "                                  /* 15 */
						     + "recipients => ?, "				      /* 16 */
                                                     + "msgid => ?, "                                        /* 17 */
                                                     + "signature => ?, "                               /* 18 */
                                                     + "transformation => ?); end; ");                       /* 19 */
                                  }
                          } else if (is10compatible()) {
                                  st_map = (OracleCallableStatement) db_conn.prepareCall(
                                   "begin dbms_aqin.aq$_jms_enqueue_map_message( "
                                           + "queue_name => ?, "					   /* 1 */
                                           + "sender_name => ?, "				   /* 2 */
                                           + "sender_addr =>?, "					   /* 3 */
                                           + "sender_protocol => ?, "				   /* 4 */
                                           + "original_msgid => ?, "				   /* 5 */
                                           + "correlation => ?, "					   /* 6 */
                                           + "visibility => ?, "					   /* 7 */
                                           + "priority => ?, "					   /* 8 */
                                           + "delay => ?, "					   /* 9 */
                                           + "expiration=> ?, "					   /* 10 */
                                           + "relative_msgid => ?, "				   /* 11 */
                                           + "sequence_deviation => ?, "				   /* 12 */
                                           + "exception_queue => ?, "				   /* 13 */
                                           + "payload_type => ?, "			 	           /* 14 */
                                           + "raw_user_data => null, "			          
                                           + "map_message => ?, "					   /* 15 */
					   + "recipients => ?, "					  /* 16 */	
                                           + "msgid => ?, "					   /* 17 */
                                           + "ins_empty_lob => ? "          			 /* 18 */
                                           + "); end; ");
                          } else {
                                  st_map = (OracleCallableStatement) db_conn.prepareCall(
                                   "begin dbms_aqin.aq$_jms_enqueue_map_message( "
                                           + "queue_name => ?, "					   /* 1 */
                                           + "sender_name => ?, "				   /* 2 */
                                           + "sender_addr =>?, "					   /* 3 */
                                           + "sender_protocol => ?, "				   /* 4 */
                                           + "original_msgid => ?, "				   /* 5 */
                                           + "correlation => ?, "					   /* 6 */
                                           + "visibility => ?, "					   /* 7 */
                                           + "priority => ?, "					   /* 8 */
                                           + "delay => ?, "						   /* 9 */
                                           + "expiration=> ?, "					   /* 10 */
                                           + "relative_msgid => ?, "				   /* 11 */
                                           + "sequence_deviation => ?, "				   /* 12 */
                                           + "exception_queue => ?, "				   /* 13 */
                                           + "payload_type => ?, "					   /* 14 */
                                           + "raw_user_data => null, "					   
                                           + "map_message => ?, "					   /* 15 */
					   + "recipients => ?, "					   /* 16 */	
                                           + "msgid => ? "						   /* 17 */
                                           + "); end; ");
                          }
		} else {
			((PreparedStatement) st_map).clearParameters();
		}

		return st_map;
	}

	/**
	 * Synchronized on the session, matching the block where setMessageListener writes the field.
	 */
	public synchronized javax.jms.MessageListener getMessageListener()
			throws javax.jms.JMSException {
		return privileged_listener;
	}

	/**
	 * Index 1 holds the OCI error handle; markClosed passes it to ocibreak.
	 */
	private long getOCIErrorHandle() {
		return oci_handles[1];
	}

	/**
	 * For OCI connections with native AQ enabled, reads the connection's OCI handles and, if they
	 * differ from the cached ones, frees the old native context and builds a new one. It then
	 * calls setMultiRetry. It returns null, without touching any state, for other drivers or when
	 * the native path is off.
	 */
	protected long[] getOCIHandles() throws JMSException {
		String drver = jms_conn.getDriver();

		// Only the "oci8" and "oci" driver names, in any case, go on.
		if (!drver.equalsIgnoreCase("oci8") && !drver.equalsIgnoreCase("oci"))
			return null;
		else if (!AQDriverManager.isOciAQEnabled() || !AQjmsConstants.OCI_NATIVE_PATH)
			return null;

		java.util.Properties orclProps = new java.util.Properties();
		java.sql.Connection ourConn = getOurDBConnection();

		try {
			// The library is loaded here only on Windows or OpenVMS; failures are traced and
			// otherwise ignored, and other systems load nothing.
			if (!loaded_library) {
				// on Windows and OpenVMS load the client library directly
				String os_name = System.getProperty("os.name");
				if (os_name.toUpperCase().startsWith("WINDOWS")) 
				{
					System.loadLibrary("oraclient10");
					loaded_library = true;
				}
				else if(os_name.equalsIgnoreCase("OpenVMS"))
				{
					System.loadLibrary("libclntsh");
					loaded_library = true;
				}
			}
		} catch (Exception ex) {
				AQjmsOracleDebug.traceEx(3, "AQjmsSession.loadLibrary excp:", ex);
		} catch (Error err) {
				AQjmsOracleDebug.traceErr(3, "AQjmsSession.loadLibrary error:", err);
		}

		// The connection supplies the handles as decimal strings in a Properties object.
		try {
			orclProps = ((oracle.jdbc.internal.OracleConnection)ourConn)
					.getOCIHandles();
		} catch (Exception e) {
			AQjmsError.throwEx(122, "Properties Not Found", e);
		}

		AQjmsOracleDebug.trace(5, "AQjmsSession.getOCIHandles():",
				"Got DBAccess properties ");

		// Each value is parsed as a long. A missing property would make parseLong fail with
		// NumberFormatException.
		long instOCIEnvHandle  = Long.parseLong(orclProps
				.getProperty("OCIEnvHandle"));

		long instOCIErrHandle = Long.parseLong(orclProps
				.getProperty("OCIErrHandle"));

		long instOCISvcHandle = Long.parseLong(orclProps
				.getProperty("OCISvcCtxHandle"));

		// if oci handles are still the same return

		if ((instOCIEnvHandle == oci_handles[0])
				&& (instOCIErrHandle == oci_handles[1])
				&& (instOCISvcHandle == oci_handles[2]))
			return oci_handles;

		// Handles changed, so the context built on the old ones is released first.
		freeOCIHandles();

		oci_handles[0] = instOCIEnvHandle;
		oci_handles[1] = instOCIErrHandle;
		oci_handles[2] = instOCISvcHandle;

		AQjmsOracleDebug.trace(3, "AQjmsSession.getOCIHandles():",
				"(Re)got oci handles ");

                // The thread index comes from the thread name after its first 7 characters. For
                // example, "Thread-12" gives 12, and a name that does not parse gives the default
                // 0.
                String tname = Thread.currentThread().getName();
                int tind = 0;
                try {
                AQjmsOracleDebug.println(new StringBuffer("Tname.substring:").append(tname.substring(7)).append("::").toString());

                tind = Integer.parseInt(tname.substring(7));
                } catch (Exception enumex) {} // use default

		// get our own AQ context and register it with OCI

		try {
			// The context depends on the handles, trace level, thread index, temp-LOB choice and
			// dbversion.
			oci_aq_cntxt = ociinit(oci_handles, AQjmsOracleDebug.getTraceLevel(), tind, 
						this.toUseTempLobs(), dbversion); 

		} catch (Exception ex) {
			AQjmsError.throwEx(122, "OCI Init failed!", ex);

		}

		// Runs on every rebuild of the context, since the native context is new each time.
		setMultiRetry();

		AQjmsOracleDebug.trace(3, "AQjmsSession.getOCIHandles():",
				"(Re)initialized AQ context");
		return oci_handles;
	}

	/**
	 * Index 2 holds the OCI service-context handle.
	 */
	private long getOCIServiceHandle() {
		return oci_handles[2];
	}

	/**
	 * Object-message enqueue statement, chosen the same way as getBytesStmt: 20 or 19 placeholders
	 * from dbversion 8200, 17 below, with object_message at 15.
	 */
	OracleCallableStatement getObjectStmt() throws SQLException {
		if (st_object == null) {
                  if (is82compatible()) {
                          if( genMsgCompatible())
                             st_object = (OracleCallableStatement) db_conn
				     .prepareCall("begin dbms_aqin.aq$_jms_enqueue_object_message( "
                		     + "queue_name => ?, " 				/* 1 */
							   + "sender_name => ?, " 				/* 2 */
							   + "sender_addr=> ?, " 				/* 3 */
							   + "sender_protocol => ?, " 				/* 4 */
							   + "original_msgid => ?, "   			/* 5 */
							   + "correlation => ?, " 				/* 6 */
							   + "visibility => ?, " 				/* 7 */
							   + "priority => ?, " 					/* 8 */
							   + "delay => ?, " 					/* 9 */
							   + "expiration=> ?, " 				/* 10 */
							   + "relative_msgid => ?, " 			/* 11 */
							   + "sequence_deviation => ?, " 		/* 12 */
							   + "exception_queue => ?, " 			/* 13 */
							   + "payload_type => ?, " 				/* 14 */
							   + "raw_user_data => null, "  				
							   + "object_message => ?, " 			/* 15 */
							   + "recipients => ?, "							/* 16 */
							   + "msgid => ?, " 					/* 17 */
							   + "gen_payload => ?, " 				        /* 18 */
                                                           + "signature => ?, "                                 /* 19 */
							   + "transformation => ? ); end; "); 	/* 20 */
                          else
                             st_object = (OracleCallableStatement) db_conn
				     .prepareCall("begin dbms_aqin.aq$_jms_enqueue_object_message( "
                		     + "queue_name => ?, " 				/* 1 */
							   + "sender_name => ?, " 				/* 2 */
							   + "sender_addr=> ?, " 				/* 3 */
							   + "sender_protocol => ?, " 				/* 4 */
							   + "original_msgid => ?, "   			/* 5 */
							   + "correlation => ?, " 				/* 6 */
							   + "visibility => ?, " 				/* 7 */
							   + "priority => ?, " 					/* 8 */
							   + "delay => ?, " 					/* 9 */
							   + "expiration=> ?, " 				/* 10 */
							   + "relative_msgid => ?, " 			/* 11 */
							   + "sequence_deviation => ?, " 		/* 12 */
							   + "exception_queue => ?, " 			/* 13 */
							   + "payload_type => ?, " 				/* 14 */
							   + "raw_user_data => null, "  				
							   + "object_message => ?, " 			/* 15 */
							   + "recipients => ?, "							/* 16 */
							   + "msgid => ?, " 					/* 17 */
							   + "signature => ?, " 				         /* 18 */
							   + "transformation => ? ); end; ");                    /* 19 */

                  } else if (is10compatible()) {
                          st_object = (OracleCallableStatement) db_conn
                          .prepareCall("begin dbms_aqin.aq$_jms_enqueue_object_message( "
                                  + "queue_name => ?, " 				/* 1 */
                                  + "sender_name => ?, " 				/* 2 */
                                  + "sender_addr=> ?, " 				/* 3 */
                                  + "sender_protocol => ?, " 				/* 4 */
                                  + "original_msgid => ?, "   			/* 5 */
                                  + "correlation => ?, " 				/* 6 */
                                  + "visibility => ?, " 				/* 7 */
                                  + "priority => ?, " 					/* 8 */
                                  + "delay => ?, " 					/* 9 */
                                  + "expiration=> ?, " 				/* 10 */
                                  + "relative_msgid => ?, " 			/* 11 */
                                  + "sequence_deviation => ?, " 		/* 12 */
                                  + "exception_queue => ?, " 			/* 13 */
                                  + "payload_type => ?, " 				/* 14 */
                                  + "raw_user_data => null, "  			
                                  + "object_message => ?, "           	                /* 15 */
				  + "recipients => ?, "		                    	        /* 16 */
                                  + "msgid => ?, "       				/* 17 */
                                  + "ins_empty_lob => ? "  			       /* 18 */
                                  + "); end; ");
                  } else {
                          st_object = (OracleCallableStatement) db_conn
                          .prepareCall("begin dbms_aqin.aq$_jms_enqueue_object_message( "
                                  + "queue_name => ?, " 				/* 1 */
                                  + "sender_name => ?, " 				/* 2 */
                                  + "sender_addr=> ?, " 				/* 3 */
                                  + "sender_protocol => ?, " 				/* 4 */
                                  + "original_msgid => ?, "   			/* 5 */
                                  + "correlation => ?, " 				/* 6 */
                                  + "visibility => ?, " 				/* 7 */
                                  + "priority => ?, " 					/* 8 */
                                  + "delay => ?, " 					/* 9 */
                                  + "expiration=> ?, " 				/* 10 */
                                  + "relative_msgid => ?, " 			/* 11 */
                                  + "sequence_deviation => ?, " 		/* 12 */
                                  + "exception_queue => ?, " 			/* 13 */
                                  + "payload_type => ?, " 				/* 14 */
                                  + "raw_user_data => null, "  			
                                  + "object_message => ?, "           	                /* 15 */
				  + "recipients => ?, "		                    	        /* 16 */
                                  + "msgid => ? "        				/* 17 */
                                  + "); end; "); 	
                  }
		} else {
			((PreparedStatement) st_object).clearParameters();
		}

		return st_object;
	}

	/**
	 * Returns db_conn without the closed-session check, for close paths that must work after the
	 * session reports itself closed.
	 */
	private Connection getOurDBConnection() {
		return db_conn;
	}

	/**
	 * Looks up a queue through AQ and returns it as a queue destination (type 10). Queues in a
	 * multi-consumer table whose queue type is not 1 back topics and are refused with error 130.
	 */
	public synchronized javax.jms.Queue getQueue(String ownerName, String name)
			throws javax.jms.JMSException {
		AQjmsOracleDebug.trace(3, "AQjmsSession.getQueue IN", " owner: "+ ownerName+", name: "+name);
		javax.jms.Queue qRet = null;
		java.sql.Connection dconn = null;

		dconn = getDBConnection();

		try
		// protect the AQOracleSession code
		{

			AQOracleSession aqs = new AQOracleSession(dconn);
	AQjmsOracleDebug.trace(5,"AQjmsSession.getQueue", "created AQOracleSession");

			AQOracleQueue q = (AQOracleQueue) aqs.getQueue(ownerName, name);
	AQjmsOracleDebug.trace(5,"AQjmsSession.getQueue", "finish AQOracleSession.getQueue()");

			AQjmsDestinationProperty q_prop = new AQjmsDestinationProperty(q.getProperty(true));
			// The destination is built before the topic check, but it is only returned if the
			// check passes.
			qRet = new AQjmsDestination(q.getOwner(), q.getName(), 10, q.getPayloadType(), q.getObjectPayloadType(), q_prop, 
					q.getQueueTableName(), q.isSecure());

			// Needed to learn whether the table is multi-consumer; this opens a second AQ session,
			// which is closed below.
			AQOracleQueueTable qt=(AQOracleQueueTable) getQueueTable(q.getOwner(),q.getQueueTableName());

			// Done
			q.close();
			aqs.close();
			// Clear
			if( qt.isMulticonsumerEnabled() && q_prop.getQueueType() != 1 ) {
				// this queue is for topic
				AQjmsError.throwEx(130);
			}

			// Closes the AQ session that getQueueTable opened and handed out with the table.
			qt.getAQSession().close(); // close the session opened by getQueueTable
		} catch (oracle.AQ.AQException ex) {
			AQjmsOracleDebug.traceEx(5, "AQjmsSession.getQueue",ex);

			throw new AQjmsException(ex);

		}
	AQjmsOracleDebug.trace(3, "AQjmsSession.getQueue EXIT", "");

		return qRet;
	}

	/**
	 * Returns the queue table with the AQ session that found it still open; callers such as
	 * getQueue and getTopic close it through getAQSession().
	 */
	public synchronized AQQueueTable getQueueTable(String owner, String qtab_name)
			throws javax.jms.JMSException {
		AQQueueTable qtReturn = null;
		AQOracleSession aqs = null;
		java.sql.Connection dconn = null;

		dconn = getDBConnection();

		try {
			aqs = new AQOracleSession(dconn);
			qtReturn = aqs.getQueueTable(owner, qtab_name);

		} catch (oracle.AQ.AQException ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.getQueueTable", ex);
			throw new AQjmsException(ex);
		}

                return qtReturn;
	}



	/**
	 * Stream-message enqueue statement, chosen the same way as getBytesStmt: 20 or 19 placeholders
	 * from dbversion 8200, 17 below, with stream_message at 15.
	 */
	OracleCallableStatement getStreamStmt() throws SQLException {
		if (st_stream == null) {

				if (is82compatible()) {
					if( genMsgCompatible())
						st_stream = (OracleCallableStatement) db_conn
					.prepareCall("begin dbms_aqin.aq$_jms_enqueue_stream_message( "
								 + "queue_name => ?, " 					/* 1 */
								 + "sender_name => ?, " 					/* 2 */
								 + "sender_addr=> ?, " 					/* 3 */
								 + "sender_protocol => ?, " 				/* 4 */
								 + "original_msgid => ?, "   			        /* 5 */
								 + "correlation => ?, " 					/* 6 */
								 + "visibility => ?, " 					/* 7 */
								 + "priority => ?, " 					        /* 8 */
								 + "delay => ?, " 					        /* 9 */
								 + "expiration=> ?, " 					/* 10 */
								 + "relative_msgid => ?, " 				        /* 11 */
								 + "sequence_deviation => ?, " 				/* 12 */
								 + "exception_queue => ?, " 				/* 13 */
								 + "payload_type => ?, " 				        /* 14 */
								 + "raw_user_data => null, "  				
								 + "stream_message => ?, " 				        /* 15 */
								 + "recipients => ?, "					        /* 16 */
								 + "msgid => ?, " 					        /* 17 */
							 	 + "gen_payload => ?, "					        /* 18 */
							 	 + "signature => ?, "						/* 19 */
								 + "transformation => ?); end; ");           			/* 20 */
					else
						st_stream = (OracleCallableStatement) db_conn
					.prepareCall("begin dbms_aqin.aq$_jms_enqueue_stream_message( "
								 + "queue_name => ?, " 					/* 1 */
								 + "sender_name => ?, " 					/* 2 */
								 + "sender_addr=> ?, " 					/* 3 */
								 + "sender_protocol => ?, " 				/* 4 */
								 + "original_msgid => ?, "   			        /* 5 */
								 + "correlation => ?, " 					/* 6 */
								 + "visibility => ?, " 					/* 7 */
								 + "priority => ?, " 					        /* 8 */
								 + "delay => ?, " 					        /* 9 */
								 + "expiration=> ?, " 					/* 10 */
								 + "relative_msgid => ?, " 				        /* 11 */
								 + "sequence_deviation => ?, " 				/* 12 */
								 + "exception_queue => ?, " 				/* 13 */
								 + "payload_type => ?, " 				        /* 14 */
								 + "raw_user_data => null, "  				
								 + "stream_message => ?, " 				        /* 15 */
								 + "recipients => ?, "					        /* 16 */
								 + "msgid => ?, " 					        /* 17 */
								 + "signature => ?, "					        /* 18 */
								 + "transformation => ?); end; ");           			/* 19 */
				} else if (is10compatible()) {
						st_stream = (OracleCallableStatement) db_conn
					.prepareCall("begin dbms_aqin.aq$_jms_enqueue_stream_message( "
								 + "queue_name => ?, " 					/* 1 */
								 + "sender_name => ?, " 					/* 2 */
								 + "sender_addr=> ?, " 					/* 3 */
								 + "sender_protocol => ?, " 				/* 4 */
								 + "original_msgid => ?, "   			        /* 5 */
								 + "correlation => ?, " 					/* 6 */
								 + "visibility => ?, " 					/* 7 */
								 + "priority => ?, " 					        /* 8 */
								 + "delay => ?, " 					        /* 9 */
								 + "expiration=> ?, " 					/* 10 */
								 + "relative_msgid => ?, " 				        /* 11 */
								 + "sequence_deviation => ?, " 				/* 12 */
								 + "exception_queue => ?, " 				/* 13 */
								 + "payload_type => ?, " 				        /* 14 */
								 + "raw_user_data => null, "  				
								 + "stream_message => ?, " 				        /* 15 */
								 + "recipients => ?, "					        /* 16 */
								 + "msgid => ?, "  					        /* 17 */
								 + "ins_empty_lob => ? "  			 /* 18 */
								 + "); end; ");
				} else {
						st_stream = (OracleCallableStatement) db_conn
					.prepareCall("begin dbms_aqin.aq$_jms_enqueue_stream_message( "
								 + "queue_name => ?, " 					/* 1 */
								 + "sender_name => ?, " 					/* 2 */
								 + "sender_addr=> ?, " 					/* 3 */
								 + "sender_protocol => ?, " 				/* 4 */
								 + "original_msgid => ?, "   			        /* 5 */
								 + "correlation => ?, " 					/* 6 */
								 + "visibility => ?, " 					/* 7 */
								 + "priority => ?, " 					        /* 8 */
								 + "delay => ?, " 					        /* 9 */
								 + "expiration=> ?, " 					/* 10 */
								 + "relative_msgid => ?, " 				        /* 11 */
								 + "sequence_deviation => ?, " 				/* 12 */
								 + "exception_queue => ?, " 				/* 13 */
								 + "payload_type => ?, " 				        /* 14 */
								 + "raw_user_data => null, "  				
								 + "stream_message => ?, " 				        /* 15 */
								 + "recipients => ?, "					        /* 16 */
								 + "msgid => ? "  					/* 17 */
								 + "); end; ");
				}
		} else {
			((PreparedStatement) st_stream).clearParameters();
		}

		return st_stream;
	}

	/**
	 * Builds a subscriber name from the connection's temp counter and connection ID. For example,
	 * count 7 and ID "ABC" give "TSUB_7_ABC", cut to 30 characters.
	 */
	private String getSubsName() throws javax.jms.JMSException {
		String connID;
		int count;

		connID = jms_conn.getConnectionID();
		count = jms_conn.getTempCount();

		// The cut can drop the end of a long connection ID.
		String sAName= chopit("TSUB_" + count + "_" + connID, 30);

		return sAName;
	}
	/* getSubsName */

	private String getTempName() throws javax.jms.JMSException {
		String connID;
		int count;

		connID = jms_conn.getConnectionID();
		count = jms_conn.getTempCount();

		// For example "TMPQ_7_ABC". makeTemporaryQueue cuts it to 24 characters.
		return "TMPQ_" + count + "_" + connID;
	}

	/**
	 * Text-message enqueue statement, chosen the same way as getBytesStmt: 20 or 19 placeholders
	 * from dbversion 8200, 17 below, with text_message at 15.
	 */
	OracleCallableStatement getTextStmt() throws SQLException {
		if (st_text == null) {

		if (is82compatible()) {
				if( genMsgCompatible())
					st_text = (OracleCallableStatement) db_conn
				.prepareCall("begin dbms_aqin.aq$_jms_enqueue_text_message( "
							 + "queue_name => ?, "					/* 1 */
							 + "sender_name => ?, "					/* 2 */
							 + "sender_addr => ?, "					/* 3 */
							 + "sender_protocol => ?, "					/* 4 */
							 + "original_msgid => ?, "					/* 5 */
							 + "correlation => ?, "					/* 6 */
							 + "visibility => ?, "					/* 7 */
							 + "priority => ?, "					        /* 8 */
							 + "delay => ?, "					        /* 9 */
							 + "expiration=> ?, "					/* 10 */
							 + "relative_msgid => ?, "				        /* 11 */
							 + "sequence_deviation => ?, "				        /* 12 */
							 + "exception_queue => ?, "				        /* 13 */
							 + "payload_type => ?, "				        /* 14 */
							 + "raw_user_data => null, "				        
							 + "text_message => ?, "				        /* 15 */
							 + "recipients => ?, "					        /* 16 */
							 + "msgid => ?, "					        /* 17 */
							 + "gen_payload => ?, "					/* 18 */
							 + "signature => ?, "					/* 19 */
							 + "transformation=> ? ); end; ");			/* 20 */
                               	else
					st_text = (OracleCallableStatement) db_conn
				.prepareCall("begin dbms_aqin.aq$_jms_enqueue_text_message( "
							 + "queue_name => ?, "					/* 1 */
							 + "sender_name => ?, "					/* 2 */
							 + "sender_addr => ?, "					/* 3 */
							 + "sender_protocol => ?, "					/* 4 */
							 + "original_msgid => ?, "					/* 5 */
							 + "correlation => ?, "					/* 6 */
							 + "visibility => ?, "					/* 7 */
							 + "priority => ?, "					        /* 8 */
							 + "delay => ?, "					        /* 9 */
							 + "expiration=> ?, "					/* 10 */
							 + "relative_msgid => ?, "				        /* 11 */
							 + "sequence_deviation => ?, "				        /* 12 */
							 + "exception_queue => ?, "				        /* 13 */
							 + "payload_type => ?, "				        /* 14 */
							 + "raw_user_data => null, "				        
							 + "text_message => ?, "				        /* 15 */
							 + "recipients => ?, "					        /* 16 */
							 + "msgid => ?, "					        /* 17 */
							 + "signature => ?, "					/* 18 */
							 + "transformation=> ? ); end; ");			/* 19 */
		} else if (is10compatible()) {
			st_text = (OracleCallableStatement) db_conn
				.prepareCall("begin dbms_aqin.aq$_jms_enqueue_text_message( "
					+ "queue_name => ?, "					/* 1 */
					+ "sender_name => ?, "					/* 2 */
					+ "sender_addr => ?, "					/* 3 */
					+ "sender_protocol => ?, "					/* 4 */
					+ "original_msgid => ?, "					/* 5 */
					+ "correlation => ?, "					/* 6 */
					+ "visibility => ?, "					/* 7 */
					+ "priority => ?, "					        /* 8 */
					+ "delay => ?, "					        /* 9 */
					+ "expiration=> ?, "					/* 10 */
					+ "relative_msgid => ?, "				        /* 11 */
					+ "sequence_deviation => ?, "				        /* 12 */
					+ "exception_queue => ?, "				        /* 13 */
					+ "payload_type => ?, "				        /* 14 */
					+ "raw_user_data => null, "				        
					+ "text_message => ?, "				        /* 15 */
					+ "recipients => ?, "					        /* 16 */
					+ "msgid => ?, "					        /* 17 */
					+ "ins_empty_lob => ? "  			         /* 18 */
					+ "); end; ");
		} else {
			st_text = (OracleCallableStatement) db_conn
				.prepareCall("begin dbms_aqin.aq$_jms_enqueue_text_message( "
					+ "queue_name => ?, "					/* 1 */
					+ "sender_name => ?, "					/* 2 */
					+ "sender_addr => ?, "					/* 3 */
					+ "sender_protocol => ?, "					/* 4 */
					+ "original_msgid => ?, "					/* 5 */
					+ "correlation => ?, "					/* 6 */
					+ "visibility => ?, "					/* 7 */
					+ "priority => ?, "					        /* 8 */
					+ "delay => ?, "					        /* 9 */
					+ "expiration=> ?, "					/* 10 */
					+ "relative_msgid => ?, "				        /* 11 */
					+ "sequence_deviation => ?, "				        /* 12 */
					+ "exception_queue => ?, "				        /* 13 */
					+ "payload_type => ?, "				        /* 14 */
					+ "raw_user_data => null, "				        
					+ "text_message => ?, "				        /* 15 */
					+ "recipients => ?, "					        /* 16 */
					+ "msgid => ? "  					/* 17 */
					+ "); end; ");
		}
		} else {
			((PreparedStatement) st_text).clearParameters();
		}

		return st_text;
	}

	/**
	 * Looks up a queue through AQ and returns it as a topic destination (type 20). Queues whose
	 * table is not multi-consumer are refused with error 142.
	 */
	public synchronized javax.jms.Topic getTopic(String ownerName, String name)
			throws javax.jms.JMSException {
		javax.jms.Topic tpReturn = null;
		java.sql.Connection dconn = null;

		dconn = getDBConnection();

		try
		// protect the AQOracleSession code
		{

			AQOracleSession aqs = new AQOracleSession(dconn);

			AQOracleQueue t = (AQOracleQueue) aqs.getQueue(ownerName, name);

			AQjmsDestinationProperty q_prop = new AQjmsDestinationProperty(t.getProperty(true));
			tpReturn = new AQjmsDestination(t.getOwner(), t.getName(), 20, t.getPayloadType(), t.getObjectPayloadType(), q_prop,
					t.getQueueTableName(), t.isSecure());

			AQOracleQueueTable qt = (AQOracleQueueTable)getQueueTable(t.getOwner(), t.getQueueTableName());

			// Done
			t.close();
			aqs.close();

 			// The queue and the first AQ session are already closed at this point; the table's
 			// session is closed on the next line only if the check passes.
 			if( ! qt.isMulticonsumerEnabled())
 				AQjmsError.throwEx(142);

			// Clear
			qt.getAQSession().close(); // close the session opened by getQueueTable
		} catch (oracle.AQ.AQException ex) {
			AQjmsOracleDebug.traceEx(5, "AQjmsSession.getTopic", ex);

			throw new AQjmsException(ex);

		}

		return tpReturn;
	}

	/**
	 * Refused once the session is closed; reports only the flag given at construction, not
	 * emulated global transactions.
	 */
	public synchronized boolean getTransacted() throws javax.jms.JMSException {
		checkSessionStarted();

		return transacted;
	}

	/**
	 * Returns the JDBC connection's type map, or null if it has none. The local db_conn hides the
	 * field of the same name.
	 */
	public java.util.Map getTypeMap() throws JMSException {
		Map jdbctypemap = null;
		Connection db_conn = null;

		try
		// protect the OracleConnection code
		{
			db_conn = getDBConnection();
			jdbctypemap = ((OracleConnection) db_conn).getTypeMap();

			if (jdbctypemap != null)
				AQjmsOracleDebug.trace(5, "AQjmsSession.getTypeMap",
						"typemap found");
			else
				AQjmsOracleDebug.trace(5, "AQjmsSession.getTypeMap",
						"typemap NULL");

		} catch (java.sql.SQLException ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.getTypeMap", ex);
			throw new AQjmsException(ex);
		}

		return jdbctypemap;

	}

	/**
	 * Grants an AQ system privilege through AQOracleAdmin on a short-lived AQ session over the
	 * session's connection.
	 */
	public void grantSystemPrivilege(String privilege, String grantee,
			boolean admin_opt) throws JMSException {

		AQOracleSession aqs;
		java.sql.Connection dconn = null;

		dconn = getDBConnection();

		try
		// protect the AQOracleSession
		{
			aqs = new AQOracleSession(dconn);

			AQOracleAdmin.grantSystemPrivilege(aqs, privilege, grantee,
					admin_opt);
			aqs.close();
		} catch (oracle.AQ.AQException ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.grantSystemPrivilege", ex);
			throw new AQjmsException(ex);
		}
	}

	/**
	 * True while a native AQ context from ociinit is held.
	 */
	public boolean hasOciAQContext() {
		return (oci_aq_cntxt != 0);
	}

	// TRUE if we are in an emulated global transaction
	boolean inGlobalTrans(boolean commit_rollback) throws JMSException {
		// Always false without an emulated XA handler; otherwise the handler decides.
		boolean ret = false;

		AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTrans", "entry");

		if (xaHandler == null)
			AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTrans",
					"oracle.jms.useEmulatedXA is off");
		else {
			AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTrans",
					"oracle.jms.useEmulatedXA is on");
			ret = xaHandler.inGlobalTrans(commit_rollback);
		}

		AQjmsOracleDebug.trace(3, "AQjmsSession.inGlobalTrans", "exit");

		return ret;
	}

	/**
	 * Read under m_lsync, the same lock startListener and stopListener use.
	 */
	boolean inListener() {
		boolean inlis;

		synchronized (m_lsync) {
			inlis = m_inlis;
		}

		return inlis;
	}

	/**
	 * True from dbversion 10000.
	 */
	boolean is10compatible() {
          if( dbversion >= 10000) 
            return true;
          else
            return false;
	}
	/**
	 * True from dbversion 8200.
	 */
	boolean is82compatible() {
          boolean ret = false;
          if (dbversion >= 8200) {
              ret = true;
          }
          return ret;
	}
	/**
	 * True from dbversion 9200.
	 */
	boolean is92compatible() {
          boolean ret = false;
          if (dbversion >= 9200) {
              ret = true;
          }
          return ret;
	}

	/**
	 * Returns the flag set by setDeqStmtCachingFlag, false by default.
	 */
	public boolean isDeqStmtCachingEnabled() {
		return cache_deq_stmt;
	}
	/**
	 * True for a transacted session, or when the emulated XA handler reports a global transaction.
	 */
	boolean isInTransaction(boolean commit_rollback) throws JMSException {
		return (transacted || inGlobalTrans(commit_rollback));
	}

	/**
	 * Determines if the Session is closed: the session is closed when it has
	 * no connection or when the underlying database connection is closed.
	 */
	boolean isSessionClosed() throws javax.jms.JMSException {
		// Reports closed at once once markClosed has run. Otherwise it checks under m_consync: a
		// null jms_conn, a closed JDBC connection, or an error from isClosed all mean closed, and
		// in the last two cases jms_conn is set to null.
		boolean ret = false;

		// Optimization
		if (close_in_progress)
			return true;

		// Both the check and the clearing of jms_conn happen inside this block.
		synchronized (m_consync) {
			if (jms_conn == null)
				ret = true;
			else { // Connection is not closed; Check if the underlying backend
					// connection
					// is closed
				if (db_conn != null) {
					// If isClosed itself fails, the session counts as closed.
					try {
						if (db_conn.isClosed())
							ret = true;
						else
							ret = false;
					} catch (Exception ex) {
						ret = true;
					}
				} else {
					// With no JDBC connection, the session still counts as open as long as
					// jms_conn is set.
					ret = false;
				}

				// Clearing jms_conn makes later calls return at the first test.
				if (true == ret) {
					jms_conn = null;
				}
			}
		} // synchronized

		return ret;
	}

	/**
	 * Releases everything the session holds, in this order: native AQ context, admin statements,
	 * cached enqueue and dequeue statements, the general connection, and finally the references.
	 * closingThread is set for the whole run, so checkSessionStarted does not refuse this thread.
	 */
	protected synchronized void localClose() throws javax.jms.JMSException {
		{
			AQjmsOracleDebug.trace(3, "AQjmsSession.closeSessionResources", "entry ...");
			// Must be set before any step that may check the closed state.
			closingThread = java.lang.Thread.currentThread();

			Connection ourDBC = getOurDBConnection();

			// The native context is freed only while the connection is still open; errors are
			// traced and closing goes on.
			try {
				if (oci_aq_cntxt != 0 && !ourDBC.isClosed())
					freeOCIHandles();
			} catch (Exception ex) {
				AQjmsOracleDebug.traceEx(5, "AQjmsSession.close-exc freeing oci handles", ex);
			}

			// Admin statements are closed and set to null; any error here is ignored.
			try {
				if (rems_stmt != null) {
					rems_stmt.close();
					rems_stmt = null;
				}

				if (adds_stmt != null) {
					adds_stmt.close();
					adds_stmt = null;
				}

				if (alts_stmt != null) {
					alts_stmt.close();
					alts_stmt = null;
				}

				if (bind_stmt != null) {
					bind_stmt.close();
					bind_stmt = null;
				}

				if (ubnd_stmt != null) {
					ubnd_stmt.close();
					ubnd_stmt = null;
				}

				if (chks_stmt != null) {
					chks_stmt.close();
					chks_stmt = null;
				}
			} catch (Exception stmt_ex) {
			}; // Ex while closing Statement

			// Clear Jms Statements

			destroyStmt(st_text);
			// destroyStmt closes each cached statement it recognizes and clears its field.
			destroyStmt(st_bytes); 
			destroyStmt(st_map);
			destroyStmt(st_object);
			destroyStmt(st_stream);
			destroyStmt(st_adt);
			destroyStmt(st_adt_rep);
			destroyStmt(deq_stmt);
			destroyStmt(st_array_enqueue);
			destroyStmt(st_array_text_enqueue);
			destroyStmt(st_array_bytes_enqueue);
			destroyStmt(st_array_stream_enqueue);
			destroyStmt(st_array_map_enqueue);
			destroyStmt(st_array_object_enqueue);

			destroyStmt(st_array_dequeue);
			destroyStmt(st_array_text_dequeue);
			destroyStmt(st_array_bytes_dequeue);
			destroyStmt(st_array_stream_dequeue);
			destroyStmt(st_array_map_dequeue);
			destroyStmt(st_array_object_dequeue);
			try {
				AQjmsOracleDebug.trace(4, "AQjmsSession.closeSessionResources", "Closing general Connection");

				// Closing the general connection is attempted once; errors are ignored.
				genConn.close();
			} catch (Exception e) {
			}

			// Clearing these references makes isSessionClosed and checkSessionStarted treat the
			// session as closed from here on.
			jms_conn = null;
			db_conn = null;
			genConn = null; 
			closingThread = null;
		}
	}

	/**
	 * Creates a hidden queue table and a hidden queue (multi-consumer for a topic) named from the
	 * temp counter, starts it, and registers it with the connection as a temporary destination.
	 */
	private AQjmsDestination makeTemporaryQueue(boolean bTopic)
			throws javax.jms.JMSException {
		// An empty name has no dot, so the owner is the connection user.
		String owner = getAQOwner("");
		// The name is cut to 24 characters, and the queue table reuses the same name.
		String qname = chopit(getTempName(), MAX_QUEUE_NAME_LEN);
		String qtName = chopit(qname, MAX_QUEUETABLE_NAME_LEN);

		AQQueueTableProperty prop;

		try {
			 // Temporary destinations always carry the generic JMS message payload, ordered by
			 // priority and then enqueue time.
			 prop = new AQQueueTableProperty("SYS.AQ$_JMS_MESSAGE");
			 prop.setSortOrder("priority,enq_time");
			 prop.setMultiConsumer(bTopic);
		} catch( AQException aEx) {
			throw new AQjmsException(aEx);
		}

		// Hidden tables and queues are passed with hidden=true, as for the destinations below.
		AQQueueTable qTab = createQueueTable(owner, qtName, prop, true);

		AQjmsDestination ret = null;

		if (bTopic)
			ret = (AQjmsDestination) createTopic(qTab, qname,
					new AQjmsDestinationProperty(), true);
		else
			ret = (AQjmsDestination) createQueue(qTab, qname, 
					new AQjmsDestinationProperty(), true);

		// Starts the destination before handing it out.
		ret.start(this, true, true, true);

		jms_conn.registerTemp(ret);

		return ret;
	}

	/**
	 * Marks the session closed for every thread, then cancels the cached statements, and on
	 * non-Windows OCI native connections with a live context also breaks the native call. All
	 * errors, including those from a connection already cleared, are only traced.
	 */
	public void markClosed() {
		// Set first, so isSessionClosed reports closed even before the cancels finish.
		close_in_progress = true;
		
		try
		{
		  AQjmsOracleDebug.trace(5, "AQjmsSession.markClosed",System.currentTimeMillis()+": Calling cancelAllStatements()");
		  // Cancelling interrupts database calls that other threads may be running.
		  cancelAllStatements();
		  String drver = jms_conn.getDriver();
		  String os_name = System.getProperty("os.name");

		  // The native break is skipped on Windows and when no native context exists.
		  if(( drver != null) && (drver.equalsIgnoreCase("oci8") || drver.equalsIgnoreCase("oci"))
		     && AQDriverManager.isOciAQEnabled() && AQjmsConstants.OCI_NATIVE_PATH  
		     && !os_name.toUpperCase().startsWith("WINDOWS")
		     && oci_aq_cntxt!=0)
		    ocibreak(getOCIServiceHandle(), getOCIErrorHandle(), oci_aq_cntxt);
		  AQjmsOracleDebug.trace(4, "AQjmsSession.markClosed",System.currentTimeMillis()+": Ended cancelAllStatements");
		}
		catch (Exception e)
			{
			  AQjmsOracleDebug.trace(4, "AQjmsSession.markClosed", "Got exception: " + e);
			}
	}

	/**
	 * Native entry points: ocibreak interrupts a call on the service context, ocifrctx frees a
	 * context, and ociinit creates one and returns it as a long.
	 */
	private native void ocibreak(long svchp, long errhp, long ctx)
								    throws Exception;
	private native void ocifrctx(long[] oci_handles, long ctx, int trclvl)
								    throws Exception;
	private native long ociinit(long[] oci_handles, int tracelevel, int tindex, 
								    boolean usetemp, short dbversion)
								    throws Exception;

	/**
	 * Called by the event listener for a notification {QueueName, Consumer}: each consumer of
	 * consumerList on that queue (and with that name, when both have one) gets the messages
	 * waiting for it delivered to its listener.
	 */
	void notifySession(Hashtable eventList, Hashtable consumerList) throws JMSException {
		// Queue and consumer names come from the event table; with no queue name or no consumer
		// list, nothing happens.
		String qname = (String) eventList.get("QueueName");
		String cname = (String) eventList.get("Consumer");
		AQjmsOracleDebug.trace(4, "AQjmsSession.notifySession", "queue: " + qname + " consumer: " + cname);
		if (qname == null || consumerList == null)
			return;
		java.util.Enumeration e = consumerList.elements();
		while (e.hasMoreElements()) {
			AQjmsConsumer con = (AQjmsConsumer) e.nextElement();
			AQjmsDestination dest = con.cons_dest;
			// Names are compared without regard to case against the consumer's complete
			// destination name.
			if (dest == null || !qname.equalsIgnoreCase(dest.getCompleteName()))
				continue;
			// The consumer filter applies only when both the event and the consumer carry a
			// non-empty name.
			if (con.cons_name != null && cname != null && cname.length() > 0
					&& !cname.equalsIgnoreCase(con.cons_name))
				continue;
			try {
				// Polls until no message is left, so one notification drains everything waiting
				// for that consumer. An error is traced and the loop moves on to the next
				// consumer.
				while (con.jms_sess.pollMessage(con))
					;
			} catch (JMSException ex) {
				AQjmsOracleDebug.traceEx(3, "AQjmsSession.notifySession", ex);
			}
		}
	}

	/**
	 * Receives the message waiting for the consumer, without waiting, and hands it to the
	 * consumer's (or this session's) listener, acknowledging as the listener worker does. False
	 * when there is none, no listener, or the connection is stopped.
	 */
	boolean pollMessage(AQjmsConsumer consumer) throws JMSException {
		// The session listener takes priority over the consumer's own listener.
		javax.jms.MessageListener listener = getMessageListener();
		if (listener == null)
			listener = consumer.getMessageListener();
		// Returns false, so notifySession's loop stops, when there is no listener, no connection,
		// or the connection is stopped.
		if (listener == null || jms_conn == null || !jms_conn.isStarted())
			return false;
		// Holds the consumer's receive lock, passing -1 as commit does, for the receive and the
		// listener call; it is released in the outer finally.
		consumer.lockReceive("AQjmsSession.pollMessage", -1);
		try {
			Message msg = consumer.receiveForListener();
			if (msg == null)
				return false;
			RuntimeException exc = null;
			// startListener and stopListener bracket onMessage so recover can see that a listener
			// is running.
			startListener();
			try {
				listener.onMessage(msg);
			} catch (RuntimeException ex) {
				AQjmsOracleDebug.traceEx(3, "AQjmsSession.pollMessage-onMessage", ex);
				exc = ex;
			} finally {
				stopListener();
			}
			// In AUTO or DUPS_OK mode a clean return commits and a runtime exception rolls back,
			// which returns the message for another delivery. Other modes leave acknowledgement to
			// the application.
			int ack = getAcknowledgeMode();
			if (ack == javax.jms.Session.AUTO_ACKNOWLEDGE || ack == javax.jms.Session.DUPS_OK_ACKNOWLEDGE) {
				if (exc == null)
					forceCommit();
				else
					forceRollback();
			}
			return true;
		} finally {
			consumer.unlock("AQjmsSession.pollMessage");
		}
	}
	
	/**
	 * Rolls back open work on a still-open connection unless an emulated global transaction or an
	 * external connection owns it; SQL errors are wrapped.
	 */
	protected synchronized void preClose() throws javax.jms.JMSException {
	AQjmsOracleDebug.trace(4, "AQjmsSession.preClose","ENTRY");
	Connection ourDBC = getOurDBConnection();
	try
	{
	// A null or closed connection skips the rollback entirely.
	if (ourDBC != null && !ourDBC.isClosed()) {
	// rollback unless we are in a global transaction or use an external connection
	if (! (this.inGlobalTrans(true)|| genConn.isExternal())) 
	{
		AQjmsOracleDebug.trace(4, "AQjmsSession.closeSessionResources", "abort txn");
		ourDBC.rollback();
	}
	else
	{
		AQjmsOracleDebug.trace(4, "AQjmsSession.closeSessionResources", "not aborting txn");
	}
	}
	} catch(SQLException sql_ex)
	{
		throw new AQjmsException(sql_ex);
	}
	AQjmsOracleDebug.trace(4, "AQjmsSession.preClose","EXIT");
	}
	
	/**
	 * Refused for transacted sessions (error 238). In CLIENT_ACKNOWLEDGE mode, or while a listener
	 * is running, it rolls back the connection and restarts every consumer so unacknowledged
	 * messages are delivered again. In other cases it does nothing.
	 */
	public synchronized void recover() throws javax.jms.JMSException {
		int jc_ack_mode;

		checkSessionStarted();

		jc_ack_mode = getAcknowledgeMode();
		if (jc_ack_mode == javax.jms.Session.SESSION_TRANSACTED)
			AQjmsError.throwIllegalStateEx(238, null);

		java.sql.Connection dconn=null;

		// For example, an AUTO_ACKNOWLEDGE session outside a listener returns without rolling
		// back.
		if (jc_ack_mode == javax.jms.Session.CLIENT_ACKNOWLEDGE || inListener()) {
			try {
				dconn = getDBConnection();
				dconn.rollback();

			} catch (java.sql.SQLException sql_ex) {
				throw new AQjmsException(sql_ex);
			}

			// Recall restart on all the listener/reciever consumers
			restartConsumers();
		}
	}

	/**
	 * Remove the consumer from the hashtables and any internal data structures.
	 */
	public synchronized void removeConsumer(AQjmsConsumer con) {
		// For a non-durable consumer it also drops the generated subscriber from the database,
		// through its name and the topic stored in m_subt. Any error is only traced, and the
		// consumer is still removed from all tables.
		if (m_ndsubs.containsKey(con)) {
			String subname = (String) m_ndsubs.get(con);

			try {
				// Cut to 30 characters, as it was when the name went into m_subt.
				if( subname != null) subname = chopit(subname, MAX_SUBSCRIBER_LEN);
				AQjmsOracleDebug.trace(3, "AQjmsSession.removeConsumer", "Before removing non durable subscriber " +
						subname);

				// A missing topic record becomes an exception that the catch below only traces.
				if (subname == null || !m_subt.containsKey(subname)) {
					throw new javax.jms.InvalidDestinationException(AQjmsError.getMessage(102));
				}

				Topic topic = (Topic) m_subt.get(subname);

				AQjmsAgent sAgent = new AQjmsAgent();
				sAgent.setName(subname);

				// Only the name is set on the agent, matching how the subscriber was created.
				removeSubscriber(topic, sAgent);

				m_subt.remove(subname);

				AQjmsOracleDebug.trace(3, "AQjmsSession.removeConsumer", "Removed non durable subscriber " +
						subname);
			} catch (java.lang.Exception ex) {
				AQjmsOracleDebug.traceEx(3, "AQjmsSession.removeConsumer", ex);

			}
			// Removed from m_ndsubs even if the database removal failed.
			m_ndsubs.remove(con);
		}

		// Every consumer, durable or not, stops receiving restarts and listener changes.
		cons_list.remove(con);
	}

	/**
	 * Removes a remote subscriber; the agent must have a non-empty address (error 197) and the
	 * topic must be a topic destination.
	 */
	synchronized void removeRemoteSubscriber(Topic topic, AQjmsAgent agent) throws JMSException {
		String subs_name = "";
		java.lang.Object subs_protocol = null;
		java.util.Hashtable type_map = null;
		java.lang.Object agentObject = null;
		java.lang.Object queue_signature = null;
		java.sql.Connection default_conn = null;

		default_conn = getDBConnection();

		// validate input parameters first

		if (agent == null) {
			AQjmsError.throwEx(105);
		}

		String subs_addr;
		try {
			subs_addr = agent.getAddress();
		} catch (SQLException sql_ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.removeRemoteSubscriber2 - get address of remote subscriber", sql_ex);

			throw new AQjmsException(sql_ex);
		}

		// A local agent without an address is refused here; local subscribers are removed through
		// unsubscribe instead.
		if ((subs_addr == null) || (subs_addr.equals(""))) {
			AQjmsError.throwEx(197);
		}

		if (topic == null) {
			AQjmsError.throwEx(166);
		}

		if (!(topic instanceof AQjmsDestination)
				|| !(((AQjmsDestination) topic).isTopic())) {
			AQjmsError.throwInvalidDestEx(126);
		}

		// removeSubscriber repeats the topic and agent checks before calling the database.
		removeSubscriber(topic, agent);
	}
	/**
	 * Calls dbms_aqjms.aq$_remove_subscriber with the topic name and agent. From dbversion 9200 it
	 * passes a third positional argument, 1 for secure topics and 0 otherwise; below that it uses
	 * two named arguments. The statement is cached in rems_stmt.
	 */
	private synchronized void removeSubscriber(Topic topic, AQjmsAgent agent) throws JMSException {

		String subs_name = "", subs_addr = "";
		java.lang.Object subs_protocol = null;
		java.util.Hashtable type_map = null;
		java.lang.Object agentObject = null;
		int prot = 0;
		java.lang.Object queue_signature = null;
		java.sql.Connection default_conn = null;

		default_conn = getDBConnection();

		// validate input parameters first

		if (topic == null) {
			AQjmsError.throwInvalidDestEx(166);
		}

		if (!(topic instanceof AQjmsDestination)
				|| !(((AQjmsDestination) topic).isTopic())) {
			AQjmsError.throwInvalidDestEx(126);
		}

		if (agent == null) {
			AQjmsError.throwEx(105);
		}

		try
		// protect the SQL code
		{
			String topic_name = ((AQjmsDestination) topic).getCompleteName();

			subs_name = agent.getName();

			subs_addr = agent.getAddress();

			prot = agent.getProtocol();

							try {
						type_map = (Hashtable) ((OracleConnection) default_conn).getTypeMap();
					} catch (Exception ex) {
						AQjmsError.throwEx(112);
					}
					try {
						type_map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
					} catch (Exception ex) {
						AQjmsError.throwEx(146);
					}

			AQOracleAgent oa = new AQOracleAgent(subs_name, subs_addr, prot);

				// construct the remove_subscriber call
			if (rems_stmt != null) {
				rems_stmt.clearParameters();
			} else {
				// The form is fixed at first preparation, so the bind below must follow the same
				// version test.
				if (is92compatible()) {
					AQjmsOracleDebug.trace(5, "AQjmsSession.removeSubscriber", "before remove_sub-92");
					rems_stmt = default_conn
							.prepareCall("begin dbms_aqjms.aq$_remove_subscriber"
									+ "(?, ?, ?); end;");
				} else {
					AQjmsOracleDebug.trace(5, "AQjmsSession.removeSubscriber", "before remove_sub-81");
					rems_stmt = default_conn
							.prepareCall("begin dbms_aqjms.aq$_remove_subscriber"
									+ "(queue => ?, subscriber => ?); end;");
				}

			}

			rems_stmt.setString(1, topic_name);
			rems_stmt.setObject(2, oa, OracleTypes.STRUCT);

			// The secure flag is bound only when the three-argument form was prepared.
			if( is92compatible()) {
               	 		if (((AQjmsDestination) topic).isSecure())
                        		rems_stmt.setInt(3, 1);
               	 		else
                        		rems_stmt.setInt(3, 0);
			}

			// now EXECUTE
			rems_stmt.execute();
		} catch (SQLException sql_ex) {
			// After an SQL error the statement is closed and set to null, so the next call
			// prepares it again.
			try {rems_stmt.close(); rems_stmt=null; } catch (Exception xx){}

			AQjmsOracleDebug.traceEx(3, "AQjmsSession.removeSubscriber", sql_ex);

			throw new AQjmsException(sql_ex);
		}


	}

	/**
	 * Calls restart on every tracked consumer. commit, rollback, recover and checkForGlobalTxn use
	 * it after a transaction ends.
	 */
	public synchronized void restartConsumers() {
		java.util.Enumeration enner;

		enner = cons_list.elements();

		AQjmsOracleDebug.trace(5, "AQjmsSession.restartConsumers", "entry");

		while (enner.hasMoreElements()) {
			AQjmsConsumer con_it = (AQjmsConsumer) enner.nextElement();

			con_it.restart();
		}
	}

	/**
	 * Revokes an AQ system privilege through AQOracleAdmin on a short-lived AQ session.
	 */
	public void revokeSystemPrivilege(String privilege, String grantee)
			throws JMSException {
		AQOracleSession aqs;
		java.sql.Connection dconn = null;

		dconn = getDBConnection();

		try
		// protect the AQOracleSession
		{
			aqs = new AQOracleSession(dconn);
			AQOracleAdmin.revokeSystemPrivilege(aqs, privilege, grantee);
			aqs.close();

		} catch (oracle.AQ.AQException ex) {
			AQjmsOracleDebug.traceEx(3, "AQjmsSession.revokeSystemPrivilege",
					ex);
			throw new AQjmsException(ex);
		}
	}

	/**
	 * Only a transacted session may roll back (illegal-state error 228); forceRollback then rolls
	 * back and restarts the consumers.
	 */
	public synchronized void rollback() throws javax.jms.JMSException {
		checkSessionStarted();

		if (transacted == false) {
			AQjmsError.throwIllegalStateEx(228, null);
		}
		forceRollback();
	}

	/**
	 * Empty: the session has no work of its own to run on a thread.
	 */
	public void run() {
	}

	/**
	 * Sets the interval returned by getCloseCheckInterval. Values below 1 are refused with error
	 * 123, quoting the minimum "1"; for example, 0 is refused and 5 is stored.
	 */
	public synchronized void setCloseCheckInterval(int interval_secs)
			throws javax.jms.JMSException {
		// Only values of 1 or more replace the current interval.
		if ((interval_secs) >= 1)
			cl_check_interval = interval_secs;
		else
			AQjmsError.throwEx(123, Integer.toString(1));
	}

	/**
	 * Sets the flag reported by isDeqStmtCachingEnabled.
	 */
	public void setDeqStmtCachingFlag(boolean flag) {
		cache_deq_stmt = flag;
	}

	/**
	 * The listener is pushed to every consumer already tracked. Consumers created later are
	 * blocked while a listener is set (see createConsumer). The consumers are told outside the
	 * session monitor: a listener worker holds its own monitor while it commits through this
	 * session.
	 */
	public void setMessageListener(javax.jms.MessageListener listener)
			throws javax.jms.JMSException {
		// The enumeration is taken inside the lock, but the consumers are updated after leaving
		// it.
		java.util.Enumeration enner;
		synchronized (this) {
			privileged_listener = listener;
			enner = cons_list.elements();
		}
		while (enner.hasMoreElements()) {
			AQjmsConsumer con_it = (AQjmsConsumer) enner.nextElement();
			con_it.setPrivilegedMessageListener(listener);
		}
	}

	private void setMultiRetry() throws JMSException {
		// Runs only for topic sessions (type 20) on databases that pass genMsgCompatible.
		// getOCIHandles calls it after each new native context.
		if (sess_type == 20 && genMsgCompatible()) {
		String plsql_stmt;
		Statement stmt;
		CallableStatement stmt_mret;
       	        try {
               		 plsql_stmt = "{call dbms_aqin.set_multi_retry(TRUE)}";
               		 stmt_mret = db_conn.prepareCall(plsql_stmt);
               		 stmt = (Statement) stmt_mret;
               		 stmt.execute(plsql_stmt);
               		 stmt.close();
               		 AQjmsOracleDebug.trace(3, "AQjmsSession.setMultiRetry",
				 "setting the multi_retry flag to true");
       	        } catch (SQLException sql_ex) {
               		 AQjmsOracleDebug.traceEx(3, "AQjmsSession.setMultiRetry", sql_ex);
               		 throw new AQjmsException(sql_ex);
       	        }
		}
	}
	
	/**
	 * Mark that the message listener is executing.
	 */
	void startListener() {
		// Set before onMessage runs, so recover inside a listener rolls back.
		synchronized (m_lsync) {
			m_inlis = true;
		}
	}

	/**
	 * Mark that the message listener has finished executing.
	 */
	void stopListener() {
		// Cleared in pollMessage's finally block, even when the listener throws.
		synchronized (m_lsync) {
			m_inlis = false;
		}
	}


	/**
	 * True only from dbversion 10000 and when the connection asks for temporary LOBs; the value is
	 * handed to ociinit.
	 */
	boolean toUseTempLobs() {
	
		if( is10compatible() && jms_conn.isUseTempLobs()) 
			return true;
		else
			return false;
	}


	/**
	 * Unbinds the agent through dbms_aq.unbind_agent on the cached ubnd_stmt, registering the
	 * agent type first so it can be bound as a STRUCT.
	 */
	public void unbindAgent(AQjmsAgent agent) throws JMSException {
		java.lang.Object agentObject = null;
		String subs_name = "", subs_addr = "";
		java.lang.Object subs_protocol = null;
		java.util.Hashtable type_map = null;
		int prot = 0;
		java.sql.Connection default_conn = null;

		default_conn = getDBConnection();

		// validate input parameters first

		if (agent == null) {
			AQjmsError.throwEx(105);
		}

		try
		// protect the SQL code
		{
			subs_name = agent.getName();

			subs_addr = agent.getAddress();

			prot = agent.getProtocol();

					// prepare type map for the remote agent record

			try {
				type_map = (Hashtable) ((OracleConnection) default_conn).getTypeMap();
			} catch (Exception ex) {
				AQjmsError.throwEx(112);
			}
			try {
				type_map.put("SYS.AQ$_AGENT", Class.forName("oracle.AQ.AQOracleAgent"));
			} catch (Exception ex) {
				AQjmsError.throwEx(146, ex);
			}

			AQOracleAgent oa = new AQOracleAgent(subs_name, subs_addr, prot);

			// construct the stored procedure call

			if (ubnd_stmt != null) {
				ubnd_stmt.clearParameters();
			} else {
				// The single named argument is bound as a STRUCT below.
				ubnd_stmt = default_conn
						.prepareCall("begin dbms_aq.unbind_agent"
								+ "(agent=>?); end;");
			}

			ubnd_stmt.setObject(1, oa, OracleTypes.STRUCT);

			ubnd_stmt.execute();
		} catch (SQLException sql_ex) {
			try {ubnd_stmt.close();} catch (Exception xx){}
			ubnd_stmt=null;
			throw new AQjmsException(sql_ex);
		}

	}
	
	/**
	 * Removes a durable subscription made through this session, finding its topic in m_subt by the
	 * name cut to 30 characters. A name this session did not create is refused with error 235.
	 */
	public synchronized void unsubscribe(String subName)
			throws javax.jms.JMSException {

		checkSessionStarted();

		if (sess_type == 10)
			AQjmsError.throwIllegalStateEx(234, null);

	    // Cut before the lookup, because m_subt keys are the cut names.
	    if( subName != null ) subName = chopit(subName, MAX_SUBSCRIBER_LEN);

		// Only subscriptions created by createDurableSubscriber in this session are in m_subt.
		if ((subName == null)
				|| !m_subt.containsKey(subName)) {
			throw new javax.jms.InvalidDestinationException(AQjmsError.getMessage(235));
		}
		// The m_subt entry is removed only after the database removal succeeds.
		unsubscribe((Topic) m_subt.get(subName), subName);

		m_subt.remove(subName);
	}


	/**
	 * Removes the named subscriber of the topic from the database. In compliant mode it also
	 * clears the client-subscriber map entry, doing both while holding the map's lock.
	 */
	public synchronized void unsubscribe(Topic topic, String subsName) throws javax.jms.JMSException {
	  Connection dconn = null;
	  AQjmsAgent sAgent = null;
	  String unusedAep = null;
	  String unusedTransformation = null;

AQjmsOracleDebug.trace(3, "AQjmsSession.unsubscribe", "entry");
	  checkSessionStarted();

	  dconn = getDBConnection();

	  if (subsName == null)
		AQjmsError.throwEx(116);

	  if( topic == null)
		AQjmsError.throwEx(166);

 	  // Cut to 30 characters, the same as when subscribers are created.
 	  String sAName = chopit(subsName,MAX_SUBSCRIBER_LEN);
	  if ( ! ((topic instanceof AQjmsDestination) && (((AQjmsDestination) topic).isTopic())) )
		AQjmsError.throwInvalidDestEx(126);

AQjmsOracleDebug.trace(3, "AQjmsSession.unsubscribe", "subs name:" + sAName + ", topic name:" + 
				((AQjmsDestination)topic).getTopicName());

	  // In compliant mode the map and the database are changed together.
	  if( getCompliant()) {
		AQjmsOracleDebug.trace(3, "AQjmsSession.unsubscribe", "unsubscribe in compliant mode, consult in memeory map before remove AQ subscriber.");

		// Holding the map lock keeps the map update and the database removal together with respect
		// to other users of the map.
		synchronized(AQjmsClientSubscriberMap.getMapLock()) {
			AQjmsClientSubscriberMap.unsubscribeClientSubscriber(((AQjmsConnection)jms_conn).getClientIDForce(), sAName);

			try {
		 		sAgent = new AQjmsAgent();
				sAgent.setName(sAName);
		  		removeSubscriber(topic, sAgent);
			} catch( SQLException sql_ex) {
			  throw new AQjmsException(sql_ex);
			}
		}

	  } 
	  else {
		// In old mode only the database subscriber is removed.
		AQjmsOracleDebug.trace(3, "AQjmsSession.unsubscribe", "unsubscribe in old mode, just remove the AQ subscriber.");
		try {
	 	  sAgent = new AQjmsAgent();
		  sAgent.setName(sAName);
		  removeSubscriber(topic, sAgent);
		} catch (SQLException sql_ex) {
       			 throw new AQjmsException(sql_ex);
       		}
	  }

	AQjmsOracleDebug.trace(3, "AQjmsSession.unsubscribe", "exit");

	} 
	/**
	 * Removes a remote subscriber after the closed-session check; removeRemoteSubscriber requires
	 * the agent's address.
	 */
	public synchronized void unsubscribe(Topic topic, AQjmsAgent agent) throws javax.jms.JMSException {
	  checkSessionStarted();
	  removeRemoteSubscriber(topic, agent);
	}



}
