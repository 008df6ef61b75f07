/*
 * Both public methods trace entry and exit at level 4 and pass a PL/SQL block to one private
 * helper. The helper checks the two names, binds them as parameters 1 and 2, and runs the call on
 * the session's own connection. A null privilege or grantee goes to AQUtil.throwAQEx with code 229
 * before any statement is prepared. A JDBC failure is traced at level 3 and rethrown as an
 * AQOracleSQLException.
 */
package oracle.AQ;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Grants and revokes the AQ system privileges (ENQUEUE_ANY, DEQUEUE_ANY, MANAGE_ANY) through
 * DBMS_AQADM on the session's connection.
 */
public class AQOracleAdmin
{
  private AQOracleAdmin() { }

  /**
   * adminOption is written into the SQL text, so true yields "admin_option => true"; only the
   * privilege and grantee are bound.
   */
  public static void grantSystemPrivilege(AQOracleSession s, String privilege, String grantee,
                                          boolean adminOption) throws AQException
  {
    AQOracleDebug.trace(4, "AQOracleAdmin.grantSystemPrivilege", "entry");
    // booleans cannot be bound, so the admin option goes into the text
    execute(s, privilege, grantee, "begin dbms_aqadm.grant_system_privilege("
            + "privilege => ?, grantee => ?, admin_option => " + adminOption + "); end;");
    AQOracleDebug.trace(4, "AQOracleAdmin.grantSystemPrivilege", "exit");
  }

  public static void revokeSystemPrivilege(AQOracleSession s, String privilege, String grantee)
    throws AQException
  {
    AQOracleDebug.trace(4, "AQOracleAdmin.revokeSystemPrivilege", "entry");
    execute(s, privilege, grantee, "begin dbms_aqadm.revoke_system_privilege("
            + "privilege => ?, grantee => ?); end;");
    AQOracleDebug.trace(4, "AQOracleAdmin.revokeSystemPrivilege", "exit");
  }

  /**
   * sql must contain exactly two placeholders, in the order privilege then grantee, to match the
   * two setString calls.
   */
  private static void execute(AQOracleSession s, String privilege, String grantee, String sql)
    throws AQException
  {
    CallableStatement stmt = null;

    if (privilege == null)
      AQUtil.throwAQEx(229, "privilege");
    if (grantee == null)
      AQUtil.throwAQEx(229, "grantee");

    try
    {
      stmt = s.getDBConnection().prepareCall(sql);
      stmt.setString(1, privilege);
      stmt.setString(2, grantee);
      stmt.execute();
    }
    catch (SQLException e)
    {
      AQOracleDebug.traceEx(3, "AQOracleAdmin.execute", e);
      // The wrapper keeps the JDBC error code and message, with the SQLException as its cause.
      throw new AQOracleSQLException(e);
    }
    finally
    {
      // Errors from closing are swallowed so they cannot replace the result or the exception
      // already thrown.
      try { if (stmt != null) stmt.close(); } catch (Exception d) {}
    }
  }
}
