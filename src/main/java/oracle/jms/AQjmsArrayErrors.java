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
 * The errors OUT collection of the array enqueue (SYS.AQ$_JMS_ARRAY_ERRORS); the producer reads
 * element i for message i (a null element: no error) and gets null when nothing failed.
 */
public class AQjmsArrayErrors implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_ARRAY_ERRORS";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  MutableArray _array;

  /**
   * Shared factory instance; create builds a new wrapper for each fetched collection.
   */
  private static final AQjmsArrayErrors _AQjmsArrayErrorsFactory = new AQjmsArrayErrors();

  public static ORADataFactory getORADataFactory()
  {
    return _AQjmsArrayErrorsFactory;
  }

  public AQjmsArrayErrors()
  {
    // The no-arg form serves the shared factory; create then replaces _array.
    this((AQjmsArrayErrorInfo[])null);
  }

  public AQjmsArrayErrors(AQjmsArrayErrorInfo[] a)
  {
    // 2002: the elements are object types built by the element factory
    _array = new MutableArray(2002, a, AQjmsArrayErrorInfo.getFactory());
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL collection returns Java null, not an empty wrapper.
    if (d == null) return null;
    AQjmsArrayErrors a = new AQjmsArrayErrors();
    a._array = new MutableArray(2002, (ARRAY) d, AQjmsArrayErrorInfo.getFactory());
    return a;
  }

  public AQjmsArrayErrorInfo[] getArray() throws SQLException
  {
    // The result is sized to the collection. For example, 3 messages give a 3-element array in
    // which element i belongs to message i.
    return (AQjmsArrayErrorInfo[]) _array.getObjectArray(new AQjmsArrayErrorInfo[_array.length()]);
  }
}
