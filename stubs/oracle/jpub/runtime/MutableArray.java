// Stand-in for the JDBC driver type MutableArray, used so that the library builds and runs without the real driver.
package oracle.jpub.runtime;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORADataFactory;

/**
 * The elements of a collection value, indexed from 0. Elements read from an ARRAY are turned
 * into Java values (factory.create(element, sqlType)) on first access and kept; a value that was
 * set comes back as the same object.
 */
public class MutableArray {
  private final int sqlType;
  private final ORADataFactory factory;
  private final ARRAY source;
  private Object[] raw;      // elements of source, in JDBC form
  private Object[] values;   // Java values, valid where ready[i]
  private boolean[] ready;
  private boolean changed;

  /** From Java elements; null gives an empty collection. */
  public MutableArray(int sqlType, Object[] elems, ORADataFactory factory) {
    this.sqlType = sqlType;
    this.factory = factory;
    source = null;
    fill(elems);
  }

  /** Wraps an ARRAY read from the database. */
  public MutableArray(int sqlType, ARRAY a, ORADataFactory factory) throws SQLException {
    this.sqlType = sqlType;
    this.factory = factory;
    source = a;
    raw = (Object[]) a.getArray();
    values = new Object[raw.length];
    ready = new boolean[raw.length];
  }

  private void fill(Object[] elems) {
    values = elems == null ? new Object[0] : Arrays.copyOf(elems, elems.length, Object[].class);
    raw = new Object[values.length];
    ready = new boolean[values.length];
    Arrays.fill(ready, true);
  }

  private int index(long index) throws SQLException {
    if (index < 0 || index >= values.length) throw new SQLException("index " + index + " outside 0.." + (values.length - 1));
    return (int) index;
  }

  public int length() throws SQLException { return values.length; }

  /** Number of elements from index on, at most count. */
  public int sliceLength(long index, int count) throws SQLException {
    return (int) Math.max(0, Math.min(values.length - index, count));
  }

  public Object getObjectElement(long index) throws SQLException {
    int i = index(index);
    if (!ready[i]) {
      values[i] = MutableStruct.toJava(raw[i], sqlType, factory);
      ready[i] = true;
    }
    return values[i];
  }

  public Object[] getObjectArray(Object[] container) throws SQLException { return getObjectArray(0, container); }

  /** Fills container with the elements from index on and returns it. */
  public Object[] getObjectArray(long index, Object[] container) throws SQLException {
    int n = Math.min(container.length, sliceLength(index, container.length));
    for (int k = 0; k < n; k++) container[k] = getObjectElement(index + k);
    return container;
  }

  /** Replaces all elements. */
  public void setObjectArray(Object[] elems) throws SQLException {
    fill(elems);
    changed = true;
  }

  /** Overwrites elements from index on, without growing the collection. */
  public void setObjectArray(Object[] elems, long index) throws SQLException {
    for (int k = 0; k < elems.length && index + k < values.length; k++) setObjectElement(elems[k], index + k);
  }

  /** Replaces one element; an index at or past the end grows the collection. */
  public void setObjectElement(Object value, long index) throws SQLException {
    if (index < 0 || index >= Integer.MAX_VALUE) throw new SQLException("invalid index " + index);
    int i = (int) index, n = values.length;
    if (i >= n) {
      values = Arrays.copyOf(values, i + 1);
      raw = Arrays.copyOf(raw, i + 1);
      ready = Arrays.copyOf(ready, i + 1);
      Arrays.fill(ready, n, i + 1, true);
    }
    values[i] = value;
    ready[i] = true;
    changed = true;
  }

  public int getBaseType() throws SQLException { return source != null ? source.getBaseType() : sqlType; }

  public String getBaseTypeName() throws SQLException { return source != null ? source.getBaseTypeName() : null; }

  public ArrayDescriptor getDescriptor() throws SQLException { return source != null ? source.getDescriptor() : null; }

  /**
   * An ARRAY of type sqlName; ORAData elements go through toDatum(c). The wrapped ARRAY is
   * returned as it is when nothing was set and no element object was handed out.
   */
  public Datum toDatum(Connection c, String sqlName) throws SQLException {
    boolean touched = changed;
    for (int i = 0; i < ready.length; i++) touched |= ready[i] && factory != null;
    if (source != null && !touched) return source;
    Object[] elems = new Object[values.length];
    for (int i = 0; i < elems.length; i++) elems[i] = ready[i] ? values[i] : raw[i];
    return new ARRAY(ArrayDescriptor.createDescriptor(sqlName, c), c, elems);
  }
}
