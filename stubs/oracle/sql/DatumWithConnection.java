// Stand-in for the JDBC driver type DatumWithConnection, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/** A value that remembers the connection it belongs to (may be null). */
public abstract class DatumWithConnection extends Datum {
  private final Connection conn;

  protected DatumWithConnection(Connection conn) { this.conn = conn; }

  public Connection getConnection() throws SQLException { return conn; }
}
