// Stand-in for the JDBC driver type internal.OracleConnection, used so that the library builds and runs without the real driver.
package oracle.jdbc.internal;

import java.sql.SQLException;
import java.util.Properties;

/** The driver's connection as seen from inside the driver. */
public interface OracleConnection extends oracle.jdbc.OracleConnection {
  /** Database version as a number, e.g. 10200 for 10.2. */
  short getVersionNumber() throws SQLException;

  /** Access properties of the native client layer, or null when there is none. */
  Properties getDBAccessProperties() throws SQLException;

  /** Native handles as decimal strings under "OCIEnvHandle", "OCIErrHandle", "OCISvcCtxHandle". */
  Properties getOCIHandles() throws SQLException;
}
