// Stand-in for the JDBC driver's callable statement: keeps the binds and OUT values of one SQL text
// and runs it against the in-process database stand-in (Calls, Store).
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.ARRAY;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.sql.TIMESTAMP;

/**
 * A proxy implementing OracleCallableStatement. IN values are kept by position (named arguments
 * "name => ?" are also found by name), OUT values are filled by the call and read through the
 * getters; any other JDBC member raises SQLFeatureNotSupportedException.
 */
final class DbStatement implements InvocationHandler {
  private static final Pattern BIND = Pattern.compile("(?:(\\w+)\\s*=>\\s*)?\\?");

  final DbConnection conn;
  final OracleCallableStatement proxy;
  String sql, text;                  // as given; lower case with single blanks
  final Map<String, Integer> named = new HashMap<>();
  private final Map<Integer, Object> in = new HashMap<>();
  private final Map<Integer, Object> out = new HashMap<>();
  private final Map<Integer, String> outType = new HashMap<>();
  private ResultSet result;
  private boolean closed;
  volatile boolean cancelled;

  DbStatement(DbConnection conn, String sql) {
    this.conn = conn;
    proxy = (OracleCallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {OracleCallableStatement.class}, this);
    if (sql != null) prepare(sql);
  }

  private void prepare(String sql) {
    this.sql = sql;
    text = sql.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    named.clear();
    Matcher m = BIND.matcher(sql);
    for (int i = 1; m.find(); i++) if (m.group(1) != null) named.put(m.group(1).toLowerCase(Locale.ROOT), i);
  }

  public Object invoke(Object self, Method m, Object[] a) throws Throwable {
    String n = m.getName();
    switch (n) {
      case "equals": return self == a[0];
      case "hashCode": return System.identityHashCode(self);
      case "toString": return "statement " + sql;
      case "isClosed": return closed;
      // Closing the statement leaves its last result set open, whereas JDBC closes that result set
      // with the statement.
      case "close": closed = true; return null;
      case "cancel": cancelled = true; return null;
      default: break;
    }
    if (closed) throw new SQLException("Closed Statement", "99999", 17009);
    if (conn.closed) throw new SQLException("Closed Connection", "08003", 17008);
    // Only setters that take a parameter index are kept; a setter by parameter name ends in the
    // unsupported-feature exception, which CallableStatement does not do.
    if (n.startsWith("set") && a != null && a.length >= 2 && a[0] instanceof Integer) {
      Object v = n.equals("setNull") ? null : a[1];
      in.put((Integer) a[0], datum(v));
      return null;
    }
    // wasNull is not answered, so after getInt a caller cannot tell a null from 0 as it can with
    // JDBC.
    if (n.startsWith("get") && a != null && a.length >= 1 && a[0] instanceof Integer) {
      return convert(n, out.containsKey(a[0]) ? out.get(a[0]) : in.get(a[0]), a, conn);
    }
    switch (n) {
      case "registerOutParameter":
        outType.put((Integer) a[0], a.length > 2 && a[2] instanceof String ? ((String) a[2]).toUpperCase(Locale.ROOT) : null);
        return null;
      case "clearParameters": in.clear(); out.clear(); outType.clear(); return null;
      case "execute":
        if (a != null) prepare((String) a[0]);
        run();
        return result != null && text.startsWith("select");
      case "executeQuery": run(); return result;
      default: break;
    }
    throw new SQLFeatureNotSupportedException(n + " is not supported by the database stand-in");
  }

  private void run() throws SQLException {
    if (sql == null) throw new SQLException("no SQL text to execute");
    cancelled = false;
    out.clear();
    List<Object[]> rows;
    try {
      rows = Calls.run(this);
    } catch (ClassCastException | NullPointerException | IndexOutOfBoundsException e) {
      throw new SQLException("ORA-06550: wrong number or types of arguments in call: " + e, "65000", 6550, e);
    }
    result = rows(rows == null ? new ArrayList<>() : rows, conn);
    if (conn.autoCommit()) conn.store.commit(conn);
  }

  // ---------------------------------------------------------------- for Calls

  Object in(int i) { return in.get(i); }

  /** The IN value of the argument written "name => ?", or null when the text has no such argument. */
  Object in(String name) {
    Integer i = named.get(name);
    return i == null ? null : in.get(i);
  }

  static Integer num(Object v) throws SQLException {
    if (v == null) return null;
    if (v instanceof Number) return ((Number) v).intValue();
    if (v instanceof Datum) return ((Datum) v).intValue();
    return new BigDecimal(v.toString().trim()).intValue();
  }

  static Double dbl(Object v) throws SQLException {
    if (v == null) return null;
    if (v instanceof Number) return ((Number) v).doubleValue();
    if (v instanceof Datum) return ((Datum) v).doubleValue();
    return Double.valueOf(v.toString().trim());
  }

