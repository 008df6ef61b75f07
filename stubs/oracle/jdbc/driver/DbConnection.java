// Stand-in for the JDBC driver's connection: one session of the in-process database stand-in
// (Store), with its own transaction and dequeue positions.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The connection handed out by OracleDriver: a proxy implementing
 * oracle.jdbc.internal.OracleConnection, answering the members the library calls; any other
 * JDBC member raises SQLFeatureNotSupportedException.
 */
final class DbConnection implements InvocationHandler {
  private static final AtomicInteger SESSIONS = new AtomicInteger();

  final Store store;
  final String user;            // upper case: the default schema
  final int id = SESSIONS.incrementAndGet();
  final oracle.jdbc.internal.OracleConnection proxy;
  private final String url;
  private boolean autoCommit = true;
  private Map<String, Class<?>> typeMap = new Hashtable<>();
  volatile boolean closed;
  /** The open transaction: messages this session enqueued, dequeued or locked. */
  final List<Store.Msg> touched = new ArrayList<>();
  /** Dequeue positions: "OWNER.QUEUE|CONSUMER" -> the last message returned. */
  final Map<String, Store.Msg> cursors = new HashMap<>();
  /** Transaction number, for message grouping. */
  int tx;

  DbConnection(Store store, String user, String url) {
    this.store = store;
    this.user = user.toUpperCase(Locale.ROOT);
    this.url = url;
    proxy = (oracle.jdbc.internal.OracleConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {oracle.jdbc.internal.OracleConnection.class}, this);
  }

  /** Typed as the library types its connection: a Hashtable it adds entries to. */
  Map<String, Class<?>> typeMap() { return typeMap; }

  public Object invoke(Object self, Method m, Object[] a) throws Throwable {
    String n = m.getName();
    switch (n) {
      case "equals": return self == a[0];
      case "hashCode": return id;
      case "toString": return "session " + id + " of " + user + "@" + store.sid;
      case "isClosed": return closed;
      case "getUsingXAFlag": return false;
      case "close":
        if (!closed) {
          // Pending work is rolled back when the session closes; the Oracle driver commits it on
          // close instead.
          store.rollback(this);
          closed = true;
        }
        return null;
      default: break;
    }
    if (closed) throw new SQLException("Closed Connection", "08003", 17008);
    switch (n) {
      case "prepareCall": case "prepareStatement": return new DbStatement(this, (String) a[0]).proxy;
      case "commit": store.commit(this); return null;
      case "rollback":
        // A rollback to a savepoint ends in the unsupported-feature exception, although the driver
        // supports savepoints.
        if (a != null) break;
        store.rollback(this);
        return null;
      case "setAutoCommit":
        if ((Boolean) a[0] && !autoCommit) store.commit(this);
        autoCommit = (Boolean) a[0];
        return null;
      case "getTypeMap": return typeMap;
      case "setTypeMap":
        @SuppressWarnings("unchecked") Map<String, Class<?>> map = (Map<String, Class<?>>) a[0];
        typeMap = map;
        return null;
      case "getUserName": return user;
      case "getVersionNumber": return (short) 10200;
      case "_getPC": case "getDBAccessProperties": case "getOCIHandles":
        return null;
      case "getMetaData": return metaData();
      default: break;
    }
    throw new SQLFeatureNotSupportedException(n + " is not supported by the database stand-in");
  }

  boolean autoCommit() { return autoCommit; }

  private DatabaseMetaData metaData() {
    return (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DatabaseMetaData.class},
        (self, m, a) -> {
          switch (m.getName()) {
            case "getUserName": return user;
            case "getURL": return url;
            case "hashCode": return System.identityHashCode(self);
            case "equals": return self == a[0];
            case "toString": return "metadata of " + proxy;
            default: throw new SQLFeatureNotSupportedException(m.getName() + " is not supported by the database stand-in");
          }
        });
  }
}
