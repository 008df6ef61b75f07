package oracle.jms;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.sql.DataSource;

import oracle.jdbc.pool.OracleOCIConnectionPool;

/**
 * A JMS connection to the database. Its AQjmsDBConnMgr opens (or wraps) the JDBC connections,
 * and each session gets one of its own. type is the kind of session allowed: AQjmsConstants.QUEUE,
 * TOPIC or UNIFIED.
 */
public class AQjmsConnection extends AQjmsObject implements QueueConnection, TopicConnection
{
  // temporary destination -> connection that created it
  private static final Hashtable temp_dests = new Hashtable();
  /**
   * Guarded by the class lock in the constructor; only its low 16 bits go into the id.
   */
  private static int conn_count = 0;
  private static final Random rand = new Random();

  private final AQjmsDBConnMgr m_connMgr;
  private final int m_type;
  private final String m_connID;
  private final short m_dbVersion;
  private final String m_userName;
  private final String m_driver;
  private String m_clientID = null;
  private boolean m_inUse = false;      // some action was taken: setClientID is no longer allowed
  private volatile boolean m_started = false;
  private boolean m_compliant = AQjmsConstants.IS_COMPLIANT;
  private ExceptionListener m_exListener = null;
  private int m_tempCount = 0;
  private final Vector m_temps = new Vector();
  private Thread m_closingThread = null;

  AQjmsConnection(String jdbcUrl, Properties info, int type) throws JMSException
  {
    this(new AQjmsDBConnMgr(jdbcUrl, info), type);
  }

  AQjmsConnection(String jdbcUrl, String user, String pwd, int type) throws JMSException
  {
    this(new AQjmsDBConnMgr(jdbcUrl, userInfo(user, pwd)), type);
  }

  AQjmsConnection(DataSource ds, String user, String pwd, int type) throws JMSException
  {
    this(new AQjmsDBConnMgr(ds, user, pwd, false), type);
  }

  /** jdbc:oracle:<driver>:@host:port:sid; driver thin, oci8 or oci (thin when null). */
  AQjmsConnection(String host, String sid, int port, String user, String pwd, String driver,
                  int type) throws JMSException
  {
    this("jdbc:oracle:" + (driver == null ? AQjmsConstants.DEFAULT_JDBC_DRIVER_STR : driver)
         + ":@" + host + ":" + port + ":" + sid, user, pwd, type);
  }

  /** On a connection of the caller's: it is shared by the sessions and never closed here. */
  AQjmsConnection(Connection extConn, int type) throws JMSException
  {
    this(new AQjmsDBConnMgr(extConn), type);
  }

  AQjmsConnection(OracleOCIConnectionPool pool, int type) throws JMSException
  {
    this(new AQjmsDBConnMgr(pool, null, null, true), type);
  }

  private AQjmsConnection(AQjmsDBConnMgr mgr, int type) throws JMSException
  {
    super("Connection", null);
    m_connMgr = mgr;
    m_type = type;
    // Class lock, because conn_count is shared by every connection. %08X prints a negative int as
    // its 8-digit two's-complement form, so the id always has 12 hex digits. The sequence part
    // repeats after 65536 connections.
    synchronized (AQjmsConnection.class)
    {
      // e.g. 3F2A91C40007: a random part and a per-process sequence, usable in object names
      m_connID = String.format("%08X%04X", rand.nextInt(), (++conn_count) & 0xFFFF);
    }
    try
    {
      // For a manager that opened its own connection, this is the spare that the first session
      // takes later. Reading the facts therefore costs no extra connection.
      Connection c = mgr.getConnection();
      DatabaseMetaData md = c.getMetaData();
      // The connection must be an Oracle JDBC connection. Any other kind fails this cast with a
      // ClassCastException, which is not caught below.
      m_dbVersion = ((oracle.jdbc.internal.OracleConnection) c).getVersionNumber();
      m_userName = md.getUserName();
      // A URL given to the manager wins; data sources, pools and external connections take the one
      // the driver reports.
      String url = (mgr.getURL() != null) ? mgr.getURL() : md.getURL();
      // A plain substring match; any URL without ":oci8:" or ":oci:" counts as thin.
      if (url != null && url.indexOf(":oci8:") >= 0)
        m_driver = "oci8";
      else if (url != null && url.indexOf(":oci:") >= 0)
        m_driver = "oci";
      else
        m_driver = "thin";
    }
    catch (SQLException e)
    {
      // Closes the spare the manager opened, so a failed constructor leaves no connection open; an
      // external connection is left alone.
      mgr.close();
      throw new AQjmsException(e);
    }
    AQjmsOracleDebug.trace(4, "AQjmsConnection.constructor", "id=" + m_connID + " user="
                           + m_userName + " driver=" + m_driver + " dbversion=" + m_dbVersion);
  }

