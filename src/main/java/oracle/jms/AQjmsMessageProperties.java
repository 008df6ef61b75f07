/*
 * Maps the database collection of message properties to and from Java, holding each element as an
 * AQjmsMessageProperty. A MutableArray stores the elements with element code 2002
 * (java.sql.Types.STRUCT) and converts them through AQjmsMessageProperty's shared factory. JDBC
 * calls create on the static instance from getORADataFactory to wrap a fetched ARRAY; toDatum
 * rebuilds the named collection type for binding. Other methods forward to the MutableArray.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class AQjmsMessageProperties implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGE_PROPERTIES";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  private static final AQjmsMessageProperties _AQjmsMessagePropertiesFactory =
    new AQjmsMessageProperties();

  public static ORADataFactory getORADataFactory()
  {
    return _AQjmsMessagePropertiesFactory;
  }

    // constructor
  public AQjmsMessageProperties() 
  {
    // The cast selects the array overload; null means an empty collection.
    this((AQjmsMessageProperty[])null);
  }

  public AQjmsMessageProperties(AQjmsMessageProperty[] a) 
  {
    // Elements given here are converted to database structs by the element factory when toDatum
    // runs.
    _array = new MutableArray(2002, a, AQjmsMessageProperty.getORADataFactory());
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException 
  {
    // SQL NULL yields null rather than an empty collection.
    if (d == null) 
      {
        return null;
      }
    AQjmsMessageProperties a = new AQjmsMessageProperties();
    // Swaps the empty array from the constructor for one backed by the fetched ARRAY.
    a._array = new MutableArray(2002, (ARRAY)d, 
      AQjmsMessageProperty.getORADataFactory());
    return a;
  }

  public int length() throws SQLException 
  { 
    return _array.length(); 
  }

  public int getBaseType() throws SQLException 
  { 
    return _array.getBaseType();
  }

  public String getBaseTypeName() throws SQLException 
  {
    return _array.getBaseTypeName();
  }

  public ArrayDescriptor getDescriptor() throws SQLException 
  {
    return _array.getDescriptor();
  }

  public AQjmsMessageProperty[] getArray() throws SQLException 
  {
    // The typed array sized to length makes the returned array castable to AQjmsMessageProperty[].
    return (AQjmsMessageProperty[]) 
      _array.getObjectArray(new AQjmsMessageProperty[_array.length()]);
  }

  public AQjmsMessageProperty[] getArray(long index, int count) 
    throws SQLException 
  {
   // sliceLength, given index and count, sets how large the result array is.
   return 
     (AQjmsMessageProperty[]) _array.getObjectArray(index, 
        new AQjmsMessageProperty[_array.sliceLength(index, count)]);
  }

  public void setArray(AQjmsMessageProperty[] a) throws SQLException 
  { 
    _array.setObjectArray(a);
  }

  public void setArray(AQjmsMessageProperty[] a, long index) 
    throws SQLException 
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsMessageProperty getElement(long index) throws SQLException 
  {
    return (AQjmsMessageProperty) _array.getObjectElement(index);
  }

  public void setElement(AQjmsMessageProperty a, long index) 
    throws SQLException 
  {
    _array.setObjectElement(a, index);
  }

  /**
   * Created by a constructor or replaced in create; every accessor depends on it.
   */
  MutableArray _array;

}
