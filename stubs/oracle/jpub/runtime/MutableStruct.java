// Stand-in for the JDBC driver type MutableStruct, used so that the library builds and runs without the real driver.
package oracle.jpub.runtime;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;
import oracle.sql.REF;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.sql.TIMESTAMP;

/**
 * The attributes of an object value, indexed from 0. Attributes read from a STRUCT are turned
 * into Java values on first access and kept; a value that was set comes back as the same object.
 */
public class MutableStruct {
  private final int[] sqlTypes;
  private final ORADataFactory[] factories;
  private final STRUCT source;
  private final Object[] raw;      // attributes of source, in JDBC form
  private final Object[] values;   // Java values, valid where ready[i]
  private final boolean[] ready;
  private boolean changed;

  /** A new struct with factories.length attributes, taken from attrs. */
  public MutableStruct(Object[] attrs, int[] sqlTypes, ORADataFactory[] factories) {
    this.sqlTypes = sqlTypes;
    this.factories = factories;
    source = null;
    raw = new Object[factories.length];
    values = Arrays.copyOf(attrs == null ? new Object[0] : attrs, factories.length, Object[].class);
    ready = new boolean[factories.length];
    Arrays.fill(ready, true);
  }

  /** Wraps a STRUCT read from the database. */
  public MutableStruct(STRUCT s, int[] sqlTypes, ORADataFactory[] factories) throws SQLException {
    this.sqlTypes = sqlTypes;
    this.factories = factories;
    source = s;
    raw = Arrays.copyOf(s.getAttributes(), factories.length, Object[].class);
    values = new Object[factories.length];
    ready = new boolean[factories.length];
  }

  public Object getAttribute(int i) throws SQLException {
    if (!ready[i]) {
      values[i] = toJava(raw[i], sqlTypes[i], factories[i]);
      ready[i] = true;
    }
    return values[i];
  }

  public void setAttribute(int i, Object value) throws SQLException {
    values[i] = value;
    ready[i] = true;
    changed = true;
  }

  /** The attribute without Java conversion (used for LOB slots). */
  public Object getOracleAttribute(int i) throws SQLException { return ready[i] ? values[i] : raw[i]; }

  public void setOracleAttribute(int i, Datum value) throws SQLException { setAttribute(i, value); }

  /**
   * A STRUCT of type sqlName; nested ORAData attributes go through toDatum(c). The wrapped
   * STRUCT is returned as it is when nothing was set and no nested object was handed out.
   */
  public Datum toDatum(Connection c, String sqlName) throws SQLException {
    boolean touched = changed;
    for (int i = 0; i < ready.length; i++) touched |= ready[i] && factories[i] != null;
    if (source != null && !touched) return source;
    Object[] attrs = new Object[values.length];
    for (int i = 0; i < attrs.length; i++) attrs[i] = ready[i] ? values[i] : raw[i];
    return new STRUCT(StructDescriptor.createDescriptor(sqlName, c), c, attrs);
  }

  /** One attribute or element in Java form: through the factory, else by SQL type code. */
  static Object toJava(Object d, int sqlType, ORADataFactory factory) throws SQLException {
    if (d == null) return null;
    if (factory != null && d instanceof Datum)
      return factory.create((Datum) d, d instanceof STRUCT ? 2002 : d instanceof ARRAY ? 2003 : d instanceof REF ? 2006 : sqlType);
    switch (sqlType) {
      case 4: case 5: case -6: return number(d).intValue();
      case -5: return number(d).longValue();
      case 2: case 3: return number(d);
      case 6: case 8: return number(d).doubleValue();
      case 7: return number(d).floatValue();
      case 91: case 93: return d instanceof TIMESTAMP ? ((TIMESTAMP) d).timestampValue() : d;
      default: return d;
    }
  }

  private static BigDecimal number(Object d) throws SQLException {
    if (d instanceof Datum) return ((Datum) d).bigDecimalValue();
    try {
      return d instanceof BigDecimal ? (BigDecimal) d : new BigDecimal(d.toString());
    } catch (NumberFormatException e) {
      throw new SQLException("not a number: " + d);
    }
  }
}