  private static Properties userInfo(String user, String pwd)
  {
    Properties p = new Properties();
    if (user != null)
      p.put("user", user);
    if (pwd != null)
      p.put("password", pwd);
    return p;
  }

  /** The closing thread may still use the connection (to drop the temporary destinations). */
  private synchronized void checkOpen(String op) throws JMSException
  {
    // localClose deletes temporary destinations, which may create a session on this connection
    // after it is marked closed. Without this exception, that createSession would throw.
    if (Thread.currentThread() != m_closingThread)
      checkClosed(op);
    // Any operation marks the connection used, after which setClientID is refused.
    m_inUse = true;
  }

  /* ---------------- sessions ---------------- */

  private AQjmsSession newSession(boolean transacted, int ack, int type) throws JMSException
  {
    checkOpen("createSession");
    // A queue connection only makes queue sessions and a topic connection only topic sessions; a
    // unified one makes both.
    if (m_type != AQjmsConstants.UNIFIED && type != m_type)
      AQjmsError.throwIllegalStateEx(234, null);
    AQjmsGeneralDBConnection gconn = m_connMgr.getSessionConnection();
    try
    {
      return new AQjmsSession(this, ack, transacted, type, gconn);
    }
    catch (JMSException e)
    {
      // Hands back the connection taken for the failed session. A failure to close it is dropped
      // so the original error is the one thrown.
      try { gconn.close(); } catch (JMSException e2) { }
      throw e;
    }
  }

  /** A session of the connection's own kind (unified for a plain Connection). */
  public Session createSession(boolean transacted, int ack) throws JMSException
  {
    return newSession(transacted, ack, m_type);
  }

  public QueueSession createQueueSession(boolean transacted, int ack) throws JMSException
  {
    return newSession(transacted, ack, AQjmsConstants.QUEUE);
  }

  public TopicSession createTopicSession(boolean transacted, int ack) throws JMSException
  {
    return newSession(transacted, ack, AQjmsConstants.TOPIC);
  }

  /* Server session pools (optional in JMS) are not supported. */

  public ConnectionConsumer createConnectionConsumer(Destination dest, String selector,
      ServerSessionPool pool, int maxMessages) throws JMSException
  {
    checkOpen("createConnectionConsumer");
    // throwEx always throws; the return only satisfies the compiler.
    AQjmsError.throwEx(102, "ConnectionConsumer");
    return null;
  }

  public ConnectionConsumer createConnectionConsumer(Queue queue, String selector,
      ServerSessionPool pool, int maxMessages) throws JMSException
  {
    return createConnectionConsumer((Destination) queue, selector, pool, maxMessages);
  }

  public ConnectionConsumer createConnectionConsumer(Topic topic, String selector,
      ServerSessionPool pool, int maxMessages) throws JMSException
  {
    return createConnectionConsumer((Destination) topic, selector, pool, maxMessages);
  }

