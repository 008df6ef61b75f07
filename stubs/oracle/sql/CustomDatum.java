// Stand-in for the JDBC driver type CustomDatum, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.SQLException;
import oracle.jdbc.OracleConnection;

/** Legacy counterpart of ORAData: a Java object that turns itself into a SQL value. */
public interface CustomDatum {
  Datum toDatum(OracleConnection c) throws SQLException;
}
