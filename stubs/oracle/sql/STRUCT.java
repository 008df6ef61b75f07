// Stand-in for the JDBC driver type STRUCT, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A value of an object type: the type name plus its attributes in JDBC form (String, numbers,
 * byte[], Timestamp, BLOB, CLOB, STRUCT, ARRAY, REF or null).
 */
public class STRUCT extends DatumWithConnection {
  private final StructDescriptor descriptor;
  private final Object[] attributes;

  /** ORAData attributes become toDatum(conn); SQLData attributes become a STRUCT of their type. */
  public STRUCT(StructDescriptor d, Connection conn, Object[] attrs) throws SQLException {
    super(conn);
    if (d == null) throw new SQLException("STRUCT without descriptor");
    descriptor = d;
    // Each attribute is stored as given, apart from the ORAData and SQLData conversion, and is not
    // checked against the object type's attributes, since this stub's descriptor holds only a
    // name; the real driver converts every attribute to the SQL form its type's descriptor gives.
    attributes = attrs == null ? new Object[0] : new Object[attrs.length];
    for (int i = 0; i < attributes.length; i++) attributes[i] = toDatumForm(attrs[i], conn);
  }

  public StructDescriptor getDescriptor() { return descriptor; }

  public String getSQLTypeName() { return descriptor.getName(); }

  /** A copy of the attributes, in order. */
  public Object[] getAttributes() { return attributes.clone(); }

  /**
   * This value as the Java class that map gives for its type name (a Class or a class name):
   * a SQLData class is built with its no-arg constructor and readSQL over the attributes, an
   * ORADataFactory class through create(this, 2002). Without a mapping the STRUCT itself.
   */
  public Object toJava(Map<String, ?> map) throws SQLException {
    Object m = map == null ? null : map.get(getSQLTypeName());
    if (m == null) return this;
    Object o;
    try {
      Class<?> k = m instanceof Class ? (Class<?>) m : Class.forName(m.toString());
      o = k.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new SQLException("cannot instantiate " + m + " for " + getSQLTypeName(), e);
    }
    if (o instanceof SQLData) {
      ((SQLData) o).readSQL(new In(attributes, map), getSQLTypeName());
      return o;
    }
    if (o instanceof ORADataFactory) return ((ORADataFactory) o).create(this, 2002);
    throw new SQLException(o.getClass().getName() + " is neither SQLData nor ORADataFactory");
  }

  /** A Java value in the form a STRUCT or ARRAY keeps: ORAData and SQLData are converted. */
  static Object toDatumForm(Object v, Connection conn) throws SQLException {
    if (v instanceof ORAData) return ((ORAData) v).toDatum(conn);
    if (!(v instanceof SQLData)) return v;
    Out out = new Out();
    ((SQLData) v).writeSQL(out);
    String type = ((SQLData) v).getSQLTypeName();
    return new STRUCT(StructDescriptor.createDescriptor(type, conn), conn, out.values.toArray());
  }

  /** Reads the attributes in order; STRUCT values are mapped again through the same map. */
  private static final class In implements SQLInput {
    private final Object[] a;
    private final Map<String, ?> map;
    private int pos;
    private boolean wasNull;

    In(Object[] a, Map<String, ?> map) { this.a = a; this.map = map; }

    private Object next() throws SQLException {
      if (pos >= a.length) throw new SQLException("read past the last attribute (" + a.length + ")");
      Object v = a[pos++];
      wasNull = v == null;
      return v;
    }

    private BigDecimal num() throws SQLException {
      Object v = next();
      return v == null ? null : v instanceof Datum ? ((Datum) v).bigDecimalValue() : new BigDecimal(v.toString());
    }

    private <T> T as(Class<T> t) throws SQLException {
      Object v = next();
      if (v == null || t.isInstance(v)) return t.cast(v);
      throw new SQLException("attribute " + pos + " is " + v.getClass().getName() + ", not " + t.getName());
    }

