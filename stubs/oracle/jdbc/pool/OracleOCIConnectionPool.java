// Stand-in for the JDBC driver type OracleOCIConnectionPool, used so that the library builds and runs without the real driver.
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Logger;
import javax.sql.DataSource;

/** A data source that opens connections through DriverManager for a fixed URL and account. */
public class OracleOCIConnectionPool implements DataSource {
  private final String url, user, password;
  private PrintWriter logWriter;
  private int loginTimeout;

  public OracleOCIConnectionPool(String url, String user, String password) {
    this.url = url;
    this.user = user;
    this.password = password;
  }

  public Connection getConnection() throws SQLException { return getConnection(user, password); }

  public Connection getConnection(String user, String password) throws SQLException {
    // Opens a new unpooled connection on each call, whereas the driver's class hands out sessions
    // from a pool.
    return DriverManager.getConnection(url, user, password);
  }

  public PrintWriter getLogWriter() { return logWriter; }
  public void setLogWriter(PrintWriter out) { logWriter = out; }
  public int getLoginTimeout() { return loginTimeout; }
  public void setLoginTimeout(int seconds) { loginTimeout = seconds; }
  public Logger getParentLogger() { return Logger.getLogger(getClass().getPackageName()); }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) return iface.cast(this);
    throw new SQLException("not a wrapper for " + iface.getName());
  }

  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
