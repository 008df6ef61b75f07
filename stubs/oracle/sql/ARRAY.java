// Stand-in for the JDBC driver type ARRAY, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

/**
 * A collection value: the collection type plus its elements. The Java array keeps its component
 * type (String[], byte[][], ...) unless ORAData or SQLData elements had to be converted, which
 * gives a Datum[].
 */
public class ARRAY extends DatumWithConnection {
  private final ArrayDescriptor descriptor;
  private final Object[] elements;

  /** elements: a Java array (null gives an empty collection). */
  public ARRAY(ArrayDescriptor d, Connection conn, Object elements) throws SQLException {
    super(conn);
    if (d == null) throw new SQLException("ARRAY without descriptor");
    if (elements != null && !elements.getClass().isArray()) throw new SQLException("ARRAY elements must be an array");
    descriptor = d;
    int n = elements == null ? 0 : java.lang.reflect.Array.getLength(elements);
    Object[] src = elements instanceof Object[] ? (Object[]) elements : new Object[n];
    if (!(elements instanceof Object[]))
      for (int i = 0; i < n; i++) src[i] = java.lang.reflect.Array.get(elements, i);
    Object[] conv = new Object[n];
    boolean converted = false, allDatum = true;
    for (int i = 0; i < n; i++) {
      conv[i] = STRUCT.toDatumForm(src[i], conn);
      converted |= conv[i] != src[i];
      allDatum &= conv[i] == null || conv[i] instanceof Datum;
    }
    // Elements keep their Java class here, so an Integer stays an Integer; the driver's ARRAY
    // converts each one to the descriptor's element type.
    this.elements = !converted ? src.clone() : Arrays.copyOf(conv, n, allDatum ? Datum[].class : Object[].class);
  }

  public ArrayDescriptor getDescriptor() { return descriptor; }

  public String getSQLTypeName() throws SQLException { return descriptor.getName(); }

  public int getBaseType() throws SQLException { return descriptor.getBaseType(); }

  public String getBaseTypeName() throws SQLException { return descriptor.getBaseName(); }

  public int length() throws SQLException { return elements.length; }

  /** A copy of the elements, as an array of the element class. */
  public Object getArray() throws SQLException { return elements.clone(); }

  /** The elements as Object[], each STRUCT turned into its mapped Java class (see STRUCT.toJava). */
  public Object getArray(Map<String, ?> map) throws SQLException {
    Object[] out = new Object[elements.length];
    for (int i = 0; i < out.length; i++)
      out[i] = elements[i] instanceof STRUCT ? ((STRUCT) elements[i]).toJava(map) : elements[i];
    return out;
  }
}
