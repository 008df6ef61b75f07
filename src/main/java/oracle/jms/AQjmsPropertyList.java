/*
 * Maps the database collection SYS.AQ$_JMS_USERPROPARRAY to Java as an array of AQjmsProperty. A
 * MutableArray stores the elements, and AQjmsProperty's factory converts each STRUCT element into
 * a property wrapper. The static instance acts as the factory that wraps an ARRAY from the driver.
 * The getters return all of the elements, a slice or a single one, and toDatum builds an ARRAY of
 * the named type for a connection.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableArray;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class AQjmsPropertyList implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_USERPROPARRAY";
  public static final int _SQL_TYPECODE = 2003;    
  MutableArray _array;
  
  /**
   * Factory instance returned by getFactory; its own array is empty.
   */
  static final AQjmsPropertyList _AQjmsPropertyListFactory = 
    new AQjmsPropertyList();
  
  public static ORADataFactory getFactory()
  {
    return _AQjmsPropertyListFactory;
  }
  /* constructor */
  public AQjmsPropertyList()
  {
    // A null element array gives an empty collection until setArray or setElement supplies values.
    this((AQjmsProperty[])null);
  }
  
  public AQjmsPropertyList(AQjmsProperty[] a)
  {
    // 2002 is java.sql.Types.STRUCT, the element type; AQjmsProperty's factory turns each element
    // into a wrapper.
    _array = new MutableArray(2002, a, AQjmsProperty.getFactory());
  }
  
  public ORAData create(Datum d, int sqlType) throws SQLException 
  { 
    if (d == null)
      return null;
    AQjmsPropertyList a = new AQjmsPropertyList();
    // Same element type and factory as the constructor, but the contents come from the driver's
    // ARRAY.
    a._array = new MutableArray(2002, (ARRAY) d, AQjmsProperty.getFactory());
    
    return a;
  }
  public AQjmsProperty[] getArray() throws SQLException
  {
    // The typed array is sized to the full length so the result can be cast to AQjmsProperty[].
    return (AQjmsProperty[]) _array.getObjectArray(
      new AQjmsProperty[_array.length()]);
  }
  public AQjmsProperty[] getArray(long index, int count) throws SQLException
  {
    // sliceLength caps count at the elements left after index, so the array matches what
    // getObjectArray copies.
    return (AQjmsProperty[]) _array.getObjectArray(
      index, new AQjmsProperty[_array.sliceLength(index, count)]);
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
  public AQjmsProperty getElement(long index) throws SQLException 
  {
    return (AQjmsProperty) _array.getObjectElement(index);
  }

  public int length() throws SQLException 
  {
    return _array.length();
  }
   
  public void setArray(AQjmsProperty[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }
  public void setArray(AQjmsProperty[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }
  public void setElement(AQjmsProperty a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }

  public Datum toDatum(Connection c) throws SQLException 
  {
    // Needs a live connection to look up the collection's descriptor by _SQL_NAME.
    return _array.toDatum(c, _SQL_NAME);
  }
  
}
