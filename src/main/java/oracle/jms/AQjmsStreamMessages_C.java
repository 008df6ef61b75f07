/*
 * Wraps a database collection of stream-message bodies in a MutableArray. The shared factory turns
 * an ARRAY datum into a wrapper, toDatum converts back under _SQL_NAME, and each element is built
 * through AQjmsStreamMessage_C's factory.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * Collection wrapper for SYS.AQ$_JMS_STREAM_MESSAGES whose elements are AQjmsStreamMessage_C values.
 */
public class AQjmsStreamMessages_C implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_STREAM_MESSAGES";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  MutableArray _array;

  private static final AQjmsStreamMessages_C _AQjmsStreamMessages_CFactory = new AQjmsStreamMessages_C();

  public static ORADataFactory getORADataFactory()
  {
    return _AQjmsStreamMessages_CFactory;
  }

  public AQjmsStreamMessages_C()
  {
    // Starts with a null element array; create then replaces _array with one over the fetched
    // ARRAY.
    this((AQjmsStreamMessage_C[])null);
  }

  public AQjmsStreamMessages_C(AQjmsStreamMessage_C[] a)
  {
    // 2002: the elements are object types built by the element factory
    _array = new MutableArray(2002, a, AQjmsStreamMessage_C.getFactory());
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL null gives null, not an empty collection.
    if (d == null) return null;
    AQjmsStreamMessages_C a = new AQjmsStreamMessages_C();
    a._array = new MutableArray(2002, (ARRAY) d, AQjmsStreamMessage_C.getFactory());
    return a;
  }

  public AQjmsStreamMessage_C[] getArray() throws SQLException
  {
    // A typed array sized by length() is handed in for the elements to fill.
    return (AQjmsStreamMessage_C[]) _array.getObjectArray(new AQjmsStreamMessage_C[_array.length()]);
  }
}
