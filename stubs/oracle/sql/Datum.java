// Stand-in for the JDBC driver type Datum, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.math.BigDecimal;
import java.sql.SQLException;

/** Base of the SQL value classes; a getter that a subclass does not support throws. */
public abstract class Datum {
  protected Datum() {}

  private SQLException unsupported(String to) {
    return new SQLException("cannot convert " + getClass().getSimpleName() + " to " + to);
  }

  public int intValue() throws SQLException { throw unsupported("int"); }
  public long longValue() throws SQLException { throw unsupported("long"); }
  public float floatValue() throws SQLException { throw unsupported("float"); }
  public double doubleValue() throws SQLException { throw unsupported("double"); }
  public BigDecimal bigDecimalValue() throws SQLException { throw unsupported("BigDecimal"); }
  public boolean booleanValue() throws SQLException { throw unsupported("boolean"); }
  public byte byteValue() throws SQLException { throw unsupported("byte"); }
  public String stringValue() throws SQLException { throw unsupported("String"); }
}
