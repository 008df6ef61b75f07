// Stand-in for the JDBC driver: a java.sql.Driver that opens connections to the in-process
// database stand-in (Store). No network is used, so any host and port are accepted.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts jdbc:oracle:thin|oci8|oci:@host:port:sid (the sid names one in-memory database shared by
 * every connection of the process; the user is the default schema) and jdbc:default:connection:,
 * the server-side connection, which reaches the database opened first, as SYS.
 */
public class OracleDriver implements Driver {
  /**
   * Only the host:port:sid form matches; the driver also accepts //host:port/service and
   * descriptor URLs, which connect() here rejects.
   */
  private static final Pattern URL = Pattern.compile("jdbc:oracle:(thin|oci8|oci):(?:[^@]*)@(?:[^:]*):(?:\\d*):(\\w+)");
  private static final String DEFAULT = "jdbc:default:connection";

  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url) {
    return url != null && (URL.matcher(url).matches() || url.startsWith(DEFAULT));
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) return null;
    if (url.startsWith(DEFAULT)) return new DbConnection(Store.first(), "SYS", url).proxy;
    Matcher m = URL.matcher(url);
    m.matches();
    String user = info == null ? null : info.getProperty("user");
    if (user == null || user.isEmpty()) throw new SQLException("ORA-01017: invalid username/password; logon denied", "28000", 1017);
    return new DbConnection(Store.get(m.group(2)), user, url).proxy;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }

  public int getMajorVersion() { return 10; }

  public int getMinorVersion() { return 2; }

  public boolean jdbcCompliant() { return false; }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
