/*
 * Holds static resources for the PL/SQL message API: a single database connection, opened lazily
 * through the server-side default JDBC URL, plus one shared temporary BLOB and one shared CLOB of
 * session duration. The shared LOBs are created on first request and emptied on every later
 * request, so each caller overwrites the same LOB. clean frees both LOBs and drops the references
 * so the next request creates new ones.
 */
package oracle.jms.plsql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/** This class is used to manage data base and JVM resouces for plsql message handling API.
*/

class ResourceMgr
{
  private static Connection db_conn = null;
  private static CLOB shareClob = null;
  private static BLOB shareBlob = null;
  
  /** Clear JVM resources.
  */
  static void clean() throws SQLException
  {
    // The last failure is remembered, not thrown at once, so the BLOB is still freed when freeing
    // the CLOB fails; if both fail, only the BLOB's exception reaches the caller.
    SQLException sqlEx = null;
    if (shareClob != null)
    {
     try
     {
       shareClob.freeTemporary();
     }
     catch (SQLException sqlExp)
     {
       sqlEx = sqlExp;
     }
     finally
     {
       // The reference is cleared even when freeing fails, so getSharedClob never hands back a LOB
       // that was already freed.
       shareClob = null;
     }
    }
    
    if (shareBlob != null)
    {
     try
     {
       shareBlob.freeTemporary();
     }
     catch (SQLException sqlExp)
     {
       sqlEx = sqlExp;
     }
     finally
     {
       shareBlob = null;
     }
    }

    if (sqlEx != null)
      throw sqlEx;
  }
  
  /** Get data base connection instance.
  */
  static Connection getConnection() throws SQLException
  {
    // The connection is opened on the first call only, and every later call reuses it.
    if (db_conn == null)
      db_conn =
      DriverManager.getConnection("jdbc:default:connection:");
    
    return db_conn;
  }
  
  /** Get shared BLOB instance.
  */
  static BLOB getSharedBlob() throws SQLException
  {
    // Truncating to length 0 discards the previous caller's contents, so the same instance always
    // comes back empty.
    if (shareBlob == null)
      shareBlob = BLOB.createTemporary(getConnection(), true, 
                                       BLOB.DURATION_SESSION);
    else
      shareBlob.trim(0);
    
    return shareBlob;
  }
  
  /** Get shared CLOB instance.
  */
  static CLOB getSharedClob() throws SQLException
  {
    if (shareClob == null)
      shareClob = CLOB.createTemporary(getConnection(), true, 
                                       CLOB.DURATION_SESSION);
    else
      shareClob.trim(0);
    
    return shareClob;
  }
}
