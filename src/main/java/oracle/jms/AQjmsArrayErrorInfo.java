/*
 * Wraps a two-slot MutableStruct: slot 0 holds the INTEGER error position, and slot 1 the VARCHAR
 * message. The shared factory instance builds instances from fetched STRUCTs through create, and
 * toDatum converts them back. Only getters are offered, so Java code reads the values but never
 * sets them.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Java mapping of SYS.AQ$_JMS_ARRAY_ERROR_INFO: the position and message of one failed message
 * of an array enqueue.
 */
public class AQjmsArrayErrorInfo implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_ARRAY_ERROR_INFO";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  MutableStruct _struct;

  /**
   * INTEGER error position, VARCHAR error message; no nested object attributes.
   */
  static int[] _sqlType = { 4, 12 };
  /**
   * Both entries stay null, because neither attribute is an object type.
   */
  static ORADataFactory[] _factory = new ORADataFactory[2];

  static final AQjmsArrayErrorInfo _AQjmsArrayErrorInfoFactory = new AQjmsArrayErrorInfo();

  public static ORADataFactory getFactory()
  {
    return _AQjmsArrayErrorInfoFactory;
  }

  public AQjmsArrayErrorInfo()
  {
    // Both slots start null; create replaces this struct with one backed by the fetched STRUCT.
    _struct = new MutableStruct(new Object[2], _sqlType, _factory);
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL null gives null rather than an empty entry.
    if (d == null) return null;
    AQjmsArrayErrorInfo o = new AQjmsArrayErrorInfo();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  public Integer getErrorPosition() throws SQLException
  {
    // Returns null while the slot is unset, so callers must not unbox it blindly.
    return (Integer) _struct.getAttribute(0);
  }

  public String getErrorMsg() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }
}
