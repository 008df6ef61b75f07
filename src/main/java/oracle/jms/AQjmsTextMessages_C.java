/*
 * Maps the SQL collection SYS.AQ$_JMS_TEXT_MESSAGES to an array of AQjmsTextMessage_C elements.
 * Each instance delegates to a MutableArray, which holds either the Java array given to the
 * constructor or the ARRAY datum handed to create, and converts elements with the
 * AQjmsTextMessage_C factory. toDatum rebuilds the SQL collection under that type name on the
 * given connection, and the accessors read and write elements through the same MutableArray.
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

public class AQjmsTextMessages_C implements ORAData, ORADataFactory {
  public static final String _SQL_NAME = "SYS.AQ$_JMS_TEXT_MESSAGES";

  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  MutableArray _array;

  private static final AQjmsTextMessages_C _AQjmsTextMessages_CFactory = new AQjmsTextMessages_C();

  public static ORADataFactory getORADataFactory() {
    return _AQjmsTextMessages_CFactory;
  }

  /* constructors */
  public AQjmsTextMessages_C() {
    // Passes null, so the wrapper begins without Java elements; create replaces this _array right
    // after calling this constructor.
    this((AQjmsTextMessage_C[])null);
  }

  public AQjmsTextMessages_C(AQjmsTextMessage_C[] a) {
    // 2002 is java.sql.Types.STRUCT, the kind of each element in this collection, and the element
    // factory turns each STRUCT into an AQjmsTextMessage_C.
    _array = new MutableArray(2002, a, AQjmsTextMessage_C.getFactory());
  }

  public Datum toDatum(Connection c) throws SQLException {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException {
    if(d == null) return (AQjmsTextMessages_C)null; 
    AQjmsTextMessages_C a = new AQjmsTextMessages_C();
    a._array = new MutableArray(2002, (ARRAY)d, AQjmsTextMessage_C.getFactory());
    return a;
  }

  public int length() throws SQLException {
    return _array.length();
  }

  public int getBaseType() throws SQLException {
    return _array.getBaseType();
  }

  public String getBaseTypeName() throws SQLException {
    return _array.getBaseTypeName();
  }

  public ArrayDescriptor getDescriptor() throws SQLException {
    return _array.getDescriptor();
  }

  /* array accessor methods */
  public AQjmsTextMessage_C[] getArray() throws SQLException {
    // Sizes the target array to the current length, so getObjectArray fills it with every element
    // typed as AQjmsTextMessage_C.
    return (AQjmsTextMessage_C[])_array.getObjectArray(
      new AQjmsTextMessage_C[_array.length()]);
  }

  public AQjmsTextMessage_C[] getArray(long index, int count)
    throws SQLException {
    return (AQjmsTextMessage_C[])_array.getObjectArray(
      index, new AQjmsTextMessage_C[_array.sliceLength(index, count)]);
  }

  public void setArray(AQjmsTextMessage_C[] a) throws SQLException {
    _array.setObjectArray(a);
  }

  public void setArray(AQjmsTextMessage_C[] a, long index) throws SQLException {
    _array.setObjectArray(a, index);
  }

  public AQjmsTextMessage_C getElement(long index) throws SQLException {
    return (AQjmsTextMessage_C)_array.getObjectElement(index);
  }

  public void setElement(AQjmsTextMessage_C a, long index) throws SQLException {
    _array.setObjectElement(a, index);
  }

 }
