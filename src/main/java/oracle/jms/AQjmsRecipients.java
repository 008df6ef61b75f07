/*
 * Maps the SQL collection SYS.AQ$_RECIPIENTS to and from Java for Oracle JDBC custom type
 * handling. A MutableArray holds the elements, and AQjmsAgent's factory turns each element into an
 * AQjmsAgent. Reading goes through create, which wraps a fetched ARRAY datum, while writing goes
 * through toDatum, which converts back under _SQL_NAME. Every accessor delegates to the same
 * array.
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

/**
 * Java mapping of the SQL collection type SYS.AQ$_RECIPIENTS, an array of
 * AQjmsAgent elements.
 */
public class AQjmsRecipients
  implements ORAData, ORADataFactory
{

  public final static String _SQL_NAME = "SYS.AQ$_RECIPIENTS";
  public final static int _SQL_TYPECODE = 2003;

  MutableArray _array;

  /**
   * Shared instance handed out by getORADataFactory; callers use it only for create, which builds
   * a fresh object each time.
   */
  private static final AQjmsRecipients _AQjmsRecipientsFactory = new AQjmsRecipients();

  public static ORADataFactory
  getORADataFactory()
  { return _AQjmsRecipientsFactory; }
  /* constructors */
  public AQjmsRecipients()
  {
    this((AQjmsAgent[])null);
  }

  public AQjmsRecipients(AQjmsAgent[] a)
  {
    _array = new MutableArray(2002, a, AQjmsAgent.getFactory());
  }
  public Datum toDatum(Connection c) throws SQLException
  {
    return _array.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL NULL collection maps to a Java null rather than to an empty recipients object.
    if (d == null) return null;
    AQjmsRecipients a = new AQjmsRecipients();
      a._array = new MutableArray(2002, (ARRAY) d, AQjmsAgent.getFactory());
    return a;
  }

  public int getBaseType()
    throws SQLException
  {
    return _array.getBaseType();
  }

  public String getBaseTypeName()
    throws SQLException
  {
    return _array.getBaseTypeName();
  }

  public ArrayDescriptor getDescriptor()
    throws SQLException
  {
    return _array.getDescriptor();
  }

  /* array accessor methods */
  public AQjmsAgent[] getArray()
    throws SQLException
  {
    // The target array is sized from the current length so getObjectArray can fill every slot.
    return (AQjmsAgent[])_array.getObjectArray(
      new AQjmsAgent[_array.length()]);
  }

  public AQjmsAgent[] getArray(long index, int count)
    throws SQLException
  {
    // The result's size comes from sliceLength(index, count) rather than from count directly.
    return (AQjmsAgent[])_array.getObjectArray(
      index, new AQjmsAgent[_array.sliceLength(index, count)]);
  }

  public void setArray(AQjmsAgent[] a)
    throws SQLException
  {
    _array.setObjectArray(a);
  }

  public void setArray(AQjmsAgent[] a, long index)
    throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsAgent getElement(long index)
    throws SQLException
  {
    return (AQjmsAgent)_array.getObjectElement(index);
  }

  public void setElement(AQjmsAgent a, long index)
    throws SQLException
  {
    _array.setObjectElement(a, index);
  }

  public int length()
    throws SQLException
  {
      return _array.length();
  }
}
