// Stand-in for the JDBC driver type NUMBER, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.math.BigDecimal;
import java.sql.SQLException;

/** A SQL number held as an exact decimal; getters narrow like the Java primitives do. */
public class NUMBER extends Datum {
  private final BigDecimal value;

  public NUMBER(int v) { value = BigDecimal.valueOf(v); }
  public NUMBER(long v) { value = BigDecimal.valueOf(v); }
  public NUMBER(short v) { value = BigDecimal.valueOf(v); }
  public NUMBER(byte v) { value = BigDecimal.valueOf(v); }
  public NUMBER(boolean v) { value = v ? BigDecimal.ONE : BigDecimal.ZERO; }
  public NUMBER(float v) throws SQLException { value = finite(Float.toString(v)); }
  public NUMBER(double v) throws SQLException { value = finite(Double.toString(v)); }

  public NUMBER(BigDecimal v) throws SQLException {
    if (v == null) throw new SQLException("NUMBER from null BigDecimal");
    value = v;
  }

  private static BigDecimal finite(String s) throws SQLException {
    try {
      return new BigDecimal(s);
    } catch (NumberFormatException e) {
      throw new SQLException("not a finite number: " + s);
    }
  }

  public int intValue() { return value.intValue(); }
  public long longValue() { return value.longValue(); }
  public short shortValue() { return value.shortValue(); }
  public byte byteValue() { return value.byteValue(); }
  public float floatValue() { return value.floatValue(); }
  public double doubleValue() { return value.doubleValue(); }
  public BigDecimal bigDecimalValue() { return value; }
  public boolean booleanValue() { return value.signum() != 0; }
  public String stringValue() { return value.stripTrailingZeros().toPlainString(); }

  public boolean equals(Object o) { return o instanceof NUMBER && ((NUMBER) o).value.compareTo(value) == 0; }
  public int hashCode() { return value.stripTrailingZeros().hashCode(); }
  public String toString() { return stringValue(); }
}