  /** PL/SQL true/false written in the text for the argument name (false when absent). */
  boolean flag(String name) {
    Matcher m = Pattern.compile("\\b" + name + "\\s*=>\\s*(true|false)\\b").matcher(text);
    return m.find() && m.group(1).equals("true");
  }

  void out(int i, Object v) { out.put(i, v); }

  /** The type name registered for OUT parameter i (upper case), or null. */
  String outType(int i) { return outType.get(i); }

  // ---------------------------------------------------------------- values

  /** A bound value in database form: ORAData, CustomDatum and SQLData objects become STRUCTs. */
  private Object datum(Object v) throws SQLException {
    if (v instanceof ORAData) return ((ORAData) v).toDatum(conn.proxy);
    if (v instanceof CustomDatum) return ((CustomDatum) v).toDatum(conn.proxy);
    if (!(v instanceof SQLData)) return v;
    // a one-attribute STRUCT turns its SQLData attribute into a STRUCT of the object's own type
    return new STRUCT(StructDescriptor.createDescriptor("SYS.ANYDATA", conn.proxy), conn.proxy, new Object[] {v})
        .getAttributes()[0];
  }

  /** v read through getter n (args a: index, then factory or type map) of a statement or result set. */
  static Object convert(String n, Object v, Object[] a, DbConnection c) throws SQLException {
    switch (n) {
      case "getString":
        if (v instanceof Number) return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        return v == null || v instanceof String ? v : v instanceof Datum ? ((Datum) v).stringValue() : v.toString();
      case "getInt": return v == null ? 0 : v instanceof String ? new BigDecimal((String) v).intValue() : num(v);
      case "getLong": return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString()).longValue();
      case "getDouble": return v == null ? 0.0 : dbl(v);
      case "getBytes": return v;
      case "getTimestamp": return v instanceof TIMESTAMP ? ((TIMESTAMP) v).timestampValue() : v;
      case "getTIMESTAMP": return v == null || v instanceof TIMESTAMP ? v : new TIMESTAMP((Timestamp) v);
      case "getARRAY": case "getBLOB": return v;
      case "getObject":
        if (!(v instanceof STRUCT)) return v;
        if (a.length > 1 && a[1] == null) return v;
        return ((STRUCT) v).toJava(qualified(a.length > 1 && a[1] instanceof Map ? (Map<?, ?>) a[1] : c.typeMap(), c));
      case "getAnyDataEmbeddedObject": return v instanceof STRUCT ? ((STRUCT) v).toJava(qualified(c.typeMap(), c)) : v;
      case "getORAData": case "getCustomDatum":
        if (v == null) return null;
        if (a[1] instanceof CustomDatumFactory) return ((CustomDatumFactory) a[1]).create((Datum) v, v instanceof ARRAY ? 2003 : 2002);
        return ((ORADataFactory) a[1]).create((Datum) v, v instanceof ARRAY ? 2003 : 2002);
      default: throw new SQLFeatureNotSupportedException(n + " is not supported by the database stand-in");
    }
  }

  /** The type map with each unqualified type name also under the session's schema (SCOTT.T for T). */
  private static Map<String, Object> qualified(Map<?, ?> map, DbConnection c) {
    Map<String, Object> q = new HashMap<>();
    for (Map.Entry<?, ?> e : map.entrySet()) {
      String k = e.getKey().toString().toUpperCase(Locale.ROOT);
      q.put(k, e.getValue());
      if (k.indexOf('.') < 0) q.putIfAbsent(c.user + "." + k, e.getValue());
    }
    return q;
  }

  /** A result set over rows (column values by 1-based index): a proxy implementing OracleResultSet. */
  static ResultSet rows(List<Object[]> rows, DbConnection c) {
    return (ResultSet) Proxy.newProxyInstance(DbStatement.class.getClassLoader(), new Class<?>[] {OracleResultSet.class},
        new InvocationHandler() {
          int row = -1;
          boolean closed;

          public Object invoke(Object self, Method m, Object[] a) throws Throwable {
            String n = m.getName();
            switch (n) {
              case "equals": return self == a[0];
              case "hashCode": return System.identityHashCode(self);
              case "toString": return rows.size() + " rows";
              case "close": closed = true; return null;
              case "isClosed": return closed;
              default: break;
            }
            if (closed) throw new SQLException("Closed Resultset", "99999", 17010);
            if (n.equals("next")) return ++row < rows.size();
            if (n.startsWith("get") && a != null && a[0] instanceof Integer) {
              if (row < 0 || row >= rows.size()) throw new SQLException("Exhausted Resultset", "99999", 17011);
              int i = (Integer) a[0];
              if (i < 1 || i > rows.get(row).length) throw new SQLException("Invalid column index", "99999", 17003);
              return convert(n, rows.get(row)[i - 1], a, c);
            }
            throw new SQLFeatureNotSupportedException(n + " is not supported by the database stand-in");
          }
        });
  }
}
