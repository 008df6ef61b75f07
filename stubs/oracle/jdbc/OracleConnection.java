// Stand-in for the JDBC driver type OracleConnection, used so that the library builds and runs without the real driver.
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The driver's connection. getTypeMap() is expected to give a java.util.Hashtable (or null)
 * that maps object type names to Java classes.
 */
public interface OracleConnection extends Connection {
  /** True when the connection takes part in a distributed (XA) transaction. */
  boolean getUsingXAFlag();

  /** The schema the connection is logged in as. */
  String getUserName() throws SQLException;

  /** The physical connection behind this logical one, or null when there is none. */
  Connection _getPC() throws SQLException;
}
