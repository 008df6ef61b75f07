/*
 * Holds either a plain JDBC Connection or an XAConnection, together with flags for whether the
 * connection came from outside and whether the force mode is set. close acts on those flags: an
 * external connection is never closed here, and unless force is set it is handed back through the
 * connection manager's releaseExternalConnection, while an owned connection is closed.
 * getDBConnection derives a Connection from the XA connection on first use and caches it. close
 * clears all three references on every path.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import javax.jms.JMSException;
import javax.sql.XAConnection;

/**
 * this class provides a mechanism to hold both a regular DB connection
 * and an XA connection at the same time
 */
class AQjmsGeneralDBConnection 
{
    private AQjmsDBConnMgr m_connMgr = null;
    private Connection m_dbConn = null;
    private XAConnection m_xaConn = null;
    /**
     * True when the caller supplied the connection. close then leaves the connection open.
     */
    private boolean m_isExternal;
    /**
     * Only matters for external connections: when true, close skips releaseExternalConnection.
     */
    private boolean m_force;
    
    /*
     * constructors
     */
    AQjmsGeneralDBConnection(AQjmsDBConnMgr connMgr,
			     Connection dbConn,
			     boolean isExternal,
			     boolean force)
    {
	
	m_connMgr = connMgr;
	m_dbConn = dbConn;
	m_isExternal = isExternal;
	m_force = force;
    }

    AQjmsGeneralDBConnection(AQjmsDBConnMgr connMgr,
			     XAConnection xaConn,
			     boolean isExternal,
			     boolean force)
    {
	m_connMgr = connMgr;
	m_xaConn = xaConn;
	m_isExternal = isExternal;
	m_force = force;
    }


  void close() throws JMSException
  {
	  if (m_isExternal)
	  {
	      AQjmsOracleDebug.trace(3,"AQjmsGeneralDBConnection.close","do not close external connection");

		if (!m_force)
		{  
			AQjmsOracleDebug.trace(3,"AQjmsGeneralDBConnection.close","external connection used with non-force flag, call connMgr's releaseExternalConnection");
			m_connMgr.releaseExternalConnection();
		} //if (!m_force)
	  } //if (m_isExternal)
	  else    // if (m_isExternal) is false
	  {
	    try
	    {
	        // The isClosed check means an owned Connection that is already closed is not closed a
	        // second time.
	        if (m_dbConn != null && ! m_dbConn.isClosed()) {
		    AQjmsOracleDebug.trace(3,"AQjmsGeneralDBConnection.close","close DB connection");
			m_dbConn.close(); }
		// An instance built from an XA connection may hold both a derived Connection and the
		// XAConnection, so both are closed.
		if (m_xaConn != null)
		{
		  AQjmsOracleDebug.trace(3,"AQjmsGeneralDBConnection.close","close XA connection");
		  m_xaConn.close(); }
	    }
	    catch (SQLException e)
	    {
				// The SQLException is wrapped as AQjmsException so it fits the JMSException
				// signature.
				throw new AQjmsException(e);
	    }
	  } //else if (m_isExternal) is false

	  // Reached on both the external and the owned path.
	  m_dbConn = null;
	  m_xaConn = null;
	  m_connMgr = null;
  }

    Connection getDBConnection() throws JMSException
    {
	if (m_dbConn == null) 
	{
	    try 
	    {
		// The first call on an instance built from an XAConnection gets a Connection from it and
		// stores it in m_dbConn, and later calls return that same Connection.
		m_dbConn = m_xaConn.getConnection();
	    } 

	    catch (SQLException e) 
	    {
		throw new AQjmsException(e);
	    }
	}
	return m_dbConn;
    }

    XAConnection getXAConnection()
    {
	return m_xaConn;
    }
    
    boolean isExternal()
    {
	return m_isExternal;
    }
}
