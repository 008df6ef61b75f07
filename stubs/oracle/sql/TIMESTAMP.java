// Stand-in for the JDBC driver type TIMESTAMP, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.SQLException;
import java.sql.Timestamp;

/** A SQL timestamp; holds its own copy of the value. */
public class TIMESTAMP extends Datum {
  private final Timestamp value;

  public TIMESTAMP(Timestamp t) throws SQLException {
    if (t == null) throw new SQLException("TIMESTAMP from null");
    value = (Timestamp) t.clone();
  }

  public Timestamp timestampValue() throws SQLException { return (Timestamp) value.clone(); }

  public String toString() { return value.toString(); }
}
