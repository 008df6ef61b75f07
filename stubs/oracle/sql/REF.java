// Stand-in for the JDBC driver type REF, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/** A reference to an object value; every holder of the REF sees a value set through it. */
public class REF extends DatumWithConnection {
  private STRUCT value;

  public REF(Connection conn, STRUCT value) {
    super(conn);
    this.value = value;
  }

  public synchronized Object getValue() throws SQLException { return value; }

  public synchronized void setValue(Object v) throws SQLException {
    if (!(v instanceof STRUCT)) throw new SQLException("a REF can only point to a STRUCT, not " + v);
    value = (STRUCT) v;
  }
}
