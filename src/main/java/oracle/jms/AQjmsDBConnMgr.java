package oracle.jms;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.jms.JMSException;
import javax.sql.DataSource;

/**
 * The database connections of one AQjmsConnection. Opened by us (JDBC URL, DataSource or OCI
 * pool): each session gets a physical connection of its own, which it closes. External (the
 * caller's connection): all sessions share it, counted here, and it is never closed here.
 */
class AQjmsDBConnMgr
{
  private String m_url = null;
  private Properties m_info = null;
  private DataSource m_ds = null;
  private String m_user = null;
  private String m_pwd = null;
  private boolean m_pool = false;
  private Connection m_extConn = null;
  private int m_extUsers = 0;            // open sessions on the external connection
  private Connection m_spare = null;     // opened first; given to the first session

  AQjmsDBConnMgr(String url, Properties info) throws JMSException
  {
    m_url = url;
    m_info = (info == null) ? new Properties() : info;
    // Opened at once, so a bad URL or bad credentials fail when the JMS connection is created.
    m_spare = open();
  }

  /** pool: ds is an OracleOCIConnectionPool. user/pwd may be null (the data source's own). */
  AQjmsDBConnMgr(DataSource ds, String user, String pwd, boolean pool) throws JMSException
  {
    m_ds = ds;
    m_user = user;
    m_pwd = pwd;
    m_pool = pool;
    m_spare = open();
  }

  AQjmsDBConnMgr(Connection extConn) throws JMSException
  {
    if (extConn == null)
      AQjmsError.throwEx(111);
    m_extConn = extConn;
  }

  private Connection open() throws JMSException
  {
    try
    {
      if (m_ds == null)
        return DriverManager.getConnection(m_url, m_info);
      // Only when both are null are the data source's own credentials used; one null still takes
      // the two-argument call.
      if (m_user == null && m_pwd == null)
        return m_ds.getConnection();
      return m_ds.getConnection(m_user, m_pwd);
    }
    catch (SQLException e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr.open", e);
      if (e.getErrorCode() == 1017)            // ORA-01017 invalid username/password
        AQjmsError.throwEx(232, e);
      // For an OCI pool every other error becomes JMS-221.
      if (m_pool)
        AQjmsError.throwEx(221, e);
      throw new AQjmsException(e);
    }
  }

  /** The JDBC URL given, or null (data source, pool, external connection). */
  String getURL()
  {
    return m_url;
  }

  /** A connection to read the database facts from (version, user, URL). */
  synchronized Connection getConnection() throws JMSException
  {
    // Every caller gets the same external connection.
    if (m_extConn != null)
      return m_extConn;
    // Reopened when a session already took the spare.
    if (m_spare == null)
      m_spare = open();
    return m_spare;
  }

  /** The connection of a new session. */
  synchronized AQjmsGeneralDBConnection getSessionConnection() throws JMSException
  {
    if (m_extConn != null)
    {
      try
      {
        // A closed external connection is refused before a user is counted.
        if (m_extConn.isClosed())
          AQjmsError.throwEx(220);
      }
      catch (SQLException e)
      {
        AQjmsError.throwEx(220, e);
      }
      // One count per session; releaseExternalConnection takes it back and never goes below zero.
      m_extUsers++;
      return new AQjmsGeneralDBConnection(this, m_extConn, true, false);
    }
    // The first session takes the spare; later ones open a connection of their own.
    Connection c = (m_spare != null) ? m_spare : open();
    // Cleared so close() never closes a connection a session now owns.
    m_spare = null;
    return new AQjmsGeneralDBConnection(this, c, false, false);
  }

  /** A session is done with the external connection (which stays open). */
  synchronized void releaseExternalConnection()
  {
    if (m_extUsers > 0)
      m_extUsers--;
    AQjmsOracleDebug.trace(4, "AQjmsDBConnMgr.releaseExternalConnection", "users=" + m_extUsers);
  }

  /** Closes the connection no session took; the external one is left open. */
  synchronized void close()
  {
    // Nothing to close once a session took the spare, or for an external connection.
    if (m_spare == null)
      return;
    try
    {
      m_spare.close();
    }
    catch (SQLException e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsDBConnMgr.close", e);
    }
    m_spare = null;
  }
}
