/*
 * Maps the database collection type SYS.AQ$_JMS_OBJECT_MESSAGES to Java as an array of
 * AQjmsObjectMessage_C. A MutableArray holds the elements, and AQjmsObjectMessage_C's factory
 * converts each STRUCT element into a message wrapper. The static instance is the factory that
 * builds a wrapper from an ARRAY fetched by the driver; the getters read whole, sliced or single
 * elements, and toDatum rebuilds an ARRAY for binding on a connection.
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

// PL/SQL compatible array class 
public class AQjmsObjectMessages_C implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_OBJECT_MESSAGES";
  public static final int _SQL_TYPECODE = 2003;    
  MutableArray _array;
  
  /**
   * Factory instance handed out by getORADataFactory; it starts with an empty, null-backed array.
   */
  private static final AQjmsObjectMessages_C _AQjmsObjectMessages_CFactory = 
    new AQjmsObjectMessages_C();
  
  public static ORADataFactory getORADataFactory()
  {
    return _AQjmsObjectMessages_CFactory;
  }
  /* constructor */
  public AQjmsObjectMessages_C()
  {
    // A null element array leaves the collection empty until setArray or setElement fills it.
    this((AQjmsObjectMessage_C[])null);
  }
  
  public AQjmsObjectMessages_C(AQjmsObjectMessage_C[] a)
  {
    // 2002 is the java.sql.Types code for STRUCT, the element type; the element factory turns each
    // element into an AQjmsObjectMessage_C.
    _array = new MutableArray(2002, a, AQjmsObjectMessage_C.getFactory());
  }
  public ORAData create(Datum __d, int __sqlType) throws SQLException 
  { 
    if (__d == null)
      return null;
    AQjmsObjectMessages_C a = new AQjmsObjectMessages_C();
    // Builds the array from the driver's ARRAY instead of from Java objects, using the same
    // element type and factory as the constructor.
    a._array = new MutableArray(2002, (ARRAY) __d, AQjmsObjectMessage_C.getFactory());
    
    return a;
  }
  public AQjmsObjectMessage_C[] getArray() throws SQLException
  {
    // Sizes the target array to the full length, so MutableArray fills it and returns it already
    // typed.
    return (AQjmsObjectMessage_C[]) _array.getObjectArray(
      new AQjmsObjectMessage_C[_array.length()]);
  }
  public AQjmsObjectMessage_C[] getArray(long index, int count) throws SQLException
  {
    // sliceLength gives how many elements remain from index, up to count, so the typed array
    // matches the slice that getObjectArray copies.
    return (AQjmsObjectMessage_C[]) _array.getObjectArray(
      index, new AQjmsObjectMessage_C[_array.sliceLength(index, count)]);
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
  public AQjmsObjectMessage_C getElement(long index) throws SQLException 
  {
    return (AQjmsObjectMessage_C) _array.getObjectElement(index);
  }

  public int length() throws SQLException 
  {
    return _array.length();
  }
   
  public void setArray(AQjmsObjectMessage_C[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }
  public void setArray(AQjmsObjectMessage_C[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }
  public void setElement(AQjmsObjectMessage_C a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }

  public Datum toDatum(Connection c) throws SQLException 
  {
    // Builds an ARRAY for the named collection type, which needs a live connection to look up its
    // descriptor.
    return _array.toDatum(c, _SQL_NAME);
  }
  
}
