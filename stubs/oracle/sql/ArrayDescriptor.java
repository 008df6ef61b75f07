// Stand-in for the JDBC driver type ArrayDescriptor, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Names a collection type and knows its element type code and name. */
public class ArrayDescriptor {
  /** Collection name -> {element type code, element type name}; unknown names hold objects (2002). */
  private static final Map<String, Object[]> ELEMENTS = new ConcurrentHashMap<>();

  static {
    register("SYS.AQ$_RECIPIENTS", 2002, "SYS.AQ$_AGENT");
    register("SYS.AQ$_SUBSCRIBERS", 2002, "SYS.AQ$_AGENT");
    register("SYS.AQ$_JMS_NAMEARRAY", 12, "VARCHAR2");
    register("SYS.AQ$_JMS_ARRAY_MSGIDS", -2, "RAW");
    register("SYS.AQ$_JMS_USERPROPARRAY", 2002, "SYS.AQ$_JMS_USERPROPERTY");
    register("SYS.AQ$_JMS_MESSAGE_PROPERTIES", 2002, "SYS.AQ$_JMS_MESSAGE_PROPERTY");
    for (String k : new String[] {"", "TEXT_", "BYTES_", "STREAM_", "MAP_", "OBJECT_"})
      register("SYS.AQ$_JMS_" + k + "MESSAGES", 2002, "SYS.AQ$_JMS_" + k + "MESSAGE");
  }

  private final String name;

  private ArrayDescriptor(String name) { this.name = name; }

  /** Declares (or redeclares) the element type of a collection type. */
  public static void register(String sqlName, int baseType, String baseTypeName) {
    ELEMENTS.put(sqlName.toUpperCase(Locale.ROOT), new Object[] {baseType, baseTypeName});
  }

  /** The connection is not consulted and may be null. */
  public static ArrayDescriptor createDescriptor(String sqlName, Connection c) throws SQLException {
    if (sqlName == null || sqlName.isEmpty()) throw new SQLException("collection type name missing");
    // Any non-empty name is accepted, whereas the driver looks the type up in the database and
    // throws for an unknown name.
    return new ArrayDescriptor(sqlName.toUpperCase(Locale.ROOT));
  }

  public String getName() { return name; }

  public int getBaseType() { Object[] e = ELEMENTS.get(name); return e == null ? 2002 : (Integer) e[0]; }

  public String getBaseName() { Object[] e = ELEMENTS.get(name); return e == null ? null : (String) e[1]; }
}
