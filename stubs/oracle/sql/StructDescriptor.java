// Stand-in for the JDBC driver type StructDescriptor, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

/** Names an object type; the name is kept upper-case, as the database stores unquoted names. */
public class StructDescriptor {
  private final String name;

  private StructDescriptor(String name) { this.name = name; }

  /** The connection is not consulted and may be null. */
  public static StructDescriptor createDescriptor(String sqlName, Connection c) throws SQLException {
    // The driver's createDescriptor instead reads the type's description from the database through
    // c.
    if (sqlName == null || sqlName.isEmpty()) throw new SQLException("object type name missing");
    return new StructDescriptor(sqlName.toUpperCase(Locale.ROOT));
  }

  public String getName() { return name; }
}