    public boolean wasNull() { return wasNull; }
    public String readString() throws SQLException {
      Object v = next();
      if (v instanceof CLOB) return ((CLOB) v).getSubString(1, (int) ((CLOB) v).length());
      return v == null ? null : v instanceof NUMBER ? ((NUMBER) v).stringValue() : v.toString();
    }
    public String readNString() throws SQLException { return readString(); }
    public boolean readBoolean() throws SQLException { BigDecimal n = num(); return n != null && n.signum() != 0; }
    public byte readByte() throws SQLException { BigDecimal n = num(); return n == null ? 0 : n.byteValue(); }
    public short readShort() throws SQLException { BigDecimal n = num(); return n == null ? 0 : n.shortValue(); }
    public int readInt() throws SQLException { BigDecimal n = num(); return n == null ? 0 : n.intValue(); }
    public long readLong() throws SQLException { BigDecimal n = num(); return n == null ? 0 : n.longValue(); }
    public float readFloat() throws SQLException { BigDecimal n = num(); return n == null ? 0 : n.floatValue(); }
    public double readDouble() throws SQLException { BigDecimal n = num(); return n == null ? 0 : n.doubleValue(); }
    public BigDecimal readBigDecimal() throws SQLException { return num(); }
    public byte[] readBytes() throws SQLException {
      Object v = next();
      if (v instanceof BLOB) return ((BLOB) v).getBytes(1, (int) ((BLOB) v).length());
      if (v == null || v instanceof byte[]) return (byte[]) v;
      throw new SQLException("attribute " + pos + " is not binary");
    }
    public Timestamp readTimestamp() throws SQLException {
      Object v = next();
      if (v instanceof TIMESTAMP) return ((TIMESTAMP) v).timestampValue();
      if (v == null || v instanceof Timestamp) return (Timestamp) v;
      if (v instanceof java.util.Date) return new Timestamp(((java.util.Date) v).getTime());
      throw new SQLException("attribute " + pos + " is not a timestamp");
    }
    public Date readDate() throws SQLException { Timestamp t = readTimestamp(); return t == null ? null : new Date(t.getTime()); }
    public Time readTime() throws SQLException { Timestamp t = readTimestamp(); return t == null ? null : new Time(t.getTime()); }
    public Reader readCharacterStream() throws SQLException { String s = readString(); return s == null ? null : new StringReader(s); }
    public InputStream readAsciiStream() throws SQLException {
      String s = readString();
      return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
    }
    public InputStream readBinaryStream() throws SQLException { byte[] b = readBytes(); return b == null ? null : new ByteArrayInputStream(b); }
    public Object readObject() throws SQLException { Object v = next(); return v instanceof STRUCT ? ((STRUCT) v).toJava(map) : v; }
    public Ref readRef() throws SQLException { return as(Ref.class); }
    public Blob readBlob() throws SQLException { return as(Blob.class); }
    public Clob readClob() throws SQLException { return as(Clob.class); }
    public Array readArray() throws SQLException { return as(Array.class); }
    public URL readURL() throws SQLException { return as(URL.class); }
    public NClob readNClob() throws SQLException { return as(NClob.class); }
    public SQLXML readSQLXML() throws SQLException { return as(SQLXML.class); }
    public RowId readRowId() throws SQLException { return as(RowId.class); }
  }

  /** Collects the values a SQLData object writes, in order. */
  private static final class Out implements SQLOutput {
    final List<Object> values = new ArrayList<>();

    private static String text(Reader r) throws SQLException {
      try {
        StringBuilder s = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = r.read(buf)) > 0; ) s.append(buf, 0, n);
        return s.toString();
      } catch (IOException e) {
        throw new SQLException(e);
      }
    }

    private static byte[] bytes(InputStream in) throws SQLException {
      try {
        return in.readAllBytes();
      } catch (IOException e) {
        throw new SQLException(e);
      }
    }

    public void writeString(String x) { values.add(x); }
    public void writeNString(String x) { values.add(x); }
    public void writeBoolean(boolean x) { values.add(x ? 1 : 0); }
    public void writeByte(byte x) { values.add(x); }
    public void writeShort(short x) { values.add(x); }
    public void writeInt(int x) { values.add(x); }
    public void writeLong(long x) { values.add(x); }
    public void writeFloat(float x) { values.add(x); }
    public void writeDouble(double x) { values.add(x); }
    public void writeBigDecimal(BigDecimal x) { values.add(x); }
    public void writeBytes(byte[] x) { values.add(x); }
    public void writeDate(Date x) { values.add(x); }
    public void writeTime(Time x) { values.add(x); }
    public void writeTimestamp(Timestamp x) { values.add(x); }
    public void writeCharacterStream(Reader x) throws SQLException { values.add(x == null ? null : text(x)); }
    public void writeAsciiStream(InputStream x) throws SQLException {
      values.add(x == null ? null : new String(bytes(x), StandardCharsets.US_ASCII));
    }
    public void writeBinaryStream(InputStream x) throws SQLException { values.add(x == null ? null : bytes(x)); }
    public void writeObject(SQLData x) { values.add(x); }
    public void writeRef(Ref x) { values.add(x); }
    public void writeBlob(Blob x) { values.add(x); }
    public void writeClob(Clob x) { values.add(x); }
    public void writeStruct(Struct x) { values.add(x); }
    public void writeArray(Array x) { values.add(x); }
    public void writeURL(URL x) { values.add(x); }
    public void writeNClob(NClob x) { values.add(x); }
    public void writeRowId(RowId x) { values.add(x); }
    public void writeSQLXML(SQLXML x) { values.add(x); }
  }
}
