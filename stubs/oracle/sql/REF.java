// Stand-in for the JDBC driver type REF, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.SQLException;

/** A reference to an object value; every holder of the REF sees a value set through it. */
public class REF extends DatumWithConnection {
  private STRUCT value;

  private REF() { super(null); }   // handed out by the driver only; this stand-in's database holds no REFs

  /**
   * Null until set here; the driver's REF fetches the referenced object from the database.
   */
  public synchronized Object getValue() throws SQLException { return value; }

  public synchronized void setValue(Object v) throws SQLException {
    if (!(v instanceof STRUCT)) throw new SQLException("a REF can only point to a STRUCT, not " + v);
    value = (STRUCT) v;
  }
}