  public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String subName,
      String selector, ServerSessionPool pool, int maxMessages) throws JMSException
  {
    // subName is not used; this ends in the same refusal as the other consumers.
    return createConnectionConsumer((Destination) topic, selector, pool, maxMessages);
  }

  /* ---------------- client id, state ---------------- */

  public synchronized String getClientID() throws JMSException
  {
    checkClosed("getClientID");
    return m_clientID;
  }

  /** Only once, and only before any other action on the connection (JMS-240). */
  public synchronized void setClientID(String clientID) throws JMSException
  {
    checkClosed("setClientID");
    // m_inUse is also set by checkOpen and getClientIDForce. So any earlier operation, or a forced
    // id, makes a later setClientID fail.
    if (m_inUse || m_clientID != null)
      AQjmsError.throwIllegalStateEx(240, null);
    if (clientID == null || clientID.length() == 0)
      AQjmsError.throwEx(229, "clientID");
    m_clientID = clientID;
    m_inUse = true;
  }

  /** The client id; when none was set, the connection id becomes the client id. */
  synchronized String getClientIDForce() throws JMSException
  {
    // From here on the connection id is the client id, and setClientID is refused.
    if (m_clientID == null)
      m_clientID = m_connID;
    m_inUse = true;
    return m_clientID;
  }

  public ConnectionMetaData getMetaData() throws JMSException
  {
    checkOpen("getMetaData");
    return new AQjmsConnectionMetaData();
  }

  public synchronized ExceptionListener getExceptionListener() throws JMSException
  {
    checkOpen("getExceptionListener");
    return m_exListener;
  }

  public synchronized void setExceptionListener(ExceptionListener listener) throws JMSException
  {
    checkOpen("setExceptionListener");
    m_exListener = listener;
  }

  public synchronized void start() throws JMSException
  {
    checkOpen("start");
    m_started = true;
    // Wakes the threads waiting in waitStarted.
    notifyAll();
  }

  /** receive then waits for start(), listeners get nothing, receiveNoData refuses (JMS-113). */
  public void stop() throws JMSException
  {
    checkOpen("stop");
    // Not synchronized and no notify: m_started is volatile, and waiters only wait for it to
    // become true.
    m_started = false;
  }

  boolean isStarted()
  {
    return m_started;
  }

  /** Waits up to timeoutMs (-1 forever) for start(); false if not started by then or obj is closed. */
  synchronized boolean waitStarted(AQjmsObject obj, long timeoutMs)
  {
    // Not used when timeoutMs is negative.
    long end = System.currentTimeMillis() + timeoutMs;
    while (!m_started && !obj.isClosed())
    {
      // Waits at most 100 ms at a time, because closing obj does not notify this monitor; a close
      // is seen within that time. E.g. timeoutMs 250 gives waits of 100, 100 and 50 ms.
      long left = (timeoutMs < 0) ? 100 : Math.min(100, end - System.currentTimeMillis());
      if (left <= 0)
        return false;
      // An interrupt ends the wait as not started.
      try { wait(left); } catch (InterruptedException e) { return false; }
    }
    return m_started;
  }

  public void close() throws JMSException
  {
    super.close();
  }

  /**
   * A session in use by another thread (receive, listener) gets its statements cancelled, and
   * the close waits until that thread is done with it.
   */
  protected void preClose() throws JMSException
  {
    synchronized (this)
    {
      // Lets this thread through checkOpen while localClose drops the temporary destinations.
      m_closingThread = Thread.currentThread();
    }
    // Set before the sessions close, so nothing is delivered while they shut down.
    m_started = false;
    // A copy, because each session removes itself from m_children as it closes.
    Object[] sessions = m_children.toArray();
    for (int i = 0; i < sessions.length; i++)
    {
      AQjmsSession s = (AQjmsSession) sessions[i];
      if (s.isLockedByOther())
      {
        // Marked closed first, so the other thread's receive or listener sees the close and gives
        // up the lock. Taking the lock with no timeout and releasing it at once only waits for
        // that.
        s.markClosed();
        if (s.lock("AQjmsConnection.close", -1))
          s.unlock("AQjmsConnection.close");
      }
    }
  }

  /** After the sessions: drops the temporary destinations, then the database connections. */
  protected void localClose() throws JMSException
  {
    // A copy of the list; a failed delete does not stop the rest.
    Object[] temps = m_temps.toArray();
    for (int i = 0; i < temps.length; i++)
    {
      try
      {
        ((AQjmsDestination) temps[i]).delete();
      }
      catch (JMSException e)
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsConnection.localClose-temp", e);
      }
      // Removed from the static map even when the drop failed, so the map never points at a closed
      // connection.
      temp_dests.remove(temps[i]);
    }
    m_temps.removeAllElements();
    // Only after the temporary destinations, whose delete may still need a session on this
    // manager.
    m_connMgr.close();
    synchronized (this)
    {
      m_closingThread = null;
    }
    AQjmsOracleDebug.trace(4, "AQjmsConnection.localClose", "closed " + m_connID);
  }

  /* ---------------- used by sessions, consumers and producers ---------------- */

  /** Unique id of this connection, part of temporary names and of the noLocal selector. */
  String getConnectionID()
  {
    return m_connID;
  }

  synchronized int getTempCount()
  {
    // The first call returns 1; every call gives a new number for this connection.
    return ++m_tempCount;
  }

  void registerTemp(AQjmsDestination dest)
  {
    m_temps.addElement(dest);
    // The static map uses AQjmsDestination.equals (type plus qualified name, ignoring case).
    // Another object for the same temporary destination therefore finds this connection.
    temp_dests.put(dest, this);
  }

  /** The connection that created a temporary destination, or null. */
  static AQjmsConnection getJmsConnection(AQjmsDestination dest)
  {
    return (AQjmsConnection) temp_dests.get(dest);
  }

  short getDBVersion()
  {
    return m_dbVersion;
  }

  /** "thin", "oci8" or "oci", from the JDBC URL. */
  String getDriver()
  {
    return m_driver;
  }

  String getUserName()
  {
    return m_userName;
  }

  boolean isUseTempLobs()
  {
    return AQjmsConstants.IS_USETEMPLOBS;
  }

  boolean getCompliant()
  {
    return m_compliant;
  }

  void setCompliant(boolean compliant)
  {
    m_compliant = compliant;
  }
}
