package oracle.jms;

import java.sql.Connection;

import javax.jms.JMSException;

import oracle.jdbc.OracleConnection;

/**
 * Follows whether the session's JDBC connection takes part in a global (XA) transaction, which
 * the transaction manager then commits or rolls back instead of the session.
 */
class EmulatedXAHandler
{
  private final Connection m_conn;
  private boolean m_inGlobal;   // state last seen

  EmulatedXAHandler(Connection conn) throws JMSException
  {
    m_conn = conn;
    // Starts from the current flag, so the first check reports a change only if the flag moves
    // after construction.
    m_inGlobal = ((OracleConnection) conn).getUsingXAFlag();
  }

  /** True when the connection entered or left a global transaction since the last look. */
  synchronized boolean checkForGlobalTxn() throws JMSException
  {
    boolean now = ((OracleConnection) m_conn).getUsingXAFlag();
    // Entering and leaving count alike; storing the new state makes each transition report true
    // exactly once.
    boolean changed = (now != m_inGlobal);
    m_inGlobal = now;
    AQjmsOracleDebug.trace(4, "EmulatedXAHandler.checkForGlobalTxn",
                           "global=" + now + " changed=" + changed);
    return changed;
  }

  /**
   * True while the connection is in a global transaction (commitOrRollback: the caller asks in
   * order to commit or roll back itself or not; the answer is the same).
   */
  boolean inGlobalTrans(boolean commitOrRollback) throws JMSException
  {
    return ((OracleConnection) m_conn).getUsingXAFlag();
  }
}
