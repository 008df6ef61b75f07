// Stand-in for the JDBC driver type ORADataFactory, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.SQLException;

/** Builds the Java object for a SQL value; sqlType is the type code of the value. */
public interface ORADataFactory {
  ORAData create(Datum d, int sqlType) throws SQLException;
}
