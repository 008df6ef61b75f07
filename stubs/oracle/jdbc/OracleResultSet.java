// Stand-in for the JDBC driver type OracleResultSet, used so that the library builds and runs without the real driver.
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import oracle.sql.BLOB;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/** The driver's result set; column indexes are 1-based. */
public interface OracleResultSet extends ResultSet {
  /** The column as a writable LOB locator (writes reach the stored value). */
  BLOB getBLOB(int column) throws SQLException;

  /** The object column through factory.create(datum, type), or null for SQL NULL. */
  ORAData getORAData(int column, ORADataFactory factory) throws SQLException;
}
