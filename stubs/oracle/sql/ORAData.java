// Stand-in for the JDBC driver type ORAData, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/** A Java object that can turn itself into a SQL value. */
public interface ORAData {
  Datum toDatum(Connection c) throws SQLException;
}
