/*
 * Maps the database collection type named in _SQL_NAME to and from Java, with each element held as
 * an AQjmsMapMessage_C. A MutableArray does the storage; its element code 2002 is
 * java.sql.Types.STRUCT, and elements are converted through AQjmsMapMessage_C's shared factory.
 * JDBC calls create on the static instance from getORADataFactory to wrap a fetched ARRAY, and
 * toDatum turns the held elements back into the named type for binding. The remaining methods
 * forward to the MutableArray.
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

public class AQjmsMapMessages_C implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MAP_MESSAGES";
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  /**
   * Shared factory instance; create never reads its own _array, it builds a new object instead.
   */
  private static final AQjmsMapMessages_C _AQjmsMapMessages_CFactory =
    new AQjmsMapMessages_C();

  public static ORADataFactory getORADataFactory()
  {
    return _AQjmsMapMessages_CFactory;
  }

  // constructor
  public AQjmsMapMessages_C() 
  {
    // The cast selects the array overload; null starts the collection with no elements.
    this((AQjmsMapMessage_C[])null);
  }

  public AQjmsMapMessages_C(AQjmsMapMessage_C[] a) 
  {
    _array = new MutableArray(2002, a, AQjmsMapMessage_C.getFactory());
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException 
  {
    // A SQL NULL collection comes back as null, not as an empty wrapper.
    if (d == null) 
      {
        return null;
      }
    AQjmsMapMessages_C a = new AQjmsMapMessages_C();
    // Replaces the empty array made by the constructor with one backed by the fetched ARRAY, so
    // elements are converted by the factory as they are read.
    a._array = new MutableArray(2002, (ARRAY)d, AQjmsMapMessage_C.getFactory());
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

  public AQjmsMapMessage_C[] getArray() throws SQLException 
  {
    // The typed array, sized to the current length, sets the runtime type of the result so the
    // cast to AQjmsMapMessage_C[] succeeds.
    return (AQjmsMapMessage_C[]) _array.getObjectArray(new AQjmsMapMessage_C[_array.length()]);
  }

  public AQjmsMapMessage_C[] getArray(long index, int count) throws SQLException 
  {
   // sliceLength, given index and count, sets how large the result array is.
   return 
     (AQjmsMapMessage_C[]) _array.getObjectArray(index, 
        new AQjmsMapMessage_C[_array.sliceLength(index, count)]);
  }

  public void setArray(AQjmsMapMessage_C[] a) throws SQLException 
  { 
    _array.setObjectArray(a);
  }

  public void setArray(AQjmsMapMessage_C[] a, long index) throws SQLException 
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsMapMessage_C getElement(long index) throws SQLException 
  {
    return (AQjmsMapMessage_C) _array.getObjectElement(index);
  }

  public void setElement(AQjmsMapMessage_C a, long index) throws SQLException 
  {
    _array.setObjectElement(a, index);
  }

  /**
   * Set by the constructor or replaced by create; every accessor reads it.
   */
  MutableArray _array;
}
