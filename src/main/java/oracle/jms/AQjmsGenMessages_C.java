/*
 * Wraps the SQL collection SYS.AQ$_JMS_MESSAGES as a MutableArray whose elements are
 * AQjmsGenMessage_C values, converted through that class's factory. An instance comes either from
 * a Java array through the constructors or from an ARRAY datum through create. The accessors read
 * or replace whole arrays, slices or single elements. toDatum turns the collection back into an
 * ARRAY of that SQL type.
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

public class AQjmsGenMessages_C implements ORAData, ORADataFactory {
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGES";

  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

    MutableArray _array;

  /**
   * Shared instance returned by getORADataFactory; it is used only to call create.
   */
  private static final AQjmsGenMessages_C _AQjmsGenMessages_CFactory = new AQjmsGenMessages_C();

  public static ORADataFactory getORADataFactory()
  {
    return _AQjmsGenMessages_CFactory;
  }

  /* constructors */
    public AQjmsGenMessages_C()
  {
    // A null Java array gives a collection with no elements set yet.
    this((AQjmsGenMessage_C[]) null);
  }

    public AQjmsGenMessages_C(AQjmsGenMessage_C[] messages)
  {
        // The element type code and the message factory here are the same ones create uses, so
        // both ways of building an instance hold elements in the same form.
        _array = new MutableArray(2002, messages, AQjmsGenMessage_C.getFactory());
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    // Builds an empty wrapper first, then swaps in an array backed by the ARRAY datum. The sqlType
    // argument is not used.
    AQjmsGenMessages_C messages = new AQjmsGenMessages_C();
        messages._array = new MutableArray(2002, (ARRAY) d, AQjmsGenMessage_C.getFactory());
    return messages;
  }

    public AQjmsGenMessage_C[] getArray() throws SQLException
    {
	// The target array is allocated at the full length so that the result is typed as
	// AQjmsGenMessage_C[].
	return (AQjmsGenMessage_C[]) _array.getObjectArray(new AQjmsGenMessage_C[_array.length()]);
    }
    
    public AQjmsGenMessage_C[] getArray(long index, int count) throws SQLException
    {
	// The target is sized by sliceLength for the requested index and count, then filled from index
	// onward.
	return (AQjmsGenMessage_C[]) _array.getObjectArray(index,
							   new AQjmsGenMessage_C[_array.sliceLength(index, count)]);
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
    
    public AQjmsGenMessage_C getElement(long index) throws SQLException
    {
	return (AQjmsGenMessage_C) (_array.getObjectElement(index));
    }
    
    public int length() throws SQLException
    {
	return _array.length();
    }
    
    public void setArray(AQjmsGenMessage_C[] messages) throws SQLException
    {
	_array.setObjectArray(messages);
    }
    
    public void setArray(AQjmsGenMessage_C[] messages, long index) throws SQLException
    {
	// Writes the given messages into the collection starting at index.
	_array.setObjectArray(messages, index);
    }
    
    public void setElement(AQjmsGenMessage_C message, long index) throws SQLException
    {
	_array.setObjectElement(message, index);
    }

    public Datum toDatum(Connection c) throws SQLException
    {
	// Converts the elements back into an ARRAY named SYS.AQ$_JMS_MESSAGES on connection c.
	return _array.toDatum(c, _SQL_NAME);
    }
}
